/*
 * Restores role types from the archive table into the live role-type table for the current
 * namespace and version, reading and writing through the target connection. buildTable resets the
 * duplicate filters and runs copyTable, which passes each archive row to processResult, and then
 * runs two update passes. processResult inserts each row with its right-identity and parent
 * columns set to NULL and records both archive values in maps keyed by type gid. The update passes
 * write those values back into dts_role_type, and they run only after every row has been inserted.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class copies the data in the DTS_ROLE_TYPE_ARCHIVE table to the
 * DTS_ROLE_TYPE table of the destination database.
 *<br>Purpose: DB Restore
 *<br>The following assumption is made:
 *<br>dst.DTS_ROLE_TYPE_ARCHIVE is populated
 */
public class TableDTS_ROLE_TYPE extends DTSBaseTable
{
    //	Used to skip rows with a duplicate id, code or name
    private Set duplicateId;
    private Set duplicateCode;
    private Set duplicateName;
    private HashMap rightIdentity = new HashMap();
    /**
     * Type gid to parent gid for each inserted row; processResult fills it and copyParentGids
     * reads it.
     */
    private HashMap parentGid = new HashMap();

    /**
     * Constructor, parameter-free.
     * @throws 	SQLException
     */
    public TableDTS_ROLE_TYPE() throws SQLException
    {

    }

    protected void buildTable(String tableName) throws SQLException
    {
	this.tableName = tableName;
	String strSrc =
	    "select type_gid, id, code, name, domain_kind_gid, "
		+    " range_kind_gid, right_identity_gid, parent_gid, archive_iid  ";
	String strSrcOrder = strSrc + " from dts_role_type_archive where namespace_id = "
				     + nameSpaceId + " and version_in = " + versionGId +
				     " order by type_gid";

	String strTarget =
	    "insert into " + tableName +
	    "(type_gid, id, code, name, namespace_id, domain_kind_gid, "
	    + "range_kind_gid, right_identity_gid, cur_archive_iid, parent_gid)"
	    + " values (?,?,?,?,?,?,?,?,?,?)";
	// The filters are recreated on each build, so values seen in an earlier run do not suppress
	// rows now.
	duplicateId = new HashSet();
	duplicateCode = new HashSet();
	duplicateName = new HashSet();
	copyTable(tableName, targetConn, strSrcOrder, targetConn, strTarget);
	copyRightIdentityGids();
	copyParentGids();
    }

    /**
     * Called by copyTable once per archive row. A row is skipped if its id, code or name was
     * already seen, checked in that order. Each value is recorded as soon as it passes, so a row
     * dropped for a repeated code still reserves its id. For example, rows (1,'A','x') then
     * (2,'A','y') leave id 2 recorded, although that row is never inserted.
     */
    protected void processResult(ResultSet rs, PreparedStatement pstmt)
	throws SQLException
    {
	try
	{
	    long typeGID = rs.getLong(1);
	    int id = rs.getInt(2);
	    String code = rs.getString(3);
	    String name = rs.getString(4);
	    long domKindGID = rs.getLong(5);
	    long rangeKindGID = rs.getLong(6);
	    long rightIdentGID = rs.getLong(7);
	    long parentGID = rs.getLong(8);
	    long archiveIID = rs.getLong(9);

	    Integer idKey;

	    idKey = new Integer(id);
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

	    pstmt.setLong(1, typeGID);
	    pstmt.setInt(2, id);
	    pstmt.setString(3, code);
	    pstmt.setString(4, name);
	    pstmt.setInt(5, nameSpaceId);
	    pstmt.setLong(6, domKindGID);
	    pstmt.setLong(7, rangeKindGID);
	    if (rightIdentGID == 0)
		pstmt.setNull(8, Types.NUMERIC);
	    else
		pstmt.setNull(8, Types.NUMERIC);
	    pstmt.setLong(9, archiveIID);
	    // The parent column is also left NULL at insert and is filled in later by copyParentGids.
	    if (parentGID == 0)
		pstmt.setNull(10, Types.NUMERIC);
	    else
		pstmt.setNull(10, Types.NUMERIC);
	    pstmt.executeUpdate();
	    // Recorded only after the insert succeeds, so skipped rows get no update pass. A NULL
	    // archive column arrives here as 0 from getLong.
	    rightIdentity.put(new Long(typeGID), new Long(rightIdentGID));
	    parentGid.put(new Long(typeGID), new Long(parentGID));
	}
	catch (Exception e)
	{
	    // Any failure, including an SQLException, is logged and rethrown as a new SQLException
	    // that carries only the message.
	    Categories.data().error("Unable to copy data", e);
	    throw new SQLException("unable to copy data " + e.getMessage());
	}
    }

    /**
     * Updates dts_role_type by name rather than tableName. Entries whose value is 0 or less, which
     * is what a NULL archive column becomes, are skipped and stay NULL.
     */
    private void copyRightIdentityGids() throws SQLException
    {
	PreparedStatement pstmt =
	    targetConn.prepareStatement(
		"update dts_role_type set right_identity_gid = ? where type_gid = ?");
	Iterator itr = rightIdentity.keySet().iterator();
	long typeGID;
	long rightIden;
	while (itr.hasNext())
	{
	    typeGID = ((Long) itr.next()).longValue();
	    rightIden = ((Long) rightIdentity.get(new Long(typeGID))).longValue();
	    if (rightIden > 0)
	    {
		pstmt.setLong(1, rightIden);
		pstmt.setLong(2, typeGID);
		pstmt.executeUpdate();
	    }
	}
	pstmt.close();
    }

    private void copyParentGids() throws SQLException
    {
	PreparedStatement pstmt =
	    targetConn.prepareStatement(
		"update dts_role_type set parent_gid = ? where type_gid = ?");
	Iterator itr = parentGid.keySet().iterator();
	long typeGID;
	long parent;
	while (itr.hasNext())
	{
	    typeGID = ((Long) itr.next()).longValue();
	    parent = ((Long) parentGid.get(new Long(typeGID))).longValue();
	    if (parent > 0)
	    {
		pstmt.setLong(1, parent);
		pstmt.setLong(2, typeGID);
		pstmt.executeUpdate();
	    }
	}
	pstmt.close();
    }
}
