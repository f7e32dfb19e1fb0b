package com.eltelor.dts.common.subset.expression;

/**
 *  Filter for the Property items of a DTSConcept, used when 
 *  specifying Subset filter expressions in Strings.
 */
public class PropertyFilter extends AttributeFilter {
    /**
     * @return an array of allowed operators
     */
    public static String[] getAllowedOperators() {
        return new String[] {OPERATOR_MATCHING, OPERATOR_NONE};
    }
    
	/**
	 * NONE needs no value, and other operators need a non-null value. operator must not be null.
	 */
	public boolean isValueValid() {
		if (operator.equals(OPERATOR_NONE)) {
			return true;
		}
		if (value != null) {
			return true;
		}
		return false;
	}
}
