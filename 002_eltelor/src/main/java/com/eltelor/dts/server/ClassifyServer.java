/*
 * Server application that runs classification of a namespace on request. init requires an
 * application argument and builds the ClassifyDb from the inherited connection and that argument;
 * processDTSRequest handles the single request type classifyByNamespaceId and returns its boolean
 * status in a DTSResponse. Unlike the details server, a failed init is rethrown, so the failure
 * reaches the caller of init.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.BadConnectionException;
import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.ClassifyDb;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public class ClassifyServer extends DTSBaseServer {

    @Override
	public void init ()
    {
        try {
            super.init();
            String[] args = getApplicationArgs();
            // Only args[0] is read; with no arguments init fails with IllegalArgumentException.
            if (args == null || args.length == 0) {
                throw new IllegalArgumentException("Please specify rtc connection properties");
            }
            db = new ClassifyDb(conn, args[0]);
        } catch (RuntimeException e) {
			log("failed to init application object",e);
            throw e;
        } catch (Exception e) {
			log("failed to init application object",e);
            throw new RuntimeException(e);
        }   
    }

    @Override
	protected BasicDb db() throws SQLException
    {
        if(db==null) throw dbInitException();
        return db;
    }
    
    protected ClassifyDb classifyDb() throws SQLException {
    	if (db == null) throw dbInitException();
    	return (ClassifyDb)db;
    }

    @Override
    protected void loadResource() throws Exception { 
        // Both DAO names are loaded here; the superclass loadResource is not called.
        BasicDb.loadDAO("oracle");
        BasicDb.loadDAO("sql2k");
    }

    @Override
    public String processDTSRequest(Document doc, Permissions permit) {
    	String res = null;
    	try {
    		DTSRequest req = DTSRequest.getRequest(doc);
    		String type = req.getRequestType();
    		if (type.equals("classifyByNamespaceId")) {
    			int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
    			// status is boxed to Boolean when set as the response value; any other request
    			// type returns null.
    			boolean status = 
    				classifyDb().classifyByNamespaceId(namespaceId, (DTSPermission)permit);
    			DTSResponse response = new DTSResponse();
    			response.setSerializer(req.getSerializer());
    			response.setValue(status);
    			res = response.toXML();
    		}
    	} catch (SQLException sqlex) {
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
    	
    	return res;
    }

	/**
	 * Returns the inherited app_args field; init reads its first element.
	 */
	protected String[] getApplicationArgs() {
		return app_args;
	}
}
