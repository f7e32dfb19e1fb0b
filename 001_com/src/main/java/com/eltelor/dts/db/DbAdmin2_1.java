/*
 * Builds the search-support tables, indexes and inherited property values in the DTS Oracle schema
 * over one JDBC connection. main gathers connection arguments, constructs the object and calls
 * run, which executes the steps in a fixed order. buildSups computes a transitive supertype
 * closure, which later steps read through ds_tmp. Inheritance then rewrites dl_property_str, and
 * buildSs1 and buildNs1 derive their search tables from it. Every step shares the one connection,
 * and scratch tables such as ds_tmp, dpsi and dpsi_c are reused by name, so the calls must run one
 * after another.
 */
package com.eltelor.dts.db;

import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import oracle.jdbc.driver.OraclePreparedStatement;

/**
 *	DbAdmin2_1
 *
 *	This utility creates the indexes and data structures needed to enable
 *	search capabilities in DTS.
 */
public class DbAdmin2_1 implements Runnable {

	/**
	 * The one connection every method uses. It is opened in the constructor, and only run closes
	 * it.
	 */
	Connection conn;

	/**
	 *	Constructor. Creates a connection to the DTS database. 
	 * 	@param	connArgs		DB connection parameters
	 *
	 */
	protected DbAdmin2_1(String[] connArgs) throws SQLException
	{
		SQL.printConnectionArgs(getClass(), connArgs);
		// connArgs needs at least three elements; with fewer, the index throws before any
		// connection is tried.
		conn = SQL.getConnection(connArgs[0], connArgs[1], connArgs[2]);
	}

	/**
	 * Resolves each spec row's property_id from its name, then pushes values down the concept
	 * hierarchy. Single-valued properties use doSingleProp and multi-valued ones use
	 * doMultipleProp. dl_property_str is rewritten, so copyPropertyTable first keeps a copy of it.
	 */
	public void buildInheritedProps() throws SQLException
	{
		copyPropertyTable();

		// The scalar subquery leaves property_id NULL when no dl_property_def row has that name.
		// It makes the update fail when more than one row matches.
		String sql = "";
		sql += "UPDATE inherit_props_spec ";
		sql += "SET property_id = ";
		sql += "    (SELECT id ";
		sql += "      FROM dl_property_def ";
		sql += "      WHERE name = property_name ";
		sql += "    ) ";

		Statement stmt = conn.createStatement();
		stmt.executeUpdate(sql);

		sql = "";
		sql += "SELECT property_name, property_id, single_p ";
		sql += "  FROM inherit_props_spec ";
		sql += " WHERE single_p = 'T' ";

		// Single-valued properties walk direct_sups one level per call, so they run before ds_tmp
		// exists.
		ResultSet rs = stmt.executeQuery(sql);

		while (rs.next())
		{
			// The walk starts at n=1, the only call that builds dpsi from scratch.
			doSingleProp(rs.getString(1), rs.getInt(2), 1);
		}

		// ds_tmp holds every (concept, ancestor) pair and is needed only by the multi-valued pass.
		createDirectSupsTmp();

		sql = "";
		sql += "SELECT property_name, property_id, single_p ";
		sql += "  FROM inherit_props_spec ";
		sql += " WHERE single_p = 'F' ";

		// Running a new query on the same Statement closes the previous ResultSet, which was
		// already fully read.
		rs = stmt.executeQuery(sql);

		while (rs.next())
		{
			doMultipleProp(rs.getString(1), rs.getInt(2));
		}

		dropDirectSupsTmp();
		stmt.close();
	}

