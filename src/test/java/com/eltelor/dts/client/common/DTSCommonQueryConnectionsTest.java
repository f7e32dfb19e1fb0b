/*
 * Sets up one new database and one server program for the class, with a single common query server
 * registered. A user row and a permission row are written with plain SQL so that a login can
 * succeed. One helper sends ping, schema version, schema check, request id, status and cancel
 * requests over a plain socket, a transient socket and an in-JVM connection, and always closes the
 * connection. Other tests register a base-only query server to see how an unsupported request
 * fails, and start a second server with authentication to check a refused login and a successful
 * one.
 */
package com.eltelor.dts.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.client.TransientSCSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.DTSQuery;
import com.eltelor.dts.db.BasicDb;
import com.eltelor.dts.db.DTSCommonDb;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.server.DTSBaseServer;
import com.eltelor.dts.server.DTSCommonServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs: the common requests through DTSCommonQuery over a socket, a transient socket and in the
 * same JVM; an unknown request type; a secure socket login. The database is a new H2 database,
 * the server the server program on a free loopback port.
 */
public class DTSCommonQueryConnectionsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String connectionFile;
	private static Server server;
	private static int port;

	@BeforeClass
	public static void createDatabaseAndStartServer() throws Exception
	{
		connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		// a user as the user manager stores it, with write access to namespace 1
		Connection c = DTSDbUtil.createConnection();
		// Both tables are created here by hand; the password column holds the bytes of
		// ApelEncrypt's encoding of "secret".
		c.createStatement().executeUpdate("CREATE TABLE USER_INFO (USER_NAME VARCHAR2(32) NOT NULL PRIMARY KEY, PASSWORD RAW(64) NOT NULL)");
		c.createStatement().executeUpdate("CREATE TABLE PERMISSION (USER_NAME VARCHAR2(32) NOT NULL, NAMESPACE_ID NUMBER NOT NULL)");
		PreparedStatement ps = c.prepareStatement("INSERT INTO USER_INFO VALUES (?, ?)");
		ps.setString(1, "tester");
		ps.setBytes(2, ApelEncrypt.encode("secret").getBytes());
		ps.executeUpdate();
		c.createStatement().executeUpdate("INSERT INTO PERMISSION VALUES ('tester', 1)");
		c.close();
		// The shared server runs without authentication; secureSocketNeedsRightPassword starts its
		// own server with it on.
		server = new Server(config(false));
		port = server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	private static Properties config(boolean authentication)
	{
		// The server config registers only the common query server, given as its class name
		// followed by its argument.
		Properties p = ServerTest.config(connectionFile, new String[] {DTSCommonServer.class.getName() + " DTS:019"});
		p.setProperty("server.authentication", String.valueOf(authentication));
		return p;
	}

	private static void commonRequests(ServerConnection sc) throws Exception
	{
		try {
			// the connection's own ping as the first request
			assertTrue(sc.ping().length() > 0);
			DTSCommonQuery query = DTSCommonQuery.createInstance(sc);
			assertTrue(query.ping(false).length() > 0);
			assertTrue(query.ping(true).length() > 0);
			assertEquals("3.4", query.getSchemaVersion("dts"));
			query.checkDTSSchema();
			long id = query.generateRequestId();
			// Each new id is larger than the one before.
			assertTrue(query.generateRequestId() > id);
			// no session runs under the id
			assertEquals("Working..", query.fetchStatus(id));
			// Cancelling an id with no session is expected to return without throwing.
			query.cancelRequest(id);
		}
		finally {
			sc.close();
		}
	}

	@Test
	public void commonRequestsOverSocket() throws Exception
	{
		commonRequests(new ServerConnectionSocket("127.0.0.1", port));
	}

	@Test
	public void commonRequestsOverTransientSocket() throws Exception
	{
		commonRequests(new TransientSCSocket("127.0.0.1", port));
	}

	@Test
	public void commonRequestsInSameJvm() throws Exception
	{
		// DTSQuery registers every query server on a JDBC connection
		ServerConnectionJDBC sc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		new DTSQuery(sc);
		commonRequests(sc);
	}

	/** a query server that knows only the requests of DTSBaseServer */
	public static class BaseServer extends DTSBaseServer
	{
		/**
		 * db is the field inherited from DTSBaseServer. initDbs sets it to a DTSCommonDb on the
		 * given connection, and db() hands it back.
		 */
		protected BasicDb db()
		{
			return db;
		}

		protected void initDbs(Connection c)
		{
			db = new DTSCommonDb(c);
		}
	}

	@Test
	public void unknownRequestTypeComesBackAsDTSException() throws Exception
	{
		ServerConnectionJDBC sc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		// BaseServer is registered under the same argument, in place of the common server.
		sc.setQueryServer(BaseServer.class, "DTS:019");
		try {
			DTSCommonQuery.createInstance(sc).getSchemaVersion("dts");
			fail();
		}
		catch (DTSException e) {
			assertEquals("Request Type getSchemaVersion is not supported", e.getCause().getMessage());
			// The request reached a server that answered, so the exception marks the server as
			// available.
			assertTrue(e.isServerAvailable());
			try {
				// A second call must fail again. The assert then checks that the first exception's
				// nested exception is the same object as its cause.
				DTSCommonQuery.createInstance(sc).getSchemaVersion("dts");
				fail();
			}
			catch (DTSException later) {
				assertSame(e.getCause(), e.getNestedException());
			}
		}
		finally {
			sc.close();
		}
	}

	@Test
	public void secureSocketNeedsRightPassword() throws Exception
	{
		Server secure = new Server(config(true));
		// A separate server with authentication on gets its own port and is stopped in finally,
		// even when an assertion fails.
		int securePort = secure.start();
		try {
			try {
				// The wrong password is refused while connecting, with an EltelorException rather
				// than a DTSException.
				new ServerConnectionSecureSocket("127.0.0.1", securePort, "tester", "wrong");
				fail();
			}
			catch (EltelorException e) {
				assertEquals("Login refused for user tester", e.getMessage());
			}
			try {
				// A plain socket sends the request without logging in, and the refusal arrives as
				// the cause of a DTSException.
				DTSCommonQuery.createInstance(new ServerConnectionSocket("127.0.0.1", securePort)).getSchemaVersion("dts");
				fail();
			}
			catch (DTSException e) {
				assertEquals("Login required", e.getCause().getMessage());
			}
			// These credentials match the row inserted during setup.
			ServerConnection sc = new ServerConnectionSecureSocket("127.0.0.1", securePort, "tester", "secret");
			assertEquals("3.4", DTSCommonQuery.createInstance(sc).getSchemaVersion("dts"));
			sc.close();
		}
		finally {
			secure.stop();
		}
	}
}
