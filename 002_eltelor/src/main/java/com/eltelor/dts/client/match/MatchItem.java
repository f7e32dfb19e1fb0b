package com.eltelor.dts.client.match;

/**
 * An item whose text a silo search matched.
 */
public interface MatchItem {
	/** @return the text that was matched */
	String getMatchString();

	/** @return the kind of item */
	MatchItemType getMatchItemType();
}