	/**
	 * Copies every dl_property_str row into dl_property_str_n, row by row, with its value replaced
	 * by its contains normal form.
	 */
	public void buildNormal() throws SQLException
	{
		String sql = "";
		sql += "con_gid       INTEGER NOT NULL, ";
		sql += "prop_gid  INTEGER NOT NULL, ";
		sql += "value       VARCHAR2(256) ";
		SQL.createTable(conn, "dl_property_str_n", sql, true);

		Statement stmt1 = conn.createStatement();

		sql = "";
		sql += "SELECT con_gid, prop_gid, value";
		sql += "  FROM dl_property_str";
		ResultSet rs = stmt1.executeQuery(sql);

		sql = "";
		sql += "INSERT INTO dl_property_str_n ";
		sql += " (con_gid, prop_gid, value) ";
		sql += " VALUES ( ?, ?, ? )";

		PreparedStatement pstmt = conn.prepareStatement(sql);
		// i counts rows since the last commit and is reset to zero, so each progress line prints
		// 10000. With 25000 rows, commits happen after rows 10000 and 20000, and the final commit
		// covers the last 5000.
		int i=0;
		long t1 = System.currentTimeMillis();
		while (rs.next())
		{
			pstmt.setInt(1, rs.getInt(1));
			pstmt.setInt(2, rs.getInt(2));
			pstmt.setString(3, SQL.toContainsNormalForm(rs.getString(3),
					false));
			pstmt.executeUpdate();

			i++;
			if (i==10000)
			{
				conn.commit();
				long t2 = System.currentTimeMillis();
				System.out.println("buildNormal " + i);
				// Elapsed time is printed in whole seconds; 2500 ms prints 2.
				System.out.println((t2-t1)/1000);

				i = 0;
				t1 = System.currentTimeMillis();
			}
		}
		conn.commit();
		pstmt.close();
		stmt1.close();
		SQL.createIndex(conn, "i_dl_prop_str_n__con", "dl_property_str_n (con_gid)", true);
	}

	/**
	 *	Builds the ns1 table and indexes.
	 *
	 */
	public void buildNs1() throws SQLException
	{
		long t1 = System.currentTimeMillis();

		Statement stmt = conn.createStatement();

		String sql = "";
		sql += " con_gid INTEGER NOT NULL, ";
		sql += " prop_gid INTEGER NOT NULL, ";
		sql += " vid INTEGER NOT NULL, ";
		sql += " token VARCHAR2(255) NOT NULL ";
		SQL.createTable(conn, "ns1", sql, true);

		sql = "";
		sql += "INSERT INTO ns1 ";
		sql += "(con_gid, prop_gid, vid, token) ";
		sql += "VALUES(?,?,?,?) ";

		PreparedStatement pstmt = conn.prepareStatement(sql);

		sql = "";
		sql += "SELECT con_gid, prop_gid, value";
		sql += "  FROM dl_property_str, dl_property_def ";
		sql += " WHERE dl_property_str.prop_gid = dl_property_def.gid ";
		sql += "   AND dl_property_def.contains_index = 'T' ";

		ResultSet rs = stmt.executeQuery(sql);
		((OraclePreparedStatement) pstmt).setExecuteBatch(200);

		int i = 0;
		String value, normalForm;
		int conGid, propGid;
		StringTokenizer st;
		while (rs.next())
		{
			// i is incremented before use, so vid starts at 1 and numbers the source rows. Commits
			// happen every 1000 source rows, not every 1000 tokens.
			i++;
			if (i%1000 == 0)
			{
				System.out.println("buildNs1: " + i + " " + (System.currentTimeMillis() - t1)/1000);
				conn.commit();
			}

			conGid = rs.getInt(1);
			propGid = rs.getInt(2);
			value = rs.getString(3);

			pstmt.setInt(1, conGid);
			pstmt.setInt(2, propGid);
			// Every token from one value shares this vid. If row 7's normal form has two tokens,
			// two ns1 rows with vid 7 are written. A value with no tokens writes nothing but still
			// uses up its vid.
			pstmt.setInt(3, i);

			normalForm = SQL.toContainsNormalForm(value, false);

			// one row per token of the normalized value
			st = new StringTokenizer(normalForm);
			while (st.hasMoreTokens())
			{
				pstmt.setString(4, st.nextToken());
				pstmt.executeUpdate();
			}
		}
		conn.commit();
		rs.close();
		stmt.close();
		pstmt.close();

		// The indexes are created after the bulk load rather than being maintained during it.
		SQL.createIndex(conn, "ns1__c", "ns1(con_gid)", false);
		SQL.createIndex(conn, "ns1__vid", "ns1(vid)", false);
		SQL.createIndex(conn, "ns1__pt", "ns1(prop_gid, token)", false);
	}

