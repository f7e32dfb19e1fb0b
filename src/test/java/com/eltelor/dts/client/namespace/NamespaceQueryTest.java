/*
 * Tests namespace, authority and version jobs of NamespaceQuery against NamespaceServer, mostly
 * over a socket and once through an in-process ServerConnectionJDBC. The class setup builds the
 * database, inserts one authority and three version rows, then starts a Server whose port every
 * socket connection uses. Each test opens its own socket connection and query, closed again in
 * close(). All tests share one database in no fixed order, so each works on its own namespace ids
 * and reads lists through the id-range filters namespacesBetween and authoritiesBetween.
 */
package com.eltelor.dts.client.namespace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.events.NamespaceEvent;
import com.eltelor.dts.client.events.NamespaceListener;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.server.NamespaceServer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of NamespaceQuery against NamespaceServer: over a socket to the server program, and in
 * the same JVM (ServerConnectionJDBC). The database is a new H2 database with one authority;
 * each test uses namespace ids of its own.
 */
public class NamespaceQueryTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path from CreateDatabaseTest.useDatabase, used for the server configuration and for the
	 * in-process connection in namespaceJobsInSameJvm.
	 */
	private static String connectionFile;
	private static Server server;
	private static int port;
	/**
	 * Matches the authority row inserted in setup (id 7, same description), so every namespace
	 * built by namespace() refers to an authority that exists.
	 */
	private static Authority authority = new Authority("Test Authority", 7);

	private ServerConnection sc;
	private NamespaceQuery query;

	@BeforeClass
	public static void createDatabaseAndStartServer() throws Exception
	{
		connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		// DTSDbCreate runs before the inserts, which need its tables to exist.
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().executeUpdate("INSERT INTO DTS_AUTHORITY (id, description) VALUES (7, 'Test Authority')");
		c.createStatement().executeUpdate("INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (1, 1, 'v1', 500, DATE '2025-03-01')");
		// A version with a NULL release date, which listVersions expects to come back as a null
		// date.
		c.createStatement().executeUpdate("INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (2, 2, 'v2', 500, NULL)");
		// the marker of the versions still current is no content version
		c.createStatement().executeUpdate("INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (3, 2147483647, 'NOT_RETIRED', 500, DATE '2099-12-31')");
		c.close();
		server = new Server(ServerTest.config(connectionFile, new String[] {
			NamespaceServer.class.getName() + " DTS:011"}));
		// start() returns the port that connectOverSocket uses for every test.
		port = server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	@Before
	public void connectOverSocket() throws Exception
	{
		// A fresh connection per test, so listeners added in one test cannot hear another test's
		// changes.
		sc = new ServerConnectionSocket("127.0.0.1", port);
		query = NamespaceQuery.createInstance(sc);
	}

	@After
	public void close() throws Exception
	{
		sc.close();
	}

	private static Namespace namespace(int id, String name, NamespaceType type)
	{
		// The code is the upper-cased name, e.g. "Find111" gives "FIND111", which is the key
		// findNamespaceByCode and deleteNamespaceByCode use.
		return new Namespace(name, id, name.toUpperCase(), authority, type, true, false);
	}

	/**
	 * Keeps only namespaces whose id lies in [from, to], because other tests add namespaces to the
	 * same database. The order is the order getNamespaces returns, which
	 * addTwoNamespacesAndListThem expects to be by id.
	 */
	private Namespace[] namespacesBetween(int from, int to) throws Exception
	{
		List found = new ArrayList();
		Namespace[] all = query.getNamespaces();
		for (int i = 0; i < all.length; i++)
			if (all[i].getId() >= from && all[i].getId() <= to)
				found.add(all[i]);
		return (Namespace[]) found.toArray(new Namespace[0]);
	}

	@Test
	public void addTwoNamespacesAndListThem() throws Exception
	{
		assertTrue(query.addNamespace(namespace(101, "Onto101", NamespaceType.ONTYLOG)));
		assertTrue(query.addNamespace(namespace(102, "Thes102", NamespaceType.THESAURUS)));
		Namespace[] listed = namespacesBetween(101, 102);
		assertEquals(2, listed.length);
		// The string form is name, then code and id in parentheses.
		assertEquals("Onto101 (ONTO101, 101)", listed[0].toString());
		assertSame(NamespaceType.ONTYLOG, listed[0].getNamespaceType());
		assertSame(NamespaceType.THESAURUS, listed[1].getNamespaceType());
		assertEquals("Test Authority", listed[1].getAuthority().getDescription());
		assertTrue(listed[1].isWritable());
	}

	@Test
	public void findNamespaceByIdNameAndCode() throws Exception
	{
		Namespace added = namespace(111, "Find111", NamespaceType.ONTYLOG);
		query.addNamespace(added);
		assertEquals(added, query.findNamespaceById(111));
		assertEquals(added, query.findNamespaceByName("Find111"));
		assertEquals(added, query.findNamespaceByCode("FIND111"));
		assertNull(query.findNamespaceByName("NoSuchNamespace"));
	}

	@Test
	public void updateNameTypeAuthorityAndWritability() throws Exception
	{
		Namespace ns = namespace(121, "Upd121", NamespaceType.THESAURUS);
		query.addNamespace(ns);
		Namespace renamed = namespace(121, "Renamed121", NamespaceType.THESAURUS);
		assertTrue(query.updateNamespace(ns, renamed));
		assertTrue(query.updateNamespaceType(renamed, NamespaceType.ONTYLOG));
		// Authority 8 is added before any namespace is moved to it.
		query.addAuthority(new Authority("Other Authority", 8));
		// Each later update is given the namespace as stored now (found again by id), not the
		// local object, whose type the last assertion shows stays THESAURUS after
		// updateNamespaceType.
		assertTrue(query.updateNamespaceAuthority(query.findNamespaceById(121), new Authority("Other Authority", 8)));
		assertTrue(query.updateNamespaceWritability(query.findNamespaceById(121), false));
		Namespace found = query.findNamespaceById(121);
		assertEquals("Renamed121", found.getName());
		assertSame(NamespaceType.ONTYLOG, found.getNamespaceType());
		assertEquals(8, found.getAuthority().getId());
		assertEquals("Other Authority", found.getAuthority().getDescription());
		assertTrue(!found.isWritable());
		// the namespace handed to an update stays as it was
		assertSame(NamespaceType.THESAURUS, renamed.getNamespaceType());
	}

	@Test
	public void addAndDeleteAuthority() throws Exception
	{
		assertTrue(query.addAuthority(new Authority("Added Authority", 31)));
		assertTrue(query.addAuthority(new Authority("Second Authority", 32)));
		// Authority.toString gives the description with the id in parentheses.
		assertEquals("[Added Authority (31), Second Authority (32)]", authoritiesBetween(31, 32));
		assertTrue(query.deleteAuthorityById(31));
		assertTrue(query.deleteAuthorityByDescription("Second Authority"));
		assertEquals("[]", authoritiesBetween(31, 32));
	}

	private String authoritiesBetween(int from, int to) throws Exception
	{
		List found = new ArrayList();
		Authority[] all = query.getAuthorities();
		for (int i = 0; i < all.length; i++)
			if (all[i].getId() >= from && all[i].getId() <= to)
				found.add(all[i].toString());
		return found.toString();
	}

	@Test
	public void listVersions() throws Exception
	{
		// Namespace 500 has three version rows, but only two come back: the row with id
		// Integer.MAX_VALUE is left out.
		ContentVersion[] versions = query.getVersions(500);
		assertEquals(2, versions.length);
		// The expected date is parsed from the same day the row stores, so Date.toString renders
		// it in the JVM's time zone just as the fetched value does.
		assertEquals("name=v1 id=1 code=null releaseDate=" + new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2025-03-01"), versions[0].toString());
		assertNull(versions[1].getReleaseDate());
		// A namespace without versions gives an empty array, not null.
		assertEquals(0, query.getVersions(501).length);
	}

	@Test
	public void deleteNamespaceByEachKey() throws Exception
	{
		query.addNamespace(namespace(131, "Del131", NamespaceType.THESAURUS));
		query.addNamespace(namespace(132, "Del132", NamespaceType.THESAURUS));
		query.addNamespace(namespace(133, "Del133", NamespaceType.THESAURUS));
		assertTrue(query.deleteNamespaceById(131));
		assertTrue(query.deleteNamespaceByName("Del132"));
		assertTrue(query.deleteNamespaceByCode("DEL133"));
		assertEquals(0, namespacesBetween(131, 133).length);
	}

	@Test
	public void addingTakenNameComesBackAsDTSException() throws Exception
	{
		query.addNamespace(namespace(141, "Taken141", NamespaceType.ONTYLOG));
		try {
			query.addNamespace(namespace(142, "Taken141", NamespaceType.THESAURUS));
			fail();
		}
		catch (DTSException e) {
			// The server's message arrives as the cause of the DTSException, not as its own
			// message.
			assertEquals("Namespace name 'Taken141' is already used", e.getCause().getMessage());
		}
		// The refused add leaves no namespace with id 142.
		assertNull(query.findNamespaceById(142));
	}

	@Test
	public void deletingMissingNamespaceComesBackAsDTSException() throws Exception
	{
		try {
			query.deleteNamespaceByName("Missing151");
			fail();
		}
		catch (DTSException e) {
			assertEquals("Namespace with name 'Missing151' does not exist", e.getCause().getMessage());
		}
	}

	@Test
	public void listenerHearsAdd() throws Exception
	{
		final List heard = new ArrayList();
		query.addNamespaceListener(new NamespaceListener() {
			public void namespaceActionOccurred(NamespaceEvent event) {
				heard.add(event);
			}
		});
		Namespace added = namespace(161, "Heard161", NamespaceType.ONTYLOG);
		query.addNamespace(added);
		assertEquals(1, heard.size());
		NamespaceEvent event = (NamespaceEvent) heard.get(0);
		// assertSame over a socket connection shows the event holds the caller's own object rather
		// than one returned by the server.
		assertSame(added, event.getNewNamespace());
		assertNull(event.getOldNamespace());
		assertEquals(NamespaceEvent.DATA_ADDED, event.getEventType());
	}

	@Test
	public void namespaceJobsInSameJvm() throws Exception
	{
		// Runs the server code in this JVM through JDBC instead of the running Server, using the
		// same database.
		ServerConnectionJDBC jdbc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		try {
			jdbc.setQueryServer(NamespaceServer.class, "DTS:011", new String[0]);
			NamespaceQuery local = NamespaceQuery.createInstance(jdbc);
			assertTrue(local.addNamespace(namespace(171, "Jvm171", NamespaceType.ONTYLOG)));
			assertEquals("Jvm171", local.findNamespaceByCode("JVM171").getName());
			assertTrue(local.deleteNamespaceById(171));
			assertNull(local.findNamespaceById(171));
		}
		finally {
			// Closed in finally so a failed assertion does not leave the connection open.
			jdbc.close();
		}
	}
}
