package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ThesaurusConceptDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This servlet implements the Thesaurus user-level transactions. 
 */

public class ThesaurusConceptServer
 extends DTSConceptServer {

  /**
   * This field hides the inherited db. db() and thesaurusConceptDb() return only this one.
   */
  private ThesaurusConceptDb db = null;
  
  /**
   * Provides access to the basic Concept database object.
   */
  protected BasicDb db() throws SQLException {
	if(db == null) throw dbInitException();
	return db;
  }

  protected ThesaurusConceptDb thesaurusConceptDb() throws SQLException {
	if(db == null) throw dbInitException();
	return db;
  }


  /**
   * Initializes DTS database objects
   * @param conn the database connection to be used by this servlet
   */
  protected void initDbs(Connection conn) {
	try {
	  // The superclass initialisation runs first, with the same connection.
	  super.initDbs(conn);
	  // If this constructor throws, the field stays null and later db() calls throw the recorded
	  // exception.
	  db = new ThesaurusConceptDb(conn);
	}
	catch (SQLException ex) {
	  setDbInitException(ex);
	}
  }

  /**
   * Called by the servlet framework to initialize the servlet
   */
  public void init() 
  {
	try
	  {
		super.init();
		// Each DTD class is loaded once and cached in a static field owned by this class.
		setDtd((queryDtdClass == null) ? 
			   (queryDtdClass = loadClass("com.eltelor.dts.dtd.query.DTD")) : queryDtdClass,
			   "http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd", "thesaurusconcept.dtd");
		setDtd((commonDtdClass == null) ? 
			   (commonDtdClass = loadClass("com.eltelor.dts.dtd.common.DTD")): commonDtdClass,
			   "http://eltelor.com/dtd/dts/common/dtsconcept.dtd", "dtsconcept.dtd");
	  }
	catch (Exception ex)
	  {
		log("failed to init application object", ex);
	  }
  }
    
  /**
   * Add a Concept.
   */
  public String addConcept(Document doc, Permissions perm) {
	// The cast requires perm to be a DTSPermission, otherwise ClassCastException is thrown.
	return processRequest(doc, (DTSPermission)perm);
  }

  /**
   * Delete a Concept.
   */
  public String deleteConcept(Document doc, Permissions perm) {
	return processRequest(doc, (DTSPermission)perm);
  }

  /**
   * Update a Concept.
   */
  public String updateConcept(Document doc, Permissions perm) {
	return processRequest(doc, (DTSPermission)perm);
  }


  /**
   * Only the three mutating concept actions are handled here. Every other action goes to the
   * superclass.
   */
  protected String handleRequest(String action, Element root, DTSPermission perm) throws Exception {
	String response = "";
	if(action.equals("addConcept")) {
	  response = thesaurusConceptDb().addConcept(root, perm);
	}
	else if(action.equals("deleteConcept")) {
	  response = thesaurusConceptDb().deleteConcept(root, perm);
	}
	else if(action.equals("updateConcept")) {
	  response = thesaurusConceptDb().updateConcept(root, perm);
	}
	else {
	  response = super.handleRequest(action, root, perm);
	}
	return response;
  }


  /**
   * Loads a DTD class by name.
   */
  static Class loadClass(String name) {
	try {
	  return Class.forName(name);
	}
	catch (ClassNotFoundException ex) {
	  // Rethrown as an unchecked error with the cause attached.
	  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
	}
  }

  static Class queryDtdClass;
  static Class commonDtdClass;

}
