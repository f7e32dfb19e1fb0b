package com.eltelor.matchpack;

/**
 * Stand-in for the error type of the term matching engine (another product that no registry
 * serves): thrown when a silo cannot be searched.
 */
public class MatchPackException extends Exception {

	public MatchPackException(String message) {
		super(message);
	}

	public MatchPackException(String message, Throwable cause) {
		super(message, cause);
	}
}
