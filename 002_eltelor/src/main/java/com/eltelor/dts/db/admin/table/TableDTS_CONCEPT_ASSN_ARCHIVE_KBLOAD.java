/*
 * Loads concept associations from the source into DTS_CONCEPT_ASSN_ARCHIVE on the target,
 * translating the original from-concept, association and to-concept ids into GIDs. buildTable
 * fixes the table name and resets the duplicate set and the association-id map. It returns early
 * when the source has no dl_con_assn; otherwise it runs copyTable, which calls processResult for
 * each row, and then synchronises sequences. processResult needs conceptGIDMap and
 * associationGIDMap to already hold every referenced id. It records each new association instance
 * id in conAssoIIDMap under the original association id.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TableDTS_CONCEPT_ASSN_ARCHIVE_KBLOAD extends DTSBaseTable {
   private long targetGID;
   private Set duplicateConAssn;
   private boolean first = true;

/**
 * Constructor
 *
 */
   public TableDTS_CONCEPT_ASSN_ARCHIVE_KBLOAD() throws java.sql.SQLException {
      super();
   }


    protected void createIndex(boolean unique) throws java.sql.SQLException {
        SQL.createIndex(targetConn, "CON_ASSN_ARCH_ASSO_GID_IDX", 
	"DTS_CONCEPT_ASSN_ARCHIVE(ASSOCIATION_GID)", unique);
        SQL.createIndex(targetConn, "CON_ASSN_ARCH_FROM_CON_IDX", 
	"DTS_CONCEPT_ASSN_ARCHIVE(FROM_CONCEPT_GID)", unique);
        SQL.createIndex(targetConn, "CON_ASSN_ARCH_TO_CON_IDX", 
	"DTS_CONCEPT_ASSN_ARCHIVE(TO_CONCEPT_GID)", unique);
    }

    protected void dropIndex(String tableName) throws java.sql.SQLException {
	//drop indexes
        String param = dao.getStatement(tableName, "DROP_TABLE_INDEX1");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_TABLE_INDEX2");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_TABLE_INDEX3");
        dao.dropIndex(targetConn, param);
    }

   /**
    * The table argument is ignored; both statements and tableName are fixed to
    * DTS_CONCEPT_ASSN_ARCHIVE.
    */
   protected void buildTable(String table) throws java.sql.SQLException {

      tableName = "DTS_CONCEPT_ASSN_ARCHIVE";
      String sourceQuery = sourceDAO.getStatement("DTS_CONCEPT_ASSN_ARCHIVE", "SELECT");
      String TableStatement = dao.getStatement("DTS_CONCEPT_ASSN_ARCHIVE", "INSERT");
      duplicateConAssn = new HashSet();
      conAssoIIDMap = new HashMap(101);

	  // The maps are reset before this check, so when dl_con_assn is absent the run ends with an
	  // empty conAssoIIDMap and no sequence sync.
	  if(!SQL.checkTableExists(sourceConn, "dl_con_assn") ) {
	      return;
	  }
      boolean samehost = getDropConstraintsIndexes("dl_con_assn", tableName, sourceConn, targetConn);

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

      // Runs only after the copy and the constraint and index restore finish; an exception from
      // copyTable skips it.
      synchAllSequences();
      }

    protected void processResult(ResultSet rs, PreparedStatement pstmt)
                   throws java.sql.SQLException {
            try {
	      int oid, oid_from, oid_asso, oid_to;
	      oid = rs.getInt(1);
                oid_from = rs.getInt(2);
                oid_asso = rs.getInt(3);
                oid_to = rs.getInt(4);
                // The duplicate key joins the three ids with "x"; for example, from 12,
                // association 3 and to 40 give "12x3x40". The row's own id is not part of the key,
                // so of two rows with different ids and the same triple only the first is loaded.
                String originalhash = Integer.toString(oid_from)+"x"+
                                      Integer.toString(oid_asso)+"x"+ Integer.toString(oid_to);
                    if (duplicateConAssn.contains(originalhash)) {
                            Categories.data().info("Duplicate concept association found for CON_ASSN_ID=" + oid +
                                      ";Record is not loaded for CON_ASSN_ID=" + oid);
                            logDuplicateDebug(tableName + " " + originalhash);
                          return;
                     }
                  duplicateConAssn.add(originalhash);
                //Assign new GIDs
                long arch_iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
                // Two separate instance ids are drawn: one for the archive row and one for the
                // association instance, which is the value stored in conAssoIIDMap.
                long new_con_assn_iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
                // A missing id in either map makes the unboxing throw NullPointerException, which
                // is caught below and rethrown as SQLException, stopping the copy.
                long new_from_gid = ((Long)conceptGIDMap.get(new Integer(oid_from))).longValue();
                long new_asso_gid = ((Long)associationGIDMap.get(new Integer(oid_asso))).longValue();
                long new_to_gid = ((Long)conceptGIDMap.get(new Integer(oid_to))).longValue();

                // Set pstmt
                int col = 0;
                // Insert order: archive id, version, not-retired version, association instance id,
                // from GID, association GID, to GID.
                pstmt.setLong(++col, arch_iid);
                pstmt.setLong(++col, versionGId);
                pstmt.setLong(++col, getNotRetiredVersionGID());
		pstmt.setLong(++col, new_con_assn_iid);
		pstmt.setLong(++col, new_from_gid);
		pstmt.setLong(++col, new_asso_gid);
                pstmt.setLong(++col, new_to_gid);
		pstmt.executeUpdate();
		Integer conAssoIID = new Integer(oid);
                 conAssoIIDMap.put(conAssoIID, new Long(new_con_assn_iid));
               } catch (Exception e) {
                Categories.data().error("Unable to copy data", e);
                 throw new SQLException("unable to copy data " + e.getMessage());
               }
         }
}
