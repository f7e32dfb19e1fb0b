package com.eltelor.dts.common.subset.expression;

/**
 * The root of a subset expression: the namespace whose concepts the filters below it select.
 */
public class NamespaceFilter {
	private int namespaceId;
	private String name;

	public NamespaceFilter() {
	}

	public NamespaceFilter(int namespaceId, String name) {
		this.namespaceId = namespaceId;
		this.name = name;
	}

	public int getNamespaceId() {
		return namespaceId;
	}

	public void setNamespaceId(int namespaceId) {
		this.namespaceId = namespaceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
