/*
 * Drives the Ontylog queries against a concept that kindConcept marks as a kind with direct SQL,
 * in a new namespace on each call. The added helper adds a concept through OntylogExtConceptQuery
 * and refetches it with all attributes, so later edits start from populated fetched lists. Two
 * tests run over both connections: one for kinds and role types, one for defining concepts, roles
 * and groups. Two more run only over JDBC and check that an edit also changes the fetched lists of
 * the concept object passed in, without a refetch.
 */
package com.eltelor.dts.client.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.Kind;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.sql.Connection;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * Ontylog concepts: kinds and role types (OntylogConceptQuery), the primitive flag, defining
 * concepts, defining roles and role groups (OntylogExtConceptQuery), subconcepts
 * (OntylogClassQuery). The kind concept is made in the database, as an import would.
 */
public class OntylogConceptsTest
{
	@ClassRule
	public static TestRule database = ConceptDatabase.rule();

	/**
	 * Short name for the descriptor used by every refetch here.
	 */
	private static final ConceptAttributeSetDescriptor ALL = ConceptAttributeSetDescriptor.ALL_ATTRIBUTES;

	@Test
	public void kindsAndRoleTypes() throws Exception
	{
		kindsAndRoleTypes(ConceptDatabase.jdbc());
		kindsAndRoleTypes(ConceptDatabase.socket());
	}

	@Test
	public void definitions() throws Exception
	{
		definitions(ConceptDatabase.jdbc());
		definitions(ConceptDatabase.socket());
	}

	@Test
	public void updatedDefiningConceptReplacesTheOldOneInTheFetchedList() throws Exception
	{
		ServerConnection sc = ConceptDatabase.jdbc();
		OntylogConcept root = kindConcept(sc);
		int ns = root.getNamespaceId();
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
		OntylogConcept organ = added(query, ext, "Organ", ns);
		OntylogConcept heart = added(query, ext, "Heart", ns);
		assertTrue(ext.addDefiningConcept(organ, root));
		// The refetch picks up the kind Organ takes from root, as definitions checks.
		organ = (OntylogConcept) query.findConceptById(organ.getId(), ns, ALL);
		assertTrue(ext.addDefiningConcept(heart, root));

		assertTrue(ext.updateDefiningConcept(heart, root, organ));
		// Heart is not refetched: the update must have replaced root with Organ in the object's
		// own fetched list, leaving one entry.
		OntylogConcept[] defining = heart.getFetchedDefiningConcepts();
		assertEquals(1, defining.length);
		assertEquals("Organ", defining[0].getName());
		sc.close();
	}

	@Test
	public void ungroupingOneRoleGroupKeepsTheOtherGroupInTheFetchedRoles() throws Exception
	{
		ServerConnection sc = ConceptDatabase.jdbc();
		OntylogConcept root = kindConcept(sc);
		int ns = root.getNamespaceId();
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
		OntylogConcept organ = added(query, ext, "Organ", ns);
		OntylogConcept heart = added(query, ext, "Heart", ns);
		assertTrue(ext.addDefiningConcept(heart, root));
		// The namespace has the one kind that kindConcept made, so index 0 is it.
		Kind kind = query.getKinds(ns)[0];
		query.addRoleType(new DTSRoleType("part of", -1, null, ns, kind, kind));
		DTSRoleType partOf = query.findRoleTypeByName("part of", ns);
		assertTrue(ext.addDefiningRole(heart, new DTSRole(partOf, organ, RoleModifier.SOME, 0)));
		assertTrue(ext.addDefiningRole(heart, new DTSRole(partOf, root, RoleModifier.ALL, 0)));
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		DTSRole[] roles = heart.getFetchedDefiningRoles();
		// Each role gets its own group, and the returned group numbers are kept for the checks.
		int first = ext.createRoleGroup(heart, new DTSRole[] {roles[0]});
		int second = ext.createRoleGroup(heart, new DTSRole[] {roles[1]});

		ext.ungroupRoleGroup(heart, first);
		// No refetch here, so these checks read the groups that ungroupRoleGroup left on the same
		// heart object. The ungrouped role falls back to 0 and the other keeps its number.
		roles = heart.getFetchedDefiningRoles();
		assertEquals(0, roles[0].getGroupNum());
		assertEquals(second, roles[1].getGroupNum());

		// the new role of an update goes into its own group, not the replaced role's
		assertTrue(ext.updateDefiningRole(heart, roles[1], new DTSRole(partOf, root, RoleModifier.SOME, 0)));
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		// After the update, the role still in the second group is also gone from it, so every role
		// reports group 0.
		for (DTSRole role : heart.getFetchedDefiningRoles())
			assertEquals(0, role.getGroupNum());
		sc.close();
	}

	/** @return the concept added under that name, fetched with all its attributes */
	private static OntylogConcept added(OntylogConceptQuery query, OntylogExtConceptQuery ext, String name, int ns) throws Exception
	{
		// The concept returned by addConcept only supplies the id; the lookup with all attributes
		// is what gets returned.
		return (OntylogConcept) query.findConceptById(ext.addConcept(new OntylogConcept(name, ns)).getId(), ns, ALL);
	}

