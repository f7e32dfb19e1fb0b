package com.eltelor.dts.common.subset;

/**
 * The new name, description and expression of a stored subset, sent in one update request.
 * A null name or expression leaves that part as it is.
 */
public class SubsetUpdate {
	private int subsetId = -1;
	private String name;
	private String description;
	private String expression;

	public SubsetUpdate() {
	}

	public SubsetUpdate(int subsetId, String name, String description, String expression) {
		this.subsetId = subsetId;
		this.name = name;
		this.description = description;
		this.expression = expression;
	}

	public int getSubsetId() {
		return subsetId;
	}

	public void setSubsetId(int subsetId) {
		this.subsetId = subsetId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
