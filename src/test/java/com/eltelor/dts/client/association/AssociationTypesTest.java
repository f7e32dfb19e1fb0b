/*
 * Checks the whole life of association types in a new thesaurus namespace: one type each for
 * concepts, terms and concept-with-synonym is added, then listed per namespace and across
 * namespaces, found by name, id and code, updated and deleted. The same steps run once on the
 * in-JVM connection and once over a socket. Each run makes its own namespace, so the per-namespace
 * lists hold exactly the three types added in that run.
 */
package com.eltelor.dts.client.association;

import com.eltelor.dts.client.concept.ConceptDatabase;
import com.eltelor.dts.client.namespace.NamespaceType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Job: association types (list all, concept, term and synonym types of all namespaces and of
 * one, add, update, delete, find by name, id and code), in the same JVM and over a socket.
 */
public class AssociationTypesTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void associationTypes() throws Exception
	{
		// The in-JVM run goes first, and the types it leaves behind stay in the database while the
		// socket run works.
		associationTypes(ConceptDatabase.jdbc());
		associationTypes(ConceptDatabase.socket());
	}

	private static void associationTypes(ServerConnection sc) throws Exception
	{
		// A fresh namespace per run keeps each per-namespace list at exactly one entry.
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		AssociationQuery query = AssociationQuery.createInstance(sc);
		// The returned object is used from here on, because the id and code that later asserts
		// read come from it and not from the argument.
		AssociationType broader = query.addAssociationType(
			new AssociationType("broader", ns, ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "narrower"));
		AssociationType translation = query.addAssociationType(
			new AssociationType("translation", ns, ItemsConnected.TERMS, Purpose.MAPPING, "translated from"));
		AssociationType synonym = query.addAssociationType(
			new AssociationType("synonym", ns, ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM, Purpose.ARBITRARY, ""));
		// The test expects the code to be "A" followed by the id, for example id 12 gives "A12".
		assertEquals("A" + broader.getId(), broader.getCode());
		assertEquals("narrower", broader.getInverseName());
		assertSame(Purpose.MAPPING, translation.getPurpose());

		// Arrays are wrapped in lists because List.equals compares elements in order, where array
		// equals would compare identity.
		assertEquals(Arrays.asList(new AssociationType[] {broader}), Arrays.asList(query.getConceptAssociationTypes(ns)));
		assertEquals(Arrays.asList(new AssociationType[] {translation}), Arrays.asList(query.getTermAssociationTypes(ns)));
		assertEquals(Arrays.asList(new AssociationType[] {synonym}), Arrays.asList(query.getSynonymTypes(ns)));
		// The all-namespace lists also hold types left by the earlier run, so only membership is
		// checked here.
		List all = Arrays.asList(query.getAllAssociationTypes());
		assertTrue(all.contains(broader) && all.contains(translation) && all.contains(synonym));
		assertTrue(Arrays.asList(query.getAllConceptAssociationTypes()).contains(broader));
		assertFalse(Arrays.asList(query.getAllConceptAssociationTypes()).contains(translation));
		assertTrue(Arrays.asList(query.getAllTermAssociationTypes()).contains(translation));
		assertTrue(Arrays.asList(query.getAllSynonymTypes()).contains(synonym));

		assertEquals(broader, query.findAssociationTypeByName("broader", ns));
		assertEquals(broader, query.findAssociationTypeById(broader.getId(), ns));
		assertEquals(broader, query.findAssociationTypeByCode(broader.getCode(), ns));
		// The inverse name is not found as a type name.
		assertNull(query.findAssociationTypeByName("narrower", ns));

		// The replacement keeps the id and code and changes the name, purpose and inverse name.
		// Finding by id afterwards shows the new name.
		AssociationType wider = query.updateAssociationType(broader, new AssociationType("wider", broader.getId(),
			broader.getCode(), ns, ItemsConnected.CONCEPTS, Purpose.HISTORY, "smaller"));
		assertEquals("wider", query.findAssociationTypeById(broader.getId(), ns).getName());
		assertSame(Purpose.HISTORY, wider.getPurpose());
		assertSame(ItemsConnected.CONCEPTS, wider.getItemsConnected());

		// Deleting answers true the first time and false once the type is gone, rather than
		// throwing.
		assertTrue(query.deleteAssociationType(wider));
		assertNull(query.findAssociationTypeById(wider.getId(), ns));
		assertFalse(query.deleteAssociationType(wider));
		sc.close();
	}
}
