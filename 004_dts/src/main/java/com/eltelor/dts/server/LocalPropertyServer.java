/*
 * Serves local property requests. Each handler takes the root element of the incoming XML
 * document, passes it to a LocalPropertyDb, and returns that call's string. setConnection builds
 * the LocalPropertyDb through setDb. While none exists, db() throws the recorded construction
 * error, so the handlers, close and init all depend on setConnection having run. search also
 * applies an optional result limit taken from the root before querying.
 */
package com.eltelor.dts.server;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.DataStoreStateException;
import com.eltelor.dts.db.LocalPropertyDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalPropertyServer extends com.eltelor.apelonserver.server.QueryServer {

    /**
     * LocalPropertyDb object created in the setDb() method.
     */
    private LocalPropertyDb fDb;
    /**
     * SQLException object set in the setDbInitException() method.
     */
    protected SQLException fDbInitException;


	/**
	 * QueryServer methods
	 */
	public LocalPropertyServer() { };

	public void setConnection(Connection conn) {
		this.setDb(conn);
	}
	
	public void close() throws Exception{
		this.db().close();
	}

	/**
	 * Returns false both when no LocalPropertyDb exists and when its state check throws, logging
	 * the cause in either case.
	 */
	public boolean isOpen() {
		try {
			return(!this.db().isClosed());
		}
		catch (SQLException exp) {
			log("database connection is no longer open", exp);
		}
		return (false);
	}
	
	/**
	 * init calls db(), so the search limit from app_args[0] is applied only when a connection was
	 * set first. Any failure, including a DTD that cannot be set, is logged and not rethrown.
	 */
	public void init() {
		try {
			setDtd(com.eltelor.dts.dtd.DTD.class, "localproperty.dtd");
			if (app_args != null) { 
        		db().setSearchLimit(app_args[0]);
		    }
        }
    	catch(Exception exp) {
			log("failed to init application object", exp); 
		} 
	}
	
	/**
	 * DTS specific methods
	 */
	public String search(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		// Force searches to be limited
		NodeList nl = root.getChildNodes();
		// Only a root with at least three children carries a limit, read as the text of its third
		// child. For example, a third child holding 100 calls setSearchLimit("100") before
		// executeSearch.
		if (nl.getLength() >= 3) {
			Element result_flag = (Element) nl.item(2);
			if (result_flag != null) {
				String limit_value = result_flag.getFirstChild().getNodeValue();
				db().setSearchLimit(limit_value);
			}
		}
		return( db().executeSearch(root) );
	}

	public String fetchType(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeFetchType(root) );
	}
	
	/**
	 * These handlers map one to one onto LocalPropertyDb execute methods, and none looks at the
	 * document beyond its root element.
	 */
	public String fetchLocalProperty(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeFetchLocalProperty(root) );
	}
    
    public String fetchConcept(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeFetchConcept(root) );
    }
	
	/**
	 * This handler alone also declares DataStoreStateException, so its callers must handle that
	 * type as well.
	 */
	public String addLocalPropertyDef(Document doc) throws SQLException,
				    XMLException, DataStoreStateException {
		Element root = doc.getDocumentElement();
		return( db().executeAddLocalPropertyDef(root) );
	}
	
	public String addLocalPropertyConcept(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeAddLocalPropertyConcept(root) );
	}
	
	public String updateLocalPropertyDef(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeUpdateLocalPropertyDef(root) );
	}
	
	public String updateLocalPropertyConcept(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeUpdateLocalPropertyConcept(root) );
	}
    
    public String deleteLocalPropertyDef(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeDeleteLocalPropertyDef(root) );
    }
	
	public String deleteLocalPropertyConcept(Document doc) throws SQLException, XMLException {		
		Element root = doc.getDocumentElement();
		return( db().executeDeleteLocalPropertyConcept(root) );
	}

	public String ping(Document doc) throws SQLException, XMLException {		
        Element root = doc.getDocumentElement();
        String retval = db().executePing(root);
        return retval;
    }

	//////////////////////////////////////////////////////////////////////
	//
	// Utility methods
	//
	//////////////////////////////////////////////////////////////////////
        
    protected LocalPropertyDb db() throws SQLException { 
        // Without a LocalPropertyDb, the exception recorded by setDb (or a new one when none was
        // recorded) is thrown in place of a result.
        if (fDb == null) {
            SQLException initExp = dbInitException();
            throw (initExp != null) ? initExp : new SQLException("no database connection");
        }
        return(fDb); 
    }
    
    /**
     * If the constructor fails, fDb stays null and the exception is kept for db() to throw, so
     * setConnection never throws.
     */
    protected void setDb(Connection conn) {
        try{
            fDb = new LocalPropertyDb(conn);
        } catch(SQLException exp) { setDbInitException(exp); }
    }
    
    protected SQLException dbInitException() { return(fDbInitException); }
    
    protected void setDbInitException(SQLException exp) { fDbInitException = exp; }
}
