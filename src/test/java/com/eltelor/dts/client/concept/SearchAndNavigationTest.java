/*
 * Runs the client search, navigation and raw-request calls against the sample hierarchy, which is
 * written into the class rule's temporary folder once before all tests and served by one server
 * started for the whole class. The same-JVM test uses SampleHierarchy.jdbcConnection(), and the
 * other tests open sockets to loopback on the port that server.start() returned. Each test closes
 * its connection in a finally block. Results are compared as one joined string of names, so every
 * assertion also checks the order of the results.
 */
package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.transfer.NavContextHandler;
import com.eltelor.dts.util.DTSXMLFactory;

import com.eltelor.common.xml.XML;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Jobs: concept and term searches (in the same JVM), navigation (over a socket), an empty
 * pattern and a limit of zero; on the content of SampleHierarchy.
 */
public class SearchAndNavigationTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The namespace of the sample content, passed to every search, lookup and raw request so that
	 * only its concepts are matched.
	 */
	private static final int NS = SampleHierarchy.NS;
	private static Server server;
	/**
	 * The port returned by server.start(), which the socket tests connect to on 127.0.0.1.
	 */
	private static int port;

	@BeforeClass
	public static void createContentAndStartServer() throws Exception {
		// The content is written first, and only then is the server built and started.
		SampleHierarchy.create(tmp.getRoot());
		server = SampleHierarchy.server();
		port = server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Joins names in array order with ", ", so an empty array gives "", which the tests use to
	 * mean no match.
	 */
	private static String names(DTSConcept[] concepts) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < concepts.length; i++)
			sb.append(i == 0 ? "" : ", ").append(concepts[i].getName());
		return sb.toString();
	}

	@Test
	public void conceptAndTermSearchesInSameJvm() throws Exception {
		ServerConnection sc = SampleHierarchy.jdbcConnection();
		try {
			SearchQuery sq = SearchQuery.createInstance(sc);
			// The first argument is the result limit: 10 is above every expected count here, and 2
			// and 0 cut results in the later calls.
			DTSSearchOptions opts = new DTSSearchOptions(10, NS);
			// The upper-case pattern still finds "Skin ..." names, so name matching ignores case,
			// and the three hits come back sorted by name.
			assertEquals("Skin biopsy (procedure), Skin rash (disorder), Skin structure (body structure)",
				names(sq.findConceptsWithNameMatching("SKIN*", opts)));
			assertEquals("Body structure, Joint structure (body structure), Skin structure (body structure)",
				names(sq.findConceptsWithNameMatching("*structure*", opts)));
			// The same three Skin matches cut to a limit of 2 keep the first two in name order,
			// dropping "Skin structure (body structure)".
			assertEquals("Skin biopsy (procedure), Skin rash (disorder)",
				names(sq.findConceptsWithNameMatching("skin*", new DTSSearchOptions(2, NS))));
			assertEquals("Surgical approach", names(sq.findConceptsWithNameMatching("surgical approach", opts)));
			// default options: all namespaces
			assertEquals("Skin rash (disorder)", names(sq.findConceptsWithNameMatching("skin r*", new DTSSearchOptions())));

			// The pattern is matched against the values of the Concept Status property, not the
			// concept names.
			assertEquals("Arthritis (disorder), Skin rash (disorder)", names(sq.findConceptsWithPropertyMatching(
				sq.findPropertyTypeByName("Concept Status", NS), "curr*", opts)));
			OntylogConceptQuery cq = OntylogConceptQuery.createInstance(sc);
			// a pattern without wildcard names the value concept exactly
			assertEquals("Skin rash (disorder)", names(sq.findConceptsWithRoleMatching(
				cq.findRoleTypeByName("Finding site (attribute)", NS), "skin structure (body structure)", opts)));
			// A value concept that does not exist gives an empty array rather than an exception.
			assertEquals("", names(sq.findConceptsWithRoleMatching(
				cq.findRoleTypeByName("Finding site (attribute)", NS), "no such concept", opts)));
			// The inverse search returns the role's value concept: Arthritis matches "arth*", and
			// its finding site is Joint structure.
			assertEquals("Joint structure (body structure)", names(sq.findConceptsWithInverseRoleMatching(
				cq.findRoleTypeByName("Finding site (attribute)", NS), "arth*", opts)));

			AssociationQuery aq = AssociationQuery.createInstance(sc);
			AssociationType access = aq.findAssociationTypeByName("Access (attribute)", NS);
			assertEquals("Skin biopsy (procedure)",
				names(sq.findConceptsWithConceptAssociationMatching(access, "Surg*", opts)));
			assertEquals("Surgical approach",
				names(sq.findConceptsWithInverseConceptAssociationMatching(access, "skin biopsy*", opts)));
			// Arthritis has no Access association, so the search returns an empty array and no
			// error.
			assertEquals("", names(sq.findConceptsWithConceptAssociationMatching(access, "Arth*", opts)));
			assertEquals("Arthritis (disorder)", names(sq.findConceptsWithSynonymMatching(
				aq.findAssociationTypeByName("Synonym", NS), "arth*", opts)));

			Term[] terms = TermSearchQuery.createInstance(sc).findTermsWithNameMatching("ARTH*",
				new TermSearchOptions(10, NS));
			assertEquals(1, terms.length);
			assertEquals("Arthritis (disorder)", terms[0].getName());

			// requests that no client class sends, in the form the client classes build; the answers are
			// valid against the DTDs they name
			String asd = ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			// Both DTD files are set on the query before the two raw requests whose answers name
			// these DTDs.
			sq.setDtdFile(com.eltelor.dts.dtd.common.DTD.class, "association.dtd");
			sq.setDtdFile(com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
			// The direction is FROM Skin biopsy. The first child of the answer's document element
			// is the association, and its last child element holds the target concept's name.
			Node association = sq.executeQuery(XML.createProlog("findAssociations", "http://eltelor.com/dtd/dts/query/dtssearch.dtd", false)
				+ "<findAssociations namespaceId='" + NS + "' value='Skin biopsy (procedure)' direction='FROM'>" + asd
				+ "</findAssociations>").getDocumentElement().getFirstChild();
			assertEquals("Surgical approach", ((Element) association.getLastChild()).getAttribute("name"));
			// The first term element of the synonym answer carries the concept's own name.
			NodeList synonymTerms = sq.executeQuery(XML.createProlog("findSynonymsConceptMatch", "http://eltelor.com/dtd/dts/query/dtssearch.dtd", false)
				+ "<findSynonymsConceptMatch namespaceId='" + NS + "' value='Arthritis (disorder)'>" + asd
				+ "</findSynonymsConceptMatch>").getElementsByTagName("term");
			assertEquals("Arthritis (disorder)", ((Element) synonymTerms.item(0)).getAttribute("name"));
		} finally {
			sc.close();
		}
	}

	@Test
	public void navigationOverSocket() throws Exception {
		// Goes through the server started in createContentAndStartServer rather than a connection
		// in the same JVM.
		ServerConnection sc = new ServerConnectionSocket("127.0.0.1", port);
		try {
			NavQuery nq = NavQuery.createInstance(sc);
			// The sample namespace has a single root concept, and it is expected to have children.
			ConceptChild[] roots = nq.getConceptChildRoots(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES, NS);
			assertEquals("SNOMED CT Concept", names(roots));
			assertTrue(roots[0].getHasChildren());

			DTSConcept finding = nq.findConceptByName("Clinical finding", NS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			NavChildContext children = nq.getNavChildContext(finding, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			assertEquals("Clinical finding", children.getFocus().getName());
			assertEquals("Arthritis (disorder), Skin rash (disorder)", names(children.getChildren()));
			// Arthritis is a leaf, so its child entry reports no children.
			assertFalse(children.getChildren()[0].getHasChildren());
			// The context is fetched again with ALL_ATTRIBUTES, because the NO_ATTRIBUTES call
			// above carries no properties or defining concepts.
			ConceptChild arthritis = nq.getNavChildContext(finding, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES).getChildren()[0];
			assertEquals("Current", arthritis.getFetchedProperties()[0].getValue());
			// the definition comes with the properties
			assertEquals("Clinical finding", arthritis.getFetchedDefiningConcepts()[0].getName());

			DTSConcept skin = nq.findConceptByName("Skin structure (body structure)", NS,
				ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			ConceptParent[] parents = nq.getNavParentContext(skin, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getParents();
			assertEquals("Body structure", names(parents));
			// Body structure is not a root, so its parent entry reports parents of its own.
			assertTrue(parents[0].getHasParents());

			AssociationType access = AssociationQuery.createInstance(sc).findAssociationTypeByName("Access (attribute)", NS);
			DTSConcept approach = nq.findConceptByName("Surgical approach", NS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			assertEquals("Skin biopsy (procedure)", names(nq.getNavChildContext(approach,
				ConceptAttributeSetDescriptor.NO_ATTRIBUTES, access).getChildren()));
			DTSConcept biopsy = nq.findConceptByName("Skin biopsy (procedure)", NS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			assertEquals("Surgical approach", names(nq.getNavParentContext(biopsy,
				ConceptAttributeSetDescriptor.NO_ATTRIBUTES, access).getParents()));
			// an unknown association type (null) is refused, not taken as plain navigation
			try {
				// The client wraps the IllegalArgumentException for the null type in a
				// DTSException, and the catch checks that cause.
				nq.getNavParentContext(biopsy, ConceptAttributeSetDescriptor.NO_ATTRIBUTES, null);
				fail();
			} catch (DTSException e) {
				assertTrue(e.getCause() instanceof IllegalArgumentException);
			}
		} finally {
			sc.close();
		}
	}

	/** a request that names the concept by its code (nav.dtd); an association context request, in getNavContext's form */
	@Test
	public void navigationRequestsOverSocket() throws Exception {
		ServerConnection sc = new ServerConnectionSocket("127.0.0.1", port);
		try {
			NavQuery nq = NavQuery.createInstance(sc);
			String asd = ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			String nav = "http://eltelor.com/dtd/dts/query/nav.dtd";
			DTSConcept finding = nq.findConceptByName("Clinical finding", NS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			// executeQueryNoParse returns the raw answer, and NavContextHandler.getObject turns it
			// into a context object. Naming the concept by its code gives the same children as the
			// id-based call in navigationOverSocket.
			Object byCode = NavContextHandler.getObject(nq.executeQueryNoParse(XML.createProlog("getNavContext", nav, false)
				+ "<getNavContext mode='CHILD' target='CONCEPT'><conceptParam column='code' value='" + finding.getCode()
				+ "' namespaceId='" + NS + "'/>" + asd + "</getNavContext>"));
			assertEquals("Arthritis (disorder), Skin rash (disorder)", names(((NavChildContext) byCode).getChildren()));

			AssociationType access = AssociationQuery.createInstance(sc).findAssociationTypeByName("Access (attribute)", NS);
			DTSConcept approach = nq.findConceptByName("Surgical approach", NS, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			// Two conceptParam elements follow in order: first the focus concept, then the
			// association type. The answer matches the getNavChildContext call with the access
			// type in navigationOverSocket.
			Object context = NavContextHandler.getObject(nq.executeQueryNoParse(XML.createProlog("getAssociationContext", nav, false)
				+ "<getAssociationContext mode='CHILD' target='ASSOCIATION'>"
				+ DTSXMLFactory.createConceptParamXML("id", String.valueOf(approach.getId()), NS)
				+ DTSXMLFactory.createConceptParamXML("id", String.valueOf(access.getId()), NS) + asd + "</getAssociationContext>"));
			assertEquals("Skin biopsy (procedure)", names(((NavChildContext) context).getChildren()));
		} finally {
			sc.close();
		}
	}

	@Test
	public void emptyPatternFailsAndZeroLimitFindsNothing() throws Exception {
		ServerConnection sc = new ServerConnectionSocket("127.0.0.1", port);
		try {
			SearchQuery sq = SearchQuery.createInstance(sc);
			// A limit of 0 returns an empty array even for "*", which would match every name.
			assertEquals(0, sq.findConceptsWithNameMatching("*", new DTSSearchOptions(0, NS)).length);
			try {
				// An empty pattern is refused with a DTSException that still reports the server as
				// available.
				sq.findConceptsWithNameMatching("", new DTSSearchOptions(10, NS));
				fail();
			} catch (DTSException e) {
				assertTrue(e.isServerAvailable());
			}
		} finally {
			sc.close();
		}
	}
}
