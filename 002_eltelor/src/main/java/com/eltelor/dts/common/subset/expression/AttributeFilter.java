package com.eltelor.dts.common.subset.expression;

/**
 * Base class for AttributeFilter items.
 */
public abstract class AttributeFilter implements Cloneable {
	/** Constant specifying the modifier is "HAVING". */
	public static final String MODIFIER_HAVING = "HAVING";
	
	/** Constant specifying the operator is "NONE". */
	public static final String OPERATOR_NONE = "NONE";
	/** Constant specifying the operator is "MATCHING". */
	public static final String OPERATOR_MATCHING = "MATCHING";
	
	// namespaceId is the Namespace to filter on.
	protected int namespaceId;
	
	// modifier is what boolean modifier precedes this item.
	protected String modifier = MODIFIER_HAVING;
	
	// attribute is the attribute to filter on.
	protected Object attribute;
	
	// operator is the operator for this itme
	protected String operator = OPERATOR_MATCHING;
	
	// value is the value(s) (if any) associated with the operator
	protected String value;
	
	// toNamespace is the Namespace to filter on, if it is an extended attribute
	protected int toNamespaceId;

	/**
	 * @return whether the value is acceptable for the current operator
	 */
	public abstract boolean isValueValid();
	
	/**
	 * @return int namespace-id
	 */
	public int getNamespaceId() {
		return namespaceId;
	}

	/**
	 * Sets namespaceId.
	 * @param namespaceId The namespace-id to set
	 */
	public void setNamespaceId(int namespaceId) {
		this.namespaceId = namespaceId;
	}

	/**
	 * @return String
	 */
	public String getModifier() {
		return modifier;
	}

	/**
	 * Sets modifier.
	 * @param modifier The modifier to set
	 */
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	/**
	 * @return Object
	 */
	public Object getAttribute() {
		return attribute;
	}

	/**
	 * Sets attribute.
	 * @param attribute The attribute to set
	 */
	public void setAttribute(Object attribute) {
		this.attribute = attribute;
	}

	/**
	 * @return String
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * Sets operator.
	 * @param operator The operator to set
	 */
	public void setOperator(String operator) {
		// The operator is not checked against the subclasses' getAllowedOperators lists. A null
		// operator makes their isValueValid throw NullPointerException.
		this.operator = operator;
	}

	/**
	 * @return String
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets value.
	 * @param value The value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return int
	 */
	public int getToNamespaceId() {
		return toNamespaceId;
	}

	/**
	 * Sets toNamespaceId.
	 * @param toNamespaceId The toNamespaceId to set
	 */
	public void setToNamespaceId(int toNamespaceId) {
		this.toNamespaceId = toNamespaceId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
				return true;
		}
		// Because this uses instanceof, filters of different subclasses, such as an
		// AssociationFilter and a PropertyFilter, compare equal when their fields match.
		if (!(obj instanceof AttributeFilter)) {
				return false;
		}
		AttributeFilter that = (AttributeFilter)obj;
		// toNamespaceId takes no part in equality or the hash, so filters that differ only in it
		// are equal.
		if (this.namespaceId != that.namespaceId) {
				return false;
		}
		if (this.attribute != null ? !this.attribute.equals(that.attribute) : that.attribute != null) {
				return false;
		}
		if (this.modifier != null ? !this.modifier.equals(that.modifier) : that.modifier != null) {
				return false;
		}
		if (this.operator != null ? !this.operator.equals(that.operator) : that.operator != null) {
				return false;
		}
		if (this.value != null ? !this.value.equals(that.value) : that.value != null) {
				return false;
		}
		return true;
	}

	/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
	public int hashCode() {
		// Uses the same fields as equals, so equal filters hash equal. Example: namespaceId 5 with
		// every other field null gives 5*29^4 = 3536405.
		int result = namespaceId;
		result = 29*result + (modifier!=null ? modifier.hashCode() : 0);
		result = 29*result + (attribute!=null ? attribute.hashCode() : 0);
		result = 29*result + (operator!=null ? operator.hashCode() : 0);
		result = 29*result + (value!=null ? value.hashCode() : 0);
		return result;
	}

	/* (non-Javadoc)
		 * @see java.lang.Object#clone()
		 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, and the Strings are immutable, so they can be
		// shared. Only a DefinedItem attribute gets its own copy; any other attribute object stays
		// shared with the original.
		AttributeFilter copy = (AttributeFilter)super.clone();
		if (attribute != null && attribute instanceof DefinedItem) {
				copy.attribute = (DefinedItem)((DefinedItem)attribute).clone();
		}
		return copy;
	}

}
