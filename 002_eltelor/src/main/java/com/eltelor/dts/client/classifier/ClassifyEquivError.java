/*
 * Fixed pair of two concepts that classification reported as equivalent, set once by the
 * constructor and read back through the two getters.
 */
package com.eltelor.dts.client.classifier;

import com.eltelor.dts.client.concept.OntylogConcept;

/**
 * Two concepts that classification found equivalent (equal definitions).
 */
public class ClassifyEquivError {
	private OntylogConcept concept1;
	private OntylogConcept concept2;

	public ClassifyEquivError(OntylogConcept concept1, OntylogConcept concept2) {
		this.concept1 = concept1;
		this.concept2 = concept2;
	}

	public OntylogConcept getConcept1() {
		return concept1;
	}

	public OntylogConcept getConcept2() {
		return concept2;
	}
}
