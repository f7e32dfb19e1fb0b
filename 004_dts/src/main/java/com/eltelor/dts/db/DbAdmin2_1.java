/*
 * Prepares a classified concept database for querying by deriving hierarchy, search and
 * inherited-property tables over one JDBC connection, on an Oracle-type or an "sql2k" (SQL Server)
 * connection. run drives a fixed sequence: it checks the classification state, builds indexes,
 * ensures the content license tables, computes the transitive ancestor table DIRECT_SUPS_PLUS from
 * DIRECT_SUPS, and then builds SEARCH_INDEX, the inherited properties, SS1 and NS1. Every step
 * shares the connection in conn and branches on the type string in m_stSQLTarget. Order matters:
 * buildSearchIndex and buildInheritedProps read DIRECT_SUPS_PLUS through the temporary DS_TMP
 * table, so the ancestor build must run before them.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Administrative database utility.  Builds the hierarchy, search and
 * inherited property tables and their indexes on Oracle or SQL Server.
 */
public class DbAdmin2_1 implements Runnable {
	/**
	 * The one connection every step uses; run restores its auto-commit and closes it at the end,
	 * so an instance serves a single run.
	 */
	Connection		conn;
	
	/**
	 * Connection type from SQL.getConnType; dialect branches compare it with the literals "oracle"
	 * or "sql2k", and where a method tests only one of them, any other value follows the else
	 * branch.
	 */
	private String 		m_stSQLTarget = null;
	
	/**
	 * Logging configuration loader shared by all instances, loaded from DbAdminLog.xml relative to
	 * this class.
	 */
	protected static LogConfigLoader logConfig = null;
	/**
	 * Auto-commit setting that run writes back before closing; only the Connection constructor
	 * reads it from the connection, so after the String[] constructor it stays true.
	 */
	private boolean defaultAutoCommit = true;
	/**
	 * Creates the loader on first call and returns the same one afterwards.
	 */
	protected static LogConfigLoader logCfgLoader() {
		if (null == logConfig) {
			logConfig = new LogConfigLoader("DbAdminLog.xml", DbAdmin2_1.class);
		}
		return logConfig;
	}

	/** 
	 * @param conn JDBC connection
	 */ 
	public DbAdmin2_1(Connection conn) throws SQLException {
		this.conn = conn;
		// Saves the caller's setting before turning auto-commit off, so each step's work is
		// committed by the explicit commit() calls and run can restore the setting afterwards.
		defaultAutoCommit = this.conn.getAutoCommit();
		this.conn.setAutoCommit(false);		
		m_stSQLTarget = SQL.getConnType(this.conn);	
		logCfgLoader().loadDefault();	
	}

	/**
	 * Builds its own connection from eight positional strings: user, password, host, port,
	 * instance, type, JDBC driver and URL template; fewer than eight entries make the indexing
	 * throw. Auto-commit is left as the driver sets it.
	 */
	protected DbAdmin2_1(String[] args) throws SQLException {
		ConnectionParams params = new ConnectionParams();
		params.setUserName(args[0]);
		params.setPassword(args[1]);
		params.setHostName(args[2]);
		params.setPort(args[3]);
		params.setInstance(args[4]);
		params.setType(args[5]);
		params.setJDBCDriver(args[6]);
		params.setUrlTemplate(args[7]);
		SQL.printConnectionArgs(getClass(),args);
		conn = SQL.getConnection(params);	
		m_stSQLTarget = SQL.getConnType(conn);	
	}

	/**
	 * Interactive entry point: loads logging, prompts for connection arguments, runs one pass,
	 * prints any exception and always waits for the user before terminating.
	 */
	public static void main(String [] args) {
		logCfgLoader().loadDefault();
		try {
				String[] connectionArgs = SQL.promptFullConnectionArgsMultiPlatform();
				DbAdmin2_1 admin = new DbAdmin2_1(connectionArgs);
				admin.run();
		} catch (Exception e) {
			IO.printException(e);
		} finally {
			IO.promptForTerminate();
		}
	}

	
	public void run() {
		try {
			String f = null;
			Categories.app().info("checkClassificationState");
			// An unclassified database is not refused outright; the operator decides below whether
			// to go on.
			boolean isClassified = isClassified();
			if (isClassified == false) {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				System.out.println("**********************************************************");
				System.out.println("* Warning, database has not been successfully classified *");
				System.out.println("**********************************************************");
				System.out.print("Press Y to continue, any other key to abort DbAdmin: ");
				f = in.readLine();
				// A null from readLine (end of input) or any answer other than Y or y aborts; the
				// return still passes through finally, so the connection is restored and closed.
				if (null == f || f.equalsIgnoreCase("Y") == false) return;
			}

			// Each step is timed in whole seconds by integer division, so 2500 ms logs as 2 secs.
			long t1 = System.currentTimeMillis();
			Categories.app().info("buildOtherIndexes");
			// The content indexes on the dl_ tables are created on SQL Server connections alone;
			// buildOtherIndexes runs for every type.
			if(m_stSQLTarget.equals("sql2k"))
			{
				buildOntyBuildDBIndicies();
			}
			buildOtherIndexes();

			long t2 = System.currentTimeMillis();
			Categories.app().info( "Elapsed time:  " + ((t2 - t1)/1000) + " secs");

			t1 = System.currentTimeMillis();
			Categories.app().info("checkContentLicenseTables");
			checkContentTables();
			t2 = System.currentTimeMillis();
			Categories.app().info("Elapsed time:  " + ((t2 - t1)/1000) + " secs");

			
			t1 = System.currentTimeMillis();
			Categories.app().info("buildSups");
			// Oracle runs one recursive query per parent concept; every other type uses the
			// level-by-level walk.
			if(m_stSQLTarget.equals("oracle"))
				buildSups();
			else
				buildSupsSQL();
			t2 = System.currentTimeMillis();
			Categories.app().info("Elapsed time:  " + ((t2 - t1)/1000) + " secs");

			t1 = System.currentTimeMillis();
			Categories.app().info("buildSearchIndex");
			// Runs after the ancestor build because it reads DIRECT_SUPS_PLUS through DS_TMP.
			buildSearchIndex();
			t2 = System.currentTimeMillis();
			Categories.app().info("Elapsed time:  " + ((t2 - t1)/1000) + " secs");

			t1 = System.currentTimeMillis();
			Categories.app().info("buildInheritedProps");
			buildInheritedProps();
			t2 = System.currentTimeMillis();
			Categories.app().info("Elapsed time:  " + ((t2 - t1)/1000) + " secs");

			t1 = System.currentTimeMillis();
			Categories.app().info("buildSs1");
			buildSs1();
			t2 = System.currentTimeMillis();
			Categories.app().info("Elapsed time:  " + ((t2 - t1)/1000) + " secs");

			t1 = System.currentTimeMillis();
			Categories.app().info("buildNs1");
			buildNs1();
			t2 = System.currentTimeMillis();
			Categories.app().info("Elapsed time:  " + ((t2 - t1)/1000) + " secs");

		} catch (Exception ex) {
			// An exception skips all later steps and is logged rather than rethrown, so main sees
			// no failure from run.
			Categories.app().error("Exception running DbAdmin", ex);
		} finally {
            // Restored and closed after success, abort and failure alike.
			try {
				conn.setAutoCommit(defaultAutoCommit);
				conn.close();
			} catch (SQLException ex) {
				Categories.app().error("Exception running DbAdmin", ex);
			}
		}
	}
	
