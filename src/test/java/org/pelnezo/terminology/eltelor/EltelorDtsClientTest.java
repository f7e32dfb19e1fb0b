package org.pelnezo.terminology.eltelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.client.TransientSCSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.SampleHierarchy;

import java.net.ServerSocket;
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
 * (a namespace with a hierarchy and a property); unknown concepts and an unreachable server.
 */
public class EltelorDtsClientTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Server server;
	private static int port;
	private ServerConnection sc;
	private EltelorDtsClient client;

	@BeforeClass
	public static void createContentAndStartServer() throws Exception {
		SampleHierarchy.create(tmp.getRoot());
		server = SampleHierarchy.server();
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

	@After
	public void close() throws Exception {
		sc.close();
	}

	/** the names, sorted */
	private static String names(Collection<? extends DTSConcept> concepts) {
		Set<String> names = new TreeSet<String>();
		for (DTSConcept c : concepts)
			names.add(c.getName());
		return names.toString();
	}

	/** the names of the concepts with the names of their direct parents */
	private static String namesWithParents(Set<DTSConcept> concepts) {
		Set<String> names = new TreeSet<String>();
		for (DTSConcept c : concepts)
			names.add(c.getName() + " < " + names(java.util.Arrays.asList(((OntylogConcept) c).getFetchedDefiningConcepts())));
		return names.toString();
	}

	@Test
	public void findsConceptsByNameCodeAndProperty() throws Exception {
		DTSConcept rash = FindConceptByName.execute(client, "Skin rash (disorder)");
		assertEquals("Skin rash (disorder)", rash.getName());
		assertEquals(rash, FindConceptByCode.execute(client, rash.getCode()));
		assertEquals("[Arthritis (disorder), Skin rash (disorder)]",
				names(client.findConceptsWithProperty("Concept Status", "Current")));
		assertEquals("[]", names(client.findConceptsWithProperty("Concept Status", "Retired")));
	}

	@Test
	public void findsChildrenAndDescendantsWithAndWithoutParents() throws Exception {
		DTSConcept root = client.findConceptByName("SNOMED CT Concept");
		DTSConcept body = client.findConceptByName("Body structure");
		System.out.println(namesWithParents(client.findDirectChildrenOfConcept(body, true)));
		System.out.println(namesWithParents(client.findDirectChildrenOfConcept(body, false)));
		System.out.println(namesWithParents(client.findDescendantsOfConcept(root, 2, true)));
		System.out.println(namesWithParents(client.findDescendantsOfConcept(root, 1, false)));
		System.out.println(namesWithParents(client.findDescendantsOfConcept(root, 5, false)));
	}

	@Test
	public void unknownConceptsAndUnreachableServerFail() throws Exception {
		try {
			client.findConceptByCode("NO-SUCH-CODE");
			fail();
		} catch (EltelorClientException e) {
			System.out.println(e);
		}
		try {
			FindConceptByName.execute(client, "No such concept");
			fail();
		} catch (EltelorClientException e) {
			System.out.println(e);
		}
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		free.close();
		try {
			new EltelorDtsClientImpl(new TransientSCSocket("127.0.0.1", closedPort), SampleHierarchy.NS)
					.findConceptByName("Body structure");
			fail();
		} catch (EltelorClientException e) {
			System.out.println(e);
		}
	}
}
