package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.namespace.NamespaceType;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * A thesaurus concept named with an apostrophe is found by a name search and deleted by name:
 * its quote is doubled once in the SQL literal, not twice.
 */
public class ApostropheNamesTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	@Test
	public void conceptNamedWithApostrophe() throws Exception
	{
		ServerConnection sc = ConceptDatabase.jdbc();
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		ThesaurusConceptQuery query = ThesaurusConceptQuery.createInstance(sc);
		DTSConcept added = query.addConcept(new DTSConcept("O'Neil sign", ns));

		DTSConcept[] found = SearchQuery.createInstance(sc).findConceptsWithNameMatching("o'neil*", new DTSSearchOptions(10, ns));
		assertEquals(1, found.length);
		assertEquals("O'Neil sign", found[0].getName());
		assertTrue(query.deleteConcept(added));
		sc.close();
	}
}
