/*
 * Guards an import into the DTS tables by querying the target database for clashes before any data
 * is loaded. It looks for existing namespaces, existing or older versions, a missing prerequisite
 * version, a subscription version mismatch, earlier import status rows and mapping rows already in
 * the association archive. The static check methods write their failure text into the shared
 * static errMsg, and checkBeforeImport then hands it to notifyDuplicateData or
 * notifyVersionNotMatch, which log it and throw, so a check must run before its notifier. The
 * instance methods prepare their statements on first use and keep them in fields until close()
 * releases them. Several checks take namespace and version ids from static fields of DTSBaseTable
 * rather than from their arguments.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.GidGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Handle content issues related to new imports of namespaces, versions and linkages
 *
 */
public class ContentCheck {

   /**
    * Matches namespaces by exact name; checkForNamespace, isNamespaceNotExist and getNamespaceId
    * all treat any returned row as "exists".
    */
   static String GET_NAMESPACE = "select id from DTS_NAMESPACE where name = ? ";

   /**
    * Looks a version up by name within one namespace; checkForVersions runs it twice, once for the
    * incoming version and once for the required current version.
    */
   static String GET_VERSION = "select gid from DTS_VERSION where name = ? " +
         "and namespace_id = ?";

   /**
    * Finds versions of the namespace whose gid is greater than the given one, leaving out the row
    * named 'NOT_RETIRED'; any hit means the incoming version is not the newest.
    */
   static String GET_VERSION_AFTER = "select gid, name from DTS_VERSION where gid > ? " +
         "and namespace_id = ? and name != 'NOT_RETIRED' ";

   /**
    * Returns the name of the row with the highest id below 2147483647 (Integer.MAX_VALUE) in the
    * namespace; both placeholders take the same namespace id.
    */
   static String GET_SUBS_LATEST_VERSION = "select name from dts_version where namespace_id = ? " +
         "AND id in (select max(id) from dts_version where namespace_id=? AND id < 2147483647)";

   /**
    * Only rows with namespace_type 'E' are removed, so passing the id of a namespace of any other
    * type deletes nothing.
    */
   static String DELETE_NAMESPACE = "delete from dts_namespace where id = ? " +
         "and namespace_type = 'E'";

   /**
    * Static, so one message is shared by every caller and instance; each failing check overwrites
    * it, and the notify methods log whatever was written last.
    */
   static String errMsg = "";  // hold error message


   /**
    * Statements cached per instance: each is prepared on the first call of its method with the
    * Connection passed then, reused with new parameters afterwards, and closed and reset to null
    * by close().
    */
   private PreparedStatement getLatestVersionNameByNspId = null;
   private PreparedStatement getLatestVersionNameByNspName = null;
   private PreparedStatement fullMapCheckStmt = null;
   private PreparedStatement nspCheckStmt = null;
   private PreparedStatement newDiffMapCheckStmt = null;
   private PreparedStatement delDiffMapCheckStmt = null;

   /**
    * Set only by the one-argument constructor; the shown methods use their own Connection
    * parameters instead of this field.
    */
   private Connection conn = null; 
   /**
    * Both placeholders take the same namespace id: the inner one picks the highest id below
    * Integer.MAX_VALUE, the outer one keeps the match inside that namespace.
    */
   private String GET_LATEST_VERSION_NAME_BY_NSP_ID = " SELECT DISTINCT name\n"+
		                                              " FROM dts_version\n"+
		                                              " WHERE id IN (\n"+
		                                              "\t SELECT max(id)\n"+
		                                              "\t FROM dts_version \n"+
		                                              "\t WHERE namespace_id = ?\n"+
		                                              "\t AND id < 2147483647 \n"+
		                                              " ) AND namespace_id = ?";
   
   /**
    * Same query as the id form but resolves the namespace by name in both subqueries; a name that
    * matches no namespace yields no row.
    */
   private String GET_LATEST_VERSION_NAME_BY_NSP_NAME= " SELECT DISTINCT name\n"+
		                                              " FROM dts_version\n"+
		                                              " WHERE id IN (\n"+
		                                              "\t SELECT max(id)\n"+
		                                              "\t FROM dts_version \n"+
		                                              "\t WHERE namespace_id IN ( SELECT id FROM dts_namespace WHERE name = ? ) \n"+
		                                              "\t AND id < 2147483647 \n"+
		                                              " ) AND namespace_id IN ( SELECT id FROM dts_namespace WHERE name = ? )";
   
