package com.eltelor.dts.client.attribute;

/**
 * Defines in what type of item does a <code>Property</code> live in.
 * The two possible values of these objects are <code>CONCEPT</code> and
 * <code>TERM</code>.
 *
 * @see DTSConcept
 * @see Term
 */

public class ModifiesItemType {

    public static final ModifiesItemType CONCEPT = 
    	new ModifiesItemType("Concept");

    public static final ModifiesItemType TERM = 
    	new ModifiesItemType("Term");

    private final String name;

    /**
     * The constructor is private and there is no other, so CONCEPT and TERM are the only instances
     * and == comparison is enough.
     */
    private ModifiesItemType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