	/**
	 * Creates the CONTENT_LICENSE and IMPORT_CONTENT_LICENSE tables if
	 * CONTENT_LICENSE does not exist yet.
	 */	
	private void checkContentTables() throws SQLException {
		String sSQL = "";
		boolean bDidNotFind = false;
		// The existence test looks for the upper-case name CONTENT_LICENSE in user_tables on
		// Oracle and in sysobjects otherwise.
		if(m_stSQLTarget.equals("oracle"))
		{
			sSQL = "SELECT count(*) AS value FROM user_tables WHERE table_name = 'CONTENT_LICENSE'";
		}
		else
		{
			sSQL = "SELECT COUNT(*) AS value FROM sysobjects WHERE name = 'CONTENT_LICENSE'";
		}
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery(sSQL);
		// count(*) always yields exactly one row, so the result of next() is not checked.
		rs.next();
		if(rs.getInt(1) == 0)
		{
			bDidNotFind = true;
		}
		rs.close();
		s.close();
		// Only CONTENT_LICENSE is tested; IMPORT_CONTENT_LICENSE is created alongside it with the
		// same columns.
		if(bDidNotFind)
		{
			String modelStr = "";
			
			// The license text is binary: LONG RAW on Oracle, image on SQL Server.
			if(m_stSQLTarget.equals("oracle"))
			{
				modelStr = 
					 "NAMESPACE_ID INTEGER, "+
					 "LICENSE_TEXT LONG RAW  ";
			}
			else
			{
				modelStr = 
					 "NAMESPACE_ID numeric(38, 0)," +
					 "LICENSE_TEXT image";
			}
			SQL.createTable(conn, "CONTENT_LICENSE", modelStr, true);
			SQL.createTable(conn, "IMPORT_CONTENT_LICENSE", modelStr, true);
		}
	}

    /**
     * Returns false when EQS, CYCLES or DL_KIND_ERRORS hold any row, or when DL_KIND has a
     * CLASSIFIED column and some row's value differs from 1; true otherwise. The checks run in
     * that order on one Statement and stop at the first failing one.
     */
    public boolean isClassified() throws SQLException {
		String sSQL = "";
		Statement s = null;
		ResultSet rs = null;
		boolean bHasClassifiedColumn = false;

		//See if we support the "classified" column query.		
		if(m_stSQLTarget.equals("oracle"))
			sSQL = "SELECT count(*) as value FROM user_tab_columns where table_name = 'DL_KIND' AND column_name = 'CLASSIFIED'";
		else
		{// Oracle is upper case table names, MS SQL is lower case table names
			sSQL =
				"SELECT " +
				"\tCOUNT(*) AS value " +
				"FROM " +
				"\tsyscolumns sc, sysobjects so " +
				"WHERE " +
				"\tsc.id = so.id AND " +
				"    sc.name = 'classified' AND " +
				"\tso.name = 'dl_kind'";
		}
		s = conn.createStatement();
		rs = s.executeQuery(sSQL);
		rs.next();
		// The column check only decides whether the final DL_KIND query runs, so a schema without
		// the column skips that check instead of failing on it.
		if(rs.getInt(1) > 0)
			bHasClassifiedColumn = true;	
		rs.close();
		
		sSQL = "SELECT count(*) as value from EQS";
		rs = s.executeQuery(sSQL);
		rs.next();
		if(rs.getInt(1) > 0)
		{
			rs.close();
			s.close();
			return false;
		}
		
		sSQL = "SELECT count(*) as value from CYCLES";
		rs = s.executeQuery(sSQL);
		rs.next();
		if(rs.getInt(1) > 0)
		{
			rs.close();
			s.close();
			return false;
		}
		
		sSQL = "SELECT count(*) as value from DL_KIND_ERRORS";
		rs = s.executeQuery(sSQL);
		rs.next();
		if(rs.getInt(1) > 0)
		{
			rs.close();
			s.close();
			return false;
		}
		//If applicable, check for unclassified dl_kinds.
		if(bHasClassifiedColumn)
		{
			// In SQL, <> 1 does not match NULL, so rows with a null CLASSIFIED value do not make
			// this count non-zero.
			sSQL = "SELECT count(*) as value from DL_KIND where CLASSIFIED <> 1";
			rs = s.executeQuery(sSQL);
			rs.next();
			if(rs.getInt(1) > 0)
			{
				rs.close();
				s.close();
				return false;
			}
		}	
		rs.close();
		s.close();	
			
		return true; 
	}
	
