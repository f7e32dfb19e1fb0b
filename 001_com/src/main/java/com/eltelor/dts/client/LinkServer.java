package com.eltelor.dts.client;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

/**
 * Provides methods for link definitions and modification of relations.
 * The LinkServer extends {@link com.eltelor.dts.client.ConceptServer}.
 * Each method builds an XML query against link.dtd and sends it to the server.
 *
 * <P>Example:
 *<PRE>
 * 	// create a link server
 * 	LinkServer linkServer = LinkServer.createInstance(conn);
 *
 *  // create a new link definition named HW
 *  linkServer.addLinkDef("HW");
 * </PRE>
 * @see com.eltelor.dts.client.ConceptServer
 */

public abstract class LinkServer extends com.eltelor.dts.client.ConceptServer
{
	//
	// Create
	//

	/**
	 * Creates an instance of LinkServer using
	 * the specified ServerConnection.
	 * Throws DTSException if the connection is null.
	 */
	public static LinkServer createInstance(ServerConnection serverconn) throws DTSException
	{
		BasicQuery delegate = null;
        // The null check comes before construction, so no LinkServerImpl is ever built without a
        // connection.
        if (serverconn == null)
            throw new DTSException("LinkServer.createInstance() called with null argument");
		LinkServerImpl linkserver = new LinkServerImpl(serverconn);
        // Both factory methods set the same version string. Keep them in step if it changes.
        linkserver.setVersion("DTS:002");
		return linkserver;
	}

	/**
	 * Same as createInstance(ServerConnection) but passes useSSL through to LinkServerImpl.
	 */
	public static LinkServer createInstance(ServerConnection serverconn, boolean useSSL) throws DTSException
	{
		BasicQuery delegate = null;
        if (serverconn == null)
            throw new DTSException("LinkServer.createInstance() called with null argument");
		LinkServerImpl linkserver = new LinkServerImpl(serverconn, useSSL);
        linkserver.setVersion("DTS:002");
		return linkserver;
	}

	//
	// Link definitions and type management
	//

