package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.match.MatchItem;
import com.eltelor.dts.client.match.MatchItemType;

import java.util.HashSet;
import java.util.Set;

/**
 * A <code>Property</code> object corresponds to the
 * <code>Property</code> in a controlled vocabulary.
 * Similar to a <code>Qualifier</code>, a <code>Property</code> is an attribute
 * of a <code>DTSConcept</code>.  This set of <code>Properties</code> is the
 * information that most accurately describes a <code>DTSConcept</code>'s real
 * meaning.  Each <code>Property</code> has a <code>PropertyType</code> that
 * defines its name and
 * qualities.  The available <code>PropertyType</code>s in the controlled
 * vocabulary and their meaning are described in the documentation for the
 * controlled vocabulary.
 * <p>
 * Two <code>Property</code> objects with the same
 * <code>PropertyType</code> and value are equal.
 * This is similar to a key property in a database where a
 * primary key consists of multiple columns/attributes.
 *
 * @see  DTSPropertyType
 */
public class DTSProperty implements DTSAttribute, MatchItem, QualifiedObject {

    /**
     * -1 means no internal id has been assigned. equals compares ids only when both objects have
     * one.
     */
    private long internalId = -1;
    private DTSPropertyType propType;
    private String value;
    /**
     * Null after the no-argument constructor. getFetchedQualifiers returns an empty array then,
     * but add, contains and delete need a set.
     */
    private Set qualifiers;
    private boolean fLocalAddition;

    public DTSProperty() {
    }

    /**
     * Creates a new <code>Property</code> object with the specified
     * <code>PropertyType</code> and value.  This method need to be called on
     * the <code>DTSConcept</code> object that the property will be tied with
     * by calling the method <code>DTSConcept.addProperty</code>.
     *
     * @param propType the new <code>PropertyType</code> of this
     *     <code>Property</code> object.
     * @param value the new <code>value</code> of this
     *     <code>Property</code> object.
     * @see DTSConcept#addProperty(Property)
     */
    public DTSProperty(DTSPropertyType propType, String value) {
        this.propType = propType;
        this.value = value;

        // Qualifiers are only fetched if fetchPropertiesWithQualifiers is
        // TRUE, therefore most properties will not have any qualifiers.
        qualifiers = new HashSet();
    }

    /**
     * Creates a new <code>Property</code> object with the specified
     * <code>PropertyType</code> and value for use in creating a <code>DTSProperty</code>
     * for an <code>DTSAttributedClass</code>.
     *
     * @param propType the new <code>PropertyType</code> of this
     *     <code>Property</code> object.
     * @param value the new <code>value</code> of this
     *     <code>Property</code> object.
     * @see DTSConcept#addProperty(Property)
     */
    public DTSProperty(DTSPropertyType propType, String value, boolean isNew) {
        this.propType = propType;
        this.value = value;
        // isNew marks the property for adding to the data store on save.
        this.fLocalAddition = isNew;

        // A fresh, empty set for each property, so qualifiers are never shared between properties.
        qualifiers = new HashSet();
    }

    /**
     * Returns the <code>PropertyType</code> for this <code>Property</code>.
     * The method <code>getName</code> is the same as
     * <code>Property.getPropertyType().getName()</code>.
     *
     * @see #getName
     * @see #setPropertyType
     * @return the <code>PropertyType</code> for this <code>Property</code>.
     */
    public DTSPropertyType getPropertyType() {
        return propType;
    }

    /**
     * Sets the <code>PropertyType</code> for this <code>Property</code>.
     *
     * @see #getName
     * @see #getPropertyType
     * @param propType the new <code>PropertyType</code> of this
     *     <code>Property</code> object.
     */
    public void setPropertyType(DTSPropertyType propType) {
        this.propType = propType;
    }

    /**
     * Returns the property type using the
     * <code>PropertyType.getName()</code> method.  This is the
     * same as <code>getPropertyType().getName</code>.  The name of the
     * <code>PropertyType</code> must be unique.
     *
     * @return the <code>PropertyType</code> of this <code>Property</code>.
     */
    public String getName() {
        // Requires a property type. The no-argument constructor leaves it null.
        return getPropertyType().getName();
    }

    /**
     * Returns the value of this <code>Property</code>.
     *
     * @return the value of this <code>Property</code>.
     * @see #setValue
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of this <code>Property</code>.
     *
     * @param value    The value of the <code>Property</code>.
     * @see #getValue()
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns <code>true</code> if this <code>Property</code> is a new
     * local <code>Property</code> which is to be added to
     * the <code>DTSConcept</code> when the
     * <code>DTSConcept.save()</code> method is called; <code>false</code>
     * otherwise.  This can be done by calling the
     * <code>DTSConcept.addProperty</code> method.  The new property
     * will be added to the data store when the
     * add the new <code>Property</code> to <code>setLocalAddition</code>
     * with <code>true</code>
     *
     * @return <code>true</code> is this <code>Property</code> is a new
     * local <code>Property</code> which is to be added to
     * the <code>DTSConcept</code> when the
     * <code>DTSConcept.save()</code> method is called;
     * <code>false</code> otherwise.
     *
     * @see DTSConcept#addProperty(Property)
     */
    public boolean isLocalAddition() {
        return fLocalAddition;
    }

