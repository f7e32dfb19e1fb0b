package com.eltelor.dts.client.attribute;

/**
 * Possible property value sizes.
 *
 */
public class PropertyValueSize {

    /**
     * Indexable property.
     */
    public static final PropertyValueSize INDEXABLE = new PropertyValueSize("Indexable Property");

    /**
     * Searchable property.
     */
    public static final PropertyValueSize SEARCHABLE = new PropertyValueSize("Searchable Property");

    /**
     * Big property.
     */
    public static final PropertyValueSize BIG = new PropertyValueSize("Big Property");

    private final String name;

    /**
     * The constructor is private, so only the three constants ever exist and they can be compared
     * with ==.
     */
    private PropertyValueSize(String name) {
        this.name = name;
    }

    /**
     * Get a String representation of this PropertyValueSize object.
     * @return a string representation of this PropertyValueSize object.
     */
    public String toString() {
        // The label is for display only. Identity is what distinguishes the values.
        return name;
    }
}
