/*
 * Builds an empty database and inserts two writable namespaces, 32769 and 32770. It then creates
 * the user and permission tables, with a writer permitted on 32769 and a reader with no
 * permission. A server with authentication on is started, and addConcept is called over secure
 * socket logins. The checks are that the writer succeeds on 32769, the writer is refused on 32770,
 * and the reader is refused everywhere.
 */
package com.eltelor.dts.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.db.UserManager;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.sql.Connection;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: a secure socket connection logs in as a user of UserManager's tables; with permission
 * on a namespace the user may write there, elsewhere the write is refused with the
 * PermissionException message, and a user without any permission may only read.
 */
public class SecureWriteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOnlyWherePermitted() throws Exception
	{
		// Returns the connection file that the server configuration below is built from.
		String connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		// Creates the schema; the inserts below need its DTS_NAMESPACE table.
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		String insert = "INSERT INTO DTS_NAMESPACE (id, name, code, namespace_type, authority_id, is_writeable, is_local, is_purged, is_fault_tolerant) VALUES ";
		// Both namespaces are marked writeable, so a refusal can only come from the permission
		// table.
		c.createStatement().executeUpdate(insert + "(32769, 'Sample', 'S1', 'T', 1, 'T', 'T', 'F', 'T')");
		c.createStatement().executeUpdate(insert + "(32770, 'Other', 'S2', 'T', 1, 'T', 'T', 'F', 'T')");
		UserManager users = new UserManager(false);
		users.setConnection(c);
		users.createUserTable();
		users.createPermissionTable();
		users.addUser("writer", "pw1");
		// The permission is keyed by the namespace id, given as a string.
		users.addPermission("writer", "32769");
		users.addUser("reader", "pw2");
		// All setup writes are done before the server opens its own connections.
		c.close();

		Properties config = ServerTest.config(connectionFile, new String[] {
			ThesaurusConceptServer.class.getName() + " DTS:009"});
		// With authentication on, the secure socket logins below are checked against the user
		// table.
		config.setProperty("server.authentication", "true");
		Server server = new Server(config);
		int port = server.start();
		try {
			ServerConnection sc = new ServerConnectionSecureSocket("127.0.0.1", port, "writer", "pw1");
			ThesaurusConceptQuery query = ThesaurusConceptQuery.createInstance(sc);
			// addConcept returns the stored concept; its name shows that the write went through.
			assertEquals("Fever", query.addConcept(new DTSConcept("Fever", 32769)).getName());
			try {
				query.addConcept(new DTSConcept("Chill", 32770));
				fail();
			}
			catch (DTSException e) {
				// The server's message comes as the cause of the DTSException, and it must match
				// exactly, including the trailing space.
				assertEquals("Sorry, you don't have permission to update data in the namespace '32770' ", e.getCause().getMessage());
			}
			sc.close();

			sc = new ServerConnectionSecureSocket("127.0.0.1", port, "reader", "pw2");
			try {
				// Refused even on 32769, the namespace the writer may change.
				ThesaurusConceptQuery.createInstance(sc).addConcept(new DTSConcept("Chill", 32769));
				fail();
			}
			catch (DTSException e) {
				assertEquals("Sorry, you have read only permission!", e.getCause().getMessage());
			}
			sc.close();
		}
		finally {
			// Stopped in finally so that a failed assertion does not leave the port bound.
			server.stop();
		}
	}
}