	/**
	 * Adds a link definition with the specified name.
	 */
	public boolean addLinkDef(String name) throws XMLException, DTSException,
																								 EltelorException
	{
		// The first argument to createProlog matches the root element opened on the next line.
		// Keep the two the same in every method of this class.
		String query = XML.createProlog("addLinkDef", "link.dtd", false);
        query += "<addLinkDef>";

        query += "<name>";
		query += XML.asValue(name);
        query += "</name>";

        query += "</addLinkDef>";

		// The boolean is whatever XML.createBoolean reads from the server's reply. A false return
		// comes back as a value, not as an exception.
		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Deletes the specified link definition by identifier.
	 * @param id Identifier for the link definition to delete.
	 */
	public boolean deleteLinkDefById(int id) throws XMLException, DTSException,
																								 EltelorException
	{
		String query = XML.createProlog("deleteLinkDef", "link.dtd", false);
        query += "<deleteLinkDef>";

        // Here the link definition is named by a linkType element, not linkDef. The value
        // attribute tells the server whether the content is an id, a code or a name, so attribute
        // and content must agree.
        query += "<linkType value = \"id\">";
		// An int is appended as its decimal text and needs no XML.asValue. For example, id 7 gives
		// <linkType value = "id">7</linkType>, and -7 gives the same with "-7".
		query += id;
        query += "</linkType>";

        query += "</deleteLinkDef>";

		return XML.createBoolean(executeQuery(query));
	}

	/**
	 * Deletes the specified link definition by code.
	 * @param code Code for the link definition to delete.
	 */
	public boolean deleteLinkDefByCode(String code) throws XMLException, DTSException,
																								 EltelorException
	{
		String query = XML.createProlog("deleteLinkDef", "link.dtd", false);
        query += "<deleteLinkDef>";

        query += "<linkType value = \"code\">";
		query += XML.asValue(code);
        query += "</linkType>";

        query += "</deleteLinkDef>";

		return XML.createBoolean(executeQuery(query));
	}

	/**
	 * Deletes the specified link definition by name.
	 * @param name Name for the link definition to delete.
	 */
	public boolean deleteLinkDefByName(String name) throws XMLException, DTSException,
																								 EltelorException
	{
		String query = XML.createProlog("deleteLinkDef", "link.dtd", false);
        query += "<deleteLinkDef>";

        query += "<linkType value = \"name\">";
		query += XML.asValue(name);
        query += "</linkType>";

        query += "</deleteLinkDef>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Updates the specified link definition (name) by name.
	 * @param oldname Link name to update.
	 * @param newname Link new name.
	 */
	public boolean updateLinkDef(String oldname, String newname) throws XMLException,
		DTSException, EltelorException
	{
		// The link definition is found by its current name only; this class has no id or code form
		// of this update.
		String query = XML.createProlog("updateLinkDef", "link.dtd", false);
        query += "<updateLinkDef>";

		query += "<oldname>";
		query += XML.asValue(oldname);
		query += "</oldname>";

        query += "<newname>";
		query += XML.asValue(newname);
        query += "</newname>";

        query += "</updateLinkDef>";

		return XML.createBoolean(executeQuery(query));
	}

	//
	// Links, Modify, Create, Delete
	//

	/**
	 * Adds a relation between the source concept and target concept using the
	 * specified link definition, where all concepts are specified by identifier.
	 * To determine the identifier for the link definition, source concept and
	 * target concept, use methods {@link com.eltelor.dts.client.ConceptServer#getConceptByName(String)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByCode(String)} to get identifiers.
	 */
	public boolean addLinkConceptById(int linkDefId, int sourceConceptId, int targetConceptId) throws XMLException, DTSException,
																								 EltelorException
	{
		// For addLinkConceptById(3, 10, 20), the body after the prolog is <addLinkConcept><linkDef
		// value = "id">3</linkDef><sourceConcept value = "id">10</sourceConcept><targetConcept
		// value = "id">20</targetConcept></addLinkConcept>.
		String query = XML.createProlog("addLinkConcept", "link.dtd", false);
        query += "<addLinkConcept>";

        // The spaces around "=" are allowed in XML attribute syntax. Methods written with and
        // without them produce equivalent documents.
        query += "<linkDef value = \"id\">";
		query += linkDefId;
        query += "</linkDef>";

        query += "<sourceConcept value = \"id\">";
		query += sourceConceptId;
        query += "</sourceConcept>";

        query += "<targetConcept value = \"id\">";
		query += targetConceptId;
        query += "</targetConcept>";

        query += "</addLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}

	/**
	 * Adds a relation between the source concept and
	 * target concept using the specified link definition, where all
	 * concepts are specified by code.  To determine the code for the
	 * link definition, source concept and target concept, use
	 * methods {@link com.eltelor.dts.client.ConceptServer#getConceptByName(String)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptById(int)} to get codes.
	 */
	public boolean addLinkConceptByCode(String linkDefCode, String sourceConceptCode,
		String targetConceptCode) throws XMLException, DTSException, EltelorException
	{
		// String arguments pass through XML.asValue before insertion, while the int forms append
		// numbers directly.
		String query = XML.createProlog("addLinkConcept", "link.dtd", false);
        query += "<addLinkConcept>";

        query += "<linkDef value = \"code\">";
		query += XML.asValue(linkDefCode);
        query += "</linkDef>";

        query += "<sourceConcept value = \"code\">";
		query += XML.asValue(sourceConceptCode);
        query += "</sourceConcept>";

        query += "<targetConcept value = \"code\">";
		query += XML.asValue(targetConceptCode);
        query += "</targetConcept>";

        query += "</addLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}

	/**
	 * Adds a relation
	 * between the source concept and target concept using the
	 * specified link definition, where all concepts are specified by name.
	 * To determine the name for the link definition, source concept and
	 * target concept, use methods {@link com.eltelor.dts.client.ConceptServer#getConceptById(int)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByCode(String)} to get names.
	 */
	public boolean addLinkConceptByName(String linkDefName, String sourceConceptName,
		String targetConceptName) throws XMLException, DTSException, EltelorException
	{
		String query = XML.createProlog("addLinkConcept", "link.dtd", false);
        query += "<addLinkConcept>";

		query += "<linkDef value = \"name\">";
		query += XML.asValue(linkDefName);
        query += "</linkDef>";


        query += "<sourceConcept value = \"name\">";
		query += XML.asValue(sourceConceptName);
        query += "</sourceConcept>";

        query += "<targetConcept value = \"name\">";
		query += XML.asValue(targetConceptName);
        query += "</targetConcept>";

        query += "</addLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Deletes the specified link concept instance, where the link definition,
	 * source concept and target concept are specified by identifier.
	 * To determine the identifier for the link definition, source concept and
	 * target concept, use methods {@link com.eltelor.dts.client.ConceptServer#getConceptByName(String)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByCode(String)} to get identifiers.
	 */
	public boolean deleteLinkConceptById(int linkDefId, int sourceConceptId, int targetConceptId) throws XMLException, DTSException,
																								 EltelorException
	{
		// The delete query has the same three elements in the same order as addLinkConcept; only
		// the root element differs.
		String query = XML.createProlog("deleteLinkConcept", "link.dtd", false);
        query += "<deleteLinkConcept>";

        query += "<linkDef value = \"id\">";
		query += linkDefId;
        query += "</linkDef>";

        query += "<sourceConcept value = \"id\">";
		query += sourceConceptId;
        query += "</sourceConcept>";

        query += "<targetConcept value = \"id\">";
		query += targetConceptId;
        query += "</targetConcept>";

        query += "</deleteLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Deletes the relation between the specified source concept and
	 * target concept, using the specified link definition, where
	 * all concepts are specified by code.  To determine the code for
	 * the link definition, source concept and target concept,
	 * use methods {@link com.eltelor.dts.client.ConceptServer#getConceptByName(String)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptById(int)} to get codes.
	 */
public boolean deleteLinkConceptByCode(String linkDefCode, String sourceConceptCode,
		String targetConceptCode) throws XMLException, DTSException, EltelorException
	{
		String query = XML.createProlog("deleteLinkConcept", "link.dtd", false);
        query += "<deleteLinkConcept>";

        query += "<linkDef value = \"code\">";
		query += XML.asValue(linkDefCode);
        query += "</linkDef>";

        query += "<sourceConcept value = \"code\">";
		query += XML.asValue(sourceConceptCode);
        query += "</sourceConcept>";

        query += "<targetConcept value = \"code\">";
		query += XML.asValue(targetConceptCode);
        query += "</targetConcept>";

        query += "</deleteLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Deletes the relation between the specified source concept and
	 * target concept, using the specified link definition, where
	 * all concepts are specified by name.  To determine the name for
	 * the link definition, source concept and target concept,
	 * use methods {@link com.eltelor.dts.client.ConceptServer#getConceptById(int)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByCode(String)} to get names.
	 */
	public boolean deleteLinkConceptByName(String linkDefName, String sourceConceptName,
		String targetConceptName) throws XMLException, DTSException, EltelorException
	{
		String query = XML.createProlog("deleteLinkConcept", "link.dtd", false);
        query += "<deleteLinkConcept>";

		query += "<linkDef value = \"name\">";
		query += XML.asValue(linkDefName);
        query += "</linkDef>";

        query += "<sourceConcept value = \"name\">";
		query += XML.asValue(sourceConceptName);
        query += "</sourceConcept>";

        query += "<targetConcept value = \"name\">";
		query += XML.asValue(targetConceptName);
        query += "</targetConcept>";

        query += "</deleteLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Updates the relation between the specified source concept and
	 * target concept, using the specified link definition, with
	 * a new link definition, source concept and target concept,
	 * where all are specified by identifier.
	 * To determine the identifiers for the link definition, old source concept and
	 * old target concept, and new source and target concepts, use methods
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByName(String)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByCode(String)} to get identifiers.
	 */
	public boolean updateLinkConceptById(int oldLinkDefId, int newLinkDefId, int oldSourceConceptId, int newSourceConceptId,
		int oldTargetConceptId, int newTargetConceptId) throws XMLException, DTSException, EltelorException
	{
		// The update query sends six elements as old/new pairs: link definition, then source
		// concept, then target concept. The Java parameters follow that same pairing, so for an
		// unchanged part pass the same value as both old and new.
		String query = XML.createProlog("updateLinkConcept", "link.dtd", false);
        query += "<updateLinkConcept>";

        query += "<oldLinkDef value = \"id\">";
		query += oldLinkDefId;
        query += "</oldLinkDef>";

        query += "<newLinkDef value = \"id\">";
		query += newLinkDefId;
        query += "</newLinkDef>";

        query += "<oldSourceConcept value = \"id\">";
		query += oldSourceConceptId;
        query += "</oldSourceConcept>";

		query += "<newSourceConcept value = \"id\">";
		query += newSourceConceptId;
        query += "</newSourceConcept>";

        query += "<oldTargetConcept value = \"id\">";
		query += oldTargetConceptId;
        query += "</oldTargetConcept>";

        query += "<newTargetConcept value = \"id\">";
		query += newTargetConceptId;
        query += "</newTargetConcept>";

        query += "</updateLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Updates the relation between the specified source concept and
	 * target concept, using the specified link definition, where
	 * all concepts are specified by code, to be a relation between a
	 * new specified source concept and target concept.
	 * To determine the code identifiers for the link definition, old source concept and
	 * old target concept, and new source and target concepts, use methods
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByName(String)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptById(int)} to get codes.
	 */
public boolean updateLinkConceptByCode(String oldLinkDefCode, String newLinkDefCode,
		String oldSourceConceptCode, String newSourceConceptCode, String oldTargetConceptCode,
			String newTargetConceptCode) throws XMLException, DTSException, EltelorException
	{
		// All six values must be codes; one query cannot mix codes with ids or names.
		String query = XML.createProlog("updateLinkConcept", "link.dtd", false);
        query += "<updateLinkConcept>";

        query += "<oldLinkDef value = \"code\">";
		query += XML.asValue(oldLinkDefCode);
        query += "</oldLinkDef>";

        query += "<newLinkDef value = \"code\">";
		query += XML.asValue(newLinkDefCode);
        query += "</newLinkDef>";

        query += "<oldSourceConcept value = \"code\">";
		query += XML.asValue(oldSourceConceptCode);
        query += "</oldSourceConcept>";

		query += "<newSourceConcept value = \"code\">";
		query += XML.asValue(newSourceConceptCode);
        query += "</newSourceConcept>";

        query += "<oldTargetConcept value = \"code\">";
		query += XML.asValue(oldTargetConceptCode);
        query += "</oldTargetConcept>";

        query += "<newTargetConcept value = \"code\">";
		query += XML.asValue(newTargetConceptCode);
        query += "</newTargetConcept>";

        query += "</updateLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


	/**
	 * Updates the relation between the specified source concept and
	 * target concept, using the specified link definition, where all
	 * concepts are specified by name, to be a relation between a new
	 * specifed source concept and target concept.
	 * To determine the name identifiers for the link definition, old source concept and
	 * old target concept, and new source and target concepts, use methods
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptById(int)},
	 * {@link com.eltelor.dts.client.ConceptServer#getConceptByCode(String)} to get names.
	 */
	public boolean updateLinkConceptByName(String oldLinkDefName, String newLinkDefName,
		String oldSourceConceptName, String newSourceConceptName,
			String oldTargetConceptName, String newTargetConceptName) throws XMLException, DTSException, EltelorException
	{
		// Same six-element layout as updateLinkConceptById, with every element marked as a name.
		String query = XML.createProlog("updateLinkConcept", "link.dtd", false);
        query += "<updateLinkConcept>";

		query += "<oldLinkDef value = \"name\">";
		query += XML.asValue(oldLinkDefName);
        query += "</oldLinkDef>";

        query += "<newLinkDef value = \"name\">";
		query += XML.asValue(newLinkDefName);
        query += "</newLinkDef>";


        query += "<oldSourceConcept value = \"name\">";
		query += XML.asValue(oldSourceConceptName);
        query += "</oldSourceConcept>";


		query += "<newSourceConcept value = \"name\">";
		query += XML.asValue(newSourceConceptName);
        query += "</newSourceConcept>";


        query += "<oldTargetConcept value = \"name\">";
		query += XML.asValue(oldTargetConceptName);
        query += "</oldTargetConcept>";


        query += "<newTargetConcept value = \"name\">";
		query += XML.asValue(newTargetConceptName);
        query += "</newTargetConcept>";


        query += "</updateLinkConcept>";

		return XML.createBoolean(executeQuery(query));
	}


/**
 * Fetches a single link. The argument order here is from, link type, to, while addLinkConcept and
 * deleteLinkConcept take the link definition first. Unlike the getLinksLinked methods, an
 * EltelorException is not wrapped here and reaches the caller unchanged.
 */
public Link getLinkByCode (String code_from, String linkDef, String code_to) throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchOneLink", "link.dtd", false);
    query += "<fetchOneLink>";

	query += "<fromConcept value=\"code\">";
	query += XML.asValue(code_from);
	query += "</fromConcept>";


	// In fetchOneLink the link definition goes in a linkType element. The add, delete and update
	// concept queries use linkDef for the same value.
	query += "<linkType value=\"code\">";
			query += XML.asValue(linkDef);
	query += "</linkType>";


	query += "<toConcept value=\"code\">";
			query += XML.asValue(code_to);
    query += "</toConcept>";


	query += "</fetchOneLink>";
	return Link.createLink(executeQuery(query));	

}

/**
 * Name form of getLinkByCode. The linkDef argument must also be a name, because the linkType
 * element is marked "name".
 */
public Link getLinkByName (String name_from, String linkDef, String name_to) throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchOneLink", "link.dtd", false);
   
	query += "<fetchOneLink>";

	query += "<fromConcept value=\"name\">";
	query += XML.asValue(name_from);
	query += "</fromConcept>";


	query += "<linkType value=\"name\">";
			query += XML.asValue(linkDef);
	query += "</linkType>";


	query += "<toConcept value=\"name\">";
			query += XML.asValue(name_to);
    query += "</toConcept>";


	query += "</fetchOneLink>";
	return Link.createLink(executeQuery(query));	

}

/**
 * Id form of getLinkByCode. For getLinkById(5, 2, 9) the body is <fetchOneLink><fromConcept
 * value="id">5</fromConcept><linkType value="id">2</linkType><toConcept
 * value="id">9</toConcept></fetchOneLink>.
 */
public Link getLinkById (int id_from, int linkDef, int id_to) throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchOneLink", "link.dtd", false);
   
	query += "<fetchOneLink>";

	query += "<fromConcept value=\"id\">";
	query += id_from;
	query += "</fromConcept>";


	query += "<linkType value=\"id\">";
			query += linkDef;
	query += "</linkType>";


	query += "<toConcept value=\"id\">";
			query += id_to;
    query += "</toConcept>";


	query += "</fetchOneLink>";
	return Link.createLink(executeQuery(query));	

}

/**
 * Fetches one link type by code through a fetchType query, and parses the reply with
 * LinkType.createLinkType.
 */
public LinkType getLinkTypeByCode(String code) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchType", "link.dtd", false);
	query += "<fetchType>";
	query += "<linkType value=\"code\">";
			query += XML.asValue(code);
	query += "</linkType>";
	query += "</fetchType>";
	return LinkType.createLinkType (executeQuery(query));
}

public LinkType getLinkTypeByName(String name) throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchType", "link.dtd", false);
	query += "<fetchType>";
	query += "<linkType value=\"name\">";
			query += XML.asValue(name);
	query += "</linkType>";
	query += "</fetchType>";
	return LinkType.createLinkType (executeQuery(query));
}

/**
 * For getLinkTypeById(12) the body is <fetchType><linkType value="id">12</linkType></fetchType>.
 */
public LinkType getLinkTypeById(int id) throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchType", "link.dtd", false);
	query += "<fetchType>";
	query += "<linkType value=\"id\">";
			query += id;
	query += "</linkType>";
	query += "</fetchType>";
	return LinkType.createLinkType (executeQuery(query));
}

/**
 * Uses the same fetchType root as the single lookups, but with an empty linkType marked "all". The
 * reply is parsed as an array by createLinkTypes rather than by createLinkType.
 */
public LinkType[] getAllLinkTypes() throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchType", "link.dtd", false);
	query += "<fetchType>";
	query += "<linkType value=\"all\"/>";
	query += "</fetchType>";
	return LinkType.createLinkTypes(executeQuery(query));

}

/**
 * Requests every link with an empty link element marked "all". Exceptions are not wrapped here,
 * unlike in the getLinksLinked methods.
 */
public Link[] getAllLinks() throws EltelorException, DTSException
{
	String query = XML.createProlog("fetchLink", "link.dtd", false);
    query += "<fetchLink>";
	query += "<link value=\"all\"/>";
	query +="</fetchLink>";
	return Link.createLinks(executeQuery(query));
}

/**
 * Sends a fetchLink query that names only a toConcept, given by code, and parses the reply with
 * LinkType.createLinkTypes. The six getLinksLinked methods differ only in the direction element
 * (toConcept or fromConcept) and the value form (code, id or name).
 */
public LinkType[] getLinksLinkedToByCode (String code) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchLink", "link.dtd",  false);
	query += "<fetchLink>";
    query += "<toConcept value = \"code\">";
    query += XML.asValue(code);
    query += "</toConcept>";

	query += "</fetchLink>";
	try
		{
		return LinkType.createLinkTypes(executeQuery(query)); 
		}
	catch (EltelorException e)
		{
		// Any EltelorException raised by the query or by parsing the reply is rethrown as a
		// DTSException. Only the text of e.getDocument() is passed on, so callers of the
		// getLinksLinked methods see a DTSException for server-side failures.
		throw new DTSException("server error " + e.getDocument());
		}
}

public LinkType[] getLinksLinkedToById (int id) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchLink", "link.dtd",  false);
	query += "<fetchLink>";
    query += "<toConcept value = \"id\">";
    query += id;
    query += "</toConcept>";

	query += "</fetchLink>";
	try
		{
		return LinkType.createLinkTypes(executeQuery(query)); 
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}
}

public LinkType[] getLinksLinkedToByName (String name) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchLink", "link.dtd",  false);
	query += "<fetchLink>";
    query += "<toConcept value = \"name\">";
    query += XML.asValue(name);
    query += "</toConcept>";

	query += "</fetchLink>";
	try
		{
		return LinkType.createLinkTypes(executeQuery(query)); 
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}
}

/**
 * From-direction counterpart of getLinksLinkedToByCode; only the fromConcept element differs.
 */
public LinkType[] getLinksLinkedFromByCode (String code) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchLink", "link.dtd",  false);
	query += "<fetchLink>";
    query += "<fromConcept value = \"code\">";
    query += XML.asValue(code);
    query += "</fromConcept>";

	query += "</fetchLink>";
	try
		{
		return LinkType.createLinkTypes(executeQuery(query)); 
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}
}

public LinkType[] getLinksLinkedFromById (int id) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchLink", "link.dtd",  false);
	query += "<fetchLink>";
    query += "<fromConcept value = \"id\">";
    query += id;
    query += "</fromConcept>";
	query += "</fetchLink>";
	try
		{
		return LinkType.createLinkTypes(executeQuery(query)); 
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}
}

