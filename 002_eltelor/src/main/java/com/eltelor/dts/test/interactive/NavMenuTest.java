/*
 * Console test menu for concept navigation through NavQuery: each method prompts for a concept
 * name and a namespace id, finds the concept, asks for its child or parent navigation context, and
 * prints what comes back. The four menu methods fetch contexts with no attributes. The association
 * variants also pass an association type found through a separate AssociationQuery built on the
 * stored connection. getNavContext instead builds a descriptor with the namespace's property types
 * and prints both directions plus the focused concept. Only the ServerConnection constructor sets
 * query and conn, which the methods depend on.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.ConceptParent;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.NavChildContext;
import com.eltelor.dts.client.concept.NavParentContext;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogConcept;

public class NavMenuTest extends MenuTest {
    /**
     * Parallel to testMainItems: the label at index i describes the method named at the same
     * index.
     */
    private static final String[] mainItems = {"get Association NavChildContext", "get Association NavParent ", "get Concept NavChildContext",
            "get Concept NavParentContext"};

    private static final String[] testMainItems = {"getNavChildContextForAssoc", "getNavParentContextForAssoc",
            "getNavChildContextForConcept", "getNavParentContextForConcept"};

    private static int choice = 0;

    private NavQuery query = null;

    /**
     * Kept so the association methods can create an AssociationQuery on the same connection.
     */
    private ServerConnection conn = null;

    public String[] getDisplayItems() {
        return mainItems;
    }

    public String[] getTestItems() {
        return testMainItems;
    }

    public NavMenuTest() {
    }

    /**
     * The declared Exception covers failures from NavQuery.createInstance; the no-argument
     * constructor leaves query and conn null.
     */
    public NavMenuTest(ServerConnection sc) throws Exception {
        conn = sc;
        query = NavQuery.createInstance(sc);
        init();
    }

    protected void init() {

    }

    public void getNavContext() throws Exception {
        // Descriptor that carries the namespace's concept property types, with the has-subs and
        // has-sups queries switched off.
        ConceptAttributeSetDescriptor origAttDesc = new ConceptAttributeSetDescriptor("Dts");
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        origAttDesc.setPropertyTypes(query.getConceptPropertyTypes(namespaceId));
        origAttDesc.setQueryHasSubs(false);
        origAttDesc.setQueryHasSups(false);
        String name = getInput("enter concept name");
        // The lookup itself uses NO_ATTRIBUTES, and origAttDesc applies only to the two context
        // calls; the cast throws ClassCastException if the found concept is not an OntylogConcept.
        OntylogConcept concept = (OntylogConcept) query.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        // Neither context is checked for null here, so a null result fails at getChildren or
        // getParents.
        NavChildContext navChildContext = query.getNavChildContext(concept, origAttDesc);
        NavParentContext navParentContext = query.getNavParentContext(concept, origAttDesc);
        ConceptChild[] childRoots = navChildContext.getChildren();
        for (int i = 0; i < childRoots.length; i++) {
            System.out.println("Children: " + childRoots[i]);
        }
        ConceptParent[] parentRoots = navParentContext.getParents();
        for (int i = 0; i < parentRoots.length; i++) {
            System.out.println("Parents: " + parentRoots[i]);
        }
        System.out.println("Focused concept: ");
        // The focus is read from the child context only, and printing it is delegated to
        // OntylogConceptMenuTest.printConcept.
        OntylogConceptMenuTest.printConcept(navChildContext.getFocus());
    }

    public void getRootConcepts() throws Exception {
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        // Roots are fetched with ALL_ATTRIBUTES, unlike the other lookups in this class.
        ConceptChild[] roots = query.getConceptChildRoots(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES, namespaceId);
        for (int i = 0; i < roots.length; i++) {
            System.out.println(roots[i]);
        }
    }

    public void getNavChildContextForAssoc() throws Exception {
        String name = getInput("enter conceptName");
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        DTSConcept concept = query.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        name = getInput("enter associationTypeName");
        // The association type gets its own namespace id prompt, so the concept and the type may
        // come from different namespaces, for example a concept in 10 and a type in 20.
        namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        // A new AssociationQuery is created on each call from the stored connection.
        AssociationQuery atQuery = com.eltelor.dts.client.association.AssociationQuery.createInstance(conn);
        AssociationType aType = atQuery.findAssociationTypeByName(name, namespaceId);
        NavChildContext navChildContext = query.getNavChildContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, aType);
        // A null context ends the method silently, with nothing printed.
        if (navChildContext == null) return;
        ConceptChild[] childRoots = navChildContext.getChildren();
        for (int i = 0; i < childRoots.length; i++) {
            // The "hasFamily" label shows getHasChildren here and getHasParents in the parent
            // methods.
            System.out.println(childRoots[i].getName() + " hasFamily: " + childRoots[i].getHasChildren());
        }
    }

    public void getNavParentContextForAssoc() throws Exception {
        String name = getInput("enter conceptName");
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        DTSConcept concept = query.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        name = getInput("enter associationTypeName");
        namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        AssociationQuery atQuery = com.eltelor.dts.client.association.AssociationQuery.createInstance(conn);
        AssociationType aType = atQuery.findAssociationTypeByName(name, namespaceId);
        // Mirrors the child variant, passing the same association type to the parent lookup.
        NavParentContext navParentContext = query.getNavParentContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, aType);
        if (navParentContext == null) return;
        ConceptParent[] parentRoots = navParentContext.getParents();
        for (int i = 0; i < parentRoots.length; i++) {
            System.out.println(parentRoots[i].getName() + " hasFamily: " + parentRoots[i].getHasParents());
        }
    }

    public void getNavChildContextForConcept() throws Exception {
        String name = getInput("enter conceptName");
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        OntylogConcept concept = (OntylogConcept) query.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        // Uses the two-argument overload, so unlike the association variants no association type
        // is passed.
        NavChildContext navChildContext = query.getNavChildContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        if (navChildContext == null) return;
        ConceptChild[] childRoots = navChildContext.getChildren();
        for (int i = 0; i < childRoots.length; i++) {
            System.out.println(childRoots[i].getName() + " hasFamily: " + childRoots[i].getHasChildren());
        }
    }

    public void getNavParentContextForConcept() throws Exception {
        String name = getInput("enter conceptName");
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        OntylogConcept concept = (OntylogConcept) query.findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        NavParentContext navParentContext = query.getNavParentContext(concept, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        if (navParentContext == null) return;
        ConceptParent[] parentRoots = navParentContext.getParents();
        for (int i = 0; i < parentRoots.length; i++) {
            System.out.println(parentRoots[i].getName() + " hasFamily: " + parentRoots[i].getHasParents());
        }
    }

    /**
     * Reports a boolean outcome as "updated" for true and "NO CHANGE" for false.
     */
    private void printResult(boolean result) {
        if (result == true) System.out.println("updated");
        else System.out.println("NO CHANGE");
    }
}
