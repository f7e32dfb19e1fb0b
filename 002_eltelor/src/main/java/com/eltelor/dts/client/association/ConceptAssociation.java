package com.eltelor.dts.client.association;

import com.eltelor.dts.client.concept.DTSConcept;

/**
 * A <code>ConceptAssociation</code> is a relationship between two
 * <code>DTSConcept</code>s in the controlled vocabulary.  The methods
 * <code>DTSConcept.getOutboundAssociations</code>,
 * <code>DTSConcept.getInboundAssociations</code>, and
 * <code>DTSConcept.getAssociationsBetweenConcepts</code> return objects of this
 * type.
 * <p>
 * <code>ConceptAssociation</code> contains an <code>AssociationType</code>
 * deffning the type of the relationship.  Examples of association types define
 * relationships such as <code>is-a</code>, <code>part-of</code>,
 * <code>antonym</code>, etc.
 * <p>
 * Having a <code>ConceptAssociation</code>, the developer can get the objects
 * related in this relationship by using the methods
 * <code>getFromConcept()</code> and
 * <code>getToConcept()</code>.  The relationship can be written roughly as:
 * <code><em>ConceptAssociation.getFromConcept().getName() </code> and
 * <code>ConceptAssociation.getAssociationType().getName() +
 * ConceptAssociation.getToConcept().getName()</em></code>.
 *
 * @see  DTSConcept#getAssociationsBetweenConcepts
 * @see  DTSConcept#getInboundAssociations
 * @see  DTSConcept#getOutboundAssociations
 * @see  AssociationType
 */
public class ConceptAssociation extends QualifiedAssociation {

    public ConceptAssociation(DTSConcept fromConcept,
            AssociationType assocType, DTSConcept toConcept) {
        super(fromConcept, assocType, toConcept);
    }

    /**
     * This class is used for new associations.  The from concept is not used
     * and thus is left to <code>null</code>.
     *
     * @see DTSConcept#addNewAssociation
     */
    public ConceptAssociation(AssociationType assocType, DTSConcept toConcept) {
        // The from concept stays null. Association.equals treats a null end on the argument as
        // matching any concept.
        super(assocType, toConcept);
    }

    /**
     * This class is used for new associations.  The to concept is not used and
     * thus is left to <code>null</code>.
     *
     * @see DTSConcept#addNewAssociation
     */
    public ConceptAssociation(DTSConcept fromConcept,
            AssociationType assocType) {
        // The to concept stays null. getValue, getToConcept().getName() and toString all need it
        // set first.
        super(fromConcept, assocType);
    }

    /**
     * Sets the "from" <code>DTSConcept</code> object for the
     * <code>ConceptAssociation</code>.
     * @see #getFromConcept
     * @see #setToConcept
     */
    public void setFromConcept(DTSConcept concept) {
        super.setFromItem(concept);
    }

    /**
     * Returns the "from" <code>DTSConcept</code> object for the
     * <code>ConceptAssociation</code>.
     *
     * @see #setFromConcept
     * @see #getToConcept
     */
    public DTSConcept getFromConcept() {
        // The cast holds only while the from item is a DTSConcept.
        // QualifiedAssociation.setFromItem is public and accepts any DTSObject.
        return (DTSConcept) getFromItem();
    }

    /**
     * Sets the "to" <code>DTSConcept</code> object for the
     * <code>ConceptAssociation</code>.
     *
     * @see #getToConcept
     * @see #setFromConcept
     */
    public void setToConcept(DTSConcept concept) {
        super.setToItem(concept);
    }

    /**
     * Returns the "to" <code>DTSConcept</code> object for the
     * <code>ConceptAssociation</code>.
     *
     * @see #setToConcept
     * @see #getFromConcept
     */
    public DTSConcept getToConcept() {
        // Same cast rule as getFromConcept, applied to the to item.
        return (DTSConcept) super.getToItem();
    }

    /**
     * Needs both concepts and the type set. The result is "from type to", separated by single
     * spaces.
     */
    public String toString() {
        return new StringBuffer().append(getFromConcept().getName())
                .append(" ").append(getAssociationType().getName())
                .append(" ").append(getToConcept().getName()).toString();
    }

}
