/*
 * Copies direct superconcept pairs from sourceConn into DTS_DIRECT_SUPS_ARCHIVE on targetConn for
 * the current version. buildTable takes the select from sourceDAO and the insert from dao, resets
 * the duplicate set, may switch constraints and indexes off, and runs copyTable, restoring them in
 * a finally block. processResult skips any concept and superconcept pair already seen in this
 * build, translates both ids through conceptGIDMap and writes a versioned row. Because the
 * duplicate set carries across rows, buildTable must run before processResult.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class TableDTS_DIRECT_SUPS_ARCHIVE extends  DTSBaseTable {

    /**
     * Holds the "conceptId superconceptId" keys already seen. It is null until buildTable creates
     * it, and each build makes a new set, so pairs from an earlier build are not counted as
     * duplicates.
     */
    Set duplicate;

    public TableDTS_DIRECT_SUPS_ARCHIVE() throws SQLException {

    }

    /**
     * creates the direct_sups archive indexes
     * @throws SQLException on error
     */
    protected void createIndex(boolean parallel) throws SQLException {

        SQL.createIndex(targetConn, "dts_direct_sups_arch_cid_idx", "DTS_DIRECT_SUPS_ARCHIVE(CONCEPT_GID)", parallel);
        SQL.createIndex(targetConn, "dts_direct_sups_arch_sid_idx", "DTS_DIRECT_SUPS_ARCHIVE(SUPERCONCEPT_GID)", parallel);
    }

    /**
     * Drops the direct_sups archive indexes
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

		this.tableName = tableName;

              //the select statement for export
        String s = sourceDAO.getStatement(tableName, "SELECT");

          //the insert statement for import
         String ns = dao.getStatement(tableName, "INSERT");

        duplicate = new HashSet();

        // The constraint and index decision compares the source table DIRECT_SUPS on sourceConn
        // with the target table on targetConn.
        boolean indexCheck = getDropConstraintsIndexes("DIRECT_SUPS", tableName, sourceConn, targetConn);

        //check if the constraints and index need to be dropped
        if (indexCheck) {

            //    disable constraint
            enableConstraints(tableName, targetConn, false);

            //     drop index
            dropIndex(tableName);
        }


        try {
        copyTable(tableName, sourceConn, s,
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

    public void processResult(ResultSet set, PreparedStatement ps)
		throws SQLException {

		try {

                    int conceptId = set.getInt(1);

                    int superconceptId = set.getInt(2);

                    // The space keeps pairs apart: (1, 27) gives "1 27" and (12, 7) gives "12 7",
                    // which plain concatenation would both turn into "127".
                    String pairKey = "" + conceptId + " " + superconceptId;

                    if (duplicate.contains(pairKey)) {

                         logDuplicateInfo(tableName + " there is a duplicate information");
                         logDuplicateDebug(tableName + " " + pairKey);
                    }

                    else {

                        // The pair is recorded before its gids are checked, so a pair skipped for
                        // a missing gid is still reported as a duplicate if it appears again. An
                        // instance identifier is also drawn for rows that are then skipped.
                        duplicate.add(pairKey);

                    long globalUniqueInstanceIdentifier = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

                    Long conceptGidObject = (Long)conceptGIDMap.get(new Integer(conceptId));

                    long conceptGid = -1;

                    if (conceptGidObject != null) {
                        conceptGid = conceptGidObject.longValue();
                    }

                    Long superconceptGidObject = (Long)conceptGIDMap.get(new Integer(superconceptId));

                    long superconceptGid = -1;

                    if (superconceptGidObject != null) {
                        superconceptGid = superconceptGidObject.longValue();
                    }

                    // rows whose concepts have no gid are skipped
                    if (conceptGid >= 0 && superconceptGid >= 0) {

                        ps.setLong(1, globalUniqueInstanceIdentifier);

                        ps.setLong(2, versionGId);

                        ps.setLong(3, getNotRetiredVersionGID());

                        ps.setLong(4, conceptGid);

                        ps.setLong(5, superconceptGid);

                        // The namespace column takes the build's nameSpaceId, not a value from the
                        // source row.
                        ps.setInt(6, nameSpaceId);


                        ps.executeUpdate();
                    }

                }
		}
		catch(Exception e) {
	                           Categories.data().error("Unable to copy data", e);
	                           throw new SQLException("unable to copy data " + e.getMessage());

		}

	}



}
