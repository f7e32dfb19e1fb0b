package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Database part of DTSCommonServer and DTSLicenseServer: schema versions and licences.
 */
public class DTSCommonDb extends BasicDb {
	private final static String TABLE_KEY = "DTS_COMMON_DB";
	private final static String COMMON_RESULT_DTD = "http://eltelor.com/dtd/dts/result/commonresult.dtd";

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
	 * @param request getLicense; its string is the name of the namespace whose content licence
	 *        (table CONTENT_LICENSE, filled by LicenseImporter) is asked for
	 * @return a string document holding the licence text, or the null document if the namespace
	 *         has none
	 */
	public String retreiveLicense(Element request) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_LICENSE"));
		try {
			ps.setString(1, requestString(request));
			ResultSet rs = ps.executeQuery();
			String license = NO_RESULT_STRING;
			if (rs.next()) {
				// stored as the bytes of the text (LicenseImporter)
				license = new String(rs.getBytes(1));
			}
			rs.close();
			if (license == null) {
				return nullDocument(COMMON_RESULT_DTD);
			}
			StringBuffer result = new StringBuffer();
			appendDtd(result, COMMON_RESULT_DTD, stringElement());
			XML.asTagValue(result, stringElement(), license);
			return result.toString();
		} finally {
			ps.close();
		}
	}

	/**
	 * @param request getAllLicenses; its string names the product, and the licences of this
	 *        database are all of its product, so every one is returned
	 * @return a strings document holding the licence text of each namespace that has one
	 */
	public String retreiveAllLicenses(Element request) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, "GET_ALL_LICENSES"));
		try {
			ResultSet rs = ps.executeQuery();
			StringBuffer result = new StringBuffer();
			appendDtd(result, COMMON_RESULT_DTD, stringsElement());
			XML.asStartTag(result, stringsElement());
			while (rs.next()) {
				XML.asTagValue(result, stringElement(), new String(rs.getBytes(1)));
			}
			rs.close();
			XML.asEndTag(result, stringsElement());
			return result.toString();
		} finally {
			ps.close();
		}
	}

	/** the text of the request's string element ("" if it is empty) */
	private static String requestString(Element request) {
		Node text = request.getElementsByTagName("string").item(0).getFirstChild();
		return text == null ? "" : text.getNodeValue();
	}
}
