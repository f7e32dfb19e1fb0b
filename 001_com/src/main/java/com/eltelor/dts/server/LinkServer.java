package com.eltelor.dts.server;

import com.eltelor.dts.db.LinkDb;

import java.sql.SQLException;

/**
 * Query server for link concepts and link definitions.
 */

public class LinkServer extends com.eltelor.common.server.QueryServer {

	// // // // // // // // // // // // // // // // // // // // // // //

	private LinkDb db = null;

	// // // // // // // // // // // // // // // // // // // // // // //
	// class members
	// // // // // // // // // // // // // // // // // // // // // // //

	// Cached class object for the DTD holder
	static Class dtdClass;

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// add a link concept
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String addLinkConcept(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeAddLinkConcept(query.getDocumentElement());
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// add a link definition
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String addLinkDef(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeAddLinkDef(query.getDocumentElement());
	}

	static Class class$(String x0) {
		try {
			return Class.forName(x0);
		} catch (ClassNotFoundException x1) {
			throw new NoClassDefFoundError(x1.getMessage());
		}
	}

	/**
	 * Close the database connection.
	 * 
	 * @throws Exception
	 */

	public void close() throws Exception {
		try {
			db.close();
		} catch (SQLException e) {
			log("could not close database ", e);
			// The failure is logged and then rethrown to the caller.
			throw e;
		}
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// delete a link concept
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String deleteLinkConcept(org.w3c.dom.Document query)
			throws SQLException, com.eltelor.common.xml.XMLException {
		return db.executeDeleteLinkConcept(query.getDocumentElement());
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// delete a link definition
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String deleteLinkDef(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeDeleteLinkDef(query.getDocumentElement());
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// fetch links
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String fetchLink(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeFetchLink(query.getDocumentElement());
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// fetch a single link
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String fetchOneLink(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeFetchOneLink(query.getDocumentElement());
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// fetch a link type
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String fetchType(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeFetchType(query.getDocumentElement());
	}

	/**
	 * Initialize the QueryServer. Sets the DTD and the search limit from the
	 * application arguments.
	 */

	public void init() {
		try {
			setDtd(dtdClass != null ? dtdClass
					: (dtdClass = class$("com.eltelor.dts.dtd.DTD")), "link.dtd");
			// The first application argument is taken as the search limit. An empty array throws,
			// which the catch below only logs.
			if(app_args!=null){
				db.setSearchLimit(app_args[0]);
			}
		} catch (Exception e) {
			// Failure is logged and not rethrown. NoClassDefFoundError from class$ is an Error and
			// passes through.
			log("failed to init application object", e);
		}
	}

	/**
	 * Return true if this service is open for requests
	 * 
	 * @return boolean true if open, false otherwise
	 */

	public boolean isOpen() {
		try {
			// An SQLException while checking is treated the same as a closed connection.
			if (db.isClosed())
				return false;
		} catch (SQLException e) {
			log("database connection is no longer open", e);
			return false;
		}
		return true;
	}

	/**
	 * Used to ping the server. Returns server status
	 * 
	 * @param query
	 *            The query representing a sample request
	 * @return String the status of the server
	 */

	public String ping(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		// go to the heart of the request
		return db.executePing(query.getDocumentElement());
	}

	/**
	 * Parse document to query elements and perform search
	 */

	public String search(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		org.w3c.dom.Element root = query.getDocumentElement();
		org.w3c.dom.Element node;

		// set the search limit
		node = (org.w3c.dom.Element) ((org.w3c.dom.Node) root.getChildNodes()
				.item(2));
		if (node != null) {
			// The element's first child must be its text value.
			db.setSearchLimit(node.getFirstChild().getNodeValue());
		}
		// go to heart of the request
		return db.executeSearch(root);
	}

	/**
	 * Create the link database access object for the given connection.
	 * 
	 * @param conn
	 *            the database connection
	 */

	public void setConnection(java.sql.Connection conn) {
		try {
			// On SQLException the error is logged and passed to the caller as an unchecked exception.
			db = new LinkDb(conn);
		} catch (SQLException e) {
			log("could not create database object ", e);
			throw new IllegalStateException("could not create database object", e);
		}
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// update a link concept
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String updateLinkConcept(org.w3c.dom.Document query)
			throws SQLException, com.eltelor.common.xml.XMLException {
		return db.executeUpdateLinkConcept(query.getDocumentElement());
	}

	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /
	// update a link definition
	// / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / / /

	public String updateLinkDef(org.w3c.dom.Document query) throws SQLException,
			com.eltelor.common.xml.XMLException {
		return db.executeUpdateLinkDef(query.getDocumentElement());
	}
}
