package com.eltelor.dts.client.attribute;

/**
 * This class defines a <code>DTSQualifier</code> and is used to get information
 * about a <code>DTSQualifier</code> and the value of the <code>DTSQualifier</code>.
 * It can also be used to change the name and
 * value of a <code>DTSQualifier</code> in addition to creating new
 * <code>DTSQualifier</code>s.
 *
 * @see  DTSRole
 * @see  DTSProperty
 */
public class DTSQualifier implements DTSAttribute {

    private QualifierType qualifierType;
    private String value;
    /**
     * Starts false unless the three-argument constructor or setLocalAddition sets it.
     */
    private boolean fLocalAddition;

    /**
     * Creates a new <code>Qualifier</code> with the specified
     * <code>QualifierType</code> and <code>value</code>.
     */
    public DTSQualifier(QualifierType type, String value) {
        qualifierType = type;
        this.value = value;
    }

    /**
     * Creates a new <code>Qualifier</code> with the specified
     * <code>QualifierType</code> and <code>value</code> and can be used
     * for <code>DTSAttributedClass</code> creation.
     */
    public DTSQualifier(QualifierType type, String value, boolean isNew) {
        qualifierType = type;
        this.value = value;
        fLocalAddition = isNew;
    }

    /**
     * Returns the <code>QualifierType</code> for this
     * <code>Qualifier</code>.
     *
     * @return the <code>QualifierType</code> for this <code>Qualifier</code>.
     * @see #getName
     * @see #setQualifierType
     */
    public QualifierType getQualifierType() {
        return qualifierType;
    }

    /**
     * Defines the <code>QualifierType</code> for this
     * <code>Qualifier</code>.
     *
     * @param type the new <code>QualifierType</code> for this
     *     <code>Qualifier</code>.
     * @see #getName
     * @see #getQualifierType
     */
    public void setQualifierType(QualifierType type) {
        this.qualifierType = type;
    }

    public String getName() {
        // Requires a qualifier type to be set.
        return getQualifierType().getName();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns <code>true</code> if this <code>Qualifier</code> is to be added to
     * the data store when a save is requested.
     * <P>
     * Retrieved <code>Qualifiers</code> during a query are marked as
     * <code>false</code> by default.  A new <code>Qualifier</code> that was added
     * <b>must</b> be manually marked as <code>true</code>:
     * <P>
     * <code>q.setLocalAddition(true);</code>
     * <P>
     * If during <code>save()</code> a property is changed, both, the old
     * <code>Qualifier</code> must be deleted and the new one added as listed
     * below to the <code>Attribute</code>.
     * <P>
     * <code>Attribute.deleteQualifier(oldQual);<br>
     * Attribute.addQualifier(newQual);</code>
     * <P>
     *
     * @see  QualifiedObject
     */
    public boolean isLocalAddition() {
        return this.fLocalAddition;
    }
    /**
     * <b>Warning:</b> This method is used for the internal
     * implementation of the Ontylog client-server
     * interaction. Use of this method is not recommended.
     *
     * @param addition
     */
    public void setLocalAddition(boolean addition) {
        this.fLocalAddition = addition;
    }

    /**
     * Equality is by qualifier type and value. The local flag is ignored, so a new qualifier
     * equals a fetched one with the same type and value.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof DTSQualifier) {
            DTSQualifier compQ = (DTSQualifier) o;
            // The argument must have a non-null type and value. The value comparison is
            // case-sensitive.
            if (!compQ.getQualifierType().equals(this.getQualifierType())) {
                return false;
            }
            if (!compQ.getValue().equals(this.getValue())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the type id with the value. Type id 3 with value "b" (hash 98) gives 3 ^ 98 = 97.
        // Both the type and the value must be set.
        return getQualifierType().getId() ^ getValue().hashCode();
    }

    public String toString() {
        // Shows the type name only, not the value.
        return getName();
    }
}
