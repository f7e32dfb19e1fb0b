package com.eltelor.dts.client.attribute;

// This interface does not need to have the QualifiedObject aspect.
// If it did, then each Qualifier would also hold a Set of Qualifiers and all
// internal details of the system such as the UI or the RPC protocols would
// need to have such odd handling.

/**
 * This interface specifies the methods that are common to all attributes in
 * the controlled vocabulary.  Attributes can be of type <code>Property</code>,
 * <code>Role</code>, or <code>Qualifier</code>.
 *
 * @see Property
 * @see Role
 * @see Qualifier
 */
public interface DTSAttribute {

    /**
     * Returns the name of the attribute.
     *
     * @return the name of the attribute.
     */
    public String getName();

    /**
     * Returns the value of the attribute.
     *
     * @return the value of the attribute.
     */
    public String getValue();

}
