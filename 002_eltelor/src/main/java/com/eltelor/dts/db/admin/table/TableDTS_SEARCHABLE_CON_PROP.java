/*
 * Refills the live searchable concept property table from its archive table for the current
 * version, with both tables on the target connection. buildTable asks whether constraints and
 * indexes should be removed. If so, it disables the constraints and drops both indexes, runs
 * copyTable, and in a finally block re-enables the constraints and recreates the indexes even when
 * the copy fails. copyTable passes each archive row to processResult, which reorders the columns
 * for the insert statement. getExportStatement limits exported rows to concept gids inside the
 * namespace's gid range.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *<br>Purpose: DB Restore
 *<br>This class copies the data in the DTS_SEARCHABLE_CON_PROP_ARCH table to the
 * DTS_SEARCHABLE_CON_PROP table of the destination database.
 *<br>The following assumption is made:
 *<br>dst.DTS_SEARCHABLE_CON_PROP_ARCH is populated
 */
public class TableDTS_SEARCHABLE_CON_PROP extends DTSBaseTable
{
    /**
     *  Constructor, parameter-free.
     * @throws SQLException
     */
    public TableDTS_SEARCHABLE_CON_PROP() throws SQLException
    {}
     /**
      * Creates the table through createTableWithSequence instead of the base table creation.
      */
     public void createTable(String table)
        throws SQLException
    {
        createTableWithSequence(table);
    }

    protected void createIndex(boolean verbose)
        throws SQLException
    {
        // Builds the two single-column indexes, on concept gid and on property gid, that dropIndex
        // removes.
        SQL.createIndex(targetConn,
                        "dts_search_prop_cgid_idx",
                        "DTS_Searchable_Con_Prop(CONCEPT_GID)",
                        verbose);
        SQL.createIndex(targetConn,
                        "dts_search_prop_pgid_idx",
                        "DTS_Searchable_Con_Prop(PROPERTY_GID)",
                        verbose);
    }

    protected void dropIndex(String table)
        throws SQLException
    {
        // The drop statements come from the dao, keyed by the table name passed in.
        String dropIndex = dao.getStatement(table, "DROP_CGID_INDEX");
        dao.dropIndex(targetConn, dropIndex);

        dropIndex = dao.getStatement(table, "DROP_PGID_INDEX");
        dao.dropIndex(targetConn, dropIndex);
    }

    protected String getExportStatement(String tableName)
    {
        // Element 0 is the lowest gid of the namespace and element 1 the highest. Both bounds are
        // inclusive in the filter below.
        long[] maxMinNamespaceValues = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
        long min = maxMinNamespaceValues[0];
        long max = maxMinNamespaceValues[1];
        return "SELECT * FROM " + tableName + " " +
               "WHERE ( CONCEPT_GID >= " + min + ") AND " +
               "(CONCEPT_GID <= " + max + ")";
    }

    protected void buildTable(String tableName) throws SQLException
    {
        this.tableName = tableName;

        // Only archive rows entered in the current version are copied; this query has no namespace
        // filter.
        String strSrc = "SELECT" +
                  " archive_iid, concept_gid, property_gid, value, concept_property_iid " +
                  " FROM DTS_SEARCHABLE_CON_PROP_ARCH where " +
                  " version_in = " + versionGId;
        String strTarget = dao.getStatement(tableName, "INSERT");
        // The archive table and the live table are both checked on the target connection.
        boolean indexesExist = getDropConstraintsIndexes("DTS_SEARCHABLE_CON_PROP_ARCH", "DTS_Searchable_Con_Prop", targetConn, targetConn);
        if(indexesExist)
        {
           enableConstraints(tableName, this.targetConn, false);
           dropIndex(tableName);
        }
        try {
        copyTable("DTS_Searchable_Con_Prop", targetConn, strSrc, targetConn, strTarget);
        } finally {
        if(indexesExist)
        {
           enableConstraints(tableName, this.targetConn, true);
           createIndex(false);
        }
        }
    }

    protected void processResult(ResultSet rs, PreparedStatement pstmt)
        throws SQLException
    {
        // These start at -1, so a failure before the row is read reports -1 in the error message.
        long conID = -1;
        long propID = -1;
        try
        {
           long archIID = rs.getLong(1);
           conID = rs.getLong(2);
           propID = rs.getLong(3);
           String sVal = rs.getString(4);
           long con_prop_iid=rs.getLong(5);
           // The select order is archive iid, concept, property, value, property iid. The insert
           // wants the property iid first and the archive iid last, so positions 1 and 5 are
           // swapped.
           pstmt.setLong(1, con_prop_iid);
           pstmt.setLong(2, conID);
           pstmt.setLong(3, propID);
           pstmt.setString(4, sVal);
           pstmt.setLong(5, archIID);

           pstmt.executeUpdate();
        }
        catch(SQLException sqle)
        {
              // SQL errors pass through unchanged. Only other exceptions are logged and wrapped
              // with the concept and property ids.
              throw sqle;
        }
        catch (Exception e)
        {
              Categories.data().error("Unable to copy data; Concept: "
                                      + conID
                                      + " property propid: "
                                      + propID,
                                      e);
              throw new SQLException("unable to copy data "
                                     + e.getMessage()+
                                     "Concept: "
                                     + conID
                                     + " property propid: "
                                     + propID);
        }
    }


}