   /**
    * Counts still-live archive associations (version_out is the 'NOT_RETIRED' version) added in a
    * given version, once with the from and to GIDs in their own ranges and once with those two
    * ranges swapped; fourteen parameters in all.
    */
   private String GET_FULL_MAPPING_IN_ARCHIVE = "  SELECT count(*)\n" +
           "      from DTS_Concept_Assn_Archive\n" +
           "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
           "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
           "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
           "      and version_in = ?\n" +
           "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )\n" +
           "      UNION\n" +
           "      SELECT count(*)\n" +
           "      from DTS_Concept_Assn_Archive\n" +
           "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
           "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
           "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
           "      and version_in = ?\n" + 
           "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )";
   /**
    * Text identical to GET_FULL_MAPPING_IN_ARCHIVE, held as a separate string so isDiffMapPresent
    * prepares its own statement from it.
    */
   private String GET_NEW_DIFF_MAPPING_IN_ARCHIVE = "  SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_in = ?\n" +
            "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )\n" +
            "      UNION\n" +
            "      SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_in = ?\n" + 
           "      and version_out in ( select gid from dts_version where name = 'NOT_RETIRED' )";
   
   /**
    * Counts archive associations retired in a given version (version_out equals the parameter)
    * over the same ranges in both directions; unlike the two queries above it has no NOT_RETIRED
    * filter.
    */
   private String GET_DEL_DIFF_MAPPING_IN_ARCHIVE = "  SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_out = ?\n" +
            "      UNION\n" +
            "      SELECT count(*)\n" +
            "      from DTS_Concept_Assn_Archive\n" +
            "      where ( (from_concept_gid >= ?) and (from_concept_gid <= ?) )\n" +
            "      and   ( (to_concept_gid >= ?) and (to_concept_gid <= ?) )\n" +
            "      and   ( (association_gid >= ?) and (association_gid <= ?) )\n" +
            "      and version_out = ?\n" ;

   
   /**
    * Leaves conn null; the instance methods still work because each takes a Connection argument.
    */
   public ContentCheck() {
   }


   public ContentCheck(Connection conn) {
      
      this.conn = conn;
   }
   
   /**
    * Check whether this piece of data can be loaded into the system
    *
    * @param conn     target database connection
    * @param fileName table name of the data being loaded
    * @param category category of type DTSBaseTable.CATEGORY_?????
    * @param filter   constraints/restrictions to be applied to target data
    */
   public static void checkBeforeImport(Connection conn, String fileName,
                                        String category, Properties filter) throws SQLException {


      // Check that there are no duplicate data being loaded in
      boolean nspError = false;
      boolean verError = false;

      // Only FULL imports of DTS_NAMESPACE or DTS_NAMESPACE_LINKAGE, and NEW or DEL imports of
      // DTS_VERSION, are checked; any other category or table name passes without a query. A null
      // category throws NullPointerException here.
      if (category.equals(DTSBaseTable.CATEGORY_FULL)) {
         if (fileName.equalsIgnoreCase("DTS_NAMESPACE")) {
            nspError = checkForNamespace(conn, filter);
         }

         if (fileName.equalsIgnoreCase("DTS_NAMESPACE_LINKAGE")) {
            verError = checkForNamespaceLinkage(conn, filter);
         }
      }
      else if (category.equals(DTSBaseTable.CATEGORY_NEW) || category.equals(DTSBaseTable.CATEGORY_DEL)) {
         if (fileName.equalsIgnoreCase("DTS_VERSION")) {
            // The version check's result is kept in nspError, so a version clash is reported
            // through notifyDuplicateData and surfaces as an IllegalArgumentException.
            nspError = checkForVersions(conn, filter);
         }
      }


      if (nspError) {
         notifyDuplicateData(fileName, filter);
      }
      // A linkage failure first deletes the extension namespace whose id is held in
      // DTSBaseTable.nameSpaceId, then throws an SQLException carrying the mismatch message; if
      // the delete itself fails, its own SQLException propagates instead.
      if (verError) {
         deleteExtensionNS(conn, DTSBaseTable.nameSpaceId);
         notifyVersionNotMatch(fileName, filter);
      }
   }

