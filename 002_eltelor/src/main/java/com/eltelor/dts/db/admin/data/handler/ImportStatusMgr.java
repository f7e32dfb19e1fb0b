package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.dts.db.admin.DBContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps the progress of an import of one namespace version in DTS_IMPORT_STATUS:
 * the table being loaded and the last line of its data file that was loaded. The
 * row is written in the import's own transaction, so it holds what was committed.
 */
public class ImportStatusMgr {
	private static final String SELECT = "SELECT table_name, import_type, lines_imported FROM DTS_IMPORT_STATUS"
		+ " WHERE namespace_id = ? AND version_id = ?";
	private static final String DELETE = "DELETE FROM DTS_IMPORT_STATUS WHERE namespace_id = ? AND version_id = ?";
	private static final String INSERT = "INSERT INTO DTS_IMPORT_STATUS (namespace_id, version_id, table_name,"
		+ " load_status, import_type, file_location, total_file_lines, lines_imported) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

	private Connection conn;
	private DBContext cxt;
	private int namespaceId;
	private int versionId;

	/**
	 * @param cxt the import: connection and properties namespaceId, versionId, tableName,
	 *            importType, fileName and totalLines
	 */
	public ImportStatusMgr(DBContext cxt) {
		this.cxt = cxt;
		this.conn = cxt.getConn();
		this.namespaceId = ((Integer) cxt.getProperty("namespaceId")).intValue();
		this.versionId = ((Integer) cxt.getProperty("versionId")).intValue();
	}

	/**
	 * @return the column of the recorded status, or null if none is recorded
	 */
	private Object getStatus(int column) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(SELECT);
		try {
			ps.setInt(1, namespaceId);
			ps.setInt(2, versionId);
			ResultSet rs = ps.executeQuery();
			Object value = rs.next() ? rs.getObject(column) : null;
			rs.close();
			return value;
		} finally {
			ps.close();
		}
	}

	/**
	 * @return the last line loaded of the recorded table, 0 if none is recorded
	 */
	public int getLastImportLineNumber() throws SQLException {
		Object lines = getStatus(3);
		return lines == null ? 0 : ((Number) lines).intValue();
	}

	/**
	 * @return the table being loaded when the status was recorded, or null
	 */
	public String getLastTableName() throws SQLException {
		return (String) getStatus(1);
	}

	/**
	 * @return the import type (new, del) of the recorded status, or null
	 */
	public String getImportType() throws SQLException {
		return (String) getStatus(2);
	}

	/**
	 * Records that the import's table is loaded up to the line.
	 */
	public void updateStatus(int lineNumber) throws SQLException {
		deleteStatus();
		PreparedStatement ps = conn.prepareStatement(INSERT);
		try {
			ps.setInt(1, namespaceId);
			ps.setInt(2, versionId);
			ps.setString(3, (String) cxt.getProperty("tableName"));
			ps.setString(4, "LOADING");
			ps.setString(5, (String) cxt.getProperty("importType"));
			ps.setString(6, (String) cxt.getProperty("fileName"));
			ps.setInt(7, ((Integer) cxt.getProperty("totalLines")).intValue());
			ps.setInt(8, lineNumber);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Forgets the status: the recorded table is loaded completely.
	 */
	public void deleteStatus() throws SQLException {
		PreparedStatement ps = conn.prepareStatement(DELETE);
		try {
			ps.setInt(1, namespaceId);
			ps.setInt(2, versionId);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Nothing is held open between calls.
	 */
	public void cleanup() {
	}
}