	public void buildOtherIndexes() throws SQLException
	{
		SQL.createIndex(conn, "i_dl_long_prop_str__con_gid",
				"dl_long_property_str (con_gid)", true);

		SQL.createIndex(conn, "i_dl_long_prop_str__prop_gid",
				"dl_long_property_str (prop_gid)", true);

		SQL.createIndex(conn, "i_dl_long_prop_str__value",
				"dl_long_property_str (value)", true);
	}

	/**
	 * Fills search_index with one uppercase value per spec row and concept. The concept must have
	 * the spec's concept_id as an ancestor in ds_tmp, and the value is that concept's value for
	 * the spec's property. Both the short and the long property tables are read.
	 */
	public void buildSearchIndex() throws SQLException
	{
		String sql = "";
		sql += "id        INTEGER NOT NULL, ";
		sql += "con       INTEGER NOT NULL, ";
		sql += "val       VARCHAR2(512) ";
		SQL.createTable(conn, "search_index", sql, true);

		Statement stmt = conn.createStatement();

		sql = "";
		sql += "UPDATE search_index_spec ";
		sql += "SET property_id = ";
		sql += "    (SELECT id ";
		sql += "      FROM dl_property_def ";
		sql += "      WHERE name = property_name ";
		sql += "    ), ";
		sql += "    concept_id = ";
		sql += "    (SELECT id ";
		sql += "       FROM dl_concept ";
		sql += "      WHERE name = concept_name ";
		sql += "    ) ";
		stmt.executeUpdate(sql);

		// ds_tmp is read from direct_sups_plus, so buildSups must already have run.
		createDirectSupsTmp();

		sql = "";
		sql += "INSERT INTO search_index ";
		sql += "(id, con, val) ";
		sql += "SELECT DISTINCT search_index_spec.id, dl_property_str.con_gid, UPPER(value) ";
		sql += "  FROM search_index_spec, dl_property_str, ds_tmp ";
		sql += " WHERE dl_property_str.prop_gid = search_index_spec.property_id ";
		sql += "   AND dl_property_str.con_gid = ds_tmp.con ";
		sql += "   AND ds_tmp.sup = search_index_spec.concept_id ";
		// DISTINCT removes duplicates only within this insert; the long-property insert below can
		// add the same (id, con, val) again.
		stmt.executeUpdate(sql);

		sql = "";
		sql += "INSERT INTO search_index ";
		sql += "(id, con, val) ";
		sql += "SELECT DISTINCT search_index_spec.id, dl_long_property_str.con_gid, UPPER(value) ";
		sql += "  FROM search_index_spec, dl_long_property_str, ds_tmp ";
		sql += " WHERE dl_long_property_str.prop_gid = search_index_spec.property_id ";
		sql += "   AND dl_long_property_str.con_gid = ds_tmp.con ";
		sql += "   AND ds_tmp.sup = search_index_spec.concept_id ";
		stmt.executeUpdate(sql);

		dropDirectSupsTmp();
		SQL.createIndex(conn, "i_search_index__id", "search_index (id)", true);
		SQL.createIndex(conn, "i_search_index__val", "search_index (val)", true);

		stmt.close();
	}

	/**
	 *	Builds the ss1 table from dl_concept names and property values.
	 *
	 */
	public void buildSs1() throws SQLException
	{
		long t1 = System.currentTimeMillis();

		Statement stmt = conn.createStatement();

		String sql = "";
		sql += " con_gid INTEGER NOT NULL, ";
		sql += " prop_gid INTEGER NOT NULL, ";
		sql += " value_u VARCHAR2(255) NOT NULL ";
		SQL.createTable(conn, "ss1", sql, true);

		sql = "";
		sql += "INSERT INTO ss1 ";
		sql += "(con_gid, prop_gid, value_u) ";
		// Property values keep their own prop_gid.
		sql += "SELECT con_gid, prop_gid, UPPER(value) ";
		sql += "  FROM dl_property_str ";
		stmt.executeUpdate(sql);
		conn.commit();

		System.out.println("buildSs1: " + (System.currentTimeMillis() - t1)/1000);

		sql = "";
		sql += "INSERT INTO ss1 ";
		sql += "(con_gid, prop_gid, value_u) ";
		// Concept names are stored with prop_gid 0, so a name and its property values are
		// searchable through the same (prop_gid, value_u) index.
		sql += "SELECT gid, 0, UPPER(name) ";
		sql += "  FROM dl_concept ";
		stmt.executeUpdate(sql);
		conn.commit();

		// t1 is never reset, so each printed figure is the total seconds since the method started.
		System.out.println("buildSs1: " + (System.currentTimeMillis() - t1)/1000);

		stmt.close();

		SQL.createIndex(conn, "ss1__c", "ss1(con_gid)", false);
		SQL.createIndex(conn, "ss1__pv", "ss1(prop_gid, value_u)", false);

		System.out.println("buildSs1: " + (System.currentTimeMillis() - t1)/1000);
	}

