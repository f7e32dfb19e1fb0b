package com.eltelor.dts.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Namespace flags read from DTS_NAMESPACE for the other Db classes.
 */
public class NameSpaceDb {
	private final static String TABLE_KEY = "NAMESPACE_DB";

	/**
	 * @return true if the namespace is local to this install
	 */
	public static boolean isLocal(int namespaceId, BasicDb db) {
		return "T".equals(getFlag(namespaceId, db, "GET_IS_LOCAL"));
	}

	/**
	 * @return true if the namespace may be written
	 */
	public static boolean isWritable(int namespaceId, BasicDb db) {
		return "T".equals(getFlag(namespaceId, db, "GET_IS_WRITEABLE"));
	}

	private static String getFlag(int namespaceId, BasicDb db, String statement) {
		try {
			PreparedStatement ps = db.conn.prepareStatement(db.getDAO().getStatement(TABLE_KEY, statement));
			try {
				ps.setInt(1, namespaceId);
				ResultSet rs = ps.executeQuery();
				String flag = rs.next() ? rs.getString(1) : null;
				rs.close();
				return flag;
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot read namespace " + namespaceId + ": " + e.getMessage());
		}
	}
}
