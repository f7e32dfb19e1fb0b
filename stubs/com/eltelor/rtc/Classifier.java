package com.eltelor.rtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the runtime classification engine ("rtc") that ClassifyServer's rtc connection
 * properties point at: outside code that no registry serves. It connects nowhere and classifies
 * in process from the definitions it is given:
 * <ul>
 * <li>definition cycles (concepts that name each other through stated parents or role values)
 *     are reported, each concept of a cycle with its step to another, and nothing is
 *     classified;</li>
 * <li>otherwise a defined (non-primitive) concept D subsumes a concept X when every stated parent
 *     of D is X or an ancestor of X, and every role (type, value) of D is matched by a role of X or
 *     of its ancestors with the same type and the value or a descendant of it; this is repeated
 *     until nothing changes;</li>
 * <li>concepts that subsume each other are reported as equivalent;</li>
 * <li>the inferred parents of a concept are its most specific ancestors, and its complete roles
 *     are its own roles and those of its ancestors.</li>
 * </ul>
 * Concepts named but not added are taken as primitive concepts without definition.
 */
public class Classifier
{
	/** id -> Node, in the order added */
	private Map nodes = new LinkedHashMap();
	private List cycles = new ArrayList();
	private List equivalents = new ArrayList();

	private static class Node
	{
		long id;
		boolean primitive = true;
		boolean added;
		Set parents = new LinkedHashSet();
		/** long[] {roleType, value, modifier, group} */
		List roles = new ArrayList();
		/** stated and inferred subsumers, then all ancestors */
		Set supers = new LinkedHashSet();
		Set ancestors = new HashSet();
		List completeRoles = new ArrayList();
	}

	/**
	 * @param connectionProperties the rtc connection properties; the stand-in needs none
	 */
	public Classifier(Properties connectionProperties)
	{
	}

	private Node node(long id)
	{
		Long key = new Long(id);
		Node n = (Node) nodes.get(key);
		if (n == null) {
			n = new Node();
			n.id = id;
			nodes.put(key, n);
		}
		return n;
	}

	public void addConcept(long id, boolean primitive)
	{
		Node n = node(id);
		n.primitive = primitive;
		n.added = true;
	}

	public void addParent(long id, long parentId)
	{
		node(id).parents.add(new Long(parentId));
		node(parentId);
	}

	public void addRole(long id, long roleType, long value, long modifier, long group)
	{
		node(id).roles.add(new long[] {roleType, value, modifier, group});
		node(value);
	}

	/**
	 * Classifies the concepts added.
	 * @return true if there were neither cycles nor equivalent concepts
	 */
	public boolean classify()
	{
		findCycles();
		if (!cycles.isEmpty())
			return false;
		for (Iterator it = nodes.values().iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			n.supers.addAll(n.parents);
		}
		boolean changed = true;
		while (changed) {
			changed = false;
			closure();
			for (Iterator d = nodes.values().iterator(); d.hasNext();) {
				Node def = (Node) d.next();
				if (def.primitive || !def.added)
					continue;
				for (Iterator x = nodes.values().iterator(); x.hasNext();) {
					Node n = (Node) x.next();
					Long key = new Long(def.id);
					if (n != def && n.added && !n.ancestors.contains(key) && subsumes(def, n)) {
						n.supers.add(key);
						changed = true;
					}
				}
			}
		}
		for (Iterator it = nodes.values().iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			for (Iterator a = n.ancestors.iterator(); a.hasNext();) {
				Long other = (Long) a.next();
				if (other.longValue() > n.id && equivalent(n.id, other.longValue()))
					equivalents.add(new long[] {n.id, other.longValue()});
			}
		}
		return equivalents.isEmpty();
	}

	/** Recomputes the ancestors and the complete roles of every concept. */
	private void closure()
	{
		for (Iterator it = nodes.values().iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			n.ancestors.clear();
			List todo = new ArrayList(n.supers);
			while (!todo.isEmpty()) {
				Long a = (Long) todo.remove(todo.size() - 1);
				if (n.ancestors.add(a))
					todo.addAll(node(a.longValue()).supers);
			}
			n.ancestors.remove(new Long(n.id));
		}
		for (Iterator it = nodes.values().iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			n.completeRoles = new ArrayList(n.roles);
			for (Iterator a = n.ancestors.iterator(); a.hasNext();) {
				List inherited = node(((Long) a.next()).longValue()).roles;
				for (int i = 0; i < inherited.size(); i++)
					if (!containsRole(n.completeRoles, (long[]) inherited.get(i)))
						n.completeRoles.add(inherited.get(i));
			}
		}
	}

	private static boolean containsRole(List roles, long[] role)
	{
		for (int i = 0; i < roles.size(); i++)
			if (Arrays.equals((long[]) roles.get(i), role))
				return true;
		return false;
	}

