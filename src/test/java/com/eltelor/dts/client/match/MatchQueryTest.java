package com.eltelor.dts.client.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.server.MatchServer;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of term matching, each over a socket connection to the server program and in the same
 * JVM: list all silos, find concepts by a silo, search a silo with free text (several words, one
 * misspelt), a search that returns the concepts with their attributes, and a search in a silo
 * that does not exist. The database is a new H2 database with four concepts of a namespace, one
 * with a property, and two silos over their names and definitions.
 */
public class MatchQueryTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String connectionFile;
	private static Server server;
	private static int port;

	/** gid of a concept of the sample namespace 32769 */
	static long gid(int id) {
		return 32769L * 2147483648L + id;
	}

	@BeforeClass
	public static void createDatabaseAndStartServer() throws Exception {
		connectionFile = createSampleDatabase(tmp.getRoot());
		server = new Server(serverConfig(connectionFile));
		port = server.start();
	}

	/**
	 * Creates the database in dir: a namespace with four concepts, the first with a "Definition"
	 * property, the silos "Concept Names" (id 1) and "Definitions" (id 2) over them.
	 * @return the connection configuration file
	 */
	public static String createSampleDatabase(File dir) throws Exception {
		String file = CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().executeUpdate("INSERT INTO DTS_NAMESPACE (ID, NAME, CODE, NAMESPACE_TYPE, AUTHORITY_ID, IS_WRITEABLE, IS_LOCAL, IS_PURGED, IS_FAULT_TOLERANT) VALUES (32769, 'Sample', 'S1', 'O', 1, 'T', 'T', 'F', 'T')");
		String[] names = { "Myocardial infarction", "Heart failure", "Asthma", "Lung cancer" };
		PreparedStatement ps = c.prepareStatement("INSERT INTO DTS_CONCEPT (CONCEPT_GID, ID, CODE, NAME, NAMESPACE_ID, PRIMITIVE, VALUE_U) VALUES (?, ?, ?, ?, 32769, 'T', ?)");
		for (int i = 0; i < names.length; i++) {
			ps.setLong(1, gid(10 + i));
			ps.setInt(2, 10 + i);
			ps.setString(3, "C" + (10 + i));
			ps.setString(4, names[i]);
			ps.setString(5, names[i].toUpperCase());
			ps.executeUpdate();
		}
		c.createStatement().executeUpdate("INSERT INTO DTS_PROPERTY_TYPE (TYPE_GID, ID, CODE, NAME, NAMESPACE_ID, VALUE_SIZE, ATTACHES_TO) VALUES (" + gid(100) + ", 100, 'P100', 'Definition', 32769, 'I', 'C')");
		c.createStatement().executeUpdate("INSERT INTO DTS_INDEXABLE_CONCEPT_PROPERTY (CONCEPT_PROPERTY_IID, CONCEPT_GID, PROPERTY_GID, VALUE) VALUES (1, " + gid(10) + ", " + gid(100) + ", 'Death of heart muscle from lack of blood')");
		c.createStatement().executeUpdate("INSERT INTO MATCH_SPEC (SPEC_ID, SPEC_NAME) VALUES (1, 'Concept Names')");
		c.createStatement().executeUpdate("INSERT INTO MATCH_SPEC (SPEC_ID, SPEC_NAME) VALUES (2, 'Definitions')");
		Object[][] terms = {
			{ "1", "Myocardial infarction", "10" }, { "1", "Heart attack", "10" }, { "1", "Heart failure", "11" },
			{ "1", "Asthma attack", "12" }, { "1", "Asthma", "12" }, { "1", "Lung cancer", "13" },
			{ "1", "Cancer of the lung", "13" },
			{ "2", "Death of heart muscle from lack of blood", "10" },
			{ "2", "Heart does not pump enough blood", "11" } };
		ps = c.prepareStatement("INSERT INTO MATCH_DB (KEY_NUM, SPEC_ID, TERM, GID) VALUES (?, ?, ?, ?)");
		for (int i = 0; i < terms.length; i++) {
			ps.setInt(1, i + 1);
			ps.setInt(2, Integer.parseInt((String) terms[i][0]));
			ps.setString(3, (String) terms[i][1]);
			ps.setLong(4, gid(Integer.parseInt((String) terms[i][2])));
			ps.executeUpdate();
		}
		c.close();
		return file;
	}

	/** configuration of the server program with the match server on a free loopback port */
	public static Properties serverConfig(String connectionFile) {
		return ServerTest.config(connectionFile, new String[] {MatchServer.class.getName() + " DTS:004"});
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** a socket connection to the server and a connection in the same JVM */
	public static ServerConnection[] connections(String connectionFile, int port) throws Exception {
		ServerConnectionJDBC jdbc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		jdbc.setQueryServer(MatchServer.class, "DTS:004", new String[0]);
		return new ServerConnection[] { new ServerConnectionSocket("127.0.0.1", port), jdbc };
	}

	static MatchOptions options(String silo) {
		MatchOptions options = new MatchOptions();
		options.setSilo(silo);
		options.setMatchType(MatchType.PARTIAL_UNDERMATCH);
		options.setLimit(10);
		return options;
	}

	static List names(OntylogConcept[] concepts) {
		List l = new ArrayList();
		for (int i = 0; i < concepts.length; i++) l.add(concepts[i].getName());
		return l;
	}

	@Test
	public void listAllSilos() throws Exception {
		ServerConnection[] sc = connections(connectionFile, port);
		for (int i = 0; i < sc.length; i++) {
			MatchQuery query = MatchQuery.createInstance(sc[i]);
			Silo[] silos = query.getAllSilos();
			assertEquals(2, silos.length);
			assertEquals("Concept Names", silos[0].getName());
			assertEquals("Definitions", silos[1].getName());
			HashMap ids = new HashMap();
			ids.put("1", "Concept Names");
			ids.put("2", "Definitions");
			assertEquals(ids, query.getIdMap());
			assertEquals("1", query.getNameMap().get("Concept Names"));
			sc[i].close();
		}
	}

	@Test
	public void findConceptsBySilo() throws Exception {
		ServerConnection[] sc = connections(connectionFile, port);
		for (int i = 0; i < sc.length; i++) {
			MatchQuery query = MatchQuery.createInstance(sc[i]);
			// "lung cancer" and "cancer of the lung" both name concept 13
			OntylogConcept[] found = query.findConceptsWithSiloMatching("cancer of lung", options("Concept Names"));
			assertEquals(Arrays.asList(new String[] { "Lung cancer" }), names(found));
			assertEquals("C13", found[0].getCode());
			// the other silo holds the definitions: "blood" is in two of them
			found = query.findConceptsWithSiloMatching("blood", options("Definitions"));
			assertEquals(Arrays.asList(new String[] { "Heart failure", "Myocardial infarction" }), names(found));
			sc[i].close();
		}
	}

	@Test
	public void findConceptsWithTheirAttributes() throws Exception {
		ServerConnection[] sc = connections(connectionFile, port);
		for (int i = 0; i < sc.length; i++) {
			MatchOptions options = options("Concept Names");
			options.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			OntylogConcept[] found = MatchQuery.createInstance(sc[i]).findConceptsWithSiloMatching("infarction", options);
			assertEquals(Arrays.asList(new String[] { "Myocardial infarction" }), names(found));
			DTSProperty[] properties = found[0].getFetchedProperties();
			assertEquals(1, properties.length);
			assertEquals("Definition", properties[0].getPropertyType().getName());
			assertEquals("Death of heart muscle from lack of blood", properties[0].getValue());
			sc[i].close();
		}
	}

	@Test
	public void searchSiloWithMisspeltWord() throws Exception {
		ServerConnection[] sc = connections(connectionFile, port);
		for (int i = 0; i < sc.length; i++) {
			MatchQuery query = MatchQuery.createInstance(sc[i]);
			MatchOptions options = options("Concept Names");
			options.setBestMatchOnly(true);
			options.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			// without correction "atack" matches nothing: "heart" alone matches two terms equally
			Match[] matches = query.searchSilo("the heart atack", options);
			assertEquals(2, matches.length);
			options.setSpellCorrection(true);
			matches = query.searchSilo("the heart atack", options);
			assertEquals(1, matches.length);
			assertEquals("Myocardial infarction", matches[0].getConceptPreferredTerm());
			assertEquals("C10", matches[0].getMatchingConcept().getCode());
			assertNull(matches[0].getMatchItem());
			sc[i].close();
		}
	}

	/** Job: a silo looked up by its name, as the older clients send it, and by its id on indented lines. */
	@Test
	public void siloQueryByNameAndById() throws Exception {
		ServerConnection sc = new ServerConnectionSocket("127.0.0.1", port);
		String silo = "<silo><silo_info><silo_name>Definitions</silo_name><silo_id>2</silo_id></silo_info></silo>";
		assertTrue(sc.executeQuery("DTS:004", "<siloQuery><siloName>definitions</siloName></siloQuery>").endsWith(silo));
		assertTrue(sc.executeQuery("DTS:004", "<siloQuery>\n  <siloId>2</siloId>\n</siloQuery>").endsWith(silo));
		sc.close();
	}

	@Test
	public void searchInUnknownSiloIsAnError() throws Exception {
		ServerConnection[] sc = connections(connectionFile, port);
		for (int i = 0; i < sc.length; i++) {
			try {
				MatchQuery.createInstance(sc[i]).findConceptsWithSiloMatching("heart", options("Drugs"));
				fail();
			} catch (DTSException e) {
				assertEquals("Silo Drugs does not exist", e.getMessage());
			}
			sc[i].close();
		}
	}
}
