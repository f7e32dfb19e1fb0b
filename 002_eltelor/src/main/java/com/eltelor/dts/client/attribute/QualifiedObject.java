package com.eltelor.dts.client.attribute;

/**
 * Defines the interface that objects containing qualifiers must implement.
 *
 */
public interface QualifiedObject {

    /**
     * Gets all qualifiers for this object that have been fetched from
     * the underlying qualifier query.
     * @return an array of the previously fetched qualifiers for this object.
     */
    public DTSQualifier[] getFetchedQualifiers();

    /**
     * Adds the qualifier to this object.
     * The valid values for the qualifier must already exist and be set.
     * See the <code>addQualifier()</code> method of the
     * <code>QualifierQuery</code> interface.
     * @param qualifier the qualifier to add.
     * @return true if added, false otherwise.
     */
    public boolean addQualifier(DTSQualifier qualifier);

    /**
     * Determine if the given qualifier is contained in this object.
     * @return true if this object contains the given qualifier, false otherwise.
     */
    public boolean containsQualifier(DTSQualifier qualifier);

    /**
     * Delete the given qualifier from this object.
     * @return true if deleted, false otherwise.
     */
    public boolean deleteQualifier(DTSQualifier qualifier);
}
