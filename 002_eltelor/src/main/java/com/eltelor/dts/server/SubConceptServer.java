/*
 * Serves subconcept queries. init registers the class-query and namespace DTDs, initDbs opens a
 * SubConceptDb on the given connection, and both public entry points hand the document to
 * processRequest, which picks the SubConceptDb call from the root element's tag name. initDbs must
 * have stored the shared db field before any request; until then db() and subConceptDb() throw
 * whatever dbInitException() returns.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.SubConceptDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SubConceptServer extends OntylogConceptServer 
{

	public void init() {
		try {
		  super.init();
		  // Each DTD class is loaded once and cached in a static field, so a later init call
		  // reuses the cached class.
		  setDtd((queryDtdClass == null) ? 
		  (queryDtdClass = loadClass("com.eltelor.dts.dtd.query.DTD")) : queryDtdClass, 
		  "http://eltelor.com/dtd/dts/query/classquery.dtd", "classquery.dtd");
		  setDtd((commonDtdClass == null) ? 
		  (commonDtdClass = loadClass("com.eltelor.dts.dtd.common.DTD")): commonDtdClass, 
		  "http://eltelor.com/dtd/dts/common/namespace.dtd", "namespace.dtd");
		}
		catch (Exception ex) {
		  log("failed to init application object", ex);
		}
	  }
	  
	protected BasicDb db() throws SQLException {
		if(db == null) throw dbInitException();
		return db;
	}
	  
	protected SubConceptDb subConceptDb() throws SQLException {
		if(db == null) throw dbInitException();
		// The cast holds because initDbs in this class stores a SubConceptDb.
		return (SubConceptDb)db;
	}
	  
	  protected void initDbs(Connection conn) {
		try {
		  db = new SubConceptDb(conn);
		}
		catch (SQLException ex) {
		  setDbInitException(ex);
		}
	  }
	  

	  
	  public String getSubConcepts(Document doc, Permissions perm) {
		return processRequest(doc);
	  }

	  public String isSubConcept(Document doc, Permissions perm) {
		return processRequest(doc);
	  }  
	  
	  private String processRequest(Document doc) {
		String response = "";
		Element root = doc.getDocumentElement();
		String reqType = root.getTagName();
		// A root tag other than isSubConcept or getSubConcepts matches neither branch, and the
		// method returns the empty string.
		try {
		  if(reqType.equals("isSubConcept")) {
			response = subConceptDb().isSubConcept(root);
		  }
		  else if(reqType.equals("getSubConcepts")) {
			response = subConceptDb().getSubConcepts(root);
		  }		  
		}
		catch (SQLException ex) { 
		  // A broken connection marks this server invalid and leaves as BadConnectionException,
		  // which is unchecked because no throws clause names it; other SQL errors become a
		  // marshalled error string.
		  if(DbConnExceptionVerifier.getInstance().isBadConnectionException(ex)) {
			setValidConnection(false);
			throw new BadConnectionException(ex);
		  } else {
			response = errorMarshaller().marshal(ex);
		  }
		}
		catch (XMLException ex) { response = errorMarshaller().marshal(ex); }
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
		  // NoClassDefFoundError is an Error, not an Exception, so the catch in init does not log
		  // it, and a missing DTD class propagates out of init.
		  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	  }

	  static Class queryDtdClass;
	  static Class commonDtdClass;

}
