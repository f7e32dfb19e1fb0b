package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;

import org.w3c.dom.Document;

/**
	 * The MatchServer interface exposes methods to search a Terminology Server
	 * over it's Concepts for a matching phrase.
	 *
	 * @see SearchOptions
	 */

public abstract class MatchServer extends BasicQuery {

	/**
	* Returns an array of Concepts based on a Match search of the Terminology Server.
	*
	*@param searchOptions criteria for conducting this particular Match search.
	*@param pattern phrase for which to search by Match.
	*
	*@return an array of Concepts which fulfill the search criteria.
	*/
	public Concept[] findConceptsWithSiloMatching(SearchOptions searchOptions, String pattern)
		throws EltelorException, DTSException {
		// A null descriptor is passed on to the full overload.
		return findConceptsWithSiloMatching(searchOptions, pattern, null);
	}

	/**
	* Returns an array of Concepts based on a Match search of the Terminology Server.
	* <p>
	* The elements of the returned Concepts vary depending on the user-specified
	* <code>attributeSetDescriptor</code>.
	*
	*@param searchOptions criteria for conducting this particular Match search.
	*@param pattern phrase for which to search by Match.
	*@param attributeSetDescriptor is a user-specified set of elements written to the
	*result.
	*
	*@return an array of Concepts of the specified <code>attributeSetDescriptor</code>
	*which fulfill the search criteria.
	*/
	public Concept[] findConceptsWithSiloMatching(SearchOptions searchOptions, String pattern,
		AttributeSetDescriptor attributeSetDescriptor) throws EltelorException, DTSException {
		// The query is built in a fixed order: prolog, pattern, search parameters, then the
		// attribute descriptor. The server reads it against query.dtd.
		String query = "";

		query += XML.createProlog("matchSearch", "query.dtd", false);
		query += "<matchSearch>";
		query += "<pattern>";
		// Pattern and options are sent as CDATA, so their text is not read as markup.
		query += XML.asCdata(pattern);
		query += "</pattern>";
		query += "<searchParams>";
		// The options travel as the text form of their SearchSpec.
		query += XML.asCdata(searchOptions.toString());
		query += "</searchParams>";
		query += AttributeSetDescriptor.asXML(attributeSetDescriptor);
		query += "</matchSearch>";

		Document doc = executeQuery(query);

		Concept[] conceptArray = Concept.createConcepts(doc);
		return conceptArray;
	}

	/**
	 * Executes a silo query 
	 *
	 */
	Document siloQuery(String siloName, String siloId) throws DTSException {

		String query = "";
		query += XML.createProlog("siloQuery", "query.dtd", false);

		query += XML.asStartTag("siloQuery");
	
		// siloName wins when both are given; siloId is sent only when the name is null.
		if (siloName != null) {
			query += XML.asTagValue("siloName", siloName);
		} else {
			query += XML.asTagValue("siloId", siloId);
		}

		query += XML.asEndTag("siloQuery");

		try {
		Categories.dataClient().debug("Silo Query String = " + query);

			Document doc = executeQuery(query);
			return doc;
		} catch (com.eltelor.apelonserver.client.EltelorException ae) {
			String errorMessage = "Error executing siloQuery.  Silo Query String = " + query;
			Categories.dataClient().error(errorMessage);
			throw new DTSException(errorMessage);
		}
	}


		/**
	 * Executes a silo sets query
	 *
	 */
	Document siloSets() throws DTSException {
		String query = "";
		query += XML.createProlog("siloSets", "query.dtd", false);
		query += XML.asEmptyTag("siloSets");

		try {
			Document doc = executeQuery(query);
			return doc;
		} catch (com.eltelor.apelonserver.client.EltelorException ae) {
			String errorMessage = "Error executing siloSet query.  Message = " + ae.getMessage();
			throw new DTSException(errorMessage);
		}
	}
	
	/**
	 * Return an instance of the <code>MatchServer</code>.
	 *
	 * @param connection  the <code>ServerConnection</code> on
	 *   which the instance is to be created.
	 * @return the instance of the <code>MatchServer</code>.
	 */
	public static MatchServer createInstance(ServerConnection connection) throws DTSException {
		ServerConnection cb = null;
		MatchServer matchServer = null;
		// A null connection is rejected here, before any instance exists.
		if (connection != null) {
			matchServer = new MatchServerImpl(connection);
		} else {
			throw new DTSException("MatchServer.createInstance() called with null argument");
		}
		// The version tag is set on every new instance before it is returned.
		matchServer.setVersion("DTS:004");
		return matchServer;
	}
	/**
	 * Return an instance of the <code>MatchServer</code>.
	 *
	 * @param connection the <code>ServerConnection</code> on
	 *   which the instance is to be created.
	 * @param messageLogging message logging flag passed on with the DTD file.
	 * @return the instance of the <code>MatchServer</code>.
	 */
	 
	public static MatchServer createInstance(ServerConnection connection, boolean messageLogging)
		throws DTSException {
		ServerConnection cb = null;
		MatchServer matchServer = null;
		if (connection != null) {
			matchServer = new MatchServerImpl(connection, messageLogging);
		} else {
			throw new DTSException("MatchServer.createInstance() called with null argument");
		}
		// Both factory overloads set the same tag; keep them in step.
		matchServer.setVersion("DTS:004");
		return matchServer;
	}
}