   /**
    * Check that we are not trying to upload namespace that are already present in target
    *
    * @param conn   target db connection
    * @param filter constraint parameters inc namespace name
    * @return true if a match is found and so an error exists
    * @throws SQLException
    */
   public static boolean checkForNamespace(Connection conn, Properties filter) throws SQLException {
      boolean nameSpaceFound = false;


      // check Namespace is new
      String nspName = (String) filter.get(DTSBaseTable.NAMESPACE_ID_HOLDER);
      // The namespace name is read from the filter under DTSBaseTable.NAMESPACE_ID_HOLDER.
      PreparedStatement stmt = conn.prepareStatement(GET_NAMESPACE);

      stmt.setString(1, nspName);

      try {
         ResultSet result = stmt.executeQuery();
         if (result != null) {
            // Any matching row marks the namespace as already present and sets errMsg; further
            // rows only rewrite the same message.
            while (result.next()) {
               nameSpaceFound = true;
               errMsg = new StringBuffer().append("Namespace [")
                     .append(filter.get(DTSBaseTable.NAMESPACE_ID_HOLDER))
                     .append("] already exists in the target database").toString();
            }
            result.close();
         }
      }
      finally {
         stmt.close();
      }
      return nameSpaceFound;
   }

   /**
    * Check that we are not trying to upload versions that are already present in target
    *
    * @param conn   target db connection
    * @param filter constraint parameters inc versionName and VersionId
    * @return true if an error exists
    * @throws SQLException
    */
   public static boolean checkForVersions(Connection conn, Properties filter)
         throws SQLException {
      boolean versionFound = false;

      // check version uploading is new - flagged as an error otherwise

      String version = (String) filter.get(DTSBaseTable.VERSION_IN_STR_HOLDER);
      // Stage one: the incoming version name from VERSION_IN_STR_HOLDER is looked up in the
      // namespace held by DTSBaseTable.nameSpaceId, and a hit returns true at once.
      PreparedStatement stmt = conn.prepareStatement(GET_VERSION);

      stmt.setString(1, version);
      stmt.setInt(2, DTSBaseTable.nameSpaceId);

      try {
         ResultSet result2 = stmt.executeQuery();
         while (result2.next()) {
            versionFound = true;
            errMsg = new StringBuffer().append("Version [").append(filter.get(DTSBaseTable.VERSION_IN_STR_HOLDER)) 
            		.append("] already exists in the target database").toString();


         }
         // Returning inside try still runs the finally block, so the statement is closed before
         // the later stages are skipped.
         if ( versionFound ) return versionFound;
      }
      finally {
         stmt.close();
      }


	   //compare with currentVersionName 
	   String currVersionName = (String) filter.get("currentVersionName");
	   // Stage two: the version named by "currentVersionName" in the filter must already exist in
	   // the same namespace; if it is absent, errMsg asks for that version to be imported first
	   // and the method returns true.
	   PreparedStatement whatstmt = conn.prepareStatement(GET_VERSION);
	
	   whatstmt.setString(1, currVersionName);
	   whatstmt.setInt(2, DTSBaseTable.nameSpaceId);
	   boolean isLatest = false;
	   try {
	      ResultSet reslt = whatstmt.executeQuery();
	      while ( reslt.next()) {
	        isLatest = true;
	      }
	      if (!isLatest) {
	        versionFound = true;
	  		    errMsg = new StringBuffer().append("Cannot proceed with import as the required version [")
				        .append(currVersionName).append("] ").append("does not exists in the target database for namespace [")
				        .append(DTSBaseTable.namespace).append("]. ")
				        .append("Please retry after the version [").append(currVersionName).append("] is successfully imported ")
				        .append("for namespace [").append(DTSBaseTable.namespace).append("].").toString();
      	}
      	if ( versionFound ) return versionFound;
		
    }
    finally {
      whatstmt.close();
    }
		



      // check version being loaded is newer - flagged as an error otherwise
      long compareGID = (Long) filter.get(DTSBaseTable.VERSION_IN_HOLDER);
      // Stage three: any version in the namespace with a gid above the incoming VERSION_IN_HOLDER
      // value means the import is older. Example: importing gid 105 while gids 103 and 108 exist
      // returns true and names 108; with several newer versions, errMsg names the last row read.
      // The cast needs a Long in the filter, and a missing entry throws NullPointerException on
      // unboxing.
      PreparedStatement stmt2 = conn.prepareStatement(GET_VERSION_AFTER);

      stmt2.setLong(1, compareGID);
      stmt2.setInt(2, DTSBaseTable.nameSpaceId);

      try {
         ResultSet result3 = stmt2.executeQuery();
         if (result3 != null) {
            while (result3.next()) {
               versionFound = true;

               String dbName = result3.getString(2);
               errMsg = new StringBuffer().append("Version  [")
                     .append(filter.get(DTSBaseTable.VERSION_IN_STR_HOLDER)) 
                     .append("] being loaded is OLDER that the \nLATEST version [").append(dbName)
                     .append("] present in the target database")
                     .toString();


            }
         }


      }
      finally {
         stmt2.close();
      }
      return versionFound;
   }

