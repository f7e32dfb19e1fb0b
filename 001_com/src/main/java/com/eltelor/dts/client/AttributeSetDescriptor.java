package com.eltelor.dts.client;

import java.util.Vector;

/**
 * Describes attribute set and query directives for concept and relation queries.
 * <P>
 * An attribute set descriptor holds a name, a collection of property types, a collection
 * of role types, and two "expected hierarchy" flags (sub-concepts and super-concepts).
 * <P>
 * Types may be added to the property and role collections by calling {@link #addProperty addProperty} and
 * {@link #addRole addRole} respectively. The complete collections of types may be set by calling {@link #setProperties setProperties} and {@link #setRoles setRoles}.
 * @see ConceptServer ConceptServer
 * @see Concept Concept
*/
public class AttributeSetDescriptor {
	/**
	 * Constructs a minimal attribute set descriptor. Containers for roles and properties are initialized so that they may be utilized immediately.
	 * @param name Name of attribute set descriptor
	*/
	public AttributeSetDescriptor(String name) {
		// Both collections start empty, never null. Both query flags start true.
		this.name = name;
		property_types = new Vector();
		role_types = new Vector();
	}

	/**
	 * Add a property type to the collection of properties of this attribute set descriptor.
	 * @param type Property type to be added to attribute set descriptor
	 * @return <code>true</code> if the type was added, <code>false</code> if it was already present
	 * @see PropertyType
	*/
	public boolean addProperty(PropertyType type) {
		if (containsProperty(type))
			return false;
		property_types.addElement(type);
		return true;
	}

	/**
	 * Add a role type to the collection of roles of this attribute set descriptor.
	 * @param type Role type to be added to attribute set descriptor
	 * @return <code>true</code> if the type was added, <code>false</code> if it was already present
	 * @see RoleType
	*/
	public boolean addRole(RoleType type) {
		if (containsRole(type))
			return false;
		role_types.addElement(type);
		return true;
	}

	/**
	 * Check if a property type is already part of this attribute set descriptor.
	 * @param type <code>PropertyType</code> object
	 * @return <code>true</code> if the property type already exists, else <code>false</code>
	*/
	public boolean containsProperty(PropertyType type) {
		// A null type is never reported as present.
		return (indexOfProperty(type) != -1);
	}

	/**
	 * Check if a role type is already part of this attribute set descriptor.
	 * @param type <code>RoleType</code> object
	 * @return <code>true</code> if the role type already exists, else <code>false</code>
	*/
	public boolean containsRole(RoleType type) {
		return (indexOfRole(type) != -1);
	}

	/**
	 * Get name of attribute set descriptor.
	 * @return Name of attribute set descriptor
	*/
	public String getName() {
		return name;
	}

	/**
	 * Get property types for this attribute set descriptor.
	 * @return Array of {@link PropertyType} objects
	*/
	public PropertyType[] getProperties() {
		// Returns a fresh array each call. Changing the array does not change this descriptor.
		PropertyType[] arr = new PropertyType[property_types.size()];
		property_types.copyInto(arr);
		return arr;
	}

	/**
	 * Get "expected hierarchy" option for this attribute  set descriptor. Return <code>true</code> if the root of the user-specified query is expected to contain all sub-concepts of the input concept, else <code>false</code>.
	 * @return Value of "expected hierarchy" option
	 * @see #setQueryHasSubs
	 * @see #setQueryHasSups
	*/
	public boolean getQueryHasSubs() {
		return query_has_subs;
	}

	/**
	 * Get "expected hierarchy" option for this attribute set descriptor.
	 * @return Value of "expected hierarchy" option
	 * @see #setQueryHasSups
	 * @see #setQueryHasSubs
	*/
	public boolean getQueryHasSups() {
		return query_has_sups;
	}

	/**
	 * Get role types for this attribute set descriptor.
	 * @return Array of {@link RoleType} objects
	*/
	public RoleType[] getRoles() {
		RoleType[] arr = new RoleType[role_types.size()];
		role_types.copyInto(arr);
		return arr;
	}

	/**
	 * Linear scan, so lookups and adds cost O(n) in the number of types held. Null input yields
	 * -1.
	 */
	protected int indexOfProperty(PropertyType type) {
		if (type == null)
			return -1;
		int sz = property_types.size();
		for (int i = 0; i < sz; i++) {
			PropertyType p = (PropertyType) property_types.elementAt(i);
			if (p.equals(type))
				return i;
		}
		return -1;
	}

