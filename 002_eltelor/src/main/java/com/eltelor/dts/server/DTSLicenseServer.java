/*
 * Answers license requests from a DTSCommonDb wrapper that initDbs creates in the inherited db
 * field. init registers the common and license DTDs after the base setup. Both public entry points
 * go through processRequest, which chooses the query by root tag. Lost-connection SQL errors
 * invalidate the connection and are rethrown; other SQL errors are marshalled into the response.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSCommonDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DTSLicenseServer extends DTSBaseServer
{

public DTSLicenseServer() {

}

public void init() {
  try {
    super.init();
    
    // register the dtd
    setDtd(commonDtdClass != null ? commonDtdClass : (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")), "http://eltelor.com/dtd/dts/common/common.dtd", "common.dtd");
	setDtd(queryDtdClass != null ? queryDtdClass : (queryDtdClass = classForName("com.eltelor.dts.dtd.query.DTD")), "http://eltelor.com/dtd/dts/query/license.dtd", "license.dtd");

  }catch(Exception e) {
    this.log("failed to init application object", e);
  }
}

protected BasicDb db() throws SQLException
{
  // Until initDbs assigns db, both accessors throw dbInitException() instead of returning null.
  if(db == null) throw dbInitException();
  return db;
}

protected DTSCommonDb licenseDb() throws SQLException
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

private String processRequest(Document xmlRequest){
	
	// Returned unchanged when the root tag is neither getLicense nor getAllLicenses.
	String result = "";

	Element root = xmlRequest.getDocumentElement();
	String tag = root.getTagName();

	try {

		if(tag.equals("getLicense")) {
		    result = licenseDb().retreiveLicense(root);
		} else if (tag.equals("getAllLicenses")) {
			result = licenseDb().retreiveAllLicenses(root);
		}

	}catch(SQLException ex) {
    if(DbConnExceptionVerifier.getInstance().isBadConnectionException(ex)){    
        // The connection is flagged invalid before the unchecked BadConnectionException leaves the
        // method, so this case is never turned into an error response.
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
    // initCause keeps the ClassNotFoundException as the cause of the NoClassDefFoundError.
    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
  }
}
}
