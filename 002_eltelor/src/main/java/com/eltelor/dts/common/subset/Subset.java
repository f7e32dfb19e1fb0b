package com.eltelor.dts.common.subset;

/**
 * A named, stored subset expression over the concepts of namespaces. The server builds the
 * expression into the subset's list of concepts. A bean, so that requests and responses carry it.
 */
public class Subset {
	private int id = -1;
	private String name;
	private String description;
	private String expression;
	private String createdBy;
	private String modifiedBy;
	// -1 until it is fetched (SubsetDescriptor.isFetchConceptCount)
	private int conceptCount = -1;

	public Subset() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	/**
	 * @return the expression, as SubsetExpressionBuilder.buildExpression writes it
	 */
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public int getConceptCount() {
		return conceptCount;
	}

	public void setConceptCount(int conceptCount) {
		this.conceptCount = conceptCount;
	}

	public String toString() {
		return name;
	}
}
