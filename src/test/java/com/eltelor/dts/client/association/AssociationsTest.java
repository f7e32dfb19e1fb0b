/*
 * Exercises concept associations, term associations and synonyms, with qualifiers, each in a new
 * thesaurus namespace. Writes go through AssociationQuery, ThesaurusConceptQuery and TermQuery.
 * Reads go through concept and term lookups whose attribute set descriptors name the wanted type,
 * so every check sees what was stored rather than the client objects. The first three scenarios
 * run on the in-JVM connection and then over a socket. The last test checks the message given when
 * a concept type is used for a term association.
 */
package com.eltelor.dts.client.association;

import com.eltelor.dts.client.concept.ConceptDatabase;
import com.eltelor.dts.client.namespace.NamespaceType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.transfer.CommonResultHandler;
import com.eltelor.dts.util.DTSXMLFactory;
import com.eltelor.common.xml.XML;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Jobs: concept associations and term associations (add, update, delete) with qualifiers, and
 * the synonyms of a concept with the preferred one marked, in the same JVM and over a socket.
 */
public class AssociationsTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void conceptAssociations() throws Exception
	{
		conceptAssociations(ConceptDatabase.jdbc());
		conceptAssociations(ConceptDatabase.socket());
	}

	/**
	 * Adds three concepts, a concept type and a qualifier type. It then stores heart broader organ
	 * with a qualifier, changes the target to muscle, and deletes the association. Deleting the
	 * type is checked both while the association exists and after it is gone.
	 */
	private static void conceptAssociations(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		AssociationQuery query = AssociationQuery.createInstance(sc);
		ThesaurusConceptQuery concepts = ThesaurusConceptQuery.createInstance(sc);
		DTSConcept heart = concepts.addConcept(new DTSConcept("heart", ns));
		DTSConcept organ = concepts.addConcept(new DTSConcept("organ", ns));
		DTSConcept muscle = concepts.addConcept(new DTSConcept("muscle", ns));
		AssociationType broader = query.addAssociationType(
			new AssociationType("broader", ns, ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "narrower"));
		// The qualifier type is added through TermQuery even though it qualifies concept
		// associations; QualifiesItemType sets what it may qualify.
		QualifierType certainty = TermQuery.createInstance(sc).addQualifierType(
			new QualifierType("certainty", ns, QualifiesItemType.CONCEPT_ASSOCIATION));

		ConceptAssociation association = new ConceptAssociation(heart, broader, organ);
		association.addQualifier(new DTSQualifier(certainty, "high"));
		assertTrue(query.addConceptAssociation(association));
		// Only associations of the named type come back, so a length of 1 means exactly the
		// association just added.
		ConceptAssociation[] fetched = fetchAssociations(sc, "heart", ns, broader);
		assertEquals(1, fetched.length);
		assertEquals("organ", fetched[0].getToConcept().getName());
		assertEquals("high", fetched[0].getFetchedQualifiers()[0].getValue());
		// a qualifier type of the concept's own local namespace is no local addition
		assertFalse(fetched[0].getFetchedQualifiers()[0].isLocalAddition());

		// The new association carries no qualifiers, and the fetch below finds none, so the stored
		// qualifier does not survive the update.
		assertTrue(query.updateConceptAssociation(association, new ConceptAssociation(heart, broader, muscle)));
		fetched = fetchAssociations(sc, "heart", ns, broader);
		assertEquals("muscle", fetched[0].getToConcept().getName());
		assertEquals(0, fetched[0].getFetchedQualifiers().length);

		// a type in use is not deleted
		assertFalse(query.deleteAssociationType(broader));
		// The fetched object is deleted; a second delete of the same one returns false instead of
		// throwing.
		assertTrue(query.deleteConceptAssociation(fetched[0]));
		assertFalse(query.deleteConceptAssociation(fetched[0]));
		assertEquals(0, fetchAssociations(sc, "heart", ns, broader).length);
		// Once no association uses the type, the same delete that failed above succeeds.
		assertTrue(query.deleteAssociationType(broader));
		sc.close();
	}

	/**
	 * Builds a descriptor named "associations" that asks only for the given type, then looks the
	 * concept up by name in the namespace and returns its fetched associations.
	 */
	private static ConceptAssociation[] fetchAssociations(ServerConnection sc, String name, int ns, AssociationType type)
		throws Exception
	{
		ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("associations");
		asd.addConceptAssociationType(type);
		return DTSConceptQuery.createInstance(sc).findConceptByName(name, ns, asd).getFetchedConceptAssociations();
	}

	@Test
	public void termAssociations() throws Exception
	{
		termAssociations(ConceptDatabase.jdbc());
		termAssociations(ConceptDatabase.socket());
	}

	/**
	 * The same add, update and delete cycle for terms. It also checks that the target term sees
	 * the association as an inverse one.
	 */
	private static void termAssociations(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		AssociationQuery query = AssociationQuery.createInstance(sc);
		TermQuery terms = TermQuery.createInstance(sc);
		Term heart = terms.addTerm(new Term("heart", ns));
		Term herz = terms.addTerm(new Term("Herz", ns));
		Term coeur = terms.addTerm(new Term("coeur", ns));
		AssociationType translation = query.addAssociationType(
			new AssociationType("translation", ns, ItemsConnected.TERMS, Purpose.MAPPING, "translated from"));
		// This qualifier type is limited to term associations.
		QualifierType reviewer = terms.addQualifierType(new QualifierType("reviewer", ns, QualifiesItemType.TERM_ASSOCIATION));

		TermAssociation association = new TermAssociation(heart, translation, herz);
		association.addQualifier(new DTSQualifier(reviewer, "ann"));
		assertTrue(query.addTermAssociation(association));
		TermAttributeSetDescriptor asd = new TermAttributeSetDescriptor("associations");
		asd.addTermAssociationType(translation);
		Term fetched = terms.findTermById(heart.getId(), ns, asd);
		// The count of specified associations and the fetched array are both checked; this test
		// expects both to be 1.
		assertEquals(1, fetched.getNumberOfSpecifiedTermAssociations());
		assertEquals("Herz", fetched.getFetchedTermAssociations()[0].getToTerm().getName());
		assertEquals("heart", fetched.getFetchedTermAssociations()[0].getFromTerm().getName());
		assertEquals("ann", fetched.getFetchedTermAssociations()[0].getFetchedQualifiers()[0].getValue());
		// ALL_ATTRIBUTES also returns inverse associations, so Herz reports heart as the from
		// term.
		Term inverse = terms.findTermById(herz.getId(), ns, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
		assertEquals("heart", inverse.getFetchedInverseTermAssociations()[0].getFromTerm().getName());

		assertTrue(query.updateTermAssociation(association, new TermAssociation(heart, translation, coeur)));
		assertEquals("coeur", terms.findTermById(heart.getId(), ns, asd).getFetchedTermAssociations()[0].getToTerm().getName());
		// A newly built association with the same from term, type and to term is passed, not a
		// fetched one, and the test expects the stored association to be removed.
		assertTrue(query.deleteTermAssociation(new TermAssociation(heart, translation, coeur)));
		assertEquals(0, terms.findTermById(heart.getId(), ns, asd).getFetchedTermAssociations().length);
		sc.close();
	}

	@Test
	public void synonymsWithPreferredOne() throws Exception
	{
		synonymsWithPreferredOne(ConceptDatabase.jdbc());
		synonymsWithPreferredOne(ConceptDatabase.socket());
	}

	/**
	 * Adds two synonyms with cor preferred, moves the preference to cardia, and checks that cor
	 * stays as a synonym but is no longer preferred. It then sends a request by hand that names a
	 * term which is not a synonym of heart.
	 */
	private static void synonymsWithPreferredOne(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		ThesaurusConceptQuery concepts = ThesaurusConceptQuery.createInstance(sc);
		TermQuery terms = TermQuery.createInstance(sc);
		DTSConcept heart = concepts.addConcept(new DTSConcept("heart", ns));
		AssociationType synonymType = AssociationQuery.createInstance(sc).addAssociationType(
			new AssociationType("synonym", ns, ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.ARBITRARY, ""));
		Term cor = terms.addTerm(new Term("cor", ns));
		Term cardia = terms.addTerm(new Term("cardia", ns));

		// The last constructor argument marks the synonym as preferred.
		assertTrue(concepts.addSynonym(new Synonym(heart, synonymType, cor, true)));
		assertTrue(concepts.addSynonym(new Synonym(heart, synonymType, cardia, false)));
		assertEquals("cor", fetchPreferred(sc, ns, synonymType).getTerm().getName());
		// making cardia preferred unmarks cor
		assertTrue(concepts.updateSynonym(new Synonym(heart, synonymType, cardia, false),
			new Synonym(heart, synonymType, cardia, true)));
		assertEquals("cardia", fetchPreferred(sc, ns, synonymType).getTerm().getName());
		// Reading from the term side shows the synonym link back to heart together with its
		// preferred flag.
		Term fetchedCor = terms.findTermById(cor.getId(), ns, TermAttributeSetDescriptor.ALL_ATTRIBUTES);
		assertEquals("heart", fetchedCor.getFetchedSynonyms()[0].getConcept().getName());
		assertFalse(fetchedCor.getFetchedSynonyms()[0].isPreferred());

		// setPreferredTerm (no client class sends it) for a synonym the concept does not have changes nothing
		Term coeur = terms.addTerm(new Term("coeur", ns));
		// The request is assembled from the association DTD prolog and the synonym's association
		// XML, and the reply is turned into an object by CommonResultHandler. coeur is not a
		// synonym of heart, so the answer is Boolean.FALSE.
		assertEquals(Boolean.FALSE, CommonResultHandler.getObject(AssociationQuery.createInstance(sc).executeQueryNoParse(
			XML.createProlog("setPreferredTerm", AssociationQuery.ASSOCIATION_DTD, false) + "<setPreferredTerm>"
			+ DTSXMLFactory.createAssociationXML(new Synonym(heart, synonymType, coeur, true)) + "</setPreferredTerm>")));
		// The preferred term is still cardia after the refused request.
		assertEquals("cardia", fetchPreferred(sc, ns, synonymType).getTerm().getName());
		sc.close();
	}

	/**
	 * Also asserts exactly two synonyms, so an extra synonym added by mistake would fail here
	 * before the preferred one is returned.
	 */
	private static Synonym fetchPreferred(ServerConnection sc, int ns, AssociationType synonymType) throws Exception
	{
		ConceptAttributeSetDescriptor asd = new ConceptAttributeSetDescriptor("synonyms");
		asd.addSynonymType(synonymType);
		DTSConcept concept = DTSConceptQuery.createInstance(sc).findConceptByName("heart", ns, asd);
		assertEquals(2, concept.getFetchedSynonyms().length);
		return concept.getFetchedPreferredTerm();
	}

	@Test
	public void associationOfATypeOfTheWrongKindIsRefused() throws Exception
	{
		// Runs only on the in-JVM connection.
		ServerConnection sc = ConceptDatabase.jdbc();
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery terms = TermQuery.createInstance(sc);
		AssociationQuery query = AssociationQuery.createInstance(sc);
		AssociationType broader = query.addAssociationType(
			new AssociationType("broader", ns, ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "narrower"));
		try {
			// broader connects concepts, so using it for a term association must throw.
			query.addTermAssociation(new TermAssociation(terms.addTerm(new Term("a", ns)), broader,
				terms.addTerm(new Term("b", ns))));
			fail();
		}
		catch (DTSException e) {
			// The server's text arrives as the cause of the DTSException; it names the type, the
			// kind it connects (C) and the kind required (T).
			assertEquals("Association type broader (connects C) cannot be used for a termAssociation; it must connect T.",
				e.getCause().getMessage());
		}
		sc.close();
	}
}