   /**
    * Check that the current subscription namespace is a proxy for the correct namespace
    *
    * @param conn   - target db
    * @param filter - not used
    * @return true if an issue found
    */
   public static boolean checkForNamespaceLinkage(Connection conn, Properties filter)
         throws SQLException {
      boolean failed = false;

      //get the linked subscription namespace and version being imported
      String nName = DTSBaseTable.SUBS_NAMESPACE_ID_STR;
      // The subscription namespace id and version name come from static DTSBaseTable fields, not
      // from the filter; a non-numeric id string throws NumberFormatException.
      int nNameID = Integer.parseInt(nName);

      String nVersion = DTSBaseTable.SUBS_VERSION_STR;
      String result = null;

      PreparedStatement stmt = conn.prepareStatement(GET_SUBS_LATEST_VERSION);

      stmt.setInt(1, nNameID);
      stmt.setInt(2, nNameID);

      try {
         ResultSet result2 = stmt.executeQuery();
         // The comparison ignores case, so importing "v2" against a latest version named "V2"
         // passes, while any other name sets errMsg and fails. If the namespace has no qualifying
         // version row, the else branch reports the namespace as missing.
         if (result2.next()) {
            result = result2.getString(1);

            if (!result.equalsIgnoreCase(nVersion)) {
               failed = true;
               errMsg = new StringBuffer()
                     .append("Subscription Namespace version [").append(nVersion)
                     .append("] doesn't match the version in the target database")
                     .append("[").append(result).append("]")
                     .toString();
            }
         }
         else {
            failed = true;
            errMsg = new StringBuffer()
                  .append("Subscription Namespace [").append(nName)
                  .append("] doesn't exist in the target database")
                  .toString();
         }
      }
      finally {
         stmt.close();
      }

      return failed;
   }

   /**
    * Check whether namespace <nspName> has already been created or not
    */
   public static boolean isNamespaceNotExist(Connection conn, String nspName)
         throws SQLException {

      // Starts true and flips to false on any row, so it returns the opposite of
      // checkForNamespace's flag for the same name and leaves errMsg untouched.
      boolean retVar = true;

      PreparedStatement stmt = conn.prepareStatement(GET_NAMESPACE);
      try {
         stmt.setString(1, nspName);
         ResultSet result = stmt.executeQuery();
         if (result != null) {

            while (result.next()) {
               retVar = false;
            }

            result.close();
         }

      }
      finally {
         stmt.close();
      }

      return retVar;

   }

   /**
    * Removes the namespace row by id and logs only when exactly one row was deleted; zero rows (an
    * unknown id or a type other than 'E') pass silently.
    */
   public static void deleteExtensionNS(Connection conn, int nspID)
         throws SQLException {
      PreparedStatement stmt = conn.prepareStatement(DELETE_NAMESPACE);
      try {
         stmt.setInt(1, nspID);
         int r = stmt.executeUpdate();
         if (r == 1) {
            Categories.dataDb()
                  .info(new StringBuffer().append("Deleted the extension namespace we just added (")
                  .append(nspID).append(")").toString());
         }
      }
      finally {
         stmt.close();
      }

   }


