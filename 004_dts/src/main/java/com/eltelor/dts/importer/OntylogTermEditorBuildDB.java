package com.eltelor.dts.importer;

import com.eltelor.common.SessionMgr;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * OntylogTermEditorBuildDB builds link and local property data from the import tables into the DTS database schema.
 *
 * OntylogTermEditorBuildDB assumes that import tables have been loaded into the following tables:
 * - dl_import_link_def
 * - dl_import_local_property_def
 * - dl_import_link_concept
 * - dl_import_local_property
 *
 * It builds into the following destination tables;
 * - dl_link_def
 * - dl_link_concept
 * - dl_local_property_def
 * - dl_local_property_str
 * - dl_long_local_property_str
 * - dl_real_long_local_prop_str
 *
 */

public class OntylogTermEditorBuildDB {
	
    // Class Constants --------------------------------------
	// Set TRUNCATE to true to have all destination tables truncated each build
	private static boolean DEBUG_TRUNCATE = false;
    // Set CLEAN_DATA to true to empty destination tables each time importer is being run
    private static boolean CLEAN_DATA = false;
	/**
	 * The if-exists action codes. getTermsIfExists() is compared against exactly these strings, so
	 * "R", "G" and "E" are the only values that change behaviour.
	 */
	public static String IF_EXISTS_ACTION_REPLACE = "R";
	public static String IF_EXISTS_ACTION_IGNORE = "G";
	public static String IF_EXISTS_ACTION_ERROR = "E";
	
	// Instance Constants -----------------------------------
	private int imp_err_cnt;					// import err cnt
	Connection conn;
	int ref_by;									// flag of "name","code","id"
	
	/**
	 * This is static, so the action is shared by every instance in the JVM. It defaults to replace
	 * until termsIfExists() is called.
	 */
	private static String terms_if_exists = IF_EXISTS_ACTION_REPLACE;
	
	private SessionMgr fSessMgr;				// session manager
	private int fPercentage;					// how much build takes
	private int fStartStage;					// start stage
	private int fNextStage;						// next stage to be announced
	private int fIncrement;						// how many stages to be announced
	/**
	 * This is only ever set to true, inside handleIfExistsAction, and nothing in this class resets
	 * it for the life of the instance.
	 */
	private boolean stopImport=false;
	private String m_stSQLTarget = null;		// type of DB
	
	/**
	* Constructor -- Initialize the internal variables
	*/
	public OntylogTermEditorBuildDB(Connection conn) throws SQLException {
		super();
		this.conn = conn;
		// Only "sql2k" and "oracle" are tested. Any other connection type takes the non-Oracle SQL
		// branches (CONVERT, GETDATE) and skips the IDENTITY_INSERT toggling.
		m_stSQLTarget = SQL.getConnType(this.conn);
		
		// With auto-commit off, nothing persists until an explicit commit. The check helpers
		// commit on their own, and doBuild commits once after the last build step.
		conn.setAutoCommit(false);
	}
	
