package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * This class defines the type of a <code>Property</code>.
 * A <code>PropertyType</code> has basic qualities that describe the
 * <code>Property</code>.
 * These basic qualities are
 * <ol>
 * <li><code>PropertyValueSize</code> - the size allowed for the <code>Property</code>
 *      value.
 * <li><code>ModifiesItemType</code> - this determines what, <code>DTSConcept</code> or
 *      <code>Term</code>, a <code>Property</code> of this type will be attached to.
 * </ol>
 *
 * @see Property
 * @see DTSConcept#addProperty
 * @see DTSQuery#getPropertyTypes
 * @see DTSConcept#getProperties
 * @see DTSQuery#specifyPropertyTypesToFetch(String)
 */
public class DTSPropertyType extends DTSObject implements Cloneable {

    /**
     * These defaults hold only for the no-argument constructor. The other constructors overwrite
     * them with the passed values, null included.
     */
    private ModifiesItemType attachesTo = ModifiesItemType.CONCEPT;

    private PropertyValueSize valueSize = PropertyValueSize.INDEXABLE;

    /**
     * This is the flag isWordSearchable reports. There is no setter, so only a constructor sets
     * it.
     */
    private boolean containsIndex = false;

    public DTSPropertyType() {
    }

    /** creates a PropertyType with given characteristics */
    public DTSPropertyType(String name, int dbPropertyId, String code, int index,
            PropertyValueSize valueSize, ModifiesItemType attachesTo, boolean containsIndex) {
        super(name, dbPropertyId, code, index);
        this.valueSize = valueSize;
        this.attachesTo = attachesTo;
        this.containsIndex = containsIndex;
    }

    /** creates a PropertyType with given name, display index and characteristics.
     *  The internal id and external code are not specified. */
    public DTSPropertyType(String name, int displayIndex, 
                       PropertyValueSize valueSize, ModifiesItemType attachesTo,
                       boolean containsIndex) {
        // Passes -1 as the id and null as the code, because neither is specified for a type
        // defined on the client.
        super(name, -1, null, displayIndex);
        this.valueSize = valueSize;
        this.attachesTo = attachesTo;
        this.containsIndex = containsIndex;
    }

    public Object clone() throws CloneNotSupportedException {
        // Re-assigns the same ModifiesItemType and PropertyValueSize references. Those instances
        // are shared, not duplicated.
        DTSPropertyType c = (DTSPropertyType) super.clone();
        c.setAttachesTo(getAttachesTo());
        c.setValueSize(getValueSize());
        return c;
    }

    /**
     * Defines the object for which this <code>PropertyType</code> can be
     * attached.
     */
    public void setAttachesTo(ModifiesItemType modifiesItemType) {
        attachesTo = modifiesItemType;
    }
    public ModifiesItemType getAttachesTo() {
        return attachesTo;
    }

    /**
     * Defines the basic size for the value of this type of <code>Property</code>.
     *
     * @param  valueSize
     * @see PropertyValueSize
     */
    public void setValueSize(PropertyValueSize valueSize) {
        this.valueSize = valueSize;
    }
    public PropertyValueSize getValueSize() {
        return valueSize;
    }

    /**
     * Indicates whether this object's value is included as part of full text
     * searches.
     *
     * @return <code>true</code> if the value is included as part of 
     *     full text searches; <code>false</code> otherwise.
     */
    public boolean isWordSearchable() {
	return containsIndex;
    }

    /**
     * Equality is decided by DTSObject.equals alone. attachesTo, valueSize and the word-search
     * flag take no part, and hashCode is inherited to match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof DTSPropertyType) {
            DTSPropertyType compPT = (DTSPropertyType) o;

            if (!super.equals(compPT)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

}
