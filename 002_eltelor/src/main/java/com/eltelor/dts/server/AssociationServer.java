/*
 * Server application for association types and concept associations. init registers the DTDs its
 * XML uses, initDbs builds the AssociationDb that requests go through, and the public tag methods
 * hand each document to processRequest. handleRequest routes by method name to the matching
 * AssociationDb call, and handleDTSRequest answers isAssociationTypeUsed; any name it does not
 * recognise is passed to QualifierTypeServer. If initDbs failed, the stored init exception is
 * thrown on each later database access instead.
 */
package com.eltelor.dts.server;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.dts.db.AssociationDb;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.dtd.common.DTD;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AssociationServer extends QualifierTypeServer {
    @Override
    public void init() {
        try {
            // Superclass setup runs first; an exception here or in the DTD registration is logged
            // and not rethrown, so init returns normally.
            super.init();
            // Each call passes a DTD's system identifier, its file name and the DTD class of its
            // package, common for the type DTD and query for the two request DTDs.
            setDtd(DTD.class, "http://eltelor.com/dtd/dts/common/associationtype.dtd", "associationtype.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/association.dtd", "association.dtd");
            setDtd(com.eltelor.dts.dtd.query.DTD.class, "http://eltelor.com/dtd/dts/query/associationquery.dtd", "associationquery.dtd");
        } catch (Exception e) {
            log("failed to init application object", e);
        }
    }

    @Override
	protected BasicDb db() throws SQLException {
        // A failed initDbs leaves db null, so the saved exception is thrown here rather than a
        // NullPointerException later.
        if (db == null) throw dbInitException();
        return db;
    }
    
    protected AssociationDb associationDb() throws SQLException {
    	if (db == null) throw dbInitException();
    	// The cast holds because initDbs in this class only assigns an AssociationDb.
    	return (AssociationDb)db;
    }

    @Override
	protected void initDbs(Connection c) {
    	try{
    		// A construction error is not thrown; setDbInitException keeps it for db() and
    		// associationDb() to report on later requests.
    		db = new AssociationDb(c);
    	}catch(SQLException e){
	    	setDbInitException(e);
    	}
    }
    
    //special tag handling:
    public String addAssociationType(Document doc, Permissions permit) {
        // Each tag method casts the Permissions to DTSPermission, so any other Permissions type
        // fails with ClassCastException before processing.
        return processRequest(doc, (DTSPermission)permit);
    }
    
    public String deleteAssociationType(Document doc, Permissions permit) {
    	return processRequest(doc, (DTSPermission)permit);
    }
    
    public String updateAssociationType(Document doc, Permissions permit)
    {
    	return processRequest(doc, (DTSPermission)permit);
    }

    public String getAssociationType(Document doc, Permissions permit) {
        return processRequest(doc, (DTSPermission)permit);
    }

    public String addConceptAssociation(Document doc, Permissions permit) {
        return processRequest(doc, (DTSPermission)permit);
    }

    public String deleteConceptAssociation(Document doc, Permissions permit) {
        return processRequest(doc, (DTSPermission)permit);
    }

    public String processAssociation(Document doc, Permissions permit) {
    	return processRequest(doc, (DTSPermission)permit);
    }

    public String updateAssociation(Document doc, Permissions permit) {
        return processRequest(doc, (DTSPermission)permit);
    }

    public String findAssociation(Document doc, Permissions permit) {
        return processRequest(doc, (DTSPermission)permit);
    }

    public String getAssociationTypes(Document doc, Permissions permit) {
        return processRequest(doc, (DTSPermission)permit);
    }

    public String getAssociationTypesInNamespace(Document doc, Permissions permit) {
    	return processRequest(doc, (DTSPermission)permit);
    }

    public String getSynonymTypes(Document doc, Permissions permit) {
    	return processRequest(doc, (DTSPermission)permit);
    }
    
    
    public String setPreferredTerm(Document doc, Permissions permit) {
    	return processRequest(doc, (DTSPermission)permit);
    }
    
    @Override
	protected String handleRequest(String method, Element element, DTSPermission permit) throws Exception {
		// The add, delete, update, process and setPreferredTerm operations pass permit down to
		// AssociationDb, while the get and find operations pass only the element.
		String res = "";
		 if (method.equals("addAssociationType")) {
    	res = associationDb().addAssociationType(element,permit);
        }
        else if (method.equals("deleteAssociationType")) {
        	res = associationDb().deleteAssociationType(element,permit);
        }
	else if (method.equals("updateAssociationType")) {
        	res = associationDb().updateAssociationType(element,permit);
        }
        else if (method.equals("getAssociationType")) {
        	res = associationDb().getAssociationType(element);
        }
        else if (method.equals("processAssociation")) {
        	res = associationDb().processAssociation(element,permit);
        }
        else if (method.equals("updateAssociation")) {
        	res = associationDb().updateAssociation(element,permit);
        }
        else if (method.equals("findAssociation")) {
        	res = associationDb().findAssociation(element);
        }
        else if (method.equals("getAssociationTypes")) {
        	res = associationDb().getAssociationTypes(element);
        }
        else if (method.equals("getAssociationTypesInNamespace")) {
	    res = associationDb().getAssociationTypesInNamespace(element);
        }
        else if (method.equals("getSynonymTypes")) {
	    res = associationDb().getSynonymTypes(element);
        }
        else if (method.equals("setPreferredTerm")) {
	    res = associationDb().setPreferredTerm(element,permit);
        } else {
        	// Names with no branch here go to the superclass handler unchanged, and its result is
        	// returned.
        	res = super.handleRequest(method, element,permit);
        }
        return res;
    }

    @Override
	protected DTSResponse handleDTSRequest(DTSRequest req, DTSPermission permit) throws Exception {
    	com.eltelor.dts.util.DTSResponse response = new com.eltelor.dts.util.DTSResponse();
		// The response reuses the request's serializer, so both directions use one serialization.
		response.setSerializer(req.getSerializer());
        String type = req.getRequestType();
        if (type.equals("isAssociationTypeUsed"))
		{
        	// namespaceId and id must arrive as Integer; a missing one makes intValue() throw
        	// NullPointerException, which leaves this method as an Exception.
        	int namespaceId = ((Integer)req.getParameter("namespaceId")).intValue();
	        int id = ((Integer)req.getParameter("id")).intValue();
			String connect = (String)req.getParameter("connect");
			boolean used = associationDb().isAssociationTypeUsed(namespaceId, id, connect);
			response.setValue(new Boolean(used));
        }
        else
        {
        	// Other request types replace the response built above with the superclass result.
        	response = super.handleDTSRequest(req,permit);
        }
        return response;
    }
}
