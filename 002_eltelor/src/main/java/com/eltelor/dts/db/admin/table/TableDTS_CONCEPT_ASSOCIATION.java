/*
 * Rebuilds DTS_CONCEPT_ASSOCIATION rows for mapping associations from archive rows already in the
 * target database, then builds the matching qualified-association archive and table entries. For
 * each DBAdminArg in TableDTS_CONCEPT_ASSN_ARCHIVE.mappingList, buildTable finds or creates a
 * "Mapping Category" qualifier type for the association namespace. It then copies that
 * association's archive rows within the target connection through copyTable and processResult.
 * Finally it passes a query over the copied rows, plus a parameter map, to the two
 * qualified-association loaders. Constraints and indexes stay disabled for the whole loop and are
 * restored afterwards.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

public class TableDTS_CONCEPT_ASSOCIATION extends DTSBaseTable {
   private String mappingStr = "Mapping Category";
   private long qualGID = -1;

/**
 * Constructor
 *
 */
   public TableDTS_CONCEPT_ASSOCIATION() throws java.sql.SQLException {
      super();
      tableName = "TableDTS_CONCEPT_ASSOCIATION";
   }

   /**
    * Building is allowed only when namespaceType equals "O", ignoring case; any other value
    * returns false.
    */
   protected boolean isOKToBuild(String vendor) throws java.sql.SQLException{ 
       //Check whether namespace is "O" type or not
       if(!namespaceType.equalsIgnoreCase("O"))
           return false;
       
       return true;
       
   }
   
    protected void createIndex(boolean unique) throws java.sql.SQLException {
      // Both index methods do nothing when skipConstraints() is true.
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

   protected void buildTable(String tableName) throws java.sql.SQLException {

      this.tableName = tableName;
      // Constraints are disabled and indexes dropped here with no same-host check.
      enableConstraints(tableName, targetConn, false);

      dropIndex(tableName);

      List l = TableDTS_CONCEPT_ASSN_ARCHIVE.mappingList;
      int arraySize = l.size();

      java.sql.Statement stmt = targetConn.createStatement();

      PreparedStatement pstmt = null;

      long qualGid = -1;
      long long_min =-1, long_max=-1;

     try {

      for(int i = 0; i < arraySize; i++) {
         DBAdminArg arg = (DBAdminArg)l.get(i);
         long versionId = arg.versionId;
	 int nms = arg.sourceNameSpaceId;
	 int namespaceID = arg.associationNameSpaceId;
	  // The association GID is parsed from the asscGID property on every iteration; a missing or
	  // non-numeric value makes Long.parseLong throw NumberFormatException.
	  long myassociationGID = Long.parseLong(getProperty("asscGID"));
         String sourceID = arg.sourceProperty;
         String longAtt = arg.targetProperty;

	 // Calculate which qualifier to use
	 qualGid = addQualifierType(namespaceID);

 	 // Calculate the gid range of the source namespace
	 long[] arrayofGIDs = GidGenerator.getNamespaceMaxAndMinGID(nms, localNamespaceFlag);
	 long_min = arrayofGIDs[0];
	 long_max = arrayofGIDs[1];

	 // Move the data over
	   String fromSQL = "select ARCHIVE_IID, ASSOCIATION_IID, FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID " +
	     "from DTS_CONCEPT_ASSN_ARCHIVE where version_in = " + versionId + " and " +
	     " association_gid = " + myassociationGID + " and archive_iid >= " +
	       TableDTS_CONCEPT_ASSN_ARCHIVE.startingIID;
	   // Source and target are both targetConn. Archive rows for this version and association
	   // whose archive_iid is at least startingIID are copied into the live table, and
	   // processResult reorders their columns.
	   copyTable(tableName, targetConn, fromSQL, targetConn, "insert into DTS_CONCEPT_ASSOCIATION  " +
		       "(ASSOCIATION_IID, FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID, CUR_ARCHIVE_IID) " +
		       "values (?,?,?,?,?)");

      // Select the copied associations
         String sqlStatement = "select association_iid, from_concept_gid from dts_concept_association " +
                         "where association_gid = " + myassociationGID + " and cur_archive_iid >= " +
		       TableDTS_CONCEPT_ASSN_ARCHIVE.startingIID;
	 Categories.dataDb().debug("Executing [" + sqlStatement + "]");

         // The prepared query is handed to the qualified archive loader unexecuted; it selects the
         // association iid and from-concept GID of the rows just copied.
         pstmt = targetConn.prepareStatement(sqlStatement);

         //build the qualified association archive and table entries
         HashMap aMap = new HashMap();
         // Both qualified loaders read this parameter map, so the keys must stay spelled as here.
         aMap.put("qualGid", new Long(qualGid));
         aMap.put("versionId", new Long(versionId));
         aMap.put("sourcePropertyName", sourceID);
         aMap.put("sourceNamespaceId", new Integer(nms));
         aMap.put("assoNamespaceId", new Integer(namespaceID));
       new TableDTS_QUALIFIED_CON_ASSN_ARCHIVE().buildTable(pstmt, aMap);

       pstmt.close();
       // Commits before the qualified-association table build, so everything written on targetConn
       // so far in this iteration is committed first.
       targetConn.commit();
         new TableDTS_QUALIFIED_CON_ASSOCIATION().buildTable("DTS_QUALIFIED_CON_ASSOCIATION", aMap);
	   }
	  } finally {
	if(stmt != null)
	  stmt.close();
	   if(pstmt != null)
	pstmt.close();
	    }

      // Runs only after the loop completes; an exception inside the loop leaves constraints
      // disabled and indexes dropped.
      enableConstraints(tableName, targetConn, true);

      createIndex(false);
   }    

    /**
     * Reads archive id, association iid, from GID, association GID and to GID, then writes them in
     * insert-column order, moving the archive id to CUR_ARCHIVE_IID last.
     */
    protected void processResult(ResultSet rs, PreparedStatement pstmt)
    throws java.sql.SQLException {
        try {

	    long long_oid = rs.getLong(1);
         long newassociation_iid = rs.getLong(2);
	  long new_from_gid = rs.getLong(3);
         long new_assn_gid = rs.getLong(4);
       long new_to_gid = rs.getLong(5);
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

 // add qualifier type	
 private long addQualifierType(int associationNameSpaceId) throws SQLException {
    // An existing Mapping Category qualifier for the namespace is reused. Only a positive GID
    // counts as found, so a result of 0 or -1 leads to creating a new one.
    qualGID = getMappingCategory(associationNameSpaceId); 
    if(qualGID > 0)
	return qualGID;

    PreparedStatement pstmt = null;
    try {
      long arch_iid = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
      // The new id is one above the current maximum archive id; for example, a maximum of 7 gives
      // id 8 and the name "Mapping Category8".
      long value = (new Long(getMaxColValue("DTS_QUALIFIER_TYPE_ARCHIVE","id"))).intValue();
      int id  = (int)value + 1;
      String qualifierName = mappingStr + id;
       String description = mappingStr;
       String prefix="CA";

      // The new qualifier type's GID comes from the association namespace and the new id, and its
      // version from that namespace's latest version.
      qualGID = GidGenerator.getGID(associationNameSpaceId, id, localNamespaceFlag);
        long curVer = getLastestVersionIn(targetConn, associationNameSpaceId);

     pstmt = targetConn.prepareStatement("insert into DTS_QUALIFIER_TYPE_ARCHIVE values (?,?,?,?,?,?,?,?,?)");
     // set arch_iid, version_in, version_out, gid, id, name, description, namespace_id, prefix
     int incr = 0;
      pstmt.setLong(++incr, arch_iid);
      pstmt.setLong(++incr, curVer);
      pstmt.setLong(++incr, getNotRetiredVersionGID(associationNameSpaceId));
     pstmt.setLong(++incr, qualGID);
       pstmt.setInt(++incr, id);
       pstmt.setString(++incr, qualifierName);
       pstmt.setString(++incr, description);
       pstmt.setInt(++incr, associationNameSpaceId);
       pstmt.setString(++incr, prefix);
       pstmt.executeUpdate();
      pstmt.close();

       // set type_gid, id, name, description, namespace_id, prefix, arch_iid
     pstmt = targetConn.prepareStatement("insert into DTS_QUALIFIER_TYPE values (?,?,?,?,?,?,?)");
       incr = 0;
     pstmt.setLong(++incr, qualGID);
      pstmt.setLong(++incr, id);
      pstmt.setString(++incr, qualifierName);
       pstmt.setString(++incr, description);
       pstmt.setInt(++incr, associationNameSpaceId);
       pstmt.setString(++incr, prefix);
       pstmt.setLong(++incr, arch_iid);
       pstmt.executeUpdate();
  } finally {
      if(pstmt != null)
         pstmt.close();
  } 
    // The commit happens only on the creation path; the reuse path returns before reaching it.
    targetConn.commit();
    return qualGID;
   }


  /**
   * Returns the type_gid of a qualifier type in the namespace whose name starts with mappingStr,
   * or -1 when none match; the result is also stored in qualGID.
   */
  private long getMappingCategory(int associationNameSpaceId) throws SQLException {
    qualGID = -1;
    if(qualGID < 0) {
      Statement stmt = targetConn.createStatement();
       // The pattern matches any name starting with mappingStr. If
       // several rows match, the last one read wins; if none match, qualGID stays negative.
       ResultSet rs01 = stmt.executeQuery("select type_gid from DTS_QUALIFIER_TYPE  where name like '" +
		mappingStr + "%' and namespace_id = " + associationNameSpaceId);
      if(rs01 != null) {
       while (rs01.next()) {
         qualGID = rs01.getLong(1);
      }
       rs01.close();
     }
    stmt.close();
  }
    return qualGID;
    }

}
