package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Finds concepts of any namespace by name, id and code, lists the concept property
 * types, and changes the properties and synonyms of concepts.
 */
public abstract class DTSConceptQuery extends BaseConceptQuery
{
	DTSConceptQuery(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
	}

	public static DTSConceptQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	public static DTSConceptQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("DTSConceptQuery.createInstance() called with null argument");
		DTSConceptQuery newQuery = new DTSConceptQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:014");
		return newQuery;
	}
}

final class DTSConceptQueryImpl extends DTSConceptQuery
{
	private ServerConnection srvr;

	DTSConceptQueryImpl(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
		srvr = sc;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
