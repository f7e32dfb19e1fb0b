package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Copies an association type added to the archive into DTS_ASSOCIATION_TYPE.
 */
public class TableDTS_ASSOCIATION_TYPE extends DTSBaseTable {

	public TableDTS_ASSOCIATION_TYPE() throws SQLException {
	}

	/**
	 * Copies the archive row of the type under "asscGID" in the map, unless the
	 * table has it already.
	 */
	public void buildTable(String tableName, Map m) throws SQLException {
		Long gid = (Long) m.get("asscGID");
		if (gid == null) {
			return;
		}
		PreparedStatement ps = targetConn.prepareStatement("INSERT INTO " + tableName
			+ " (type_gid, id, code, name, namespace_id, inverse_name, purpose, connects, cur_archive_iid)"
			+ " SELECT type_gid, id, code, name, namespace_id, inverse_name, purpose, connects, archive_iid"
			+ " FROM DTS_ASSOCIATION_TYPE_ARCHIVE a WHERE a.type_gid = ?"
			+ " AND NOT EXISTS (SELECT 1 FROM " + tableName + " t WHERE t.type_gid = a.type_gid)");
		try {
			ps.setLong(1, gid.longValue());
			ps.executeUpdate();
			targetConn.commit();
		} finally {
			ps.close();
		}
	}
}
