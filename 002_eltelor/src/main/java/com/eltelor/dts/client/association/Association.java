package com.eltelor.dts.client.association;

import com.eltelor.dts.client.common.DTSObject;

/**
 * <code>Association</code> is the abstract base class of all relationships
 * between items in the controlled vocabulary. This class contains the
 * <code>AssociationType</code> object denoting the name of the relationship,
 * and the two items (<code>fromItem</code> and <code>toItem</code>) that are
 * related in this relationship. Depending on the type of the association
 * (one of <code>ConceptAssociation</code>, <code>TermAssociation</code>, or
 * <code>Synonym</code>), the items in that relationship can be of different
 * types.
 * <P>
 * The two items in the relationship have specific types depending on the class
 * that extends this class. For example, <code>ConceptAssociation</code> will
 * always have two <code>DTSConcept</code> objects related by a relationship. On
 * the other hand, <code>Synonym</code> always relates a <code>DTSConcept</code> with a
 * <code>Term</code>.
 *
 * @see  ConceptAssociation
 * @see  TermAssociation
 * @see  Synonym
 */
public abstract class Association {

    /**
     * fromItem or toItem stays null when an association is built with one of the two-argument
     * constructors. equals and hashCode below are written to cope with that.
     */
    private DTSObject fromItem;
    private AssociationType assocType;
    private DTSObject toItem;

    public Association() {
    }

    protected Association(DTSObject fromItem, AssociationType assocType,
            DTSObject toItem) {
        this.fromItem = fromItem;
        this.assocType = assocType;
        this.toItem = toItem;
    }

    /**
     * This class is used for new associations.
     */
    protected Association(AssociationType assocType, DTSObject toItem) {
        // The from item is left null here. Callers fill it in later through setFromItem.
        this.assocType = assocType;
        this.toItem = toItem;
    }

    /**
     * This class is used for new associations.
     */
    protected Association(DTSObject fromItem, AssociationType assocType) {
        this.fromItem = fromItem;
        this.assocType = assocType;
    }

    protected void setFromItem(DTSObject fromItem) {
        this.fromItem = fromItem;
    }

    public DTSObject getFromItem() {
        return fromItem;
    }

    /**
     * Returns the <code>AssociationType</code> for this
     * <code>Association</code>.
     *
     * @return the <code>AssociationType</code> for this
     *     <code>Association</code>
     * @see AssociationType
     */
    public AssociationType getAssociationType() {
        return assocType;
    }

    /**
     * Sets the <code>AssociationType</code> for this <code>Association</code>.
     *
     * @param assocType The <code>AssociationType</code> for this
     *     <code>Association</code>.
     * @see AssociationType
     */
    public void setAssociationType(AssociationType assocType) {
        this.assocType = assocType;
    }

    /**
     * Returns the name of this <code>Association</code>.
     *
     * @return The name of this <code>Association</code>.
     */
    public String getName() {
        // Requires an association type to be set. The no-argument constructor leaves it null.
        return getAssociationType().getName();
    }

    protected void setToItem(DTSObject toItem) {
        this.toItem = toItem;
    }

    /**
     * Returns the "to object" of this relationship. For example, if an
     * association has child items as a <code>Vector</code> or array of
     * <code>Term</code> objects, the <code>Term</code>s can be retrieved by
     * casting the retrieved <code>Object</code> properly.
     *
     * @return the "to object" for this relationship.
     */
    protected DTSObject getToItem() {
        return toItem;
    }

    /**
     * Returns the Value for this <code>Association</code>.  This will
     * be the <code>name</code> property of the <code>DTSConcept</code> or
     * <code>Term</code> which is in the relationship.
     *
     * @return the Value for this <code>Association</code>
     */
    public String getValue() {
        // Requires a to item. It is null for associations built with only a from item and a type.
        return getToItem().getName();
    }

    /**
     * A null from item or to item on the argument acts as a wildcard. For example, an association
     * built with only a type and a to concept matches any association with that type and to
     * concept, whatever its from item. The check runs on the argument's side only, so a.equals(b)
     * and b.equals(a) can differ.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Association) {
            Association compAssoc = (Association) o;

            DTSObject compOb = compAssoc.getFromItem();
            if ((compOb != null) && !compOb.equals(getFromItem())) {
                return false;
            }
            // The argument must carry a non-null association type.
            if (!(compAssoc.getAssociationType().equals(getAssociationType()))) {
                return false;
            }
            compOb = compAssoc.getToItem();
            if ((compOb != null) && !(compOb.equals(getToItem()))) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whichever end is null is left out of the hash, so each constructor shape can be hashed. A
     * null from item hashes as type ^ to, and a null to item as from ^ type.
     */
    public int hashCode() {
        if (this.getFromItem() == null) {
            return this.getAssociationType().hashCode()
                    ^ this.getToItem().hashCode();
        } else if (this.getToItem() == null) {
            return this.getFromItem().hashCode()
                    ^ this.getAssociationType().hashCode();
        } else {
            return this.getFromItem().hashCode()
                    ^ this.getAssociationType().hashCode()
                    ^ this.getToItem().hashCode();
        }
    }
}