	/***************************************
	 * BUILD INDICIES FOR ONTY BUILD/DB
	 * Used for generating content indexes.
	 ****************************************
	 */
	private void buildOntyBuildDBIndicies() throws SQLException
	{
		SQL.createIndex(conn, "dl_concept__id", "dl_concept(id)", true);
		SQL.createIndex(conn, "dl_concept__gid", "dl_concept(gid)", true);
		SQL.createIndex(conn, "dl_concept__code", "dl_concept(code)", true);
		SQL.createIndex(conn, "dl_concept__name", "dl_concept(name)", true);
		SQL.createIndex(conn, "dl_concept__nmsp", "dl_concept(namespace_id)", true);
		SQL.createIndex(conn, "dl_concept__kind", "dl_concept(kind_gid)", true);
		SQL.createIndex(conn, "dl_defining_concept__con", "dl_defining_concept(con_gid)", true);
		SQL.createIndex(conn, "dl_defining_concept__sup", "dl_defining_concept(sup_gid)", true);
		SQL.createIndex(conn, "dl_defining_role__con", "dl_defining_role(con_gid)", true);
		SQL.createIndex(conn, "dl_defining_role__role", "dl_defining_role(role_gid)", true);
		SQL.createIndex(conn, "dl_defining_role__value", "dl_defining_role(value_gid)", true);
		SQL.createIndex(conn, "dl_property_str__con", "dl_property_str(con_gid)", true);
		SQL.createIndex(conn, "dl_property_str__prop", "dl_property_str(prop_gid)", true);
		SQL.createIndex(conn, "dl_property_str__value", "dl_property_str(value)", true);
		SQL.createIndex(conn, "dl_loc_property_str__con", "dl_loc_property_str(con_gid)", true);
		SQL.createIndex(conn, "dl_loc_property_str__prop", "dl_loc_property_str(prop_gid)", true);
		SQL.createIndex(conn, "dl_loc_property_str__loc", "dl_loc_property_str(loc_gid)", true);
		SQL.createIndex(conn, "dl_loc_property_str__value", "dl_loc_property_str(value)", true);
		
		
		// Indexes on the hierarchy and completion tables; direct_sups(con) and direct_sups(sup)
		// cover the columns joined in buildSupsSQL and doSingleProp.
		SQL.createIndex(conn, "i_complete_kind_con", "complete_kind(con)", true);
		SQL.createIndex(conn, "DL_PROP_CON_PROP_IDX", "dl_property_str(con_gid, prop_gid)", true);
		SQL.createIndex(conn, "i_long_prop_con_prop", "dl_long_property_str(con_gid, prop_gid)", true);
		SQL.createIndex(conn, "i_real_long_prop_con", "dl_real_long_property_str(con_gid)", true);
		SQL.createIndex(conn, "i_direct_sups_con", "direct_sups(con)", true);
		SQL.createIndex(conn, "i_direct_sups_sup", "direct_sups(sup)", true);
		SQL.createIndex(conn, "i_complete_role_con_con", "complete_role_con(con)", true);
		SQL.createIndex(conn, "i_complete_role_con_val", "complete_role_con(val)", true);
	
		SQL.createIndex(conn, "i_real_long_prop_con", "dl_real_long_property_str(con_gid)", true);
		SQL.createIndex(conn, "i_long_prop_con_prop", "dl_long_property_str(con_gid, prop_gid)", true);
		
		
	}
	
	/**
	 ********* MICROSOFT SQL2K REQUIREMENTS ONLY *****************
	 * SQL Server version of buildSups; walks the hierarchy level by
	 * level instead of using "CONNECT BY PRIOR".
	 * 
	 * Purpose create and populate the table DIRECT_SUPS_1 -
	 * 		indirect parents of a con in hierarchy.
	 *
	 * Schema:
	 * 		DIRECT_SUPS_1(
	 * 			CON INTEGER,
	 * 			SUP INTEGER)
	 * Returns:
	 * 		All indirect parents of a given concept in the current spec.
	 ***************************************
	 */
	public void buildSupsSQL()
	throws SQLException
		{
		String sSQL = "";
		sSQL += " CON       INTEGER NOT NULL, ";
		sSQL += " SUP       INTEGER NOT NULL  ";
		SQL.createTable(conn, "DIRECT_SUPS_1", sSQL, true);
	
		// Number of the next level table to build; level1 is built before the loop, so the loop
		// starts at 2.
		int maxLevel = 2;
		boolean didLoop = false;
		Statement stmt = conn.createStatement();
		
		Categories.app().info("Processing root concepts");
		SQL.dropTable(conn, "ds1");
		// ds1 gathers every (concept, ancestor) pair found at any level before duplicates are
		// removed.
		stmt.executeUpdate("create table ds1 (con int, sup int)");
		SQL.dropTable(conn, "dds");
		// dds holds each concept that is a parent of something; only these are followed into the
		// level tables, so leaf concepts never appear in DIRECT_SUPS_1.
		stmt.executeUpdate("select distinct sup into dds from direct_sups");
		SQL.dropTable(conn, "level1");
		// level1 holds the parent concepts directly below 0, with parent1 = 0. With direct_sups
		// rows (10,0), (20,10), (30,20) and 30 a leaf, level1 is {(10, 0)}.
		sSQL = "select" 			+ " \tcon, sup as parent1";
		sSQL += " into" 			+ " \tlevel1";		
		sSQL += " from" 			+ " \tdirect_sups";
		sSQL += " where" 			+ " \tsup = 0";
		sSQL += " and" 				+ "\tcon in (select sup from dds)";
		stmt.executeUpdate(sSQL);
		// If no parent sits directly below 0, the loop never starts and DIRECT_SUPS_1 stays empty.
		if (getLevelTableCount(1) > 0) {
			stmt.executeUpdate("insert into ds1 select con, parent1 from level1");
			didLoop = true;
		}
		while (didLoop) {
			Categories.app().info("Processing level " + maxLevel + " concepts");
			SQL.dropTable(conn, "level" + maxLevel);
			// Level n takes each parent concept whose direct parent is in level n-1; parent1 is
			// that direct parent and parent k+1 is copied from parent k of level n-1, so each row
			// carries its whole chain up to 0. In the example level2 is {(20, parent1 10, parent2
			// 0)}.
			sSQL =
				"select " +
				"\tdirect_sups.con," + 
				"        level" + (maxLevel -1) + ".con as parent1";
			for (int count=1; count < maxLevel; count++) {
				sSQL += ", level" + (maxLevel - 1) + ".parent" + count + " as parent" + (count + 1);
			}
			sSQL += " into" +
				"    level" + maxLevel +
				" from" +
				"    direct_sups, level" + (maxLevel - 1) +
				" where" +
				"   direct_sups.sup = level" + (maxLevel - 1) + ".con";
			sSQL += " and " +
				"    direct_sups.con in (select sup from dds)";
			stmt.executeUpdate(sSQL);
			// An empty level ends the walk; in the example level3 would need 30, which is not in
			// dds, so the loop stops with maxLevel 3.
			if (getLevelTableCount(maxLevel) > 0) {
				// One insert per parent column adds every ancestor; for level2 this adds (20,10)
				// and (20,0).
				for (int count=1; count <= maxLevel; count++) {
					sSQL = "insert into ds1 select con, parent" + count + " from level" + maxLevel;						
					stmt.executeUpdate(sSQL);
				}
				maxLevel++;
			} else {
				didLoop = false;
			}
		}
		//now insert into direct_sups_1 all of the records from the level tables
		stmt.executeUpdate("insert into direct_sups_1 select distinct * from ds1");
		SQL.dropTable(conn, "ds1");
		SQL.dropTable(conn, "dds");
		// Drops level1 through maxLevel inclusive, which includes the empty table that ended the
		// loop.
		for (int count=1; count <= maxLevel; count++) {
			SQL.dropTable(conn, "level" + count);
		}
		stmt.close();
		SQL.createIndex(conn, "i_direct_sups_1__con", "direct_sups_1(con)", true);
		SQL.createIndex(conn, "i_direct_sups_1__sup", "direct_sups_1(sup)", true);
		
		// Populate table DIRECT_SUPS_PLUS, which contains all parents of a concept in a hierarchy
		createDirectSupsPlus();
		
		conn.commit();
	}
	/**
	 * Row count of table level<tableCount>; stays 0 if the query returns no row.
	 */
	private int getLevelTableCount(int tableCount) throws SQLException {
		int count = 0;
		String query = "select count(*) from level" + tableCount;		
		Statement statement = conn.createStatement();
		ResultSet resultSet = statement.executeQuery(query);
		if (resultSet.next()) {
			count = resultSet.getInt(1);
		}
		statement.close();
		resultSet.close();
		return count;
	}
	

