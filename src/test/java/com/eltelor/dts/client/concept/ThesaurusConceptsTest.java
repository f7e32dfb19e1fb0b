/*
 * Exercises ThesaurusConceptQuery and related queries on the database supplied by
 * ConceptDatabase's class rule. Each helper creates its own namespace through
 * ConceptDatabase.newNamespace, so repeated runs on the JDBC and socket connections never meet the
 * names added earlier. Each helper closes the connection it is given. Raw requests check that a
 * concept named by its code can be deleted, and a namespace deleted and added again starts empty.
 */
package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.classifier.ClassifyDetailsQuery;
import com.eltelor.dts.client.classifier.ClassifyQuery;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.sql.Connection;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The thesaurus menu's jobs through ThesaurusConceptQuery: add, update, delete a concept, and
 * add and delete several, in the same JVM and over a socket; a name that is taken is refused; a
 * deleted concept's child is a root.
 */
public class ThesaurusConceptsTest
{
	/**
	 * Provides the database for every test in the class, and ConceptDatabase.jdbc() and socket()
	 * connect to it.
	 */
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void addUpdateDeleteConcepts() throws Exception
	{
		// Runs the same sequence on both kinds of connection. Each call gets a new namespace, so
		// the second "Fever" is not refused as a duplicate.
		concepts(ConceptDatabase.jdbc());
		concepts(ConceptDatabase.socket());
		deletedParentLeavesARoot(ConceptDatabase.socket());
	}

	/** a deleted concept takes its hierarchy and definition rows along: its child becomes a root */
	private void deletedParentLeavesARoot(ServerConnection sc) throws Exception
	{
		// An Ontylog namespace is needed because the concepts get defining concepts and are
		// classified.
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.ONTYLOG);
		OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
		String[] names = {"Dl Top", "Dl Mid", "Dl Leaf"};
		OntylogConcept[] c = new OntylogConcept[3];
		for (int i = 0; i < 3; i++)
			ext.addConcept(new OntylogConcept(names[i], ns));
		Connection db = DTSDbUtil.createConnection();
		db.createStatement().executeUpdate("UPDATE DTS_CONCEPT SET KIND_GID = CONCEPT_GID WHERE NAME = 'Dl Top'");
		db.close();
		for (int i = 0; i < 3; i++) {
			// The concepts are looked up again by name after the SQL update, so each has its id.
			// Each later one gets the previous as its defining concept: Mid under Top, Leaf under
			// Mid.
			c[i] = (OntylogConcept) ext.findConceptByName(names[i], ns, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
			if (i > 0)
				assertTrue(ext.addDefiningConcept(c[i], c[i - 1]));
		}
		ClassifyQuery classify = ClassifyQuery.createInstance(sc);
		// Classifying before the delete builds the hierarchy, and classifying again afterwards
		// rebuilds it without Mid.
		assertTrue(classify.classify(ns));
		assertTrue(ext.deleteConcept(c[1]));
		assertTrue(classify.classify(ns));
		// With Mid gone, Top and Leaf are both roots, and Leaf comes first.
		ConceptChild[] roots = NavQuery.createInstance(sc).getConceptChildRoots(ConceptAttributeSetDescriptor.NO_ATTRIBUTES, ns);
		assertEquals(2, roots.length);
		assertEquals("Dl Leaf", roots[0].getName());
		assertEquals("Dl Leaf", ClassifyDetailsQuery.createInstance(sc).getNoParentConcepts(ns)[0].getName());
		sc.close();
	}

	private void concepts(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		ThesaurusConceptQuery query = ThesaurusConceptQuery.createInstance(sc);

		DTSConcept added = query.addConcept(new DTSConcept("Fever", ns));
		assertEquals("Fever", added.getName());
		// The code is derived from the id: for example, id 7 gives "C7".
		assertEquals("C" + added.getId(), added.getCode());

		try {
			query.addConcept(new DTSConcept("Fever", ns));
			fail("a second concept named Fever was added");
		} catch (DTSException e) {
			assertEquals("A concept named 'Fever' exists in namespace " + ns + " already.", e.getMessage());
		}

		// The new values keep the id and code of the added concept and change only the name, so
		// the id stays the same.
		DTSConcept updated = query.updateConcept(added, new DTSConcept("Pyrexia", added.getId(), added.getCode(), ns));
		assertEquals("Pyrexia", updated.getName());
		assertEquals(added.getId(), updated.getId());
		assertEquals("Pyrexia", query.findConceptById(added.getId(), ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getName());

		assertTrue(query.deleteConcept(updated));
		assertNull(query.findConceptByName("Pyrexia", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));

		// several, as the menu's "add multiple" and "delete multiple" do
		for (int i = 1; i < 4; i++)
			query.addConcept(new DTSConcept("batch-" + i, ns));
		for (int i = 1; i < 4; i++)
			assertTrue(query.deleteConcept(query.findConceptByName("batch-" + i, ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES)));
		// Neither batch name is found, and the result is an empty array rather than null entries.
		assertEquals(0, query.findConceptsByName(new String[] {"batch-1", "batch-2"}, new int[] {ns, ns},
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES).length);

		// a request may name the concept by its code (thesaurusconcept.dtd), the client classes by its id
		DTSConcept chill = query.addConcept(new DTSConcept("Chill", ns));
		// The answer starts with the XML prolog, so "<true/>" can only appear at an index above 0.
		assertTrue(query.executeQueryNoParse(XML.createProlog("deleteConcept", "http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd",
			false) + "<deleteConcept column='code' value='" + chill.getCode() + "' namespaceId='" + ns + "'/>").indexOf("<true/>") > 0);
		assertNull(query.findConceptByName("Chill", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		sc.close();
	}

	@Test
	public void deletingANamespaceDeletesItsContent() throws Exception
	{
		ServerConnection sc = ConceptDatabase.socket();
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		ThesaurusConceptQuery query = ThesaurusConceptQuery.createInstance(sc);
		TermQuery terms = TermQuery.createInstance(sc);
		DTSConcept heart = query.addConcept(new DTSConcept("heart", ns));
		Term cor = terms.addTerm(new Term("cor", ns));
		NamespaceQuery namespaces = NamespaceQuery.createInstance(sc);
		// The namespace is read before it is deleted, so it can be added again with the same id.
		Namespace namespace = namespaces.findNamespaceById(ns);
		assertTrue(namespaces.deleteNamespaceById(ns));
		assertTrue(namespaces.addNamespace(namespace));
		// Adding the namespace back brings back neither the concept nor the term.
		assertNull(query.findConceptByName("heart", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		assertNull(terms.findTermById(cor.getId(), ns, TermAttributeSetDescriptor.NO_ATTRIBUTES));
		// the same concept can be added again
		assertEquals(heart.getId(), query.addConcept(new DTSConcept("heart", ns)).getId());
		sc.close();
	}
}
