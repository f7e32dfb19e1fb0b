/*
 * Tests classification and its bookkeeping on one ClassifyDatabase per class, built in a temporary
 * folder, started before the tests and stopped after them. Each test makes its own copy of the
 * sample anatomy namespace over an in-JVM connection, classifies it with ClassifyQuery and reads
 * the state and errors through ClassifyDetailsQuery. Errors are provoked by adding an equal
 * definition, a concept with no parent, or a cycle. A changed defining role followed by a new
 * classification checks that the inferred hierarchy moves while the stated one stays.
 */
package com.eltelor.dts.client.classifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.OntylogClassQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.OntylogExtConceptQuery;

import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs: the classification details of a namespace through ClassifyDetailsQuery (state, cycle
 * errors after making a cycle, equivalence errors after making two equal definitions, concepts
 * without kind or parent); classifying a namespace that does not exist; classifying again after a
 * definition changed.
 */
public class ClassifyDetailsJobTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ClassifyDatabase db;

	@BeforeClass
	public static void start() throws Exception
	{
		db = new ClassifyDatabase(tmp.getRoot());
		// Started with false, so connections need not log in.
		db.start(false);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		db.stop();
	}

	@Test
	public void classifyDetails() throws Exception
	{
		ServerConnection sc = db.jdbc();
		int ns = db.sampleNamespace(sc);
		ClassifyQuery classify = ClassifyQuery.createInstance(sc);
		ClassifyDetailsQuery details = ClassifyDetailsQuery.createInstance(sc);
		// Before the first classification the namespace has no detail record, so null comes back.
		assertNull(details.getClassifyDetail(ns));

		// The time is read before classifying. The second of slack lets the stored time fall up to
		// 1000 ms earlier than this reading.
		long before = System.currentTimeMillis();
		assertTrue(classify.classify(ns));
		ClassifyDetailItem item = details.getClassifyDetail(ns);
		assertFalse(item.isClassifyRequired());
		assertTrue(item.getClassifiedLastAt() >= before - 1000);
		assertEquals(0, details.getCycleErrors(ns).length);
		assertEquals(0, details.getEqErrors(ns).length);
		assertEquals(0, details.getNoKindConcepts(ns).length);
		assertEquals(0, details.getNoParentConcepts(ns).length);

		// two equal definitions, and a concept without kind or parent
		DTSRoleType partOf = OntylogConceptQuery.createInstance(sc).findRoleTypeByName("part of", ns);
		// Cardiac part gets the same parent and role as Heart part, which gives the equivalence
		// error. Loose end gets no parent at all, so it has neither a kind nor a parent.
		db.defined(sc, "Cardiac part", db.find(sc, "Body structure", ns), partOf, db.find(sc, "Heart", ns));
		db.add(sc, "Loose end", ns);
		// Classification reports false once errors are found, and the detail queries below list
		// them.
		assertFalse(classify.classify(ns));
		assertEquals(0, details.getCycleErrors(ns).length);
		ClassifyEquivError[] eq = details.getEqErrors(ns);
		assertEquals(1, eq.length);
		assertEquals("Heart part", eq[0].getConcept1().getName());
		assertEquals("Cardiac part", eq[0].getConcept2().getName());
		assertEquals("Loose end", details.getNoKindConcepts(ns)[0].getName());
		assertEquals(1, details.getNoParentConcepts(ns).length);
		assertEquals("Loose end", details.getNoParentConcepts(ns)[0].getName());

		// a cycle in a new namespace: Organ under Heart wall, which is part of Heart, under Organ
		ns = db.sampleNamespace(sc);
		// Organ now sits under Heart wall, while Heart lies under Organ and Heart wall is part of
		// Heart, which closes a loop of three concepts.
		assertTrue(OntylogExtConceptQuery.createInstance(sc).addDefiningConcept(db.find(sc, "Organ", ns),
			db.find(sc, "Heart wall", ns)));
		assertFalse(classify.classify(ns));
		assertTrue(details.getClassifyDetail(ns).isClassifyRequired());
		ClassifyCycleError[] cycle = details.getCycleErrors(ns);
		// The three entries share cycle number 1. Only Heart wall's step runs through a role, so
		// only it has a role type; the is-a steps have none.
		assertEquals(3, cycle.length);
		Set names = new HashSet();
		for (int i = 0; i < cycle.length; i++) {
			assertEquals(1, cycle[i].getCycleNumber());
			names.add(cycle[i].getConcept().getName());
			if (cycle[i].getConcept().getName().equals("Heart wall"))
				assertEquals("part of", cycle[i].getRoleType().getName());
			else
				assertNull(cycle[i].getRoleType());
		}
		assertTrue(names.contains("Organ") && names.contains("Heart") && names.contains("Heart wall"));
		sc.close();
	}

	@Test
	public void reclassifyingFollowsTheChangedDefinition() throws Exception
	{
		ServerConnection sc = db.jdbc();
		int ns = db.sampleNamespace(sc);
		ClassifyQuery classify = ClassifyQuery.createInstance(sc);
		ClassifyDetailsQuery details = ClassifyDetailsQuery.createInstance(sc);
		OntylogClassQuery classes = OntylogClassQuery.createInstance(sc);
		assertTrue(classify.classify(ns));
		OntylogConcept heartPart = db.find(sc, "Heart part", ns);
		assertEquals("Heart wall", classes.getSubConcepts(heartPart, ClassifyDatabase.ALL)[0].getName());

		// Heart part becomes part of Heart wall: Heart wall, part of Heart, leaves it for Organ part
		DTSRole role = heartPart.getFetchedDefiningRoles()[0];
		assertTrue(OntylogExtConceptQuery.createInstance(sc).updateDefiningRole(heartPart, role,
			new DTSRole(role.getRoleType(), db.find(sc, "Heart wall", ns), RoleModifier.SOME, 0)));
		// Changing a definition marks the namespace as needing classification until classify runs
		// again.
		assertTrue(details.getClassifyDetail(ns).isClassifyRequired());
		assertTrue(classify.classify(ns));
		assertFalse(details.getClassifyDetail(ns).isClassifyRequired());
		assertEquals(0, classes.getSubConcepts(heartPart, ClassifyDatabase.ALL).length);
		OntylogConcept[] subs = classes.getSubConcepts(db.find(sc, "Organ part", ns), ClassifyDatabase.ALL);
		assertEquals(1, subs.length);
		assertEquals("Heart wall", subs[0].getName());
		// Classification leaves stated definitions alone: Heart wall still states only Body
		// structure, and Heart part keeps the role as updated.
		OntylogConcept[] stated = db.find(sc, "Heart wall", ns).getFetchedDefiningConcepts();
		assertEquals(1, stated.length);
		assertEquals("Body structure", stated[0].getName());
		assertEquals("Heart wall", db.find(sc, "Heart part", ns).getFetchedDefiningRoles()[0].getValueConcept().getName());
		sc.close();
	}

	@Test
	public void unknownNamespaceIsAnError() throws Exception
	{
		ServerConnection sc = db.jdbc();
		try {
			// No namespace has this id, so classify must throw.
			ClassifyQuery.createInstance(sc).classify(99999);
			fail("classified a namespace that does not exist");
		} catch (DTSException e) {
			// The message is matched as a substring, and the full text is shown if the assertion
			// fails.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().indexOf("Namespace with id 99999 not found.") >= 0);
		}
		// The failed attempt leaves no detail record for the unknown id.
		assertNull(ClassifyDetailsQuery.createInstance(sc).getClassifyDetail(99999));
		sc.close();
	}
}
