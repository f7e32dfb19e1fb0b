/*
 * Installs a LOAD_SCHEMA stored procedure and then calls it to load a schema-change file into the
 * database over a JDBC connection handed in by the caller. run first recreates the procedure from
 * SQL text held in SqlConfig and then streams the import file into it, so the procedure has to
 * exist before importFile is called. main opens its own connection, runs both steps and closes
 * that connection at the end.
 */
package com.eltelor.dts.db.admin.ext.cache.importer;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.log4j.BasicConfigurator;

public class CacheImporter {

	
	private Connection connection = null;
	public CacheImporter(Connection connection) {
		this.connection = connection;
	}

	public void createLoadSchemaProc() throws SQLException {
		SqlConfig config = new SqlConfig();		
		Statement stmt = connection.createStatement();
		try {
		// A failed drop is only logged, so the create below runs whether or not the procedure
		// existed before.
		try {
			stmt.executeUpdate(config.getSql("drop_load_schema_sql"));
			Categories.dataDb().info("LOAD_SCHEMA PROCEDURE dropped.");
		} catch (SQLException e) {
			Categories.dataDb().info("LOAD_SCHEMA PROCEDURE does not exist.");
		}
		stmt.executeUpdate(config.getSql("create_load_schema_sql"));
		Categories.dataDb().info("LOAD_SCHEMA PROCEDURE created.");
		} finally {
			stmt.close();
		}
	}

	public String importFile(String importFile) throws Exception {
		File file = new File(importFile);
		Categories.dataDb().info("Cache Import file :" + file.getAbsolutePath());
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(importFile));
		try {
		CallableStatement cstmt = connection.prepareCall("{call LOAD_SCHEMA(?,?,?)}");
		try {
		cstmt.setBinaryStream(1, in, (int) file.length());
		// Parameter 2 is in/out: it is sent as an empty string and comes back holding the
		// procedure's import log, which this method returns.
		cstmt.setString(2, "");
		cstmt.registerOutParameter(2, Types.VARCHAR);		
		// The third argument is the user name the connection is logged in as, read from its
		// metadata.
		cstmt.setString(3,connection.getMetaData().getUserName());
		cstmt.execute();
		String importLog = cstmt.getString(2);
		return importLog;
		} finally {
			cstmt.close();
		}
		} finally {
			in.close();
		}
	}



	public void run() throws Exception {
		createLoadSchemaProc();		
		Categories.dataDb().info("Importing schema change.");
		// The path comes from the cache.import.file system property and falls back to a path
		// relative to the working directory; the log returned by importFile is not used here.
		importFile(System.getProperty("cache.import.file", "../scripts/cache/DTSCacheChangeImport.xml"));
		Categories.dataDb().info("Schema change imported.");
	}

	public static void main(String[] args) {
		BasicConfigurator.configure();
		Connection conn = null;
		try {
			conn = DTSDbUtil.createConnection();
			CacheImporter importer = new CacheImporter(conn);
			importer.run();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
