package com.eltelor.dts.client.match;

import com.eltelor.dts.client.concept.DTSConcept;

/**
 * One result of a silo search: the concept found, the item of it that matched (null if the
 * match was on the concept's name), and the concept's preferred term.
 */
public class Match {
	private String preferredTerm;
	private DTSConcept concept;
	private MatchItem item;

	public Match(String preferredTerm, DTSConcept concept, MatchItem item) {
		this.preferredTerm = preferredTerm;
		this.concept = concept;
		this.item = item;
	}

	public String getConceptPreferredTerm() {
		return preferredTerm;
	}

	public DTSConcept getMatchingConcept() {
		return concept;
	}

	public MatchItem getMatchItem() {
		return item;
	}
}
