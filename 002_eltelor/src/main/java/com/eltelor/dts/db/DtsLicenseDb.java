package com.eltelor.dts.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Licence queries of the older query server (com.eltelor.dts.server.QueryServer): the content
 * licences of the namespaces, read as DTSCommonDb reads them.
 */
public class DtsLicenseDb extends DTSCommonDb {

	public DtsLicenseDb(Connection conn) throws SQLException {
		super(conn);
	}
}
