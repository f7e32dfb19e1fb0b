package com.eltelor.dts.client.attribute;

import com.eltelor.dts.client.common.DTSObject;

import java.util.HashSet;
import java.util.Set;

/**
 * An object that extends this class is allowed to have a set of
 * <code>DTSProperty</code> objects that can be
 * added, retrieved, and deleted.
 *
 * @see  DTSProperty
 */
public abstract class PropertiedObject extends DTSObject {

    /**
     * Null after the no-argument constructor. Every method below creates the set on first use.
     */
    private Set properties;

    public PropertiedObject() {
    }

    protected PropertiedObject(String name, int id, String code,
            int displayIndex) {
        super(name, id, code, displayIndex);

        properties = new HashSet();
    }

    /**
     * Adds the specified <code>DTSProperty</code> to this object.
     *
     * @param property The <code>DTSProperty</code> added
     *     to this object.
     * @return True if the <code>DTSProperty</code> was added to this
     *     object; false if it is <code>null</code>.
     */
    public boolean addProperty(DTSProperty property) {
        if (property == null) {
            return false;
        } else {
            if (properties == null) {
                properties = new HashSet();
            }
            // Returns true even when an equal property is already present. This differs from
            // addQualifier, which reports duplicates as false.
            properties.add(property);
            return true;
        }
    }

    /**
     * Returns <code>true</code> if this object contains the
     * the specified <code>DTSProperty</code>.
     *
     * @param property The <code>DTSProperty</code> whose presence in this
     *     object is to be tested.
     * @return <code>true</code> if this object contains the the specified
     *     <code>DTSProperty</code>.
     */
    public boolean containsProperty(DTSProperty property) {
        if (property == null) {
            return false;
        } else {
            if (properties == null) {
                properties = new HashSet();
            }
            return properties.contains(property);
        }
    }

    /**
     * Removes the specified <code>DTSProperty</code> from this 
     * object if it is present.
     *
     * @param property The <code>DTSProperty</code> to remove from this
     *     object.
     * @return true if this set previously contained the specified
     *      <code>DTSProperty</code>; false otherwise.
     */
    public boolean deleteProperty(DTSProperty property) {
        if (property == null) {
            return false;
        } else {
            if (properties == null) {
                properties = new HashSet();
            }
            return properties.remove(property);
        }
    }

    /**
     * Returns an array of all <code>DTSProperty</code> objects of this object
     * that have been fetched or added.  It will not
     * fetch any <code>Property</code> objects from the server
     * even if they exist.
     *
     * @return an array of all object's <code>Property</code> objects 
     * that have been fetched; or an empty array if no 
     * <code>Property</code> objects have been fetched.
     */
    public DTSProperty[] getFetchedProperties() {
        DTSProperty[] props = new DTSProperty[0];
        if (properties != null) {
            // Returns a new array on each call, in HashSet order. Changing the array does not
            // change the stored set.
            props = (DTSProperty[]) properties.toArray(new DTSProperty[0]);
        }
        return props;
    }

    

    public DTSProperty[] getProperties() {
        // Returns only what has been fetched or added. Nothing is loaded from the server.
        return getFetchedProperties();
    }

    /**
     * This method is similar to <code>addProperty(DTSProperty)</code>; it is
     * available to add an array of <code>DTSProperty</code> objects to this
     * object.
     *
     * @param props an array of <code>DTSProperty</code> objects.
     * @see #addProperty(DTSProperty)
     */
    public void setProperties(DTSProperty[] props) {
        if (properties == null) {
            properties = new HashSet();
        }
        // A null array is ignored. Null elements are stored as they are, unlike addProperty, which
        // rejects null.
        if (props != null) {
            for (int i = 0; i < props.length; i++) {
                // Adds to the current set rather than replacing it. Entries equal to existing ones
                // are dropped by the set.
                properties.add(props[i]);
            }
        }
    }

    public int getNumberOfSpecifiedProperties() {
        // Returns 0 here whatever the set holds.
        return 0;
    }

}
