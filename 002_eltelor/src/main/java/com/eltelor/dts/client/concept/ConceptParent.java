package com.eltelor.dts.client.concept;

/**
 * A parent concept in a navigation context, knowing whether it has parents itself.
 */
public class ConceptParent extends OntylogConcept {

    private boolean hasParents;

    public ConceptParent(String name, int id, String code, int namespaceId, boolean hasParents) {
        super(name, id, code, namespaceId);
        this.hasParents = hasParents;
    }

    public boolean getHasParents() {
        return hasParents;
    }

    public void setHasParents(boolean b) {
        hasParents = b;
    }
}
