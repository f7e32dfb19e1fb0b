package com.eltelor.dts.client;

import com.eltelor.common.xml.XML;

/**
 * Defines link related query calls that query the server.
 */

public abstract class LinkServer extends com.eltelor.apelonserver.client.BasicQuery
{


	/*
	 * link related queries and operations
	 */




	/*
	 *	fetch information about links
	 */

	public LinkType[] getAllLinkTypes ()
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		// Every query in this class has one shape. An XML prolog names the root element and
		// link.dtd, then that root element holds the selector elements, and the whole string goes
		// to executeQuery. A factory on the reply type then parses the answer. The root name given
		// to createProlog must stay equal to the element opened right after it.
		String query = "";
		query += XML.createProlog ("fetchType",	"link.dtd",false);
		query +=  "<fetchType>";
		// The attribute value "all" selects every link type, so the element carries no text.
		query +=  "<linkType value=\"all\"/>";
		query +=  "</fetchType>";

		// There is no try/catch here, so an EltelorException from the server call reaches the
		// caller unchanged, unlike the search methods further down.
		org.w3c.dom.Document ret = executeQuery (query);
		return LinkType.createLinkTypes (ret);
	}

	/**
	 * @return array of all Links in server
	 */
	public Link[] getAllLinks ()
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		// This has the same shape as getAllLinkTypes, but uses the fetchLink root, and the reply
		// is parsed as Link objects.
		query += XML.createProlog ("fetchLink",	"link.dtd",false);
		query +=  "<fetchLink>";
		query +=  "<link value=\"all\"/>";
		query +=  "</fetchLink>";

		org.w3c.dom.Document ret = executeQuery (query);
		return Link.createLinks (ret);
	}


	/**
	 * @return array of Links which names match ruleName
	 * @param ruleName link name to match
	 */
	public Link[] getLinksMatchLinkByName (String ruleName)
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		query += XML.createProlog ("fetchLink",	"link.dtd",false);
		query +=  "<fetchLink>";
		// The value attribute tells the server how to read the element text. Here the text is a
		// name, so it passes through XML.asValue before insertion.
		query +=  "<link value=\"name\">" + XML.asValue (ruleName) + "</link>";
		query +=  "</fetchLink>";

		org.w3c.dom.Document ret = executeQuery (query);
		return Link.createLinks (ret);
	}

	/**
	 * @return Link linking concepts with specified names by specified LinkType name
	 * @param source source concept name
	 * @param ruleName link type name
	 * @param target target concept name
	 */
	public Link getLinkByName (String source, String ruleName, String target)
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		// fetchOneLink takes three selectors in the order from, type, to. All three use the same
		// value kind, so a single request never mixes name, code and id lookups.
		query += XML.createProlog ("fetchOneLink",	"link.dtd",false);
		query +=  "<fetchOneLink>";
		query +=  "<fromConcept value=\"name\">" + XML.asValue (source) + "</fromConcept>";
		query +=  "<linkType value=\"name\">" + XML.asValue (ruleName) + "</linkType>";
		query +=  "<toConcept value=\"name\">" + XML.asValue (target) + "</toConcept>";
		query +=  "</fetchOneLink>";

		org.w3c.dom.Document ret = executeQuery (query);
		// createLink builds a single Link from the reply, matching the single-link request root.
		return Link.createLink (ret);
	}

	/**
	 * @return Link linking concepts with specified codes by specified LinkType code
	 * @param sourceCode source concept code
	 * @param ruleCode link type code
	 * @param targetCode target concept code
	 */
	public Link getLinkByCode (String sourceCode, String ruleCode, String targetCode)
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		query += XML.createProlog ("fetchOneLink",	"link.dtd",false);
		query +=  "<fetchOneLink>";
		// Codes pass their text through XML.asValue, as the name variants do.
		query +=  "<fromConcept value=\"code\">" +  XML.asValue (sourceCode) + "</fromConcept>";
		query +=  "<linkType value=\"code\">" + XML.asValue (ruleCode) + "</linkType>";
		query +=  "<toConcept value=\"code\">" + XML.asValue (targetCode) + "</toConcept>";
		query +=  "</fetchOneLink>";

		org.w3c.dom.Document ret = executeQuery (query);
		return Link.createLink (ret);
	}

	/**
	 * @return Link linking concepts with specified IDs by specified LinkType ID
	 * @param sourceId source concept ID
	 * @param ruleId link type ID
	 * @param targetId target concept ID
	 */
	public Link getLinkById (int sourceId, int ruleId, int targetId)
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		query += XML.createProlog ("fetchOneLink",	"link.dtd",false);
		query +=  "<fetchOneLink>";
		// String concatenation turns int operands into decimal text, so sourceId 12 gives
		// <fromConcept value="id">12</fromConcept>. A negative id is sent with its leading minus
		// sign.
		query +=  "<fromConcept value=\"id\">" + sourceId + "</fromConcept>";
		query +=  "<linkType value=\"id\">" + ruleId + "</linkType>";
		query +=  "<toConcept value=\"id\">" + targetId + "</toConcept>";
		query +=  "</fetchOneLink>";

		org.w3c.dom.Document ret = executeQuery (query);
		return Link.createLink (ret);
	}

	/**
	 * @return LinkType by ID
	 * @param id LinkType ID to match
	 */
	public  LinkType getLinkTypeById (int id)
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		query += XML.createProlog ("fetchType",	"link.dtd",false);
		query +=  "<fetchType>";
		query +=  "<linkType value=\"id\">";
		// String += int appends the decimal digits. For example, id 7 yields <linkType
		// value="id">7</linkType> once the next line closes the element.
		query +=  id;
		query +=  "</linkType>";
		query +=  "</fetchType>";

		org.w3c.dom.Document ret = executeQuery (query);
		// createLinkType parses one LinkType, while getAllLinkTypes uses createLinkTypes for an
		// array. The fetchType root serves both.
		return LinkType.createLinkType (ret);
	}

	/**
	 * @return LinkType by name
	 * @param name LinkType name to match
	 */
	public  LinkType getLinkTypeByName (String name)
		throws com.eltelor.apelonserver.client.EltelorException, com.eltelor.dts.client.DTSException
	{
		String query = "";

		query += XML.createProlog ("fetchType",	"link.dtd",false);
		query +=  "<fetchType>";
		query +=  "<linkType value=\"name\">";
		// Building the open tag, the text and the close tag in three statements gives the same
		// string as one concatenation.
		query +=  XML.asValue (name);
		query +=  "</linkType>";
		query +=  "</fetchType>";

		org.w3c.dom.Document ret = executeQuery (query);
		return LinkType.createLinkType (ret);
	}

	/**
	 * @return LinkType by code
	 * @param code LinkType code to match
	 */
	public LinkType getLinkTypeByCode (String code)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		// This throws clause lists DTSException first, unlike its neighbours; the order in a
		// throws clause has no effect.
		query += XML.createProlog ("fetchType", "link.dtd", false);
		query +=  "<fetchType>";

		query +=  "<linkType value=\"code\">";
		query +=  XML.asValue (code);
		query += "</linkType>";

		query +=  "</fetchType>";

		org.w3c.dom.Document ret = executeQuery (query);

		return LinkType.createLinkType (ret);
	}


	/**
	 * @return array of Concepts linked-from which match pattern
	 * @param linkType concepts linked from this link type
	 * @param pattern string pattern to match
	 */
	public Concept[] findConceptsWithLinkFromMatching
		(LinkType linkType, String pattern)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("search", "link.dtd", false);
		query +=  "<search>";

		// linkType must be non-null. getId() runs before anything is sent, so a null argument
		// throws NullPointerException here. The search is keyed by the link type's id no matter
		// how that LinkType was obtained.
		query += "<linkFrom value=\"id\">" + linkType.getId() + "</linkFrom>";
		// pattern passes through XML.asValue; the server applies the matching rules.
		query += "<pattern>" + XML.asValue (pattern) + "</pattern>";

		query += "</search>";

		// Only the server call and the parse sit inside the try block. The query is built earlier,
		// so an exception thrown while building it is not rewrapped.
		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Concept.createConcepts (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			// An EltelorException is rethrown as DTSException with the message "server error " and
			// the original as its cause. Callers of the search methods therefore see DTSException
			// for server failures, even though EltelorException is still declared.
			throw new DTSException ("server error ", e);
		}

	}

	/**
	 * @return array of Concepts linked-from which match pattern
	 * @param linkType concepts linked from this link type
	 * @param pattern string pattern to match
	 * @param matchLimit maximum number of matches to retrieve
	 */
	public Concept[] findConceptsWithLinkFromMatching
		(LinkType linkType, String pattern, int matchLimit)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("search", "link.dtd", false);
		query +=  "<search>";

		query += "<linkFrom value=\"id\">" + linkType.getId() + "</linkFrom>";
		query += "<pattern>" + XML.asValue (pattern) + "</pattern>";
		// matchLimit is sent as decimal text with no check on the client side. Zero or a negative
		// value reaches the server unchanged, for example matchLimit 0 gives
		// <matchLimit>0</matchLimit>.
		query += "<matchLimit>" + matchLimit + "</matchLimit>";

		query += "</search>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Concept.createConcepts (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of Concepts linked-to which match pattern
	 * @param linkType concepts linked to this link type
	 * @param pattern string pattern to match
	 */
	public Concept[] findConceptsWithLinkToMatching
		(LinkType linkType, String pattern)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("search", "link.dtd", false);
		query +=  "<search>";

		// linkTo mirrors linkFrom above. The four concept-search overloads differ only in this
		// element name and in the optional matchLimit.
		query += "<linkTo value=\"id\">" + linkType.getId() + "</linkTo>";
		query += "<pattern>" + XML.asValue (pattern) + "</pattern>";

		query += "</search>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Concept.createConcepts (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of Concepts linked-to which match pattern
	 * @param linkType concepts linked to this link type
	 * @param pattern string pattern to match
	 * @param matchLimit maximum number of matches to retrieve
	 */
	public Concept[] findConceptsWithLinkToMatching
		(LinkType linkType, String pattern, int matchLimit)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("search", "link.dtd", false);
		query +=  "<search>";

		query += "<linkTo value=\"id\">" + linkType.getId() + "</linkTo>";
		query += "<pattern>" + XML.asValue (pattern) + "</pattern>";
		query += "<matchLimit>" + matchLimit + "</matchLimit>";

		query += "</search>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Concept.createConcepts (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of Links with source Concept name matching pattern
	 * @param pattern string pattern to match
	 */
	public  Link[] findLinksWithSourceConceptMatching (String pattern)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		// searchLink uses the same fromConcept element as fetchOneLink, but here its text is a
		// pattern rather than an exact name.
		query += XML.createProlog ("searchLink", "link.dtd", false);
		query +=  "<searchLink>";

		query += "<fromConcept value=\"name\">" + XML.asValue (pattern) + "</fromConcept>";


		query += "</searchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Link.createLinks (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}



	/**
	 * @return array of Links with source Concept name matching pattern
	 * @param pattern string pattern to match
	 * @param matchLimit maximum number of matches to retrieve
	 */
	public  Link[] findLinksWithSourceConceptMatching (String pattern, int matchLimit)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
			String query = "";

		query += XML.createProlog ("searchLink", "link.dtd", false);
		query +=  "<searchLink>";

		query += "<fromConcept value=\"name\">" + XML.asValue (pattern) + "</fromConcept>";

		// The limited overload differs from the one above only by this extra element after the
		// concept selector.
		query += "<matchLimit>" + matchLimit + "</matchLimit>";

		query += "</searchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Link.createLinks (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of Links with target Concept name matching pattern
	 * @param pattern string pattern to match
	 */
	public  Link[] findLinksWithTargetConceptMatching (String pattern)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("searchLink", "link.dtd", false);
		query +=  "<searchLink>";

		// This is the target side of the searches above; only the element name changes from
		// fromConcept to toConcept.
		query += "<toConcept value=\"name\">" + XML.asValue (pattern) + "</toConcept>";

		query += "</searchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Link.createLinks (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of Links with target Concept name matching pattern
	 * @param pattern string pattern to match
	 * @param matchLimit maximum number of matches to retrieve
	 */
	public  Link[] findLinksWithTargetConceptMatching (String pattern, int matchLimit)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
			String query = "";

		query += XML.createProlog ("searchLink", "link.dtd", false);
		query +=  "<searchLink>";

		query += "<toConcept value=\"name\">" + XML.asValue (pattern) + "</toConcept>";

		query += "<matchLimit>" + matchLimit + "</matchLimit>";

		query += "</searchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return Link.createLinks (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/*
	 *	fetch information about links attached to concepts
	 */

	/**
	 * @return array of LinkTypes, with each element specifying a LinkType linking from the source concept
	 * with specified name
	 * @param sourceConceptName source concept name
	 */
	public LinkType[] getLinksLinkedFromByName (String sourceConceptName)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("fetchLink", "link.dtd", false);
		query +=  "<fetchLink>";

		// Whitespace around '=' in an attribute is legal XML, so value = "name" here and
		// value="name" elsewhere are read the same.
		query += "<fromConcept value = \"name\">" + XML.asValue (sourceConceptName) + "</fromConcept>";
		query +=  "</fetchLink>";



		try {
			org.w3c.dom.Document ret = executeQuery (query);

			// The reply to this fetchLink request is parsed as LinkType objects, while getAllLinks
			// parses a fetchLink reply as Link objects.
			return LinkType.createLinkTypes (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of LinkTypes, with each element specifying a LinkType linking from the source concept
	 * with specified id
	 * @param sourceConceptId source concept id
	 */
	public LinkType[] getLinksLinkedFromById (int sourceConceptId)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("fetchLink", "link.dtd", false);
		query +=  "<fetchLink>";

		// This is the id form of the request above; the int is appended as decimal text and needs
		// no escaping.
		query += "<fromConcept value = \"id\">" + sourceConceptId + "</fromConcept>";
		query +=  "</fetchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return LinkType.createLinkTypes (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of LinkTypes, with each element specifying a LinkType linking from the source concept
	 * with specified code
	 * @param sourceConceptCode source concept code
	 */
	public LinkType[] getLinksLinkedFromByCode (String sourceConceptCode)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("fetchLink", "link.dtd", false);
		query +=  "<fetchLink>";

		// This is the code form; the code text passes through XML.asValue.
		query += "<fromConcept value = \"code\">" + XML.asValue (sourceConceptCode) + "</fromConcept>";
		query +=  "</fetchLink>";



		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return LinkType.createLinkTypes (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}


	/**
	 * @return array of LinkTypes, with each element specifying a LinkType linking to the target concept
	 * with specified name
	 * @param targetConceptName target concept name
	 */
	public LinkType[] getLinksLinkedToByName (String targetConceptName)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("fetchLink", "link.dtd", false);
		query +=  "<fetchLink>";

		query += "<toConcept value = \"name\">" + XML.asValue (targetConceptName) + "</toConcept>";
		query +=  "</fetchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return LinkType.createLinkTypes (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}






	/**
	 * @return array of LinkTypes, with each element specifying a LinkType linking to the target concept
	 * with specified id
	 * @param targetConceptId target concept id
	 */
	public LinkType[] getLinksLinkedToById (int targetConceptId)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("fetchLink", "link.dtd", false);
		query +=  "<fetchLink>";

		// This is the target-side id form; only the element name differs from
		// getLinksLinkedFromById.
		query += "<toConcept value = \"id\">" + targetConceptId + "</toConcept>";
		query +=  "</fetchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return LinkType.createLinkTypes (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/**
	 * @return array of LinkTypes, with each element specifying a LinkType linking to the target concept
	 * with specified code
	 * @param targetConceptCode target concept code
	 */
	public LinkType[] getLinksLinkedToByCode (String targetConceptCode)
		throws com.eltelor.dts.client.DTSException, com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("fetchLink", "link.dtd", false);
		query +=  "<fetchLink>";

		query += "<toConcept value = \"code\">" + XML.asValue (targetConceptCode) + "</toConcept>";
		query +=  "</fetchLink>";

		try {
			org.w3c.dom.Document ret = executeQuery (query);

			return LinkType.createLinkTypes (ret);
		} catch (com.eltelor.apelonserver.client.EltelorException e) {
			throw new DTSException ("server error ", e);
		}
	}

	/*
	 *	delete link related objects
	 */
	/**
	 * Delete LinkType
	 * @param linkTypeId LinkType ID to delete
	 *
	 * @return true for successful deletion of LinkType
	 */
	public  boolean deleteLinkDefById (int linkTypeId)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("deleteLinkDef", "link.dtd", false);
		query +=  "<deleteLinkDef>";

		// deleteLinkDef addresses a link type as a whole, while deleteLinkConcept further down
		// addresses one link between two concepts.
		query += "<linkType value = \"id\">" + linkTypeId + "</linkType>";
		query +=  "</deleteLinkDef>";

		String ret = executeQueryNoParse (query);

		// The result is whatever XML.createBoolean reads from the reply. An XMLException from that
		// parse is declared and passes through to the caller.
		return XML.createBoolean (ret);
	}

	/**
	 * Delete LinkType with a specific type name
	 * @param linkTypeName LinkType name to delete
	 *
	 * @return true for successful deletion of LinkType
	 */
	public boolean deleteLinkDefByName (String linkTypeName)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("deleteLinkDef", "link.dtd", false);
		query +=  "<deleteLinkDef>";

		query += "<linkType value = \"name\">" + XML.asValue (linkTypeName) + "</linkType>";
		query +=  "</deleteLinkDef>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Delete LinkType with a specific type code
	 * @param linkTypeCode LinkType code to delete
	 *
	 * @return true for successful deletion of LinkType
	 */
	public  boolean deleteLinkDefByCode (String linkTypeCode)
	  throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("deleteLinkDef", "link.dtd", false);
		query +=  "<deleteLinkDef>";

		query += "<linkType value = \"code\">" + XML.asValue (linkTypeCode) + "</linkType>";
		query +=  "</deleteLinkDef>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Delete Link with a specific type name between specific concepts names
	 * @param linkName LinkType name
	 * @param sourceName source Concept name
	 * @param targetName target Concept name
	 *
	 * @return true for successful deletion of Link
	 */
	public  boolean deleteLinkConceptByName (String linkName, String sourceName, String targetName)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("deleteLinkConcept", "link.dtd", false);
		query +=  "<deleteLinkConcept>";

		// deleteLinkConcept names its parts linkDef, sourceConcept and targetConcept, not the
		// fromConcept, linkType and toConcept used by the fetch requests.
		query += "<linkDef value = \"name\">" + XML.asValue (linkName) + "</linkDef>";
		query += "<sourceConcept value = \"name\">" + XML.asValue (sourceName) + "</sourceConcept>";
		query += "<targetConcept value = \"name\">" + XML.asValue (targetName) + "</targetConcept>";
		query +=  "</deleteLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Delete Link with a specific type code between specific concepts codes
	 * @param linkCode LinkType code
	 * @param sourceCode source Concept code
	 * @param targetCode target Concept code
	 *
	 * @return true for successful deletion of Link
	 */
	public  boolean deleteLinkConceptByCode (String linkCode, String sourceCode, String targetCode)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("deleteLinkConcept", "link.dtd", false);
		query +=  "<deleteLinkConcept>";

		query += "<linkDef value = \"code\">" + XML.asValue (linkCode) + "</linkDef>";
		query += "<sourceConcept value = \"code\">" + XML.asValue (sourceCode) + "</sourceConcept>";
		query += "<targetConcept value = \"code\">" + XML.asValue (targetCode) + "</targetConcept>";
		query +=  "</deleteLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Delete Link with a specific type ID between specific concepts IDs
	 * @param linkId LinkType ID
	 * @param sourceId source Concept ID
	 * @param targetId target Concept ID
	 *
	 * @return true for successful deletion of Link
	 */
	public  boolean deleteLinkConceptById (int linkId, int sourceId, int targetId)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("deleteLinkConcept", "link.dtd", false);
		query +=  "<deleteLinkConcept>";

		// With ints, the request text is fully fixed by the three numbers. For example (3, 10, 20)
		// sends linkDef 3, sourceConcept 10 and targetConcept 20.
		query += "<linkDef value = \"id\">" + linkId + "</linkDef>";
		query += "<sourceConcept value = \"id\">" + sourceId + "</sourceConcept>";
		query += "<targetConcept value = \"id\">" + targetId + "</targetConcept>";
		query +=  "</deleteLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/*
	 * add link related objects
	 */
	/**
	 * Add LinkType
	 * @param linkTypeName desired name of LinkType
	 * @return true for successful addition of LinkType
	 */
	public boolean addLinkDef (String linkTypeName)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";
		query += XML.createProlog ("addLinkDef", "link.dtd", false);
		query +=  "<addLinkDef>";
		// A new link type is created from a name only; no code or id is sent.
		query +=  "<name>" + XML.asValue (linkTypeName) + "</name>";

		query +=  "</addLinkDef>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Add Link between specific concepts with a specific LinkType name
	 */
	public boolean addLinkConceptByName (String linkName, String sourceName, String targetName)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("addLinkConcept", "link.dtd", false);
		query +=  "<addLinkConcept>";

		// These are the same three selectors as in deleteLinkConcept, under the addLinkConcept
		// root.
		query += "<linkDef value = \"name\">" + XML.asValue (linkName) + "</linkDef>";
		query += "<sourceConcept value = \"name\">" + XML.asValue (sourceName) + "</sourceConcept>";
		query += "<targetConcept value = \"name\">" + XML.asValue (targetName) + "</targetConcept>";
		query +=  "</addLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Add Link between specific concepts with a specific LinkType code
	 */
	public boolean addLinkConceptByCode (String linkCode, String sourceCode, String targetCode)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("addLinkConcept", "link.dtd", false);
		query +=  "<addLinkConcept>";

		query += "<linkDef value = \"code\">" + XML.asValue (linkCode) + "</linkDef>";
		query += "<sourceConcept value = \"code\">" + XML.asValue (sourceCode) + "</sourceConcept>";
		query += "<targetConcept value = \"code\">" + XML.asValue (targetCode) + "</targetConcept>";
		query +=  "</addLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Add Link between specific concepts with a specific LinkType ID
	 */
	public boolean addLinkConceptById (int linkId, int sourceId, int targetId)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("addLinkConcept", "link.dtd", false);
		query +=  "<addLinkConcept>";

		query += "<linkDef value = \"id\">" + linkId + "</linkDef>";
		query += "<sourceConcept value = \"id\">" + sourceId + "</sourceConcept>";
		query += "<targetConcept value = \"id\">" + targetId + "</targetConcept>";
		query +=  "</addLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/*
	 *	updates for link related objects
	 */
	/**
	 * Update LinkType
	 * @param oldName existing name of LinkType
	 * @param newName desired name for LinkType
	 * @return true for successful update of LinkType
	 */
	public boolean updateLinkDef (String oldName, String newName)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";
		query += XML.createProlog ("updateLinkDef", "link.dtd", false);
		query +=  "<updateLinkDef>";
		// A link type is renamed by its old name, and both names pass through XML.asValue.
		query +=  "<oldname>" + XML.asValue (oldName) + "</oldname>";
		query +=  "<newname>" + XML.asValue (newName) + "</newname>";

		query +=  "</updateLinkDef>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Update Link between specific concepts with a specific LinkType ID
	 * @param oldLinkId existing LinkType ID
	 * @param newLinkId desired LinkType ID
	 * @return true for successful update of Link between specific concepts
	 */
	public boolean updateLinkConceptById (int oldLinkId,
										  int newLinkId,
										  int oldSourceId,
										  int newSourceId,
										  int oldTargetId,
										  int newTargetId)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("updateLinkConcept", "link.dtd", false);
		query +=  "<updateLinkConcept>";

		// Every request carries all six values as old/new pairs, with no form that leaves a pair
		// out. A part that stays the same must be given the same value in both elements of its
		// pair.
		query += "<oldLinkDef value = \"id\">" + oldLinkId + "</oldLinkDef>";
		query += "<newLinkDef value = \"id\">" + newLinkId + "</newLinkDef>";

		query += "<oldSourceConcept value = \"id\">" + oldSourceId + "</oldSourceConcept>";
		query += "<newSourceConcept value = \"id\">" + newSourceId + "</newSourceConcept>";

		query += "<oldTargetConcept value = \"id\">" + oldTargetId + "</oldTargetConcept>";
		query += "<newTargetConcept value = \"id\">" + newTargetId + "</newTargetConcept>";
		query += "</updateLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Update Link between specific concepts with a specific LinkType name
	 * @param oldLinkName existing LinkType name
	 * @param newLinkName desired LinkType name
	 * @return true for successful update of Link between specific concepts
	 */
	public boolean updateLinkConceptByName (String oldLinkName,
											String newLinkName,
											String oldSourceName,
											String newSourceName,
											String oldTargetName,
											String newTargetName)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("updateLinkConcept", "link.dtd", false);
		query +=  "<updateLinkConcept>";

		// This is the name form of updateLinkConcept; each of the six names is passed through
		// XML.asValue.
		query += "<oldLinkDef value = \"name\">" + XML.asValue (oldLinkName) + "</oldLinkDef>";
		query += "<newLinkDef value = \"name\">" + XML.asValue (newLinkName) + "</newLinkDef>";

		query += "<oldSourceConcept value = \"name\">" + XML.asValue (oldSourceName) + "</oldSourceConcept>";
		query += "<newSourceConcept value = \"name\">" + XML.asValue (newSourceName) + "</newSourceConcept>";

		query += "<oldTargetConcept value = \"name\">" + XML.asValue (oldTargetName) + "</oldTargetConcept>";
		query += "<newTargetConcept value = \"name\">" + XML.asValue (newTargetName) + "</newTargetConcept>";
		query += "</updateLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}

	/**
	 * Update Link between specific concepts with a specific LinkType code
	 * @param oldLinkCode existing LinkType code
	 * @param newLinkCode desired LinkType code
	 * @return true for successful update of Link between specific concepts
	 */
	public boolean updateLinkConceptByCode (String oldLinkCode,
											String newLinkCode,
											String oldSourceCode,
											String newSourceCode,
											String oldTargetCode,
											String newTargetCode)
		throws com.eltelor.common.xml.XMLException, com.eltelor.dts.client.DTSException,
			   com.eltelor.apelonserver.client.EltelorException
	{
		String query = "";

		query += XML.createProlog ("updateLinkConcept", "link.dtd", false);
		query +=  "<updateLinkConcept>";

		// This is the code form; each of the six codes is passed through XML.asValue.
		query += "<oldLinkDef value = \"code\">" + XML.asValue (oldLinkCode) + "</oldLinkDef>";
		query += "<newLinkDef value = \"code\">" + XML.asValue (newLinkCode) + "</newLinkDef>";

		query += "<oldSourceConcept value = \"code\">" + XML.asValue (oldSourceCode) + "</oldSourceConcept>";
		query += "<newSourceConcept value = \"code\">" + XML.asValue (newSourceCode) + "</newSourceConcept>";

		query += "<oldTargetConcept value = \"code\">" + XML.asValue (oldTargetCode) + "</oldTargetConcept>";
		query += "<newTargetConcept value = \"code\">" + XML.asValue (newTargetCode) + "</newTargetConcept>";
		query += "</updateLinkConcept>";

		String ret = executeQueryNoParse (query);

		return XML.createBoolean (ret);
	}



	/**
	 * Creates an instance of LinkServer.
	 * @param conn the desired DTS server connection
	 * @exception com.eltelor.dts.client.DTSException
	 *			  if conn is null
	 */

	public static LinkServer createInstance (com.eltelor.apelonserver.client.ServerConnection conn)
		throws com.eltelor.dts.client.DTSException
	{
		// The null check comes before construction, so LinkServerImpl is never built with a null
		// connection, and the caller gets a DTSException instead.
		LinkServer linkServer 	= null;

		if ( conn == null )
		throw new com.eltelor.dts.client.DTSException
				("LinkServer.createInstance() called " +
			  "with null argument");

		linkServer = new LinkServerImpl (conn);
		// Both factories set the same version string. Keep them equal so that instances from
		// either overload are tagged alike.
		linkServer.setVersion ("DTS:002");
		return linkServer;

	}


	/**
	 * Creates an instance of LinkServer.
	 * @param conn the desired DTS server connection
	 * @param simulateNet flag passed on to the LinkServerImpl
	 * @exception com.eltelor.dts.client.DTSException
	 *			  if conn is null
	 */
	public static LinkServer createInstance (com.eltelor.apelonserver.client.ServerConnection conn, boolean simulateNet)
		throws com.eltelor.dts.client.DTSException
	{
		LinkServer linkFetcher = null;

		if ( conn == null )
			throw new com.eltelor.dts.client.DTSException
				("LinkServer.createInstance() called " +
			  "with null argument");
		// simulateNet is passed to LinkServerImpl unchanged; its effect is decided there.
		linkFetcher = new LinkServerImpl (conn, simulateNet);
		linkFetcher.setVersion ("DTS:002");
		return linkFetcher;
	}


}