	/**
	 * For each distinct supertype X, the hierarchical query walks down from X and records each
	 * descendant that is itself some concept's supertype, paired with X. The view then adds, to
	 * each direct edge, every ancestor of the direct supertype. With rows (B,A) and (C,B),
	 * direct_sups_1 gets only (B,A), and the view yields (B,A), (C,B) and (C,A).
	 */
	public void buildSups() throws SQLException
	{
		String sql = "";
		sql += " con       INTEGER NOT NULL, ";
		sql += " sup       INTEGER NOT NULL  ";
		SQL.createTable(conn, "direct_sups_1", sql, true);

		Statement stmt1 = conn.createStatement();

		sql = "";
		sql += "SELECT DISTINCT sup ";
		sql += "  FROM direct_sups";
		ResultSet rs = stmt1.executeQuery(sql);

		Statement stmt2 = conn.createStatement();

		while (rs.next())
		{
			int sup = rs.getInt(1);

			sql = "";
			sql += "INSERT INTO direct_sups_1 ";
			sql += "SELECT DISTINCT con, " + sup + " ";
			sql += "  FROM direct_sups ";
			sql += " WHERE con IN (SELECT ds.sup FROM direct_sups ds) ";
			sql += " START WITH sup = " + sup + " ";
			sql += " CONNECT BY PRIOR con = sup ";

			stmt2.executeUpdate(sql);

			// Each supertype's descendants are committed separately.
			conn.commit();
		}
		stmt2.close();

		// UNRECOVERABLE builds the index without redo logging.
		stmt1.executeUpdate("CREATE INDEX i_direct_sups_1__con ON direct_sups_1(con) UNRECOVERABLE");
		stmt1.executeUpdate("CREATE INDEX i_direct_sups_1__sup ON direct_sups_1(sup) UNRECOVERABLE");

		sql = "";
		sql += "CREATE OR REPLACE VIEW direct_sups_plus ";
		sql += "  (con, sup) ";
		sql += "  AS ";
		sql += "  SELECT ds.con, ds.sup ";
		sql += "    FROM direct_sups ds ";
		sql += "  UNION ";
		sql += "  SELECT ds.con, ds1.sup ";
		sql += "    FROM direct_sups ds, direct_sups_1 ds1 ";
		sql += "   WHERE ds.sup = ds1.con ";

		stmt1.executeUpdate(sql);
		stmt1.close();

		conn.commit();
	}

	/**
	 * Keeps a single copy of dl_property_str in dps_copy. When the table already exists, the
	 * earlier copy is left as it is rather than overwritten.
	 */
	private void copyPropertyTable() throws SQLException
	{
		// Check for existing copy
		String sql = "SELECT count(*) FROM user_tables WHERE table_name = 'DPS_COPY'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		rs.next();
		if (rs.getInt(1) == 1)
		{
			System.out.println("DPS_COPY exists. Will not copy property table.");
			stmt.close();
			return;
		}

		sql = "";
		sql += "CREATE TABLE dps_copy ";
		sql += "AS ";
		sql += "SELECT * ";
		sql += "  FROM dl_property_str ";

		stmt.executeUpdate(sql);

		stmt.close();
	}

	/**
	 * Turns the direct_sups_plus view into an indexed table, leaving out pairs whose supertype is
	 * 0. Any earlier ds_tmp is dropped first.
	 */
	private void createDirectSupsTmp() throws SQLException
	{
		Statement stmt = conn.createStatement();

		SQL.dropTable(conn, "ds_tmp");

		String sql = "";
		sql += "CREATE TABLE ds_tmp ";
		sql += "AS ";
		sql += "SELECT DISTINCT con, sup ";
		sql += "  FROM direct_sups_plus ";
		sql += " WHERE sup != 0 ";
		stmt.executeUpdate(sql);

		stmt.close();

		SQL.createIndex(conn, "i_ds_tmp__con", "ds_tmp(con)", true);
		SQL.createIndex(conn, "i_ds_tmp__sup", "ds_tmp(sup)", true);
	}

