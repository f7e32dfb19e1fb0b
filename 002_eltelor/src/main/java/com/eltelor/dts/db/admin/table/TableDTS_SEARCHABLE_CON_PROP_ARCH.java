/*
 * Fills the searchable concept property archive from the source DL_LONG_PROPERTY_STR table and
 * translates source concept and property gids into target gids through conceptGIDMap and
 * propertyGIDMap. buildTable picks the source query and, when told to, disables constraints and
 * drops indexes around copyTable, restoring them in a finally block. processResult gives each row
 * two fresh identifiers, one for the archive row and one for the concept property. When the source
 * has a con_long_prop_id column, processResult also maps that id to the new property identifier in
 * searchConPropIIDMap.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This class is for restoring Archive tables.
 *<br>Purpose: DB Restore
 *<br>This class copies the data in src.DL_LONG_PROPERTY_STR to dst.DTS_SEARCHABLE_CON_PROP_ARCH
 *<br>The following assumption is made:
 *<br>dst.DTS_CON_ARCHIVE and
 *<br>dst.DTS_PROPERTY_TYPE_ARCHIVE are populated
 */
public class TableDTS_SEARCHABLE_CON_PROP_ARCH extends DTSBaseTable {

    /**
     * Set by buildTable before the copy; processResult reads it to choose the column layout.
     */
    private boolean con_long_prop_id_exists = false;

    public TableDTS_SEARCHABLE_CON_PROP_ARCH() throws SQLException {

    }

    /**
     * Creates the concept gid and property gid indexes that dropIndex removes.
     */
    protected void createIndex(boolean verbose) throws SQLException {
	SQL.createIndex(
	    targetConn,
	    "dts_search_prop_arch_cgid_idx",
	    "DTS_SEARCHABLE_CON_PROP_ARCH(CONCEPT_GID)",
	    verbose);
	SQL.createIndex(
	    targetConn,
	    "dts_search_prop_arch_pgid_idx",
	    "DTS_SEARCHABLE_CON_PROP_ARCH(PROPERTY_GID)",
	    verbose);
    }

    protected void dropIndex(String table) throws SQLException {
	String dropIndex = dao.getStatement(table, "DROP_CGID_INDEX");
	dao.dropIndex(targetConn, dropIndex);

	dropIndex = dao.getStatement(table, "DROP_PGID_INDEX");
	dao.dropIndex(targetConn, dropIndex);
    }

    protected String getExportStatement(String tableName) {
	// Exported rows are limited to concept gids from element 0 (minimum) to element 1 (maximum) of
	// the namespace range, inclusive.
	long[] maxMinNamespaceValues =
	    GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
	long min = maxMinNamespaceValues[0];
	long max = maxMinNamespaceValues[1];
	return "SELECT * FROM " + tableName + " " +
			   "WHERE ( CONCEPT_GID >= " + min + ") AND " +
			   "(CONCEPT_GID <= " + max + ")";
    }

    protected void buildTable(String tableName) throws SQLException {
	this.tableName = tableName;

	String strSrc =
	    sourceDAO.getStatement(tableName, "SELECT");
	String strTarget = dao.getStatement(tableName, "INSERT");
	// Recreated on every build. It gains entries only when the source has con_long_prop_id.
	searchConPropIIDMap =
	    new HashMap(101); // stores source con_long_prop_id and new concept_property_iid pairs

	// use con_long_prop_id when the source table has it
	con_long_prop_id_exists =
	    checkColumnExists(
		this.sourceConn,
		"dl_long_property_str",
		"con_long_prop_id");
	if (con_long_prop_id_exists) {
	    // This query replaces the dao SELECT so that the id comes first, ahead of concept gid,
	    // property gid and value.
	    strSrc =
		"select CON_LONG_PROP_ID, CON_GID, PROP_GID, VALUE from DL_LONG_PROPERTY_STR";
	}
	// drop constraints and index on this table during the copy
	boolean indexesExist =
	    getDropConstraintsIndexes(
		"dl_long_property_str",
		tableName,
		sourceConn,
		targetConn);

	// Constraints and indexes are touched only when getDropConstraintsIndexes reports them, so the
	// finally block restores exactly what was removed.
	if (indexesExist) {
	    enableConstraints(tableName, targetConn, false);
	    dropIndex(tableName);
	}
	try {
	copyTable(tableName, sourceConn, strSrc, targetConn, strTarget);
	} finally {
	if (indexesExist) {
	    enableConstraints(tableName, targetConn, true);
	    createIndex(false);
	}
	}
    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt)
	throws SQLException {

	// These start at -1, so an error before the row is read reports -1 for the source ids.
	int sConGid = -1;
	int sPropGid = -1;
	try {
	    if (con_long_prop_id_exists) {
		// select CON_LONG_PROP_ID, CON_GID, PROP_GID, VALUE
		int sConPropId = rs.getInt(1);
		sConGid = rs.getInt(2);
		sPropGid = rs.getInt(3);
		String value = rs.getString(4);

		// A source gid with no map entry causes a NullPointerException, which the generic catch
		// wraps in an SQLException naming both source ids.
		long targetConGID = ((Long) conceptGIDMap.get(new Integer(sConGid))).longValue();
		long targetPropGID = ((Long) propertyGIDMap.get(new Integer(sPropGid))).longValue();

		// Two separate calls give the archive row and the concept property different identifiers.
		long archIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
		long con_prop_iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
		pstmt.setLong(1, archIID);
		pstmt.setLong(2, versionGId);
		pstmt.setLong(3, getNotRetiredVersionGID());
		pstmt.setLong(4, con_prop_iid);
		pstmt.setLong(5, targetConGID);
		pstmt.setLong(6, targetPropGID);
		pstmt.setString(7, value);

		pstmt.executeUpdate();
		// Recorded after the insert succeeds, so only rows actually written appear in the map.
		searchConPropIIDMap.put(
		    new Integer(sConPropId),
		    new Long(con_prop_iid));
	    } else {
		// Without con_long_prop_id, the dao query is read as concept gid, property gid and value
		// in positions one to three, and no id mapping is kept.
		sConGid = rs.getInt(1);
		sPropGid = rs.getInt(2);
		String value = rs.getString(3);

		long targetConGID = ((Long) conceptGIDMap.get(new Integer(sConGid))).longValue();
		long targetPropGID = ((Long) propertyGIDMap.get(new Integer(sPropGid))).longValue();

		long archIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
		long con_prop_iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
		pstmt.setLong(1, archIID);
		pstmt.setLong(2, versionGId);
		pstmt.setLong(3, getNotRetiredVersionGID());
		pstmt.setLong(4, con_prop_iid);
		pstmt.setLong(5, targetConGID);
		pstmt.setLong(6, targetPropGID);
		pstmt.setString(7, value);

		pstmt.executeUpdate();
	    }
	} catch (SQLException sqle) {
	    throw sqle;
	} catch (Exception e) {
	    Categories.data().error(
		"Unable to copy data; source Concept: "
		    + sConGid
		    + " source propid: "
		    + sPropGid,
		e);
	    throw new SQLException(
		"unable to copy data "
		    + e.getMessage()
		    + "source Concept: "
		    + sConGid
		    + " source propid: "
		    + sPropGid);
	}
    }
}
