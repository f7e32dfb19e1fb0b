package com.eltelor.dts.common.subset.expression;

/**
 *  Filter for the Synonym items of a DTSConcept, used when 
 *  specifying Subset filter expressions in Strings.
 *  
 */
public class SynonymFilter extends AttributeFilter {
	/**
	 * @return an array of allowed operators
	 */
	public static String[] getAllowedOperators () {
		return new String[] {OPERATOR_MATCHING, OPERATOR_NONE};
	}
	
	public boolean isValueValid() {
		// NONE needs no value, and other operators need a non-null value. operator must not be
		// null.
		if (operator.equals(OPERATOR_NONE)) {
			return true;
		}
		if (value != null) {
			return true;
		}
		return false;
	}
}
