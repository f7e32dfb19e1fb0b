package com.eltelor.dts.client.concept;

/**
 * A child concept in a navigation context, knowing whether it has children itself.
 */
public class ConceptChild extends OntylogConcept {

    private boolean hasChildren;

    public ConceptChild(String name, int id, String code, int namespaceId, boolean hasChildren) {
        super(name, id, code, namespaceId);
        this.hasChildren = hasChildren;
    }

    public boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean b) {
        hasChildren = b;
    }
}
