package com.eltelor.dts.db.admin.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Qualifies the concept associations of a mapping with the mapping's source
 * property in DTS_QUALIFIED_CON_ASSN_ARCHIVE.
 */
public class TableDTS_QUALIFIED_CON_ASSN_ARCHIVE extends DTSBaseTable {
	private static final String TABLE = "DTS_QUALIFIED_CON_ASSN_ARCHIVE";

	public TableDTS_QUALIFIED_CON_ASSN_ARCHIVE() throws SQLException {
	}

	/**
	 * Adds a qualifier "qualGid" with the value "sourcePropertyName" to each association
	 * (association_iid in column 1) that the query finds, in version "versionId" of the
	 * namespace "assoNamespaceId".
	 */
	public void buildTable(PreparedStatement query, Map m) throws SQLException {
		int namespaceId = ((Integer) m.get("assoNamespaceId")).intValue();
		long versionOut = getNotRetiredVersionGID(namespaceId);
		PreparedStatement ps = getInsertStatement(targetConn, dao.getStatement(TABLE, "INSERT"));
		try {
			ResultSet rs = query.executeQuery();
			while (rs.next()) {
				int col = 0;
				ps.setLong(++col, getGlobalUniqueInstanceIdentifier(namespaceId, TABLE));
				ps.setLong(++col, ((Long) m.get("versionId")).longValue());
				ps.setLong(++col, versionOut);
				ps.setLong(++col, getGlobalUniqueInstanceIdentifier(namespaceId, TABLE));
				ps.setLong(++col, rs.getLong(1));
				ps.setLong(++col, ((Long) m.get("qualGid")).longValue());
				ps.setString(++col, (String) m.get("sourcePropertyName"));
				ps.executeUpdate();
			}
			rs.close();
		} finally {
			ps.close();
		}
	}
}