	/**
	 * Gives each concept its own values plus every value any of its ancestors holds for the
	 * property. UNION removes duplicates. If A holds v and B under A holds w, B ends up with both
	 * v and w. All rows for the property are then deleted and reinserted from dpsi.
	 */
	private void doMultipleProp(String propertyName, int propertyId)
		throws SQLException
	{
		String sql = "";
		Statement stmt = conn.createStatement();

		System.out.println("Inherit multiple " + propertyName);

		SQL.dropTable(conn, "dpsi");

		sql += "CREATE TABLE dpsi ";
		sql += "AS ";
		sql += "SELECT DISTINCT ds_tmp.con AS con_gid, prop_gid, value ";
		sql += "  FROM dl_property_str, ds_tmp ";
		sql += " WHERE prop_gid = " + propertyId + " ";
		sql += "   AND dl_property_str.con_gid = ds_tmp.sup ";
		sql += "UNION ";
		sql += "SELECT con_gid, prop_gid, value ";
		sql += "  FROM dl_property_str ";
		sql += " WHERE prop_gid = " + propertyId + " ";

		stmt.executeUpdate(sql);
	
		sql = "";
		sql += "DELETE ";
		sql += "  FROM dl_property_str ";
		sql += " WHERE prop_gid = " + propertyId + " ";

		stmt.executeUpdate(sql);

		sql = "";
		sql += "INSERT INTO dl_property_str ";
		sql += "(con_gid, prop_gid, value) ";
		sql += "SELECT DISTINCT con_gid, prop_gid, value ";
		sql += "  FROM dpsi ";
		stmt.executeUpdate(sql);
		stmt.close();

		SQL.dropTable(conn, "dpsi");
	}

	/**
	 * Spreads a single value one hierarchy level per call. dpsi holds every concept that has a
	 * value so far. dpsi_c holds the direct subconcepts of those concepts that do not yet have
	 * one. Concepts with their own value keep it.
	 */
	private void doSingleProp(String propertyName, int propertyId,
			int n) throws SQLException
	{
		// After 50 levels the method returns without writing dpsi back, so dl_property_str is
		// unchanged for that property.
		if (n > 50)
		{
			System.out.println("ERROR: Exceeded max iterations on inheritance");
			return;
		}

		String sql = "";
		Statement stmt = conn.createStatement();

		System.out.println("Inherit single " + propertyName + " iteration " + n);

		if (n == 1)
		{
			SQL.dropTable(conn, "dpsi");

			sql = "";
			sql += "CREATE TABLE dpsi ";
			sql += "AS ";
			sql += "SELECT * ";
			sql += "  FROM dl_property_str ";
			sql += " WHERE prop_gid = " + propertyId + " ";
			stmt.executeUpdate(sql);
		}

		SQL.dropTable(conn, "dpsi_c");

		sql = "";
		sql += "CREATE TABLE dpsi_c ";
		sql += "AS ";
		sql += "SELECT direct_sups.con AS con_gid ";
		sql += "  FROM dpsi psup, direct_sups ";
		sql += " WHERE psup.prop_gid = " + propertyId + "  ";
		sql += "   AND psup.con_gid = direct_sups.sup ";
		sql += "MINUS ";
		sql += "SELECT con_gid ";
		sql += "  FROM dpsi ";
		sql += " WHERE prop_gid = " + propertyId + "  ";

		stmt.executeUpdate(sql);

		ResultSet rs1 = stmt.executeQuery("SELECT count(*) FROM dpsi_c");
		rs1.next();
		int r = rs1.getInt(1);

		System.out.println("Iteration " + n + ": " + r);

		// Nothing is left to fill, so dpsi replaces the property's rows in dl_property_str. For A
		// holding x, with B under A and C under B, calls 1 and 2 add B and C, and call 3 finds no
		// candidates.
		if (r == 0)
		{
			SQL.dropTable(conn, "dpsi_c");

			sql = "";
			sql += "DELETE ";
			sql += "  FROM dl_property_str ";
			sql += " WHERE prop_gid = " + propertyId + " ";
			stmt.executeUpdate(sql);

			sql = "";
			sql += "INSERT INTO dl_property_str ";
			sql += "(con_gid, prop_gid, value) ";
			sql += "SELECT con_gid, prop_gid, value ";
			sql += "  FROM dpsi ";

			stmt.executeUpdate(sql);
			stmt.close();
	
			SQL.dropTable(conn, "dpsi");
		}
		else
		{
			sql = "";
			sql += "INSERT INTO dpsi ";
			sql += "(con_gid, prop_gid, value) ";
			// A concept under several supertypes that hold values takes the smallest of their
			// values. With parents holding 'm' and 'k', it gets 'k'.
			sql += "SELECT direct_sups.con, prop_gid, min(value) ";
			sql += "  FROM dpsi psup, direct_sups, dpsi_c ";
			sql += " WHERE psup.prop_gid = " + propertyId + " ";
			sql += "   AND psup.con_gid = direct_sups.sup ";
			sql += "   AND direct_sups.con = dpsi_c.con_gid ";
			sql += " GROUP BY direct_sups.con, prop_gid ";

			stmt.executeUpdate(sql);

			stmt.close();

			// Recursion depth equals the number of levels filled plus one, and is bounded by the n
			// check.
			doSingleProp(propertyName, propertyId, n+1);
		}
	}

