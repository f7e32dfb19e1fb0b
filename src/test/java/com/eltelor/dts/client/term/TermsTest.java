/*
 * Tests TermQuery jobs, each run once on the connection from ConceptDatabase.jdbc and once on the
 * one from ConceptDatabase.socket, with a new Thesaurus namespace per pass. terms() covers add,
 * the three finds, update, name search and delete; termProperties() covers a property with a
 * qualifier, its update and delete, and the property type lists. The last test checks on the JDBC
 * connection alone that a second term with a taken name is refused.
 */
package com.eltelor.dts.client.term;

import com.eltelor.dts.client.concept.ConceptDatabase;
import com.eltelor.dts.client.namespace.NamespaceType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Jobs: terms (add one and several, update, delete one and several, find by name, code and id,
 * search by name) and their properties and property types, in the same JVM and over a socket.
 */
public class TermsTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	private static final TermAttributeSetDescriptor NONE = TermAttributeSetDescriptor.NO_ATTRIBUTES;

	@Test
	public void terms() throws Exception
	{
		terms(ConceptDatabase.jdbc());
		terms(ConceptDatabase.socket());
	}

	private static void terms(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery query = TermQuery.createInstance(sc);
		TermSearchQuery search = TermSearchQuery.createInstance(sc);

		Term heart = query.addTerm(new Term("heart", ns));
		// A term added without a code gets "T" plus its id, e.g. id 42 gives "T42".
		assertEquals("T" + heart.getId(), heart.getCode());
		for (int i = 1; i <= 3; i++)
			assertEquals("valve-" + i, query.addTerm(new Term("valve-" + i, ns)).getName());

		assertEquals(heart.getId(), query.findTermsByName("heart", ns, NONE)[0].getId());
		assertEquals("heart", query.findTermByCode(heart.getCode(), ns, NONE).getName());
		assertEquals("heart", query.findTermById(heart.getId(), ns, NONE).getName());
		// An id with no term gives null, not an exception.
		assertNull(query.findTermById(heart.getId() + 100, ns, NONE));

		// The update replaces name and code, so the term keeps its id but is now found with code
		// H1.
		Term cor = query.updateTerm(heart, new Term("cor", heart.getId(), "H1", ns));
		assertEquals("cor", cor.getName());
		assertEquals("H1", query.findTermById(heart.getId(), ns, NONE).getCode());

		TermSearchOptions options = new TermSearchOptions(10, ns);
		Term[] valves = search.findTermsWithNameMatching("VALVE*", options);
		assertEquals(3, valves.length);
		// The first argument of the options caps the result: three terms match, but only two come
		// back.
		assertEquals(2, search.findTermsWithNameMatching("valve*", new TermSearchOptions(2, ns)).length);

		assertTrue(query.deleteTerm(cor));
		// Deleting the same term again gives false.
		assertFalse(query.deleteTerm(cor));
		for (int i = 0; i < valves.length; i++)
			assertTrue(query.deleteTerm(valves[i]));
		// After all four terms are deleted, "*" finds nothing left in the namespace.
		assertEquals(0, search.findTermsWithNameMatching("*", options).length);
		sc.close();
	}

	@Test
	public void termProperties() throws Exception
	{
		termProperties(ConceptDatabase.jdbc());
		termProperties(ConceptDatabase.socket());
	}

	private static void termProperties(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery query = TermQuery.createInstance(sc);
		DTSPropertyType source = query.addPropertyType(new DTSPropertyType("Source", ns,
			PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
		QualifierType language = query.addQualifierType(new QualifierType("Language", ns, QualifiesItemType.TERM_PROPERTY));
		Term aorta = query.addTerm(new Term("aorta", ns));

		DTSProperty atlas = new DTSProperty(source, "atlas");
		atlas.addQualifier(new DTSQualifier(language, "en"));
		query.addProperty(aorta, atlas);
		// A new Term with the same name, id, code and namespace is enough for fetchProperties,
		// which returns a term holding the stored properties.
		DTSProperty[] fetched = query.fetchProperties(new Term("aorta", aorta.getId(), aorta.getCode(), ns))
			.getFetchedProperties();
		assertEquals(1, fetched.length);
		assertEquals("atlas", fetched[0].getValue());
		assertEquals("Source", fetched[0].getPropertyType().getName());
		assertEquals("en", fetched[0].getFetchedQualifiers()[0].getValue());

		query.updateProperty(aorta, atlas, new DTSProperty(source, "book"));
		fetched = query.findTermById(aorta.getId(), ns, TermAttributeSetDescriptor.ALL_ATTRIBUTES).getFetchedProperties();
		assertEquals("book", fetched[0].getValue());
		// The replacing property has no qualifiers, and the update keeps none of the old one's.
		assertEquals(0, fetched[0].getFetchedQualifiers().length);

		query.deleteProperty(aorta, new DTSProperty(source, "book"));
		assertEquals(0, query.fetchProperties(new Term("aorta", aorta.getId(), aorta.getCode(), ns))
			.getFetchedProperties().length);

		DTSPropertyType[] types = query.getTermPropertyTypes(ns);
		assertEquals(1, types.length);
		assertEquals("Source", types[0].getName());
		// The list of all namespaces contains the one found for this namespace, compared with
		// equals.
		assertTrue(Arrays.asList(query.getAllTermPropertyTypes()).contains(types[0]));
		sc.close();
	}

	@Test
	public void addingATermWhoseNameIsTakenIsRefused() throws Exception
	{
		ServerConnection sc = ConceptDatabase.jdbc();
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery query = TermQuery.createInstance(sc);
		query.addTerm(new Term("lung", ns));
		try {
			query.addTerm(new Term("lung", ns));
			fail();
		}
		catch (DTSException e) {
			// The server's message comes back as the cause of the DTSException.
			assertEquals("A term named 'lung' exists in namespace " + ns + " already.", e.getCause().getMessage());
		}
		// The refused add left only the first lung term.
		assertEquals(1, query.findTermsByName("lung", ns, NONE).length);
		sc.close();
	}
}