	/**
	 ********* ORACLE REQUIREMENTS ONLY *****************
	 * Purpose create and populate the table DIRECT_SUPS_1 -
	 * 		indirect parents of a con in hierarchy.
	 *
	 * Schema:
	 * 		DIRECT_SUPS_1(
	 * 			CON INTEGER,
	 * 			SUP INTEGER)
	 *
	 * Return to the users:
	 * 		All indirect parents of a given concept in the current spec.
	 ***************************************
	 */
	public void buildSups()
	throws SQLException
		{
		String sSQL = "";
		sSQL += " CON       INTEGER NOT NULL, ";
		sSQL += " SUP       INTEGER NOT NULL  ";
		SQL.createTable(conn, "DIRECT_SUPS_1", sSQL, true);
		ResultSet rs = null;
		// Two statements are needed because re-executing a Statement closes its open ResultSet,
		// and the list of parents stays open while stmt2 inserts.
		Statement stmt = conn.createStatement(), stmt2 = null;
		sSQL = "";
		sSQL += "SELECT DISTINCT sup ";
		sSQL += "  FROM direct_sups";
		
		rs = stmt.executeQuery(sSQL);
	
		stmt2 = conn.createStatement();
		int nup;
		// For each parent nup, the walk from its direct children downward yields every
		// descendant. Only descendants that are themselves parents are kept, as in buildSupsSQL,
		// and leaves get their ancestors in createDirectSupsPlus.
		while (rs.next())
			{
			nup = rs.getInt(1);
	
			sSQL = "";
			// The H2 stand-in of the oracle type has no CONNECT BY: the descendants come from a
			// recursive query.
			sSQL += "INSERT INTO direct_sups_1 ";		
			// The anchor selects the direct children of nup and the recursive part keeps adding
			// their children until none remain. For direct_sups (10,0), (20,10), (30,20) and nup
			// 10, t is {20, 30} and the filter below keeps (20,10).
			sSQL += "WITH RECURSIVE t(con) AS (SELECT con FROM direct_sups WHERE sup = "+nup+" ";
			sSQL += " UNION ALL SELECT ds.con FROM direct_sups ds, t WHERE ds.sup = t.con) ";
			sSQL += "SELECT DISTINCT con, "+nup+" ";
			sSQL += "  FROM t ";
			sSQL += " WHERE con IN (SELECT ds.sup FROM direct_sups ds) ";
							
			stmt2.executeUpdate(sSQL);
			
			// Committing after each parent keeps each transaction to one parent's inserts.
			conn.commit();
			}
		
		stmt2.close();
		rs.close();
		stmt.close();
		SQL.createIndex(conn, "i_direct_sups_1__con", "direct_sups_1(con)", true);
		SQL.createIndex(conn, "i_direct_sups_1__sup", "direct_sups_1(sup)", true);
		// Populate table DIRECT_SUPS_PLUS, which contains all parents of a concept in a hierarchy
		createDirectSupsPlus();
		
		conn.commit();
	}

	/**
	 * DIRECT_SUPS_PLUS is each direct pair plus, for each direct pair, every ancestor of the
	 * parent from DIRECT_SUPS_1. Continuing the example, (30,20) joins (20,10) and (20,0) to give
	 * (30,10) and (30,0), so leaves get their full ancestry here; UNION removes duplicates.
	 */
	private void createDirectSupsPlus() throws SQLException
		{
		String sSQL = "";
		Statement statement = conn.createStatement();
		
		// The name is dropped both as a table and as a view, since an object of either kind would
		// block the CREATE or INTO below.
		SQL.dropTable(conn, "direct_sups_plus");
		SQL.dropView(conn, "direct_sups_plus");

		// Oracle creates the table with CREATE TABLE ... AS SELECT, while sql2k gets SELECT ...
		// INTO placed after the select list.
		if(m_stSQLTarget.equals("oracle"))
		{
			sSQL += "CREATE TABLE DIRECT_SUPS_PLUS";
			sSQL += "  (con, sup) ";
			sSQL += "  AS ";
		}
		sSQL += "  SELECT ds.con, ds.sup ";
		
		if(m_stSQLTarget.equals("sql2k"))
		{
			sSQL += "   INTO DIRECT_SUPS_PLUS";
		}

		sSQL += "    FROM direct_sups ds ";
		sSQL += "  UNION ";
		sSQL += "  SELECT ds.con, ds1.sup ";
		sSQL += "    FROM direct_sups ds, direct_sups_1 ds1 ";
		sSQL += "   WHERE ds.sup = ds1.con ";
		
		statement.executeUpdate(sSQL);
		statement.close();
		
		SQL.createIndex(conn, "direct_sups_plus__con", "direct_sups_plus(con)", true);
		SQL.createIndex(conn, "direct_sups_plus__sup", "direct_sups_plus(sup)", true);

		// DIRECT_SUPS_1 is dropped once merged; later steps read DIRECT_SUPS_PLUS instead.
		SQL.dropTable(conn, "direct_sups_1");
	}

