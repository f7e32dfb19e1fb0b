package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Adds, updates, deletes and finds terms and their properties, and lists the
 * property types of terms. Instances come from <code>createInstance</code>
 * and talk to the term query server (protocol DTS:012).
 * <p>
 * Every method that goes to the server can fail; failures come back as
 * <code>DTSException</code>.
 */
public abstract class TermQuery extends BaseTermQuery
{
	/**
	 * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 */
	TermQuery(boolean isValidating)
	{
		super(isValidating);
	}

	/**
	 * Static factory method for creating instances of this class. Results are validated.
	 * @param sc the server connection to use
	 */
	public static TermQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	/**
	 * Static factory method for creating instances of this class.
	 * @param sc the server connection to use
	 * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 */
	public static TermQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("TermQuery.createInstance() called with null argument");
		TermQuery newQuery = new TermQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:012");
		return newQuery;
	}

	/**
	 * Adds a term. A term of id -1 gets the next free id of its namespace, a
	 * term without a code gets one made from its id.
	 * @return the term as stored
	 * @exception DTSException if the namespace has a term of that name already
	 */
	public Term addTerm(Term term) throws DTSException
	{
		if (term == null)
			throw new DTSException(new IllegalArgumentException("Term term argument is null."));
		return buildTerm(XML.createProlog("addTerm", TERM_DTD, false) + "<addTerm>"
			+ DTSXMLFactory.createTermXML(term.getName(), term.getId(), term.getCode(), term.getNamespaceId())
			+ "</addTerm>");
	}

	/**
	 * Deletes a term with its properties, term associations and synonyms.
	 * @return true if the term was deleted, false if there was no such term
	 */
	public boolean deleteTerm(Term term) throws DTSException
	{
		if (term == null)
			throw new DTSException(new IllegalArgumentException("Term term argument is null."));
		return queryBoolean(XML.createProlog("deleteTerm", TERM_DTD, false) + "<deleteTerm"
			+ termAttributes(term) + "/>");
	}

	/**
	 * Renames or recodes a term; id and namespace stay those of the old term.
	 * @return the term as stored
	 */
	public Term updateTerm(Term oldTerm, Term newTerm) throws DTSException
	{
		if (oldTerm == null)
			throw new DTSException(new IllegalArgumentException("Term oldTerm argument is null."));
		if (newTerm == null)
			throw new DTSException(new IllegalArgumentException("Term newTerm argument is null."));
		return buildTerm(XML.createProlog("updateTerm", TERM_DTD, false) + "<updateTerm"
			+ termAttributes(oldTerm) + ">"
			+ DTSXMLFactory.createTermXML(newTerm.getName(), newTerm.getId(), newTerm.getCode(), newTerm.getNamespaceId())
			+ "</updateTerm>");
	}

	/**
	 * Adds a property with its qualifiers to a term.
	 * @return the term, holding the property
	 */
	public Term addProperty(Term term, DTSProperty property) throws DTSException
	{
		checkProperty(term, property);
		if (!queryBoolean(propertyQuery("addProperty", term, DTSXMLFactory.createDTSPropertyXML(property))))
			throw new DTSException("Unable to add the property: check if term id or property name is correct");
		term.addProperty(property);
		return term;
	}

	/**
	 * Deletes a property of a term.
	 * @return the term, without the property
	 */
	public Term deleteProperty(Term term, DTSProperty property) throws DTSException
	{
		checkProperty(term, property);
		if (!queryBoolean(propertyQuery("deleteProperty", term, DTSXMLFactory.createDTSPropertyXML(property))))
			throw new DTSException("Unable to delete the property: check if term or property exists in the knowledgebase.");
		term.deleteProperty(property);
		return term;
	}

	/**
	 * Replaces a property of a term, qualifiers included.
	 * @return the term, holding the new property
	 */
	public Term updateProperty(Term term, DTSProperty oldProperty, DTSProperty newProperty) throws DTSException
	{
		checkProperty(term, oldProperty);
		if (newProperty == null)
			throw new DTSException(new IllegalArgumentException("DTSProperty newProperty argument is null."));
		if (!queryBoolean(propertyQuery("updateProperty", term, DTSXMLFactory.createDTSPropertyXML(oldProperty)
				+ DTSXMLFactory.createDTSPropertyXML(newProperty))))
			throw new DTSException("Unable to update the property: check if term or property type exists in the knowledgebase.");
		term.deleteProperty(oldProperty);
		term.addProperty(newProperty);
		return term;
	}

	/**
	 * Fetches all properties of a term, with their qualifiers, into the term.
	 * @return the term, holding its properties
	 */
	public Term fetchProperties(Term term) throws DTSException
	{
		if (term == null)
			throw new DTSException(new IllegalArgumentException("Term term argument is null."));
		Term fetched = buildTerm(XML.createProlog("fetchProperties", TERM_DTD, false) + "<fetchProperties"
			+ termAttributes(term) + "/>");
		if (fetched == null)
			throw new DTSException("Term " + term.getName() + " does not exist.");
		term.setProperties(fetched.getFetchedProperties());
		return term;
	}

	/**
	 * @return the property types of terms of all namespaces
	 */
	public DTSPropertyType[] getAllTermPropertyTypes() throws DTSException
	{
		return buildPropertyTypes(XML.createProlog("getPropertyType", TERM_DTD, false)
			+ "<getPropertyType mode='ALL' value=' '/>");
	}

	/**
	 * @return the property types of terms of a namespace
	 */
	public DTSPropertyType[] getTermPropertyTypes(int namespaceId) throws DTSException
	{
		return buildPropertyTypes(XML.createProlog("getPropertyType", TERM_DTD, false)
			+ "<getPropertyType mode='NAMESPACE' value='" + namespaceId + "'/>");
	}

	private static void checkProperty(Term term, DTSProperty property) throws DTSException
	{
		if (term == null)
			throw new DTSException(new IllegalArgumentException("Term term argument is null."));
		if (property == null)
			throw new DTSException(new IllegalArgumentException("DTSProperty property argument is null."));
	}

	private static String termAttributes(Term term)
	{
		return " id='" + term.getId() + "' namespaceId='" + term.getNamespaceId() + "'";
	}

	private static String propertyQuery(String request, Term term, String properties)
	{
		return XML.createProlog(request, TERM_DTD, false) + "<" + request + termAttributes(term)
			+ " mode='NORMAL'>" + properties + "</" + request + ">";
	}
}
