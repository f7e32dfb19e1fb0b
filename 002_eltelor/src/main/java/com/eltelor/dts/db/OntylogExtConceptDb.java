package com.eltelor.dts.db;

import com.eltelor.apelonserver.server.Permissions;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Changes the definitions of Ontylog concepts: the primitive flag, the defining concepts
 * (DTS_DEFINING_CONCEPT, shown as direct superconcepts until the next classification), the
 * defining roles and their role groups; a change makes the namespace's last classification out
 * of date.  Adds, updates and deletes concepts as ThesaurusConceptDb does.
 */
public class OntylogExtConceptDb extends ThesaurusConceptDb {

	/** Query key for this class */
	static final String TABLE_KEY = "ONTYLOGEXTCONCEPT_DB";

	public OntylogExtConceptDb(Connection conn) throws SQLException {
		super(conn);
	}

	/**
	 * @return true if the concept's primitive flag was set
	 */
	public boolean updatePrimitive(int conceptId, int namespaceId, boolean primitive, Permissions perm)
		throws SQLException, PermissionException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		return changed(namespaceId, update(TABLE_KEY, "UPDATE_PRIMITIVE", new Object[] {primitive ? "T" : "F",
			gid(namespaceId, conceptId)}) == 1);
	}

	/**
	 * Makes the parent a defining concept of the concept; a concept without kind takes the
	 * parent's kind.
	 * @return true if added, false if the concept had it already
	 */
	public boolean addDefiningConcept(int conceptId, int namespaceId, int parentId, int parentNamespaceId,
		Permissions perm) throws SQLException, PermissionException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		Object[] gids = new Object[] {gid(namespaceId, conceptId), gid(parentNamespaceId, parentId)};
		if (getSingleInt(TABLE_KEY, "COUNT_DEFINING_CONCEPT", gids) > 0)
			return false;
		update(TABLE_KEY, "INSERT_DEFINING_CONCEPT", new Object[] {gids[0], gids[1], new Integer(namespaceId)});
		update(TABLE_KEY, "INSERT_DIRECT_SUP", new Object[] {gids[0], gids[1], new Integer(namespaceId), gids[0], gids[1]});
		update(TABLE_KEY, "INHERIT_KIND", new Object[] {gids[1], gids[0]});
		return changed(namespaceId, true);
	}

	/**
	 * @return true if the parent was a defining concept of the concept
	 */
	public boolean deleteDefiningConcept(int conceptId, int namespaceId, int parentId, int parentNamespaceId,
		Permissions perm) throws SQLException, PermissionException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		Object[] gids = new Object[] {gid(namespaceId, conceptId), gid(parentNamespaceId, parentId)};
		if (update(TABLE_KEY, "DELETE_DEFINING_CONCEPT", gids) == 0)
			return false;
		update(TABLE_KEY, "DELETE_DIRECT_SUP", gids);
		return changed(namespaceId, true);
	}

	/**
	 * Replaces the defining concept <code>parent</code> by <code>child</code>.
	 * @return true if the old one was replaced
	 */
	public boolean updateDefiningConcept(int conceptId, int namespaceId, int parentId, int parentNamespaceId,
		int childId, int childNamespaceId, Permissions perm) throws SQLException, PermissionException {
		if (!deleteDefiningConcept(conceptId, namespaceId, parentId, parentNamespaceId, perm))
			return false;
		addDefiningConcept(conceptId, namespaceId, childId, childNamespaceId, perm);
		return true;
	}

	/**
	 * @return true if the defining role was added
	 * @exception DTSValidationException if the value concept is the concept itself
	 */
	public boolean addDefiningRole(int conceptId, int namespaceId, int roleId, int roleNamespaceId,
		int valueConceptId, int valueConceptNamespaceId, int modifierId, int roleGroup, Permissions perm)
		throws SQLException, PermissionException, DTSValidationException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		if (conceptId == valueConceptId && namespaceId == valueConceptNamespaceId)
			throw new DTSValidationException("The concept cannot have itself as the role value concept.");
		return changed(namespaceId, update(TABLE_KEY, "INSERT_DEFINING_ROLE", new Object[] {
			new Long(getInstanceId(DTSConceptDb.IID_SEQUENCE, namespaceId)), gid(namespaceId, conceptId),
			gid(roleNamespaceId, roleId), gid(valueConceptNamespaceId, valueConceptId), new Integer(modifierId),
			new Integer(roleGroup)}) == 1);
	}

	/**
	 * @return true if the concept had the defining role
	 */
	public boolean deleteDefiningRole(int conceptId, int namespaceId, int roleId, int roleNamespaceId,
		int valueConceptId, int valueConceptNamespaceId, int modifierId, int roleGroup, Permissions perm)
		throws SQLException, PermissionException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		return changed(namespaceId, update(TABLE_KEY, "DELETE_DEFINING_ROLE", new Object[] {gid(namespaceId, conceptId),
			gid(roleNamespaceId, roleId), gid(valueConceptNamespaceId, valueConceptId), new Integer(modifierId),
			new Integer(roleGroup)}) > 0);
	}

	/**
	 * Replaces a defining role by another.
	 * @return true if the old one was replaced
	 */
	public boolean updateDefiningRole(int conceptId, int namespaceId, int deleteRoleId, int deleteRoleNamespaceId,
		int deleteValueConceptId, int deleteValueConceptNamespaceId, int deleteModifierId, int deleteRoleGroup,
		int addRoleId, int addRoleNamespaceId, int addValueConceptId, int addValueConceptNamespaceId,
		int addModifierId, int addRoleGroup, Permissions perm)
		throws SQLException, PermissionException, DTSValidationException {
		if (conceptId == addValueConceptId && namespaceId == addValueConceptNamespaceId)
			throw new DTSValidationException("The concept cannot have itself as the role value concept.");
		if (!deleteDefiningRole(conceptId, namespaceId, deleteRoleId, deleteRoleNamespaceId, deleteValueConceptId,
			deleteValueConceptNamespaceId, deleteModifierId, deleteRoleGroup, perm))
			return false;
		return addDefiningRole(conceptId, namespaceId, addRoleId, addRoleNamespaceId, addValueConceptId,
			addValueConceptNamespaceId, addModifierId, addRoleGroup, perm);
	}

	/**
	 * Puts ungrouped defining roles of the concept into a new role group.
	 * @param roles lists of role type id, role type namespace id, value concept id, value
	 *        concept namespace id and modifier id
	 * @return the number of the new group
	 * @exception DTSValidationException if a role is not an ungrouped defining role of the concept
	 */
	public int createRoleGroup(int conceptId, int namespaceId, ArrayList roles, Permissions perm)
		throws SQLException, XMLException, PermissionException, DTSValidationException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		Long conceptGid = gid(namespaceId, conceptId);
		int group = getSingleInt(TABLE_KEY, "GET_MAX_ROLE_GROUP", new Object[] {conceptGid}) + 1;
		conn.setAutoCommit(false);
		try {
			for (int i = 0; i < roles.size(); i++) {
				ArrayList role = (ArrayList) roles.get(i);
				if (update(TABLE_KEY, "GROUP_DEFINING_ROLE", new Object[] {new Integer(group), conceptGid,
					gid(((Integer) role.get(1)).intValue(), ((Integer) role.get(0)).intValue()),
					gid(((Integer) role.get(3)).intValue(), ((Integer) role.get(2)).intValue()), role.get(4)}) == 0)
					throw new DTSValidationException("Role " + i + " is not an ungrouped defining role of the concept.");
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} catch (DTSValidationException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
		changed(namespaceId, true);
		return group;
	}

	/**
	 * Makes the roles of a role group ungrouped.
	 * @return true if the group had roles
	 */
	public boolean ungroupRoleGroup(int conceptId, int namespaceId, int roleGroupNum, Permissions perm)
		throws SQLException, PermissionException {
		checkPermission((DTSPermission) perm, String.valueOf(namespaceId));
		return changed(namespaceId, update(TABLE_KEY, "UNGROUP_ROLE_GROUP", new Object[] {gid(namespaceId, conceptId),
			new Integer(roleGroupNum)}) > 0);
	}

	/**
	 * Marks the namespace's last classification out of date if its definitions changed.
	 * @return changed
	 */
	private boolean changed(int namespaceId, boolean changed) throws SQLException {
		if (changed)
			update(TABLE_KEY, "CLASSIFY_REQUIRED", new Object[] {"CHANGED", new Integer(namespaceId)});
		return changed;
	}

	private Long gid(int namespaceId, int id) {
		return new Long(getGID(namespaceId, id));
	}
}
