package com.eltelor.dts.client.concept;

/**
 * A concept (the focus) with its parents, each knowing whether it has parents itself.
 */
public class NavParentContext {
	private OntylogConcept focus;
	private ConceptParent[] parents;

	public NavParentContext(OntylogConcept focus, ConceptParent[] parents) {
		this.focus = focus;
		this.parents = parents;
	}

	public OntylogConcept getFocus() {
		return focus;
	}

	public ConceptParent[] getParents() {
		return parents;
	}
}