	private void dropDirectSupsTmp() throws SQLException
	{
		SQL.dropTable(conn, "ds_tmp");
	}

	/**
	 * Program entry point. Creates a connection to the DTS database using
	 * user input. Runs <b>run</b>.
	 * <p>
	 * 	<b>Usage: java -cp DTS.jar com.eltelor.dts.db.DbAdmin2_1 <i>[DB-connection parameters]</i></b>
	 * <p>
	 *	@param	args		DB connection parameters
	 *
	 */
	public static void main(String[] args)
	{
		// Any exception from prompting, connecting or running is printed, and
		// IO.promptForTerminate runs on every path.
		try
		{
			String[] connArgs = SQL.promptConnectionArgs(args);
			DbAdmin2_1 dba = new DbAdmin2_1(connArgs);
			dba.run();
		}
		catch (Exception x)
		{
			IO.printException(x);
		}
		finally
		{
			IO.promptForTerminate();
		}
	}

	/**
	 * Steps depend on this order. buildSups creates direct_sups_plus, which ds_tmp reads in
	 * buildSearchIndex and buildInheritedProps. buildSs1 and buildNs1 then read property values
	 * after inheritance. The connection is closed whether or not every step succeeds.
	 */
	public void run()
	{

		long t1, t2;
		try
		{
			// Each step prints its name, then its duration in whole seconds.
			t1 = System.currentTimeMillis();
			System.out.println("buildOtherIndexes");
			buildOtherIndexes();
			t2 = System.currentTimeMillis();
			System.out.println((t2-t1)/1000);

			t1 = System.currentTimeMillis();
			System.out.println("buildSups");
			buildSups();
			t2 = System.currentTimeMillis();
			System.out.println((t2-t1)/1000);

			t1 = System.currentTimeMillis();
			System.out.println("buildSearchIndex");
			buildSearchIndex();
			t2 = System.currentTimeMillis();
			System.out.println((t2-t1)/1000);

			t1 = System.currentTimeMillis();
			System.out.println("buildInheritedProps");
			buildInheritedProps();
			t2 = System.currentTimeMillis();
			System.out.println((t2-t1)/1000);

			t1 = System.currentTimeMillis();
			System.out.println("buildSs1");
			buildSs1();
			t2 = System.currentTimeMillis();
			System.out.println((t2-t1)/1000);

			t1 = System.currentTimeMillis();
			System.out.println("buildNs1");
			buildNs1();
			t2 = System.currentTimeMillis();
			System.out.println((t2-t1)/1000);
		}
		catch(Exception e)
		{
			// An exception in one step skips every later step, since all of them share this single
			// try block.
			IO.printException(e);
		}
		finally
		{
			// Closed after success and failure alike.
			try
			{
				conn.close();
			}
			catch(SQLException e)
			{
				IO.printException(e);
			}
		}
	}

}
