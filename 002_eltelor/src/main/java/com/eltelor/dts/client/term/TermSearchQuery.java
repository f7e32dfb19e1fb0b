package com.eltelor.dts.client.term;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Implements additional methods in order to explore relationships in the underlying DTS system.  Included methods can be used
 * to search for Terms by name, relationships to other entities and/or properties.
 * <p>
 * Note that all public search methods of this class execute against the server so there can be errors on most method calls.
 * You should always wrap your calls with a try/catch block, and examine the DTSException and any nested exceptions that you find.
 */
public abstract class TermSearchQuery extends BaseTermQuery {

	/**
	 * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 */
	TermSearchQuery(boolean isValidating) {
		super(isValidating);
	}

	/**
	 * Static factory method for creating instances of this class.  Default setting is to use the validating parser for parsing XML.
	 * @param sc A Eltelor ServerConnection
	 * @return TermSearchQuery
	 */
	public static TermSearchQuery createInstance(ServerConnection sc)
		throws IllegalArgumentException
	{
		// A null connection is rejected here, before the Impl constructor, which does not check
		// it.
		TermSearchQuery newQuery = null;
		if(sc == null)
			throw new IllegalArgumentException("TermSearchQuery.createInstance() called with null argument");
		newQuery = new TermSearchQueryImpl(sc);
		// Every instance from either factory gets the same version string before it is returned.
		newQuery.setVersion("DTS:012");
		return newQuery;
	}
	
	/**
	 * Static factory method for creating instances of this class.
     * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 * @param sc ServerConnection
	 * @return TermSearchQuery
	 */
	public static TermSearchQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		TermSearchQuery newQuery = null;
		if(sc == null)
			throw new IllegalArgumentException("TermSearchQuery.createInstance() called with null argument");
		newQuery = new TermSearchQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:012");
		return newQuery;	
	}



	/**
	 * Accepts a String argument and searches for Terms by name matching the pattern specified, with additional search specs from
	 * the TermSearchOptions object.
	 * @param  pattern 	The pattern to search on.
     * @param  options Summary of search options.
	 * @exception DTSException if pattern or options is null, or if the search fails
	 * @return Term[] An array of the terms matching this input criteria.
	 */
	public Term[] findTermsWithNameMatching( String pattern, TermSearchOptions options)
		throws DTSException
	{
		// A null argument is wrapped in a DTSException with an IllegalArgumentException cause, so
		// callers only have to catch DTSException.
		if( pattern == null)
			throw new DTSException(new IllegalArgumentException("String pattern argument is null."));
		if( options == null)
			throw new DTSException(new IllegalArgumentException("TermSearchOptions options argument is null."));
			
		String query = "";
		query += XML.createProlog("searchTerm", "http://eltelor.com/dtd/dts/query/term.dtd", false);
		query += "<searchTerm ";
		// The limit and namespace id are ints and go in unescaped. Only the pattern, which is free
		// text inside a single-quoted attribute, is escaped.
		query += " matchLimit='" + options.getLimit() + "'";
		query += " namespaceId='" + options.getNamespaceId() + "'";
		query += " value= '" + DTSXMLFactory.escapeXMLAttribute(pattern) + "'";
		query += " >";
		// The descriptor comes after the searchTerm start tag, so it is nested inside the element.
		// With default options this adds NO_ATTRIBUTES with limit='100'.
		query += TermAttributeSetDescriptor.asXML(options.getAttributeSetDescriptor());
		query += "</searchTerm>";
		return buildTerms(query);
	}

	/**
	 * This method can be used to search for the Terms that have a particular property type with a value
	 * matching the 'pattern'.
     * @param  propType DTSPropertyType
     * @param  pattern 	The pattern to search on.
     * @param  options Summary of search options.
	 * @exception DTSException if an argument is null, or if the search fails
	 * @return Term[] An array of the terms matching this input criteria.
	 */
	public Term[] findTermsWithPropertyMatching(DTSPropertyType propType, String pattern, TermSearchOptions options)
		throws DTSException
	{
		return findTermsByKBType("PROPERTY", propType, pattern, options);
	}

	/**
	 * This method can be used for queries that test the value of a relationship between Terms, for example
	 * all Terms with a given association type to a term whose name matches toTermName.
     * @param  termAssocType The type of the relationship that will guide the search.
     * @param  toTermName 	The pattern to search on.
     * @param  options Summary of search options.
	 * @exception DTSException if an argument is null, or if the search fails
	 * @return Term[] An array of the terms matching this input criteria.
	 */
	public Term[] findTermsWithTermAssociationMatching(AssociationType termAssocType, String toTermName, TermSearchOptions options)
		throws DTSException
	{
		return findTermsByKBType("ASSOCIATION", termAssocType, toTermName, options);
	}

	/**
	 * This method can be used for queries that test the value of an inverse relationship between Terms.
     * @param  invModifierType AssociationType
	 * @param  toTermName Name pattern of the Term from which a relationship exists.
     * @param  options Summary of search options.
	 * @exception DTSException if an argument is null, or if the search fails
	 * @return Term[] An array of the terms matching this input criteria.
	 */
	public Term[] findTermsWithInverseTermAssociationMatching(AssociationType invModifierType, String toTermName, TermSearchOptions options)
		throws DTSException
	{
		return findTermsByKBType("INVERSE_ASSOCIATION", invModifierType, toTermName, options);
	}

	/**
	 * kbType is typed as DTSObject so that both DTSPropertyType and AssociationType can be passed.
	 * mode is one of PROPERTY, ASSOCIATION or INVERSE_ASSOCIATION, as the public wrappers pass it.
	 */
	private Term[] findTermsByKBType(String mode, DTSObject kbType, String pattern, TermSearchOptions options)
		throws DTSException
	{
		if( kbType == null)
			throw new DTSException(new IllegalArgumentException("KB Type cannot be is null."));
		if( pattern == null)
			throw new DTSException(new IllegalArgumentException("Search pattern cannot is null."));
		if( options == null)
			throw new DTSException(new IllegalArgumentException("TermSearchOptions cannot be null."));
			
		String query = "";
		query += XML.createProlog("searchTerm", "http://eltelor.com/dtd/dts/query/term.dtd", false);
		query += "<searchTerm ";
		query += " matchLimit='" + options.getLimit() + "'";
		query += " namespaceId='" + options.getNamespaceId() + "'";
		query += " value= '" + DTSXMLFactory.escapeXMLAttribute(pattern) + "'";
		// Unlike findTermsWithNameMatching, this query carries a mode attribute that tells which
		// kind of kbType the pattern is matched against.
		query += " mode='" + mode + "'";
		query += " >";
		query += TermAttributeSetDescriptor.asXML(options.getAttributeSetDescriptor());
		// The kbType element follows the descriptor and identifies the type by namespaceId and id,
		// for example <kbType  namespaceId='1' id='5' />.
		query += "<kbType ";
		query += " namespaceId='" + kbType.getNamespaceId() + "'";
		query += " id='" + kbType.getId() + "'";
        query += " />";
		query += "</searchTerm>";

		return buildTerms(query);
	}
}
