/*
 * Starts one server program for the whole class on the sample content, with four older query
 * servers each under its own version, and shares one socket connection among the tests. The tests
 * look up concepts by id, code and name, navigate, translate codes and test subsumption. They also
 * add links and local properties, check the errors for an unknown concept and an empty pattern,
 * and run the bundled samples, each on a fresh connection to the same port.
 */
package com.eltelor.dts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.importer.Dts21Database;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the older client API over a socket connection to the server program hosting the older
 * query servers (as server/dts21server.properties registers them), on the sample content.
 */
public class OlderClientApiJobTest {
	/**
	 * This is static and a class rule because the database must outlive every test that uses the
	 * shared server.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Server server;
	static ServerConnection conn;
	/**
	 * The port is kept so that samplesRun can open further connections to the same server.
	 */
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Server(ServerTest.config(Dts21Database.create(tmp.getRoot()), new String[] {
			"com.eltelor.dts.server.QueryServer DTS:001 100",
			"com.eltelor.dts.server.LinkServer DTS:002 100",
			"com.eltelor.dts.server.LocalPropertyServer DTS:003 100",
			"com.eltelor.dts.server.MatchServer DTS:004"}));
		port = server.start();
		conn = new ServerConnectionSocket("127.0.0.1", port);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The shared connection is closed before the server it talks to is stopped.
		conn.close();
		server.stop();
	}

	/**
	 * The names are sorted so that the assertions do not depend on the order in which the server
	 * returns concepts.
	 */
	static String[] names(Concept[] concepts) {
		String[] n = new String[concepts.length];
		for (int i = 0; i < n.length; i++)
			n[i] = concepts[i].getName();
		Arrays.sort(n);
		return n;
	}

	@Test
	public void conceptsNavigationSearchTranslationLinksLocalPropertiesClassQueries() throws Exception {
		SearchServer search = SearchServer.createInstance(conn);
		Concept byName = search.findConcept("Pneumonia");
		assertEquals("C7", search.findConceptById(7).getCode());
		assertEquals("Pneumonia", search.findConceptByCode("C7").getName());
		assertEquals("Lung", byName.getFetchedRoleValues("has_site")[0]);
		assertEquals("Lung Infection", byName.getFetchedPropertyValues("Synonym")[0]);
		// The lower-case pattern "pneu*" still matches "Pneumonia", so name matching here ignores
		// case.
		assertEquals(Arrays.asList(new String[] {"Pneumonia"}),
			Arrays.asList(names(search.findConceptsWithNameMatching("pneu*"))));

		NavServer nav = NavServer.createInstance(conn);
		assertEquals(Arrays.asList(new String[] {"Anatomic Site", "Disease"}), Arrays.asList(names(nav.getRootConcepts())));
		NavContext context = nav.getNavContext("Infection");
		assertEquals(Arrays.asList(new String[] {"Bacterial Infection", "Pneumonia", "Viral Infection"}),
			Arrays.asList(names(context.getDirectSubs())));
		assertEquals("Disease", context.getDirectSups()[0].getName());

		TranslateServer trans = TranslateServer.createInstance(conn);
		assertEquals("C0032285", trans.translateCode("SNOMED_CODE", "C-52000", "UMLS_CODE")[0]);
		// a second call reads the cache of the two coding systems
		trans.setCache("SNOMED_CODE", "UMLS_CODE", 10);
		// Each entry of the translateCodes result is a String[] of target codes, hence the cast
		// inside the loop.
		for (int i = 0; i < 2; i++)
			assertEquals("C0032285", ((String[]) trans.translateCodes("SNOMED_CODE", new String[] {"C-52000"}, "UMLS_CODE")[0])[0]);

		ClassQueryServer cq = ClassQueryServer.createInstance(conn);
		assertTrue(cq.isSubConcept("Pneumonia", "Disease"));
		assertFalse(cq.isSubConcept("Lung", "Disease"));

		LinkServer links = LinkServer.createInstance(conn);
		Link link = links.getLinkByName("Pneumonia", "treated_by_same_team", "Viral Infection");
		assertEquals("Viral Infection", link.getConceptTargetName());
		assertTrue(links.addLinkDef("same_ward"));
		assertTrue(links.addLinkConceptByName("same_ward", "Viral Infection", "Bacterial Infection"));
		// The sample already holds the link found above, so adding a new one makes two.
		assertEquals(2, links.getAllLinks().length);

		LocalPropertyServer local = LocalPropertyServer.createInstance(conn);
		assertTrue(local.addLocalPropertyConceptByName("Local Note", "isolate", "Viral Infection"));
		// The arguments pair old and new values of type, value and concept; only the value changes
		// here.
		assertTrue(local.updateLocalPropertyConceptByName("Local Note", "Local Note", "isolate", "isolate early", "Viral Infection", "Viral Infection"));
		assertEquals("isolate early", local.getLocalProperties(search.findConcept("Viral Infection"))[0].getValue());
		assertTrue(local.deleteLocalPropertyConceptByName("Local Note", "isolate early", "Viral Infection"));
		// Deleting that one value leaves the concept with no local properties.
		assertEquals(0, local.getLocalProperties(search.findConcept("Viral Infection")).length);
	}

	/** Job: a concept that does not exist, and a search with a bad (empty) pattern. */
	@Test
	public void unknownConceptAndBadPattern() throws Exception {
		SearchServer search = SearchServer.createInstance(conn);
		// An unknown name gives null from findConcept, but getNavContext fails with a DTSException
		// instead.
		assertNull(search.findConcept("No Such Concept"));
		try {
			NavServer.createInstance(conn).getNavContext("No Such Concept");
			fail();
		} catch (DTSException e) {
			assertEquals("Expected a CONCEPT tag", e.getMessage());
		}
		try {
			search.findConceptsWithNameMatching("");
			fail();
		} catch (DTSException e) {
			// The failure comes back as a DTSException whose cause is the EltelorException behind
			// it.
			assertTrue(e.getCause() instanceof EltelorException);
		}
	}

	/** Job: a cached batch code lookup, run again on the same array holding another code. */
	@Test
	public void cachedBatchLookupOfReusedArray() throws Exception {
		TranslateServer trans = TranslateServer.createInstance(conn);
		String[] codes = {"C-52000"};
		// The result holds one Concept[] per code, hence the cast.
		assertEquals("Pneumonia", ((Concept[]) trans.findConceptsWithCodes("SNOMED_CODE", codes)[0])[0].getName());
		codes[0] = "C-52C01";
		// The second lookup must follow the new content of the array, not reuse the answer from
		// the first call.
		assertEquals("Viral Infection", ((Concept[]) trans.findConceptsWithCodes("SNOMED_CODE", codes)[0])[0].getName());
	}

	/** Job: the samples of TestDts, each run as TestDts runs it, on its own connection. */
	@Test
	public void samplesRun() throws Exception {
		String[] samples = {"TestSearch", "TestTrans", "TestNav", "TestClassQuery", "TestMatch"};
		// TestFrame.hasError is static and shared, so it is reset before the samples run.
		TestFrame.hasError = false;
		for (int i = 0; i < samples.length; i++) {
			// Each sample is loaded reflectively by its simple name from the samples package, so
			// it needs a no-argument constructor.
			TestCase sample = (TestCase) Class.forName("com.eltelor.dts.samples.dts." + samples[i]).newInstance();
			ServerConnection c = new ServerConnectionSocket("127.0.0.1", port);
			sample.setConnection(c);
			sample.run();
			c.close();
		}
		assertFalse(TestFrame.hasError);
	}
}
