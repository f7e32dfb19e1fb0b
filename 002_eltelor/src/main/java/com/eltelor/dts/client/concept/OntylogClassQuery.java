/*
 * Builds XML requests for two hierarchy questions about Ontylog concepts, the direct subconcepts
 * of one concept and whether one concept lies below another, and hands them to the query methods
 * inherited from BaseConceptQuery. Instances come from the createInstance factories, which reject
 * a null connection, wrap it in the package-private OntylogClassQueryImpl and set the version
 * before returning.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Reads the subconcepts of Ontylog concepts and checks whether one concept is a
 * subconcept of another.
 */
public abstract class OntylogClassQuery extends BaseConceptQuery
{
	private static final String DTD = "http://eltelor.com/dtd/dts/query/classquery.dtd";

	OntylogClassQuery(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
	}

	/**
	 * The one-argument form always asks for a validating query.
	 */
	public static OntylogClassQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	public static OntylogClassQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("OntylogClassQuery.createInstance() called with null argument");
		// The abstract class cannot be instantiated itself, so this subclass supplies the
		// connection through getServerConnection.
		OntylogClassQuery newQuery = new OntylogClassQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:005");
		return newQuery;
	}

	/**
	 * @return the direct subconcepts of the concept, in its namespace.
	 */
	public OntylogConcept[] getSubConcepts(OntylogConcept concept, ConceptAttributeSetDescriptor csd)
		throws DTSException
	{
		if (concept == null)
			throw new DTSException(new IllegalArgumentException("OntylogConcept concept argument is null."));
		// The concept is named by its id and namespace id; csd is not checked here, and whatever
		// asXML makes of it is placed inside the request.
		String query = XML.createProlog("getSubConcepts", DTD, false) + "<getSubConcepts>"
			+ DTSXMLFactory.createConceptParamXML("id", String.valueOf(concept.getId()), concept.getNamespaceId())
			+ ConceptAttributeSetDescriptor.asXML(csd) + "</getSubConcepts>";
		return getConcepts(query);
	}

	/**
	 * @return true if <code>child</code> is a subconcept (at any depth) of <code>parent</code>.
	 */
	public boolean isSubConcept(OntylogConcept parent, OntylogConcept child) throws DTSException
	{
		if (parent == null || child == null)
			throw new DTSException(new IllegalArgumentException("OntylogConcept argument is null."));
		// Both parameters are written as elements named id, so only their order, parent first and
		// child second, tells the two concepts apart.
		String query = XML.createProlog("isSubConcept", DTD, false) + "<isSubConcept>"
			+ DTSXMLFactory.createConceptParamXML("id", String.valueOf(parent.getId()), parent.getNamespaceId())
			+ DTSXMLFactory.createConceptParamXML("id", String.valueOf(child.getId()), child.getNamespaceId())
			+ "</isSubConcept>";
		return queryBoolean(query);
	}
}

final class OntylogClassQueryImpl extends OntylogClassQuery
{
	/**
	 * Same connection that was handed to the superclass constructor; getServerConnection returns
	 * it.
	 */
	private ServerConnection srvr;

	OntylogClassQueryImpl(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
		srvr = sc;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
