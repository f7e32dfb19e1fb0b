/*
 * Runs the five client methods of EltelorDtsClientImpl against a real server started once for the
 * class on the SampleHierarchy content. Each test then talks to that server over its own socket
 * connection. Results are compared as sorted name strings, so they do not depend on the order the
 * server returns concepts in. The failure tests check the exact EltelorClientException messages
 * for namespace 30, and the cause the client gives when no server is listening.
 */
package org.pelnezo.terminology.eltelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.client.TransientSCSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.SampleHierarchy;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelnezo.terminology.eltelor.method.FindConceptByCode;
import org.pelnezo.terminology.eltelor.method.FindConceptByName;

/**
 * Jobs: the five client methods against the server program on the content of SampleHierarchy
 * (namespace 30: a hierarchy and a property); an unknown code, name or property type; an unreachable server.
 */
public class EltelorDtsClientTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static, so one server and its port serve every test; each test still opens its own
	 * connection in connect.
	 */
	private static Server server;
	private static int port;
	private ServerConnection sc;
	private EltelorDtsClient client;

	@BeforeClass
	public static void createContentAndStartServer() throws Exception {
		SampleHierarchy.create(tmp.getRoot());
		server = SampleHierarchy.server();
		// start returns the port the server listens on, and the connections use it.
		port = server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void connect() throws Exception {
		sc = new ServerConnectionSocket("127.0.0.1", port);
		client = new EltelorDtsClientImpl(sc, SampleHierarchy.NS);
	}

	/**
	 * Closes the connection that connect opened, so no socket outlives its test.
	 */
	@After
	public void close() throws Exception {
		sc.close();
	}

	/** the names, sorted */
	private static String names(Collection<? extends DTSConcept> concepts) {
		// A TreeSet sorts the names and folds duplicates, so toString gives one stable text such
		// as "[A, B]".
		Set<String> names = new TreeSet<String>();
		for (DTSConcept c : concepts)
			names.add(c.getName());
		return names.toString();
	}

	/** the names of the concepts with the names of their direct parents */
	private static String namesWithParents(Set<DTSConcept> concepts) {
		Set<String> names = new TreeSet<String>();
		for (DTSConcept c : concepts)
			names.add(c.getName() + " < " + names(Arrays.asList(((OntylogConcept) c).getFetchedDefiningConcepts())));
		return names.toString();
	}

	@Test
	public void findsConceptsByNameCodeAndProperty() throws Exception {
		DTSConcept rash = FindConceptByName.execute(client, "Skin rash (disorder)");
		assertEquals("Skin rash (disorder)", rash.getName());
		// The concept found by name must equal the one found again by its own code.
		assertEquals(rash, FindConceptByCode.execute(client, rash.getCode()));
		assertEquals("[Arthritis (disorder), Skin rash (disorder)]",
				names(client.findConceptsWithProperty("Concept Status", "Current")));
		// A known property type with a value no concept has yields an empty result, not an
		// exception.
		assertEquals("[]", names(client.findConceptsWithProperty("Concept Status", "Retired")));
	}

	@Test
	public void findsChildrenAndDescendantsWithAndWithoutDirectParents() throws Exception {
		DTSConcept root = client.findConceptByName("SNOMED CT Concept");
		DTSConcept body = client.findConceptByName("Body structure");
		assertEquals("[Joint structure (body structure) < [Body structure], Skin structure (body structure) < [Body structure]]",
				namesWithParents(client.findDirectChildrenOfConcept(body, true)));
		// With false the same children come back, but their parents are not fetched.
		assertEquals("[Joint structure (body structure) < [], Skin structure (body structure) < []]",
				namesWithParents(client.findDirectChildrenOfConcept(body, false)));
		// Depth 1 stops at the direct children of the root.
		assertEquals("[Body structure < [], Clinical finding < [], Skin biopsy (procedure) < [], Surgical approach < []]",
				namesWithParents(client.findDescendantsOfConcept(root, 1, false)));
		// Depth 2 adds the grandchildren; with true each concept carries its direct parent.
		assertEquals("[Arthritis (disorder) < [Clinical finding], Body structure < [SNOMED CT Concept], "
				+ "Clinical finding < [SNOMED CT Concept], Joint structure (body structure) < [Body structure], "
				+ "Skin biopsy (procedure) < [SNOMED CT Concept], Skin rash (disorder) < [Clinical finding], "
				+ "Skin structure (body structure) < [Body structure], Surgical approach < [SNOMED CT Concept]]",
				namesWithParents(client.findDescendantsOfConcept(root, 2, true)));
	}

	@Test
	public void unknownCodeNameOrPropertyFails() throws Exception {
		try {
			FindConceptByCode.execute(client, "NO-SUCH-CODE");
			fail();
		} catch (EltelorClientException e) {
			// The message names the code and the namespace, here SampleHierarchy.NS, 30.
			assertEquals("No concept with code NO-SUCH-CODE in namespace 30", e.getMessage());
		}
		try {
			FindConceptByName.execute(client, "No such concept");
			fail();
		} catch (EltelorClientException e) {
			assertEquals("No concept with name No such concept in namespace 30", e.getMessage());
		}
		try {
			client.findConceptsWithProperty("No such property", "Current");
			fail();
		} catch (EltelorClientException e) {
			assertEquals("No property type No such property in namespace 30", e.getMessage());
		}
	}

	@Test
	public void unreachableServerFails() throws Exception {
		// Binding port 0 lets the system choose a free port. Closing the socket at once leaves
		// that port with no listener.
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		free.close();
		try {
			new EltelorDtsClientImpl(new TransientSCSocket("127.0.0.1", closedPort), SampleHierarchy.NS)
					.findConceptByName("Body structure");
			fail();
		} catch (EltelorClientException e) {
			// The cause must be a DTSException that reports the server as unavailable. If the
			// cause has another type, the cast throws and the test fails.
			assertFalse(((DTSException) e.getCause()).isServerAvailable());
		}
	}
}
