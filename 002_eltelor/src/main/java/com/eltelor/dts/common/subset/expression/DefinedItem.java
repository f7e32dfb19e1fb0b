package com.eltelor.dts.common.subset.expression;

/**
 * DefinedItem is a simple pointer into the DTS schema. So if you
 * need to know what "NOT_DISJOINT" means, use id and namespaceId to look up
 * the value in the DTS schema, pull the name, operator and value (operand). 
 */
public class DefinedItem implements Cloneable {
	private int id;
	private String name;
	private int namespaceId;
	private String namespaceName;

	/**
	 * Creates DefinedItem
	 */
	public DefinedItem () {

	}
	
	/**
	 * Creates DefinedItem
	 * @param id
	 * @param name
	 * @param namespaceId
	 */
	public DefinedItem (int id, String name, int namespaceId) {
		// namespaceName is left null.
		this(id, name, namespaceId, null);
	}
		
	/**
	 * Creates DefinedItem
	 * @param id
	 * @param name
	 * @param namespaceId
	 * @param namespaceName
	 */
	public DefinedItem (int id, String name, int namespaceId, String namespaceName) {
		this.id = id;
		this.name = name;
		this.namespaceId = namespaceId;
		this.namespaceName = namespaceName;
	}

	/**
	 * @return int id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets id.
	 * @param id The id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return The associated name 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return int namespaceId
	 */
	public int getNamespaceId() {
		return namespaceId;
	}

	/**
	 * Sets namespaceId.
	 * @param namespaceId The namespaceId to set
	 */
	public void setNamespaceId(int namespaceId) {
		this.namespaceId = namespaceId;
	}

	/**
	 * @return String namespaceName
	 */
	public String getNamespaceName() {
		return namespaceName;
	}

	/**
	 * Sets namespaceName.
	 * @param namespaceName The namespaceName to set
	 */
	public void setNamespaceName(String namespaceName) {
		this.namespaceName = namespaceName;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DefinedItem)) {
			return false;
		}
		DefinedItem that = (DefinedItem)obj;
		// Identity is id plus namespaceId only. name and namespaceName are ignored, so two items
		// with the same ids but different names are still equal.
		if (this.id != that.id) {
			return false;
		}
		if (this.namespaceId != that.namespaceId) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The hash uses the same two fields as equals. Example: id 7 and namespaceId 3 give 7*29+3
		// = 206.
		int result = id;
		result = 29*result + namespaceId;
		return result;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough because every field is an int or an immutable String.
		DefinedItem copy = (DefinedItem)super.clone();
		return copy;
	}

}
