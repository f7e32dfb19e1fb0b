/*
 * Tests TermSearchQuery on a new Thesaurus namespace, once on the connection from
 * ConceptDatabase.jdbc and once on the one from ConceptDatabase.socket. Each pass adds three
 * terms, a Source property on Herz and a translation association from heart to Herz, then searches
 * by name, by property value, and by association in both directions. Each pass makes its own
 * namespace, so the two do not see each other's terms.
 */
package com.eltelor.dts.client.term;

import com.eltelor.dts.client.concept.ConceptDatabase;
import com.eltelor.dts.client.namespace.NamespaceType;
import static org.junit.Assert.assertEquals;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Job: term search (name matching, by property type, by term association and by inverse term
 * association), in the same JVM and over a socket.
 */
public class TermSearchTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void termSearch() throws Exception
	{
		termSearch(ConceptDatabase.jdbc());
		termSearch(ConceptDatabase.socket());
	}

	private static void termSearch(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery terms = TermQuery.createInstance(sc);
		TermSearchQuery search = TermSearchQuery.createInstance(sc);
		Term heart = terms.addTerm(new Term("heart", ns));
		Term herz = terms.addTerm(new Term("Herz", ns));
		terms.addTerm(new Term("hernia", ns));
		DTSPropertyType source = terms.addPropertyType(new DTSPropertyType("Source", ns,
			PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false));
		terms.addProperty(herz, new DTSProperty(source, "German atlas"));
		AssociationType translation = AssociationQuery.createInstance(sc).addAssociationType(
			new AssociationType("translation", ns, ItemsConnected.TERMS, Purpose.MAPPING, "translated from"));
		AssociationQuery.createInstance(sc).addTermAssociation(new TermAssociation(heart, translation, herz));
		TermSearchOptions options = new TermSearchOptions(10, ns, TermAttributeSetDescriptor.ALL_ATTRIBUTES);

		// HE* matches heart, Herz and hernia, so name matching ignores case; Herz is expected to
		// come first.
		Term[] found = search.findTermsWithNameMatching("HE*", options);
		assertEquals(3, found.length);
		assertEquals("Herz", found[0].getName());
		// Herz is the target of the heart-to-Herz translation, so it has one inverse association.
		assertEquals(1, found[0].getNumberOfSpecifiedInverseTermAssociations());
		// The same pattern in namespace ns + 1 finds nothing, so the search keeps to the namespace
		// in the options.
		assertEquals(0, search.findTermsWithNameMatching("HE*", new TermSearchOptions(10, ns + 1)).length);

		found = search.findTermsWithPropertyMatching(source, "*atlas", options);
		assertEquals("Herz", found[0].getName());
		assertEquals(1, found.length);
		// The lower-case value "herz" finds the source term heart, whose association points at
		// Herz.
		found = search.findTermsWithTermAssociationMatching(translation, "herz", options);
		assertEquals("heart", found[0].getName());
		assertEquals(1, found.length);
		// The inverse search goes from target to source: hea* matches heart, which yields Herz.
		found = search.findTermsWithInverseTermAssociationMatching(translation, "hea*", options);
		assertEquals("Herz", found[0].getName());
		assertEquals(1, found.length);
		sc.close();
	}
}
