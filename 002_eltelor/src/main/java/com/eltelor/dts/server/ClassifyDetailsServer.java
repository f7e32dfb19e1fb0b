/*
 * Server application that answers per-namespace requests about classification state through a
 * ClassifyDetailsDb. processDTSRequest parses the DTSRequest, picks a branch by request type, and
 * either wraps a result in a DTSResponse or returns the database's XML string directly. SQL errors
 * that indicate a bad connection mark the server invalid and escalate; other errors come back as
 * marshalled error text.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ClassifyDetailsDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * A server application that maintains additional information for classify.
 */

public class ClassifyDetailsServer extends DTSBaseServer {

	@Override
	public void init ()
	{
		// A failure in superclass setup is only logged, so init returns normally.
		try {
			super.init();
		} catch (Exception e) {
			log("failed to init application object",e);
		}   
	}

	@Override
	protected BasicDb db() throws SQLException
	{
		if(db==null) throw dbInitException();
		return db;
	}
    
    protected ClassifyDetailsDb classifyDb() throws SQLException {
    	if (db == null) throw dbInitException();
    	return (ClassifyDetailsDb)db;
    }

	@Override
	protected void initDbs(Connection c)
	{
		// Assigned without a try; db() and classifyDb() throw the stored init exception only while
		// db is still null.
		db = new ClassifyDetailsDb(c);
	}
    
    @Override
    public String processDTSRequest(Document doc, Permissions permit) {
    	String res = null;
    	try {
			DTSRequest req = DTSRequest.getRequest(doc);
			String type = req.getRequestType();
			if (type.equals("getClassifyDetail"))
			{
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				// map stays null when getClassifyDetail returns null, so the client receives a
				// null value rather than an empty map.
				HashMap map = null;
				ClassifyDetailsDb.ClassifyDetailItem item = classifyDb().getClassifyDetail(namespaceId);
				if (item != null) {
					map = new HashMap();
	                // The map carries two keys: classifyRequired as a Boolean and classifiedLastAt
	                // as a Long.
	                map.put("classifyRequired", new Boolean(item.isClassifyRequired()));
					map.put("classifiedLastAt", new Long(item.getClassifiedLastAt()));
				}
				DTSResponse response = new DTSResponse();
				response.setSerializer(req.getSerializer());
				response.setValue(map);
				res = response.toXML();
			}
			else if (type.equals("getCycleErrors"))
			{
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				// This and the next branches return the database's string as is, with no
				// DTSResponse wrapper.
				res = classifyDb().getCycleErrors(namespaceId);
			}
			else if (type.equals("getEqErrors"))
			{
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				res = classifyDb().getEqErrors(namespaceId);
			}
			else if (type.equals("getNoKindConcepts"))
			{
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				res = classifyDb().getNoKindConcepts(namespaceId);
			}
			else if (type.equals("getNoParentConcepts"))
			{
				int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
				res = classifyDb().getNoParentConcepts(namespaceId);
			}
    	} catch (SQLException sqlex) {
    		// A bad connection is flagged with setValidConnection(false) and thrown as
    		// BadConnectionException so the caller sees it; other SQL errors become an error
    		// string.
    		if (DbConnExceptionVerifier.getInstance().isBadConnectionException (sqlex)){
    			setValidConnection (false);
    			throw new BadConnectionException (sqlex);
    		} else
    			return errorMarshaller().marshal(sqlex);
    	}catch (TransformerException tex) { 
			return errorMarshaller().marshal(tex);
    	}catch (IOException iox) {
			return errorMarshaller().marshal(iox);
    	}
    // A request type that matches no branch reaches here with res still null.
    return res;
	}

}
