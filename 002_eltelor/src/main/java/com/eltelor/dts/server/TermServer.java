/*
 * Serves term and term-property requests against a TermDb. initDbs opens the TermDb on the
 * servlet's connection, and init registers the common and query term DTDs. Each public entry
 * method casts the permissions to DTSPermission and passes the document to the inherited
 * processRequest. handleRequest maps an action name to the matching TermDb call and passes any
 * other action up to the superclass. db() and termdb() throw dbInitException() until initDbs has
 * stored a database.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.TermDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Title:        TermServer
 * Description:  provides DTS services for Terms
 */

public class TermServer extends PropertyTypeServer
{
  /**
   * Provides access to the basic database object.
   */

  protected BasicDb db() throws SQLException
  {
	if(db == null) throw dbInitException();

	return db;
  }

  /**
   * Provides access to the DTS Term database object.
   */

  protected TermDb termdb() throws SQLException
  {
	if(db == null) throw dbInitException();

	// The cast holds because initDbs in this class stores a TermDb.
	return (TermDb)db;
  }


  /**
   * Initializes DTS database objects
   * @param conn the database connection to be used by this servlet
   */
  protected void initDbs(Connection conn)
  {
	try
	  {
		db = new TermDb(conn);
	  }
	catch (SQLException ex)
	  {
		// The SQLException is recorded instead of thrown and no TermDb is stored, so later
		// accessor calls throw dbInitException().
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
		// Both DTDs use the file name term.dtd but come from different DTD classes under different
		// URIs. These static class fields belong to TermServer alone and are separate from the
		// same-named fields in the other server classes.
		setDtd((commonDtdClass == null) ? (commonDtdClass = loadClass("com.eltelor.dts.dtd.common.DTD")): commonDtdClass, "http://eltelor.com/dtd/dts/common/term.dtd", "term.dtd");
		setDtd((queryDtdClass == null) ? (queryDtdClass = loadClass("com.eltelor.dts.dtd.query.DTD")): queryDtdClass, "http://eltelor.com/dtd/dts/query/term.dtd", "term.dtd");			  
	  }
	catch (Exception ex)
	  {
		log("failed to init application object", ex);
	  }
  }


   /**
    * All ten entry methods share this body, so none of them chooses the operation itself. A
    * Permissions object that is not a DTSPermission throws ClassCastException at this cast.
    */
   public String addTerm(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String deleteTerm(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String updateTerm(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String findTerm(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String addProperty(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String deleteProperty(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String updateProperty(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String fetchProperties(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String getPropertyType(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String searchTerm(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }
  
   protected String handleRequest(String action, Element root, DTSPermission perm) throws Exception
   {
       String response = "";

       // The add, delete and update actions pass perm on to TermDb. findTerm, fetchProperties,
       // getPropertyType and searchTerm call TermDb without it.
       if(action.equals("addTerm")) {
	       response = termdb().addTerm(root, perm);
       }
       else if(action.equals("deleteTerm")) {
	       response = termdb().deleteTerm(root, perm);
       }
       else if(action.equals("updateTerm")) {
	       response = termdb().updateTerm(root, perm);
       }
       else if(action.equals("findTerm")) {
	       response = termdb().findTerm(root);
       }
       else if(action.equals("addProperty")) {
	       response = termdb().addProperty(root, perm);
       }
       else if(action.equals("deleteProperty")) {
	       response = termdb().deleteProperty(root, perm);
       }
       else if(action.equals("updateProperty")) {
	       response = termdb().updateProperty(root, perm);
       }
       else if(action.equals("fetchProperties")) {
	       response = termdb().fetchProperties(root);
       }
       else if(action.equals("getPropertyType")) {
	       response = termdb().getPropertyType(root);
       }
       else if(action.equals("searchTerm")) {
	       response = termdb().searchTerm(root);
       }
       else {
		 // Any action not named above is left to the superclass, and its result is returned
		 // unchanged.
		 response = super.handleRequest(action, root, perm);
	   }

	   return response;

   }

  /**
   * Loads a DTD class by name.
   */
  static Class loadClass(String name)
  {
	try
	  {
		return Class.forName(name);
	  }
	catch (ClassNotFoundException ex)
	  {
		// Wrapping the failure in NoClassDefFoundError makes a missing DTD class an Error, which
		// the catch (Exception) in init does not catch, so init fails instead of logging.
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
	  }
  }

  static Class queryDtdClass;
  static Class commonDtdClass;

}
