/*
 * Runs one property round trip twice against the database started by the class rule: once over a
 * JDBC connection in the same JVM, then over the socket server. Each run gets a new namespace from
 * ConceptDatabase, so both runs can reuse the names "Heart", "Note" and "Source". The steps depend
 * on their order. The property is added with a qualifier, fetched back and then updated. An
 * over-long value must fail. The delete names the updated value "a muscle", so it only matches
 * after the update has run.
 */
package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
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
import com.eltelor.dts.client.namespace.NamespaceType;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Properties on a concept through DTSConceptQuery: add (with a qualifier), update, delete; a
 * value longer than its type allows comes back as the server's own error.
 */
public class ConceptPropertiesTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void properties() throws Exception
	{
		properties(ConceptDatabase.jdbc());
		// socket() uses the port that the rule's start() stored, so this call works only while the
		// class rule is active.
		properties(ConceptDatabase.socket());
	}

	private void properties(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		DTSConceptQuery query = DTSConceptQuery.createInstance(sc);
		// The concept is added through ThesaurusConceptQuery, while its properties go through
		// DTSConceptQuery; both work on the same namespace id.
		DTSConcept heart = ThesaurusConceptQuery.createInstance(sc).addConcept(new DTSConcept("Heart", ns));
		DTSPropertyType type = query.addPropertyType(new DTSPropertyType("Note", ns,
			PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false));
		QualifierType source = query.addQualifierType(new QualifierType("Source", ns, QualifiesItemType.CONCEPT_PROPERTY));

		DTSProperty note = new DTSProperty(type, "pumps blood");
		note.addQualifier(new DTSQualifier(source, "anatomy book"));
		query.addProperty(heart, note);
		// Index 0 is the note added just above, since the concept has no other property.
		DTSProperty fetched = query.findConceptById(heart.getId(), ns, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)
			.getFetchedProperties()[0];
		assertEquals("pumps blood", fetched.getValue());
		assertEquals("anatomy book", fetched.getFetchedQualifiers()[0].getValue());

		// The old property passed in is the fetched one, not the local note object.
		query.updateProperty(heart, fetched, new DTSProperty(type, "a muscle"));
		assertEquals("a muscle", query.findConceptById(heart.getId(), ns, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)
			.getFetchedProperties()[0].getValue());

		// 4001 characters is one past the 4000 limit named in the server's expected message.
		char[] tooLong = new char[4001];
		Arrays.fill(tooLong, 'x');
		try {
			query.addProperty(heart, new DTSProperty(type, new String(tooLong)));
			fail("value longer than the type allows was added");
		} catch (DTSException e) {
			// The server's text is looked for in the cause, and the exception's own message only
			// labels the failed assertion. A null cause becomes "null" and fails the check.
			assertTrue(e.getMessage(), String.valueOf(e.getCause()).indexOf("Property Value length should not exceed 4000") >= 0);
		}

		// Matching is by type and value, so the value must be the updated "a muscle".
		query.deleteProperty(heart, new DTSProperty(type, "a muscle"));
		assertEquals(0, query.findConceptById(heart.getId(), ns, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)
			.getFetchedProperties().length);
		sc.close();
	}
}