   /**
    * Check the DTS_IMPORT_STATUS table for a previous import of the given namespace and version
    *
    * @param conn   target db connection
    * @param nspID  namespace
    * @param verID  version
    * @return true if a status row with a non-negative number of imported lines exists
    * @throws SQLException
    */
   public static boolean resumeNamespace(Connection conn, 
		   								 int nspID, 
		   								 int verID)
         throws SQLException {
      boolean retVar  = false;
      // The two ints are appended directly into the SQL text; of the selected columns, only
      // lines_imported (column 1) is read.
      String sql = new StringBuffer().append("SELECT lines_imported, namespace_id, version_id, table_name, load_status,        ")
            .append("import_type, file_location, total_file_lines FROM DTS_IMPORT_STATUS ")
            .append("WHERE NAMESPACE_ID = ").append(nspID)
            .append(" AND VERSION_ID = ").append(verID)
            .toString();

      Statement lockStmt = null;
      try {
         lockStmt = conn.createStatement();
         ResultSet result = lockStmt.executeQuery(sql);
         // Any row with lines_imported of 0 or more makes the result true, and since getInt
         // returns 0 for SQL NULL, a row with a null count also counts. Example: rows with -1 and
         // 250 give true, rows with only -1 give false, and no rows give false.
         int update = -1;
         while (result.next()) {
            update = result.getInt(1);
            if (update >= 0){ 
            	retVar = true;
            }
         }
         result.close();
      }
      finally {
         if (lockStmt != null) lockStmt.close();
      }

      return retVar;
   }
   
   
   /**
    * Returns the name of the namespace's newest version by id, or "" when it has none; if several
    * rows come back, the last one read wins. Only the ResultSet is closed here, and the statement
    * stays open for reuse.
    */
   public String getLatestVerByNspId(Connection conn
		   			 			,int nspId)
                                 throws SQLException {

		 String verName = "";
		 
		 // Prepared against the conn of the first call; later calls reuse it even when they pass a
		 // different Connection.
		 if ( getLatestVersionNameByNspId == null )
		 {  
			 getLatestVersionNameByNspId = conn.prepareStatement(GET_LATEST_VERSION_NAME_BY_NSP_ID);
		 }
		 
		 getLatestVersionNameByNspId.setInt(1,nspId);
		 getLatestVersionNameByNspId.setInt(2,nspId);
		 ResultSet result = null;
		 try {
			 result = getLatestVersionNameByNspId.executeQuery();
			if (result != null) {
			    while (result.next()) {
			    	verName = result.getString(1);	
			    }
			}  
		 }finally  {
			 if (result != null) result.close();
		 }
		 
		
	     return verName;
	 }
    
   /**
    * Name-based twin of getLatestVerByNspId, with the same "" default, last-row rule and cached
    * statement.
    */
   public String getLatestVerByNspName(Connection conn
                                      ,String nspName)
                                throws SQLException {

    String verName = "";
   
	 if ( getLatestVersionNameByNspName == null )
	 {  
		 getLatestVersionNameByNspName = conn.prepareStatement(GET_LATEST_VERSION_NAME_BY_NSP_NAME);
	 }
	 
	 getLatestVersionNameByNspName.setString(1,nspName);
	 getLatestVersionNameByNspName.setString(2,nspName);
	 ResultSet result = null;
	 try {
		 result = getLatestVersionNameByNspName.executeQuery();
		if (result != null) {
		    while (result.next()) {
		    	verName = result.getString(1);	
		    }
		}  
	 }finally  {
		 if (result != null) result.close();
	 }
	 
	
     return verName;
 }
   