	/**
	 * Creates and fills the upper-cased string search table from property
	 * values and concept names.
	 *
	 * Schema:
	 * 		SS1(
	 * 			CON_GID			INTEGER,
	 * 			PROP_GID		INTEGER,
	 * 			VALUE_U			VARCHAR(255)) Index (CON_GID), (PROP_GID, VALUE_U).
	 ***************************************
	 */
	public void buildSs1() throws SQLException
	{
		// t1 is never reset, so each timing logged below is cumulative from this point.
		long t1 = System.currentTimeMillis();
		Statement stmt = conn.createStatement();
		
		String sSQL = "";
		sSQL += " con_gid INTEGER NOT NULL, ";
		sSQL += " prop_gid INTEGER NOT NULL, ";
		// Case-sensitive collation on SQL Server keeps comparisons on the upper-cased values
		// exact.
		if(m_stSQLTarget.equals("sql2k"))
			sSQL += " value_u VARCHAR(255) COLLATE SQL_Latin1_General_CP1_CS_AS NOT NULL ";
		else
			sSQL += " value_u VARCHAR2(255) NOT NULL ";	
				
		SQL.createTable(conn, "ss1", sSQL, true);
				
		//SOURCE PROPERTIES
		sSQL = "";
		sSQL += "INSERT INTO ss1 ";
		sSQL += "(con_gid, prop_gid, value_u) ";
		// Copies every string property, not only indexable ones, with the value upper-cased.
		sSQL += "SELECT con_gid, prop_gid, UPPER(value) ";
		sSQL += "  FROM dl_property_str ";

		stmt.executeUpdate(sSQL);

		conn.commit();
		
		long t2 = System.currentTimeMillis();
		Categories.app().info("buildSs1:  " + ((t2 -t1)/1000) + " secs");
		
		//CONCEPT NAMES
		sSQL = "";
		sSQL += "INSERT INTO ss1 ";
		sSQL += "(con_gid, prop_gid, value_u) ";
		// Concept names are stored under prop_gid 0, so a lookup on property 0 searches names.
		sSQL += "SELECT gid, 0, UPPER(name) ";
		sSQL += "  FROM dl_concept ";

		stmt.executeUpdate(sSQL);

		conn.commit();
		
		t2 = System.currentTimeMillis();
		Categories.app().info("buildSs1:  " + ((t2 -t1)/1000) + " secs");
		
		stmt.close();
			
		// The indexes are built after both bulk inserts, so the inserts do not maintain them row
		// by row.
		SQL.createIndex(conn, "ss1__c", "ss1(con_gid)", false);
		SQL.createIndex(conn, "ss1__pv", "ss1(prop_gid, value_u)", false);	

		long t3 = System.currentTimeMillis();
		Categories.app().info("buildSs1:  " + ((t3 -t1)/1000) + " secs");
		Categories.app().info("Total elapsed time:  " + ((t3 - t1)/1000) + " secs");
	}

