/*
 * Fills DTS_CONCEPT_ASSOCIATION from archive rows already in the target database for the current
 * version. buildTable does nothing when the source has no dl_con_assn. Otherwise it may disable
 * constraints and drop indexes, then runs copyTable with the target connection as both ends and
 * restores constraints and indexes in a finally block. processResult reorders each archive row
 * into the live table's column order.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableDTS_CONCEPT_ASSOCIATION_KBLOAD extends DTSBaseTable {

/**
 * Constructor
 *
 */
   public TableDTS_CONCEPT_ASSOCIATION_KBLOAD() throws java.sql.SQLException {
      super();
   }

    protected void createIndex(boolean unique) throws java.sql.SQLException {
      if (!skipConstraints()) {
	
        SQL.createIndex(targetConn, "con_assn_asso_gid_idx", 
	"DTS_CONCEPT_ASSOCIATION(ASSOCIATION_GID)", unique);
        SQL.createIndex(targetConn, "con_assn_from_con_idx", 
	"DTS_CONCEPT_ASSOCIATION(FROM_CONCEPT_GID)", unique);
        SQL.createIndex(targetConn, "con_assn_to_con_idx", 
	"DTS_CONCEPT_ASSOCIATION(TO_CONCEPT_GID)", unique);
      }
    }

    protected void dropIndex(String tableName) throws java.sql.SQLException {

      if (!skipConstraints()) {
	//drop indexes
        String param = dao.getStatement(tableName, "DROP_ASSO_GID_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_FROM_CON_INDEX");
        dao.dropIndex(targetConn, param);
        param = dao.getStatement(tableName, "DROP_TO_CON_INDEX");
        dao.dropIndex(targetConn, param);
      }
    }

   /**
    * The table argument is ignored; tableName is fixed to DTS_CONCEPT_ASSOCIATION.
    */
   protected void buildTable(String table) throws java.sql.SQLException {
      tableName = "DTS_CONCEPT_ASSOCIATION";

      // Only archive rows whose version_in equals versionGId are copied, so rows loaded under
      // other versions are left out.
      String sourceQuery = "select archive_iid, association_iid, from_concept_gid, association_gid, to_concept_gid " +
	 "from dts_concept_assn_archive where " +
	 " version_in = " + versionGId;
      // There is no column list, so the five parameters must follow the table's physical column
      // order.
      String TableStatement = "insert into DTS_CONCEPT_ASSOCIATION values (?,?,?,?,?)";

	  if(!SQL.checkTableExists(sourceConn, "dl_con_assn") ) {
	      return;
	  }

      // The source's dl_con_assn table decides whether constraints and indexes are dropped, even
      // though the data is read from the target.
      boolean samehost = getDropConstraintsIndexes("dl_con_assn", tableName, sourceConn, targetConn);

      if(samehost) {
	  enableConstraints(tableName, targetConn, false);
	 dropIndex(tableName);
      }

      try {
      copyTable(tableName, targetConn, sourceQuery, targetConn, TableStatement);
      } finally {

      if(samehost) {
	  enableConstraints(tableName, targetConn, true);
	 createIndex(false);
      }
      }
   }

    protected void processResult(ResultSet rs, PreparedStatement pstmt)
    throws java.sql.SQLException {
        try {
	  long long_oid = rs.getLong(1);
         long newassociation_iid = rs.getLong(2);
	  long new_from_gid = rs.getLong(3);
         long new_assn_gid = rs.getLong(4);
       long new_to_gid = rs.getLong(5);
       // The archive id from column 1 goes into the fifth parameter, after the association iid and
       // the three GIDs.
       pstmt.setLong(1, newassociation_iid);
       pstmt.setLong(2, new_from_gid);
       pstmt.setLong(3, new_assn_gid);
       pstmt.setLong(4, new_to_gid);
       pstmt.setLong(5, long_oid);
       pstmt.executeUpdate();
     } catch (Exception e) {
      Categories.data().error("Unable to copy data", e);
      throw new SQLException("unable to copy data " + e.getMessage());
     }
   }
}