   /**
    * Returns true when the archive holds live mappings added in currVerId between the three
    * namespaces. The version GID is built by GidGenerator.getGID from fromNspId and currVerId.
    */
   public boolean isFullMapPresent(Connection conn
            					  ,int currVerId
            					  ,int fromNspId
            					  ,int toNspId
            					  ,int assnNspId)
        throws SQLException {

        boolean foundFullMap = false;
        
      if (fullMapCheckStmt == null){
         fullMapCheckStmt = conn.prepareStatement(GET_FULL_MAPPING_IN_ARCHIVE);
      }
      
      // Search the whole GID ranges of the from, to and association namespaces (in both
      // directions) for mappings whose version_in is the current version and which are
      // still 'NOT_RETIRED'
      long fromGID = GidGenerator.getGID(fromNspId,currVerId);
      // Index 0 of each range array is bound as the lower bound (>=) and index 1 as the upper
      // bound (<=), as the SQL expects.
      long[] fromRange = GidGenerator.getNamespaceMaxAndMinGID(fromNspId, false);
      long[] toRange   = GidGenerator.getNamespaceMaxAndMinGID(toNspId, false);
      long[] assnRange = GidGenerator.getNamespaceMaxAndMinGID(assnNspId, false);
      // Parameters 1 to 7 fill the first SELECT with the from, to and association ranges and the
      // version GID; 8 to 14 fill the second SELECT with the to and from ranges swapped, the
      // association range and the same GID.
      fullMapCheckStmt.setLong(1,fromRange[0]);
      fullMapCheckStmt.setLong(2,fromRange[1]);
      fullMapCheckStmt.setLong(3,toRange[0]);
      fullMapCheckStmt.setLong(4,toRange[1]);
      fullMapCheckStmt.setLong(5,assnRange[0]);
      fullMapCheckStmt.setLong(6,assnRange[1]);
      fullMapCheckStmt.setLong(7,fromGID);
      fullMapCheckStmt.setLong(8,toRange[0]);
      fullMapCheckStmt.setLong(9,toRange[1]);
      fullMapCheckStmt.setLong(10,fromRange[0]);
      fullMapCheckStmt.setLong(11,fromRange[1]);
      fullMapCheckStmt.setLong(12,assnRange[0]);
      fullMapCheckStmt.setLong(13,assnRange[1]);
      fullMapCheckStmt.setLong(14,fromGID);
       ResultSet result = null;
       try {
           result = fullMapCheckStmt.executeQuery();
          if (result != null) {
              // The UNION returns one count row per distinct value, so the loop checks each row,
              // and any count above zero means a mapping is present.
              while (result.next()) {
            	  int countMappings = result.getInt(1);
            	  if ( countMappings > 0) {
            		  foundFullMap = true;
            	  }
              }
          }
       }finally  {
           if (result != null) result.close();
       }


       return foundFullMap;
   }

   
   /**
    * Returns true when live mappings added in currVerId, or mappings retired in currVerId, exist
    * among the three namespaces, and logs which kind was found. Both statements are bound before
    * either runs, using the same ranges and version GID as isFullMapPresent.
    */
   public boolean isDiffMapPresent(Connection conn
			  						,int currVerId
									,int fromNspId
									,int toNspId
									,int assnNspId)
			                      	throws SQLException {
		   boolean foundDiffMap = false;
	
		if (newDiffMapCheckStmt == null){
		       newDiffMapCheckStmt = conn.prepareStatement(GET_NEW_DIFF_MAPPING_IN_ARCHIVE);
		}
			 long fromGID = GidGenerator.getGID(fromNspId, currVerId);
	    	long[] fromRange = GidGenerator.getNamespaceMaxAndMinGID(fromNspId, false);
	    	long[] toRange   = GidGenerator.getNamespaceMaxAndMinGID(toNspId, false);
	    	long[] assnRange = GidGenerator.getNamespaceMaxAndMinGID(assnNspId, false);
	    	newDiffMapCheckStmt.setLong(1,fromRange[0]);
	    	newDiffMapCheckStmt.setLong(2,fromRange[1]);
	    	newDiffMapCheckStmt.setLong(3,toRange[0]);
	    	newDiffMapCheckStmt.setLong(4,toRange[1]);
	    	newDiffMapCheckStmt.setLong(5,assnRange[0]);
	    	newDiffMapCheckStmt.setLong(6,assnRange[1]);
	    	newDiffMapCheckStmt.setLong(7,fromGID);
	    	newDiffMapCheckStmt.setLong(8,toRange[0]);
	    	newDiffMapCheckStmt.setLong(9,toRange[1]);
	    	newDiffMapCheckStmt.setLong(10,fromRange[0]);
	    	newDiffMapCheckStmt.setLong(11,fromRange[1]);
	    	newDiffMapCheckStmt.setLong(12,assnRange[0]);
	    	newDiffMapCheckStmt.setLong(13,assnRange[1]);
	    	newDiffMapCheckStmt.setLong(14,fromGID);
            
            //deleted mapping
	    	if (delDiffMapCheckStmt == null){
			       delDiffMapCheckStmt = conn.prepareStatement(GET_DEL_DIFF_MAPPING_IN_ARCHIVE);
			}
	    	delDiffMapCheckStmt.setLong(1,fromRange[0]);
	    	delDiffMapCheckStmt.setLong(2,fromRange[1]);
	    	delDiffMapCheckStmt.setLong(3,toRange[0]);
	    	delDiffMapCheckStmt.setLong(4,toRange[1]);
	    	delDiffMapCheckStmt.setLong(5,assnRange[0]);
	    	delDiffMapCheckStmt.setLong(6,assnRange[1]);
	    	delDiffMapCheckStmt.setLong(7,fromGID);
	    	delDiffMapCheckStmt.setLong(8,toRange[0]);
	    	delDiffMapCheckStmt.setLong(9,toRange[1]);
	    	delDiffMapCheckStmt.setLong(10,fromRange[0]);
	    	delDiffMapCheckStmt.setLong(11,fromRange[1]);
	    	delDiffMapCheckStmt.setLong(12,assnRange[0]);
	    	delDiffMapCheckStmt.setLong(13,assnRange[1]);
	    	delDiffMapCheckStmt.setLong(14,fromGID);
	    	ResultSet result = null;
	    	ResultSet delRslt =null;
	    	try {
				 result = newDiffMapCheckStmt.executeQuery();
				if (result != null) {
				    while (result.next()) {
				    	int nMapCount = result.getInt(1);            	  
				    	if ( nMapCount > 0) {
				    		foundDiffMap = true;
				    		Categories.dataDb().info(new StringBuffer().append("<< Import check (for diffMap) : ")
				    				.append("For configuration current version [").append(currVerId)
				    				.append("] new mapping entries found in target db. >>")
				    				.toString());
				    	}
				    }
				}  
				// The retired-mapping query runs even after new mappings were found, so a single
				// call can log both messages.
				delRslt = delDiffMapCheckStmt.executeQuery();
				if (delRslt != null) {
				    while(delRslt.next()) {
				    
				    	int delMapCount = delRslt.getInt(1);
				    	if ( delMapCount > 0) {
				    		foundDiffMap = true;
				    		Categories.dataDb().info(new StringBuffer()
				    				.append("<< Import check (for diffMap) : ")
				    				.append("For configuration current version [")
				    				.append(currVerId)
				    				.append("] retired mapping entries found in target db. >>")
				    				.toString());
				    	}
				    }
				}
	    	}
	    	finally {
	    		 // Both result sets are closed here; the two cached statements stay open until
	    		 // close().
	    		 if (result != null) result.close();
	    		 if ( delRslt != null) delRslt.close();
	    	}
		    	
		    	return foundDiffMap;
   }
   
