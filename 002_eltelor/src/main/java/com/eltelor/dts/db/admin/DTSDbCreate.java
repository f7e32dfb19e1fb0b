package com.eltelor.dts.db.admin;

import com.eltelor.beans.apelversion.ApelVersion;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.DbTaskContext;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.dts.db.admin.config.DBAdminConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * Creates a new DTS database: the tables and sequences of DBAdminConfig's table
 * list through DTSDbCreateMgr, then the version row of the "dts" schema.
 * The connection configuration is the file named by the system property
 * connection.config.file (default kb/target-connection.xml).
 */
public class DTSDbCreate {

	public static void main(String[] args) throws Exception {
		DBAdminConfig config = new DBAdminConfig();
		config.logConfigLoader().loadDefault();
		Connection conn = DTSDbUtil.createConnection();
		if (conn == null) {
			throw new IllegalArgumentException("no connection configuration");
		}
		try {
			new DTSDbCreateMgr().createDatabase(new DbTaskContext(conn, config, new HashMap()));
			String schemaVersion = ApelVersion.getInstance().getVersion("dtscore.schema.version");
			PreparedStatement ps = conn.prepareStatement(
				DAOFactory.getDAOFactory(SQL.getConnType(conn), config).getStatement("ELTELOR_VERSION", "INSERT"));
			ps.setString(1, "dts");
			ps.setString(2, schemaVersion);
			ps.executeUpdate();
			ps.close();
			Categories.dataDb().info("Schema version of dts: " + schemaVersion);
		} finally {
			conn.close();
		}
	}
}
