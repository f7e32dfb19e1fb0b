package com.eltelor.dts.client.match;

/**
 * How much of the search text a silo term must match (see MatchOptions.setMatchType).
 */
public class MatchType {
	/** The term has exactly the words of the search text. */
	public static final MatchType COMPLETE_MATCH = new MatchType("complete");
	/** Every word of the term is in the search text. */
	public static final MatchType UNDERMATCH = new MatchType("under");
	/** The term has at least one word of the search text. */
	public static final MatchType PARTIAL_UNDERMATCH = new MatchType("partial");

	private String name;

	private MatchType(String name) {
		this.name = name;
	}

	/** @return the name the match engine knows the type by */
	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
