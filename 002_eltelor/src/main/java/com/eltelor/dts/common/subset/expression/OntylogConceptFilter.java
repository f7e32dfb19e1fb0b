package com.eltelor.dts.common.subset.expression;

/**
 *  Filter for Concept items, used when specifying 
 *  Subset filter expressions in Strings.
 */
public class OntylogConceptFilter implements Cloneable {
	/** Constant specifying the modifier is "ONLY". */
	public static final String MODIFIER_ONLY = "ONLY";
	/** Constant specifying the modifier is "ALL". */		
	public static final String MODIFIER_ALL = "ALL";
	/** Constant specifying the modifier is "ONLY DESCENDANTS OF". */		
	public static final String MODIFIER_ONLY_DESCENDENTS_OF = "ONLY DESCENDANTS OF";
	
	// modifier is what boolean modifier precedes this item.
	private String modifier = MODIFIER_ALL;
	
	// concepts are the concepts (if any) associated with the operator
	private DefinedItem concept;

	/**
	 * @return an array of allowed modifiers
	 */
	public static String[] getAllowedModifiers () {
		// Returns a new array on each call, so callers may modify it.
		return new String[] {MODIFIER_ONLY, MODIFIER_ALL, MODIFIER_ONLY_DESCENDENTS_OF};
	}
	
	/**
	 * @return String modifier
	 */
	public String getModifier() {
		return modifier;
	}

	/**
	 * Sets modifier.
	 * @param modifier The modifier to set
	 */
	public void setModifier(String modifier) {
		// The modifier is not checked against getAllowedModifiers. Any string, including null, is
		// stored.
		this.modifier = modifier;
	}

	/**
	 * The concept (if any) associated with the modifer
	 * @return <code>DefinedItem</code>
	 */
	public DefinedItem getConcept() {
		return concept;
	}

	/**
	 * Sets concept.
	 * @param concept The Concept to set
	 */
	public void setConcept(DefinedItem concept) {
		this.concept = concept;
	}

	/**
	 * @return int
	 */
	public int getNamespaceId() {
		// A concept must be set first, otherwise this throws NullPointerException.
		return concept.getNamespaceId();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OntylogConceptFilter)) {
			return false;
		}
		OntylogConceptFilter that = (OntylogConceptFilter)obj;
		// Concepts compare by DefinedItem.equals, which looks at id and namespaceId alone, so
		// differing names do not break equality.
		if (this.concept != null ? !this.concept.equals(that.concept) : that.concept != null) {
			return false;
		}
		if (this.modifier != null ? !this.modifier.equals(that.modifier) : that.modifier != null) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses the same two fields as equals, so equal filters keep equal hashes.
		int result = (modifier!=null ? modifier.hashCode() : 0);
		result = 29*result + (concept!=null ? concept.hashCode() : 0);
		return result;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		OntylogConceptFilter copy = (OntylogConceptFilter)super.clone();
		if (concept != null) {
			// The concept is copied so that changes to the clone's DefinedItem do not reach the
			// original.
			copy.concept  = (DefinedItem)concept.clone();
		}
		return copy;
	}
}
