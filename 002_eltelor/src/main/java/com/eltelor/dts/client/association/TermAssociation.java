package com.eltelor.dts.client.association;

import com.eltelor.dts.client.term.Term;

/**
 * A <code>TermAssociation</code> is a relationship between two
 * <code>Term</code>s in the controlled vocabulary.  The methods
 * <code>DTSQuery.getOutboundTermAssociations()</code> and
 * <code>DTSQuery.getInboundTermAssociations()</code> return objects of this
 * type.
 * <p>
 * <code>TermAssociation</code> contains an <code>AssociationType</code>
 * deffning the type of the relationship.  Examples of association types define
 * relationships such as <code>is-a</code>, <code>part-of</code>,
 * <code>antonym</code>, etc.  A <code>TermAssociation</code> can have
 * <code>Qualifier</code> objects attached to it.
 *
 * @see DTSQuery#getInboundTermAssociations(Term)
 * @see DTSQuery#getOutboundTermAssociations(Term)
 * @see AssociationType
 * @see Qualifier
 */
public class TermAssociation extends QualifiedAssociation {

    /**
     * Goes through QualifiedAssociation's no-argument constructor, which leaves the qualifier set
     * null. getFetchedQualifiers still returns an empty array, but add, contains and delete need a
     * set.
     */
    public TermAssociation() {
    }

    public TermAssociation(Term fromTerm, AssociationType assocType,
            Term toTerm) {
        super(fromTerm, assocType, toTerm);
    }

    /**
     * This class is used for new associations.  The from term is not used and
     * thus is left to <code>null</code>.
     */
    public TermAssociation(AssociationType assocType, Term toTerm) {
        // The from term stays null. Association.equals then matches any from item on this side of
        // the argument.
        super(assocType, toTerm);
    }

    /**
     * This class is used for new associations.  The to term is not used and
     * thus is left to <code>null</code>.
     */
    public TermAssociation(Term fromTerm, AssociationType assocType) {
        super(fromTerm, assocType);
    }

    /**
     * Sets the "from" <code>Term</code> object for the
     * <code>TermAssociation</code>.
     * @see #getFromTerm
     * @see #setToTerm
     */
    public void setFromTerm(Term term) {
        super.setFromItem(term);
    }

    /**
     * Returns the "from" <code>Term</code> object for the
     * <code>TermAssociation</code>.
     *
     * @see #setFromTerm
     * @see #getToTerm
     */
    public Term getFromTerm() {
        // The cast holds only while the from item is a Term. QualifiedAssociation.setFromItem
        // accepts any DTSObject.
        return (Term) super.getFromItem();
    }

    /**
     * Sets the "to" <code>Term</code> object for the
     * <code>TermAssociation</code>.
     *
     * @see #getToTerm
     * @see #setFromTerm
     */
    public void setToTerm(Term term) {
        super.setToItem(term);
    }

    /**
     * Returns the "to" <code>Term</code> object for the
     * <code>TermAssociation</code>.
     *
     * @see #setToTerm
     * @see #getFromTerm
     */
    public Term getToTerm() {
        // Same cast rule for the to item.
        return (Term) super.getToItem();
    }

}
