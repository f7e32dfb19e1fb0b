package com.eltelor.dts.client;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.xml.XML;

/** Server for performing complex searches on 
	{@link ConceptServer} data.

	@see DTSException
	@see ConceptServer
	@see Concept */
public abstract class SearchServer extends ConceptServer {

	/**
	 * Search-type codes passed to findConceptsWithPropertySearch; toSearchTypeString turns them
	 * into the search element's type attribute.
	 */
	private static final int SEARCH_MATCHING = 1;
	private static final int SEARCH_CONTAINING = 2;

	/** Create a new instance of a SearchServer over the given
		{@link ServerConnection}.

		@throws DTSException Catastrophic error occurred on server. */
	public static SearchServer createInstance(ServerConnection srvr)
		throws DTSException {
		// The null check comes before construction, so no implementation is built without a
		// connection.
		ConceptServer cs = null;
		if (srvr == null)
			throw new DTSException(
				"SearchServer.createInstance() called with " + "null argument");
		cs = new SearchServerImpl(srvr);
		// Every instance built here gets the same version string before it is handed out.
		cs.setVersion("DTS:001");
		// The cast holds because SearchServerImpl extends SearchServer.
		return (SearchServer) cs;
	}

	/** Create a new instance of a SearchServer over the given
		{@link ServerConnection}.

		@throws DTSException Catastrophic error occurred on server. */
	public static SearchServer createInstance(ServerConnection srvr, boolean reuseParser)
		throws DTSException {

		ConceptServer cs = null;
		if (srvr == null)
			throw new DTSException(
				"SearchServer.createInstance() called with " + "null argument");
		// Same as the one-argument factory, but passes reuseParser through to the implementation's
		// DTD setup.
		cs = new SearchServerImpl(srvr, reuseParser);
		cs.setVersion("DTS:001");
		return (SearchServer) cs;
	}

	/** Find concepts that have an index of the given name
		which has text which matches the specified pattern.
		<p>The following SQL-like pattern matching rules
		will be used:
		<ul>
		<li>% (percent):  any string of zero or more characters.
		<li>_ (underscore):  any single character.
		<li>[] (brackets):  any single character within the specified range 
			[a-f] or set [abcdef].
		<li>[^] (brackets with internal caret): any single character not within 
			the specified range [^a-f] or set [^abcdef].
		</ul>
		@param indexName Index name.
		@param pattern Pattern to match against.
		@throws EltelorException Error occurred on server.
		@throws DTSException Server was not properly initialized.		*/
	public Concept[] findConceptsWithIndexMatching(String indexName, String pattern)
		throws DTSException, EltelorException {
		return findConceptsWithIndexMatching(indexName, pattern, null);
	}