	/** @return a new Ontylog namespace with a kind concept "Body structure" */
	private static OntylogConcept kindConcept(ServerConnection sc) throws Exception
	{
		int ns = ConceptDatabase.newNamespace(sc, NamespaceType.ONTYLOG);
		DTSConcept root = OntylogExtConceptQuery.createInstance(sc).addConcept(new OntylogConcept("Body structure", ns));
		// The kind is set with a plain JDBC connection because the concept queries used here offer
		// no call for it. Setting KIND_GID to the concept's own CONCEPT_GID makes the concept its
		// own kind. Both id and namespace are in the WHERE clause to pick out the one row.
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().executeUpdate("UPDATE DTS_CONCEPT SET KIND_GID = CONCEPT_GID WHERE ID = " + root.getId()
			+ " AND NAMESPACE_ID = " + ns);
		c.close();
		// The concept is refetched so the returned object reflects the kind written by SQL.
		return (OntylogConcept) OntylogConceptQuery.createInstance(sc).findConceptById(root.getId(), ns, ALL);
	}

	private void kindsAndRoleTypes(ServerConnection sc) throws Exception
	{
		OntylogConcept root = kindConcept(sc);
		int ns = root.getNamespaceId();
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		// The namespace is new, so its only kind is the one kindConcept made, giving a count of 1.
		// getAllKinds also sees other tests' namespaces, so only a lower bound is checked.
		Kind[] kinds = query.getKinds(ns);
		assertEquals(1, kinds.length);
		assertEquals("Body structure", kinds[0].getName());
		assertTrue(query.getAllKinds().length >= 1);

		// The one kind is both the domain and the range of the role type.
		assertTrue(query.addRoleType(new DTSRoleType("part of", -1, null, ns, kinds[0], kinds[0])));
		DTSRoleType partOf = query.findRoleTypeByName("part of", ns);
		assertEquals("Body structure", partOf.getRangeKind().getName());
		assertEquals("part of", query.findRoleTypeById(partOf.getId(), ns).getName());
		assertEquals(1, query.getRoleTypes(ns).length);
		// No role uses the type yet. The definitions test checks the opposite after adding roles.
		assertFalse(query.isRoleTypeUsed(partOf));

		// The replacement keeps the id and code and changes the name. The role type is then still
		// found by its code, and its old name finds nothing.
		assertTrue(query.updateRoleType(partOf, new DTSRoleType("located in", partOf.getId(), partOf.getCode(), ns)));
		assertEquals(partOf.getId(), query.findRoleTypeByCode(partOf.getCode(), ns).getId());
		assertNull(query.findRoleTypeByName("part of", ns));

		assertTrue(query.deleteRoleType(partOf, false));
		assertEquals(0, query.getRoleTypes(ns).length);
		sc.close();
	}

	private void definitions(ServerConnection sc) throws Exception
	{
		OntylogConcept root = kindConcept(sc);
		int ns = root.getNamespaceId();
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		OntylogExtConceptQuery ext = OntylogExtConceptQuery.createInstance(sc);
		OntylogClassQuery classes = OntylogClassQuery.createInstance(sc);
		OntylogConcept organ = added(query, ext, "Organ", ns);
		OntylogConcept heart = added(query, ext, "Heart", ns);

		// defining concepts: a concept takes its parent's kind; subconcepts follow
		assertTrue(ext.addDefiningConcept(organ, root));
		organ = (OntylogConcept) query.findConceptById(organ.getId(), ns, ALL);
		assertEquals("Body structure", organ.getFetchedKind().getName());
		assertTrue(ext.addDefiningConcept(heart, root));
		// Heart's parent changes from root to Organ. Root's only direct subconcept is then Organ,
		// and Heart counts as a subconcept of root through Organ, but not the reverse.
		assertTrue(ext.updateDefiningConcept(heart, root, organ));
		assertEquals("Organ", classes.getSubConcepts(root, ConceptAttributeSetDescriptor.NO_ATTRIBUTES)[0].getName());
		assertTrue(classes.isSubConcept(root, heart));
		assertFalse(classes.isSubConcept(heart, root));

		// Heart is refetched because the primitive flag is read from a fresh copy.
		assertTrue(ext.updatePrimitive(heart, false));
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		assertFalse(heart.getFetchedPrimitive());

		// defining roles and role groups
		Kind kind = query.getKinds(ns)[0];
		query.addRoleType(new DTSRoleType("part of", -1, null, ns, kind, kind));
		DTSRoleType partOf = query.findRoleTypeByName("part of", ns);
		assertTrue(ext.addDefiningRole(heart, new DTSRole(partOf, organ, RoleModifier.SOME, 0)));
		assertTrue(ext.addDefiningRole(heart, new DTSRole(partOf, root, RoleModifier.ALL, 0)));
		assertTrue(query.isRoleTypeUsed(partOf));
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		DTSRole[] roles = heart.getFetchedDefiningRoles();
		assertEquals(2, roles.length);
		// Both roles go into one group. This is the concept's first group, so the number is 1.
		int group = ext.createRoleGroup(heart, roles);
		assertEquals(1, group);
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		assertEquals(group, heart.getFetchedDefiningRoles()[0].getGroupNum());
		ext.ungroupRoleGroup(heart, group);
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		roles = heart.getFetchedDefiningRoles();
		// Ungrouping returns each role to group 0; roles[1] is checked after a refetch.
		assertEquals(0, roles[1].getGroupNum());

		// Only the modifier changes, from SOME to POSS.
		assertTrue(ext.updateDefiningRole(heart, roles[0], new DTSRole(partOf, organ, RoleModifier.POSS, 0)));
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		assertTrue(ext.deleteDefiningRole(heart, heart.getFetchedDefiningRoles()[0]));
		assertTrue(ext.deleteDefiningConcept(heart, organ));
		heart = (OntylogConcept) query.findConceptById(heart.getId(), ns, ALL);
		// One of the two roles was deleted. Heart's only defining concept was Organ after the
		// earlier update, so removing it leaves none.
		assertEquals(1, heart.getFetchedDefiningRoles().length);
		assertEquals(0, heart.getFetchedDefiningConcepts().length);
		sc.close();
	}
}
