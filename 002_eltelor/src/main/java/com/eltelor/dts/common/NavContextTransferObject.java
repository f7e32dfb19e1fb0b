package com.eltelor.dts.common;

/**
 * A concept in a navigation context: whether it has children (subs) or parents (sups), and,
 * for the focus concept of a context, its children or parents.
 */
public class NavContextTransferObject extends DTSTransferObject {
    private boolean hasSubs;
    private boolean hasSups;
    private DTSTransferObject[] children = new DTSTransferObject[0];
    private DTSTransferObject[] parents = new DTSTransferObject[0];

    public NavContextTransferObject() {
    }

    public NavContextTransferObject(int id, String code, String name, int namespaceId) {
        super(id, code, name, namespaceId);
    }

    public void setHasSubs(boolean hasSubs) {
        this.hasSubs = hasSubs;
    }

    public boolean getHasSubs() {
        return hasSubs;
    }

    public void setHasSups(boolean hasSups) {
        this.hasSups = hasSups;
    }

    public boolean getHasSups() {
        return hasSups;
    }

    /**
     * @param children NavContextTransferObjects of the children
     */
    public void setChildren(DTSTransferObject[] children) {
        this.children = children;
    }

    public DTSTransferObject[] getChildren() {
        return children;
    }

    /**
     * @param parents NavContextTransferObjects of the parents
     */
    public void setParent(DTSTransferObject[] parents) {
        this.parents = parents;
    }

    public DTSTransferObject[] getParent() {
        return parents;
    }
}
