/*
 * Records one edit to a concept attribute as its old and new values plus two codes. The attribute
 * code is set by whichever constructor overload is chosen. The change code comes from which of the
 * two values is null. Each constructor calls setAttributeAndChangeType first and only then sets
 * attributeType. Readers such as ConceptEvent check both codes before casting the stored objects
 * back to the type the attribute code implies.
 */
package com.eltelor.dts.client.events;

import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.concept.OntylogConcept;

/** An instance that tracks old attribute, new attribute, and
 *  the type of change. The three types of change are
 *  new, modify, and delete. The methods are provided to simplify
 *  accessing these objects.
 */
public class ConceptAttributeChange {
    /**
     * Attribute codes run 100 to 107, apart from the change codes 1 to 3 and the invalid -1, so a
     * value read from the wrong getter cannot match a valid code of the other kind.
     */
    public static final int NAME = 100;
    public static final int ASSOCIATION = 101;
    public static final int PROPERTY = 102;
    public static final int SYNONYM = 103;
    public static final int ROLE = 104;
    public static final int PRIMITIVE = 105;
    public static final int DEFININGCONCEPT = 106;
    public static final int ROLEGROUP = 107;

    public static final int NEW = 1;
    public static final int MODIFY = 2;
    public static final int DELETE = 3;
    public static final int INVALID_TYPE = -1;

    /**
     * Every constructor overwrites attributeType, but changeType stays INVALID_TYPE when both
     * values are null.
     */
    private int changeType = INVALID_TYPE;
    private int attributeType = INVALID_TYPE;
    private Object oldAttribute = null;
    private Object newAttribute = null;


    public ConceptAttributeChange(String oldName, String newName) {
        setAttributeAndChangeType(oldName, newName);
        attributeType = NAME;
    }

    public ConceptAttributeChange(ConceptAssociation oldAssoc, ConceptAssociation newAssoc) {
        setAttributeAndChangeType(oldAssoc, newAssoc);
        attributeType = ASSOCIATION;
    }

    public ConceptAttributeChange(Synonym oldSynonym, Synonym newSynonym) {
        setAttributeAndChangeType(oldSynonym, newSynonym);
        attributeType = SYNONYM;
    }

    public ConceptAttributeChange(DTSProperty oldProp, DTSProperty newProp) {
        setAttributeAndChangeType(oldProp, newProp);
        attributeType = PROPERTY;
    }

    public ConceptAttributeChange(DTSRole oldRole, DTSRole newRole) {
        setAttributeAndChangeType(oldRole, newRole);
        attributeType = ROLE;
    }

    public ConceptAttributeChange(Boolean oldPrimitive, Boolean newPrimitive) {
        setAttributeAndChangeType(oldPrimitive, newPrimitive);
        attributeType = PRIMITIVE;
    }

    public ConceptAttributeChange(OntylogConcept oldDefiningConcept, OntylogConcept newDefiningConcept) {
        setAttributeAndChangeType(oldDefiningConcept, newDefiningConcept);
        attributeType = DEFININGCONCEPT;
    }
    
    public ConceptAttributeChange(int oldRoleGroupNum, int newRoleGroupNum) {
        // Boxing means neither value is ever null here, so this overload always yields MODIFY,
        // even for equal numbers such as 2 and 2.
        setAttributeAndChangeType(new Integer(oldRoleGroupNum), new Integer(newRoleGroupNum));
        attributeType = ROLEGROUP;
    }

    public int getChangeType() {
        return changeType;
    }

    public int getAttributeType() {
        return attributeType;
    }

    public Object getOldAttribute() {
        return oldAttribute;
    }

    public Object getNewAttribute() {
        return newAttribute;
    }


    // Both null leaves the change type invalid
    private void setAttributeAndChangeType(Object oldAttribute, Object newAttribute) {
        // Null old with non-null new gives NEW, two non-null values give MODIFY, and non-null old
        // with null new gives DELETE.
        if (oldAttribute == null) {
            if (newAttribute != null) {
                changeType = NEW;
            }
        }
        else if (newAttribute != null) {
            changeType = MODIFY;
        }
        else {
            changeType = DELETE;
        }
        // Both values are stored as given, even when the change type stays invalid.
        this.oldAttribute = oldAttribute;
        this.newAttribute = newAttribute;
    }
}
