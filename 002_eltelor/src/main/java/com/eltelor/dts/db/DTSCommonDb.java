package com.eltelor.dts.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Database part of DTSCommonServer and DTSLicenseServer: schema versions and licences.
 */
public class DTSCommonDb extends BasicDb {
	private final static String TABLE_KEY = "DTS_COMMON_DB";

	public DTSCommonDb(Connection conn) {
		super(conn);
	}

	/**
	 * @param schemaName the product whose schema is asked for, e.g. "dts"
	 * @return the version row of ELTELOR_VERSION for the product, or null if it has none
	 */
	public String getSchemaVersion(String schemaName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_SCHEMA_VERSION"));
		try {
			ps.setString(1, schemaName);
			ResultSet rs = ps.executeQuery();
			String version = NO_RESULT_STRING;
			if (rs.next()) {
				version = rs.getString(1);
			}
			rs.close();
			return version;
		} finally {
			ps.close();
		}
	}

	/**
	 * No licence is held in this database, so the answer is the null document.
	 */
	public String retreiveLicense(Element request) throws SQLException {
		return nullDocument();
	}

	/**
	 * No licence is held in this database, so the answer is the null document.
	 */
	public String retreiveAllLicenses(Element request) throws SQLException {
		return nullDocument();
	}
}
