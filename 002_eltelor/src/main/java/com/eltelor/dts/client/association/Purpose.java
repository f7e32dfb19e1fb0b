package com.eltelor.dts.client.association;

/**
 * <code>Purpose</code> defines the that is met by
 * an <code>AssociationType</code>.
 * <P>
 * Ontylog supports three such purposes, which are enumerated as follows
 * - <code>Purpose.ARBITRARY</code>, <code>Purpose.MAPPING</code>,
 * and <code>Purpose.HISTORY</code>.
 *
 * @see  AssociationType
 */
public class Purpose {

    /**
     * Only these three named instances exist by name. Comparison is by identity, and a Purpose
     * from the no-argument constructor matches none of them and prints null.
     */
    public static final Purpose ARBITRARY = new Purpose("Arbitrary");

    public static final Purpose MAPPING = new Purpose("Mapping");

    public static final Purpose HISTORY = new Purpose("History");

    private String name;

    public Purpose() {
    }

    private Purpose(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }

}