	/** Find concepts that have an index of the given name
		which has text which matches the specified pattern. */
	public Concept[] findConceptsWithIndexMatching(
		String indexName,
		String pattern,
		AttributeSetDescriptor asd)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		xml += "<search>";
		// The attribute value is always the literal "name"; the caller's index name goes in the
		// element text, escaped by XML.asValue.
		xml += "<index value=\"name\">" + XML.asValue(indexName) + "</index>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		xml += "</search>";
		// Unlike the other searches, an EltelorException from executeQuery is not caught here and
		// reaches the caller unwrapped.
		return Concept.createConcepts(executeQuery(xml));
	}

	/** Find concepts that have the given name
		which matches the specified pattern.
		<p>The following SQL-like pattern matching rules
		will be used:
		<ul>
		<li>% (percent):  any string of zero or more characters.
		<li>_ (underscore):  any single character.
		<li>[] (brackets):  any single character within the specified range 
			[a-f] or set [abcdef].
		<li>[^] (brackets with internal caret): any single character not within 
			the specified range [^a-f] or set [^abcdef].
		</ul>
		@throws EltelorException Error occurred on server.
		@throws DTSException Server was not properly initialized.		*/
	public Concept[] findConceptsWithNameMatching(String pattern)
		throws DTSException, EltelorException {
		return findConceptsWithNameMatching(pattern, null);
	}

	/** Find concepts with the given name
		that matches the specified pattern. */
	public Concept[] findConceptsWithNameMatching(String pattern, AttributeSetDescriptor asd)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		xml += "<search>";
		// An empty name element marks a name search, so no id or attribute value is sent.
		xml += "<name/>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		xml += "</search>";
		try {
			// A server EltelorException is rethrown as a DTSException whose message carries the
			// server document, so callers of this overload see DTSException.
			return Concept.createConcepts(executeQuery(xml));
		} catch (EltelorException e) {
			throw new DTSException("server error " + e.getDocument());
		}
	}

	/** Find concepts with the given name
		that matches the specified pattern, sending the given
		limit on the number of matches to the server. */
	public Concept[] findConceptsWithNameMatching(String pattern, AttributeSetDescriptor asd, int matchLimit)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		xml += "<search>";
		xml += "<name/>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		// The limit is sent as written, with no check here, so zero or negative values go to the
		// server unchanged.
		xml += "<matchLimit>" + matchLimit + "</matchLimit>";
		xml += "</search>";
		try {
			return Concept.createConcepts(executeQuery(xml));
		} catch (EltelorException e) {
			throw new DTSException("server error " + e.getDocument());
		}
	}

	/** Find concepts with the given property type
		that contains the specified pattern.
		<p>See {@link #findConceptsWithPropertyMatching(PropertyType,String)}
		for more information.
		@throws EltelorException Error occurred on server.
		@throws DTSException Server was not properly initialized.		*/
	public Concept[] findConceptsWithPropertyContaining(
		PropertyType propertyType,
		String pattern)
		throws DTSException, EltelorException {
		return findConceptsWithPropertyContaining(propertyType, pattern, null);
	}

	/** Find concepts with the given property type
		that contains the specified pattern. */
	public Concept[] findConceptsWithPropertyContaining(
		PropertyType propertyType,
		String pattern,
		AttributeSetDescriptor asd)
		throws DTSException, EltelorException {
		// Same query as the matching variant; only the search type code differs.
		return findConceptsWithPropertySearch(
			propertyType,
			pattern,
			SEARCH_CONTAINING,
			asd);
	}

	/** Find concepts with the given property type
	    that contains the specified pattern.
	   	This method allows you to specify a limit on the number
		of matches returned. */
	public Concept[] findConceptsWithPropertyContaining(
		PropertyType propertyType,
		String pattern,
		AttributeSetDescriptor asd,
		int matchLimit)
		throws DTSException, EltelorException {
		return findConceptsWithPropertySearch(
			propertyType,
			pattern,
			SEARCH_CONTAINING,
			asd,
			matchLimit);
	}

	/** Find concepts with the given property type
		that matches the given pattern.
		<p>The following SQL-like pattern matching rules
		will be used:
		<ul>
		<li>% (percent):  any string of zero or more characters.
		<li>_ (underscore):  any single character.
		<li>[] (brackets):  any single character within the specified range 
			[a-f] or set [abcdef].
		<li>[^] (brackets with internal caret): any single character not within 
			the specified range [^a-f] or set [^abcdef].
		</ul>
		For example, pattern "B%" matches property values 
		beginning with "B".<br>
		The pattern "[^aeiouAEIOU]%" matches property values 
		which start with any character except a,e,i,o,u,A,E,I,O,U.
		@throws EltelorException Error occurred on server.
		@throws DTSException Server was not properly initialized.		*/
	public Concept[] findConceptsWithPropertyMatching(
		PropertyType propertyType,
		String pattern)
		throws DTSException, EltelorException {
		return findConceptsWithPropertyMatching(propertyType, pattern, null);
	}

	/** Find concepts with the given property type
		that matches the given pattern. */
	public Concept[] findConceptsWithPropertyMatching(
		PropertyType propertyType,
		String pattern,
		AttributeSetDescriptor asd)
		throws DTSException, EltelorException {
		return findConceptsWithPropertySearch(
			propertyType,
			pattern,
			SEARCH_MATCHING,
			asd);
	}

	/** Find concepts with the given property type
	    that matches the given pattern.
	   	This method allows you to specify a limit on the number
		of matches returned. */
	public Concept[] findConceptsWithPropertyMatching(
		PropertyType propertyType,
		String pattern,
		AttributeSetDescriptor asd,
		int matchLimit)
		throws DTSException, EltelorException {
		return findConceptsWithPropertySearch(
			propertyType,
			pattern,
			SEARCH_MATCHING,
			asd,
			matchLimit);
	}

	/**
	 * Shared by the property matching and containing overloads that have no limit; searchType must
	 * be SEARCH_MATCHING or SEARCH_CONTAINING.
	 */
	protected Concept[] findConceptsWithPropertySearch(
		PropertyType propertyType,
		String pattern,
		int searchType,
		AttributeSetDescriptor asd)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		// Only property searches carry a type attribute; name, index and role searches send none.
		xml += "<search type=\"" + toSearchTypeString(searchType) + "\">";
		// The property id is inserted without XML.asValue, and a null propertyType throws before
		// any query is sent.
		xml += "<property value=\"id\">" + propertyType.getId() + "</property>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		xml += "</search>";
		try {
			return Concept.createConcepts(executeQuery(xml));
		} catch (EltelorException e) {
			// The server document is kept in the message; the original exception is not attached
			// as a cause.
			throw new DTSException("server error " + e.getDocument());
		}
	}

	/** Find concepts with the given property type
	    that matches the given pattern, using the given search type
	    and limit on the number of matches. */
	protected Concept[] findConceptsWithPropertySearch(
		PropertyType propertyType,
		String pattern,
		int searchType,
		AttributeSetDescriptor asd,
		int matchLimit)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		xml += "<search type=\"" + toSearchTypeString(searchType) + "\">";
		xml += "<property value=\"id\">" + propertyType.getId() + "</property>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		// matchLimit follows the attribute set XML, the same order as in the name and role
		// searches.
		xml += "<matchLimit>" + matchLimit + "</matchLimit>";
		xml += "</search>";
		try {
			return Concept.createConcepts(executeQuery(xml));
		} catch (EltelorException e) {
			throw new DTSException("server error " + e.getDocument());
		}
	}

	/** Find concepts with the given role type
		that matches the given pattern.
		<p>The following SQL-like pattern matching rules
		will be used:
		<ul>
		<li>% (percent):  any string of zero or more characters.
		<li>_ (underscore):  any single character.
		<li>[] (brackets):  any single character within the specified range 
			[a-f] or set [abcdef].
		<li>[^] (brackets with internal caret): any single character not within 
			the specified range [^a-f] or set [^abcdef].
		</ul>
		For example, pattern "B%" matches role values 
		beginning with "B".<br>
		The pattern "[^aeiouAEIOU]%" matches role values 
		which start with any character except a,e,i,o,u,A,E,I,O,U.
		@throws EltelorException Error occurred on server.
		@throws DTSException Server was not properly initialized.		*/
	public Concept[] findConceptsWithRoleMatching(RoleType roleType, String pattern)
		throws DTSException, EltelorException {
		return findConceptsWithRoleMatching(roleType, pattern, null);
	}

	/** Find concepts with the given role type
		that matches the given pattern. */
	public Concept[] findConceptsWithRoleMatching(
		RoleType roleType,
		String pattern,
		AttributeSetDescriptor asd)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		xml += "<search>";
		// A null roleType throws before any query is sent; the id is inserted without escaping.
		xml += "<role value=\"id\">" + roleType.getId() + "</role>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		xml += "</search>";
		try {
			return Concept.createConcepts(executeQuery(xml));
		} catch (EltelorException e) {
			throw new DTSException("server error " + e.getDocument());
		}
	}

	/** Find concepts with the given role type
	    that matches the given pattern.
	    <p>This method allows you to specify a limit on the number
	    of matches returned. */
	public Concept[] findConceptsWithRoleMatching(
		RoleType roleType,
		String pattern,
		AttributeSetDescriptor asd,
		int matchLimit)
		throws DTSException, EltelorException {
		String xml = "";
		xml += XML.createProlog("search", "query.dtd", false);
		xml += "<search>";
		xml += "<role value=\"id\">" + roleType.getId() + "</role>";
		xml += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		xml += asdXML(asd);
		xml += "<matchLimit>" + matchLimit + "</matchLimit>";
		xml += "</search>";
		try {
			return Concept.createConcepts(executeQuery(xml));
		} catch (EltelorException e) {
			throw new DTSException("server error " + e.getDocument());
		}
	}

	/**
	 * Maps a search-type code to the string used in the search element's type attribute.
	 */
	private String toSearchTypeString(int searchType) {
		switch (searchType) {
			case SEARCH_MATCHING :
				return "matching";
			case SEARCH_CONTAINING :
				return "containing";
			default :
				// An unknown code does not throw; it prints to standard output and falls back to a
				// matching search.
				System.out.println("Executing default: " + "internal error");
				return "matching";
		}
	}

}
