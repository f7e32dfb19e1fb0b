package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Copies the mapping qualifiers of a version from the archive into
 * DTS_QUALIFIED_CON_ASSOCIATION.
 */
public class TableDTS_QUALIFIED_CON_ASSOCIATION extends DTSBaseTable {

	public TableDTS_QUALIFIED_CON_ASSOCIATION() throws SQLException {
	}

	/**
	 * Copies the archive rows of qualifier "qualGid" that entered in version "versionId".
	 */
	public void buildTable(String tableName, Map m) throws SQLException {
		PreparedStatement ps = targetConn.prepareStatement("INSERT INTO " + tableName
			+ " (qualifier_iid, association_iid, qualifier_gid, value, cur_archive_iid)"
			+ " SELECT qualifier_iid, association_iid, qualifier_gid, value, archive_iid"
			+ " FROM DTS_QUALIFIED_CON_ASSN_ARCHIVE WHERE qualifier_gid = ? AND version_in = ?");
		try {
			ps.setLong(1, ((Long) m.get("qualGid")).longValue());
			ps.setLong(2, ((Long) m.get("versionId")).longValue());
			ps.executeUpdate();
			targetConn.commit();
		} finally {
			ps.close();
		}
	}
}