	private boolean isOrBelow(long id, long ancestor)
	{
		return id == ancestor || node(id).ancestors.contains(new Long(ancestor));
	}

	private boolean subsumes(Node def, Node n)
	{
		for (Iterator p = def.parents.iterator(); p.hasNext();)
			if (!isOrBelow(n.id, ((Long) p.next()).longValue()))
				return false;
		for (int i = 0; i < def.roles.size(); i++) {
			long[] need = (long[]) def.roles.get(i);
			boolean found = false;
			for (int j = 0; j < n.completeRoles.size() && !found; j++) {
				long[] has = (long[]) n.completeRoles.get(j);
				found = has[0] == need[0] && isOrBelow(has[1], need[1]);
			}
			if (!found)
				return false;
		}
		return true;
	}

	/**
	 * Finds the cycles of the definition graph (stated parents and role values): the concepts
	 * that reach each other form one cycle, each concept with its first step (a stated parent
	 * before a role) to another concept of the cycle.
	 */
	private void findCycles()
	{
		Map reach = new LinkedHashMap();
		for (Iterator it = nodes.values().iterator(); it.hasNext();) {
			Node n = (Node) it.next();
			Set seen = new HashSet();
			List todo = new ArrayList();
			todo.add(n);
			while (!todo.isEmpty()) {
				List edges = edges((Node) todo.remove(todo.size() - 1));
				for (int i = 0; i < edges.size(); i++) {
					Long to = new Long(((long[]) edges.get(i))[0]);
					if (seen.add(to))
						todo.add(node(to.longValue()));
				}
			}
			reach.put(new Long(n.id), seen);
		}
		Set reported = new HashSet();
		for (Iterator it = reach.keySet().iterator(); it.hasNext();) {
			Long id = (Long) it.next();
			if (reported.contains(id) || !((Set) reach.get(id)).contains(id))
				continue;
			Set cycle = new LinkedHashSet();
			for (Iterator o = reach.keySet().iterator(); o.hasNext();) {
				Long other = (Long) o.next();
				if (((Set) reach.get(id)).contains(other) && ((Set) reach.get(other)).contains(id))
					cycle.add(other);
			}
			List steps = new ArrayList();
			for (Iterator c = cycle.iterator(); c.hasNext();) {
				Long member = (Long) c.next();
				List edges = edges(node(member.longValue()));
				for (int i = 0; i < edges.size(); i++) {
					long[] e = (long[]) edges.get(i);
					if (cycle.contains(new Long(e[0]))) {
						steps.add(new long[] {member.longValue(), e[0], e[1]});
						break;
					}
				}
			}
			reported.addAll(cycle);
			cycles.add(steps.toArray(new long[0][]));
		}
	}

	/** @return {target, role type or 0} for each stated parent and role value */
	private List edges(Node n)
	{
		List edges = new ArrayList();
		for (Iterator p = n.parents.iterator(); p.hasNext();)
			edges.add(new long[] {((Long) p.next()).longValue(), 0});
		for (int i = 0; i < n.roles.size(); i++) {
			long[] r = (long[]) n.roles.get(i);
			edges.add(new long[] {r[1], r[0]});
		}
		return edges;
	}

	/**
	 * @return the cycles, each an array of steps {concept, next concept, role type or 0}
	 */
	public List getCycles()
	{
		return cycles;
	}

	/**
	 * @return the pairs {concept, concept} of equivalent concepts
	 */
	public List getEquivalents()
	{
		return equivalents;
	}

	/**
	 * @return the most specific ancestors of the concept; a concept equivalent to it is none
	 */
	public long[] getParents(long id)
	{
		Node n = node(id);
		List parents = new ArrayList();
		for (Iterator it = n.ancestors.iterator(); it.hasNext();) {
			long p = ((Long) it.next()).longValue();
			if (equivalent(p, id))
				continue;
			boolean direct = true;
			for (Iterator o = n.ancestors.iterator(); o.hasNext() && direct;) {
				long q = ((Long) o.next()).longValue();
				if (q != p && !equivalent(q, id) && strictlyBelow(q, p))
					direct = false;
			}
			if (direct)
				parents.add(new Long(p));
		}
		long[] result = new long[parents.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Long) parents.get(i)).longValue();
		return result;
	}

	private boolean equivalent(long a, long b)
	{
		return node(a).ancestors.contains(new Long(b)) && node(b).ancestors.contains(new Long(a));
	}

	/** @return whether a lies below b and is not equivalent to it */
	private boolean strictlyBelow(long a, long b)
	{
		return node(a).ancestors.contains(new Long(b)) && !node(b).ancestors.contains(new Long(a));
	}

	/**
	 * @return the complete roles {roleType, value, modifier, group} of the concept
	 */
	public long[][] getRoles(long id)
	{
		return (long[][]) node(id).completeRoles.toArray(new long[0][]);
	}
}
