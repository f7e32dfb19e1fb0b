/*
 * Serves license lookups over XML, backed by a DTSCommonDb that initDbs stores in the inherited db
 * field. init registers the common and license DTDs after the base setup. getLicense and
 * getAllLicenses go through processRequest, which picks the query by the request's root tag.
 * processDTSRequest answers getSchemaVersion itself and hands every other request type to the base
 * server. In both paths, a SQLException the verifier classes as a lost connection marks the
 * connection invalid and is rethrown; any other SQLException becomes the marshalled error
 * response.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSCommonDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTSCommonServer extends DTSBaseServer
{

public DTSCommonServer() {

}

public void init() {
  try {
    // Base setup runs first. An Exception from it or from DTD registration is only logged, so the
    // server keeps running without those DTDs.
    super.init();
    
    // register the dtd
    setDtd(commonDtdClass != null ? commonDtdClass : (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")), "http://eltelor.com/dtd/dts/common/common.dtd", "common.dtd");
	// The DTD class is looked up on first use and cached in the static field. A missing class
	// surfaces as NoClassDefFoundError, an Error that the catch below does not intercept.
	setDtd(queryDtdClass != null ? queryDtdClass : (queryDtdClass = classForName("com.eltelor.dts.dtd.query.DTD")), "http://eltelor.com/dtd/dts/query/license.dtd", "license.dtd");

  }catch(Exception e) {
    this.log("failed to init application object", e);
  }
}

protected BasicDb db() throws SQLException
{
  // db stays null until initDbs runs, so callers get dbInitException() thrown instead of a
  // NullPointerException.
  if(db == null) throw dbInitException();
  return db;
}

protected DTSCommonDb dtsCommonDb() throws SQLException
{
  if(db == null) throw dbInitException();
  return (DTSCommonDb)db;
}

/**
 * Creates the database wrapper for the given connection.
 */
 
protected void initDbs(Connection conn) 
{
  db = new DTSCommonDb(conn);
}

public String getLicense(Document xmlRequest, Permissions perms)
{
	return processRequest(xmlRequest);
}

public String getAllLicenses(Document xmlRequest, Permissions perms)
{
	return processRequest(xmlRequest);
}

private String processRequest(Document xmlRequest) {
  // An unrecognised root tag leaves this empty string as the response.
  String result = "";

  Element root = xmlRequest.getDocumentElement();
  String tag = root.getTagName();

  try {

  	if(tag.equals("getLicense")){
		result = dtsCommonDb().retreiveLicense(root);
		
	} else if (tag.equals("getAllLicenses")) {
		result = dtsCommonDb().retreiveAllLicenses(root);
	}

  }catch(SQLException ex) {
  if(DbConnExceptionVerifier.getInstance().isBadConnectionException(ex)){
     // The connection is flagged invalid before the unchecked BadConnectionException propagates.
     // Only SQL errors that are not connection failures are turned into an error response.
     setValidConnection(false);
     throw new BadConnectionException(ex);
  } else { 
     result = errorMarshaller().marshal(ex);
  }

  }
  return result;
}


// DTD classes, resolved lazily on first use

static Class commonDtdClass;

static Class queryDtdClass;

static Class classForName(String name)
{
  try {
    return Class.forName(name);
  } catch (ClassNotFoundException e) {
    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
  }
}

public String processDTSRequest(Document xmlRequest, Permissions perms)
{
   String responseXML = null;
   
   DTSRequest outerReq = null;
   try
      {
      outerReq = DTSRequest.getRequest(xmlRequest);
      String type = outerReq.getRequestType();
      // Only getSchemaVersion is answered here; its schemaName parameter selects which schema's
      // version the database returns.
      if (type.equals("getSchemaVersion"))
        {
	      
        String schemaName = (String)outerReq.getParameter("schemaName");
        String schema = dtsCommonDb().getSchemaVersion(schemaName);
        DTSResponse resp = new DTSResponse();
        // The reply is encoded with the same serializer the incoming request carried.
        resp.setSerializer(outerReq.getSerializer());
        resp.setValue(schema);
        // return response document
        responseXML = resp.toXML();
      } else {
        responseXML = super.processDTSRequest(xmlRequest, perms);
      }
    }catch(SQLException ex) {
       if(DbConnExceptionVerifier.getInstance().isBadConnectionException(ex)){
         setValidConnection(false);
         throw new BadConnectionException(ex);
       } else {
         responseXML = errorMarshaller().marshal(ex);
       }
       
    } catch ( TransformerException e ) {
      // Transformer and I/O failures are returned as error markup rather than thrown to the
      // caller.
      responseXML = errorMarshaller().marshal(e);
    } catch ( IOException e ) {
      responseXML = errorMarshaller().marshal(e);
    }
    
    return responseXML;
  }  
}
