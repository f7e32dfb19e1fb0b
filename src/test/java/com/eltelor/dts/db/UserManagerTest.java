/*
 * Drives the interactive UserManager through TypedInput and checks its printed replies in order.
 * It then reads USER_INFO and PERMISSION directly to see what a login would find. A second test
 * loads a user from an XML list named on the command line, with a connection properties file.
 * createDatabase is shared with UserManagerDbTest as the fixture, giving three namespaces on a
 * fresh database.
 */
package com.eltelor.dts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: UserManager, answered as typed: create the user and permission tables, add two users,
 * edit one, add, edit and delete a permission, view users, writeable namespaces and a user's
 * namespaces, delete a user; a number out of range asks again.
 */
public class UserManagerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** creates a database with namespaces 32769 and 32770 (writeable) and 32771 (not) */
	static void createDatabase(File dir) throws Exception
	{
		CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		// Only the columns the tests need are filled. Namespaces 32769 and 32770 have is_writeable
		// 'T' and 32771 has 'F', which the writeable-namespace listings depend on.
		String insert = "INSERT INTO DTS_NAMESPACE (id, name, code, namespace_type, authority_id, is_writeable, is_local, is_purged, is_fault_tolerant) VALUES ";
		c.createStatement().executeUpdate(insert + "(32769, 'Sample', 'S1', 'O', 1, 'T', 'T', 'F', 'T')");
		c.createStatement().executeUpdate(insert + "(32770, 'Other', 'S2', 'O', 1, 'T', 'T', 'F', 'T')");
		c.createStatement().executeUpdate(insert + "(32771, 'Fixed', 'S3', 'O', 1, 'F', 'F', 'F', 'T')");
		c.close();
	}

	@Test
	public void managesUsersAndPermissions() throws Exception
	{
		createDatabase(tmp.getRoot());
		// Each string answers one prompt. 13 is outside 1-12, so the menu asks again before 10 and
		// 11 make the two tables. Then come the adds and the update, the permission steps, the
		// three listings, and the two deletes, each confirmed with yes.
		String printed = TypedInput.run(TypedInput.connection(new File(tmp.getRoot(), "dts").getPath(), new String[] {
			"13", "10", "11",
			"1", "alice", "pw1", "1", "bob", "pw2", "2", "bob", "pw3",
			"4", "alice", "1", "32769", "5", "alice", "32769", "32770",
			"7", "1", "8", "9", "alice",
			"6", "alice", "32770", "yes", "3", "alice", "yes" }), 0, new Runnable() {
				public void run()
				{
					// The no-argument constructor runs the menu on standard input; the run returns
					// only when TypedInput runs out of lines and throws End.
					new UserManager();
				}
			});
		String[] expected = { "Enter a valid number (1-12)",
			"SUCCESS: TABLE 'USER_INFO (USER_NAME VARCHAR2(32),PASSWORD RAW(64))' created",
			"SUCCESS: TABLE 'PERMISSION (USER_NAME VARCHAR2(32),NAMESPACE_ID NUMBER(5))' created",
			"SUCCESS: User 'alice' added", "SUCCESS: User 'bob' added", "SUCCESS: User 'bob' updated",
			"SUCCESS: Permission for user 'alice' updating the namespace '32769' added",
			"SUCCESS: Permission for 'alice' on '32770' updated",
			"(1) alice\n(2) bob\n",
			"(1) Name - Sample,\t Id - 32769\n(2) Name - Other,\t Id - 32770\n*",
			"*** List of Writeable Namespaces for 'alice' *** \n(1) Name - Other,\t Id - 32770\n*",
			"SUCCESS: Permission for user 'alice' on namespace '32770' deleted",
			"SUCCESS: User 'alice' deleted" };
		// Each message is searched for from where the previous one was found, so the messages must
		// appear in this order, with any other output allowed between them.
		int at = 0;
		for (int i = 0; i < expected.length; i++) {
			// at is not moved past the match, so two expected strings may start at the same place.
			at = printed.indexOf(expected[i], at);
			assertTrue(expected[i] + " in\n" + printed, at >= 0);
		}

		// the users as the server's login reads them
		Connection c = DTSDbUtil.createConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT USER_NAME, PASSWORD FROM USER_INFO");
			assertTrue(rs.next());
			// Only bob is left: alice was deleted at the end of the typed session.
			assertEquals("bob", rs.getString(1));
			// The stored bytes, read back as a string, must equal ApelEncrypt.encode of pw3, the
			// password bob was updated to, not his first one.
			assertEquals(ApelEncrypt.encode("pw3"), new String(rs.getBytes(2)));
			assertFalse(rs.next());
			rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM PERMISSION");
			rs.next();
			// Zero permission rows: alice's one permission was moved to 32770 and then deleted.
			assertEquals(0, rs.getInt(1));
		}
		finally {
			c.close();
		}
	}

	/**
	 * The timeout turns a run that never returns into a failure after 30 seconds.
	 */
	@Test(timeout = 30000)
	public void batchLoadSkipsUnknownSwitch() throws Exception
	{
		createDatabase(tmp.getRoot());
		File props = new File(tmp.getRoot(), "conn.properties");
		FileWriter w = new FileWriter(props);
		// The oracle type is mapped to the H2 driver in Oracle mode. NON_KEYWORDS=VALUE lets VALUE
		// be used as a name, and AUTO_SERVER lets this load and the test's own connection open the
		// same database file.
		w.write("db.type=oracle\noracle.jdbc.driver=org.h2.Driver\n"
			+ "oracle.url_template=jdbc:h2:[DATABASE];MODE=Oracle;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE\n"
			+ "oracle.username=sa\noracle.password=\noracle.hostname=localhost\noracle.port=\n"
			+ "oracle.instance=" + new File(tmp.getRoot(), "dts").getPath().replace("\\", "/") + "\n");
		w.close();
		File users = new File(tmp.getRoot(), "users.xml");
		w = new FileWriter(users);
		w.write("<list><dtsuser><username>carol</username><password>pw4</password>"
			+ "<namespaces><int>32769</int></namespaces></dtsuser></list>");
		w.close();

		// a mistyped switch first, then the two known ones
		new UserManager(new String[] { "-v", "-cp", props.getPath(), "-ul", users.getPath() });

		Connection c = DTSDbUtil.createConnection();
		try {
			ResultSet rs = c.createStatement().executeQuery("SELECT USER_NAME, PASSWORD FROM USER_INFO");
			assertTrue(rs.next());
			assertEquals("carol", rs.getString(1));
			assertEquals(ApelEncrypt.encode("pw4"), new String(rs.getBytes(2)));
			// carol's single <int> namespace in the XML list becomes one PERMISSION row for her.
			rs = c.createStatement().executeQuery("SELECT NAMESPACE_ID FROM PERMISSION WHERE USER_NAME = 'carol'");
			assertTrue(rs.next());
			assertEquals(32769, rs.getInt(1));
		}
		finally {
			c.close();
		}
	}
}
