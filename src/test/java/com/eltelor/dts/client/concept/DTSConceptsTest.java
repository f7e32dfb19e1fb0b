/*
 * Covers the DTSConceptQuery lookups and synonym editing, each test running once over JDBC and
 * once over the socket server in a new namespace. findConcepts adds two thesaurus concepts and a
 * "Note" property on Heart. It then looks them up singly and in batches, and checks which
 * properties each attribute set descriptor brings back. synonyms links Heart to a term through a
 * concept-to-term association type and replaces that synonym with a preferred one. It then deletes
 * the synonym, refetching Heart with a descriptor that names the synonym type after each change.
 */
package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermQuery;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The DTS concept menu's jobs through DTSConceptQuery: finding concepts by name, id and code,
 * one or several at once, with attribute set descriptors; the concept property types; adding,
 * updating and deleting a synonym.
 */
public class DTSConceptsTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void findConcepts() throws Exception
	{
		findConcepts(ConceptDatabase.jdbc());
		findConcepts(ConceptDatabase.socket());
	}

	@Test
	public void synonyms() throws Exception
	{
		synonyms(ConceptDatabase.jdbc());
		synonyms(ConceptDatabase.socket());
	}

	private void findConcepts(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		ThesaurusConceptQuery thesaurus = ThesaurusConceptQuery.createInstance(sc);
		DTSConcept heart = thesaurus.addConcept(new DTSConcept("Heart", ns));
		DTSConcept lung = thesaurus.addConcept(new DTSConcept("Lung", ns));
		DTSPropertyType type = thesaurus.addPropertyType(new DTSPropertyType("Note", ns,
			PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false));
		thesaurus.addProperty(heart, new DTSProperty(type, "pumps blood"));

		DTSConceptQuery query = DTSConceptQuery.createInstance(sc);
		// The single lookups find the concept by name, id or code within one namespace. A name
		// with no concept gives null rather than an exception, as the Liver check shows.
		assertEquals(heart.getId(), query.findConceptByName("Heart", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getId());
		assertEquals("Lung", query.findConceptById(lung.getId(), ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getName());
		assertEquals("Heart", query.findConceptByCode(heart.getCode(), ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getName());
		assertNull(query.findConceptByName("Liver", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));

		// Names and namespace ids are parallel arrays of equal length. The results keep the order
		// of the input, so index 1 is Lung.
		DTSConcept[] both = query.findConceptsByName(new String[] {"Heart", "Lung"}, new int[] {ns, ns},
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		assertEquals("Lung", both[1].getName());
		assertEquals(2, query.findConceptsByCode(new String[] {heart.getCode(), lung.getCode()}, new int[] {ns, ns},
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES).length);
		assertEquals(2, query.findConceptsById(new int[] {heart.getId(), lung.getId()}, new int[] {ns, ns},
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES).length);

		// the descriptor decides which properties come along
		assertEquals(0, query.findConceptByName("Heart", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getFetchedProperties().length);
		assertEquals("pumps blood", query.findConceptByName("Heart", ns, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)
			.getFetchedProperties()[0].getValue());
		// A custom descriptor that lists only the Note type fetches that one property.
		// NO_ATTRIBUTES fetches none and ALL_ATTRIBUTES fetches every property.
		ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("Note only");
		asd.addPropertyType(type);
		assertEquals(1, query.findConceptByName("Heart", ns, asd).getFetchedProperties().length);

		// The new namespace has only the Note type, so the count is exactly 1. The all-namespaces
		// list also holds the other runs' types, so only a lower bound is checked.
		assertEquals(1, query.getConceptPropertyTypes(ns).length);
		assertTrue(query.getAllConceptPropertyTypes().length >= 1);
		sc.close();
	}

	private void synonyms(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		DTSConcept heart = ThesaurusConceptQuery.createInstance(sc).addConcept(new DTSConcept("Heart", ns));
		TermQuery terms = TermQuery.createInstance(sc);
		Term cor = terms.addTerm(new Term("Cor", ns));
		Term cardia = terms.addTerm(new Term("Cardia", ns));
		// The association type connects a concept with a synonymous term, which is what addSynonym
		// needs.
		AssociationType synonymType = AssociationQuery.createInstance(sc).addAssociationType(new AssociationType("Synonym",
			-1, null, ns, ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.ARBITRARY, "Synonym of"));

		DTSConceptQuery query = DTSConceptQuery.createInstance(sc);
		// The last flag is false here and true in the update. The preferred-term check after the
		// update shows this flag marks the preferred term.
		Synonym synonym = new Synonym(heart, synonymType, cor, false);
		assertTrue(query.addSynonym(synonym));
		ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("Synonyms");
		// Without the synonym type in the descriptor, the fetch would not bring back the synonym.
		asd.setSynonymTypes(new AssociationType[] {synonymType});
		DTSConcept found = query.findConceptByName("Heart", ns, asd);
		assertEquals("Cor", found.getFetchedSynonyms()[0].getTerm().getName());
		assertEquals(1, found.getNumberOfSpecifiedSynonyms());

		// The update swaps term Cor for Cardia and makes it preferred. The refetch then reports
		// Cardia as the preferred term.
		assertTrue(query.updateSynonym(synonym, new Synonym(heart, synonymType, cardia, true)));
		found = query.findConceptByName("Heart", ns, asd);
		assertEquals("Cardia", found.getFetchedPreferredTerm().getTerm().getName());

		// Deleting the fetched synonym leaves Heart with none, so the next fetch returns an empty
		// array.
		assertTrue(query.deleteSynonym(found.getFetchedSynonyms()[0]));
		assertEquals(0, query.findConceptByName("Heart", ns, asd).getFetchedSynonyms().length);
		sc.close();
	}
}