   /**
    * Returns the id of the namespace with this exact name, or -1 when none exists; with several
    * matches the last row read wins. It uses its own cached statement, separate from the static
    * checks, which prepare GET_NAMESPACE on every call.
    */
   public int getNamespaceId(Connection conn, String nspName) throws SQLException{
	   
	   int nspId = -1;
	   if (nspCheckStmt == null) {
		   nspCheckStmt = conn.prepareStatement(GET_NAMESPACE);
	   }
	   
	   nspCheckStmt.setString(1,nspName);
	   ResultSet nspChkRslt = null;
	   try {
		   nspChkRslt = nspCheckStmt.executeQuery();
		   if (nspChkRslt != null) {
			   while ( nspChkRslt.next() ) {
				   nspId = nspChkRslt.getInt(1);
			   }
		   }
	   }finally {
		   if ( nspChkRslt != null) nspChkRslt.close();
	   }
	   
	   return nspId;
	   
   }
   
   /**
    * Closes every cached statement and resets it to null, so the next call of its method prepares
    * a fresh one and the instance stays usable. All closes share one try block, and an
    * SQLException is logged, not rethrown.
    */
   public void close() {
	   try {
		   if ( getLatestVersionNameByNspId != null) {
			   getLatestVersionNameByNspId.close();
			   getLatestVersionNameByNspId = null;
		   }
		   if ( getLatestVersionNameByNspName != null) {
			   getLatestVersionNameByNspName.close();
			   getLatestVersionNameByNspName = null;
		   }
		   if ( fullMapCheckStmt != null) {
			   fullMapCheckStmt.close();
			   fullMapCheckStmt = null;
		   }
		   if ( nspCheckStmt != null ){
			   nspCheckStmt.close();
			   nspCheckStmt = null;
		   }
		   if ( newDiffMapCheckStmt != null) {
			   newDiffMapCheckStmt.close();
			   newDiffMapCheckStmt = null;
		   }
		   if ( delDiffMapCheckStmt != null ) {
			   delDiffMapCheckStmt.close();
			   delDiffMapCheckStmt = null;
		   }
	   }catch (SQLException sqle) {
		   Categories.dataDb().error(sqle.getMessage());
	   }
   }
   