    /**
     * <b>Warning:</b> This method is used for the internal
     * implementation of the DTS client-server
     * interaction. Use of this method is not recommended. Flag this object
     * as a new property that will be added to the server data store when
     * save() is performed.
     *
     * @param fLocalAddition
     */
    public void setLocalAddition(boolean fLocalAddition) {
        this.fLocalAddition = fLocalAddition;
    }

    /**
     * <b>Warning:</b> This method is used for the internal
     * implementation of the DTS client-server
     * interaction. Use of this method is not recommended.
     *
     * @see DTSProperty#setInternalId
     */
    public long getInternalId() {
        return this.internalId;
    }

    /**
     * <b>Warning:</b> This method is used for the internal
     * implementation of the DTS client-server
     * interaction. Use of this method is not recommended.
     *
     * @see DTSProperty#getInternalId
     *
     */
    public void setInternalId(long intId) {
        this.internalId = intId;
    }

    /**
    * Returns an array of all <code>Qualifier</code> objects that describe this
    * <code>Property</code> that have been fetched
    * with the <code>DTSQuery.fetchPropertiesWithQualifiers</code> flag set
    * before calling the <code>DTSQuery.getConcept</code> methods.  It will not
    * fetch any <code>Qualifier</code> objects from the Ontylog server
    * even if they exist. If no <code>Qualifier</code> objects were fetched,
    * this method will return an empty array or <code>Qualifier</code> objects.
    * 
    * @see QualifiedObject
    * @see DTSQuery#fetchPropertiesWithQualifiers
    */
    public DTSQualifier[] getFetchedQualifiers() {
        DTSQualifier[] quals = null;
        if (qualifiers == null) {
            quals =  new DTSQualifier[0];
        } else {
            // The array is sized to the set. Order follows HashSet iteration.
            quals = (DTSQualifier[]) qualifiers.toArray(new DTSQualifier[qualifiers.size()]);
        }
        return quals;
    }

    /**
     * Adds the specified <code>Qualifier</code> to this <code>Property</code>.
     *
     * @param qual The <code>Qualifier</code> added to this <code>Property</code>.
     * @return True if the <code>Qualifier</code> was successfully added to this
     *     <code>Property</code>; false otherwise.
     * @see QualifiedObject
     */
    public boolean addQualifier(DTSQualifier qual) {
        if (qual == null) {
            return false;
        } else {
            // Returns false for a duplicate, as judged by DTSQualifier.equals (type and value).
            return qualifiers.add(qual);
        }
    }

    /**
     * Returns <code>true</code> if this <code>Property</code> contains the
     * the specified <code>Qualifier</code>.
     *
     * @param qual The <code>Qualifier</code> whose presence in this
     *     <code>Property</code> is to be tested.
     * @return <code>true</code> if this <code>Property</code> contains the
     *     the specified <code>Qualifier</code>.
     * @see QualifiedObject
     */
     public boolean containsQualifier(DTSQualifier qual) {
        if (qual == null) {
            return false;
        } else {
            return qualifiers.contains(qual);
        }
     }

     /**
      * Removes the specified <code>Qualifier</code> from this <code>Property</code>
      * if it is present.
      *
      * @param qual The <code>Qualifier</code> to removed from this
      *     <code>Property</code>.
      * @return <code>true</code> if this set previously contained the specified
      *      <code>Qualifier</code>; false otherwise.
      * @see QualifiedObject
      */
    public boolean deleteQualifier(DTSQualifier qual) {
        if (qual == null) {
            return false;
        } else {
            return qualifiers.remove(qual);
        }
    }

    public String getMatchString() {
        // Matching uses the property value, while toString shows the type name.
        return getValue();
    }

    public MatchItemType getMatchItemType() {
        return MatchItemType.PROPERTY;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof DTSProperty) {
            DTSProperty compProp = (DTSProperty) o;
            // Ids are compared only when both objects have one. For example, a new property
            // (id -1, type T, value "x") equals a fetched one (id 42, T, "x"), in both
            // directions.
            if (this.internalId != -1 && compProp.getInternalId() != -1
                    && this.internalId != compProp.getInternalId()) {
                return false;
            }

            // The argument must have a non-null type and value. The value comparison is
            // case-sensitive String.equals.
            if (!compProp.getPropertyType().equals(this.propType)) {
                return false;
            }
            if (!compProp.getValue().equals(this.value)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public int hashCode() {
        // internalId is left out of the hash, so properties that differ only by id hash alike.
        // Type id 5 with value "a" (hash 97) gives 5 ^ 97 = 100. Requires both the type and the
        // value to be set.
        return this.propType.getId() ^ this.value.hashCode();
    }

    public String toString() {
        // Returns the type name, not the value. Use getValue for the value.
        return getName();
    }

}
