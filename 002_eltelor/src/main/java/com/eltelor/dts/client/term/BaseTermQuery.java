package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.PropertyTypeQuery;
import com.eltelor.dts.transfer.TermHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Finds terms by name, code or id, and turns the server's term results into
 * <code>Term</code> objects. Base of <code>TermQuery</code> and
 * <code>TermSearchQuery</code>.
 */
public abstract class BaseTermQuery extends PropertyTypeQuery
{
	/** system id of the term request DTD */
	static final String TERM_DTD = "http://eltelor.com/dtd/dts/query/term.dtd";

	/**
	 * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 */
	protected BaseTermQuery(boolean isValidating)
	{
		super(isValidating);
	}

	/**
	 * Finds the terms of the given name.
	 * @param name the term name
	 * @param namespaceId the namespace of the terms
	 * @param asd which attributes of the terms to fetch
	 * @return the terms found; an empty array if there are none
	 */
	public Term[] findTermsByName(String name, int namespaceId, TermAttributeSetDescriptor asd)
		throws DTSException
	{
		if (name == null)
			throw new DTSException(new IllegalArgumentException("String name argument is null."));
		return buildTerms(findTermQuery("name", name, namespaceId, asd));
	}

	/**
	 * Finds the term of the given code.
	 * @return the term, or null if there is none
	 */
	public Term findTermByCode(String code, int namespaceId, TermAttributeSetDescriptor asd)
		throws DTSException
	{
		if (code == null)
			throw new DTSException(new IllegalArgumentException("String code argument is null."));
		return buildTerm(findTermQuery("code", code, namespaceId, asd));
	}

	/**
	 * Finds the term of the given id.
	 * @return the term, or null if there is none
	 */
	public Term findTermById(int id, int namespaceId, TermAttributeSetDescriptor asd)
		throws DTSException
	{
		return buildTerm(findTermQuery("id", String.valueOf(id), namespaceId, asd));
	}

	private static String findTermQuery(String column, String value, int namespaceId, TermAttributeSetDescriptor asd)
	{
		return XML.createProlog("findTerm", TERM_DTD, false)
			+ "<findTerm column='" + column + "' value='" + DTSXMLFactory.escapeXMLAttribute(value)
			+ "' namespaceId='" + namespaceId + "'>"
			+ TermAttributeSetDescriptor.asXML(asd) + "</findTerm>";
	}

	/**
	 * Sends a query whose result is a list of terms.
	 * @return the terms; an empty array if the result is empty or null
	 */
	protected Term[] buildTerms(String query) throws DTSException
	{
		try {
			return (Term[]) TermHandler.getObjects(executeQueryNoParse(query));
		}
		catch (XMLException xe) {
			throw new DTSException("Unable to create Terms from XML result document.", xe);
		}
		catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		}
	}

	/**
	 * Sends a query whose result is one term.
	 * @return the term, or null if the result is null
	 */
	protected Term buildTerm(String query) throws DTSException
	{
		try {
			return (Term) TermHandler.getObject(executeQueryNoParse(query));
		}
		catch (XMLException xe) {
			throw new DTSException("Unable to create Term from XML result document.", xe);
		}
		catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		}
	}
}