public LinkType[] getLinksLinkedFromByName (String name) throws DTSException, EltelorException
{
	String query = XML.createProlog("fetchLink", "link.dtd",  false);
	query += "<fetchLink>";
    query += "<fromConcept value = \"name\">";
    query += XML.asValue(name);
    query += "</fromConcept>";

	query += "</fetchLink>";
	try
		{
		return LinkType.createLinkTypes(executeQuery(query)); 
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}
}

/**
 * Searches by pattern for concepts linked to through the given type. The type is always sent by
 * id, however the LinkType was obtained.
 */
public Concept[] findConceptsWithLinkToMatching(LinkType link, String pattern) throws DTSException, EltelorException
{
	String query = XML.createProlog("search", "link.dtd", false);
	query += "<search>";
	query += "<linkTo value=\"id\">";
			// A null link throws NullPointerException here, before any query is sent.
			query += link.getId();
	query += "</linkTo>";
	
	query += "<pattern>";
	query += XML.asValue(pattern);
	query += "</pattern>";
	
	query += "</search>";
	try
		{
		return Concept.createConcepts(executeQuery(query));
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}	
}

public Concept[] findConceptsWithLinkToMatching(LinkType link, String pattern, int matchLimit) throws DTSException, EltelorException
{
	String query = XML.createProlog("search", "link.dtd", false);
	query += "<search>";
	query += "<linkTo value=\"id\">";
			query += link.getId();
	query += "</linkTo>";

	query += "<pattern>";
	query += XML.asValue(pattern);
	query += "</pattern>";

	// matchLimit is not range-checked here, so zero or negative values go to the server exactly as
	// written. The two-argument overload sends no matchLimit element at all.
	query += "<matchLimit>";
	query += matchLimit;
	query += "</matchLimit>";

	query += "</search>";
	try
		{
		return Concept.createConcepts(executeQuery(query));
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}	
}

