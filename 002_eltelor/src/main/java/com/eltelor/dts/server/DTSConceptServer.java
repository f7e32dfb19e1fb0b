/*
 * Handles concept and property requests, using a DTSConceptDb as its database wrapper and
 * forwarding association work to a private AssociationServer. init sets up the base server, then
 * the association server, registers three DTDs and finally gives the association server the
 * inherited connection. Concept and property entry points go through the inherited processRequest.
 * handleRequest picks the DTSConceptDb call by root tag, passes permissions only to the three
 * property edits, and defers any other tag to the parent.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSConceptDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTSConceptServer extends PropertyTypeServer
{

  private AssociationServer assocServer;

public DTSConceptServer() {
  assocServer = new AssociationServer();
    
}

public void init() {
  try {
    super.init();
    // The association server is initialised after this server's own setup but receives conn only
    // at the end of the try. A failure in any earlier step skips its initDbs call.
    assocServer.init();
    // register the dtd
    setDtd(dtdClass != null ? dtdClass : (dtdClass = classForName("com.eltelor.dts.dtd.DTD")), "http://eltelor.com/dtd/dts/query.dtd", "query.dtd");
	// queryDtdClass is resolved once here and reused by the next registration.
	setDtd(queryDtdClass != null ? queryDtdClass : (queryDtdClass = classForName("com.eltelor.dts.dtd.query.DTD")), "http://eltelor.com/dtd/dts/query/association.dtd", "association.dtd");
	setDtd(queryDtdClass != null ? queryDtdClass : (queryDtdClass = classForName("com.eltelor.dts.dtd.query.DTD")), "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", "dtsconcept.dtd");
	assocServer.initDbs(conn);
  }catch(java.sql.SQLException se){
    this.log("failed to assoication db", se);
  }catch(Exception e) {
    this.log("failed to init application object", e);
  }
}

protected BasicDb db() throws SQLException
{
  if(db == null) throw dbInitException();
  return db;
}

protected DTSConceptDb dtsConceptDb() throws SQLException
{
  if(db == null) throw dbInitException();
  return (DTSConceptDb)db;
}

protected void initDbs(Connection conn) 
{
  // A SQLException is recorded rather than thrown, leaving db null, so the next db() or
  // dtsConceptDb() call throws dbInitException().
  try {
    db = new DTSConceptDb(conn);
  }catch(SQLException ex){ 
    this.setDbInitException(ex);
  }
}

public String findConcepts(Document xmlRequest, Permissions perms)
{
  // Casting perms to DTSPermission fails with ClassCastException if a different Permissions type
  // is passed in.
  return processRequest(xmlRequest, (DTSPermission)perms);
}

public String getPropertyTypes(Document xmlRequest, Permissions perms)
{
  return processRequest(xmlRequest, (DTSPermission)perms);
}		

public String processAssociation(Document xmlRequest, Permissions perms)
{
   return assocServer.processAssociation(xmlRequest, perms);
}

public String updateAssociation(Document xmlRequest, Permissions perms)
{
   return assocServer.updateAssociation(xmlRequest, perms);
}

public String setPreferredTerm(Document xmlRequest, Permissions perms)
{
   return assocServer.setPreferredTerm(xmlRequest, (DTSPermission)perms);
}					

public String addProperty(Document xmlRequest, Permissions perms)
{
  return processRequest(xmlRequest, (DTSPermission)perms);
}		

public String deleteProperty(Document xmlRequest, Permissions perms)
{
  return processRequest(xmlRequest, (DTSPermission)perms);
}		

public String updateProperty(Document xmlRequest, Permissions perms)
{
  return processRequest(xmlRequest, (DTSPermission)perms);
}		


protected String handleRequest(String tag, Element root, DTSPermission perms)  throws Exception {
	// handle concept specific commands, delegate the rest
	String result="";

// findConcepts and getPropertyTypes read only the request element; the add, delete and update
// property calls also take perms.
if(tag.equals("findConcepts"))
  {
	      result = dtsConceptDb().findConcepts(root);
  }
  else if(tag.equals("getPropertyTypes"))
  {
    result = dtsConceptDb().getPropertyTypes(root);
  } else if(tag.equals("addProperty"))
  {
      result = dtsConceptDb().addProperty(root, perms);
  } else if(tag.equals("deleteProperty"))
  {
      result = dtsConceptDb().deleteProperty(root, perms);
  } else if(tag.equals("updateProperty"))
  {
      result = dtsConceptDb().updateProperty(root, perms);
  }
  else result = super.handleRequest(tag, root, perms);

  return result;
}

// DTD classes, resolved lazily on first use

static Class dtdClass;

static Class queryDtdClass;

static Class classForName(String name)
{
  try {
    return Class.forName(name);
  } catch (ClassNotFoundException e) {
    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
  }
}

}
