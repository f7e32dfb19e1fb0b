package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * A <code>DTSRoleType</code> defines a type of connection
 * between two OntylogConcepts. 
 * A <code>DTSRoleType</code> also has a domain and range kind.
 * Both domain and range kinds are null unless specifically set.
 * The domain kind of part-of, for example, is biological structure,
 * and the range kind of part-of is biological structure.
 *
 */
public class DTSRoleType extends DTSObject {

    /**
     * Package-visible fields. Domain and range kinds are null unless the six-argument constructor
     * or a setter assigns them.
     */
    Kind fDomainKind;
    Kind fRangeKind;
    /**
     * No constructor takes the right identity or the parent. Both stay null until their setters
     * are called.
     */
    DTSRoleType fRightIdentity;
    DTSRoleType fParentRoleType;

    /**
     * No equals is declared here, so equality and hashing are whatever DTSObject provides.
     */
    public DTSRoleType(String name, int id, String code, int displayIndex) {
        super(name, id, code, displayIndex);
    }
    
    public DTSRoleType(String name, int id, String code, int displayIndex,
		    Kind domainKind, Kind rangeKind) {
    	super(name, id, code, displayIndex);
    	setDomainKind(domainKind);
    	setRangeKind(rangeKind);
    }
    
    /**
     * Returns the role's domain kind. 
     * Returns null if not set.
     */
    public Kind getDomainKind() {
        return this.fDomainKind;
    }
    
    /**
     * Sets the role's domain kind. 
     */
    public void setDomainKind(Kind domainKind) {
    	this.fDomainKind = domainKind;
    }
    
    /**
     * Returns the role's range kind. 
     * Returns null if not set.
     */
    public Kind getRangeKind() {
        return this.fRangeKind;
    }
    
    /**
     * Sets the role's range kind. 
     */
    public void setRangeKind(Kind rangeKind) {
    	this.fRangeKind = rangeKind;
    }
    
    /**
     * Returns the role's right identity. 
     * Returns null if not set.
     */
    public DTSRoleType getRightIdentity() {
        return this.fRightIdentity;
    }
    
    /**
     * Sets the role's right identity. 
     */
    public void setRightIdentity(DTSRoleType rightIdentity) {
    	this.fRightIdentity = rightIdentity;
    }
    
    /**
     * Returns the role's parent. 
     * Returns null if none.
     */
    public DTSRoleType getParentRoleType() {
        return this.fParentRoleType;
    }
    
    /**
     * Sets the role's parent. 
     */
    public void setParentRoleType(DTSRoleType parent) {
    	this.fParentRoleType = parent;
    }
    

}
