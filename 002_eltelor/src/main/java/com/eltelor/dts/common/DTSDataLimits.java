package com.eltelor.dts.common;

/**
 * Maximum lengths (in characters) of the values that the DTS database classes store, checked
 * before a value is written.
 */
public class DTSDataLimits {
    /** codes, and the user names and passwords of USER_INFO (VARCHAR2(32)) */
    public static final int LEN_CODE = 32;

    /** names of concepts and terms (VARCHAR2(255)) */
    public static final int LEN_NAME_TERM = 255;
}
