package com.eltelor.dts.common.subset.expression;

/**
 *  Filter for the Association items of a DTSConcept, used when 
 *  specifying Subset filter expressions in Strings.
 *  
 */
public class AssociationFilter extends AttributeFilter {
    /**
     * @return an array of allowed operators
     */
    public static String[] getAllowedOperators() {
        return new String[] {OPERATOR_MATCHING, OPERATOR_NONE};
    }

    /**
     * NONE needs no value. Any other operator needs a non-null value, and an empty string passes.
     * operator must not be null.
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
