package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Test content of the search and navigation jobs, made through the client queries: namespace 30
 * (the namespace the search-performance menu looks its types up in) with a small hierarchy,
 * a property, roles, a concept association and a synonym:
 * <pre>
 * SNOMED CT Concept
 *   Body structure: Joint structure (body structure), Skin structure (body structure)
 *   Clinical finding: Arthritis (disorder), Skin rash (disorder)
 *   Skin biopsy (procedure)     Access (attribute) -> Surgical approach
 *   Surgical approach
 * </pre>
 * Arthritis and Skin rash have Concept Status "Current" and a Finding site (the joint, the skin);
 * Skin biopsy has the skin as Specimen source topography; Arthritis has the synonym term
 * "Arthritis (disorder)".
 */
public class SampleHierarchy {
	public static final int NS = 30;

	/** the query servers of the jobs, with their versions */
	static final String[] SERVERS = {
		"com.eltelor.dts.server.NamespaceServer DTS:011",
		"com.eltelor.dts.server.OntylogConceptServer DTS:015",
		"com.eltelor.dts.server.OntylogExtConceptServer DTS:017",
		"com.eltelor.dts.server.AssociationServer DTS:010",
		"com.eltelor.dts.server.TermServer DTS:012",
		"com.eltelor.dts.server.DTSConceptServer DTS:014",
		"com.eltelor.dts.server.SearchQueryServer DTS:007",
		"com.eltelor.dts.server.NavQueryServer DTS:006"};

	private static String connectionFile;

	/** creates a database in the folder and the content in it */
	public static void create(File dir) throws Exception {
		connectionFile = CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		ServerConnection sc = jdbcConnection();
		try {
			addContent(sc);
		} finally {
			sc.close();
		}
	}

	public static ServerConnection jdbcConnection() throws Exception {
		return ServerTest.jdbc(connectionFile, SERVERS);
	}

	/** the server program on a free loopback port; start() gives the port */
	public static Server server() throws Exception {
		return new Server(ServerTest.config(connectionFile, SERVERS));
	}

	private static void addContent(ServerConnection sc) throws Exception {
		NamespaceQuery nq = NamespaceQuery.createInstance(sc);
		Authority authority = new Authority("search tests", 30);
		nq.addAuthority(authority);
		nq.addNamespace(new Namespace("Sample", NS, "S30", authority, NamespaceType.ONTYLOG, true, false));

		OntylogConceptQuery cq = OntylogConceptQuery.createInstance(sc);
		OntylogExtConceptQuery eq = OntylogExtConceptQuery.createInstance(sc);
		AssociationQuery aq = AssociationQuery.createInstance(sc);
		DTSPropertyType status = cq.addPropertyType(new DTSPropertyType("Concept Status", NS,
			PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false));
		AssociationType access = aq.addAssociationType(new AssociationType("Access (attribute)", NS,
			ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "Access of"));
		AssociationType synonym = aq.addAssociationType(new AssociationType("Synonym", NS,
			ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.ARBITRARY, "Synonym of"));

		String[][] hierarchy = {
			{"SNOMED CT Concept", null},
			{"Body structure", "SNOMED CT Concept"},
			{"Clinical finding", "SNOMED CT Concept"},
			{"Skin biopsy (procedure)", "SNOMED CT Concept"},
			{"Surgical approach", "SNOMED CT Concept"},
			{"Joint structure (body structure)", "Body structure"},
			{"Skin structure (body structure)", "Body structure"},
			{"Arthritis (disorder)", "Clinical finding"},
			{"Skin rash (disorder)", "Clinical finding"}};
		// the root is the kind of every concept and the domain and range kind of the role types
		Map concepts = new HashMap();
		Kind kind = null;
		for (int i = 0; i < hierarchy.length; i++) {
			OntylogConcept c = (OntylogConcept) eq.addConcept(new OntylogConcept(hierarchy[i][0], NS));
			if (kind == null)
				kind = new Kind(c.getName(), c.getId(), c.getCode(), NS, false);
			c.setFetchedKind(kind);
			concepts.put(hierarchy[i][0], c);
			if (hierarchy[i][1] != null)
				eq.addDefiningConcept(c, (OntylogConcept) concepts.get(hierarchy[i][1]));
		}
		cq.addRoleType(new DTSRoleType("Finding site (attribute)", -1, null, NS, kind, kind));
		cq.addRoleType(new DTSRoleType("Specimen source topography (attribute)", -1, null, NS, kind, kind));
		DTSRoleType site = cq.findRoleTypeByName("Finding site (attribute)", NS);
		DTSRoleType topography = cq.findRoleTypeByName("Specimen source topography (attribute)", NS);
		OntylogConcept arthritis = (OntylogConcept) concepts.get("Arthritis (disorder)");
		OntylogConcept rash = (OntylogConcept) concepts.get("Skin rash (disorder)");
		OntylogConcept skin = (OntylogConcept) concepts.get("Skin structure (body structure)");
		OntylogConcept biopsy = (OntylogConcept) concepts.get("Skin biopsy (procedure)");
		eq.addProperty(arthritis, new DTSProperty(status, "Current"));
		eq.addProperty(rash, new DTSProperty(status, "Current"));
		eq.addDefiningRole(arthritis, new DTSRole(site, (OntylogConcept) concepts.get("Joint structure (body structure)"), RoleModifier.SOME, 0));
		eq.addDefiningRole(rash, new DTSRole(site, skin, RoleModifier.SOME, 0));
		eq.addDefiningRole(biopsy, new DTSRole(topography, skin, RoleModifier.SOME, 0));
		aq.addConceptAssociation(new ConceptAssociation(biopsy, access,
			(OntylogConcept) concepts.get("Surgical approach")));
		Term term = TermQuery.createInstance(sc).addTerm(new Term("Arthritis (disorder)", NS));
		eq.addSynonym(new Synonym(arthritis, synonym, term, true));
	}
}
