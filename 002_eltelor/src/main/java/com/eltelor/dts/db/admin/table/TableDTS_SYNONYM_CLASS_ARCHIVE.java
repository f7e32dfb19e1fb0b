/*
 * Writes one synonym row per buildTable call through a statement from getInsertStatement, filled
 * from a map describing the synonym. The static dropIndexAll and createIndex drop and rebuild the
 * table's three indexes on concept, term and association gid.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Adds the synonyms made from concept properties to DTS_SYNONYM_CLASS_ARCHIVE.
 */
public class TableDTS_SYNONYM_CLASS_ARCHIVE extends DTSBaseTable {
	private static final String TABLE = "DTS_SYNONYM_CLASS_ARCHIVE";

	public TableDTS_SYNONYM_CLASS_ARCHIVE() throws SQLException {
	}

	/**
	 * The drop statements are named statements of tableName in the DAO configuration, while
	 * createIndex always builds on TABLE under fixed index names.
	 */
	public static void dropIndexAll(String tableName) throws SQLException {
		dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_CON_INDEX"));
		dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_TERM_INDEX"));
		dao.dropIndex(targetConn, dao.getStatement(tableName, "DROP_ASSN_INDEX"));
	}

	public static void createIndex() throws SQLException {
		SQL.createIndex(targetConn, "dts_syn_class_arch_con_idx", TABLE + "(CONCEPT_GID)", false);
		SQL.createIndex(targetConn, "dts_syn_class_arch_term_idx", TABLE + "(TERM_GID)", false);
		SQL.createIndex(targetConn, "dts_syn_class_arch_assn_idx", TABLE + "(ASSOCIATION_GID)", false);
	}

	/**
	 * @return the insert statement of the table
	 */
	public PreparedStatement getInsertStatement() throws SQLException {
		return getInsertStatement(targetConn, dao.getStatement(TABLE, "INSERT"));
	}

	/**
	 * Adds the synonym of the map: CONCEPT_GID, TERM_GID, PREFERRED_TERM_FLAG, of the
	 * association type under "asscGID", in version "versionId" of namespace "namespaceId".
	 */
	public void buildTable(PreparedStatement ps, Map m) throws SQLException {
		int namespaceId = ((Integer) m.get("namespaceId")).intValue();
		// Values are bound by position, so this order must match the configured INSERT: a new
		// instance id, versionId, the namespace's not-retired version gid, CONCEPT_GID, asscGID,
		// TERM_GID, then the flag.
		int col = 0;
		ps.setLong(++col, getGlobalUniqueInstanceIdentifier(namespaceId, TABLE));
		ps.setLong(++col, ((Long) m.get("versionId")).longValue());
		ps.setLong(++col, getNotRetiredVersionGID(namespaceId));
		// Each unboxing throws NullPointerException if its key is missing, and ClassCastException
		// if the key holds another type. asscGID must already be in the map.
		ps.setLong(++col, ((Long) m.get("CONCEPT_GID")).longValue());
		ps.setLong(++col, ((Long) m.get("asscGID")).longValue());
		ps.setLong(++col, ((Long) m.get("TERM_GID")).longValue());
		ps.setString(++col, (String) m.get("PREFERRED_TERM_FLAG"));
		// The row is executed at once, and no commit happens here.
		ps.executeUpdate();
	}
}
