package com.eltelor.dts.common.subset.expression;

/**
 *  Filter for the Concept Name items of a DTSConcept, used when 
 *  specifying Subset filter expressions in Strings.
 */
public class ConceptNameFilter extends AttributeFilter {
	/** Constant specifying the Source is "CONCEPT NAME OR SYNONYM". */
	public static final String ATTRIBUTE_CONCEPT_NAME_OR_SYNONYM = "CONCEPT NAME OR SYNONYM";
	/** Constant specifying the Source is "CONCEPT NAME". */		
	public static final String ATTRIBUTE_CONCEPT_NAME = "CONCEPT NAME";
	
	/**
	 * @return an array of allowed attributes
	 */
	public static String[] getAllowedAttributes () {
		// Returns a new array on each call, so callers may modify it freely.
		return new String[] {ATTRIBUTE_CONCEPT_NAME_OR_SYNONYM, ATTRIBUTE_CONCEPT_NAME};
	}
	
	/**
	 * @return an array of allowed operators
	 */
	public static String[] getAllowedOperators () {
		return new String[] {OPERATOR_MATCHING};
	}
	
	/**
	 * The operator is not consulted. Only a non-null value is required, and an empty string
	 * passes.
	 */
	public boolean isValueValid() {
		if (value != null) {
			return true;
		}
		return false;
	}
}
