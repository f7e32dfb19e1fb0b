/*
 * Tests SubsetQuery jobs (add, build, fetch, preview, find, update, export, delete and expression
 * checks), each test running once on an in-process JDBC connection and once on a socket to the
 * Server started in start(). For each pass, Content makes a new Ontylog namespace through
 * newNamespace, fills it with six concepts, a property, an association and a synonym, and offers
 * three expressions built with SubsetExpressionBuilder. Subset names carry the namespace id, so
 * the two passes and all tests can share one database without name clashes. Each pass closes its
 * connection at the end.
 */
package com.eltelor.dts.client.subset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.OntylogExtConceptQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.PreviewOptions;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;
import com.eltelor.dts.common.subset.SubsetUpdate;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Subsets through SubsetQuery and SubsetExpressionBuilder, in the same JVM and through the server
 * program, on an Ontylog namespace made through the namespace, concept, term and association
 * queries: Body structure > Organ > Heart (property Note "pumps blood"), Lung (synonym "pulmo");
 * Body structure > Bone (located in Chest); Body structure > Chest.
 */
public class SubsetsTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every server class the Content setup and the subset jobs call, given both to the Server and
	 * to the in-process connection so the two passes behave alike.
	 */
	private static final String[] SERVERS = {
		"com.eltelor.dts.server.NamespaceServer DTS:011",
		"com.eltelor.dts.server.TermServer DTS:012",
		"com.eltelor.dts.server.AssociationServer DTS:010",
		"com.eltelor.dts.server.ThesaurusConceptServer DTS:009",
		"com.eltelor.dts.server.DTSConceptServer DTS:014",
		"com.eltelor.dts.server.OntylogConceptServer DTS:015",
		"com.eltelor.dts.server.OntylogExtConceptServer DTS:017",
		"com.eltelor.dts.server.SubsetServer DTS:020"};

	private static String connectionFile;
	private static Server server;
	private static int port;
	/**
	 * Next free namespace id, taken under the class lock in newNamespace, so every Content gets
	 * its own namespace.
	 */
	private static int nextNamespaceId = 33100;

	@BeforeClass
	public static void start() throws Exception
	{
		connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		server = new Server(ServerTest.config(connectionFile, SERVERS));
		port = server.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static ServerConnection[] connections() throws Exception
	{
		// The JDBC connection comes first and the socket second; each test loops over both and
		// closes each at the end of its pass.
		return new ServerConnection[] {ServerTest.jdbc(connectionFile, SERVERS), new ServerConnectionSocket("127.0.0.1", port)};
	}

	/** the content of one namespace and the queries on it */
	private static class Content
	{
		ServerConnection sc;
		SubsetQuery subsets;
		Namespace ns;
		OntylogConcept root, organ, heart, lung, bone, chest;
		DTSPropertyType note;
		AssociationType locatedIn, synonym;

		Content(ServerConnection sc) throws Exception
		{
			this.sc = sc;
			subsets = SubsetQuery.createInstance(sc);
			ns = newNamespace(sc, NamespaceType.ONTYLOG);
			int id = ns.getId();
			OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
			root = concept("Body structure");
			Connection c = DTSDbUtil.createConnection();
			// Sets the root row's KIND_GID to its own CONCEPT_GID directly in the database,
			// outside the queries, so root is fetched again afterwards to see the change.
			c.createStatement().executeUpdate("UPDATE DTS_CONCEPT SET KIND_GID = CONCEPT_GID WHERE ID = " + root.getId()
				+ " AND NAMESPACE_ID = " + id);
			c.close();
			root = refetch(root);
			organ = concept("Organ");
			heart = concept("Heart");
			lung = concept("Lung");
			bone = concept("Bone");
			chest = concept("Chest");
			ext.addDefiningConcept(organ, root);
			// Organ is fetched again after getting its own defining concept, before it becomes the
			// defining concept of Heart and Lung.
			organ = refetch(organ);
			ext.addDefiningConcept(heart, organ);
			ext.addDefiningConcept(lung, organ);
			ext.addDefiningConcept(bone, root);
			ext.addDefiningConcept(chest, root);

			DTSConceptQuery concepts = DTSConceptQuery.createInstance(sc);
			// The property type, association types and term all belong to this namespace, so the
			// filters in the expressions find them only here.
			note = concepts.addPropertyType(new DTSPropertyType("Note", id, PropertyValueSize.INDEXABLE,
				ModifiesItemType.CONCEPT, false));
			concepts.addProperty(heart, new DTSProperty(note, "pumps blood"));
			AssociationQuery assocs = AssociationQuery.createInstance(sc);
			locatedIn = assocs.addAssociationType(new AssociationType("located in", id, ItemsConnected.CONCEPTS,
				Purpose.ARBITRARY, "location of"));
			assocs.addConceptAssociation(new ConceptAssociation(bone, locatedIn, chest));
			synonym = assocs.addAssociationType(new AssociationType("synonym", id,
				ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.ARBITRARY, ""));
			Term pulmo = TermQuery.createInstance(sc).addTerm(new Term("pulmo", id));
			ThesaurusConceptQuery.createInstance(sc).addSynonym(new Synonym(lung, synonym, pulmo, true));
		}

		private OntylogConcept concept(String name) throws Exception
		{
			// Each new concept is fetched again with all attributes, so the Content fields hold
			// the stored state, including id and code.
			return refetch(OntylogExtConceptQuery.createInstance(sc).addConcept(new OntylogConcept(name, ns.getId())));
		}

		private OntylogConcept refetch(DTSConcept c) throws Exception
		{
			return (OntylogConcept) OntylogConceptQuery.createInstance(sc).findConceptById(c.getId(), ns.getId(),
				ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
		}

		/** ALL Organ, narrowed by the tree path to those having Note matching pump* */
		String heartsExpression()
		{
			SubsetExpressionBuilder b = new SubsetExpressionBuilder();
			DefaultMutableTreeNode organs = b.addConceptFilter(b.initNamespace(ns), organ, false);
			b.addPropertyFilter(organs, note, "pump*");
			return b.buildExpression();
		}

		/** ALL Body structure, excluding those with Note pump*, located in Chest, or synonym pulmo */
		String plainExpression()
		{
			SubsetExpressionBuilder b = new SubsetExpressionBuilder();
			DefaultMutableTreeNode exclude = b.addExclude(b.addConceptFilter(b.initNamespace(ns), root, false));
			b.addPropertyFilter(exclude, note, "pump*");
			b.addAssociationFilter(exclude, locatedIn, "Chest");
			b.addSynonymFilter(exclude, synonym, "pulmo");
			return b.buildExpression();
		}

		/** names B* or synonyms pulmo */
		String namesExpression()
		{
			SubsetExpressionBuilder b = new SubsetExpressionBuilder();
			DefaultMutableTreeNode nsNode = b.initNamespace(ns);
			b.addConceptNameFilter(nsNode, "B*", false);
			b.addConceptNameFilter(nsNode, "pulmo", true);
			return b.buildExpression();
		}

		Subset add(String name, String expression) throws Exception
		{
			Subset s = new Subset();
			// Adding the namespace id makes the name unique across tests and passes, e.g. "Hearts
			// 33100" in the first pass.
			s.setName(name + " " + ns.getId());
			s.setDescription("subset of " + name);
			s.setExpression(expression);
			return subsets.add(s);
		}
	}

	private static Namespace newNamespace(ServerConnection sc, NamespaceType type) throws Exception
	{
		int id;
		synchronized (SubsetsTest.class) {
			// The lock keeps the read and increment together.
			id = nextNamespaceId++;
		}
		Namespace ns = new Namespace("Subsets " + id, id, "S" + id, new Authority("Subsets", 1), type, true, true);
		NamespaceQuery.createInstance(sc).addNamespace(ns);
		return ns;
	}

	private static String names(DTSConcept[] concepts)
	{
		String[] names = new String[concepts.length];
		for (int i = 0; i < names.length; i++)
			names[i] = concepts[i].getName();
		Arrays.sort(names);
		return Arrays.asList(names).toString();
	}

	@Test
	public void addBuildAndFetchConcepts() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset hearts = c.add("Hearts", c.heartsExpression());
			// The subset returned by add carries a positive id given on the server.
			assertTrue(hearts.getId() > 0);
			assertTrue(c.subsets.build(hearts.getId()));
			assertEquals("[Heart]", names(c.subsets.fetchConcepts(hearts.getId())));
			assertEquals(1, c.subsets.fetchConceptCount(hearts.getId()));

			Subset plain = c.add("Plain", c.plainExpression());
			assertTrue(c.subsets.build(plain.getId()));
			assertEquals("[Body structure, Chest, Organ]", names(c.subsets.fetchConcepts(plain.getId())));

			Subset named = c.add("Named", c.namesExpression());
			assertTrue(c.subsets.build(named.getId()));
			assertEquals("[Body structure, Bone, Lung]", names(c.subsets.fetchConcepts(named.getId())));
			scs[i].close();
		}
	}

	@Test
	public void previewAndDifferences() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset hearts = c.add("Hearts", c.heartsExpression());
			c.subsets.build(hearts.getId());
			PreviewOptions options = new PreviewOptions();
			options.setSubsetExpression(c.namesExpression());
			// With no subset id, preview shows what the expression alone would give.
			assertEquals("[Body structure, Bone, Lung]", names(c.subsets.preview(options)));
			options.setLimit(1);
			assertEquals(1, c.subsets.preview(options).length);
			options.setLimit(10);
			options.setSubsetId(hearts.getId());
			options.setPreviewType(PreviewOptions.DIFF_ADDITIONS);
			// Against the built Hearts subset, additions are the three preview concepts not in
			// Hearts, all of them here since Heart is not among them.
			assertEquals("[Body structure, Bone, Lung]", names(c.subsets.preview(options)));
			options.setPreviewType(PreviewOptions.DIFF_DELETIONS);
			// Deletions are Hearts members the expression lacks: only Heart.
			assertEquals("[Heart]", names(c.subsets.preview(options)));
			scs[i].close();
		}
	}

	@Test
	public void findByName() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset hearts = c.add("Hearts", c.heartsExpression());
			c.subsets.build(hearts.getId());
			c.add("Plain", c.plainExpression());
			DataTypeFilter filter = new DataTypeFilter();
			filter.setFilterBy("Name Matching");
			// The pattern starts with lower-case "hearts" though the name starts with "Hearts", so
			// the test expects a match regardless of case; the Plain subset of the same namespace
			// does not match.
			filter.setNamePattern("hearts " + c.ns.getId() + "*");
			Subset[] found = c.subsets.find(filter, new SubsetDescriptor(true, true));
			assertEquals(1, found.length);
			assertEquals(hearts.getId(), found[0].getId());
			assertEquals(c.heartsExpression(), found[0].getExpression());
			assertEquals(1, found[0].getConceptCount());
			// The default descriptor leaves the expression out, so it comes back null.
			assertNull(c.subsets.find(filter, SubsetDescriptor.DEFAULT_SUBSET_DESCRIPTOR)[0].getExpression());
			assertEquals(hearts.getId(), c.subsets.fetch(hearts.getName()).getId());
			assertEquals(hearts.getName(), c.subsets.fetch(hearts.getId()).getName());
			scs[i].close();
		}
	}

	@Test
	public void subsetsOfAConcept() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset hearts = c.add("Hearts", c.heartsExpression());
			c.subsets.build(hearts.getId());
			Subset[] of = c.subsets.fetchConceptSubsets(c.heart);
			assertEquals(1, of.length);
			assertEquals(hearts.getName(), of[0].getName());
			// Bone is in no built subset, so it gives an empty array.
			assertEquals(0, c.subsets.fetchConceptSubsets(c.bone).length);
			scs[i].close();
		}
	}

	@Test
	public void namespacesOfASubset() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset named = c.add("Named", c.namesExpression());
			// Before build the subset has no namespaces; build fills them from the concepts it
			// found.
			assertEquals(0, c.subsets.getSubsetNamespaces(named.getId()).length);
			c.subsets.build(named.getId());
			int[] ids = c.subsets.getSubsetNamespaces(named.getId());
			assertEquals(1, ids.length);
			assertEquals(c.ns.getId(), ids[0]);
			scs[i].close();
		}
	}

	@Test
	public void updateNameAndExpression() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset s = c.add("Hearts", c.heartsExpression());
			assertTrue(c.subsets.updateSubsetName(s.getId(), "Renamed " + c.ns.getId()));
			assertEquals("Renamed " + c.ns.getId(), c.subsets.fetch(s.getId()).getName());
			assertTrue(c.subsets.updateSubsetExpression(s.getId(), c.plainExpression()));
			assertEquals(c.plainExpression(), c.subsets.fetch(s.getId()).getExpression());
			c.subsets.build(s.getId());
			// After the expression change, the rebuild gives the three concepts of
			// plainExpression.
			assertEquals(3, c.subsets.fetchConceptCount(s.getId()));

			assertTrue(c.subsets.update(new SubsetUpdate(s.getId(), "Updated " + c.ns.getId(), "new description",
				c.heartsExpression())));
			Subset updated = c.subsets.fetch(s.getId());
			assertEquals("new description", updated.getDescription());
			assertEquals(c.heartsExpression(), updated.getExpression());
			// An id with no subset gives false rather than an exception.
			assertTrue(!c.subsets.updateSubsetName(-5, "none"));
			scs[i].close();
		}
	}

	@Test
	public void exportToANamespace() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset plain = c.add("Plain", c.plainExpression());
			c.subsets.build(plain.getId());
			// A Thesaurus namespace made for the target of the export.
			Namespace local = newNamespace(scs[i], NamespaceType.THESAURUS);
			// The third argument is 4711 in the first pass and 4712 in the second.
			assertTrue(c.subsets.export(plain.getId(), local.getId(), 4711L + i));
			DTSConcept organ = ThesaurusConceptQuery.createInstance(scs[i]).findConceptByName("Organ", local.getId(),
				ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
			// The exported concept keeps the code of the source concept but belongs to the target
			// namespace.
			assertEquals(c.organ.getCode(), organ.getCode());
			assertEquals(local.getId(), organ.getNamespaceId());
			scs[i].close();
		}
	}

	@Test
	public void delete() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			Subset s = c.add("Hearts", c.heartsExpression());
			c.subsets.build(s.getId());
			assertTrue(c.subsets.delete(s.getId()));
			// After delete, fetch by id gives null, and the concept is no longer listed under any
			// subset.
			assertNull(c.subsets.fetch(s.getId()));
			assertEquals(0, c.subsets.fetchConceptSubsets(c.heart).length);
			// A second delete of the same id gives false.
			assertTrue(!c.subsets.delete(s.getId()));
			scs[i].close();
		}
	}

	@Test
	public void missingPropertyTypeIsAValidationError() throws Exception
	{
		ServerConnection[] scs = connections();
		for (int i = 0; i < scs.length; i++) {
			Content c = new Content(scs[i]);
			SubsetExpressionBuilder b = new SubsetExpressionBuilder();
			// A property type with id 999 that was never added, so the stored expression names a
			// type that does not exist.
			DTSPropertyType missing = new DTSPropertyType("Missing", 999, "P999", c.ns.getId(),
				PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
			b.addPropertyFilter(b.addConceptFilter(b.initNamespace(c.ns), c.organ, false), missing, "x");
			try {
				c.add("Broken", b.buildExpression());
				fail("an expression naming a missing property type was added");
			} catch (DTSException e) {
				// The check is that the message contains the text, and the whole message is shown
				// if it does not.
				assertTrue(e.getMessage(), e.getMessage().indexOf("Property type [Missing] (id 999) does not exist") >= 0);
			}
			scs[i].close();
		}
	}

	@Test
	public void expressionOfOtherObjectsIsNotRead() throws Exception
	{
		// Runs only on the in-process connection.
		ServerConnection sc = ServerTest.jdbc(connectionFile, SERVERS);
		File file = File.createTempFile("refused", ".txt");
		// createTempFile gives a fresh path; deleting it right away leaves the path free, so any
		// file found there later was made by the preview.
		file.delete();
		PreviewOptions options = new PreviewOptions();
		// The expression is in the XML form java.beans.XMLDecoder reads, naming a File and a
		// createNewFile call rather than a subset expression.
		options.setSubsetExpression("<java><object class=\"java.io.File\"><string>" + file.getPath()
			+ "</string><void method=\"createNewFile\"/></object></java>");
		try {
			SubsetQuery.createInstance(sc).preview(options);
			fail("an expression of other objects was read");
		} catch (DTSException e) {
		}
		// delete returns false when no file exists, so this shows the preview did not create it.
		assertFalse(file.delete());
		sc.close();
	}
}
