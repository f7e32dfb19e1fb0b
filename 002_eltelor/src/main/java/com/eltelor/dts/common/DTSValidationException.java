package com.eltelor.dts.common;

/**
 * Thrown when a request breaks a rule of the data (unique or foreign key,
 * a concept that would be its own parent, and the like).
 */
public class DTSValidationException extends Exception {
    public DTSValidationException(String msg) {
        super(msg);
    }
}
