/*
 * Builds a fresh database in a temporary folder, adds three namespaces and imports licences for
 * two of them. It then reads the licences back three ways: over a socket to the server program
 * with DTSLicenseQuery, the same way with DTSCommonQuery, and through a ServerConnectionJDBC that
 * hosts DTSLicenseServer inside this JVM.
 */
package com.eltelor.dts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.common.DTSCommonQuery;
import com.eltelor.dts.db.LicenseImporter;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.server.DTSCommonServer;
import com.eltelor.dts.server.DTSLicenseServer;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the licences that LicenseImporter stored come back through the server program with
 * DTSLicenseQuery and DTSCommonQuery (DTSCommonServer), and in the same JVM from
 * DTSLicenseServer: one by namespace name, all of them.
 */
public class DTSLicenseQueryTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void returnsImportedLicences() throws Exception
	{
		String connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		String insert = "INSERT INTO DTS_NAMESPACE (id, name, code, namespace_type, authority_id, is_writeable, is_local, is_purged, is_fault_tolerant) VALUES ";
		c.createStatement().executeUpdate(insert + "(32769, 'Sample', 'S1', 'O', 1, 'T', 'T', 'F', 'T')");
		c.createStatement().executeUpdate(insert + "(32770, 'Other', 'S2', 'O', 1, 'T', 'T', 'F', 'T')");
		// Fixed gets no licence below, so looking it up must give null.
		c.createStatement().executeUpdate(insert + "(32771, 'Fixed', 'S3', 'O', 1, 'F', 'F', 'F', 'T')");
		LicenseImporter importer = new LicenseImporter(false);
		importer.setConnection(c);
		importer.createLicenseTable();
		// The text holds '<', '>' and '&', so it comes back unchanged only if the XML between
		// client and server escapes it.
		importer.importLicense("Sample: internal use <only> & no copies", 32769);
		importer.importLicense("Other: free", 32770);
		// This connection is closed before the server starts; the server program reaches the
		// database through the connection file in its configuration.
		c.close();

		Server server = new Server(ServerTest.config(connectionFile, new String[] {
			DTSCommonServer.class.getName() + " DTS:019"}));
		int port = server.start();
		try {
			ServerConnection sc = new ServerConnectionSocket("127.0.0.1", port);
			DTSLicenseQuery licenses = DTSLicenseQuery.createInstance(sc);
			assertEquals("Sample: internal use <only> & no copies", licenses.getLicense("Sample"));
			assertNull(licenses.getLicense("Fixed"));
			// Both licences come back in import order, and the namespace without a licence adds no
			// entry.
			assertEquals("[Sample: internal use <only> & no copies, Other: free]", Arrays.asList(licenses.getAllLicenses("DTS")).toString());
			DTSCommonQuery common = DTSCommonQuery.createInstance(sc);
			assertEquals("Other: free", common.getLicense("Other"));
			assertEquals(2, common.getAllLicenses("DTS").length);
			sc.close();
		}
		finally {
			server.stop();
		}

		// Here the query server runs inside this JVM on a JDBC connection built from the same
		// connection file, with no socket and no server program.
		ServerConnectionJDBC jdbc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		jdbc.setQueryServer(DTSLicenseServer.class, "DTS:019");
		try {
			assertEquals("Other: free", DTSLicenseQuery.createInstance(jdbc).getLicense("Other"));
		}
		finally {
			jdbc.close();
		}
	}
}
