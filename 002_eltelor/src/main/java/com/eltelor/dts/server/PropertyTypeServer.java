/*
 * Serves property-type requests over a PropertyTypeDb, building on the qualifier-type server. init
 * registers the common property DTD and the property-type query DTD after the superclass setup.
 * The add, delete, update and find entry points call the inherited processRequest, and
 * handleRequest dispatches those four tag names to the db while leaving other tags to
 * QualifierTypeServer. handleDTSRequest answers isPropertyTypeUsed itself and delegates every
 * other DTS request type.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.PropertyTypeDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTS application object for property types.
 */

public class PropertyTypeServer extends QualifierTypeServer
{
	public void init()
	{
		// Only Exception is caught, so a NoClassDefFoundError from loadClass still leaves init.
		try
		{
			super.init();
			setDtd(commonDtdClass == null ? commonDtdClass = loadClass("com.eltelor.dts.dtd.common.DTD") : commonDtdClass,
				"http://eltelor.com/dtd/dts/common/property.dtd",
				"property.dtd");
			setDtd(queryDtdClass == null ? queryDtdClass = loadClass("com.eltelor.dts.dtd.query.DTD") : queryDtdClass,
				"http://eltelor.com/dtd/dts/query/propertytype.dtd",
				"propertytype.dtd");
		}
		catch (Exception e)
			{ log("failed to init application object", e); }
	}

	protected BasicDb db() throws SQLException
	{
		if (db == null)
			throw dbInitException();
		return db;
	}

	protected PropertyTypeDb propertyTypeDb() throws SQLException
	{
		// db is null after a failed initDbs; the cast below holds because initDbs here only
		// assigns a PropertyTypeDb.
		if (db == null)
			throw dbInitException();
		return (PropertyTypeDb)db;
	}

	protected void initDbs(Connection con)
	{
		// If construction fails, db is not assigned and the exception is stored for later db calls
		// to throw.
		try
			{ db = new PropertyTypeDb(con); }
		catch (SQLException e)
			{ setDbInitException(e); }
	}

	public String addPropertyType(Document d, Permissions permissions)
	{
		// The cast requires DTSPermission objects; any other Permissions type throws
		// ClassCastException.
		return processRequest(d, (DTSPermission)permissions);
	}

	public String deletePropertyType(Document d, Permissions permissions)
	{
		return processRequest(d, (DTSPermission)permissions);
	}

	public String updatePropertyType(Document d, Permissions permissions)
	{
		return processRequest(d, (DTSPermission)permissions);
	}

    public String findPropertyType(Document d, Permissions permissions)
    {
    	return processRequest(d, (DTSPermission)permissions);
    }

    protected String handleRequest(String tagName, Element requestElement, DTSPermission permission) throws Exception
    {
    	String result = "";

    	// findPropertyType is the only one of the four db calls that is not given the permission.
    	if (tagName.equals("addPropertyType"))
    		result = propertyTypeDb().addPropertyType(requestElement, permission);
    	else if (tagName.equals("deletePropertyType"))
    		result = propertyTypeDb().deletePropertyType(requestElement, permission);
    	else if (tagName.equals("updatePropertyType"))
    		result = propertyTypeDb().updatePropertyType(requestElement, permission);
    	else if (tagName.equals("findPropertyType"))
    		result = propertyTypeDb().findPropertyType(requestElement);
     	else
     		result = super.handleRequest(tagName,requestElement,permission);

    	return result;
    }
    
	protected DTSResponse handleDTSRequest(DTSRequest req, DTSPermission permission) throws Exception
	{
		DTSResponse response = new DTSResponse();
		response.setSerializer(req.getSerializer());
		if( req.getRequestType().equals("isPropertyTypeUsed"))
		{
			// namespaceId and id are required. attachesTo and valueSize are passed on as given,
			// which is null when they are absent.
			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
			int id = ((Integer)req.getParameter("id")).intValue();
			String attachesTo = (String)req.getParameter("attachesTo");
			String valueSize = (String)req.getParameter("valueSize");
			boolean status = propertyTypeDb().isPropertyTypeUsed(namespaceId, id, attachesTo, valueSize);
			response.setValue(new Boolean(status));
		}
		else
			response = super.handleDTSRequest(req,permission);
		return response;
	}

	static Class loadClass(String s)
	{
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

	/**
	 * Static caches shared by all instances, loaded on the first init.
	 */
	static Class commonDtdClass;
	static Class queryDtdClass;
}
