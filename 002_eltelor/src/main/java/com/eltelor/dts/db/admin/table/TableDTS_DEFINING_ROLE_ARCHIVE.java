/*
 * Fills DTS_DEFINING_ROLE_ARCHIVE on targetConn from DL_DEFINING_ROLE on sourceConn, stamping each
 * copied row with the current version. buildTable may disable constraints and drop the three
 * indexes, then calls the column-mapping copyTable with five source columns, nine target columns
 * and their types. Its finally block restores constraints and indexes even if copying fails.
 * processResult turns the source's integer ids into gids through conceptGIDMap and roleGIDMap, and
 * draws two fresh instance identifiers per row.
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
import java.util.HashSet;
import java.util.Set;

public class TableDTS_DEFINING_ROLE_ARCHIVE extends DTSBaseTable {

    private boolean con_role_id_exists = false;

    private Set duplicate;

    public TableDTS_DEFINING_ROLE_ARCHIVE() throws SQLException {
    }
    /**
     * creates the DTS_DEFINING_ROLE_ARCHIVE indexes
     * @throws SQLException on error
     */
    protected void createIndex(boolean parallel) throws SQLException {

        // Builds the same index set as the live defining-role table, on the archive's concept,
        // role and value concept gid columns. dropIndex removes them through statements keyed by
        // table name.
        SQL.createIndex(targetConn, "dts_def_role_archive_con_idx", "dts_defining_role_archive(CONCEPT_GID)", parallel);
        SQL.createIndex(targetConn, "dts_def_role_archive_role_idx", "dts_defining_role_archive(ROLE_GID)", parallel);
        SQL.createIndex(targetConn, "dts_def_role_archive_vcid_idx", "dts_defining_role_archive(VALUE_CONCEPT_GID)", parallel);
    }

    /**
     * Drops the DTS_DEFINING_ROLE_ARCHIVE indexes
     * @throws SQLException on error
     */
    protected void dropIndex(String tableName) throws SQLException {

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

        // Index 0 is the namespace minimum and index 1 the maximum. For 500 and 899 the filter
        // keeps rows with 500 <= CONCEPT_GID <= 899.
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

         String sourceStatmentTable = "DL_DEFINING_ROLE";
         String targetStatmentTable = "DTS_DEFINING_ROLE_ARCHIVE";

        duplicate = new HashSet();

        boolean indexCheck = getDropConstraintsIndexes(sourceStatmentTable, targetStatmentTable, sourceConn, targetConn);

        //check if the constraints and index need to be dropped
        if (indexCheck) {

            //    disable constraint
            enableConstraints(tableName, targetConn, false);

            //     drop index
            dropIndex(tableName);
        }

        // processResult reads the source columns by position 1 to 5 in this order, so the third is
        // MODIFIER_ID and the fourth VALUE_GID. The target order fixes the parameter positions 1
        // to 9 that processResult sets. The one type array is passed for both the source and the
        // target type arguments.
        String[] sourcecolumnnames = {"CON_GID", "ROLE_GID", "MODIFIER_ID", "VALUE_GID", "ROLEGROUP"};
        String[] targetcolumnnames = {"ARCHIVE_IID", "VERSION_IN", "VERSION_OUT", "CONCEPT_GID", "ROLE_GID", "VALUE_CONCEPT_GID", "MODIFIER_ID", "ROLEGROUP", "ROLE_IID"};
        String[] targettype = {"Long", "Long", "Long", "Int", "Int", "Int", "Int", "Int", "Long"};

        try {
           copyTable(sourceStatmentTable, targetStatmentTable, sourcecolumnnames, targetcolumnnames,
                    targettype, targettype, new HashMap
                    ());
        } finally {

        if (indexCheck) {

            //    enable constraint
            enableConstraints(tableName, targetConn, true);

            //    create index
            createIndex(false);
        }
        }
    }

    protected void processResult(String[] sourcecolumnnames, String[] targetcolumnnames, ResultSet set, PreparedStatement ps, String tableName)
		throws SQLException {

          int lastConceptId = -1;
          int lastRoleId = -1;
          int lastValueId = -1;
         

		try {
		
                     int conceptId = set.getInt(1);
                     int roleId = set.getInt(2);
                     int modifierId = set.getInt(3);
                     int valueConceptId = set.getInt(4);
                     int roleGroup = set.getInt(5);
                     // If a source id is missing from either map, the lookup yields null and
                     // longValue() throws a NullPointerException. The catch below logs it and
                     // rethrows it as SQLException.
                     long conceptGid = ((Long)conceptGIDMap.get(new Integer(conceptId))).longValue();
                     long valueConceptGid = ((Long)conceptGIDMap.get(new Integer(valueConceptId))).longValue();
                     long roleGid = ((Long)roleGIDMap.get(new Integer(roleId))).longValue();

                    // Two separate identifiers are drawn for each row: the first becomes
                    // ARCHIVE_IID and the second ROLE_IID.
                    long globalUniqueInstanceIdentifier = getGlobalUniqueInstanceIdentifier(nameSpaceId, this.tableName);

                    long roleId2 = getGlobalUniqueInstanceIdentifier(nameSpaceId, this.tableName);

                    ps.setLong(1, globalUniqueInstanceIdentifier);

                    // VERSION_IN gets versionGId, which is the value TableDTS_DEFINING_ROLE later
                    // selects on when it rebuilds the live table.
                    ps.setLong(2, versionGId);

                    ps.setLong(3, getNotRetiredVersionGID());

                    ps.setLong(4, conceptGid);

                    ps.setLong(5, roleGid);

                    ps.setLong(6, valueConceptGid);

                    ps.setInt(7, modifierId);

                    ps.setInt(8, roleGroup);

                    ps.setLong(9, roleId2);
         
                    ps.executeUpdate();
		
		
		}
		catch(Exception e) {
	                           // Any failure, including a missing gid mapping or a rejected
	                           // insert, is logged with its stack trace and rethrown as
	                           // SQLException carrying only the message text.
	                           Categories.data().error("Unable to copy data", e);
	                           throw new SQLException("unable to copy data " + e.getMessage());

		}

	}


}
