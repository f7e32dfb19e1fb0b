package com.eltelor.dts.client.association;

import com.eltelor.dts.client.common.DTSObject;

/**
 * A <code>AssociationType</code> object defines a specific kind of
 * relationship that will be represented by an <code>Association</code>
 * object.  Some examples of association types include <code>is-a</code>,
 * <code>part-of</code>, <code>antonym</code>, etc.  The this class is used
 * when creating new associations.  Thus, adding associations to terms or
 * concepts (see <code>DTSConcept.addNewAssociation()</code> and
 * <code>DTSConcept.addSynonym()</code>) requires the specification of the
 * <code>AssociationType</code>s of the associations to be added.
 * <p>
 * Most of the properties are used when defining new association types. For
 * this reason, the interface does not include a <code>getName()</code>
 * mutator method. The name is defined at the time the object is created.
 * This allows the validation of unique names.
 *
 * @see  AssociationQuery#getAssociationTypes()
 * @see  DTSConcept#addNewAssociation
 * @see  DTSConcept#addSynonym
 */
public class AssociationType extends DTSObject implements Cloneable {

    private ItemsConnected itemsConnected;
    private Purpose purpose;
    /**
     * The empty default holds only for the no-argument constructor. The other constructors store
     * whatever inverse name is passed, null included.
     */
    private String inverseName = "";

    public static String NOT_DISPLAYABLE = "NOT DISPLAYABLE";

    public AssociationType() {
    }

    /** creates an association type with given characteristics
     */
    public AssociationType(String name, int dbAssociationId, String code,
               int index, ItemsConnected itemsConnected, Purpose purpose, String inverseName) {
        super(name, dbAssociationId, code, index);
        this.itemsConnected = itemsConnected;
        this.purpose = purpose;
        this.inverseName = inverseName;
    }

    /** creates an association type with given name, display index and characteristics.
     *  The internal id and external code are not specified. */
    public AssociationType(String name, int index, ItemsConnected itemsConnected, Purpose purpose, String inverseName) {
        // Passes -1 as the id and null as the code, because neither is specified when a type is
        // defined on the client.
        super(name, -1, null, index);
        this.itemsConnected = itemsConnected;
        this.purpose = purpose;
        this.inverseName = inverseName;
    }

    public Object clone() throws CloneNotSupportedException {
        // Copies whatever the DTSObject clone copies. The setters then assign the same
        // ItemsConnected and Purpose references, so the copy shares those instances rather than
        // duplicating them.
        AssociationType c = (AssociationType) super.clone();
        c.setItemsConnected(getItemsConnected());
        c.setPurpose(getPurpose());
        return c;
    }

    /**
     * Defines the objects that are connected via this
     * <code>AssociationType</code>.
     *
     * @param itemsConnected
     * @see ItemsConnected
     */
    public void setItemsConnected(ItemsConnected itemsConnected) {
        this.itemsConnected = itemsConnected;
    }

    public ItemsConnected getItemsConnected() {
        return itemsConnected;
    }

    /**
     * Defines the <code>Purpose</code> of this <code>AssociationType</code>.
     *
     * @param purpose
     * @see Purpose
     */
    public void setPurpose(Purpose purpose) {
        this.purpose = purpose;
    }

    public Purpose getPurpose() {
        return purpose;
    }

    /**
     * Defines the inverse name of this <code>AssociationType</code>. For
     * example, an inverse name of <code>part-of</code> could be <code>
     * contains-part</code>.
     *
     * @param inverseName
     * @see #getInverseName
     */

    public void setInverseName(String inverseName) {
        this.inverseName = inverseName;
    }

    /**
     * Returns the inverse name of this <code>AssociationType</code>. For
     * example, an inverse name of <code>part-of</code> could be <code>
     * contains-part</code>.
     *
     * @return the inverse name of this <code>AssociationType</code>.
     * @see #setInverseName
     */
    public String getInverseName() {
        return inverseName;
    }

    /**
     * Equality is decided by DTSObject.equals alone. itemsConnected, purpose and inverseName take
     * no part, so two types that differ only in those compare equal. hashCode is inherited from
     * DTSObject.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof AssociationType) {
            AssociationType compAssocType = (AssociationType) o;

            if (!super.equals(compAssocType)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

}
