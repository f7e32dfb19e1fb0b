package com.eltelor.dts.client.match;

import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.matchpack.client.SearchSpec;

/**
 * Options of a silo search (see MatchQuery): the silo, the match type, the limit, the
 * best-match, shortest-match and spelling flags, which travel to the server as the text of a
 * match engine SearchSpec, and the attributes of the concepts found (none unless a descriptor is
 * set).
 */
public class MatchOptions {
	/** The match engine's SearchSpec for this search */
	private SearchSpec searchSpec = new SearchSpec();
	private ConceptAttributeSetDescriptor attributeSetDescriptor;

	public void setAttributeSetDescriptor(ConceptAttributeSetDescriptor asd) {
		attributeSetDescriptor = asd;
	}

	/** @return the attributes asked for; null if none was set */
	public ConceptAttributeSetDescriptor getAttributeSetDescriptor() {
		return attributeSetDescriptor;
	}

	/** Only the concepts that match best are returned. */
	public void setBestMatchOnly(boolean bestMatchOnly) {
		searchSpec.setBestMatchOnly(bestMatchOnly);
	}

	/** Maximum number of matching terms; 0 or less for all. */
	public void setLimit(int limit) {
		searchSpec.setLimit(limit);
	}

	public void setMatchType(MatchType matchType) {
		searchSpec.setMatch(matchType.getName());
	}

	/** Among equally good matches, the shortest terms come first (else the longest). */
	public void setShortestMatch(boolean shortest) {
		searchSpec.setCloseResult(shortest);
	}

	/** @param silo the silo's name (or id) */
	public void setSilo(String silo) {
		searchSpec.setSilo(silo);
	}

	/** Misspelt words are replaced by the nearest word of the silo. */
	public void setSpellCorrection(boolean spell) {
		searchSpec.setSpellCorrection(spell);
	}

	/** @return the options as the text of their SearchSpec, as sent to the server */
	public String toString() {
		return searchSpec.toString();
	}
}
