package com.eltelor.dts.client.association;

/**
 * <code>ItemsConnected</code> define the type of items connected through 
 * an <code>AssociationType</code>. This class defines the object types that will be
 * related in this relationship. For example, when they are two concepts
 * related via an <code>AssociationType</code>, this type will be
 * <code>ItemsConnected.CONCEPTS</code>.
 * <P>
 * Ontylog supports three such types, which are enumerated as follows
 * - <code>ItemsConnected.CONCEPTS</code>, <code>ItemsConnected.TERMS</code>,
 * and <code>ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM</code>.
 *
 * @see  AssociationType
 */
public class ItemsConnected {

    /**
     * These three constants are the only named values. equals is not overridden, so comparison is
     * by identity against these instances.
     */
    public static final ItemsConnected CONCEPTS = 
			new ItemsConnected("Two Concepts");

    public static final ItemsConnected CONCEPT_WITH_SYNONYMOUS_TERM =
        new ItemsConnected("Concept With Synonymous Term");

    public static final ItemsConnected TERMS = new ItemsConnected("Two Terms");

    private String name;

    /**
     * An instance built here has a null name. toString returns null, and the instance is identical
     * to none of the constants.
     */
    public ItemsConnected() {
    }

    private ItemsConnected(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
