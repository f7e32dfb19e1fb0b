package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

/**
 * Defines the qualifier type object.
 *
 */
public class QualifierType extends DTSObject implements Cloneable {

    private QualifiesItemType qualifies;

    /**
     * Create a QualifierType with the given values.
     * @param code the qualifier type code.
     * @param id the qualifier type id
     * @param name the qualifier type name
     * @param namespaceId the namespace id.
     * @param qualifies the <code>QualifiesItemType</code> indicating the object to which this qualifier type applies.
     */
    public QualifierType(String code, int id, String name, int namespaceId, QualifiesItemType qualifies) {
        super(code, id, name, namespaceId);
        this.qualifies = qualifies;
    }

    /**
     * Create a QualifierType with the given values.
     * The id defaults to -1.
     * @param name the qualifier type name
     * @param namespaceId the namespace id.
     * @param qualifies the <code>QualifiesItemType</code> indicating the object to which this qualifier type applies.
     */
    public QualifierType(String name, int namespaceId, QualifiesItemType qualifies) {
        super(name, -1, null, namespaceId);
        this.qualifies = qualifies;
    }

    /**
     * Get a copy of this QualifierType Object.
     * @return a copy of this QualifierType object.
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields, and setQualifies then sets the same QualifiesItemType
        // reference again, so the copy shares that instance.
        QualifierType qualifierType = (QualifierType) super.clone();
        qualifierType.setQualifies(getQualifies());
        return qualifierType;
    }

    /**
     * Set the qualifies flag, which indicates the item that this
     * qualifier qualifies.
     * @param b the item type this qualifier qualifies.
     */
    public void setQualifies(QualifiesItemType b) {
        qualifies = b;
    }

    /**
     * Get the qualifies flag, which indicates the item that this
     * qualifier qualifies.
     * @return QualifiesItemType.
     */
    public QualifiesItemType getQualifies() {
        return qualifies;
    }


    public boolean equals(Object qualifierType) {
        if (this == qualifierType) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(qualifierType instanceof QualifierType)) {
            return false;
        }
        // Equality is decided entirely by DTSObject. The qualifies field is not compared, so two
        // types that differ only in qualifies are equal.
        if (!super.equals((QualifierType) qualifierType)) {
            return false;
        }

        return true;
    }
}
