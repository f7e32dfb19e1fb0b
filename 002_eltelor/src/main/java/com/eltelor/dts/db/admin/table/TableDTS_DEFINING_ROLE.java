/*
 * Rebuilds DTS_DEFINING_ROLE on targetConn from the DTS_DEFINING_ROLE_ARCHIVE rows whose
 * version_in equals versionGId. buildTable builds the select and the seven-parameter insert, and
 * asks getDropConstraintsIndexes whether to switch constraints off and drop the three indexes. It
 * then passes both statements to the inherited copyTable, and processResult binds one selected row
 * onto the insert. getExportStatement separately limits an export to the concept gids of the
 * current namespace, and dropIndex removes the same three indexes that createIndex rebuilds.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

public class TableDTS_DEFINING_ROLE extends DTSBaseTable {

    Set duplicate;

    public TableDTS_DEFINING_ROLE() throws SQLException {

    }
    /**
     * creates the DTS_DEFINING_ROLE indexes
     * @throws SQLException on error
     */
    protected void createIndex(boolean parallel) throws SQLException {

        // Builds one index per gid column. The parallel flag goes straight to SQL.createIndex, and
        // buildTable always passes false.
        SQL.createIndex(targetConn, "dts_defining_role_con_idx", "dts_defining_role(CONCEPT_GID)", parallel);
        SQL.createIndex(targetConn, "dts_defining_role_role_idx", "dts_defining_role(ROLE_GID)", parallel);
        SQL.createIndex(targetConn, "dts_defining_role_vcid_idx", "dts_defining_role(VALUE_CONCEPT_GID)", parallel);
    }

    /**
     * Drops the DTS_DEFINING_ROLE indexes
     * @throws SQLException on error
     */
    protected void dropIndex(String tableName) throws SQLException {

        // Each drop statement is looked up by key for the given table name, one for each index
        // that createIndex builds, so the two methods must stay in step when an index is added or
        // renamed.
        String s = dao.getStatement(tableName, "DROP_CON_INDEX");
        dao.dropIndex(targetConn, s);
        s = dao.getStatement(tableName, "DROP_ROLE_INDEX");
        dao.dropIndex(targetConn, s);
        s = dao.getStatement(tableName, "DROP_VCID_INDEX");
        dao.dropIndex(targetConn, s);
    }

    /**
     * builds the export select limited to the namespace gid range
     */
    protected String getExportStatement(String tableName) {

        // Index 0 holds the minimum and index 1 the maximum. For a range of 1000 to 1999 on
        // DTS_DEFINING_ROLE the result is "SELECT * FROM DTS_DEFINING_ROLE WHERE ( CONCEPT_GID >=
        // 1000) AND (CONCEPT_GID <= 1999)", with both ends included.
        long[] maxAndMinGid = GidGenerator.getNamespaceMaxAndMinGID(nameSpaceId, localNamespaceFlag);
        long minGid = maxAndMinGid[0];
        long maxGid = maxAndMinGid[1];

        StringBuffer b = new StringBuffer();
        b.append("SELECT * FROM ").append(tableName);
        b.append(" WHERE ( CONCEPT_GID >= ").append(minGid);
        b.append(") AND (CONCEPT_GID <= ").append(maxGid);
        b.append(")");

        return b.toString();
	}


    /**
     * get the rows from source and stick it
     */
	protected void buildTable(String tableName) throws SQLException {

		this.tableName = tableName;

            //the select statement for export
        String s = "select archive_iid, concept_gid, role_gid, value_concept_gid, modifier_id, rolegroup, role_iid from DTS_DEFINING_ROLE_ARCHIVE where version_in = " + versionGId;

          //the insert statement for import
          String ns = "insert into DTS_DEFINING_ROLE values (?,?,?,?,?,?,?)";

            // Both tables are read and written through targetConn, so the archive rows for
            // versionGId must already be in the target database.
            boolean indexCheck = getDropConstraintsIndexes("DTS_DEFINING_ROLE_ARCHIVE", tableName, targetConn, targetConn);

        //check if the constraints and index need to be dropped
        if (indexCheck) {

            //    disable constraint
            enableConstraints(tableName, targetConn, false);

            //     drop index
            dropIndex(tableName);
        }


        // Constraints and indexes are off only for the copy. They are restored even when
        // copyTable fails.
        try {
        copyTable(tableName, targetConn, s,
                                targetConn, ns);
        } finally {

        if (indexCheck) {

            //    enable constraint
            enableConstraints(tableName, targetConn, true);

            //    create index
            createIndex(false);
        }
        }
    }

    protected void processResult(ResultSet set, PreparedStatement ps)
		throws SQLException {

		try {
                    // Columns are read in select order, and rolegroup is read as an int and
                    // widened to long. The select lists archive_iid first and role_iid last, while
                    // the insert puts role_iid in its first parameter and archive_iid in its
                    // seventh.
                    long archiveIid = set.getLong(1);
                    long conceptGid = set.getLong(2);
                    long roleGid = set.getLong(3);
                    long valueConceptGid = set.getLong(4);
                    long modifierId = set.getLong(5);
                    long roleGroup = set.getInt(6);
                    ps.setLong(1, set.getLong(7));


                    ps.setLong(2, conceptGid);


                    ps.setLong(3, roleGid);

                    ps.setLong(4, valueConceptGid);


                    ps.setLong(5, modifierId);

                    ps.setLong(6, roleGroup);
                    ps.setLong(7, archiveIid);

                    ps.executeUpdate();


		}
		catch(Exception e) {
	                           Categories.data().error("Unable to copy data", e);
	                           throw new SQLException("unable to copy data " + e.getMessage());

		}

	}



}
