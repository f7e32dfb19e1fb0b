package com.eltelor.dts.client.association;

import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.term.Term;

/**
 * A Synonym is a relationship between a <code>DTSConcept</code> and a
 * <code>Term</code> in the controlled vocabulary. This is different from other
 * relationships between concepts as well as terms. One of the differences is
 * that a synonym is always between a concept and a term while regular
 * associations exists between two concepts or two terms.  Another
 * difference is that there is a preferred (<code>boolean</code>) part of the
 * relationship to describe if the relationhip is a preferred one or not.
 * <P>
 * The following example demonstrates that a Synonym text relationship includes two parts.
 * ( Example Concept,'USA', syn-text equal-to, Term,'United States', true ).
 * Synonym.getFromItem() == DTSConcept
 * Synonym.getToItem() == Term
 * Synonym.getAssociationType().getName() == equal-to
 * Synonym.isPreferred() == true
 * <code> Synonym.getFromItem() </code>
 * <code> Synonym.getToItem() </code>
 * @see  Term
 * @see  DTSConcept
 */
public class Synonym extends Association {

    /**
     * Both flags start false unless a constructor or setter sets them.
     */
    private boolean preferred;
    private boolean fLocalAddition;

    public Synonym(DTSConcept fromConcept, AssociationType assocType,
            Term term, boolean preferred) {
        super(fromConcept, assocType, term);
        this.preferred = preferred;
    }

    /**
     * This class is used for new Synonym associations.  The from concept is
     * not used and thus is left to <code>null</code>.
     */
    public Synonym(AssociationType assocType, Term term) {
        // The from concept stays null, and equals and hashCode here call getConcept() without a
        // null check. setConcept must be called before this synonym is compared, hashed or stored
        // in a hash-based collection.
        super(assocType, term);
    }

    /**
     * This class is used for new Synonym associations.  The from concept is
     * not used and thus is left to <code>null</code>.
     */
    public Synonym(AssociationType assocType, Term term, boolean local) {
        super(assocType, term);
        // local marks the synonym for adding on save. preferred stays false.
        fLocalAddition = local;
    }

    /**
     * Sets the "from" <code>DTSConcept</code> of this <code>Synonym</code>
     * relationship.
     * @see #getConcept
     */
    public void setConcept(DTSConcept concept) {
        super.setFromItem(concept);
    }

    /**
     * Returns the "from" <code>DTSConcept</code> of this <code>Synonym</code>
     * relationship.
     * @see #setConcept
     * @see #getTerm
     */
    public DTSConcept getConcept() {
        // The cast holds only while the from item is a DTSConcept.
        return (DTSConcept) super.getFromItem();
    }

    /**
     * Returns the "to" <code>Term</code> of this <code>Synonym</code>
     * relationship.
     * @see #getConcept
     */
    public Term getTerm() {
        // The cast holds only while the to item is a Term.
        return (Term) getToItem();
    }

    /**
     * Returns the <code>boolean</code> of this <code>Synonym</code>
     * relationship.  A synonym is preferred if this value is TRUE.
     */
    public boolean isPreferred() {
        return preferred;
    }

    /**
     * Sets the <code>boolean</code> of this <code>Synonym</code>
     * relationship.  A synonym is preferred if this value is TRUE.
     */
    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * Returns <code>true</code> if this <code>Synonym</code> is to be added to
     * the data store when a save is requested for the <code>DTSConcept</code>
     * of this <code>Synonym</code>.
     * <P>
     * Retrieved <code>Synonym</code> objects during a query are marked as
     * <code>false</code> by default.  A new <code>Synonym</code> that was added
     * to an existing <code>DTSConcept</code>
     *
     * @see DTSConcept#addSynonym(Synonym)
     */
    public boolean isLocalAddition() {
        return this.fLocalAddition;
    }

    /**
     * Set this <code>Synonym</code> as a new <code>Synonym</code> that will be
     * added to the data store when a save is requested for the
     * <code>DTSConcept</code> of this <code>Synonym</code>.
     * <P>
     * Retrieved <code>Synonym</code> objects during a query should call this
     * method with <code>false</code> after retrieving.  A new
     * <code>Synonym</code> that is added
     * to a <code>DTSConcept</code> must call this method with <code>true</code>
     * if the data is to be added.
     *
     * @see DTSConcept#addSynonym(Synonym)
     */
    public void setLocalAddition(boolean addition) {
        this.fLocalAddition = addition;
    }

    /**
     * Unlike Association.equals, there is no wildcard: concept, type and term must all be non-null
     * on this object and must match. preferred and the local flag are ignored, so two synonyms
     * differing only in preferred are equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Synonym) {
            Synonym syn = (Synonym) o;
            if (!getConcept().equals(syn.getConcept())) {
                return false;
            }
            if (!getAssociationType().equals(syn.getAssociationType())) {
                return false;
            }
            if (!(getTerm().equals(syn.getTerm()))) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same three parts as equals, so equal synonyms hash alike. All three parts must be
     * set.
     */
    public int hashCode() {
        return getConcept().hashCode()
                ^ getAssociationType().hashCode()
                ^ getTerm().hashCode();
    }

    public String toString() {
        // Shows only the term name. Concept, type and preferred do not appear.
        return getTerm().getName();
    }

}
