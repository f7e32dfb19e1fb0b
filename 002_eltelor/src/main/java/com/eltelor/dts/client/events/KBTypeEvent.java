package com.eltelor.dts.client.events;

import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.namespace.Authority;

/**
 * Event object for all changes to KBType objects.
 * The event includes the old and new KBType references.
 * The application can retrieve the new KBType object using getNewKBTypeObject
 * or retrieve the beforeChange KBType object using getOldKBTypeObject.
 * <p>
 * The possible KBType objects applications can receive events for include:
 * Authority, AssociationType, DTSPropertyType, DTSRoleType, QualifierType
 *
 * @see KBTypeListener
 */
public class KBTypeEvent extends DataChangeEvent
{
    // Possible Types of KBTypes this Listener can listen for
    public static final int AUTHORITY = 2000;
    /**
     * These codes differ from ConceptAttributeChange's ASSOCIATION, PROPERTY and ROLE (101, 102,
     * 104). Compare getKBType only with the constants of this class.
     */
    public static final int ASSOCIATION = 2001;
    public static final int PROPERTY = 2002;
    public static final int QUALIFIER = 2003;
    public static final int ROLE = 2004;

    // Type of KBType attribute
    private int kbType = -1;

	/** 
	 * Constructor to set old and new Authority
	 * 
	 * @param source        Object firing the event
	 * @param oldAuthority  old state of authority
	 * @param newAuthority  new state of authority
	 */
    public KBTypeEvent(Object source, Authority oldAuthority, Authority newAuthority)
    {
        // Each constructor fixes kbType from the static type of its arguments. A null argument
        // must be typed so the right overload is chosen, and that choice decides kbType.
        super(source, oldAuthority, newAuthority);
        this.kbType = AUTHORITY;
    }

	/** 
	 * Constructor to set old and new AssociationType
	 * 
	 * @param source        Object firing the event
	 * @param oldAssocType  old state of AssociationType
	 * @param newAssocType  new state of AssociationType
	 */
    public KBTypeEvent(Object source, AssociationType oldAssocType, AssociationType newAssocType)
    {
        super(source, oldAssocType, newAssocType);
        this.kbType = ASSOCIATION;
    }

	/** 
	 * Constructor to set old and new DTSPropertyType
	 * 
	 * @param source        Object firing the event
	 * @param oldPropType   old state of DTSPropertyType
	 * @param newPropType   new state of DTSPropertyType
	 */
    public KBTypeEvent(Object source, DTSPropertyType oldPropType, DTSPropertyType newPropType)
    {
        super(source, oldPropType, newPropType);
        this.kbType = PROPERTY;
    }

	/** 
	 * Constructor to set old and new Qualifier
	 * 
	 * @param source        Object firing the event
	 * @param oldQualType   old state of QualifierType
	 * @param newQualType   new state of QualifierType
	 */
    public KBTypeEvent(Object source, QualifierType oldQualType, QualifierType newQualType)
    {
        super(source, oldQualType, newQualType);
        this.kbType = QUALIFIER;
    }

	/** 
	 * Constructor to set old and new DTSRoleType
	 * 
	 * @param source        Object firing the event
	 * @param oldRoleType   old state of DTSRoleType
	 * @param newRoleType   new state of DTSRoleType
	 */
    public KBTypeEvent(Object source, DTSRoleType oldRoleType, DTSRoleType newRoleType)
    {
        super(source, oldRoleType, newRoleType);
        this.kbType = ROLE;
    }

	/** 
	 * Get the type of object being listened to
	 * 
	 * @return the type of KB Object the event relates to
	 */
    public int getKBType()
    {
        // The value is always one of the five constants above, because every constructor
        // overwrites the initial -1.
        return kbType;
    }

	/** 
	 * Get the KB Type object after the change
	 * 
	 * @return object of type KBType after the change has been made
	 */
    public Object getNewKBTypeObject()
    {
        // Returns Object, and callers cast it according to getKBType. For example, PROPERTY means
        // a DTSPropertyType.
        return getNewData();
    }

	/** 
	 * Get the KB Type object before the change
	 * 
	 * @return the object of type KBType before the change
	 */
    public Object getOldKBTypeObject()
    {
        return getOldData();
    }
}
