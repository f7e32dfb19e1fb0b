package com.eltelor.dts.client.association;

import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifiedObject;
import com.eltelor.dts.client.common.DTSObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The <code>QualifiedAssociation</code> class is the abstract base class for
 * all relationships between terms or concepts in the controlled vocabulary.
 * This class contains the <code>AssociationType</code> objects denoting the
 * name of the relationship and the the two items (fromItem and toItem) that
 * are related in this relationship. Depending on the type of the association
 * (one of (<code>ConceptAssocation</code>, <code>TermAssociation</code>, or
 * <code>Synonym</code>), the items in that relationship can be different
 * types.
 * <P>
 * The two items in the relationship have specific types depending on the class.
 * For example, <code>ConceptAssociation</code> will always have two
 * <code>DTSConcept</code> objects related by a relationship. On the other hand,
 * <code>Synonym</code> always relates a <code>DTSConcept</code> with a
 * <code>Term</code>.  A <code>QualifiedAssociation</code> can have
 * <code>Qualifier</code> objects attached to it.
 *
 * @see  ConceptAssociation
 * @see  TermAssociation
 * @see  Qualifier
 */
public abstract class QualifiedAssociation extends Association
        implements QualifiedObject {

    /**
     * The qualifier set is null only after the no-argument constructor. getFetchedQualifiers
     * tolerates that, but add, contains and delete need a set.
     */
    private Set qualifiers;
    /**
     * Marks an association created on the client. Every argument-taking constructor starts it at
     * false.
     */
    private boolean fLocalAddition;

    public QualifiedAssociation() {
    }

    protected QualifiedAssociation(DTSObject fromItem,
            AssociationType assocType, DTSObject toItem) {
        super(fromItem, assocType, toItem);

        // Qualifiers are only fetched if fetchAssociationsWithAttributes is
        // TRUE, therefore most qA's will not have any qualifiers.
        qualifiers = new HashSet();
        fLocalAddition = false;
    }

    /**
     * This class is used for new associations.  The from item is not used
     */
    protected QualifiedAssociation(AssociationType assocType, DTSObject toItem) {
        super(assocType, toItem);
        // Qualifiers are only fetched if fetchAssociationsWithAttributes is
        // TRUE, therefore most qA's will not have any qualifiers.
        qualifiers = new HashSet();
        fLocalAddition = false;
    }

    /**
     * This class is used for new associations.  The to item is not used and
     * thus is left to <code>null</code>.
     */
    protected QualifiedAssociation(DTSObject fromItem,
            AssociationType assocType) {
        super(fromItem, assocType);
        // Qualifiers are only fetched if fetchAssociationsWithAttributes is
        // TRUE, therefore most qA's will not have any qualifiers.
        qualifiers = new HashSet();
        fLocalAddition = false;
    }

    /**
      * Returns an array of all <code>Qualifier</code> objects that describe this
      * <code>Association</code> that have been fetched
      * with the <code>DTSQuery.fetchAssociationsWithAttributes</code> flag set
      * before calling the <code>DTSQuery.getConcept</code> methods.  It will not
      * fetch any <code>Qualifier</code> objects from the Ontylog server
      * even if they exist. If no <code>Qualifier</code> objects were fetched,
      * this method will return an empty array or <code>Qualifier</code> objects.
      *
      * @see QualifiedObject
      */
    public DTSQualifier[] getFetchedQualifiers() {
        DTSQualifier[] quals = null;
        // A missing set yields an empty array, so callers never receive null.
        if (qualifiers == null) {
            quals =  new DTSQualifier[0];
        } else {
            // The array is sized to the set. Order follows HashSet iteration, not insertion order.
            quals = (DTSQualifier[]) qualifiers.toArray(new DTSQualifier[qualifiers.size()]);
        }
        return quals;
    }

    /**
     * Adds the specified <code>Qualifier</code> to this <code>Association</code>.
     *
     * @param qual The <code>Qualifier</code> added to this <code>Association</code>.
     * @return True if the <code>Qualifier</code> was successfully added to this
     *     <code>Association</code>; false otherwise.
     * @see QualifiedObject
     */
    public boolean addQualifier(DTSQualifier qual) {
        if (qual == null) {
            return false;
        } else {
            // Returns false for a qualifier already present, as judged by DTSQualifier.equals
            // (type and value).
            return qualifiers.add(qual);
        }
    }

    /**
     * Returns <code>true</code> if this <code>Association</code> contains the
     * the specified <code>Qualifier</code>.
     *
     * @param qual The <code>Qualifier</code> whose presence in this
     *     <code>Association</code> is to be tested.
     * @return <code>true</code> if this <code>Association</code> contains the
     *     the specified <code>Qualifier</code>.
     * @see QualifiedObject
     */
    public boolean containsQualifier(DTSQualifier qual) {
        if (qual == null) {
            return false;
        } else {
            return qualifiers.contains(qual);
        }
    }

    /**
     * Removes the specified <code>Qualifier</code> from this <code>Association</code>
     * if it is present.
     *
     * @param qual The <code>Qualifier</code> to removed from this
     *     <code>Association</code>.
     * @return <code>true</code> if this set previously contained the specified
     *      <code>Qualifier</code>; false otherwise.
     * @see QualifiedObject
     */
    public boolean deleteQualifier(DTSQualifier qual) {
        if (qual == null) {
            return false;
        } else {
            // Removal also matches by type and value, so a different instance with the same type
            // and value removes the stored one.
            return qualifiers.remove(qual);
        }
    }

    /**
     * Overrides only to make the setter public. Any DTSObject is accepted here, while subclass
     * getters cast to a concept or a term.
     */
    public void setFromItem(DTSObject fromItem) {
        super.setFromItem(fromItem);
    }

    public void setToItem(DTSObject toItem) {
        super.setToItem(toItem);
    }

    /**
     * Returns the "to object" of this relationship. For example, if an
     * association has child items as a <code>Vector</code> or array of
     * <code>Term</code> objects, the <code>Term</code>s can be retrieved by
     * casting the retrieved <code>Object</code> properly.
     *
     * @return the "to object" of this relationship. For example, if an
     *     association has child items as a <code>Vector</code> or array of
     *     <code>Term</code> objects, the <code>Term</code>s can be retrieved
     *     by casting the retrieved <code>Object</code> properly.
     */
    public DTSObject getToItem() {
        // Overrides only to make the getter public. Association declares it protected.
        return super.getToItem();
    }

    /**
     * Returns whether this QualifiedObject was added to the data store
     * by the client. This flag may be used by the client sophisticated
     * logic implementations on the User interface. Use this method with
     * caution.
     *
     * @return true if this object is marked for a local addition. False otherwise.
     */
    public boolean isLocalAddition() {
        return this.fLocalAddition;
    }

    /**
     * Records the fact that this QualifiedObject was added to the data store
     * by the client. This flag may be used by the client sophisticated
     * logic implementations on the User interface. Use this method with
     * caution.
     *
     * @param addition if true, this object is marked for a local addition. False otherwise.
     */
    public void setLocalAddition(boolean addition) {
        this.fLocalAddition = addition;
    }

}
