package com.eltelor.dts.client;

import com.eltelor.common.xml.XML;

import java.util.Vector;

/**
 * <p>This class defines a descriptor of attribute types.  
 * DTS uses this descriptor in a number of contexts
 * in order to dictate which property types
 * and which role types should be utilized by DTS during a particular operation.
 * Additionally, an <code>AttributeSetDescriptor</code> may be used by a <code>ClassQueryServer</code>
 * to dictate which properties and roles should be used by server during 
 * the evaluation of a query.</p>
 */
public final class AttributeSetDescriptor {
	
	/** Contains PropertyType objects */
	private Vector property_types;
	
	/** Contains RoleType objects */
	private Vector role_types;
	
	/**
	 * Both flags default to true, so a new descriptor asks for super-concepts and sub-concepts
	 * unless told otherwise.
	 */
	private boolean query_has_sups = true;
	private boolean query_has_subs = true;
	private String name;
	
	/**
	 * These three shared instances are what asXML recognizes by identity. Properties or roles
	 * added to them are shared by every caller.
	 */
	public static final AttributeSetDescriptor ALL_ATTRIBUTES = new AttributeSetDescriptor("All Attributes");
	public static final AttributeSetDescriptor ALL_ROLES = new AttributeSetDescriptor("All Roles");
	public static final AttributeSetDescriptor ALL_PROPERTIES = new AttributeSetDescriptor("All Properties");
	
	/**
	 * Creates a new <code>AttributeSetDescriptor</code>.
	 *
	 * @param name the name of the descriptor
	 */
	public AttributeSetDescriptor(String name) {
		this.name = name;
		property_types = new Vector();
		role_types = new Vector();
	}
	
	/** Return the name of this <code>AttributeSetDescriptor</code> */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the <code>PropertyType</code>s contained by this 
	 * <code>AttributeSetDescriptor</code>.  This method is intended to be 
	 * a convenience method for populating an instance of this class for
	 * use within a given routine.
	 *
	 * @param types the <code>PropertyType</code>s contained by this descriptor
	 */
	public void setProperties(PropertyType[] types) {
		// A null array throws NullPointerException. Earlier properties are discarded first. Nulls
		// and duplicates in the array are dropped, so {A, null, A} leaves just one entry.
		int len = types.length;
		property_types = new Vector(len);
		for(int i=0; i<len; i++)
			addProperty(types[i]);
	}
	
