/*
 * Makes a fresh H2 database and seeds it with a namespace, two versions and two archived parent
 * links. DbAdmin.main then runs with a property file, a table list and a script. The test checks
 * the rebuilt DTS_DIRECT_SUPS, the stated DTS_DEFINING_CONCEPT, SUBSET_SEQ and the script's row. A
 * second run, whose property file lacks namespace, must print only one message. write, config and
 * tableList produce the files DbAdmin reads, in the dtsconfig form.
 */
package com.eltelor.dts.db.admin;

import static org.junit.Assert.assertEquals;

import com.eltelor.common.util.GidGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: DbAdmin builds its configured tables for a namespace and runs the .sql
 * scripts it is given; without the namespace property it stops.
 */
public class DbAdminTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The namespace id behind every seeded row and every gid in the first test.
	 */
	private static final int NS = 32769;

	/**
	 * Writes the text into a file in the temporary folder and returns it; FileWriter overwrites a
	 * file that already has that name.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	private File config(String properties) throws Exception {
		return write("kbadmin.xml", "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE dtsconfig SYSTEM \"http://eltelor.com/dtd/dts/dtsconfig.dtd\">\n"
			+ "<dtsconfig>" + properties + "</dtsconfig>\n");
	}

	private File tableList() throws Exception {
		return write("tables.xml", "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE dtsconfig SYSTEM \"http://eltelor.com/dtd/dts/dtsconfig.dtd\">\n"
			+ "<dtsconfig><table name=\"DTS_DIRECT_SUPS\"/><table name=\"DTS_SUBSET\"/></dtsconfig>\n");
	}

	/**
	 * Binds each value by position, starting at 1 as JDBC does, and runs one update. The Java type
	 * of each object (Integer, Long, Date) decides how it is bound.
	 */
	private void insert(Connection conn, String sql, Object[] values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
		ps.close();
	}

	@Test
	public void buildsTablesOfTheNamespaceAndRunsScript() throws Exception {
		String connFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		// The NOT_RETIRED version takes Integer.MAX_VALUE as its id. Its gid is the version_out of
		// both archive rows below.
		long notRetired = GidGenerator.getGID(NS, Integer.MAX_VALUE);
		long v1 = GidGenerator.getGID(NS, 1);
		Connection conn = DTSDbUtil.createConnection();
		insert(conn, "INSERT INTO DTS_NAMESPACE (id, name, namespace_type, is_local) VALUES (?, ?, ?, ?)",
			new Object[] { new Integer(NS), "Sample", "O", "T" });
		insert(conn, "INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (?, ?, ?, ?, ?)",
			new Object[] { new Long(notRetired), new Integer(Integer.MAX_VALUE), "NOT_RETIRED", new Integer(NS), Date.valueOf("2099-12-31") });
		insert(conn, "INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (?, ?, ?, ?, ?)",
			new Object[] { new Long(v1), new Integer(1), "v1", new Integer(NS), Date.valueOf("2026-01-01") });
		// one parent link that entered in v1, one that entered in another version
		insert(conn, "INSERT INTO DTS_DIRECT_SUPS_ARCHIVE (archive_iid, version_in, version_out, concept_gid, superconcept_gid, namespace_id) VALUES (?, ?, ?, ?, ?, ?)",
			new Object[] { new Long(1), new Long(v1), new Long(notRetired), new Long(v1 + 2), new Long(v1 + 1), new Integer(NS) });
		// Only the first link, archive_iid 1, is expected to reach DTS_DIRECT_SUPS, as checked
		// after the run.
		insert(conn, "INSERT INTO DTS_DIRECT_SUPS_ARCHIVE (archive_iid, version_in, version_out, concept_gid, superconcept_gid, namespace_id) VALUES (?, ?, ?, ?, ?, ?)",
			new Object[] { new Long(2), new Long(v1 + 9), new Long(notRetired), new Long(v1 + 3), new Long(v1 + 1), new Integer(NS) });
		// Closed before DbAdmin.main runs; DbAdmin is given the connection file from useDatabase,
		// not this connection.
		conn.close();

		File script = write("post.sql", "-- after the build\nINSERT INTO DTS_AUTHORITY (id, description) VALUES (7, 'from script');\n");
		// -p names the property file with the namespace, -t the connection file, -l the two tables
		// to build and -run the script.
		DbAdmin.main(new String[] { "-c", "x", "-p", config("<property name=\"namespace\" value=\"Sample\"/>").getPath(),
			"-t", connFile, "-l", tableList().getPath(), "-run", script.getPath() });

		conn = DTSDbUtil.createConnection();
		try {
			ResultSet rs = conn.createStatement().executeQuery("SELECT concept_gid, cur_archive_iid FROM DTS_DIRECT_SUPS");
			rs.next();
			assertEquals(v1 + 2, rs.getLong(1));
			assertEquals(1, rs.getLong(2));
			// Exactly one row: concept v1 + 2 from the link that entered in v1, and its
			// cur_archive_iid points back at archive row 1.
			assertEquals(false, rs.next());
			// the loaded parent is the stated defining concept
			rs = conn.createStatement().executeQuery("SELECT concept_gid, superconcept_gid FROM DTS_DEFINING_CONCEPT");
			rs.next();
			assertEquals(v1 + 1, rs.getLong(2));
			assertEquals(false, rs.next());
			// The first nextval is 1, so nothing drew from SUBSET_SEQ during the build.
			rs = conn.createStatement().executeQuery("SELECT SUBSET_SEQ.nextval FROM dual");
			rs.next();
			assertEquals(1, rs.getLong(1));
			rs = conn.createStatement().executeQuery("SELECT description FROM DTS_AUTHORITY WHERE id = 7");
			rs.next();
			// The script's INSERT ran against the same database: authority 7 holds its
			// description.
			assertEquals("from script", rs.getString(1));
		} finally {
			conn.close();
		}
	}

	@Test
	public void configurationWithoutNamespaceFails() throws Exception {
		String connFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is redirected only around the call, and put back in finally, so output
		// printed after a failure is not lost.
		System.setOut(new PrintStream(printed, true));
		try {
			DbAdmin.main(new String[] { "-c", "x", "-p", config("<property name=\"other\" value=\"x\"/>").getPath(),
				"-t", connFile, "-l", tableList().getPath() });
		} finally {
			System.setOut(out);
		}
		// An exact match: the message with one platform line separator, and nothing else printed.
		// No DTSDbCreate run precedes this call.
		assertEquals(" Invalid namespace provided!" + System.getProperty("line.separator"), printed.toString());
	}
}
