package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rebuilds DTS_DIRECT_SUPS from the DTS_DIRECT_SUPS_ARCHIVE rows whose version_in equals the
 * current version, and adds its rows to the stated defining concepts (DTS_DEFINING_CONCEPT).
 * All of this runs on targetConn.
 */
public class TableDTS_DIRECT_SUPS extends  DTSBaseTable {

    public TableDTS_DIRECT_SUPS() throws SQLException {

    }

    /**
     * creates the direct_sups index
     * @throws SQLException on error
     */
    protected void createIndex(boolean parallel) throws SQLException {

        SQL.createIndex(targetConn, "dts_direct_sups_cid_idx", "DTS_DIRECT_SUPS(CONCEPT_GID)", parallel);
        SQL.createIndex(targetConn, "dts_direct_sups_sid_idx", "DTS_DIRECT_SUPS(SUPERCONCEPT_GID)", parallel);
    }

    /**
     * Drops the direct_sups indexes
     * @throws SQLException on error
     */
    protected void dropIndex(String tableName) throws SQLException {

        String s = dao.getStatement(tableName, "DROP_CID_INDEX");
        dao.dropIndex(targetConn, s);
        s = dao.getStatement(tableName, "DROP_SID_INDEX");
        dao.dropIndex(targetConn, s);
    }

    /**
     * get the rows from source and stick it
     */
	protected void buildTable(String tableName) throws SQLException {

        String sourceStatmentTable = "DTS_DIRECT_SUPS_ARCHIVE";
        String targetStatmentTable = "DTS_DIRECT_SUPS";

          //the select statement reading the current version from the archive
        String s = "select archive_iid, concept_gid, superconcept_gid, namespace_id from " + sourceStatmentTable + " where version_in = " + versionGId;

          //the insert statement for import
         String ns = "insert into "+ targetStatmentTable + " values (?,?,?,?)";

            boolean indexCheck = getDropConstraintsIndexes(sourceStatmentTable, tableName, targetConn, targetConn);

        //check if the constraints and index need to be dropped
        if (indexCheck) {

            //    disable constraint
            enableConstraints(tableName, targetConn, false);

            //     drop index
            dropIndex(tableName);
        }


        // Constraints and indexes are off only between these two checks. They are restored
        // even when copyTable fails.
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

        // the loaded hierarchy is the stated definition that classification starts from
        dao.executeUpdate(targetConn, dao.getStatement(tableName, "INSERT_DEFINING_CONCEPTS"));



    }

    /**
     * The insert has no column list, so the order is positional. concept_gid moves to position 1,
     * superconcept_gid to 2 and archive_iid (select column 1) to 3.
     */
    protected void processResult(ResultSet set, PreparedStatement ps)
		throws SQLException {

		try {

                             long archiveIid = set.getLong(1);
                             long conceptGid = set.getLong(2);
                             long superconceptGid = set.getLong(3);
                             // The namespace is taken from each archive row, not from nameSpaceId,
                             // so every row keeps the namespace it was archived with.
                             int rowNamespaceId = set.getInt(4);


                             ps.setLong(1, conceptGid);


                             ps.setLong(2, superconceptGid);


                             ps.setLong(3, archiveIid);

                             ps.setInt(4, rowNamespaceId);
   
                             ps.executeUpdate();


		}
		catch(Exception e) {
	                           // Every failure is rethrown as an SQLException that carries only
	                           // the original message.
	                           Categories.data().error("Unable to copy data", e);
	                           throw new SQLException("unable to copy data " + e.getMessage());

		}

	}



}
