package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.concept.OntylogConcept;

/**
 * A <code>Role</code> object defines a component in an
 * OntylogConcept's definition.  It has a "role type", like part-of or is-associated-with,
 * and a value concept.  For the example of a definition of "Pneumonia" as "a
 * disease of the lung caused by streptococcus", the "part-of lung" and
 * "is-associated-with streptococcus" are roles.
 *
 * @see  DTSRoleType
 */
public class DTSRole implements DTSAttribute {

    private DTSRoleType roleType;
    private OntylogConcept valueConcept;

    /**
     * Role modifier.
     */
    private RoleModifier fRoleModifier;

    /**
     * Identifies the group of this role in a definiton.
     */

    public static final int NO_GROUP = 0;
    /**
     * 0 means ungrouped. Any other number, negative included, counts as grouped, and setGroupNum
     * does no range check.
     */
    private int fGroupNum = NO_GROUP;
    
    /**
     * Leaves the role modifier null, so toString needs setRoleModifier to be called first.
     */
    public DTSRole(DTSRoleType roleType, OntylogConcept valueConcept) {
	this.roleType = roleType;
	this.valueConcept = valueConcept;
    }

    /**
     * Fuller constructer that sets all fields of the <code>Role</code>.
     */
    public DTSRole(DTSRoleType roleType, OntylogConcept valueConcept, 
	    RoleModifier roleModifier, int groupNum) {
	this.roleType = roleType;
	this.valueConcept = valueConcept;
	this.fRoleModifier = roleModifier;
	// The group number is stored as given, through the setter.
	setGroupNum(groupNum);
    }

    /**
     * Returns the <code>RoleType</code> for this <code>Role</code>.
     * The method <code>getName</code> is the same as
     * <code>Role.getRoleType().getName()</code>.
     *
     * @return the <code>RoleType</code> this <code>Role</code>.
     */
    public DTSRoleType getRoleType() {
        return roleType;
    }

    /**
     * Returns the <code>DTSConcept</code> of the value of this <code>Role</code>.
     *
     * @return The <code>DTSConcept</code> of this <code>Role</code>.
     * @see #getValue()
     * @see #getConcept()
     */
    public OntylogConcept getValueConcept() {
        return valueConcept;
    }
    
    /**
     * <b>Note:</b> Use the <code>getValueConcept()</code> method to explicitly
     * state that the role value is a concept.
     *
     * @see #getValue()
     */
    public OntylogConcept getConcept() {
        return valueConcept;
    }

    public String getName() {
        return getRoleType().getName();
    }
    
    public String getValue() {
        // The value is the name of the value concept, which must be set.
        return getValueConcept().getName();
    }

    /**
     * Returns the role modifier classification for this <code>Role</code>.
     *
     * @return the role modifier.
     */
    
    public RoleModifier getRoleModifier() {
        return this.fRoleModifier;
    }

  
    /**
     * Sets the role modifier for this <code>Role</code>.
     */
    public void setRoleModifier(RoleModifier roleModifier) {
        this.fRoleModifier = roleModifier;
    }

    /**
     * Returns the group number for this <code>Role</code>. 
     * Or <i>NO_GROUP</i>if this is not a grouped role.
     */
    
    public int getGroupNum() {
        return this.fGroupNum;
    }

  
    /**
     * Sets the group number for this <code>Role</code>.
     */
    public void setGroupNum(int groupNum) {
        this.fGroupNum = groupNum;
    }
    /**
     * Returns true if this <code>Role</code> is in a grouped 
     * role definition of a <code>OntylogConcept</code>.
     */
    
    public boolean isInGroup() {
    	return (this.fGroupNum != NO_GROUP);
    }


    /**
     * Returns a new <code>Role</code> with the same fields as this one.
     */
    public Object clone() {
	// Builds a new role from the same four fields. Role type, concept and modifier are shared with
	// the original, not copied.
	return new DTSRole(getRoleType(), getValueConcept(), 
			getRoleModifier(), getGroupNum());
    }


    public String toString() 
    {
        // The output reads "modifier roleType:  conceptName", with two spaces after the colon. It
        // needs the modifier, role type and value concept set.
        return (new StringBuffer()).append(getRoleModifier().getName()).append(" ")
        .append(getName()).append(":  ")
        .append(getValue()).toString();         

    }
}
