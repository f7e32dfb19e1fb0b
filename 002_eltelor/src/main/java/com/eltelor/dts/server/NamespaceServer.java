/*
 * Serves namespace, authority and content version requests. Each of the nine request methods hands
 * the request document and the caller's permission, cast to DTSPermission, to processRequest.
 * handleRequest maps the action name to the matching NamespaceServerDb method, whose returned
 * string becomes the response. initDbs has to run before any request, because the db accessors
 * throw dbInitException while db is still null.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.NamespaceServerDb;
import com.eltelor.dts.dtd.query.DTD;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Title:        NamespaceServer
 * Description:  provides DTS services for namespaces, authorities and content versions
 *               (protocol version DTS:011, requests of query/namespace.dtd)
 */
public class NamespaceServer extends DTSBaseServer
{
  /**
   * Provides access to the basic database object.
   */
  protected BasicDb db() throws SQLException
  {
	// initDbs sets db. Until it has run, every request fails here with the base class's init
	// exception instead of a NullPointerException further on.
	if(db == null) throw dbInitException();

	return db;
  }

  /**
   * Provides access to the namespace database object.
   */
  protected NamespaceServerDb namespaceDb() throws SQLException
  {
	if(db == null) throw dbInitException();

	// The cast holds because initDbs stores a NamespaceServerDb. A subclass that stored another
	// BasicDb would fail here with ClassCastException.
	return (NamespaceServerDb)db;
  }

  /**
   * Initializes DTS database objects
   * @param conn the database connection to be used by this server
   */
  protected void initDbs(Connection conn)
  {
	db = new NamespaceServerDb(conn);
  }

  /**
   * Registers the request DTD.
   */
  public void init()
  {
	try
	  {
		super.init();
		// This runs after super.init, so the base setup is already in place. A failure in either
		// step is only logged, so init still returns normally, but without this DTD registered.
		setDtd(DTD.class, "http://eltelor.com/dtd/dts/query/namespace.dtd", "namespace.dtd");
	  }
	catch (Exception ex)
	  {
		log("failed to init application object", ex);
	  }
  }

   public String getNamespaces(Document doc, Permissions perm)
	 {
	   // The cast throws ClassCastException if the permission passed in is not a DTSPermission.
	   // The same holds for every request method below.
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String findNamespace(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String addNamespace(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String updateNamespace(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String deleteNamespace(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String getVersions(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String getAuthorities(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String addAuthority(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   public String deleteAuthority(Document doc, Permissions perm)
	 {
	   return processRequest(doc, (DTSPermission)perm);
	 }

   /**
    * Unmatched actions are passed to the superclass.
    */
   protected String handleRequest(String action, Element root, DTSPermission perm) throws Exception
   {
       String response = "";

       // Action names are compared exactly and are case sensitive, so "GetNamespaces" would not
       // match here and would go on to the base class.
       if(action.equals("getNamespaces")) {
	       response = namespaceDb().getNamespaces(root);
       }
       else if(action.equals("findNamespace")) {
	       response = namespaceDb().findNamespace(root);
       }
       else if(action.equals("addNamespace")) {
	       response = namespaceDb().addNamespace(root);
       }
       else if(action.equals("updateNamespace")) {
	       response = namespaceDb().updateNamespace(root);
       }
       else if(action.equals("deleteNamespace")) {
	       response = namespaceDb().deleteNamespace(root);
       }
       else if(action.equals("getVersions")) {
	       response = namespaceDb().getVersions(root);
       }
       else if(action.equals("getAuthorities")) {
	       response = namespaceDb().getAuthorities(root);
       }
       else if(action.equals("addAuthority")) {
	       response = namespaceDb().addAuthority(root);
       }
       else if(action.equals("deleteAuthority")) {
	       response = namespaceDb().deleteAuthority(root);
       }
       else {
		 // Any action not matched above is handled by DTSBaseServer, which lets the shared actions
		 // work on this server too.
		 response = super.handleRequest(action, root, perm);
	   }

	   return response;
   }
}
