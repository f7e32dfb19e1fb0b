package com.eltelor.dts.db.admin.table;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Adds the association types that mappings and synonyms need to
 * DTS_ASSOCIATION_TYPE_ARCHIVE.
 */
public class TableDTS_ASSOCIATION_TYPE_ARCHIVE extends DTSBaseTable {
	private static final String TABLE = "DTS_ASSOCIATION_TYPE_ARCHIVE";

	public TableDTS_ASSOCIATION_TYPE_ARCHIVE() throws SQLException {
	}

	/**
	 * @return the insert statement of the archive table
	 */
	public PreparedStatement getInsertStatement() throws SQLException {
		return getInsertStatement(targetConn, dao.getStatement(TABLE, "INSERT"));
	}

	/**
	 * Adds the association type described by the map (name, code, id, namespaceId,
	 * versionId, connect, category, inverse_name) and puts its gid under "asscGID".
	 * Unless "reuse" is "false", a type of that name in the namespace is used instead.
	 */
	public void buildTable(PreparedStatement ps, Map m) throws SQLException {
		String name = (String) m.get("name");
		int namespaceId = ((Integer) m.get("namespaceId")).intValue();
		if (!"false".equalsIgnoreCase((String) m.get("reuse"))) {
			long gid = getSingleLong(targetConn, TABLE, "type_gid", "name",
				"'" + name.replace("'", "''") + "' and namespace_id = " + namespaceId);
			if (gid > 0) {
				m.put("asscGID", new Long(gid));
				return;
			}
		}
		Integer given = (Integer) m.get("id");
		int id = given != null && given.intValue() >= 0 ? given.intValue()
			: (int) getMaxColValue(TABLE, "id") + 1;
		String code = (String) m.get("code");
		if (code == null || code.equals("")) {
			code = "A" + id;
		}
		long gid = GidGenerator.getGID(namespaceId, id, localNamespaceFlag);
		int col = 0;
		ps.setLong(++col, getGlobalUniqueInstanceIdentifier(namespaceId, TABLE));
		ps.setLong(++col, ((Long) m.get("versionId")).longValue());
		ps.setLong(++col, getNotRetiredVersionGID(namespaceId));
		ps.setLong(++col, gid);
		ps.setInt(++col, id);
		ps.setString(++col, code);
		ps.setString(++col, name);
		ps.setInt(++col, namespaceId);
		ps.setString(++col, (String) m.get("inverse_name"));
		ps.setString(++col, (String) m.get("category"));
		ps.setString(++col, (String) m.get("connect"));
		ps.executeUpdate();
		m.put("asscGID", new Long(gid));
	}
}
