package com.eltelor.dts.common;

/**
 * Selects stored items (subsets) by name: with the filter "Name Matching" the name must match
 * the pattern, where * stands for any text; any other filter selects all.
 */
public class DataTypeFilter {
	public static final String NAME_MATCHING = "Name Matching";

	private String filterBy = "";
	private String namePattern = "*";

	public String getFilterBy() {
		return filterBy;
	}

	public void setFilterBy(String filterBy) {
		this.filterBy = filterBy;
	}

	public String getNamePattern() {
		return namePattern;
	}

	public void setNamePattern(String namePattern) {
		this.namePattern = namePattern;
	}
}