   /**************************************************
    * Error Messaging handler methods
    */
   /**
    * Called when duplicate data detected to send notification message
    * Logs the error message and throws an IllegalArgumentException
    *
    * @param fileName     table file name
    * @param filterParams validators being used
    */
   static void notifyDuplicateData(String fileName, Properties filterParams) {
      // The message logged and thrown is whatever the last check stored in errMsg; fileName and
      // filterParams are not used in the body.
      Categories.dataDb().error("\n*************** ERROR *************************  ");
      Categories.dataDb().error(errMsg);
      Categories.dataDb().error("*********************************************** \n");

      // Unchecked, so it escapes checkBeforeImport even though that method declares only
      // SQLException.
      throw new IllegalArgumentException(errMsg);

   }

   /**
    * Called when extension to be linked to incorrect subscription detected
    * to send notification message
    * Logs the error message and throws an SQLException
    *
    * @param fileName     table file name
    * @param filterParams validators being used
    */
   static void notifyVersionNotMatch(String fileName, Properties filterParams) throws SQLException {
      Categories.dataDb().error("\n*************** ERROR *************************  ");
      Categories.dataDb().error(errMsg);
      Categories.dataDb().error("*********************************************** \n");
      
      // A checked exception, which checkBeforeImport declares and propagates after deleting the
      // namespace.
      throw new SQLException(errMsg);
   }

   /**
    * Holds the fields of one DTS_IMPORT_STATUS row; the class is non-static, so each instance
    * needs an enclosing ContentCheck. Numeric fields start at -1 and strings at "" until the
    * constructor assigns them.
    */
   class ImportStatus {
      public int namespaceId = -1;
      public int versionId = -1;
      public String tableName = "";
      public String loadStatus = "";
      public String importType = "";
      public String fileLocation = "";
      public int totalFileLines = -1;
      public int linesImported = -1;

      public ImportStatus(int nspId, int verId, String tableName, String loadStatus,
                          String importType, String fileLocation, int totalLines, int lineImported) {

         namespaceId = nspId;
         versionId = verId;
         this.tableName = tableName;
         this.loadStatus = loadStatus;
         this.importType = importType;
         this.fileLocation = fileLocation;
         totalFileLines = totalLines;
         linesImported = lineImported;

      }

      public int getNamespaceId() {
         return namespaceId;
      }

      public int getVersionId() {
         return versionId;
      }

      public String getTableName() {
         return tableName;
      }

      public String getLoadStatus() {
         return loadStatus;
      }

      public String getImportType() {
         return importType;
      }

      public String getFileLocation() {
         return fileLocation;
      }

      public int getTotalFileLines() {
         return totalFileLines;
      }

      public int getLinesImported() {
         return linesImported;
      }

      /**
       * Produces text such as "Import_status=<loadStatus>, namespace_id=3, version_id=7,
       * import_type=..., table_name=..., file_location=..., total_file_lines=100,
       * lines_imported=40", with the load status first.
       */
      public String toString() {
         StringBuffer s = new StringBuffer(200);
         s.append(new StringBuffer().append("Import_status=").append(loadStatus).toString());
         s.append(new StringBuffer().append(", namespace_id=").append(namespaceId).toString());
         s.append(new StringBuffer().append(", version_id=").append(versionId).toString());
         s.append(new StringBuffer().append(", import_type=").append(importType).toString());
         s.append(new StringBuffer().append(", table_name=").append(tableName).toString());
         s.append(new StringBuffer().append(", file_location=").append(fileLocation).toString());
         s.append(new StringBuffer().append(", total_file_lines=").append(totalFileLines).toString());
         s.append(new StringBuffer().append(", lines_imported=").append(linesImported).toString());
         return s.toString();
      }

   }
}
