/*
 * Holds one stored version of a subset expression as a plain bean of four fields, each read and
 * written through its own getter and setter, with no checks on the values set.
 */
package com.eltelor.dts.common.subset;

/**
 * One stored version of a subset expression: its version, author, time and text.
 */
public class SubsetExpressionItem {
	/**
	 * Stays 0, like createdTime, until its setter is called, since only the implicit no-argument
	 * constructor exists.
	 */
	private int version;
	private String createdBy;
	private long createdTime;
	private String expression;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
