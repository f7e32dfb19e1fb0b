/*
 * Serves general terms queries and license lookups through two database objects built on one
 * connection. A DtsDb2_1 handles searches, fetches, code lookups and concept hierarchy calls, and
 * a DtsLicenseDb answers license requests. initDbs, reached through setConnection, creates both.
 * Until it succeeds, db() and licenseDb() throw the recorded construction error. Handlers pass the
 * document's root element to the matching database call and return its string, and search first
 * applies an optional result limit from the root.
 */
package com.eltelor.dts.server;

import com.eltelor.common.license.server.LicenseServer;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.DtsDb2_1;
import com.eltelor.dts.db.DtsLicenseDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryServer  extends com.eltelor.apelonserver.server.QueryServer
										implements LicenseServer {

	/**
	 * Null until initDbs succeeds. Both db() and licenseDb() test this field to decide whether
	 * setup worked.
	 */
	private DtsDb2_1 fDb = null;
	private DtsLicenseDb fLicenseDb = null;
    /**
     * Set when a constructor in initDbs throws, and rethrown by db() on later requests.
     */
    protected SQLException fDbInitException;


	/**
	 * Create a resource
	 */
	public QueryServer() { 
	}
    
	public void setConnection(Connection conn) { 
		this.initDbs(conn);
	}
	

	/**
	 * QueryServer methods:
	 */
	
	public void init() {
		try{
			setDtd(com.eltelor.dts.dtd.DTD.class, "query.dtd");
			// Because db() is used here, a search limit from app_args[0] takes effect only if
			// setConnection ran before init. Failures here are logged, not thrown.
			if (app_args != null) { 
                db().setSearchLimit(app_args[0]);
            }
		}
		catch(Exception exp) {
			log("failed to init application object", exp); 
		} 
	}
	
	/**
	 * Close the Resource
	 */
	public void close() throws Exception{
		db().close();
	}

	/**
	 * Check the state of the Resource	 
	 */
	public boolean isOpen()  {
		// Returns false, after logging, when no DtsDb2_1 exists or when checking its state throws.
		try {
			return(!db().isClosed());
		}
		catch (SQLException exp) {
			log("database connection is no longer open", exp);
		}
		return (false);
	}

	/** 
	 * DTS Query Server methods
	 */
	public String search(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		// Force searches to be limited
		NodeList nl = root.getChildNodes();
		Element search_type = (Element) nl.item(1);
		String type = search_type.getFirstChild().getNodeValue();
		// Here the limit is the fourth child of the root, so at least four children are needed.
		// For example, a fourth child holding 200 calls setSearchLimit("200") before
		// executeSearch.
		if (nl.getLength() >= 4) {
			Element result_flag = (Element) nl.item(3);
			if (result_flag != null) {
				String limit_value = result_flag.getFirstChild().getNodeValue();
				db().setSearchLimit(limit_value);
			}
		}
		String retval =(db().executeSearch(root) );
		return retval;
	}
	
	//----------------------------------------------------------------

	public String getLicense(Document doc) throws SQLException, XMLException { 
		// The license handlers go through licenseDb() instead of db(), but they still rely on
		// initDbs having built the main database.
		Element root = doc.getDocumentElement();
		return( licenseDb().retreiveLicense(root) ); 
	}

	public String getAllLicenses(Document doc) throws SQLException, XMLException { 
		Element root = doc.getDocumentElement();
		return( licenseDb().retreiveAllLicenses(root) ); 
	}

	public String fetch(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeFetch(root) );
	}

	public String fetchType(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeFetchType(root) );
	}
	
	public String fetchIndex(Document doc) throws SQLException, XMLException {
		Element root = doc.getDocumentElement();
		return( db().executeFetchIndex(root) );
	}
    
    public String getNavContext(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeGetNavContext(root) );
    }
    
    public String getSubConcepts(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeGetSubConcepts(root) );
    }
    
    public String isSubConcept(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeIsSubConcept(root) );
    }

    public String getRootConcepts(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeGetRootConcepts(root) );
    }

    public String lookupCode(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeLookupCode(root) );
    }

    public String translateCode(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        return( db().executeTranslateCode(root) );
    }	

    public String ping(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executePing(root);
        return retval;
    }

	public void printQueryServerVersion() {
		System.out.println("Exemplar DTS version: 2.4.0");
		System.out.println("Copyright (C) 2002 Exemplar, Inc");
	}

	/**
	 * Utility methods
	 **/

	protected DtsDb2_1 db() throws SQLException { 
        // Without a DtsDb2_1, the exception recorded by initDbs (or a new one when none was
        // recorded) is thrown in place of a result.
        if (fDb == null) {
            SQLException initExp = dbInitException();
            throw (initExp != null) ? initExp : new SQLException("no database connection");
        }
        return(fDb); 
    }

	protected DtsLicenseDb licenseDb() throws SQLException { 
        if (fDb == null) throw dbInitException();
        return(fLicenseDb); 
    }
    
	/**
	 * DtsDb2_1 is constructed first. If it throws, DtsLicenseDb is never built, only that error is
	 * stored, and setConnection returns normally.
	 */
	protected void initDbs(Connection conn) {
		try{
			fDb = new DtsDb2_1(conn);
			fLicenseDb = new DtsLicenseDb(conn);
        } catch(SQLException exp) { setDbInitException(exp); }
    }
    
    protected SQLException dbInitException() { return(fDbInitException); }
    
    protected void setDbInitException(SQLException exp) { fDbInitException = exp; }
}
