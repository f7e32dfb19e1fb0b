package com.eltelor.dts.common.subset;

/**
 * Descriptor object used to specify what data to fetch 
 */
public class SubsetDescriptor {

	/** The default descriptor specifies that no optional data will be retrieved */
	public static SubsetDescriptor DEFAULT_SUBSET_DESCRIPTOR = new SubsetDescriptor();

	/** The full descriptor specifies that all optional data will be retrieved */
	public static SubsetDescriptor ALL_SUBSET_DESCRIPTOR = new SubsetDescriptor(true, true);
			
	/**
	 * Both flags default to false, which is what DEFAULT_SUBSET_DESCRIPTOR relies on.
	 */
	private boolean fetchConceptCount = false;
	private boolean fetchExpression = false;
	
	/**
	 * Constructor for subset descriptor.
	 */
	public SubsetDescriptor () {
		
	}

	/**
	 * The expression flag comes first and the count second, the reverse of the field order. The
	 * two public descriptors are non-final and mutable, so changing one affects every caller.
	 */
	public SubsetDescriptor(boolean fetchExpression, boolean fetchCount){
		this.fetchExpression = fetchExpression;
		this.fetchConceptCount = fetchCount;
	}

	/**
	 * @return boolean
	 */
	public boolean isFetchConceptCount() {
		return fetchConceptCount;
	}

	/**
	 * Sets whether to fetch the concept count.
	 * @param fetchCount The fetch concept count to set
	 */
	public void setFetchConceptCount(boolean fetchCount) {
		this.fetchConceptCount = fetchCount;
	}

	/**
	 * Whether to fetch the expression itself
	 * @return boolean
	 */
	public boolean isFetchExpression() {
		return fetchExpression;
	}

	/**
	 * Set whether to fetch the expression itself.
	 * @param fetchExpression The fetch expression to set
	 */
	public void setFetchExpression(boolean fetchExpression) {
		this.fetchExpression = fetchExpression;
	}

}
