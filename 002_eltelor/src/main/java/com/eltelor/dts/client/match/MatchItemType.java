package com.eltelor.dts.client.match;

/**
 * The kind of item whose text a match was found in.
 */
public class MatchItemType {
	/** The value of a property. */
	public static final MatchItemType PROPERTY = new MatchItemType("Property");

	private String name;

	private MatchItemType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
