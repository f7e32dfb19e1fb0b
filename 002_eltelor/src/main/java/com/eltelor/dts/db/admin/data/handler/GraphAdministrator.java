package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.dts.db.admin.ConfigConstants;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks after the classifier graph (DTS_CLASSIFIER_GRAPH) of a namespace while
 * content is imported.
 */
public class GraphAdministrator {

	/**
	 * @return true if the run imports only the graph (property graphOnly), so the rows
	 *         of the table are left out
	 */
	public boolean isGraphOnly(String tableName, long namespaceId, long versionOutGid, Connection conn,
			String propFileName) {
		return "true".equalsIgnoreCase(DTSBaseTable.getProperty(ConfigConstants.GRAPH_ONLY_IMPORT));
	}

	/**
	 * @return true if the graph's classifier version is a version of the namespace
	 *         in the database
	 */
	public boolean isGraphCorrectVersion(String namespaceId, Connection conn, String classifierVersion)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(
			"SELECT count(*) FROM DTS_VERSION WHERE namespace_id = ? AND name = ?");
		try {
			ps.setLong(1, Long.parseLong(namespaceId));
			ps.setString(2, classifierVersion);
			ResultSet rs = ps.executeQuery();
			boolean found = rs.next() && rs.getInt(1) > 0;
			rs.close();
			return found;
		} finally {
			ps.close();
		}
	}

	/**
	 * Deletes the classifier graph of the namespace.
	 */
	public void deleteClassificationGraph(long namespaceId, Connection conn) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("DELETE FROM DTS_CLASSIFIER_GRAPH WHERE namespace_id = ?");
		try {
			ps.setLong(1, namespaceId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
