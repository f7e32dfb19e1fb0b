package com.eltelor.dts.server;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.MatchDb;
import com.eltelor.dts.db.SiloSQL;
import com.eltelor.matchpack.MatchPackException;
import com.eltelor.matchpack.spellcheck.SpellCheckEngine;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A QueryServer that gives access to MatchPack search methods through the DTS.
 */
public class MatchServer extends com.eltelor.apelonserver.server.QueryServer {

    /**
     * MatchDb object created in the initDbs() method.
     */
	private MatchDb matchDb = null;
	
    /**
     * Connection object set in the initDbs() method.
     */
	private Connection dbConn = null;
	
    /**
     * SiloSQL object created on first use in siloQuery() or siloSets().
     */
	private SiloSQL siloDb = null;
	
    /**
     * SQLException object set in the setDbInitException() method.
     */
	protected SQLException fDbInitException;
	
    /**
     * Overriden setConnection method which initializes the Db by calling the 
     * initDbs method with the given connection.
     */	
    public void setConnection(Connection conn) { 
		this.initDbs(conn);
	}

    /**
     * Initialize MatchServer parameters.
     */
	public void init() {
		try{
			// Only the DTD is set here. No search limit is taken from app_args.
			setDtd(com.eltelor.dts.dtd.DTD.class, "match.dtd");
		}
		catch(Exception exp) {
			log("failed to init application object", exp); 
		} 
	}
	 
    /**
     * Closes this server.
     * 
     * @exception Exception the error is thrown if unable to close this server.
     */
	public void close() throws Exception {
		db().close();
	}

   /**
    * Tests whether the server has been opened.
    * 
    * @return true if this server is open; false otherwise.
    */
	public boolean isOpen()  {
		
		try {
			// Returns false both when the connection is closed and when db() throws because no
			// MatchDb was created.
			return(!db().isClosed());
		} catch (SQLException exp) {
			log("database connection is no longer open", exp);
		}
		return (false);
	}

   /**
    * Pings the server through the database.
    * 
    * @param doc an XML document containing a string to ping.
    * @return the ping response as a String.
    * @exception SQLException the error is thrown if unable to process 
    *                         the database query.
    * @exception XMLException the error is thrown if unable to process
    *                         the XML input.
    */
	public String ping(Document doc) throws SQLException, XMLException {
        Element root = doc.getDocumentElement();
        String retval = db().executePing(root);
        return retval;
    }

   /**
    * Processes a match search query given by the client.
    * 
    * @param doc an XML document of the query.
    * @return an XML formatted string containing the query response.
    * @exception SQLException the error is thrown if unable to process
    *            the database query.
    * @exception XMLException the error is thrown if unable to process
    *            the XML input.
    * @exception MatchPackException is thrown if the query could not be
    *            processed because of an error in the MatchPack library.
    */
	public String matchSearch(Document doc) throws SQLException, MatchPackException, XMLException {
        Element root = doc.getDocumentElement();
        return db().executeMatchSearch(root);
    }

   /**
    * Processes a silo query given by the client.
    * 
    * @param doc an XML document of the query.
    * @return an XML formatted string containing the query response.
    * @exception SQLException the error is thrown if unable to process
    *            the database query.
    */
	public String siloQuery(Document doc) throws DOMException, SQLException {
		// The SiloSQL is built lazily from dbConn on first use and shared with siloSets. The silo
		// methods bypass db(), so they never throw the recorded init exception. dbConn is still
		// null if initDbs failed or never ran.
		if(siloDb == null) {
			siloDb = new SiloSQL(dbConn);
		}
		return siloDb.siloQuery(doc);
    }
	
   /**
    * Processes a silo sets query given by the client.
    * 
    * @param doc an XML document of the query.
    * @return an XML formatted string containing the query response.
    * @exception SQLException the error is thrown if unable to process
    *            the database query.
    */
	public String siloSets(Document doc) throws DOMException, SQLException {
		// This shares the lazily built SiloSQL with siloQuery. The request document is not read.
		if(siloDb == null) {
			siloDb = new SiloSQL(dbConn);
		}
		return siloDb.siloSets();
    }
	
	/**
	 * Load the MatchPack lexicon spell check resource.
	 */
	protected void loadResource() throws MatchPackException{

		// The spell check engine is resolved by this fully qualified class name. The second
		// argument is passed as null.
		String className = "com.eltelor.matchpack.lexicon."
							+ "dictionary.LexiconSpellCheck";

		SpellCheckEngine.getSpellCheck(className, null);
	}
	
	 /**
	  * Overriden printQueryServerVersion printing nothing.
	  */
	public void printQueryServerVersion() {
	}
   
    /**
     * Returns the MatchDb created in the initDbs method.  This method
     * should be called in every method which processes a query.
     * 
     * @return MatchDb used by this matchServer
     * @exception SQLException thrown if MatchDb object has not been created.
     */
    protected MatchDb db() throws SQLException { 
        // Without a MatchDb, the exception recorded by initDbs is thrown, so query handlers report
        // the original connection error.
        if (matchDb == null) throw dbInitException();
        return(matchDb); 
    }
    
    /**
     * Creates and sets the this.MatchDb with the given connection.
     * 
     * @param conn a Connection to a database
     */
    protected void initDbs(Connection conn) {
        try{
        	// dbConn is assigned only after the MatchDb is built. If the constructor fails, dbConn
        	// is left as it was (null on first use), and the exception is recorded rather than
        	// thrown.
        	matchDb = new MatchDb(conn);
			this.dbConn = conn;
        } catch(SQLException exp) { setDbInitException(exp); }
    }
    
    /**
     * Returns the SQLException set in the setDbInitException method.
     * 
     * @return SQLException should the initDbs method fail creating a MatchDB
     */
    protected SQLException dbInitException() { return(fDbInitException); }
    
    /**
     * Sets this.SQLException with the one given
     */
    protected void setDbInitException(SQLException exp) { fDbInitException = exp; }
}
