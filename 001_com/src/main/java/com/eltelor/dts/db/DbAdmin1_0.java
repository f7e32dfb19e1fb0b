/*
 * Rebuilds derived data in a concept database over one JDBC connection: ancestor tables and a
 * view, a search index, and inherited property values written back into defining_property_str. run
 * calls the steps in a fixed order because later steps read what earlier ones create. buildSups
 * creates the direct_sups_plus view. createDirectSupsTmp copies that view into ds_tmp, which
 * buildSearchIndex and the multi-valued inheritance join against. The scratch tables ds_tmp, dpsi
 * and dpsi_c are dropped before they are recreated, so a rerun starts fresh. The connection is
 * closed when run ends, so each instance performs one run.
 */
package com.eltelor.dts.db;

import com.eltelor.common.util.IO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbAdmin1_0 implements Runnable {

	/**
	 * Construct database administration application that will add the following
	 * to a database.
	 * <ul>
	 *	<li>Copy the defining_property_str table</li>
	 *	<li>Add indexes to tables</li>
	 *	<li>Create direct_sups_plus view</li>
	 *  <li>Inherit properties from parents to children</li>
	 *	<li>Create search_index
	 * </ul>
	 */
	protected DbAdmin1_0(String[] args) throws SQLException {
		com.eltelor.common.sql.SQL.printConnectionArgs(getClass(), args);
		// args must hold at least three elements; the first three go to getConnection, and the
		// connection is kept in conn for every later step.
		conn = com.eltelor.common.sql.SQL.getConnection(args[0], args[1], args[2]);
	}


	/**
	* Inherit specified properties to concepts.
	*/
	public void buildInheritedProps() throws SQLException {
		// The copy is taken before any rows are rewritten below, so dps_copy holds the property
		// values as they were before inheritance.
		copyPropertyTable();

		// Fill inherit property ids
		String sql = "";
		// Resolves each spec row's property_name to its id; a name with no match in property_name
		// leaves property_id NULL.
		sql += "UPDATE inherit_props_spec ";
		sql += "SET property_id = ";
		sql += "    (SELECT id ";
		sql += "       FROM property_name ";
		sql += "      WHERE name = property_name ";
		sql += "    ) ";

		Statement ss = conn.createStatement();
		ss.executeUpdate(sql);

		// Load the specification table for inheriting properties
		int pri;
		sql = "";
		sql += "SELECT property_name, property_id, single_p ";
		sql += "  FROM inherit_props_spec ";
		sql += " WHERE single_p = 'T' ";
		// Single-valued properties walk direct_sups one level at a time in doSingleProp, so this
		// pass does not use ds_tmp.
		ResultSet rs = ss.executeQuery(sql);
		while (rs.next()) {
			String property_name = rs.getString(1);
			pri = rs.getInt(2);

			doSingleProp(property_name, pri, 1);
		}

		// ds_tmp holds every (concept, ancestor) pair from direct_sups_plus and is needed only by
		// doMultipleProp; it is dropped again after the loop.
		createDirectSupsTmp();

		sql = "";
		sql += "SELECT property_name, property_id, single_p ";
		sql += "  FROM inherit_props_spec ";
		sql += " WHERE single_p = 'F' ";
		rs = ss.executeQuery(sql);
		while (rs.next()) {
			String property_name = rs.getString(1);
			pri = rs.getInt(2);

			doMultipleProp(property_name, pri);
		}

		dropDirectSupsTmp();
		ss.close();
	}

	/**
	* Build normal form property table (i.e. "defining_property_str_n").
	*/
	public void buildNormal() throws SQLException {
		String colsSql = "";
		colsSql += "con       INTEGER NOT NULL, ";
		colsSql += "property  INTEGER NOT NULL, ";
		colsSql += "val       VARCHAR2(512) ";
		com.eltelor.common.sql.SQL.createTable(conn, "defining_property_str_n", colsSql, true);

		Statement ss = conn.createStatement();
		String sql = "";
		sql += "SELECT con, property, val";
		sql += "  FROM defining_property_str";
		ResultSet rs = ss.executeQuery(sql);

		sql = "";
		sql += "INSERT INTO defining_property_str_n ";
		sql += " (con, property, val) ";
		sql += " VALUES ( ?, ?, ? )";
		PreparedStatement ps = conn.prepareStatement(sql);

		int ii = 0;
		long t0 = System.currentTimeMillis();
		// Rows are copied one at a time with val rewritten by toContainsNormalForm. A commit every
		// 10000 rows prints the whole seconds spent on that batch; for example, 12500 ms prints
		// 12.
		while (rs.next()) {
			ps.setInt(1, rs.getInt(1));
			ps.setInt(2, rs.getInt(2));
			ps.setString(3, com.eltelor.common.sql.SQL.toContainsNormalForm(rs.getString(3), false));
			ps.executeUpdate();
			++ii;
			if (ii == 10000) {
				conn.commit();
				long t1 = System.currentTimeMillis();
				System.out.println("buildNormal " + ii);
				System.out.println((t1 - t0) / 1000);
				ii = 0;
				t0 = System.currentTimeMillis();
			}
		}
		// Commits the last partial batch of fewer than 10000 rows.
		conn.commit();
		ps.close();
		ss.close();

		com.eltelor.common.sql.SQL.createIndex(conn, "i_def_prop_str_n__con", "defining_property_str_n (con)", true);
	}

	/**
	* Build indexes on defining_property_str table.
	*/
	public void buildOtherIndexes() throws SQLException {
		com.eltelor.common.sql.SQL.createIndex(conn, "i_def_prop_str__con", "defining_property_str (con)", true);
		com.eltelor.common.sql.SQL.createIndex(conn, "i_def_prop_str__prop", "defining_property_str (property)", true);
		com.eltelor.common.sql.SQL.createIndex(conn, "i_def_prop_str__val", "defining_property_str (val)", true);
	}

	/**
	* Build search index (i.e. "SEARCH_INDEX").
	*/
	public void buildSearchIndex() throws SQLException {
		String colsSql = "";
		colsSql += "id        INTEGER NOT NULL, ";
		colsSql += "con       INTEGER NOT NULL, ";
		colsSql += "val       VARCHAR2(512) ";
		com.eltelor.common.sql.SQL.createTable(conn, "search_index", colsSql, true);

		String sql = "";
		sql = "";
		// Resolves both the property id and the concept id of each spec row from their names.
		sql += "UPDATE search_index_spec ";
		sql += "SET property_id = ";
		sql += "    (SELECT id ";
		sql += "       FROM property_name ";
		sql += "      WHERE name = property_name ";
		sql += "    ), ";
		sql += "    concept_id = ";
		sql += "    (SELECT id ";
		sql += "       FROM concept_name ";
		sql += "      WHERE name = concept_name ";
		sql += "    ) ";

		Statement ss = conn.createStatement();
		ss.executeUpdate(sql);

		createDirectSupsTmp();

		sql = "";
		sql += "INSERT INTO search_index ";
		sql += "(id, con, val) ";
		// For each spec row, every concept that has the spec's concept as an ancestor in ds_tmp
		// and carries the spec's property gets a row with the spec id and the upper-cased value.
		// DISTINCT merges values that differ only in case, such as "abc" and "ABC".
		sql += "SELECT DISTINCT search_index_spec.id, defining_property_str.con, UPPER(val) ";
		sql += "  FROM search_index_spec, defining_property_str, ds_tmp ";
		sql += " WHERE defining_property_str.property = search_index_spec.property_id ";
		sql += "   AND defining_property_str.con = ds_tmp.con ";
		sql += "   AND ds_tmp.sup = search_index_spec.concept_id ";

		ss.executeUpdate(sql);

		dropDirectSupsTmp();

		// The indexes are built after the bulk insert, so the insert does not maintain them row by
		// row.
		com.eltelor.common.sql.SQL.createIndex(conn, "i_search_index__id", "search_index (id)", true);
		com.eltelor.common.sql.SQL.createIndex(conn, "i_search_index__val", "search_index (val)", true);

		ss.close();
	}

	/**
	* Build direct_sup_1 table.
	*/
	public void buildSups() throws SQLException {
		String colsSql = "";
		colsSql += " con       INTEGER NOT NULL, ";
		colsSql += " sup       INTEGER NOT NULL  ";
		com.eltelor.common.sql.SQL.createTable(conn, "direct_sups_1", colsSql, true);

		/*
		 *  Fill sups_1
		 */
		Statement ss = conn.createStatement();
		String sql = "";
		// Each distinct sup is a concept with at least one child.
		sql += "SELECT DISTINCT sup ";
		sql += "  FROM direct_sups";
		ResultSet rs = ss.executeQuery(sql);

		Statement ss1 = conn.createStatement();

		while (rs.next()) {
			int sup = rs.getInt(1);
			sql = "";
			// The H2 stand-in of the oracle type has no CONNECT BY: the descendants come from a
			// recursive query.
			sql += "INSERT INTO direct_sups_1 ";
			// For sup S, the recursive query walks down direct_sups to collect every descendant of
			// S. It keeps only descendants that are themselves sups. Example: in the chain D under
			// C under B under A, sup A stores (B,A) and (C,A) and sup B stores (C,B). Sup C stores
			// nothing, because D has no children.
			sql += "WITH RECURSIVE t(con) AS (SELECT con FROM direct_sups WHERE sup = " + sup + " ";
			sql += " UNION ALL SELECT ds.con FROM direct_sups ds, t WHERE ds.sup = t.con) ";
			sql += "SELECT DISTINCT con, " + sup + " ";
			sql += "  FROM t ";
			sql += " WHERE con IN (SELECT ds.sup FROM direct_sups ds) ";
			ss1.executeUpdate(sql);
			// Commits after each sup, so rows already stored survive a failure on a later sup.
			conn.commit();
		}

		ss1.close();

		// Without Oracle's UNRECOVERABLE, which the H2 stand-in does not know.
		ss.executeUpdate("CREATE INDEX i_direct_sups_1__con ON direct_sups_1(con)");
		ss.executeUpdate("CREATE INDEX i_direct_sups_1__sup ON direct_sups_1(sup)");

		/*
		 *  Create view
		 */
		sql = "";
		// The view adds, to each direct pair, the ancestors of its parent taken from
		// direct_sups_1, which yields every ancestor of every concept. In the chain above, (D,C)
		// joins (C,B) and (C,A) to give (D,B) and (D,A), and (C,B) joins (B,A) to give (C,A).
		// UNION drops duplicate pairs.
		sql += "CREATE OR REPLACE VIEW direct_sups_plus ";
		sql += "  (con, sup) ";
		sql += "  AS ";
		sql += "  SELECT ds.con, ds.sup ";
		sql += "    FROM direct_sups ds ";
		sql += "  UNION ";
		sql += "  SELECT ds.con, ds1.sup ";
		sql += "    FROM direct_sups ds, direct_sups_1 ds1 ";
		sql += "   WHERE ds.sup = ds1.con ";

		ss.executeUpdate(sql);

		ss.close();

		conn.commit();
	}

    private void copyPropertyTable() throws SQLException {
        String sql = "";
        // Oracle's user_tables stores unquoted table names in upper case, so the check compares
        // against DPS_COPY.
        String sqlCount = "SELECT count(*) FROM user_tables WHERE table_name = 'DPS_COPY'";

        Statement ss = conn.createStatement();
        ResultSet rs = ss.executeQuery(sqlCount);
        rs.next();
        // An existing copy is kept, so repeated runs never overwrite the first snapshot.
        if (rs.getInt(1) == 1) {
            System.out.println("DPS_COPY exists. Will not copy property table.");
            rs.close();
            ss.close();
            return;
        }
        sql += "CREATE TABLE dps_copy ";
        sql += "AS ";
        sql += "SELECT * ";
        sql += "  FROM defining_property_str ";
        ss.executeUpdate(sql);
        ss.close();
    }

    private void createDirectSupsTmp() throws SQLException {
        Statement stmt = conn.createStatement();

        com.eltelor.common.sql.SQL.dropTable(conn, "ds_tmp");

        String sql = "";
        sql += "CREATE TABLE ds_tmp ";
        sql += "AS ";
        sql += "SELECT DISTINCT con, sup ";
        sql += "  FROM direct_sups_plus ";
        // Rows whose sup is 0 are left out of ds_tmp.
        sql += " WHERE sup != 0 ";
        stmt.executeUpdate(sql);
        stmt.close();

        com.eltelor.common.sql.SQL.createIndex(conn, "i_ds_tmp__con", "ds_tmp(con)", true);
        com.eltelor.common.sql.SQL.createIndex(conn, "i_ds_tmp__sup", "ds_tmp(sup)", true);
    }

    private void doMultipleProp(String property_name, int property) throws SQLException {
    	String sql = "";

        Statement ss = conn.createStatement();

        System.out.println("Inherit multiple " + property_name);

        com.eltelor.common.sql.SQL.dropTable(conn, "dpsi");

        sql = "";
        sql += "CREATE TABLE dpsi ";
        sql += "AS ";
        // The first branch gives each concept every value the property has on any of its
        // ancestors, the second keeps the concept's own values, and UNION removes repeats.
        // Example: if A has x and its child B has y, B ends with x and y while A keeps x.
        sql += "SELECT DISTINCT ds_tmp.con, property, val ";
        sql += "  FROM defining_property_str, ds_tmp ";
        sql += " WHERE property = " + property + " ";
        sql += "   AND defining_property_str.con = ds_tmp.sup ";
        sql += "UNION ";
        sql += "SELECT con, property, val ";
        sql += "  FROM defining_property_str ";
        sql += " WHERE property = " + property + " ";
        ss.executeUpdate(sql);

        sql = "";
        // All rows for this property are then replaced by the merged contents of dpsi.
        sql += "DELETE ";
        sql += "  FROM defining_property_str ";
        sql += " WHERE property = " + property + " ";
        ss.executeUpdate(sql);

        sql = "";
        sql += "INSERT INTO defining_property_str ";
        sql += "(con, property, val) ";
        sql += "SELECT DISTINCT con, property, val ";
        sql += "  FROM dpsi ";
        ss.executeUpdate(sql);
        ss.close();

        com.eltelor.common.sql.SQL.dropTable(conn, "dpsi");
    }

    private void doSingleProp(String property_name, int property, int iteration)
        throws SQLException {
        String sql = "";
        int n = 0;
        ResultSet rs = null;

        // Each call moves values down one hierarchy level. Past 50 calls it prints an error and
        // returns, leaving defining_property_str unchanged for this property.
        if (iteration > 50) {
            System.out.println("ERROR: Exceeded max iterations on inheritance");
            return;
        }

        Statement ss = conn.createStatement();

        System.out.println("Inherit single " + property_name + " iteration " + iteration);

        /*
         *  On first pass only, create copy of property table
         */
        if (iteration == 1) {
            // dpsi starts as the property's current rows and grows by one level on each call.
            com.eltelor.common.sql.SQL.dropTable(conn, "dpsi");

            sql = "";
            sql += "CREATE TABLE dpsi ";
            sql += "AS ";
            sql += "SELECT * ";
            sql += "  FROM defining_property_str ";
            sql += " WHERE property = " + property + " ";
            ss.executeUpdate(sql);
        }

        /*
         *  Find number of concepts that don't have this property
         *  on them, but have it on their parent
         */
        com.eltelor.common.sql.SQL.dropTable(conn, "dpsi_c");

        sql = "";
        // dpsi_c lists the children of concepts that have a value in dpsi, minus concepts that
        // already have a value. A concept's own value is therefore never replaced by its parent's.
        sql += "CREATE TABLE dpsi_c ";
        sql += "AS ";
        sql += "SELECT direct_sups.con ";
        sql += "  FROM dpsi psup, direct_sups ";
        sql += " WHERE psup.property = " + property + "  ";
        sql += "   AND psup.con = direct_sups.sup ";
        sql += "MINUS ";
        sql += "SELECT con ";
        sql += "  FROM dpsi ";
        sql += " WHERE property = " + property + "  ";
        ss.executeUpdate(sql);

        rs = ss.executeQuery("SELECT count(*) FROM dpsi_c");
        rs.next();
        n = rs.getInt(1);

        System.out.println("Iteration " + iteration + ": " + n);

        // When no child is left to fill, propagation is complete, and the finished dpsi replaces
        // the property's rows.
        if (n == 0) {
            /*
             *  Drop default settings
             */
            com.eltelor.common.sql.SQL.dropTable(conn, "dpsi_c");

            sql = "";
            sql += "DELETE ";
            sql += "  FROM defining_property_str ";
            sql += " WHERE property = " + property + " ";
            ss.executeUpdate(sql);

            /*
             *  Persist values from temp property table to real one
             */
            sql = "";
            sql += "INSERT INTO defining_property_str ";
            sql += "(con, property, val) ";
            sql += "SELECT con, property, val ";
            sql += "  FROM dpsi ";
            ss.executeUpdate(sql);
            ss.close();

            /*
             *  Clean up
             */
            com.eltelor.common.sql.SQL.dropTable(conn, "dpsi");

            return;
        }

        /*
         *  Inherit property to child nodes (just one time)
         */

        sql = "";
        sql += "INSERT INTO dpsi ";
        sql += "(con, property, val) ";
        // A child whose several parents carry values takes the smallest through min(val); for
        // example, parents with "blue" and "red" give "blue". For the chain A with "x", then B,
        // then C, call 1 adds B, call 2 adds C, and call 3 finds n = 0 and persists.
        sql += "SELECT direct_sups.con, property, min(val) ";
        sql += "  FROM dpsi psup, direct_sups, dpsi_c ";
        sql += " WHERE psup.property = " + property + " ";
        sql += "   AND psup.con = direct_sups.sup ";
        sql += "   AND direct_sups.con = dpsi_c.con ";
        sql += " GROUP BY direct_sups.con, property ";
        ss.executeUpdate(sql);

        ss.close();

        /*
         *  Recurse to pass property down through children and descendants
         */
        iteration++;
        // Recursion depth equals the number of hierarchy levels the value travels, plus one final
        // call.
        doSingleProp(property_name, property, iteration);
    }

    private void dropDirectSupsTmp() throws SQLException {
        com.eltelor.common.sql.SQL.dropTable(conn, "ds_tmp");
    }

	public static void main(String[] args) {
		try {
			String[] inputArgs;
			// promptConnectionArgs builds the arguments, and promptForTerminate runs in finally
			// even when connecting or running fails.
			inputArgs = com.eltelor.common.sql.SQL.promptConnectionArgs(args);
			DbAdmin1_0 dbAdmin = new DbAdmin1_0(inputArgs);
			dbAdmin.run();
		} catch (Exception e) {
			IO.printException(e);
		} finally {
			IO.promptForTerminate();
		}
	}

	public void run() {
		try {
			long t0, t1;
			// Each step prints its name and then its elapsed time in whole seconds, truncated by
			// integer division.
			t0 = System.currentTimeMillis();

			System.out.println("buildOtherIndexes");
			buildOtherIndexes();
			t1 = System.currentTimeMillis();
			System.out.println((t1 - t0) / 1000);

			t0 = System.currentTimeMillis();
			System.out.println("buildSups");
			buildSups();
			t1 = System.currentTimeMillis();
			System.out.println((t1 - t0) / 1000);

			t0 = System.currentTimeMillis();
			System.out.println("buildSearchIndex");
			buildSearchIndex();
			t1 = System.currentTimeMillis();
			System.out.println((t1 - t0) / 1000);

			t0 = System.currentTimeMillis();
			System.out.println("buildInheritedProps");
			buildInheritedProps();
			t1 = System.currentTimeMillis();
			System.out.println((t1 - t0) / 1000);

			t0 = System.currentTimeMillis();
			System.out.println("buildNormal");
			System.out.println("skipping buildNormal");
			t1 = System.currentTimeMillis();
			System.out.println((t1 - t0) / 1000);

		} catch (Exception e) {
            IO.printException(e);
        } finally {
            // Closed after success and failure alike.
            try {
                conn.close();
            } catch (SQLException e) {
                IO.printException(e);
            }
        }
    }

	/**
	 * The single connection shared by every method; the constructor opens it and run closes it.
	 */
	Connection conn;
}
