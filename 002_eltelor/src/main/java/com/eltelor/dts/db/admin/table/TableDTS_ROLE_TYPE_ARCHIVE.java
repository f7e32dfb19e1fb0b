/*
 * Copies role definitions from the source DL_ROLE_DEF table into the role-type archive and gives
 * each role a new gid in the current namespace. buildTable checks whether the source has a
 * parent_gid column and preloads a map from source gid to source id. It then lets copyTable feed
 * each source row to processResult, which filters repeated ids, codes and names and maps domain
 * and range kinds through kindGIDMap. processResult also records each role's new gid in
 * roleGIDMap. targetRoleGID resolves referenced roles from their source id, so a reference works
 * even to a role not yet copied.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is for restoring of a db
 *<br>Purpose: DB Restore
 *<br>This class copies the data in src.DL_ROLE_DEF to dst.DTS_ROLE_TYPE_ARCHIVE
 */
public class TableDTS_ROLE_TYPE_ARCHIVE extends DTSBaseTable
{
    /**
     * Gid generated for the most recently processed row.
     */
    private long targetGID = 0;

    // Used to skip rows with a duplicate id, code or name
    private Set duplicateId;
    private Set duplicateCode;
    private Set duplicateName;
    // Source role gid to source role id, read before copying so references can be resolved
    private HashMap sourceRoleIdByGid;
    private boolean first = true;
    /**
     * Set in buildTable. When false, the source query has no eighth column and every parent gid is
     * treated as 0.
     */
    boolean parent_gid_exists = true;
    /**
     * Constructor, parameter-free.
     * @throws SQLException
     */
    public TableDTS_ROLE_TYPE_ARCHIVE() throws SQLException
    {

    }

    protected void buildTable(String tableName) throws SQLException
    {
	this.tableName = tableName;

	String strSrcOrder = sourceDAO.getStatement(tableName, "SELECT");
	String strTarget = dao.getStatement(tableName, "INSERT");

	// Older source databases may not have a parent_gid field
	parent_gid_exists = checkColumnExists(this.sourceConn, "dl_role_def", "parent_gid");
	if (!parent_gid_exists)
	{
	    // This fallback query keeps the positions one to seven that processResult reads and leaves
	    // out parent_gid.
	    strSrcOrder = "select ID,GID,CODE,NAME,DOM_GID, RNG_GID, RIGHT_IDEN_GID FROM DL_ROLE_DEF ORDER BY ID";
	}
	duplicateId = new HashSet();
	duplicateCode = new HashSet();
	duplicateName = new HashSet();

	// Loaded in full before the copy, so targetRoleGID can map any referenced role, including
	// roles later in the ID order.
	sourceRoleIdByGid = new HashMap(101);
	PreparedStatement roleStmt = sourceConn.prepareStatement("select ID, GID FROM DL_ROLE_DEF");
	try
	{
	    ResultSet roleRs = roleStmt.executeQuery();
	    while (roleRs.next())
		sourceRoleIdByGid.put(new Integer(roleRs.getInt(2)), new Integer(roleRs.getInt(1)));
	    roleRs.close();
	}
	finally
	{
	    roleStmt.close();
	}

	roleGIDMap = new HashMap(101);
	copyTable(tableName, sourceConn, strSrcOrder, targetConn, strTarget);
    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt)
	throws SQLException
    {
	try
	{
	    int id = rs.getInt(1);
	    int gid = rs.getInt(2);
	    String code = rs.getString(3);
	    String name = rs.getString(4);

	    Integer idKey;

	    idKey = new Integer(id);
	    // The duplicate checks run before any identifier is generated, so a skipped row uses no
	    // archive iid and gets no roleGIDMap entry.
	    if (duplicateId.contains(idKey))
	    {
		logDuplicateInfo(tableName + " there is a duplicate id");
		logDuplicateDebug(tableName + " " + idKey);
		// skip this row
		return;
	    }
	    duplicateId.add(idKey);

	    if (duplicateCode.contains(code))
	    {
		logDuplicateInfo(tableName + " there is a duplicate code");
		logDuplicateDebug(tableName + " " + code);
		// skip this row
		return;
	    }
	    duplicateCode.add(code);

	    if (duplicateName.contains(name))
	    {
		logDuplicateInfo(tableName + " there is a duplicate name");
		logDuplicateDebug(tableName + " " + name);
		// skip this row
		return;
	    }
	    duplicateName.add(name);

	    int domKindSourceGID = rs.getInt(5);
	    int rangeKindSourceGID = rs.getInt(6);
	    int rightIdentSourceGID = rs.getInt(7);

	    int parentGIDSource = 0;
	    if (parent_gid_exists)
		parentGIDSource = rs.getInt(8);

	    // Get a new archive_iid
	    long archiveIID =
		getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	    // Generate a new GID
	    targetGID = GidGenerator.getGID(nameSpaceId, id);
	    // Map the source role gid to the new target gid
	    roleGIDMap.put(new Integer(gid), new Long(targetGID));

	    pstmt.setLong(1, archiveIID);
	    pstmt.setLong(2, versionGId);
	    long retiredVersion = getNotRetiredVersionGID();
	    pstmt.setLong(3, retiredVersion);
	    pstmt.setLong(4, targetGID);
	    pstmt.setInt(5, id);
	    pstmt.setString(6, code);
	    pstmt.setString(7, name);
	    pstmt.setInt(8, nameSpaceId);
	    // A kind gid missing from kindGIDMap causes a NullPointerException, which the catch below
	    // turns into an SQLException.
	    long target =
		((Long) kindGIDMap.get(new Integer(domKindSourceGID)))
		    .longValue();
	    pstmt.setLong(9, target);
	    target =
		((Long) kindGIDMap.get(new Integer(rangeKindSourceGID)))
		    .longValue();
	    pstmt.setLong(10, target);

	    // getInt returns 0 for a NULL source column, so 0 is written back as NULL rather than
	    // mapped.
	    if (rightIdentSourceGID == 0)
		pstmt.setNull(11, Types.NUMERIC);
	    else
		pstmt.setLong(11, targetRoleGID(rightIdentSourceGID));

	    if (parentGIDSource == 0)
		pstmt.setNull(12, Types.NUMERIC);
	    else
		pstmt.setLong(12, targetRoleGID(parentGIDSource));

	    pstmt.executeUpdate();
	}
	catch (Exception e)
	{
	    Categories.data().error("Unable to copy data", e);
	    throw new SQLException("unable to copy data " + e.getMessage());
	}
    }

    /**
     * Looks up the source id for a source role gid and derives the target gid from that id. For
     * example, a gid that maps to id 7 yields GidGenerator.getGID(nameSpaceId, 7). If the gid is
     * not in the preloaded map, the gid itself is used as the id.
     */
    private long targetRoleGID(int sourceGID)
    {
	Integer roleId = (Integer) sourceRoleIdByGid.get(new Integer(sourceGID));
	return GidGenerator.getGID(nameSpaceId, roleId != null ? roleId.intValue() : sourceGID);
    }
}