	/** Validates the import tables and builds the destination tables
	*/
	public void doBuild() throws SQLException {
		Statement stmt;
		
		stmt = conn.createStatement();
		
		fIncrement = 10;
		stageStart("Validating database...");
		buildTraceInit();
		buildTrace("begin");
		
		// need to know how to determine which field (id/code/name) to be used when referencing	
		setRefBy();	
		
		// check unique and error trapping
		checkUnique();
			buildTrace("checkunique");
		checkReference();
			buildTrace("checkreference");
		
		// if errors exists, don't build yet
		imp_err_cnt = countTable(stmt,"dl_import_errors");
		 
		// The error rows written by checkUnique/checkReference and the status trace are committed
		// before returning, so they survive for inspection. No destination table is touched.
		if (imp_err_cnt > 0) {
			Categories.dataDb().error("IMPORT ERRORS EXIST: "+imp_err_cnt+" errors");
			buildTrace("importerrors");
			conn.commit();
			stmt.close();

			return;
		}
		stageEnd("Database validation complete.");
		stageStart("Beginning build...");
		
		// A failing step rolls back the deletes and inserts made since the validation commit.
		try {
		// With clean data, every build method truncates its destination table first, so conflict
		// handling is skipped. Otherwise nothing is truncated, and existing rows are reconciled by
		// the if-exists action.
		if (getCleanData())
			setTruncate(true);
		else {
			setTruncate(false);
			handleIfExistsAction(terms_if_exists);
		}
		// A name/id/code conflict, or a duplicate under the error action, ends the build here.
		// Callers read the outcome through stopImport().
		if (stopImport) {
			  stmt.close();
			  conn.commit();
			  return;
		}

		// build all the stuff
		stageStart("Building link definitions...");
		// The order matters. Link concepts join dl_link_def, and local property values join
		// dl_local_property_def, so both definition tables must be built before their dependants.
		buildLinkDef(stmt);
			buildTrace("linkDef");
		stageEnd("Link definitions build complete");
			
		stageStart("Building local property definitions...");
		buildLocalPropertyDef(stmt);
			buildTrace("LocalPropertyDef");
		stageEnd("Local property definitions build complete");
			
		stageStart("Building link and concept...");
		buildLinkConcept(stmt);
			buildTrace("linkConcept");
		stageEnd("Link concepts build complete");
			
		stageStart("Building local property and concept...");
		buildLocalPropertyConcept(stmt);
		  	buildTrace("localPropertyConcept");
		stageEnd("Local property and concept build complete");
		
		buildTrace("end");
		stageEnd("Build compelete");
		
		stmt.close();
		
		conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Builds dl_local_property_def table from dl_import_local_property_def.
	 * @param stmt
	 */
	protected void buildLocalPropertyDef(Statement stmt) throws SQLException {
   
	    String sqlStatement;
    
		if (DEBUG_TRUNCATE) {
			sqlStatement = "TRUNCATE TABLE dl_local_property_def";
  			stmt.executeUpdate(sqlStatement);
  		}

  		String tablename = "DL_LOCAL_PROPERTY_DEF";
		
		// On SQL Server the id column is an identity, and explicit ids can only be inserted while
		// IDENTITY_INSERT is on. It is switched off again because only one table per session may
		// have it on.
		if (m_stSQLTarget.equals("sql2k")){
			sqlStatement = "SET IDENTITY_INSERT "+tablename+" ON";
			stmt.executeUpdate(sqlStatement);
		}
		
		// Both id and gid receive the import id, which later code relies on by deleting values
		// with prop_gid = id. rng_gid starts at -1, and the updates below set 0, 1 or 2. A
		// range_ref other than those three keeps -1. Import rows whose namespace_ref matches no
		// namespace are not inserted.
		sqlStatement =
		"INSERT INTO dl_local_property_def (id, gid, code, name, namespace_id, rng_gid, contains_index) "+
		" SELECT p.id, p.id, p.code, p.name, n.gid, -1, contains_index " +
		"  FROM dl_import_local_property_def p, dl_namespace n " +
		" WHERE p.namespace_ref = n."+refBy()+" ";
		stmt.executeUpdate(sqlStatement);
		
		if (m_stSQLTarget.equals("sql2k")){
			sqlStatement = "SET IDENTITY_INSERT "+tablename+" OFF";
			stmt.executeUpdate(sqlStatement);
		}
		
		// more for range_id
		sqlStatement =
		"UPDATE dl_local_property_def SET rng_gid = 0 "+
		"WHERE id IN (SELECT id FROM dl_import_local_property_def WHERE range_ref = 'string')";
		stmt.executeUpdate(sqlStatement);

		sqlStatement =
		"UPDATE dl_local_property_def SET rng_gid = 1 "+
		"WHERE id IN (SELECT id FROM dl_import_local_property_def WHERE range_ref = 'long_string')";
		stmt.executeUpdate(sqlStatement);
   
		sqlStatement =
		"UPDATE dl_local_property_def SET rng_gid = 2 "+
		"WHERE id IN (SELECT id FROM dl_import_local_property_def WHERE range_ref = 'real_long_string')";
		stmt.executeUpdate(sqlStatement);
    }

   	/** Builds dl_link_def table from dl_import_link_def 
   	 * @param stmt
   	 **/
    protected void buildLinkDef(Statement stmt) throws SQLException {
    
	    String sqlStatement;
		if (DEBUG_TRUNCATE) {
			sqlStatement = "TRUNCATE TABLE dl_link_def";
			stmt.executeUpdate(sqlStatement);
		}

   		String tablename = "DL_LINK_DEF";
		if (m_stSQLTarget.equals("sql2k")){
			sqlStatement = "SET IDENTITY_INSERT "+tablename+" ON";
			stmt.executeUpdate(sqlStatement);
		}
		
		sqlStatement = 
			"INSERT INTO dl_link_def (id, code, name, name_upper) " +
			"SELECT lk.id, lk.code, lk.name, UPPER(lk.name) "+
			"  FROM dl_import_link_def lk ";   
			
  		stmt.executeUpdate(sqlStatement);
  		
		if (m_stSQLTarget.equals("sql2k")){
			sqlStatement = "SET IDENTITY_INSERT "+tablename+" OFF";
			stmt.executeUpdate(sqlStatement);
		}
  
    }
  
	/** 
	 * Builds dl_link_concept table from dl_import_link_concept
	 * @param stmt
   	 **/
	protected void buildLinkConcept(Statement stmt) throws SQLException {
		String sqlStatement;
		
		if (DEBUG_TRUNCATE) {
			sqlStatement = "TRUNCATE TABLE dl_link_concept";
			stmt.executeUpdate(sqlStatement);
		}
		
		// A row is inserted only when the link and both concepts resolve through the refBy()
		// column. Unresolved references were already logged as EXIST errors and stopped the build.
		sqlStatement = 
		"INSERT INTO dl_link_concept (link_def_id, from_con_gid, to_con_gid) "+
		" SELECT ld.id, con1.gid, con2.gid "+
        " FROM dl_link_def ld, dl_concept con1, dl_concept con2, dl_import_link_concept implc "+
        " WHERE implc.link_ref = ld."+refBy()+
        " AND implc.from_con_ref = con1."+refBy()+
        " AND implc.to_con_ref = con2."+refBy();
    	stmt.executeUpdate(sqlStatement);
  	}
  
	/**
	 * Builds dl_local_property_str, dl_long_local_property_str, dl_real_long_local_prop_str
	 * from dl_import_local_property, dl_import_long_local_property and dl_imp_real_long_local_prop.
	 * @param stmt
	 **/
	protected void buildLocalPropertyConcept(Statement stmt) throws SQLException {
		String sqlStatement;
    
		if (DEBUG_TRUNCATE) {
			sqlStatement = "TRUNCATE TABLE dl_local_property_str";
			stmt.executeUpdate(sqlStatement);
			sqlStatement = "TRUNCATE TABLE dl_long_local_property_str";
			stmt.executeUpdate(sqlStatement);
			sqlStatement = "TRUNCATE TABLE dl_real_long_local_prop_str";
			stmt.executeUpdate(sqlStatement);
  		}

    	// The concept must belong to the namespace named by namespace_ref. The same concept
    	// reference in another namespace does not match.
    	sqlStatement = 
		"INSERT INTO dl_local_property_str (con_gid, prop_gid, value) "+
		"SELECT con.gid, pd.gid, value_ref "+
		"  FROM dl_import_local_property implp, dl_namespace n, "+
		"       dl_concept con, dl_local_property_def pd "+
		" WHERE implp.namespace_ref = n."+refBy()+" "+
		"   AND con.namespace_id = n.id "+
		"   AND implp.con_ref = con."+refBy()+" "+
		"   AND implp.prop_ref = pd."+refBy()+" ";
		stmt.executeUpdate(sqlStatement);
    
		sqlStatement =  
		"INSERT INTO dl_long_local_property_str (con_gid, prop_gid, value) "+
		"SELECT con.gid, pd.gid, value_ref "+
		"  FROM dl_import_long_local_property implp, dl_namespace n, "+
		"       dl_concept con, dl_local_property_def pd "+
		" WHERE implp.namespace_ref = n."+refBy()+" "+
		"   AND con.namespace_id = n.id "+
		"   AND implp.con_ref = con."+refBy()+" "+
		"   AND implp.prop_ref = pd."+refBy()+" ";
		stmt.executeUpdate(sqlStatement);
  
  		// need to walk through the result set to handle the blobs
  
		PreparedStatement std2;
		// Values are copied row by row with getBytes/setBytes rather than by INSERT ... SELECT, so
		// each value is moved as a byte array.
		sqlStatement = 
		"SELECT value_ref, con.gid, pd.gid " +
		"  FROM dl_imp_real_long_local_prop implp, dl_namespace n, "+
		"       dl_concept con, dl_local_property_def pd "+
		" WHERE implp.namespace_ref = n."+refBy()+" "+
		"   AND con.namespace_id = n.id "+
		"   AND implp.con_ref = con."+refBy()+" "+
		"   AND implp.prop_ref = pd."+refBy()+" ";

		std2 = conn.prepareStatement("INSERT INTO dl_real_long_local_prop_str (con_gid, prop_gid, value) VALUES (?, ?, ?)");
		byte[] bRead;
		int conGid, propGid;

		// set RS	
		Statement stmt1 = conn.createStatement();
		ResultSet rs = stmt1.executeQuery(sqlStatement);
	
		while (rs.next()) {
			bRead = rs.getBytes(1);
			conGid = rs.getInt(2);
			propGid = rs.getInt(3);
							
			std2.setInt(1,conGid);
			std2.setInt(2,propGid);
			std2.setBytes(3,bRead);
			
			std2.executeUpdate();
		}
		std2.close();
		rs.close();
		stmt1.close();
	}
	
	// helper functions -------------------------------------
	/**
	* refBy -- Return named reference based on user's choice.
	* @return String -- Return either "id", "code" or "name"
	*/
  	protected String refBy() {
  		// This maps the setRefBy codes 3, 2 and 1 to the column used for joining. Any other value,
  		// including the initial 0, yields "error", which is then spliced into SQL as a column
  		// name.
  		if (ref_by == 3)
    		return "id";
  		else if (ref_by == 2)
    		return "code";
  		else if (ref_by == 1)
    		return "name";
  			return "error";
  	}
  
	/**
	* termsIfExists -- Static method to set how to handle 
	* duplicated data in DB.
	* @param terms_if_exists_in -- String constant.
	* 			Should be REPLACE, IGNORE, or ERROR
	*/ 
	public static void termsIfExists(String terms_if_exists_in) {
	  	// The action codes compared later are the constants "R", "G" and "E". Any other string
	  	// matches no branch in the row-level duplicate loops and is logged as invalid only in the
	  	// definition loops.
	  	terms_if_exists = terms_if_exists_in;
	 }
	
	/**
	* getTermsIfExists -- Static method to get how to handle 
	* duplicated data in DB.
	*/
	public static String getTermsIfExists() {
	  	return OntylogTermEditorBuildDB.terms_if_exists;
	}

	 /**
	 * setRefBy -- Figure out how to reference
	 */
	protected void setRefBy() throws SQLException {
		String ref_id;
	
		// const id reference by.  id, name or code.
		ref_id = OntylogTermEditorImpDB.getTermsReferencedBy();
		// "N", "C" and "I" are the only recognised codes. Any other value leaves ref_by as it was.
		if (ref_id.equals("N")) // referenced by name
			ref_by = 1;
		if (ref_id.equals("C")) // referenced by code
			ref_by = 2;
		if (ref_id.equals("I")) // referenced by id
			ref_by = 3;
	}
  
	/** 
	 * check unique values in input tables
	 */
	protected void checkUnique() throws SQLException {
		checkUnique("dl_import_link_def");
		checkUnique("dl_import_local_property_def");
	}
  
	protected void checkUnique(String tab_name) throws SQLException {   
		checkUnique(tab_name, "id");
		checkUnique(tab_name, "code");
		checkUnique(tab_name, "name");   
	}
 
	/**
	 * count(distinct) ignores NULLs. For example, values a, a, b, NULL give total 4 and unique 2,
	 * so NULLs alone also trigger the duplicate search. The duplicate search below skips NULLs,
	 * so such rows add no error rows.
	 */
	protected void checkUnique(String tab_name, String col_name) throws SQLException {  
			
		int total;		// total number rows in table
		int unique;		// number of unique values in table
		PreparedStatement pstmt;
		ResultSet rs;
		Statement stmt;

		stmt = conn.createStatement();
		String checkSql = 
		"SELECT count(*), count(distinct " + col_name + ") " + 
		"  FROM " + tab_name;

		rs = stmt.executeQuery(checkSql);
   
		// count totals for table
		rs = stmt.executeQuery(checkSql);
		rs.next();
		total = rs.getInt(1);
		unique = rs.getInt(2);
		// clean up
		rs.close();
   
		// When total equals unique the column has no duplicate or NULL values, so there is nothing
		// to record.
		if (total == unique) {
			stmt.close();
			return;
		}
   
		/** else need to find duplicates
		*/
		String dupSql = 
		"SELECT " + col_name + " "+
		"  FROM " + tab_name + " "+
		" WHERE " + col_name + " IS NOT NULL "+
		" GROUP BY " + col_name + " "+
		" HAVING COUNT(*) > 1 ";

		// Grouping yields each duplicated value once, however many rows share it.
		stmt.executeQuery(dupSql);
		rs = stmt.executeQuery(dupSql);  
		pstmt = conn.prepareStatement("INSERT INTO dl_import_errors (errtype, tab, col, value ) VALUES ('UNIQUE', ?, ?, ?) ");

		pstmt.setString(1, tab_name);
		pstmt.setString(2, col_name);
		while (rs.next()) {
			pstmt.setString(3, rs.getString(1));
			pstmt.executeUpdate();
		}
		// clean up
		rs.close();
		stmt.close();
		pstmt.close();
		conn.commit();
	}
  
	/**
	* checkReference
	* if clean data is demanded, only check against tables in import schema
	* else, check against destination tables as well
	*/
	protected void checkReference() throws SQLException {
		// With clean data the destination definitions will be truncated, so link and property
		// references must resolve within the import definitions alone. Concepts are always checked
		// against dl_concept.
		if(getCleanData()) {
			checkReference("dl_import_link_concept", "link_ref", "dl_import_link_def", refBy());
				buildTrace("check1");
			checkReference("dl_import_link_concept", "from_con_ref", "dl_concept", refBy());
			checkReference("dl_import_link_concept", "to_con_ref", "dl_concept", refBy());
				buildTrace("check2");
			checkReference("dl_import_local_property", "prop_ref", "dl_import_local_property_def", refBy());   
				buildTrace("check3");
			checkReference("dl_import_local_property", "con_ref", "dl_concept", refBy());
		}
		else {
			checkReference("dl_import_link_concept", "link_ref", "dl_import_link_def", "dl_link_def", refBy());
				buildTrace("check1");
			checkReference("dl_import_link_concept", "from_con_ref", "dl_concept", refBy());
			checkReference("dl_import_link_concept", "to_con_ref", "dl_concept", refBy());
				buildTrace("check2");
			checkReference("dl_import_local_property", "prop_ref", "dl_import_local_property_def", "dl_local_property_def", refBy());
				buildTrace("check3");
			checkReference("dl_import_local_property", "con_ref", "dl_concept", refBy());
		}
	}
  
	protected void checkReference(String table1, String col1, String table2, String col2) throws SQLException {
		Statement stmt;
		PreparedStatement pstmt;
		ResultSet rs;
	
		stmt = conn.createStatement();
		String checkSql;
   
		// When referencing by id, the parent id is converted to character so it can be compared
		// with the text reference column.
		if (refBy().equals("id")) {
			checkSql = 
			"SELECT " + col1 + " " +
			"  FROM " + table1 + " " +
			" WHERE " + col1 + " IS NOT NULL ";
			// MINUS returns each missing value once. The NOT IN form returns one row per child
			// row, so a value missing in several rows is logged several times.
			if (m_stSQLTarget.equals("oracle"))
				checkSql += 
				"MINUS SELECT TO_CHAR(" + col2 + ") "+
				"  FROM " + table2;
			else	
				checkSql += 
				" AND " + col1 + " NOT IN (" +
				"SELECT CONVERT(CHAR," + col2 + ") "+
				"  FROM " + table2 + ")";
		}
		else {
			checkSql = 
			"SELECT " + col1 + " " +
			"  FROM "+ table1 + " " +
			" WHERE " + col1 + " IS NOT NULL ";
			if (m_stSQLTarget.equals("oracle"))
				checkSql += 
				"MINUS SELECT " + col2 + " "+
				"  FROM " + table2;
			else	
				checkSql +=					
				" AND " + col1 + " NOT IN (" +
				"SELECT " + col2 + " "+
				"  FROM " + table2 + ")";
		}
		rs = stmt.executeQuery(checkSql);
  		pstmt = conn.prepareStatement("INSERT INTO dl_import_errors (errtype, tab, col, value ) VALUES ('EXIST', ?, ?, ?) ");

  		pstmt.setString(1, table1);
  		pstmt.setString(2, col1);
  		while (rs.next()) {
    		pstmt.setString(3, rs.getString(1));
    		pstmt.executeUpdate();
  		}
  
		// clean up
  		rs.close();
  		stmt.close();
  		pstmt.close();
		conn.commit();
	}
  
	/**
	 * check the referenced constraints for clean data
	 * @param table1 -- child table to be checked
	 * @param col1 -- child column to be checked
	 * @param table2 -- parent table to be checked
	 * @param table3 -- parent table to be checked
	 * @param col2 -- column in parent tables to be checked against
	 * note that 2 tables are needed for the parent because of possible dependencies
	 */
	protected void checkReference(String table1, String col1, String table2, String table3, String col2) throws SQLException {
		Statement stmt;
		PreparedStatement pstmt;
		ResultSet rs;
	
		stmt = conn.createStatement();
		String checkSql;
   
		if (refBy().equals("id")) {
			checkSql = 
			"SELECT " + col1 + " " +
			"  FROM " + table1 + " " +
			" WHERE " + col1 + " IS NOT NULL ";
			if (m_stSQLTarget.equals("oracle"))
				checkSql += 
				"MINUS (SELECT TO_CHAR(" + col2 + ") "+
				"  FROM " + table2 + " UNION "+
				" SELECT TO_CHAR(" + col2 + ") "+
				" FROM " + table3 + ")";
			else
				checkSql +=
				"AND " + col1 + " NOT IN (" +
				"SELECT CONVERT(CHAR," + col2 + ") "+
				"  FROM " + table2 + " UNION "+
				" SELECT CONVERT(CHAR," + col2 + ") "+
				" FROM " + table3 + ")";		
		}
		else {
			checkSql = 
			"SELECT " + col1 + " "+
			"  FROM " + table1 + " "+
			" WHERE " + col1 + " IS NOT NULL ";
			if (m_stSQLTarget.equals("oracle"))
				checkSql += 
				"MINUS (SELECT " + col2 + " "+
				"  FROM " + table2 + " UNION "+
				" SELECT " + col2 + " "+
				" FROM " + table3 + ")";
			else
				checkSql +=
				"AND " + col1 + " NOT IN ("+
				"(SELECT " + col2 + " "+
				"  FROM " + table2 + " UNION "+
				" SELECT " + col2 + " "+
				" FROM " + table3 + "))";				
		}
  
		rs = stmt.executeQuery(checkSql);
		pstmt = conn.prepareStatement("INSERT INTO dl_import_errors (errtype, tab, col, value ) VALUES ('EXIST', ?, ?, ?) ");
		pstmt.setString(1, table1);
		pstmt.setString(2, col1);
	
		while (rs.next()) {
			pstmt.setString(3, rs.getString(1));
			pstmt.executeUpdate();
		}
  
		// clean up
		rs.close();
		stmt.close();
		pstmt.close();
		conn.commit();
	}
   
	/**
	 * countTable returns count of a table.
	 * @param table -- Table to be counted.
	 * @return int count of a given table
	 */
	protected int countTable(Statement stmt, String table) throws SQLException {
		String sSQL;
		ResultSet rs;

		// The caller's statement is reused and left open. Only the result set is closed here.
		sSQL = "SELECT count(*) FROM " + table;
		rs = stmt.executeQuery(sSQL);
		rs.next();
		int ret = rs.getInt(1);
		// clean up
		rs.close();
		return ret;
	}
	
	/**
	 * buildTrace tracks the build process
	 * @param trace_value -- err value to trace
	 */ 
	protected void buildTrace(String trace_value) throws SQLException {
	    String sSQL;
		Statement stmt;
	
		stmt = conn.createStatement();

		// The status timestamp uses the server clock: SYSDATE on Oracle, GETDATE() elsewhere.
		if (m_stSQLTarget.equals("oracle"))
			sSQL = 
			"INSERT INTO status (label, timestamp) VALUES ('"+trace_value+"', SYSDATE)";
		else 
			sSQL = 
			"INSERT INTO status (label, timestamp) VALUES ('"+trace_value+"', GETDATE())";
		stmt.executeUpdate(sSQL);
		stmt.close();
	}
	
	/** 
	* buildTraceInit clears the status table
	*/ 
	private void buildTraceInit() throws SQLException {
		String init_sSQL;
		Statement stmt;
		stmt = conn.createStatement();
		// Each doBuild starts with an empty status table, so the trace shows only the current run.
		init_sSQL = "TRUNCATE TABLE status";
		stmt.executeUpdate(init_sSQL);
		stmt.close();
		conn.commit();
	}
   
	/**
	* setSessionMgr -- Send Session Manager object to the class for
	* status reporting.
	* @param mgr -- Session Manager to announce status of
	* import on.
	* @param startStage -- Indicate where to start reporting
	* on status
	* @param amount -- Indicate how much of the work
	* to report
	*/
	public void setSessionMgr(SessionMgr mgr, int startStage, int amount) {
		fSessMgr = mgr;
		fStartStage = startStage;
		fPercentage = amount;
		fNextStage = fStartStage;
	}
   
	/**
	* Set/Get Truncate value to turn truncate on/ff
	* @param truncate
	*/
	public static void setTruncate(boolean truncate) {
		DEBUG_TRUNCATE = truncate;
	}
	public static boolean getTruncate() {
		return DEBUG_TRUNCATE;
	}

    /**
    * Set/Get CleanData value to turn clean data on/off
    * @param clean
    */
    public static void setCleanData(boolean clean) {
       CLEAN_DATA = clean;
    }
    public static boolean getCleanData() {
        return CLEAN_DATA;
    }
       
	/**
	* getImportErrorCount -- Get total import errors count from last
	* import cycle.
	*/
	public int getImportErrorCount() {
		return imp_err_cnt;
	}

	/**
	* stopImport -- If there are duplicate or conflicting records found
	* in input file and database, and error handle action is set to error,stop importer.
	*/
	public boolean stopImport(){
	    return stopImport;
	}

	/**
	* stageEnd -- Indicate the specified stage is complete.
	* @param text -- Displayed to show what stage is complete.
	*/
	protected void stageEnd(String text) {
		if (fSessMgr != null) {
			fSessMgr.setCurStageInfo(fNextStage, text);
			fSessMgr.addLogEntry(text);
			// Integer division. For example, amount 50 with increment 10 advances 5 per completed
			// stage, while an amount below 10 never advances.
			fNextStage += (fPercentage / fIncrement);
		}
	}

	/**
	* stageStart -- Indicate current stage to start.
	* @param text -- Displayed to show what stage is starting.
	*/
	protected void stageStart(String text) {
		if (fSessMgr != null) {
			fSessMgr.setCurStageText(text);
			fSessMgr.addLogEntry(text);
		}
	}

	/**
	 * Doubles single quotes so a value can be placed inside a SQL string literal.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Find out duplicate link names/local property names, find out the conflicting 
	 * link/local property information, either delete them from parent tables 
	 * (replace), or delete them from child tables (ignore)
	 *
	 * @param errAction -- not used; the action is taken from getTermsIfExists()
	 */
	protected void handleIfExistsAction(String errAction) throws SQLException {
		// The steps run in order. First, name/id/code conflicts with existing definitions are
		// detected and only logged, and the method returns before any delete. Next, exact
		// duplicate link and property rows are resolved. Last, definitions matching on both id and
		// code are resolved. Replace deletes the existing destination rows so the import rows can
		// be reinserted, and ignore deletes the import rows instead.
		String readerRef = "";
		String queryString = null;
		
		String specifiedVal = getTermsIfExists();
		int duplicateExistLinkDef = 0;
		int duplicateExistLocalPropDef = 0;
		
		String existLinkDefSql = " SELECT dl_import_link_def.name ";
		existLinkDefSql = existLinkDefSql + " FROM dl_import_link_def, dl_link_def ";
		existLinkDefSql = existLinkDefSql + " WHERE dl_import_link_def.name = dl_link_def.name ";
		// These are definitions with the same name as an existing one but a different id or code.
		// Such a conflict cannot be replaced or ignored, so it always stops the import.
		existLinkDefSql = existLinkDefSql + " AND (dl_import_link_def.id != dl_link_def.id ";
		existLinkDefSql = existLinkDefSql + " OR dl_import_link_def.code != dl_link_def.code) ";

		Statement stmtQueryDupLink= conn.createStatement();
		ResultSet rs= stmtQueryDupLink.executeQuery(existLinkDefSql);
		while(rs.next()) {
			readerRef = rs.getString(1);
   		Categories.dataDb().error("Link -- "+readerRef+" is duplicate! This link has same name, different id or code with an existing link.");
		  stopImport=true;
		  duplicateExistLinkDef = 1;
		}
		// clean up
		rs.close();
		stmtQueryDupLink.close();

    existLinkDefSql = " SELECT dl_import_local_property_def.name ";
    existLinkDefSql = existLinkDefSql + " FROM dl_import_local_property_def, dl_local_property_def ";
    existLinkDefSql = existLinkDefSql + " WHERE dl_import_local_property_def.name = dl_local_property_def.name ";
    existLinkDefSql = existLinkDefSql + " AND (dl_import_local_property_def.id != dl_local_property_def.id ";
    existLinkDefSql = existLinkDefSql + " OR dl_import_local_property_def.code != dl_local_property_def.code) ";
    Statement stmtQueryDupProp= conn.createStatement();
       
    rs= stmtQueryDupProp.executeQuery(existLinkDefSql);
    while(rs.next()) {
       readerRef = rs.getString(1);
       Categories.dataDb().error("Local property -- "+readerRef+" is duplicate! This local property has same name, different id or code with an existing local property.");
       stopImport=true;
       duplicateExistLocalPropDef = 1;

    }
    // clean up
    rs.close();
    stmtQueryDupProp.close();
       
    // same id or code but a different name in input file and database
    queryString = " SELECT implk.name, lk.name ";
    queryString = queryString + " FROM dl_import_link_def implk, dl_link_def lk";
    // These are definitions with a different name whose code matches under another id, or whose id
    // matches under another code.
    queryString = queryString + " WHERE implk.name != lk.name ";
    queryString = queryString + " AND ((implk.code = lk.code AND implk.id != lk.id) ";
    queryString = queryString + " OR (implk.id = lk.id AND implk.code != lk.code)) ";
       
    Statement stmtInvalidDupLink= conn.createStatement();
    rs= stmtInvalidDupLink.executeQuery(queryString);
    while(rs.next()) {
	     String inputRef = rs.getString(1);
			 String dbRef = rs.getString(2);
			 Categories.dataDb().error("Link--"+inputRef+" is duplicate! This link has same id or code and different name with the existing link--"+dbRef);
       stopImport=true;
    }
    // clean up
    rs.close();
    stmtInvalidDupLink.close();

       
    queryString = " SELECT implp.name, lp.name ";
    queryString = queryString + " FROM dl_import_local_property_def implp, dl_local_property_def lp";
    queryString = queryString + " WHERE implp.name != lp.name ";
    queryString = queryString + " AND ((implp.code = lp.code AND implp.id != lp.id) ";
    queryString = queryString + " OR (implp.id = lp.id AND implp.code != lp.code)) ";
       
    Statement stmtInvalidDupLocalProp= conn.createStatement();
       	rs= stmtInvalidDupLocalProp.executeQuery(queryString);
    while(rs.next()) {
	    	String inputRef = rs.getString(1);
	    	String dbRef = rs.getString(2);
	    	Categories.dataDb().error("Local property--"+inputRef+" is duplicate! This local property has same id or code and different name with the existing local property--"+dbRef);
	      stopImport=true;
    }
    // clean up
    rs.close();
    stmtInvalidDupLocalProp.close();
       
    if(stopImport) {
       return;
    }
       
    // These are link concepts already present with the same link and both concepts. Row-level
    // duplicates are handled only for the first three actions, so an unknown action does nothing
    // here.
    queryString = " SELECT from_con_gid, to_con_gid, link_def_id, from_con_ref, to_con_ref, link_ref "; 
    queryString = queryString + " FROM dl_link_concept, dl_import_link_concept, dl_link_def, dl_concept con1, dl_concept con2  ";
    queryString = queryString + " WHERE from_con_gid = con1.gid ";
    queryString = queryString + " AND to_con_gid = con2.gid ";
    queryString = queryString + " AND link_def_id = dl_link_def.id ";
    queryString = queryString + " AND from_con_ref = con1."+refBy();
    queryString = queryString + " AND to_con_ref = con2."+refBy();
    queryString = queryString + " AND link_ref = dl_link_def."+refBy();

    Statement stmtDupRefQuery= conn.createStatement();
    Statement stmtDupRefDelete= conn.createStatement();
       
    rs= stmtDupRefQuery.executeQuery(queryString);
    while(rs.next()) {
	    	int fromConGid = rs.getInt(1);
	    	int toConGid = rs.getInt(2);
	    	int linkDefId = rs.getInt(3);
	    	String fromConRef = rs.getString(4);
	    	String toConRef = rs.getString(5);
	    	String linkRef = rs.getString(6);
	    	
	    	if(specifiedVal.equals(IF_EXISTS_ACTION_REPLACE)){
	        	String deleteLinkConceptSql = " DELETE FROM dl_link_concept ";
    				// Gids and ids are numeric and concatenated directly. The text references
    				// below are quoted and escaped because they come from import data.
    				deleteLinkConceptSql = deleteLinkConceptSql + " WHERE from_con_gid = "+fromConGid;
		    		deleteLinkConceptSql = deleteLinkConceptSql + " AND to_con_gid = "+toConGid;
		    		deleteLinkConceptSql = deleteLinkConceptSql + " AND link_def_id = "+linkDefId;
		    		stmtDupRefDelete.executeUpdate(deleteLinkConceptSql);   
				}       
	    	else if(specifiedVal.equals(IF_EXISTS_ACTION_IGNORE)){
	        	String deleteLinkConceptSql = " DELETE FROM dl_import_link_concept ";
    				deleteLinkConceptSql = deleteLinkConceptSql + " WHERE from_con_ref = '"+escapeSql(fromConRef)+"'";
		    		deleteLinkConceptSql = deleteLinkConceptSql + " AND to_con_ref = '"+escapeSql(toConRef)+"'";
		    		deleteLinkConceptSql = deleteLinkConceptSql + " AND link_ref = '"+escapeSql(linkRef)+"'";
		    		stmtDupRefDelete.executeUpdate(deleteLinkConceptSql);      
				}
	    	else if(specifiedVal.equals(IF_EXISTS_ACTION_ERROR)){
	    		Categories.dataDb().error("Link:"+linkRef+", source concept:"+fromConRef+", target concept:"+toConRef+" is duplicate! There is same data in existing database.");
		      stopImport=true;
    		}

    }
    
		rs.close();
    stmtDupRefQuery.close();
    stmtDupRefDelete.close();
    
    queryString = " SELECT con_gid, prop_gid, con_ref, prop_ref, value_ref "; 
    queryString = queryString + " FROM dl_local_property_str, dl_import_local_property, dl_local_property_def, dl_concept, dl_namespace  ";
    queryString = queryString + " WHERE dl_namespace.id = dl_concept.namespace_id ";
    queryString = queryString + " AND namespace_ref = dl_namespace."+refBy();
    queryString = queryString + " AND con_gid = dl_concept.gid ";
    queryString = queryString + " AND prop_gid = dl_local_property_def.gid ";
    // Only an exact value match counts as a duplicate. The same concept and property with a
    // different value is kept and added alongside.
    queryString = queryString + " AND value = value_ref ";
    queryString = queryString + " AND con_ref = dl_concept."+refBy();
    queryString = queryString + " AND prop_ref = dl_local_property_def."+refBy();

    Statement stmtDupStrQuery= conn.createStatement();
    Statement stmtDupStrDelete= conn.createStatement();
    rs= stmtDupStrQuery.executeQuery(queryString);
		while(rs.next()) {
			int conGid = rs.getInt(1);
			int propGid = rs.getInt(2);
			String conRef = rs.getString(3);
			String propRef = rs.getString(4);
			String valueRef = rs.getString(5);

			if(specifiedVal.equals(IF_EXISTS_ACTION_REPLACE)){
 					String deleteStrSql = " DELETE FROM dl_local_property_str ";
          deleteStrSql = deleteStrSql + " WHERE con_gid = "+conGid;
					deleteStrSql = deleteStrSql + " AND prop_gid = "+propGid;
					deleteStrSql = deleteStrSql + " AND value = '"+escapeSql(valueRef)+"'";
			    stmtDupStrDelete.executeUpdate(deleteStrSql);      
      }
			else if(specifiedVal.equals(IF_EXISTS_ACTION_IGNORE)){
        	String deleteStrSql = " DELETE FROM dl_import_local_property ";
					deleteStrSql = deleteStrSql + " WHERE con_ref = '"+escapeSql(conRef)+"'";
					deleteStrSql = deleteStrSql + " AND prop_ref = '"+escapeSql(propRef)+"'";
					deleteStrSql = deleteStrSql + " AND value_ref = '"+escapeSql(valueRef)+"'";
			    stmtDupStrDelete.executeUpdate(deleteStrSql);      
			}
			else if(specifiedVal.equals(IF_EXISTS_ACTION_ERROR)){
	    	 Categories.dataDb().error("Concept:"+conRef+", property:"+propRef+", property value:"+valueRef+" is duplicate! There is same data in existing database.");
		   stopImport=true;
			}
	  }  
	
    rs.close();
    stmtDupStrQuery.close();
    stmtDupStrDelete.close();
    
    queryString = " SELECT con_gid, prop_gid, con_ref, prop_ref, value_ref "; 
    queryString = queryString + " FROM dl_long_local_property_str, dl_import_long_local_property, dl_local_property_def, dl_concept, dl_namespace  ";
		queryString = queryString + " WHERE dl_namespace.id = dl_concept.namespace_id ";
		queryString = queryString + " AND namespace_ref = dl_namespace."+refBy();
		queryString = queryString + " AND con_gid = dl_concept.gid ";
		queryString = queryString + " AND prop_gid = dl_local_property_def.gid ";
		queryString = queryString + " AND value = value_ref ";
		queryString = queryString + " AND con_ref = dl_concept."+refBy();
		queryString = queryString + " AND prop_ref = dl_local_property_def."+refBy();

    Statement stmtStructDupStrQuery= conn.createStatement();
    Statement stmtStructDupStrDelete= conn.createStatement();
       
    rs= stmtStructDupStrQuery.executeQuery(queryString);
		while(rs.next()) {
	    	int conGid = rs.getInt(1);
	    	int propGid = rs.getInt(2);
	    	String conRef = rs.getString(3);
	    	String propRef = rs.getString(4);
	    	String valueRef = rs.getString(5);

	    	if(specifiedVal.equals(IF_EXISTS_ACTION_REPLACE)){
	        	String deleteStrSql = " DELETE FROM dl_long_local_property_str ";
    			 		deleteStrSql = deleteStrSql + " WHERE con_gid = "+conGid;
		    			deleteStrSql = deleteStrSql + " AND prop_gid = "+propGid;
		    			deleteStrSql = deleteStrSql + " AND value = '"+escapeSql(valueRef)+"'";
		    			
		    			stmtStructDupStrDelete.executeUpdate(deleteStrSql);      
				}
				else if(specifiedVal.equals(IF_EXISTS_ACTION_IGNORE)){
	        	String deleteStrSql = " DELETE FROM dl_import_long_local_property ";
    			 		deleteStrSql = deleteStrSql + " WHERE con_ref = '"+escapeSql(conRef)+"'";
		    			deleteStrSql = deleteStrSql + " AND prop_ref = '"+escapeSql(propRef)+"'";
		    			deleteStrSql = deleteStrSql + " AND value_ref = '"+escapeSql(valueRef)+"'";
		    			stmtStructDupStrDelete.executeUpdate(deleteStrSql);      
				}
				else if(specifiedVal.equals(IF_EXISTS_ACTION_ERROR)){
	    		Categories.dataDb().error("Concept:"+conRef+", property:"+propRef+", property value:"+valueRef+" is duplicate! There is same data in existing database.");
		      stopImport=true;
    		}
		  }  
		rs.close();
    stmtStructDupStrQuery.close();
    stmtStructDupStrDelete.close();
     
    // The fourth column is the import link's refBy() value, which is what
    // dl_import_link_concept.link_ref holds. The ignore branch uses it to drop the link's import
    // concepts too.
    queryString = " SELECT dl_import_link_def.name, dl_link_def.name, dl_link_def.id, dl_import_link_def."+refBy(); 
  	queryString = queryString + " FROM dl_import_link_def, dl_link_def ";
  	// This matches on both id and code regardless of name. A name mismatch alone reaches this loop
  	// and, under replace or ignore, is resolved silently; only the error action reports it.
  	queryString = queryString + " WHERE dl_import_link_def.id = dl_link_def.id ";
  	queryString = queryString + " AND dl_import_link_def.code = dl_link_def.code ";

  	Statement stmtRelQuery= conn.createStatement();
  	Statement stmtRelDelete= conn.createStatement();
		rs= stmtRelQuery.executeQuery(queryString);
      
  	while(rs.next() && duplicateExistLinkDef == 0) {
  		String inputRef = rs.getString(1);
  		String dbRef = rs.getString(2);
  		int linkId = rs.getInt(3);
  		String linkRef = rs.getString(4);
    
   	  // The existing definition and all of its link concepts are removed. buildLinkDef then
   	  // reinserts it from the import with the same id, and buildLinkConcept rebuilds concepts only
   	  // from the import rows.
   	  if(specifiedVal.equals(IF_EXISTS_ACTION_REPLACE)){
        	String deleteLinkSql = " DELETE FROM dl_link_def ";
    			deleteLinkSql = deleteLinkSql + " WHERE id = "+linkId;
		   	stmtRelDelete.executeUpdate(deleteLinkSql);  
		    	deleteLinkSql = " DELETE FROM dl_link_concept ";
					deleteLinkSql = deleteLinkSql + " WHERE link_def_id = "+linkId;
		   		stmtRelDelete.executeUpdate(deleteLinkSql);      
			}
			else if(specifiedVal.equals(IF_EXISTS_ACTION_IGNORE)){
        String deleteLinkSql = " DELETE FROM dl_import_link_def ";
     		deleteLinkSql = deleteLinkSql + " WHERE id = "+linkId;
		   	stmtRelDelete.executeUpdate(deleteLinkSql);
				deleteLinkSql = " DELETE FROM dl_import_link_concept ";
					deleteLinkSql = deleteLinkSql + " WHERE link_ref = '"+escapeSql(linkRef)+"'";
		   	stmtRelDelete.executeUpdate(deleteLinkSql);      
			}
			else if(specifiedVal.equals(IF_EXISTS_ACTION_ERROR)){
	    	Categories.dataDb().error("Link id-- "+linkId+" --is duplicate! In input file the link name is "+inputRef+", in database the link name is "+dbRef);
	      stopImport=true;
			}
			else{
	       	Categories.dataDb().error("Invalid if_exists_action attribute!!! It should be replace, ignore or error");
		    	stopImport=true;
			}
	  }  

   	// clean up
  	rs.close();
  	stmtRelQuery.close();
  	stmtRelDelete.close();

  	queryString = " SELECT dl_import_local_property_def.name, dl_local_property_def.name, dl_local_property_def.id, dl_import_local_property_def."+refBy(); 
  	queryString = queryString + " FROM dl_import_local_property_def, dl_local_property_def ";
  	queryString = queryString + " WHERE dl_import_local_property_def.id = dl_local_property_def.id ";
  	queryString = queryString + " AND dl_import_local_property_def.code = dl_local_property_def.code ";

  	Statement readQuery= conn.createStatement();
  	Statement stmtDelete= conn.createStatement();
  	rs= readQuery.executeQuery(queryString);
      
  	while(rs.next() && duplicateExistLocalPropDef == 0) {
  		String inputRef = rs.getString(1);
  		String dbRef = rs.getString(2);
  		int propId = rs.getInt(3);
  		String propRef = rs.getString(4);
    
   	  if(specifiedVal.equals(IF_EXISTS_ACTION_REPLACE)){
        	String deletePropSql = " DELETE FROM dl_local_property_def ";
		   	deletePropSql = deletePropSql + " WHERE id = "+propId;
		   	stmtDelete.executeUpdate(deletePropSql);  
		    	deletePropSql = " DELETE FROM dl_local_property_str ";
			   	// prop_gid equals the definition id here because buildLocalPropertyDef writes gid
			   	// = id. This holds for rows built by this class.
			   	deletePropSql = deletePropSql + " WHERE prop_gid = "+propId;
			   	stmtDelete.executeUpdate(deletePropSql);
		    	deletePropSql = " DELETE FROM dl_long_local_property_str ";
			   	deletePropSql = deletePropSql + " WHERE prop_gid = "+propId;
			   	stmtDelete.executeUpdate(deletePropSql);
		    	deletePropSql = " DELETE FROM dl_real_long_local_prop_str ";
			   	deletePropSql = deletePropSql + " WHERE prop_gid = "+propId;
			   	stmtDelete.executeUpdate(deletePropSql);

				}
				else if(specifiedVal.equals(IF_EXISTS_ACTION_IGNORE)){
	        	String deletePropSql = " DELETE FROM dl_import_local_property_def ";
		     		deletePropSql = deletePropSql + " WHERE id = "+propId;
				   	stmtDelete.executeUpdate(deletePropSql);
				// The import values referencing the dropped definition are removed as well.
				// Otherwise buildLocalPropertyConcept would attach them to the existing definition
				// with the same reference.
				deletePropSql = " DELETE FROM dl_import_local_property ";
					deletePropSql = deletePropSql + " WHERE prop_ref = '"+escapeSql(propRef)+"'";
				   	stmtDelete.executeUpdate(deletePropSql);      
				deletePropSql = " DELETE FROM dl_import_long_local_property ";
					deletePropSql = deletePropSql + " WHERE prop_ref = '"+escapeSql(propRef)+"'";
				   	stmtDelete.executeUpdate(deletePropSql);
				deletePropSql = " DELETE FROM dl_imp_real_long_local_prop ";
					deletePropSql = deletePropSql + " WHERE prop_ref = '"+escapeSql(propRef)+"'";
				   	stmtDelete.executeUpdate(deletePropSql);
				}
				else if(specifiedVal.equals(IF_EXISTS_ACTION_ERROR)){
	    			Categories.dataDb().error("Local property id-- "+propId+" --is duplicate! In input file the local property name is "+inputRef+", in database the local property name is "+dbRef);
		      stopImport=true;
				}
				else{
	      	Categories.dataDb().error("Invalid if_exists_action attribute!!! It should be replace, ignore or error");
		    	stopImport=true;
				}
		  }  
		
		// clean up
    rs.close();
    readQuery.close();
    stmtDelete.close();  
  
  }



}
