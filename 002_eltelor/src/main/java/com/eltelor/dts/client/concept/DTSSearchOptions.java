package com.eltelor.dts.client.concept;

/**
 * Settings of a concept search: the most concepts to return, the namespace to search (or all
 * namespaces) and the attributes to fetch of each concept found. Nothing is validated.
 */
public class DTSSearchOptions {

	/** namespace id that searches every namespace */
	public static final int ALL_NAMESPACES = -1;
	/** the limit a new instance has, which is also the server's own default */
	public static final int DEFAULT_LIMIT = 100;

	private int searchLimit = DEFAULT_LIMIT;
	private int namespaceId = ALL_NAMESPACES;
	private ConceptAttributeSetDescriptor asd = ConceptAttributeSetDescriptor.NO_ATTRIBUTES;

	/**
	 * Constructs an instance with the default limit, all namespaces and
	 * ConceptAttributeSetDescriptor.NO_ATTRIBUTES.
	 */
	public DTSSearchOptions() {
	}

	/**
	 * Constructs an instance with the given limit and namespace and
	 * ConceptAttributeSetDescriptor.NO_ATTRIBUTES.
	 */
	public DTSSearchOptions(int searchLimit, int namespaceId) {
		this.searchLimit = searchLimit;
		this.namespaceId = namespaceId;
	}

	/**
	 * Sets the most concepts a search returns.
	 */
	public void setLimit(int limit) {
		this.searchLimit = limit;
	}

	public int getLimit() {
		return searchLimit;
	}

	/**
	 * Sets the namespace to search; ALL_NAMESPACES searches all.
	 */
	public void setNamespaceId(int namespaceId) {
		this.namespaceId = namespaceId;
	}

	public int getNamespaceId() {
		return namespaceId;
	}

	/**
	 * Sets the attributes fetched of each concept found.
	 */
	public void setAttributeSetDescriptor(ConceptAttributeSetDescriptor asd) {
		this.asd = asd;
	}

	public ConceptAttributeSetDescriptor getAttributeSetDescriptor() {
		return asd;
	}
}
