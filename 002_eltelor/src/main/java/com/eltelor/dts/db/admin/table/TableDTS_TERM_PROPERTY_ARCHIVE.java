/*
 * Drops and rebuilds the two indexes of the term property archive, on term gid and on property
 * gid, through static methods on the inherited static target connection.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Indexes of DTS_TERM_PROPERTY_ARCHIVE, dropped while term properties are loaded.
 */
public class TableDTS_TERM_PROPERTY_ARCHIVE extends DTSBaseTable {
	private static final String TABLE = "DTS_TERM_PROPERTY_ARCHIVE";

	public TableDTS_TERM_PROPERTY_ARCHIVE() throws SQLException {
	}

	/**
	 * The drop statements are looked up by name for tableName, while createIndex builds on TABLE
	 * under fixed names.
	 */
	public static void dropIndexAll(String tableName) throws SQLException {
		dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_TGID_INDEX"));
		dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_PGID_INDEX"));
	}

	public static void createIndex() throws SQLException {
		SQL.createIndex(targetConn, "dts_term_prop_arch_tgid_idx", TABLE + "(TERM_GID)", false);
		SQL.createIndex(targetConn, "dts_term_prop_arch_pgid_idx", TABLE + "(PROPERTY_GID)", false);
	}
}
