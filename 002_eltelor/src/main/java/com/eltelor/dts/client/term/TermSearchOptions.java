package com.eltelor.dts.client.term;

/**
 * Plain holder of search settings. None of the setters or constructors validate their arguments.
 */
public class TermSearchOptions {

	/**
	 * ALL_NAMESPACES equals the default namespaceId below, so a fresh instance searches every
	 * namespace.
	 */
	public static final int ALL_NAMESPACES = -1;
	public static final int MAXIMUM_LIMIT = Integer.MAX_VALUE;
	/**
	 * DEFAULT_LIMIT and MAXIMUM_LIMIT are both Integer.MAX_VALUE, which is sent as
	 * matchLimit='2147483647'.
	 */
	public static final int DEFAULT_LIMIT = Integer.MAX_VALUE;
	
	private int searchLimit = Integer.MAX_VALUE;
	private int namespaceId = -1;
	/**
	 * Every default instance shares NO_ATTRIBUTES. Its mutators throw, so no options object can
	 * change the descriptor seen by another.
	 */
	private TermAttributeSetDescriptor asd = TermAttributeSetDescriptor.NO_ATTRIBUTES;

	/**
	 * Constructs an instance with "no" limit, all namespaces and TermAttributeSetDescriptor.NO_ATTRIBUTES.
	 */
	public TermSearchOptions()
	{
	}

	/**
	 * Constructs an instance with the given search limit, namespace and attribute set descriptor.
	 * @param searchLimit The search limit
	 * @param namespaceId Identification of the Namespace 
	 * @param asd Attribute set descriptor
	 * @see #setLimit
	 */
	public TermSearchOptions(int searchLimit, int namespaceId, TermAttributeSetDescriptor asd)
	{
		this.searchLimit = searchLimit;
		this.namespaceId = namespaceId;
		// asd may be null. TermAttributeSetDescriptor.asXML then writes no limit attribute and
		// empty sections.
		this.asd = asd;
	}

	/**
	 * Constructs an instance with the given search limit argument and default TermAttributeSetDescriptor.NO_ATTRIBUTES.
	 * @param searchLimit int
	 * @param namespaceId int
	 * @see #setLimit
	 */
	public TermSearchOptions(int searchLimit, int namespaceId)
	{
		this.searchLimit = searchLimit;
		this.namespaceId = namespaceId;
	}

	/**
	 * Sets the search result limit that is used by the search method.
	 * @param limit The maximum number of results.
	 */
	public void setLimit(int limit) 	{	this.searchLimit = limit;	
	}

	/**
	 * Returns the limit that will be used when doing a search against the database.
	 * @return int
	 */
	public int getLimit()	{	return this.searchLimit;  }

	/**
	 * Sets the dtsNamespaceId which is equivalent to the Namespace with which to associate operations.
	 * @param namespaceId The Id from the Namespace
	 */
	public void setNamespaceId(int namespaceId) 	{	this.namespaceId = namespaceId;  
	}

	/**
	 * Returns the dtsNamespaceId which is equivalent to Namespace for this operation.
	 * @return int
	 */
	public int getNamespaceId() 	{	return this.namespaceId;  }

	/**
	 * Sets the TermAttributeSetDescriptor that defines the attributes that are returned in query operations.
	 * @param asd The TermAttributeSetDescriptor.
	 */
	public void setAttributeSetDescriptor(TermAttributeSetDescriptor asd)	{	this.asd = asd;  
	}

	/**
	 * Returns the TermAttributeSetDescriptor that defines the attributes that are returned in query operations.
	 * @return TermAttributeSetDescriptor
	 */
	public TermAttributeSetDescriptor getAttributeSetDescriptor()	{	return this.asd;  }
}