	/**
	 * Creates and populates the normalized string search table.  Every value
	 * of an indexable property is normalized and split into tokens, one row
	 * per token.
	 *
	 * <P>Schema:</P>
	 * NS1(
	 * 			CON_GID		INTEGER,
	 * 			PROP_GID	INTEGER,
	 * 			VID			INTEGER,
	 * 			TOKEN		VARCHAR(255))
	 * where VID is a running number of the source value, shared by all of
	 * its tokens.
	 *
	 * Index (CON_GID), (VID), (PROP_GID, TOKEN)
	 */
	public void buildNs1()
	throws SQLException
		{
		long t1 = System.currentTimeMillis();
		ResultSet rs = null, rs2 = null;
		// Two statements are needed because both result sets are read while open together.
		Statement stmt = conn.createStatement(), stmt2 = conn.createStatement();
		
		String sSQL = "";
		sSQL += " con_gid INTEGER NOT NULL, ";
		sSQL += " prop_gid INTEGER NOT NULL, ";
		sSQL += " vid INTEGER NOT NULL, ";
		if(m_stSQLTarget.equals("sql2k"))
			sSQL += " token VARCHAR(255) COLLATE SQL_Latin1_General_CP1_CS_AS NOT NULL ";
		else
			sSQL += " token VARCHAR2(255) NOT NULL ";	
		SQL.createTable(conn, "ns1", sSQL, true);
		
		String insSQL = "";
		insSQL += "INSERT INTO ns1 ";
		insSQL += "(con_gid, prop_gid, vid, token) ";
		insSQL += "VALUES(?,?,?,?) ";
		PreparedStatement pstmt = conn.prepareStatement(insSQL);
		
		sSQL = "";
		sSQL += "SELECT con_gid, prop_gid, value";
		sSQL += "  FROM dl_property_str, dl_property_def ";
		sSQL += " WHERE dl_property_str.prop_gid = dl_property_def.gid ";
		// Only properties whose definition has contains_index = 'T' are tokenized.
		sSQL += "   AND dl_property_def.contains_index = 'T' ";
		rs = stmt.executeQuery(sSQL);
		
		//Get the long property indexable search props.
		sSQL = "";
		sSQL += "SELECT con_gid, prop_gid, value";
		sSQL += "  FROM dl_long_property_str, dl_property_def ";
		sSQL += " WHERE dl_long_property_str.prop_gid = dl_property_def.gid ";
		sSQL += "   AND dl_property_def.contains_index = 'T' ";
		rs2 = stmt2.executeQuery(sSQL);
		
		
		// Oracle update batching: executeUpdate queues rows in the driver and sends them 200 at a
		// time, with commit and close sending what is pending.
		if(pstmt instanceof OraclePreparedStatement)
		{
			//Using oracle, we may turn on batch processing of inserts.
			OraclePreparedStatement ops = (OraclePreparedStatement)pstmt;
			ops.setExecuteBatch(200);
		}
		
		// cnt numbers the source values across both result sets and is written as vid, so
		// numbering continues from short to long properties; with three short values the first
		// long value gets vid 4.
		int cnt = 0;
		int con_gid = 0, prop_gid = 0;
		String val = null, st;
		StringTokenizer sTok;
		while (rs.next())
			{
			cnt++;
			// Every 1000th value logs progress and commits, which bounds the size of each
			// transaction.
			if (0 == cnt % 1000) {
				Categories.dataDb().info("buildNs1: result " + cnt + " " + ((System.currentTimeMillis() - t1)/1000) + " secs");
				conn.commit();
			}
			con_gid = rs.getInt(1);
			prop_gid = rs.getInt(2);
			val = rs.getString(3);

			pstmt.setInt(1, con_gid);
			pstmt.setInt(2, prop_gid);
			pstmt.setInt(3, cnt);

			// StringTokenizer splits the normalized text on whitespace; each token becomes one row
			// with the same vid, and a value with no tokens inserts nothing but still uses a vid.
			st = SQL.toContainsNormalForm(val, false);
			sTok = new StringTokenizer(st);
			while (sTok.hasMoreTokens()) {
				String tok = sTok.nextToken();
				pstmt.setString(4, tok);
				pstmt.executeUpdate();
			}
		}
		// Long property values go through the same steps, continuing the vid sequence.
		while (rs2.next())
			{
			cnt++;
			if (0 == cnt % 1000) {
				Categories.dataDb().info("buildNs1: result " + cnt + " " + ((System.currentTimeMillis() - t1)/1000) + " secs");
				conn.commit();
			}
			con_gid = rs2.getInt(1);
			prop_gid = rs2.getInt(2);
			val = rs2.getString(3);

			pstmt.setInt(1, con_gid);
			pstmt.setInt(2, prop_gid);
			pstmt.setInt(3, cnt);

			st = SQL.toContainsNormalForm(val, false);
			sTok = new StringTokenizer(st);
			while (sTok.hasMoreTokens()) {
				String tok = sTok.nextToken();
				pstmt.setString(4, tok);
				pstmt.executeUpdate();
			}
		}
		
		// Commits the rows after the last multiple of 1000.
		conn.commit();

		rs.close();
		rs2.close();
		stmt.close();
		stmt2.close();
		pstmt.close();
		// Indexes are created after all inserts have been committed.
		SQL.createIndex(conn, "ns1__c", "ns1(con_gid)", false);
		SQL.createIndex(conn, "ns1__vid", "ns1(vid)", false);
		SQL.createIndex(conn, "ns1__pt", "ns1(prop_gid, token)", false);
	}// end buildNs1
		
		
	/**
	 Creates the temporary table DS_TMP with the distinct (con, sup) pairs
	 of DIRECT_SUPS_PLUS whose sup is not 0, and indexes it.
	 */
	private void createDirectSupsTmp()
	throws SQLException
		{
		String sSQL;		
		Statement stmt = conn.createStatement();
		
		SQL.dropTable(conn, "ds_tmp");
		
		sSQL = "";
		if(m_stSQLTarget.equals("oracle"))
		{
			sSQL += "CREATE TABLE ds_tmp AS ";
		}
		sSQL += "SELECT DISTINCT con, sup ";
		if(m_stSQLTarget.equals("sql2k"))
		{
			sSQL += "INTO ds_tmp ";
		}
		sSQL += "  FROM direct_sups_plus ";
		// Pairs with sup 0, the value buildSupsSQL uses above the top concepts, are left out, so
		// nothing is indexed or inherited through 0.
		sSQL += " WHERE sup != 0 ";
		
		stmt.executeUpdate(sSQL);
	
		stmt.close();

		SQL.createIndex(conn, "i_ds_tmp__con", "ds_tmp(con)", true);
		SQL.createIndex(conn, "i_ds_tmp__sup", "ds_tmp(sup)", true);
	}
	private void dropDirectSupsTmp()
	throws SQLException
		{
		SQL.dropTable(conn, "ds_tmp");
	}
		
	
	/**
	 * Purpose provide quick lookup context of indexable properties contained
	 * in the PCL.
	 *
	 * Schema:
	 * 		SEARCH_INDEX(
	 * 			ID				INTEGER,
	 * 			CON			INTEGER,
	 * 			VAL			VARCHAR(512)) Index (ID), (CON), (VAL).
	 ***************************************
	 */
	public void buildSearchIndex()
	throws SQLException
		{
		String sSQL = "";
		sSQL += "id        INTEGER NOT NULL, ";
		sSQL += "con       INTEGER NOT NULL, ";
		if(m_stSQLTarget.equals("sql2k"))
			sSQL += "val       VARCHAR(512) COLLATE SQL_Latin1_General_CP1_CS_AS ";
		else
			sSQL += "val       VARCHAR2(512) ";	
		
		SQL.createTable(conn, "search_index", sSQL, true);
		Statement stmt = conn.createStatement();
		
		//Resolve the property and concept ids from their names.
		
		sSQL = "";
		// Fills the ids from the names; a name with no match yields NULL, which matches no
		// property_id or sup in the joins below, and a name matching several rows makes the
		// subquery fail.
		sSQL += "UPDATE search_index_spec ";
		sSQL += "SET property_id = ";
		sSQL += "    (SELECT id ";
		sSQL += "      FROM dl_property_def ";
		sSQL += "      WHERE name = property_name ";
		sSQL += "    ), ";
		sSQL += "    concept_id = ";
		sSQL += "    (SELECT id ";
		sSQL += "       FROM dl_concept ";
		sSQL += "      WHERE name = concept_name ";
		sSQL += "    ) ";
		
		stmt.executeUpdate(sSQL);
		
		// DS_TMP must exist before both inserts, which join through it.
		createDirectSupsTmp();
			
		sSQL = "";
		sSQL += "INSERT INTO search_index ";
		sSQL += "(id, con, val) ";
		// A value is indexed under a spec when the spec's concept is an ancestor of the value's
		// concept. Spec (id 5, property P, concept 10) and concept 30 with ancestors 20 and 10 and
		// P = "abc" give the row (5, 30, "ABC").
		sSQL += "SELECT DISTINCT search_index_spec.id, dl_property_str.con_gid, UPPER(value) ";
		sSQL += "  FROM search_index_spec, dl_property_str, ds_tmp ";
		sSQL += " WHERE dl_property_str.prop_gid = search_index_spec.property_id ";
		sSQL += "   AND dl_property_str.con_gid = ds_tmp.con ";
		sSQL += "   AND ds_tmp.sup = search_index_spec.concept_id ";
		stmt.executeUpdate(sSQL);
			
		sSQL = "";
		sSQL += "INSERT INTO search_index ";
		sSQL += "(id, con, val) ";
		// The same rule for long property values, in the same table.
		sSQL += "SELECT DISTINCT search_index_spec.id, dl_long_property_str.con_gid, UPPER(value) ";
		sSQL += "  FROM search_index_spec, dl_long_property_str, ds_tmp ";
		sSQL += " WHERE dl_long_property_str.prop_gid = search_index_spec.property_id ";
		sSQL += "   AND dl_long_property_str.con_gid = ds_tmp.con ";
		sSQL += "   AND ds_tmp.sup = search_index_spec.concept_id ";
		stmt.executeUpdate(sSQL);
			
		// DS_TMP is dropped at once; buildInheritedProps creates it again from DIRECT_SUPS_PLUS.
		dropDirectSupsTmp();
		
		SQL.createIndex(conn, "i_search_index__id", "search_index (id)", true);
		SQL.createIndex(conn, "i_search_index__con", "search_index (con)", true);
		SQL.createIndex(conn, "i_search_index__val", "search_index (val)", true);
		
		stmt.close();
	}
	
