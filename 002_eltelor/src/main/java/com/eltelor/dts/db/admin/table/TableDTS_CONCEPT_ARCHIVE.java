/*
 * Copies concept rows from the source DL_CONCEPT query into DTS_CONCEPT_ARCHIVE on the target
 * connection, giving each row a new archive id and a global id built from the namespace and the
 * original concept id. buildTable resets the per-run duplicate sets and the concept-id-to-GID map.
 * When getDropConstraintsIndexes allows it, buildTable also disables constraints and drops
 * indexes, then hands control to copyTable, which calls processResult for each source row.
 * processResult skips rows whose id, code or name was already seen, and records each inserted
 * concept in conceptGIDMap so later loaders can translate concept ids into GIDs.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TableDTS_CONCEPT_ARCHIVE extends DTSBaseTable {
   private long targetGID = 0;
   private Set duplicateId;
   private Set duplicateCode;
   private Set duplicateName;
   private boolean first = true;
   
   

/**
 * Constructor
 *
 */
   public TableDTS_CONCEPT_ARCHIVE() throws java.sql.SQLException {
      super();
   }
   
    /**
     * Rebuilds the six lookup indexes on DTS_CONCEPT_ARCHIVE; buildTable passes false, so after a
     * load they come back as non-unique indexes.
     */
    protected void createIndex(boolean unique) throws java.sql.SQLException {
        SQL.createIndex(targetConn, "dts_con_arch_id_idx", 
	"DTS_CONCEPT_ARCHIVE(ID)", unique);
        SQL.createIndex(targetConn, "dts_con_arch_code_idx", 
	"DTS_CONCEPT_ARCHIVE(CODE)", unique);
        SQL.createIndex(targetConn, "dts_con_arch_name_idx", 
	"DTS_CONCEPT_ARCHIVE(name)", unique);
        SQL.createIndex(targetConn, "dts_con_arch_nmsp_idx", 
	"DTS_CONCEPT_ARCHIVE(namespace_id)", unique);
        SQL.createIndex(targetConn, "dts_con_arch_kind_idx", 
	"DTS_CONCEPT_ARCHIVE(KIND_GID)", unique);
        SQL.createIndex(targetConn, "dts_con_arch_value_u_idx", 
	"DTS_CONCEPT_ARCHIVE(VALUE_U)", unique);

    }

    /**
     * Looks up six named DROP statements for the table in the target DAO and runs each in turn on
     * the target connection.
     */
    protected void dropIndex(String tableName) throws java.sql.SQLException {
	//drop indexes
        String param = dao.getStatement(tableName, "DROP_ID_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_CODE_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_NAME_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_NMSP_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_KIND_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_VALUE_U_INDEX");
        dao.dropIndex(targetConn, param);
    }

   protected void buildTable(String tableName) throws java.sql.SQLException {
      this.tableName = tableName;
      // conceptGIDMap is replaced on each run and seeded with 0 -> 0, so a lookup of concept id 0
      // resolves to GID 0 instead of returning nothing.
      conceptGIDMap = new HashMap(11111);

      duplicateId = new HashSet();
      duplicateCode = new HashSet();
      duplicateName = new HashSet();
      Integer nullFrom = new Integer(0);
      Long nullVal = new Long(0);
      conceptGIDMap.put(nullFrom, nullVal);

      String sourceQuery = sourceDAO.getStatement(tableName, "SELECT");
      String TableStatement = dao.getStatement(tableName, "INSERT");

      // Constraints are disabled and indexes dropped only when getDropConstraintsIndexes returns
      // true; the finally block restores them even if copyTable throws.
      boolean samehost = getDropConstraintsIndexes("DL_CONCEPT", tableName, sourceConn, targetConn);

      if(samehost) {
         enableConstraints(tableName, targetConn, false);
	 dropIndex(tableName);
      }

      try {
      copyTable(tableName, sourceConn, sourceQuery, targetConn, TableStatement);
      } finally {

      if(samehost) {
	  enableConstraints(tableName, targetConn, true);
	 createIndex(false);
      }
      }
   }

    /**
     * Expected SELECT column layout: 1 original id, 2 the id used as the conceptGIDMap key, 3
     * code, 4 name, 5 kind id, 6 value.
     */
    protected void processResult(ResultSet rs, PreparedStatement pstmt)
    throws java.sql.SQLException {
        try {
            int originalId = rs.getInt(1);
	    int fromId = rs.getInt(2);
            String dtsCode = rs.getString(3);
            String dtsName = rs.getString(4);

            Integer originalIdVal = new Integer(originalId);

            if (duplicateId.contains(originalIdVal)) {
               logDuplicateInfo(tableName + " there is a duplicate id");
 	       logDuplicateDebug(tableName + " " + originalIdVal);
               return;
            }
            // The id is recorded before the code and name checks, so a row rejected for a
            // duplicate code or name still marks its id as seen, and a later row with that id is
            // skipped too.
            duplicateId.add(originalIdVal);

            if (duplicateCode.contains(dtsCode)) {
               logDuplicateInfo(tableName + " there is a duplicate code");
 	       logDuplicateDebug(tableName + " " + dtsCode);
               return;
            }
            duplicateCode.add(dtsCode);

            if (duplicateName.contains(dtsName)) {
                logDuplicateInfo(tableName + " there is a duplicate name");
		logDuplicateDebug(tableName + " " + dtsName);
                return;
            }
            duplicateName.add(dtsName);

	    int kindId;
	    kindId = rs.getInt(5);

	    long archGid = 0;
            // Set arch_gid
            archGid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	    // Each row draws a fresh archive id from getGlobalUniqueInstanceIdentifier, while the
	    // target GID is computed by GidGenerator from the namespace and the original id rather
	    // than drawn from a sequence.
	    targetGID = GidGenerator.getGID(nameSpaceId, originalId);

            int col=0;
            pstmt.setLong(++col, archGid); // arch_gid
            pstmt.setLong(++col, versionGId); //versionGID
            pstmt.setLong(++col, getNotRetiredVersionGID()); //not_retired_version_in
            pstmt.setLong(++col, targetGID); //target_gid
            pstmt.setInt(++col, originalId); // originalID
            pstmt.setString(++col, dtsCode); // code
            pstmt.setString(++col, dtsName); // name
            pstmt.setInt(++col, nameSpaceId); // namespaceId

            // wasNull refers to the last column read from rs, column 5 (kind), because the pstmt
            // setters do not read rs. A NULL kind is written as NUMERIC NULL. A non-NULL kind of 0
            // is replaced by this concept's entry in completeKindGIDMap, then translated through
            // kindGIDMap. A missing entry in either map throws NullPointerException, which the
            // catch rethrows as SQLException.
            if (!rs.wasNull()) {
		if( kindId == 0) {
		    kindId = ((Integer)completeKindGIDMap.get(new Integer(originalId))).intValue();
	 	    
		}
		Long dtsKindGID  = (Long)kindGIDMap.get(new Integer(kindId));
                pstmt.setLong(++col, dtsKindGID.longValue());
            } else {
                pstmt.setNull(++col, Types.NUMERIC);
            }
            pstmt.setString(++col, rs.getString(6)); //value1
            // VALUE_U receives the concept name again, not column 6.
            pstmt.setString(++col, dtsName); //value_u
            pstmt.executeUpdate();

	    Integer conceptIdKey = new Integer(fromId);
            // Keyed by column 2 (fromId), not the original id; for example, a row with fromId 17
            // maps 17 to its new target GID.
            conceptGIDMap.put(conceptIdKey, new Long(targetGID));

        } catch (Exception e) {
            // Any failure, including the map lookups above, is logged with its stack trace and
            // rethrown as SQLException carrying only the message.
            Categories.data().error("Unable to copy data", e);
            throw new SQLException("unable to copy data " + e.getMessage());
        }
    }

}