	protected int indexOfRole(RoleType type) {
		if (type == null)
			return -1;
		int sz = role_types.size();
		for (int i = 0; i < sz; i++) {
			RoleType p = (RoleType) role_types.elementAt(i);
			if (p.equals(type))
				return i;
		}
		return -1;
	}

	/**
	 * Remove a property type from the collection of properties of this attribute set descriptor.
	 * @param type Property type to be removed from attribute set descriptor
	 * @return <code>true</code> if the type was removed, <code>false</code> if it was not present
	 * @see PropertyType
	*/
	public boolean removeProperty(PropertyType type) {
		// Removes only the first equal entry. Adds keep the collection free of equal entries, so
		// one is all there is.
		int index = indexOfProperty(type);
		if (index == -1)
			return false;
		property_types.removeElementAt(index);
		return true;
	}

	/**
	 * Remove a role type from the collection of roles of this attribute set descriptor.
	 * @param type Role type to be removed from attribute set descriptor
	 * @return <code>true</code> if the type was removed, <code>false</code> if it was not present
	 * @see RoleType
	*/
	public boolean removeRole(RoleType type) {
		int index = indexOfRole(type);
		if (index == -1)
			return false;
		role_types.removeElementAt(index);
		return true;
	}

	/**
	 * Set property types for this attribute set descriptor.
	 * @param types Array of {@link PropertyType} objects
	*/
	public void setProperties(PropertyType[] types) {
		// types must not be null. The previous collection is discarded, not merged. Duplicate
		// entries are dropped through addProperty, keeping the first, so {a, b, a} stores {a, b}.
		int sz = types.length;
		property_types = new Vector(sz);
		for (int i = 0; i < sz; i++)
			addProperty(types[i]);
	}

	/**
	 * Set "expected hierarchy" option for this attribute set descriptor.
	 * @param sub_flg <code>true</code> to indicate that returned query root is expected to contain all sub-concepts of the input concept, else <code>false</code>.
	 * @see #setQueryHasSups
	*/
	public void setQueryHasSubs(boolean sub_flg) {
		query_has_subs = sub_flg;
	}

	/**
	 * Set "expected hierarchy" option for this attribute set descriptor.
	 * @param sup_flg <code>true</code> to indicate that returned query root is expected to contain all super-concepts of the input concept, else <code>false</code>.
	 * @see #setQueryHasSubs
	*/
	public void setQueryHasSups(boolean sup_flg) {
		query_has_sups = sup_flg;
	}

	/**
	 * Set role types for this attribute set descriptor.
	 * @param types Array of {@link RoleType} objects
	*/
	public void setRoles(RoleType[] types) {
		// Same replace-and-deduplicate rule as setProperties. types must not be null.
		int sz = types.length;
		role_types = new Vector(sz);
		for (int i = 0; i < sz; i++)
			addRole(types[i]);
	}

	private Vector property_types, role_types;
	/**
	 * Both hierarchy flags default to true, so a new descriptor expects both sub- and
	 * super-concepts unless told otherwise.
	 */
	private boolean query_has_subs = true;
	private boolean query_has_sups = true;
	private String name;

	/**
	 * Predefined attribute set descriptor named "All Attributes".
	 * <P>Class constant ALL_ATTRIBUTES = <code>new AttributeSetDescriptor("All Attributes")</code>.
	*/
	public static final AttributeSetDescriptor ALL_ATTRIBUTES =
					new AttributeSetDescriptor("All Attributes");

	/**
	 * Predefined attribute set descriptor named "All Roles".
	 * <P>Class constant ALL_ROLES = <code>new AttributeSetDescriptor("All Roles")</code>.
	*/
	public static final AttributeSetDescriptor ALL_ROLES =
					new AttributeSetDescriptor("All Roles");

	/**
	 * Predefined attribute set descriptor named "All Properties".
	 * <P>Class constant ALL_PROPERTIES = <code>new AttributeSetDescriptor("All Properties")</code>.
	*/
	public static final AttributeSetDescriptor ALL_PROPERTIES =
					new AttributeSetDescriptor("All Properties");
}
