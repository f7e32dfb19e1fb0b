package com.eltelor.dts.db.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.beans.apelversion.ApelVersion;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.common.util.db.dtd.DTD;
import com.eltelor.dts.db.DTSCommonDb;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: create a new database on H2 (tables, sequences, version rows) with the
 * creation program and a connection configuration file.
 */
public class CreateDatabaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** writes a connection configuration for an H2 database in the folder and names it for the tools */
	public static String useDatabase(File dir) throws Exception {
		String db = new File(dir, "dts").getAbsolutePath();
		File conf = new File(dir, "target-connection.xml");
		FileWriter w = new FileWriter(conf);
		w.write("<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE DBConfig SYSTEM \"http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd\">\n"
			+ "<DBConfig><connection>"
			+ "<property name=\"type\" value=\"oracle\"/><property name=\"user\" value=\"sa\"/>"
			+ "<property name=\"pass\" value=\"\"/><property name=\"databaseName\" value=\"" + db + "\"/>"
			+ "</connection></DBConfig>\n");
		w.close();
		System.setProperty("connection.config.file", conf.getPath());
		return conf.getPath();
	}

	/** @return the target connection of the connection configuration file */
	public static ConnectionParams params(String connectionFile) throws Exception {
		return (ConnectionParams) new ParseConfig(DTD.CONNECTION_URL, DTD.class, DTD.CONNECTION_FILE)
			.parseForConnection(connectionFile).get(new Integer(ParseConfig.TARGET_INDEX));
	}

	@Test
	public void createsTablesSequencesAndVersionRow() throws Exception {
		useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);

		Connection conn = DTSDbUtil.createConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT GLOBAL_INSTANCE_IDENTIFIER_SEQ.nextval FROM dual");
			rs.next();
			assertEquals(1, rs.getLong(1));
			rs = conn.createStatement().executeQuery("SELECT count(*) FROM DTS_CONCEPT_ARCHIVE");
			rs.next();
			assertEquals(0, rs.getInt(1));
			// the version row is what the server reports as the schema version
			String expected = ApelVersion.getInstance().getVersion("dtscore.schema.version");
			assertEquals(expected, new DTSCommonDb(conn).getSchemaVersion("dts"));
			assertEquals(null, new DTSCommonDb(conn).getSchemaVersion("other"));
		} finally {
			conn.close();
		}
		assertTrue(new File(tmp.getRoot(), "dts.mv.db").isFile());
	}
}