	/**
	 * Returns whether this descriptor contains a <code>PropertyType</code> 
	 * equal to <code>type</code>.
	 *
	 * @param type <code>PropertyType</code> to check for
	 * @return <code>true</code> if a <code>PropertyType</code> equal to
	 *         <code>type</code> is contained by this descriptor,
	 *         <code>false</code> if not
	 */
	public boolean containsProperty(PropertyType type) {
		if(indexOfProperty(type) == -1)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the index of a <code>PropertyType</code> in this descriptor
	 * which is equal to <code>type</code>.
	 *
	 * @param type <code>PropertyType</code> to check for
	 * @return the index of the matching <code>PropertyType</code>,
	 *         or <code>-1</code> if <code>type</code> is <code>null</code>
	 *         or not contained by this descriptor
	 */
	private int indexOfProperty(PropertyType type) {
		if(type == null)
			return -1;
		int len = property_types.size();
		// Linear scan in insertion order using equals, so adding and checking cost grows with the
		// list size.
		for(int i=0; i<len; i++)
			if(((PropertyType)property_types.elementAt(i)).equals(type))
				return i;
		return -1;
	}
	
	/**
	 * Adds a <code>PropertyType</code> to this descriptor.  
	 * If <code>type</code> is <code>null</code> or if 
	 * an equal <code>PropertyType</code> is already present within this
	 * descriptor, nothing is added and this method
	 * returns <code>false</code>.  Otherwise <code>true</code> is returned.
	 *
	 * @param type new <code>PropertyType</code> to include in this descriptor
	 * @return <code>true</code> if <code>type</code> was successfully added
	 *         to this descriptor, <code>false</code> if not
	 */
	public boolean addProperty(PropertyType type) {
		if(type == null)
			return false;
		if(containsProperty(type))
			return false;
		property_types.addElement(type);
		return true;
	}
	
	/**
	 * Removes a <code>PropertyType</code> from this descriptor.  
	 * If <code>type</code> is <code>null</code> or if 
	 * an equal <code>PropertyType</code> is not present within this
	 * descriptor, then this method
	 * returns <code>false</code>.  Otherwise <code>true</code> is returned.
	 *
	 * @param type <code>PropertyType</code> to remove from this descriptor
	 * @return <code>true</code> if <code>type</code> was successfully removed
	 *         from this descriptor, <code>false</code> if not
	 */
	public boolean removeProperty(PropertyType type) {
		int index = indexOfProperty(type);
		if(index == -1)
			return false;
		// Later entries shift down by one, but insertion order is kept.
		property_types.removeElementAt(index);
		return true;
	}
	
	/** Return all property types in this AttributeSetDescriptor */
	public PropertyType[] getProperties() {
		// Returns a fresh array, so changing it does not change this descriptor.
		PropertyType[] types = new PropertyType[property_types.size()];
		property_types.copyInto(types);
		return types;
	}
	
	/**
	 * Sets the <code>RoleType</code>s contained by this 
	 * <code>AttributeSetDescriptor</code>.  This method is intended to be 
	 * a convenience method for populating an instance of this class for
	 * use within a given routine.
	 *
	 * @param types the <code>RoleType</code>s contained by this descriptor
	 */
	public void setRoles(RoleType[] types) {
		// Same rules as setProperties: existing roles are discarded, and nulls and duplicates are
		// dropped.
		int len = types.length;
		role_types = new Vector(len);
		for(int i=0; i<len; i++)
			addRole(types[i]);
	}
	
	/**
	 * Returns whether this descriptor contains a <code>RoleType</code> 
	 * equal to <code>type</code>.
	 *
	 * @param type <code>RoleType</code> to check for
	 * @return <code>true</code> if a <code>RoleType</code> equal to
	 *         <code>type</code> is contained by this descriptor,
	 *         <code>false</code> if not
	 */
	public boolean containsRole(RoleType type) {
		if(indexOfRole(type) == -1)
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the index of a <code>RoleType</code> in this descriptor
	 * which is equal to <code>type</code>.
	 *
	 * @param type <code>RoleType</code> to check for
	 * @return the index of the matching <code>RoleType</code>,
	 *         or <code>-1</code> if <code>type</code> is <code>null</code>
	 *         or not contained by this descriptor
	 */
	private int indexOfRole(RoleType type) {
		if(type == null)
			return -1;
		int len = role_types.size();
		// Linear scan in insertion order using equals.
		for(int i=0; i<len; i++)
			if(((RoleType)role_types.elementAt(i)).equals(type))
				return i;
		return -1;
	}
	
	/**
	 * Adds a <code>RoleType</code> to this descriptor.  
	 * If <code>type</code> is <code>null</code> or if 
	 * an equal <code>RoleType</code> is already present within this
	 * descriptor, nothing is added and this method
	 * returns <code>false</code>.  Otherwise <code>true</code> is returned.
	 *
	 * @param type new <code>RoleType</code> to include in this descriptor
	 * @return <code>true</code> if <code>type</code> was successfully added
	 *         to this descriptor, <code>false</code> if not
	 */
	public boolean addRole(RoleType type) {
		if(type == null)
			return false;
		if(containsRole(type))
			return false;
		role_types.addElement(type);
		return true;
	}
	
	/**
	 * Removes a <code>RoleType</code> from this descriptor.  
	 * If <code>type</code> is <code>null</code> or if 
	 * an equal <code>RoleType</code> is not present within this
	 * descriptor, then this method
	 * returns <code>false</code>.  Otherwise <code>true</code> is returned.
	 *
	 * @param type <code>RoleType</code> to remove from this descriptor
	 * @return <code>true</code> if <code>type</code> was successfully removed
	 *         from this descriptor, <code>false</code> if not
	 */
	public boolean removeRole(RoleType type) {
		int index = indexOfRole(type);
		if(index == -1)
			return false;
		role_types.removeElementAt(index);
		return true;
	}
	
	/** Return all role types in this AttributeSetDescriptor */
	public RoleType[] getRoles() {
		// Returns a fresh array, so changing it does not change this descriptor.
		RoleType[] types = new RoleType[role_types.size()];
		role_types.copyInto(types);
		return types;
	}
	
	/**
	 * Sets whether queries should return any concepts that are super-concepts
	 * of the input concept.  This setting will only apply to queries which
	 * utilize this descriptor.
	 * The default value is <code>true</code>.
	 *
	 * @param b <code>true</code> if queries should return super-concepts, 
	 *          <code>false</code> if not
	 */
	public void setQueryHasSups(boolean b) {
		query_has_sups = b;
	}
	
	public boolean getQueryHasSups() {
		return query_has_sups;
	}
	
	/**
	 * Sets whether queries should return any concepts that are sub-concepts
	 * of the input concept.  This setting will only apply to queries which
	 * utilize this descriptor.
	 * The default value is <code>true</code>.
	 *
	 * @param b <code>true</code> if queries should return sub-concepts, 
	 *          <code>false</code> if not
	 */
	public void setQueryHasSubs(boolean b) {
		query_has_subs = b;
	}
	
	public boolean getQueryHasSubs() {
		return query_has_subs;
	}
	
	/**
	 * Writes the descriptor element in a fixed order: roleSet, then propertySet, then the optional
	 * hasSups and hasSubs flags. The shared constants are matched by identity, not by name. A new
	 * descriptor named "All Roles" is written with its own role list, not all="true".
	 */
	static String asXML(AttributeSetDescriptor a) {
		String out = "";
		out += "<attributeSetDescriptor>";
		// ALL_ATTRIBUTES and ALL_ROLES write all="true" for roles, even if roles were added to
		// those shared instances.
		if((a == AttributeSetDescriptor.ALL_ATTRIBUTES) ||
			(a == AttributeSetDescriptor.ALL_ROLES)) {
			out += "<roleSet all=\"true\">";
			out += "</roleSet>";
		}
		else
			if(a == null)
			out += "<roleSet>" + "</roleSet>";
		else {
			out += "<roleSet>";
			out += asXML(a.getRoles());
			out += "</roleSet>";
		}
		if((a == AttributeSetDescriptor.ALL_ATTRIBUTES) ||
			(a == AttributeSetDescriptor.ALL_PROPERTIES)) {
			out += "<propertySet all=\"true\">";
			out += "</propertySet>";
		}
		else
			if(a == null)
			out += "<propertySet>" + "</propertySet>";
		else {
			out += "<propertySet>";
			out += asXML(a.getProperties());
			out += "</propertySet>";
		}
		// A flag is written only when it is true, so a false flag is shown by its absence.
		if( a != null ){
			if(a.getQueryHasSups())
				out += XML.asEmptyTag("hasSups");
			if(a.getQueryHasSubs())
				out += XML.asEmptyTag("hasSubs");
		}
	
		out += "</attributeSetDescriptor>";
		return out;
	}
	
	/**
	 * Writes one role element per entry, holding its id. A null entry throws here, but getRoles
	 * never returns one because addRole rejects nulls.
	 */
	static String asXML(RoleType[] roles) {
		String out = "";
		for(int i = 0; i < roles.length; i++) {
			out += "<role value=\"id\">";
			out += roles[i].getId();
			out += "</role>";
		}
	
		return out;
	}
	
	/**
	 * Writes one property element per entry, holding its id. Entries from getProperties are never
	 * null.
	 */
	static String asXML(PropertyType[] properties) {
		String out = "";
		for(int i = 0; i < properties.length; i++) {
			out += "<property value=\"id\">";
			out += properties[i].getId();
			out += "</property>";
		}
	
		return out;
	}
}
