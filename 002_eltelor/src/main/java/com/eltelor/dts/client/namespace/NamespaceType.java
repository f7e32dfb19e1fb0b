package com.eltelor.dts.client.namespace;

/**
 * Defines what kind of content a <code>Namespace</code> holds.
 * The possible values are <code>ONTYLOG</code>, <code>THESAURUS</code>,
 * <code>CONNECTION</code> and <code>ONTYLOG_EXTENSION</code>.
 *
 * @see Namespace
 */
public class NamespaceType {

    public static final NamespaceType ONTYLOG =
    	new NamespaceType("Ontylog");

    public static final NamespaceType THESAURUS =
    	new NamespaceType("Thesaurus");

    public static final NamespaceType CONNECTION =
    	new NamespaceType("Connection");

    public static final NamespaceType ONTYLOG_EXTENSION =
    	new NamespaceType("Ontylog Extension");

    private final String name;

    /**
     * The constructor is private, so the four constants are the only instances
     * and == comparison is enough.
     */
    private NamespaceType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
