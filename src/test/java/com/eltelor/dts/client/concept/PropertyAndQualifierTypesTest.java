/*
 * Exercises property type and qualifier type editing through TermQuery, each test running once
 * over JDBC and once over the socket server in a new namespace. Each test adds a type and checks
 * the code the server derived from its id. It then finds the type by name, id and code, and
 * updates it with a replacement that keeps the id and code. Finally it deletes the type and
 * confirms the new name no longer resolves. The qualifier test also adds a second type of another
 * kind so the per-kind lists in the namespace can be counted.
 */
package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.TermQuery;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The property type and qualifier type menus' jobs, through TermQuery as the menus use it:
 * add, update, delete, find by name, id and code, and the find-all lists by kind and namespace.
 */
public class PropertyAndQualifierTypesTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void propertyTypes() throws Exception
	{
		propertyTypes(ConceptDatabase.jdbc());
		propertyTypes(ConceptDatabase.socket());
	}

	@Test
	public void qualifierTypes() throws Exception
	{
		qualifierTypes(ConceptDatabase.jdbc());
		qualifierTypes(ConceptDatabase.socket());
	}

	private void propertyTypes(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery query = TermQuery.createInstance(sc);
		DTSPropertyType added = query.addPropertyType(new DTSPropertyType("Definition", ns,
			PropertyValueSize.SEARCHABLE, ModifiesItemType.CONCEPT, false));
		// The code is "P" followed by the id, so id 12 gives "P12".
		assertEquals("P" + added.getId(), added.getCode());
		assertSame(PropertyValueSize.SEARCHABLE, added.getValueSize());
		assertEquals(added.getId(), query.findPropertyTypeByName("Definition", ns).getId());
		assertEquals("Definition", query.findPropertyTypeById(added.getId(), ns).getName());
		assertEquals("Definition", query.findPropertyTypeByCode(added.getCode(), ns).getName());
		// The new type has no property values yet, so it is unused.
		assertFalse(query.isPropertyTypeUsed(added));

		// The replacement keeps the id and code and changes only the name.
		DTSPropertyType updated = query.updatePropertyType(added, new DTSPropertyType("Meaning", added.getId(),
			added.getCode(), ns, PropertyValueSize.SEARCHABLE, ModifiesItemType.CONCEPT, false));
		assertEquals("Meaning", updated.getName());

		assertTrue(query.deletePropertyType(updated));
		// The type is looked up under its updated name, since that is what was deleted.
		assertNull(query.findPropertyTypeByName("Meaning", ns));
		sc.close();
	}

	private void qualifierTypes(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		TermQuery query = TermQuery.createInstance(sc);
		QualifierType added = query.addQualifierType(new QualifierType("Source", ns, QualifiesItemType.CONCEPT_PROPERTY));
		// Qualifier type codes use "Q" in the same way, so id 7 gives "Q7".
		assertEquals("Q" + added.getId(), added.getCode());
		assertSame(QualifiesItemType.CONCEPT_PROPERTY, added.getQualifies());
		// The second type qualifies term associations. The per-kind counts below then separate:
		// concept property 1 (Source), term association 1 (Note), term property 0.
		query.addQualifierType(new QualifierType("Note", ns, QualifiesItemType.TERM_ASSOCIATION));
		assertEquals(added.getId(), query.findQualifierTypeByName("Source", ns).getId());
		assertEquals("Source", query.findQualifierTypeById(added.getId(), ns).getName());
		assertEquals("Source", query.findQualifierTypeByCode(added.getCode(), ns).getName());

		assertEquals(1, query.getConceptPropertyQualifierTypes(ns).length);
		assertEquals(1, query.getTermAssociationQualifierTypes(ns).length);
		assertEquals(0, query.getTermPropertyQualifierTypes(ns).length);
		// The all-namespaces lists include the other runs' types, so only lower bounds hold.
		assertTrue(query.getAllConceptPropertyQualifierTypes().length >= 1);
		assertTrue(query.getAllQualifierTypes().length >= 2);

		// The update also moves the type to CONCEPT_ASSOCIATION, so it now counts in that list.
		QualifierType updated = query.updateQualifierType(added, new QualifierType("Origin", added.getId(),
			added.getCode(), ns, QualifiesItemType.CONCEPT_ASSOCIATION));
		assertEquals("Origin", updated.getName());
		assertSame(QualifiesItemType.CONCEPT_ASSOCIATION, updated.getQualifies());
		assertEquals(1, query.getConceptAssociationQualifierTypes(ns).length);

		assertTrue(query.deleteQualifierType(updated));
		// The deleted type is looked up under its updated name, "Origin".
		assertNull(query.findQualifierTypeByName("Origin", ns));
		sc.close();
	}
}
