/*
 * Groups a focus concept with its direct superconcepts and subconcepts. The constructor stores the
 * arrays as given and the getters return those same references, so a null or a later change to an
 * array passes straight through.
 */
package com.eltelor.dts.client.concept;

/**
 * A concept with its direct superconcepts and direct subconcepts.
 */
public class OntylogNavContext {
	private OntylogConcept focus;
	private OntylogConcept[] directSups;
	private OntylogConcept[] directSubs;

	public OntylogNavContext(OntylogConcept focus, OntylogConcept[] directSups, OntylogConcept[] directSubs) {
		this.focus = focus;
		this.directSups = directSups;
		this.directSubs = directSubs;
	}

	public OntylogConcept getFocus() {
		return focus;
	}

	public OntylogConcept[] getDirectSups() {
		return directSups;
	}

	public OntylogConcept[] getDirectSubs() {
		return directSubs;
	}
}
