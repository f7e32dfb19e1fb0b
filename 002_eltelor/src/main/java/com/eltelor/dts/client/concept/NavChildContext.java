package com.eltelor.dts.client.concept;

/**
 * A concept (the focus) with its children, each knowing whether it has children itself.
 */
public class NavChildContext {
	private OntylogConcept focus;
	private ConceptChild[] children;

	public NavChildContext(OntylogConcept focus, ConceptChild[] children) {
		this.focus = focus;
		this.children = children;
	}

	public OntylogConcept getFocus() {
		return focus;
	}

	public ConceptChild[] getChildren() {
		return children;
	}
}