	/**
	 * Creates the indexes on dl_long_property_str.
	 *
	 * @throws SQLException
	 */
	public void buildOtherIndexes()
	throws SQLException
		{
		// The value column is indexed too, besides the two id columns.
		SQL.createIndex(conn, "i_dl_long_prop_str__con_gid", "dl_long_property_str (con_gid)", true);
		SQL.createIndex(conn, "i_dl_long_prop_str__prop_gid", "dl_long_property_str (prop_gid)", true);
		SQL.createIndex(conn, "i_dl_long_prop_str__value", "dl_long_property_str (value)", true);
	}


	/**
	 * Recreates the properties listed in the INHERIT_PROPS_SPEC table so that
	 * concepts inherit them from their parents.  Properties with single_p = 'T'
	 * get one inherited value per concept, those with single_p = 'F' get all
	 * values of all ancestors.  DL_PROPERTY_STR is first copied to DPS_COPY.
	 */
	public void buildInheritedProps() throws SQLException
		{
		// A backup of DL_PROPERTY_STR is taken before its rows are rewritten; an existing DPS_COPY
		// is kept, so a rerun does not overwrite an earlier copy.
		copyPropertyTable();
		String sSQL = "";
		sSQL += "UPDATE inherit_props_spec ";
		sSQL += "SET property_id = ";
		sSQL += "    (SELECT id ";
		sSQL += "      FROM dl_property_def ";
		sSQL += "      WHERE name = property_name ";
		sSQL += "    ) ";
		Statement stmt = conn.createStatement();
		stmt.executeUpdate(sSQL);
		
		sSQL = "";
		sSQL += "SELECT property_name, property_id, single_p ";
		sSQL += "  FROM inherit_props_spec ";
		sSQL += " WHERE single_p = 'T' ";
		// Single-valued properties are done first; they follow direct_sups one level per pass and
		// do not use DS_TMP.
		ResultSet rs = stmt.executeQuery(sSQL);
		while (rs.next()) {
			doSingleProp(rs.getString(1), rs.getInt(2), 1);
		}
		
		// DS_TMP supplies every ancestor of each concept for the multi-valued properties.
		createDirectSupsTmp();
		
		sSQL = "";
		sSQL += "SELECT property_name, property_id, single_p ";
		sSQL += "  FROM inherit_props_spec ";
		sSQL += " WHERE single_p = 'F' ";
		rs = stmt.executeQuery(sSQL);
		while (rs.next()) {
			doMultipleProp(rs.getString(1), rs.getInt(2));
		}
		
		dropDirectSupsTmp();
		stmt.close();
	}
	
