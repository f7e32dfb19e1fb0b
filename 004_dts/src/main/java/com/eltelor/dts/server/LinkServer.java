/*
 * Serves link requests. Each handler takes the root element of the incoming XML document, hands it
 * to a LinkDb, and returns that call's string result unchanged. setConnection must run first,
 * because it builds the LinkDb on the given connection. Every handler reaches the LinkDb through
 * db(), which throws the recorded construction error while no LinkDb exists. The two search
 * handlers also read an optional result limit from a fixed child position of the root and apply it
 * to the LinkDb before searching.
 */
package com.eltelor.dts.server;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.LinkDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinkServer extends com.eltelor.apelonserver.server.QueryServer {

	/**
	 * Stays null until setDb succeeds, and db() checks it on every request.
	 */
	private LinkDb fDb = null;
	/**
	 * Holds the SQLException from a failed LinkDb construction so that db() can rethrow it on
	 * later calls.
	 */
	protected SQLException fDbInitException;


	/**
	 * Because db() is called here, app_args[0] reaches the LinkDb as its search limit only if
	 * setConnection ran before init. Otherwise the exception from db() is caught and only logged,
	 * as is a failure to load the DTD.
	 */
	public void init(){
		try{
			setDtd(com.eltelor.dts.dtd.DTD.class, "link.dtd");
			if (app_args != null) { 
				db().setSearchLimit(app_args[0]);
            }
		}
		catch(Exception exp){
			log("failed to init application object", exp);
		}
	}
	
	public void close() throws Exception {
		this.db().close();
	}

	/**
	 * Returns false, after logging, both when no LinkDb exists and when checking its state throws.
	 */
	public boolean isOpen()  {
		try {
			return(!this.db().isClosed());
		}
		catch (SQLException exp) {
			log("database connection is no longer open", exp);
		}
		return (false);
	}
	
    public void setConnection(Connection conn) {
    	this.setDb(conn);
	}
	
	public String search(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		NodeList nl = root.getChildNodes();
		// The limit is optional and is read only when the root has at least three children. For
		// example, a root whose third child element holds the text 25 calls setSearchLimit("25")
		// before executeSearch runs.
		if (nl.getLength() >= 3) {
			Element result_flag = (Element) nl.item(2);
			if (result_flag != null) {
				String limit_value = result_flag.getFirstChild().getNodeValue();
				db().setSearchLimit(limit_value);
			}
		}
		String retval = db().executeSearch(root);
		return retval;
	}
	
	/**
	 * Works like search, except that the limit comes from the second child, so the root needs at
	 * least two children.
	 */
	public String searchLink(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		NodeList nl = root.getChildNodes();
		if (nl.getLength() >= 2) {
			Element result_flag = (Element) nl.item(1);
			if (result_flag != null) {
				String limit_value = result_flag.getFirstChild().getNodeValue();
				db().setSearchLimit(limit_value);
			}
		}
		String retval = db().executeSearchLink(root);
		return retval;
	}
    
    
    /**
     * Each handler from here on passes the root element straight to the matching LinkDb method. A
     * missing LinkDb surfaces as the SQLException thrown by db().
     */
    public String fetchType(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeFetchType(root);
        return retval;
    }
    
    public String fetchLink(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeFetchLink(root);
        return retval;
    }
    
    public String fetchOneLink(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeFetchOneLink(root);
        return retval;
    }	
    
    public String deleteLinkDef(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeDeleteLinkDef(root);
        return retval;
    }
    
    public String deleteLinkConcept(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeDeleteLinkConcept(root);
        return retval;
    }
    
    public String addLinkDef(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeAddLinkDef(root);
        return retval;
    }
    
    public String addLinkConcept(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeAddLinkConcept(root);
        return retval;
    }
    
    public String updateLinkDef(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeUpdateLinkDef(root);
        return retval;
    }
    
    public String updateLinkConcept(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executeUpdateLinkConcept(root);
        return retval;
    }
    
    public String ping(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executePing(root);
        return retval;
    }

	
	//////////////////////////////////////////////////////////////////////////
	//
	// Helper Methods
	//
	//////////////////////////////////////////////////////////////////////////

	protected LinkDb db() throws SQLException {
		// Without a LinkDb, the exception recorded by setDb is thrown (or a new one when none was
		// recorded), so every handler reports the original connection error.
		if (fDb == null) {
			SQLException initExp = dbInitException();
			throw (initExp != null) ? initExp : new SQLException("no database connection");
		}
		return(fDb);
	}
	
	/**
	 * A failing LinkDb constructor leaves fDb null and stores the exception instead of throwing.
	 * So setConnection itself never fails, and the error is reported on the first request.
	 */
	protected void setDb(Connection conn) {
		try{
			this.fDb = new LinkDb(conn);
		}
		catch (SQLException exp) {
			this.setDbInitException(exp);
		}
	} 

	protected SQLException dbInitException() {
		return(fDbInitException);
	}
	
	protected void setDbInitException(SQLException t) {
		fDbInitException = t;
	}
}
