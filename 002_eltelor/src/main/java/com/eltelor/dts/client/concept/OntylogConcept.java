/*
 * Holds an Ontylog concept's hierarchy and definition data, which callers set after fetching and
 * read back through the getFetched methods. Roles, inverse roles, defining roles and defining
 * concepts are kept in lists that the add methods grow, refusing nulls, while superconcepts and
 * subconcepts are whole arrays replaced by their setters. Deleting or looking up a role covers
 * both the plain and the defining role lists, so a role added only as defining is still found and
 * removed through the role methods.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.Kind;

import java.util.ArrayList;
import java.util.List;

/**
 * A concept of an Ontylog (description logic) namespace.  Besides the attributes of
 * <code>DTSConcept</code> it has roles and inverse roles, its super- and subconcepts,
 * and its definition: the primitive flag, the kind, the defining concepts and the
 * defining roles.
 *
 * @see OntylogExtConceptQuery
 */
public class OntylogConcept extends DTSConcept {

    /**
     * Raw lists: elements enter only through the typed add methods, which keeps the typed toArray
     * calls in the getters from failing.
     */
    private List roles = new ArrayList();
    private List inverseRoles = new ArrayList();
    private List definingConcepts = new ArrayList();
    private List definingRoles = new ArrayList();
    /**
     * Start as empty arrays so the getters return a zero-length array rather than null until a
     * setter replaces them; a setter given null makes the getter return null.
     */
    private OntylogConcept[] superconcepts = new OntylogConcept[0];
    private OntylogConcept[] subconcepts = new OntylogConcept[0];

    /**
     * Counts set by the caller, apart from the role lists; nothing here ties them to the lists'
     * sizes.
     */
    private int numberOfRoles;
    private int numberOfInverseRoles;
    private boolean hasSubs;
    private boolean hasSups;
    /**
     * A concept counts as primitive until setFetchedPrimitive says otherwise.
     */
    private boolean primitive = true;
    private Kind kind;

    public OntylogConcept(String name, int namespaceId) {
        super(name, namespaceId);
    }

    public OntylogConcept(String name, int id, String code, int namespaceId) {
        super(name, id, code, namespaceId);
    }

    public boolean addRole(DTSRole role) {
        // A null role is refused with false; a duplicate is added again because the list is not a
        // set.
        return role != null && roles.add(role);
    }

    /**
     * Removes the role from the roles and from the defining roles.
     */
    public boolean deleteRole(DTSRole role) {
        // The defining list is cleared first so the short-circuit || below cannot skip it; the
        // result is true if either list held the role.
        boolean defining = definingRoles.remove(role);
        return roles.remove(role) || defining;
    }

    public boolean containsRole(DTSRole role) {
        return roles.contains(role) || definingRoles.contains(role);
    }

    public DTSRole[] getFetchedRoles() {
        // Builds a new array on each call, so changing it leaves the list unchanged.
        return (DTSRole[]) roles.toArray(new DTSRole[0]);
    }

    public boolean addInverseRole(DTSRole role) {
        return role != null && inverseRoles.add(role);
    }

    public DTSRole[] getFetchedInverseRoles() {
        return (DTSRole[]) inverseRoles.toArray(new DTSRole[0]);
    }

    public boolean addDefiningRole(DTSRole role) {
        return role != null && definingRoles.add(role);
    }

    public boolean containsDefiningRole(DTSRole role) {
        return definingRoles.contains(role);
    }

    public DTSRole[] getFetchedDefiningRoles() {
        return (DTSRole[]) definingRoles.toArray(new DTSRole[0]);
    }

    public boolean addDefiningConcept(OntylogConcept concept) {
        return concept != null && definingConcepts.add(concept);
    }

    public boolean deleteDefiningConcept(OntylogConcept concept) {
        return definingConcepts.remove(concept);
    }

    public boolean containsDefiningConcept(OntylogConcept concept) {
        return definingConcepts.contains(concept);
    }

    public OntylogConcept[] getFetchedDefiningConcepts() {
        return (OntylogConcept[]) definingConcepts.toArray(new OntylogConcept[0]);
    }

    public OntylogConcept[] getFetchedSuperconcepts() {
        // Returns the stored array itself, unlike the role getters, so changes to its elements
        // show in the concept.
        return superconcepts;
    }

    public void setFetchedSuperconcepts(OntylogConcept[] concepts) {
        superconcepts = concepts;
    }

    public OntylogConcept[] getFetchedSubconcepts() {
        return subconcepts;
    }

    public void setFetchedSubconcepts(OntylogConcept[] concepts) {
        subconcepts = concepts;
    }

    public boolean getFetchedHasSubs() {
        return hasSubs;
    }

    public void setFetchedHasSubs(boolean b) {
        hasSubs = b;
    }

    public boolean getFetchedHasSups() {
        return hasSups;
    }

    public void setFetchedHasSups(boolean b) {
        hasSups = b;
    }

    public boolean getFetchedPrimitive() {
        return primitive;
    }

    public void setFetchedPrimitive(boolean b) {
        primitive = b;
    }

    /**
     * @return the fetched kind, or null if the definition was not fetched.
     */
    public Kind getFetchedKind() {
        return kind;
    }

    public void setFetchedKind(Kind kind) {
        this.kind = kind;
    }

    public int getNumberOfSpecifiedRoles() {
        return numberOfRoles;
    }

    public void setNumberOfSpecifiedRoles(int n) {
        numberOfRoles = n;
    }

    public int getNumberOfSpecifiedInverseRoles() {
        return numberOfInverseRoles;
    }

    public void setNumberOfSpecifiedInverseRoles(int n) {
        numberOfInverseRoles = n;
    }
}