	/**
	 * Spreads one property down the hierarchy, one level per recursive call, with dpsi holding the
	 * values found so far; iteration counts the calls.
	 */
	private void doSingleProp(String property_name, int property_id, int iteration) throws SQLException {
		// Stops after 50 levels; this return skips the write-back, so DL_PROPERTY_STR keeps its
		// old rows for this property and dpsi is left in place.
		if (iteration > 50) {
			Categories.dataDb().error("ERROR: Exceeded max iterations on inheritance");
			return;
		}
		String sSQL = "";
		Statement stmt = conn.createStatement();
		Categories.dataDb().info("Inherit single " + property_name + " iteration " + iteration);
		// The first call seeds dpsi with the concepts that already have the property.
		if (iteration == 1) {
			SQL.dropTable(conn, "dpsi");
			sSQL = "";
			if(m_stSQLTarget.equals("oracle"))
			{
				sSQL += "CREATE TABLE dpsi AS ";
			}
			sSQL += "SELECT * ";
			if(m_stSQLTarget.equals("sql2k"))
			{
				sSQL += " INTO dpsi";
			}
			/** Schema DL_PROPERTY_STR:
			 *          CON_GID	n/a
			 *          PROP_GID	n/a
			 *          VALUE	n/a
			 */
			sSQL += "  FROM dl_property_str ";
			sSQL += " WHERE prop_gid = "+property_id+" ";
			stmt.executeUpdate(sSQL);
		}
		
		// dpsi_c receives the children of concepts in dpsi that have no value yet.
		SQL.dropTable(conn, "dpsi_c");
		sSQL = "";
		if(m_stSQLTarget.equals("oracle"))
		{
			sSQL += "CREATE TABLE dpsi_c AS ";
		}
		sSQL += "SELECT direct_sups.con AS con_gid ";
		if(m_stSQLTarget.equals("sql2k"))
		{
			sSQL += "INTO dpsi_c ";
		}
		sSQL += "  FROM dpsi psup, direct_sups ";
		sSQL += " WHERE psup.prop_gid = "+property_id+"  ";
		sSQL += "   AND psup.con_gid = direct_sups.sup ";
		// SQL Server excludes them with NOT IN, Oracle with MINUS; both remove the children
		// already in dpsi.
		if(m_stSQLTarget.equals("sql2k"))
		{
			sSQL += " AND direct_sups.con NOT IN (";
			sSQL += "    SELECT con_gid ";
			sSQL += "    FROM dpsi ";
			sSQL += "    WHERE prop_gid = "+property_id+")";
		}
		else
		{
			sSQL += "MINUS ";
			sSQL += "SELECT con_gid ";
			sSQL += "  FROM dpsi ";
			sSQL += " WHERE prop_gid = "+property_id+"  ";
		}
			
			
		stmt.executeUpdate(sSQL);
		ResultSet rs = stmt.executeQuery("SELECT count(*) FROM dpsi_c");
		rs.next();
		int newCount = rs.getInt(1);
		Categories.dataDb().info("Iteration "+iteration+": "+newCount);
		if (newCount == 0) {
			//No more concepts to fill: write the collected values back to dl_property_str
			SQL.dropTable(conn,"dpsi_c");
			sSQL = "";
			// Replaces the property's rows with dpsi, which holds the original values plus the
			// inherited ones.
			sSQL += "DELETE ";
			sSQL += "  FROM dl_property_str ";
			sSQL += " WHERE prop_gid = "+property_id+" ";
			stmt.executeUpdate(sSQL);
			sSQL = "";
			sSQL += "INSERT INTO dl_property_str ";
			sSQL += "(con_gid, prop_gid, value) ";
			sSQL += "SELECT con_gid, prop_gid, value ";
			sSQL += "  FROM dpsi ";
			stmt.executeUpdate(sSQL);
			SQL.dropTable(conn, "dpsi");
			rs.close();
			stmt.close();
		} else {
			//Give each new child the smallest value of its parents, then go one level deeper
			sSQL = "";
			sSQL += "INSERT INTO dpsi ";
			sSQL += "(con_gid, prop_gid, value) ";
			// Example: only 10 has P = "X" and direct_sups has (20,10), (30,20): pass 1 adds
			// (20,"X"), pass 2 adds (30,"X"), pass 3 finds dpsi_c empty and writes back.
			sSQL += "SELECT direct_sups.con, prop_gid, min(value) ";

			sSQL += "  FROM dpsi psup, direct_sups, dpsi_c ";
			sSQL += " WHERE psup.prop_gid = "+property_id+" ";
			sSQL += "   AND psup.con_gid = direct_sups.sup ";
			sSQL += "   AND direct_sups.con = dpsi_c.con_gid ";
			
			
			sSQL += " GROUP BY direct_sups.con, prop_gid ";
			
			stmt.executeUpdate(sSQL);
			stmt.close();
			iteration++;
			// Recursion depth equals the number of levels still to fill, capped by the check
			// above.
			doSingleProp(property_name, property_id, iteration);
		}
		
	}
	
	/**
	 * Gives each concept every value of the property held by any of its ancestors, together with
	 * its own, by rebuilding the property's rows in one pass over DS_TMP.
	 */
	private void doMultipleProp(String property_name, int property_id) throws SQLException {
		String sSQL = "";
		Statement stmt = conn.createStatement();
		Categories.dataDb().info("Inherit multiple " + property_name);
		SQL.dropTable(conn, "dpsi");
		sSQL = "";
		if(m_stSQLTarget.equals("oracle"))
		{
			sSQL += "CREATE TABLE dpsi AS ";
		}
		// Example: 10 has "X", 20 has "Y", 30 is a child of 20: 20 ends with X and Y, 30 with X
		// and Y; UNION drops repeated triples.
		sSQL += "SELECT DISTINCT ds_tmp.con AS con_gid, prop_gid, value ";
		if(m_stSQLTarget.equals("sql2k"))
		{
			sSQL += "INTO dpsi ";
		}
		sSQL += "  FROM dl_property_str, ds_tmp ";
		sSQL += " WHERE prop_gid = "+property_id+" ";
		sSQL += "   AND dl_property_str.con_gid = ds_tmp.sup ";
		sSQL += "UNION ";
		sSQL += "SELECT con_gid, prop_gid, value ";
		sSQL += "  FROM dl_property_str ";
		sSQL += " WHERE prop_gid = "+property_id+" ";
		stmt.executeUpdate(sSQL);
		sSQL = "";
		// The old rows are deleted and dpsi written back, so no row for this property is
		// duplicated.
		sSQL += "DELETE ";
		sSQL += "  FROM dl_property_str ";
		sSQL += " WHERE prop_gid = "+property_id+" ";
		stmt.executeUpdate(sSQL);
		sSQL = "";
		sSQL += "INSERT INTO dl_property_str ";
		sSQL += "(con_gid, prop_gid, value) ";
		sSQL += "SELECT DISTINCT con_gid, prop_gid, value ";
		sSQL += "  FROM dpsi ";
		stmt.executeUpdate(sSQL);
		SQL.dropTable(conn, "dpsi");
		stmt.close();
	}
	
	/**
	 * Copies dl_property_str into the table DPS_COPY, unless DPS_COPY
	 * already exists.
	 */
	private void copyPropertyTable() throws SQLException
		{
		boolean bHasTable = false;
		String sSQL = "";
		
		if(m_stSQLTarget.equals("sql2k"))
		{
			// SQL Server looks for a user table DPS_COPY in dbo.sysobjects; other types query
			// user_tables.
			sSQL += "select count(*) from dbo.sysobjects where id = object_id(N'[dbo].[DPS_COPY]') ";
			sSQL += "and OBJECTPROPERTY(id, N'IsUserTable') = 1";
		}
		else
			sSQL = "SELECT count(*) FROM user_tables WHERE table_name = 'DPS_COPY'";
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery(sSQL);
		rs.next();
		int ct = rs.getInt(1);
		// Only a count of exactly 1 counts as an existing table.
		if (ct == 1)
			{
			bHasTable = true;
			}
		if (bHasTable) {
			Categories.dataDb().info("DPS_COPY exists. Will not copy property table.");
			rs.close();
			s.close();
			return;
		} else {
			sSQL = "";
			if(m_stSQLTarget.equals("oracle"))
				sSQL += "CREATE TABLE dps_copy AS ";
			
			sSQL += "SELECT * ";

			if(m_stSQLTarget.equals("sql2k"))
				sSQL += " INTO dps_copy ";
			
			sSQL += "  FROM dl_property_str ";
			// Copies all rows and columns of DL_PROPERTY_STR with CREATE TABLE ... AS on Oracle or
			// SELECT ... INTO on SQL Server.
			s.executeUpdate(sSQL);
		}
		s.close();
	}
}