/**
 * Same search as findConceptsWithLinkToMatching, but with a linkFrom element in place of linkTo.
 */
public Concept[] findConceptsWithLinkFromMatching(LinkType link, String pattern) throws DTSException, EltelorException
{
	String query = XML.createProlog("search", "link.dtd", false);
	query += "<search>";
	query += "<linkFrom value=\"id\">";
			query += link.getId();
	query += "</linkFrom>";

	query += "<pattern>";
	query += XML.asValue(pattern);
	query += "</pattern>";

	query += "</search>";
	try
		{
		return Concept.createConcepts(executeQuery(query));
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}	
}

public Concept[] findConceptsWithLinkFromMatching(LinkType link, String pattern, int matchLimit) throws DTSException, EltelorException
{
	String query = XML.createProlog("search", "link.dtd", false);
	query += "<search>";
	query += "<linkFrom value=\"id\">";
			query += link.getId();
	query += "</linkFrom>";

	query += "<pattern>";
	query += XML.asValue(pattern);
	query += "</pattern>";

	query += "<matchLimit>";
	query += matchLimit;
	query += "</matchLimit>";

	query += "</search>";
	try
		{
		return Concept.createConcepts(executeQuery(query));
		}
	catch (EltelorException e)
		{
		throw new DTSException("server error " + e.getDocument());
		}	
}
}
