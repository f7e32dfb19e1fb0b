/*
 * Builds the mapping archive table by linking concepts across two namespaces. Two concepts are
 * linked when a source property value equals a target property value. validateMapping must run
 * first: it resolves each requested mapping to namespace, version and property ids and stores the
 * results in the static mappingList. buildTable then reads that list. For each entry it gets or
 * creates one association type, groups the source property rows by concept, and queries target
 * concepts per value. It inserts one archive row per new (source, target) pair and can delete the
 * matched property rows. The class-level maps and statement fields carry state between these
 * steps, and cleanup closes the statements and resyncs sequences.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Title:        TableDTS_CONCEPT_ASSN_ARCHIVE
 */

public class TableDTS_CONCEPT_ASSN_ARCHIVE extends DTSBaseTable
{
  /**
   * Static and shared by every instance; it keeps Long.MAX_VALUE until an instance issues its
   * first archive IID in addMappings, and afterwards holds that IID.
   */
  public static long startingIID = Long.MAX_VALUE;
  /**
   * Per-instance guard, so startingIID is set at most once per instance, by the first archive row
   * it inserts.
   */
  private boolean first = true;

  /**
   * Maps each inserted association_iid to the Vector of property values that matched its target
   * concept. Each addMappings call replaces it, so after buildTable it holds only the last mapping
   * entry's data.
   */
  public static Map assoIIDValueMap = null;
  /**
   * Filled by validateMapping with one DBAdminArg per requested mapping and read by buildTable; it
   * is static, so every instance sees the list from the most recent validateMapping call.
   */
  protected static List mappingList;

  /**
   * Both are created anew in each buildTable call. addMappings uses the archive table to get or
   * create the association type and the base table to write it afterwards.
   */
  private TableDTS_ASSOCIATION_TYPE_ARCHIVE asscArchTable = null;
  private TableDTS_ASSOCIATION_TYPE asscTable = null;
  /**
   * Each getDeleteProp*Stmt call overwrites these with the statement it most recently prepared,
   * and cleanup closes them; JDBC makes closing an already closed statement a no-op.
   */
  private PreparedStatement deletePropSt = null;
  private PreparedStatement deletePropArchSt = null;

  /****************************************************************
   *
   ****************************************************************/
  public TableDTS_CONCEPT_ASSN_ARCHIVE() throws SQLException
  {
      super();
  }

  /****************************************************************
   * Call Super class to CREATE TABLE
   ****************************************************************/
  public void createTable(String dbArgTableName) throws SQLException
  {
      createTableWithSequence(dbArgTableName);
  }

  /****************************************************************
   *
   ****************************************************************/
  protected boolean isOKToBuild(String dbArgTableName) throws SQLException
  {
      // Builds only when namespaceType is "O", compared case-insensitively; any other value skips
      // the table.
      if ( !namespaceType.equalsIgnoreCase("O") )
      {
        return false;
      }

    return true;
  }

  /****************************************************************
   *
   ****************************************************************/
  protected void createIndex(boolean withForeignKeys) throws SQLException
  {
      // The three indexes cover the association, from-concept and to-concept gid columns, and none
      // is created when skipConstraints() is true.
      if ( !skipConstraints() )
      {
          SQL.createIndex(targetConn,
	             "CON_ASSN_ARCH_ASSO_GID_IDX",
							 "DTS_CONCEPT_ASSN_ARCHIVE(ASSOCIATION_GID)",
	            withForeignKeys);
	  
	      SQL.createIndex(targetConn,
	            "CON_ASSN_ARCH_FROM_CON_IDX",
							"DTS_CONCEPT_ASSN_ARCHIVE(FROM_CONCEPT_GID)",
	            withForeignKeys);

	      SQL.createIndex(targetConn,
	            "CON_ASSN_ARCH_TO_CON_IDX",
							"DTS_CONCEPT_ASSN_ARCHIVE(TO_CONCEPT_GID)",
	            withForeignKeys);
      }
  }


  /****************************************************************
   * Drop the table indexes
   ****************************************************************/
  protected void dropIndex(String dbArgTableName) throws SQLException
  {
      // Drops the three indexes through statements the dao looks up by name, again skipped when
      // skipConstraints() is true, so it pairs with createIndex.
      if ( !skipConstraints() )
      {
	      String sql = dao.getStatement(dbArgTableName, "DROP_TABLE_INDEX1");
	      dao.dropIndex(targetConn, sql);
	  
	      sql = dao.getStatement(dbArgTableName, "DROP_TABLE_INDEX2");
	      dao.dropIndex(targetConn, sql);
	
	      sql = dao.getStatement(dbArgTableName, "DROP_TABLE_INDEX3");
	      dao.dropIndex(targetConn, sql);
      }
  }

  /****************************************************************
   * 
   ****************************************************************/
  protected void buildTable(String dbArgTableName) throws SQLException
  {
    try
    {
			// Sets the inherited tableName field; addMappings declares its own local tableName,
			// which shadows this one there.
			tableName = dbArgTableName;
      long start = System.currentTimeMillis();

      asscArchTable = new TableDTS_ASSOCIATION_TYPE_ARCHIVE();
      asscTable = new TableDTS_ASSOCIATION_TYPE();

			// Constraints are disabled and indexes dropped before the bulk inserts and deletes,
			// then restored after the loop; the restore step is not in the finally block.
			enableConstraints(tableName, targetConn, false);
      dropIndex(dbArgTableName);

      // mappingList must already be filled by validateMapping; it is read here as-is.
      int mappingListSize = mappingList.size();
			
			for (int i = 0; i < mappingListSize; i++)
			{
				DBAdminArg currArg = (DBAdminArg)mappingList.get(i);
        int sns = currArg.sourceNameSpaceId;
        int tns = currArg.targetNameSpaceId;
        long selectedVersion = currArg.versionId;
        long sps = currArg.sourcePropertyId;
        String sp = currArg.sourceProperty;
        long tps = currArg.targetPropertyId;
        String tp = currArg.targetProperty;

        String sn = currArg.sourceNameSpace;
        String tn = currArg.targetNameSpace;
        String dsp = currArg.deleteSourceProperty;
        String dtp = currArg.deleteTargetProperty;

        int nsi = currArg.associationNameSpaceId;
        String nasn = currArg.newAssociationName;
        String raa = currArg.reuseAssociation;
        String nasc = currArg.newAssociationCode;
        int nai = currArg.newAssociationId;
        String nac = currArg.newAssociationConnects;
        String nap = currArg.newAssociationPurpose;
        String nain = currArg.newAssociationInverseName;
			
        // value_size of the source property decides which property table holds its values, through
        // rangeMap in getConceptsWithProperty.
        String valSize = getSingleString(targetConn,
                                    "DTS_PROPERTY_TYPE",
                                    "value_size",
                                    "name", toSqlLiteral(sp)+" and namespace_id = "+sns);

        Map propsMap = getConceptsWithProperty(targetConn, sns, sps, valSize);

        // All seven custom association fields must be present to be passed on; if any one is
        // missing, every one is passed as null or -1, and addMappings then uses its default
        // association.
        if (nasn != null && raa != null && nasc != null &&
            nai != -1 && nac != null && nap != null && nain != null)
        {
          addMappings(targetConn, sns, propsMap, sps, sp, tps,
                      tp, tns, selectedVersion, sn, tn, dsp, dtp,
                      nsi, nasn, raa, nasc, nai, nac, nap, nain);
        }
        else
        {
          addMappings(targetConn, sns, propsMap, sps, sp, tps,
                      tp, tns, selectedVersion, sn, tn, dsp, dtp,
                      nsi, null, null, null, -1, null, null, null);
        }
			}
      // Indexes are recreated with withForeignKeys false.
      enableConstraints(tableName, targetConn, true);
      createIndex(false);
    }
    finally
    {
      // Runs on success and on failure, so the delete statements are closed and sequences
      // synchronized even when a mapping entry throws.
      cleanup();
    }
  }

  /****************************************************************
   *
   ****************************************************************/
  private void cleanup() throws SQLException
  {
    // addMappings already closes these statements in its own finally block, so closing them here
    // has no further effect.
    if (deletePropSt != null)
    {
      deletePropSt.close();
    }

    if (deletePropArchSt != null)
    {
      deletePropArchSt.close();
    }

    // Called after all archive and association rows have been written, so sequences reflect the
    // IIDs handed out during the build.
    synchAllSequences();
  }


  /****************************************************************
   * This table Acts as the reference from which the mappings are to be created.
   * Values in the selected source namespace and source property are passed-in.
   ****************************************************************/
  private Map getConceptsWithProperty(Connection targetConn,
                                                  int sourceNameSpaceId,
                                                  long sourcePropertyId,
                                                  String valSize)
                                                  throws SQLException
  {
    Statement stmt = targetConn.createStatement();
    try
    {
    // rangeMap turns the value_size string into the name of the property table to read, such as
    // one table per value size range.
    String propTableName = (String)rangeMap.get(valSize);

    // Filters only on property_gid; sourceNameSpaceId is used only in the log message below.
    String sql = "select concept_gid, value, concept_property_iid " +
                 "from "+propTableName+
                 " where property_gid = "+sourcePropertyId;
    ResultSet rs = stmt.executeQuery(sql);

    List distinctConIds = new ArrayList();
    Map propsMap = new HashMap();
    //Holds the DB Values passed into resultset
    Vector dbValues;
    long cgid;

    // Groups rows by concept: a concept with three rows for this property ends up as one key whose
    // Vector holds three DTSProperty objects, in result-set order.
    while ( rs.next() )
    {
      cgid = rs.getLong(1);

      String pdValue = rs.getString(2);
      long conPropIID = rs.getLong(3);
      
      DTSProperty prop = new DTSProperty(conPropIID, cgid,
      	                                 sourcePropertyId, pdValue,
      	                                 propTableName);

      // A new Long key is built for each lookup; HashMap matching uses Long.equals, so equal gids
      // share one entry.
      if ( propsMap.containsKey(new Long(cgid)) )
      {
        dbValues = (Vector)propsMap.get(new Long(cgid));
        dbValues.add(prop);
        propsMap.put(new Long(cgid), dbValues);
      }
      else
      {
        dbValues = new Vector();
        dbValues.add(prop);
        propsMap.put(new Long(cgid), dbValues);
      }
    }

    Categories.dataDb().info("Found ["+propsMap.size()
                          +"] concept matches in namespace["+sourceNameSpaceId
                          +"] having property_gid["+sourcePropertyId+"]");

    rs.close();
    return propsMap;
    }
    finally
    {
      stmt.close();
    }
  }
  
  /****************************************************************
   *
   ****************************************************************/
  private void addMappings(Connection conn,
                           int sourceNameSpaceId,
                           Map propsMap,
                           long sourcePropertyId,
                           String sp,
                           long targetPropertyId,
                           String tp,
                           int targetNameSpaceId,
                           long selectedVersion,
                           String sn, String tn, String dsp, String dtp,
                           int nsi, String nasn, String raa, String nasc,
                           int nai, String nac, String nap, String nain)
                           throws SQLException
  {
    int addedCount = 0;

    long start = System.currentTimeMillis();

    PreparedStatement insertConceptAssnArchStmt = null;
    PreparedStatement propValuesStmt = null;

    PreparedStatement insertAssnStmt = null;
    PreparedStatement deletePropStmt = null;
    PreparedStatement deletePropArchStmt = null;
    PreparedStatement deleteTargetPropStmt = null;
    PreparedStatement deleteTargetPropArchStmt = null;
    int deletePropCnt = 0;
    int deleteTargetPropCnt = 0;
    Map propValMap;

    try
    {
      // Looks up the target property's value_size the same way, to choose the table that holds
      // target values; the local tableName is then used for the select, the IIDs and the target
      // deletes.
      String targetPropValtype =
      getSingleString(targetConn,
                      "DTS_PROPERTY_TYPE",
                      "value_size",
                      "name",
                      toSqlLiteral(tp)+" and namespace_id = "+targetNameSpaceId);

      String tableName = (String) rangeMap.get(targetPropValtype);

      // Bound once per source value, this returns every target concept whose target property has
      // exactly that value, with the row IID needed for a target delete.
      String sqlOne = "select concept_gid, concept_property_iid from " +
                      tableName + " where property_gid = " +
                      targetPropertyId + " and value = ? ";

      insertConceptAssnArchStmt = getInsertStatement(targetConn,
                                  "insert into DTS_CONCEPT_ASSN_ARCHIVE ( from_concept_gid, association_gid, to_concept_gid, version_in, version_out, archive_iid, association_iid ) values (?,?,?,?,?,?,?)");
      propValuesStmt = getInsertStatement(targetConn, sqlOne);

      // Describes the association type to get or create; the same map is later passed to
      // asscTable.buildTable, so anything asscArchTable.buildTable stores in it, such as asscGID,
      // travels with it.
      propValMap = new HashMap();
      insertAssnStmt = asscArchTable.getInsertStatement();

      // Replaced on each call, discarding the previous mapping entry's values.
      assoIIDValueMap = new HashMap(10000);

      String assnName = "";
      String reuseAssn = "";
      String assnCode = "";
      int assnID = -1;
      String connects = "";
      String purpose = "";
      String inverseName = "";

      if (nasn != null && raa != null && nasc != null &&
          nai != -1 && nac != null && nap != null && nain != null)
      {
        assnName = nasn;
        reuseAssn = raa;
        assnCode = nasc;
        assnID = nai;
        connects = nac;
        purpose = nap;
        inverseName = nain;
      }
      else
      {
        // Default association when no custom fields were given: for source "A" and target "B" the
        // name is "A to B map", it is reusable, connects concepts (C), has purpose M, and an id of
        // -1.
        assnName = sn+" to "+tn+" map";
        reuseAssn = "true";
        assnCode = "";
        assnID = -1;
        connects = "C";
        purpose = "M";
        inverseName = "NOT DISPLAYABLE";
      }

      propValMap.put("name", assnName);
      propValMap.put("reuse", reuseAssn);
      propValMap.put("code", assnCode);
      propValMap.put("id", new Integer(assnID));
      propValMap.put("property", sp);
      propValMap.put("namespaceId", new Integer(nsi));
      propValMap.put("versionId", new Long(selectedVersion));
      propValMap.put("connect", connects);
      propValMap.put("category", purpose);
      propValMap.put("inverse_name", inverseName);

      try
      {
        // Failures here are logged. The next line expects buildTable to have stored "asscGID" in
        // propValMap; if it did not, the failure is rethrown.
        asscArchTable.buildTable(insertAssnStmt, propValMap);
      }
      catch(Exception ex)
      {
        Categories.dataDb().error(ex.toString());
        if (propValMap.get("asscGID") == null)
        {
          throw new SQLException(ex.toString());
        }
      }

      // Every archive row from this call uses this association gid, which is also exposed through
      // setProperty.
      long asscGID = ((Long)propValMap.get("asscGID")).longValue();
      setProperty("asscGID", Long.toString(asscGID));

      long acGID = 0;
      Map assnIIDMap = new HashMap();
      long newAssnIID = 0L;

      Set keys = propsMap.keySet();
      // Copying the keys into a TreeSet walks source concepts in ascending gid order, so IIDs are
      // assigned in a repeatable order for the same data.
      TreeSet sortedKeys = new TreeSet(keys);
      Iterator keysIt = sortedKeys.iterator();
      long cgid = 0;

      while ( keysIt.hasNext() )
      {
        cgid = ((Long)keysIt.next()).longValue();

        Vector vals = (Vector)propsMap.get(new Long(cgid));
        DTSProperty prop = null;

        String value = "";
        long conPropIID = 0L;

        // Tracks, for the current source concept only, which target concepts already have an
        // association row and under which association IID; it is cleared so pairs are deduplicated
        // per source concept.
        assnIIDMap.clear();

        for (int j = 0; j < vals.size(); j++)
        {
          prop = (DTSProperty)vals.elementAt(j);

          value = prop.value;
          propValuesStmt.setString(1, value);

          // Runs once per value of the current source concept, so a concept with two values issues
          // two queries.
          ResultSet rsID = propValuesStmt.executeQuery();

          long archiveIID = 0L;
          long associationTypeIID = 0L;
          // Records target concepts first linked by this value; its size drives the multiple or
          // no-mapping debug log below.
          HashMap ntcgidMap = new HashMap();

          while (rsID.next())
          {
            acGID = rsID.getLong(1);
            conPropIID = rsID.getLong(2);

            // The row is inserted only the first time this source concept reaches this target
            // concept, whatever value led there.
            if ( !assnIIDMap.containsKey(new Long(acGID)) )
            {
              if ( !ntcgidMap.containsKey(new Long(acGID)) )
              {
                // Two IIDs are drawn per row, one for archive_iid and one for association_iid,
                // both from the inherited nameSpaceId and this call's target table name.
                archiveIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

                if(first)
                {
                  startingIID = archiveIID;
                  first = false;
                }

                associationTypeIID = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);

								insertConceptAssnArchStmt.setLong(1, cgid);
                insertConceptAssnArchStmt.setLong(2, asscGID);
                insertConceptAssnArchStmt.setLong(3, acGID);
                insertConceptAssnArchStmt.setLong(4, selectedVersion);
                // version_in is the version chosen in validateMapping; version_out comes from the
                // source namespace's not-retired version gid.
                insertConceptAssnArchStmt.setLong(5, getNotRetiredVersionGID(sourceNameSpaceId));
                insertConceptAssnArchStmt.setLong(6, archiveIID);
                insertConceptAssnArchStmt.setLong(7, associationTypeIID);

                insertConceptAssnArchStmt.executeUpdate();
								
                // Starts the list of values behind this association IID; later values reaching the
                // same target are appended in the else branch.
                Vector idValues = new Vector();
                idValues.add(value);
                assoIIDValueMap.put(new Long(associationTypeIID), idValues);

                assnIIDMap.put(new Long(acGID), new Long(associationTypeIID));

    // When dsp is "true", the source property row behind this value is deleted, first from the
    // archive table found through propBaseArchMap and then from its base table; each statement is
    // prepared once, on first use.
    if (dsp.equalsIgnoreCase("true"))
    {
    	//Delete the arch entry.
      if (deletePropArchStmt == null)
      {
        deletePropArchStmt = getDeletePropArchStmt(
                                    targetConn,
                                    (String)propBaseArchMap.get(prop.table));
      }

      deletePropArchStmt.setLong(1, prop.conPropIID);
      deletePropArchStmt.executeUpdate();

      //Delete the base table entry.
      if (deletePropStmt == null)
      {
        deletePropStmt = getDeletePropStmt(targetConn, prop.table);
      }

      deletePropStmt.setLong(1, prop.conPropIID);
      // This runs once per new association, so a value that matches two targets tries to delete
      // the same row twice. The second update returns 0, so deletePropCnt counts only rows
      // actually removed.
      deletePropCnt += deletePropStmt.executeUpdate();
    }
    // When dtp is "true", the matched target property row is deleted the same way, using its own
    // pair of lazily prepared statements on the target table and its archive.
    if (dtp.equalsIgnoreCase("true"))
    {
    	//Delete the arch entry.
      if (deleteTargetPropArchStmt == null)
      {
        deleteTargetPropArchStmt = getDeletePropArchStmt(
                                    targetConn,
                                    (String)propBaseArchMap.get(tableName));
      }

      deleteTargetPropArchStmt.setLong(1, conPropIID);
      deleteTargetPropArchStmt.executeUpdate();

      //Delete the base table entry.
      if (deleteTargetPropStmt == null)
      {
        deleteTargetPropStmt = getDeletePropStmt(targetConn, tableName);
      }

      deleteTargetPropStmt.setLong(1, conPropIID);
      deleteTargetPropCnt += deleteTargetPropStmt.executeUpdate();
    }

                // addedCount is incremented after the test, so with a commit size of 1000 a commit
                // follows the 1st, 1001st and 2001st inserts, and the log shows 1, 1001 and 2001.
                if (addedCount++%TRANSACTION_COMMIT_SIZE==0)
                {
                  Categories.dataDb().info(
                          "createDTS_CONCEPT_ASSN_ACHIVE: result "+addedCount+" "+
                          ((System.currentTimeMillis()-start)/1000)+" secs");
									  targetConn.commit();
                }//end if

                // Marks the target as linked by this value.
                ntcgidMap.put(new Long(acGID), null);
              }
            } //end if
            else
            {
                // The target was already linked from this source concept by an earlier value or
                // row; its association IID is reused and the current value is added to that IID's
                // value list if not already present.
                newAssnIID = ((Long)assnIIDMap.get(new Long(acGID))).longValue();

                if (assoIIDValueMap.containsKey(new Long(newAssnIID)))
                {
                  Vector assoValues = (Vector)assoIIDValueMap.get(new Long(newAssnIID));

                  if (!assoValues.contains(value))
                  {
                    assoValues.add(value);
                    assoIIDValueMap.put(new Long(newAssnIID), assoValues);
                  }
                  else
                  {
                    Categories.dataDb().info("***Duplicate asso_iid [ "+new Long(newAssnIID)+
                                             " and value"+value);
                  }
                }// end if
              // Logged each time an existing pair is reached again, whether or not the value was
              // new.
              Categories.dataDb().info("***Duplicate association:"+cgid+"|"+acGID);
            }
          }// End of second ResultSet while loop
          // Counts only targets first linked by this value: if every target was already linked by
          // an earlier value, it logs NO mappings even though rows matched.
          int sz = ntcgidMap.size();
          if (sz > 1)
          {
            Categories.dataDb().debug( "Source concept["+cgid+"] has multiple ["
                                      +sz
                                      +"] mappings in target namespace for value ["
                                      +value+"]");
          }
          else if (sz == 0)
          {
            Categories.dataDb().debug( "Source concept["+cgid+"] has NO mappings in target namespace for value ["
                                      +value+"]");
          }
          rsID.close();
        }//end for j
      }// end while

    }// end try
    finally
    {
    	// Statements are closed even on failure, but the summary logs, the final commit and the
    	// association type write below run only when the loop completes.
    	if (insertConceptAssnArchStmt != null)
    	{
    		insertConceptAssnArchStmt.close();
    	}

    	if (propValuesStmt != null)
    	{
    		propValuesStmt.close();
    	}

    	if (insertAssnStmt != null)
    	{
    		insertAssnStmt.close();
    	}
    	if (deletePropStmt != null)
    	{
    		deletePropStmt.close();
    	}
    	if (deletePropArchStmt != null)
    	{
    		deletePropArchStmt.close();
    	}

      if (deleteTargetPropStmt != null)
      {
        deleteTargetPropStmt.close();
      }
      if (deleteTargetPropArchStmt != null)
      {
        deleteTargetPropArchStmt.close();
      }
		}

    Categories.dataDb().info(
                          "Added ["+addedCount+"] mapping associations between property ["
                          +sp+"] in source namespace and property ["
                          +tp+"] in target namespace in "
                          +((System.currentTimeMillis()-start)/1000)+" secs");
    if (deletePropCnt > 0)
    {
      Categories.dataDb().info("["+deletePropCnt+"] Source concept property(s) ["
                    +sp+"] deleted after map.");
    }
    if (deleteTargetPropCnt > 0)
    {
      Categories.dataDb().info("["+deleteTargetPropCnt+"] Target concept property(s) ["
                    +tp+"] deleted after map.");
    }

    // The final commit covers inserts made since the last periodic commit; only then is the
    // association type written to DTS_ASSOCIATION_TYPE from the same propValMap.
    targetConn.commit();
    asscTable.buildTable("DTS_ASSOCIATION_TYPE",
                         propValMap);
  } //end addMappings

  /**
   * Quotes a value for inline SQL by doubling single quotes, so O'Brien becomes 'O''Brien';
   * String.valueOf turns null into 'null'. Callers append further conditions after the literal.
   */
  private static String toSqlLiteral(String value)
  {
    return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
  }

  /**
   * Prepares a delete by concept_property_iid on the given table and also stores it in
   * deletePropSt so cleanup can close it; the table name is concatenated into the SQL.
   */
  private PreparedStatement getDeletePropStmt(Connection conn, String tableName)
                                              throws SQLException
  {
    deletePropSt = conn.prepareStatement(
        			     "delete from "+tableName
        			   + " where concept_property_iid = ?");

    return deletePropSt;
  }

  /**
   * Same delete as getDeletePropStmt, used for the archive table; the statement is kept in
   * deletePropArchSt for cleanup.
   */
  private PreparedStatement getDeletePropArchStmt(Connection conn, String tableName)
                                              throws SQLException
  {
    deletePropArchSt = conn.prepareStatement(
        			     "delete from "+tableName
        			   + " where concept_property_iid = ?");

    return deletePropArchSt;
  }

  /****************************************************************
   * A concept property value read from a property table
   ****************************************************************/
  protected class DTSProperty
  {
  	public long conPropIID;
  	public long conceptGID;
  	public long propertyGID;
  	public String value;
  	/**
  	 * Name of the property table the row came from; addMappings uses it to find the matching
  	 * archive table and to delete the row when source deletion is requested.
  	 */
  	public String table;

  	public DTSProperty(long conPropIID, long conceptGID,
  	                   long propertyGID, String value, String table)
  	{
  		this.conPropIID = conPropIID;
  		this.conceptGID = conceptGID;
  		this.propertyGID = propertyGID;
  		this.value = value;
  		this.table = table;
  	}
  }

  /****************************************************************
   *
   * Each entry lists source namespace, target namespace, source
   * property and target property, e.g.
  SNOMED,MESH,SCT_DESC,MESH_DESC
  SNOMED,MESH,SCT_DESC,MESH_DISCRIPTOR
  SNOMED,MESH,SCT_DESC,MESH_UI
   *
   ****************************************************************/
  public void validateMapping(List params) throws SQLException
  {
    // Replaces any earlier list, so only the latest call's mappings are built; if an entry fails
    // validation, the entries before it stay in the list and the exception propagates.
    mappingList = new ArrayList();

    for (int i = 0; i < params.size(); i++)
		{
      List mappingDetails = (List)params.get(i);
      String sn = (String)mappingDetails.get(0);
      String tn = (String)mappingDetails.get(1);
      String sp = (String)mappingDetails.get(2);
      String tp = (String)mappingDetails.get(3);


			String versionName = sn;
      String nasn = null;
      String raa = null;
      String nasc = null;
      String nai = null;
      String nac = null;
      String nap = null;
      String nain = null;
      // Custom association fields are read only from entries of 14 or more items. Index 6 is the
      // namespace used for the version and association, 7 the name, 8 the code, 9 the id, 10
      // connects, 11 purpose, 12 inverse name and 13 reuse.
      if (mappingDetails.size() >= 14)
      {
        versionName = (String)mappingDetails.get(6);
        nasn = (String)mappingDetails.get(7);
        raa = (String)mappingDetails.get(13);
        nasc = (String)mappingDetails.get(8);
        nai = (String)mappingDetails.get(9);
        nac = (String)mappingDetails.get(10);
        nap = (String)mappingDetails.get(11);
        nain = (String)mappingDetails.get(12);
      }

      // Items 4 and 5 are the source and target delete flags; when absent they stay empty, which
      // addMappings treats as not "true".
      String dsp = "";
      if (mappingDetails.size() >= 5)
      {
        dsp = (String)mappingDetails.get(4);
      }

      String dtp = "";
      if (mappingDetails.size() >= 6)
      {
        dtp = (String)mappingDetails.get(5);
      }

      long propGID = -1;
      // Namespace and property ids are resolved by name here, so buildTable works with ids; the
      // property type gids are looked up within their own namespace.
      int sns = getSingleInt(targetConn,
                             "DTS_NAMESPACE", "id",
                             "name", toSqlLiteral(sn));
      int tns = getSingleInt(targetConn,
                             "DTS_NAMESPACE", "id",
                             "name", toSqlLiteral(tn));

      int nsi = getSingleInt(targetConn,
                             "DTS_NAMESPACE", "id",
                             "name", toSqlLiteral(versionName));


      long vid = -1;
			// The inherited version field picks the lookup: getLastestVersionIn when it is set,
			// getLastestVersion otherwise, both for the namespace from item 6 or the source name.
			if(version != null)
			{
        vid = getLastestVersionIn(targetConn, nsi);
			}
			else
			{
        vid = getLastestVersion(targetConn, nsi);
      }

      long sps = getSingleLong(targetConn,
                          "DTS_PROPERTY_TYPE",
                          "type_gid",
                          "name", toSqlLiteral(sp)+" and namespace_id = "+sns);

      long tps = getSingleLong(targetConn,
                          "DTS_PROPERTY_TYPE",
                          "type_gid",
                          "name", toSqlLiteral(tp)+" and namespace_id = "+tns);

      int nai_int = -1;

      // An entry with none of the custom fields gets null fields and id -1, which leads
      // addMappings to its default association.
      if (nasn == null && raa == null && nasc == null &&
          nai == null && nac == null && nap == null && nain == null)
      {
        mappingList.add(new DBAdminArg( sn, sns, tn, tns, vid, sps, sp,
                                        tps, tp, null, null, null,
                                        dsp, dtp, nsi,
                                        null, null, null,
                                        -1, null, null, null, null));
        continue;
      }

      // Integer.parseInt also throws NumberFormatException for null, so a missing id gets the same
      // integer error.
      try
      {
        // A non-integer id is logged and the entry is rejected.
        nai_int = Integer.parseInt(nai);
      }
      catch(NumberFormatException nfeex)
      {
        Categories.dataDb().error("NEW_ASSOCIATION_ID field requires integer value!");
        Categories.dataDb().error(nfeex.toString());
        throw new SQLException("NEW_ASSOCIATION_ID field requires integer value");
      }

      // The remaining checks require a non-empty name, code and inverse name, reuse of true or
      // false, connects C and purpose M, all case-insensitive.
      if (nasn.equalsIgnoreCase(""))
      {
        throw new SQLException("NEW_ASSOCIATION_NAME field cannot be empty");
      }

      if (nasc.equalsIgnoreCase(""))
      {
        throw new SQLException("NEW_ASSOCIATION_CODE field cannot be empty");
      }

      if ( !(raa.equalsIgnoreCase("true") ||
             raa.equalsIgnoreCase("false") ))
      {
        throw new SQLException("REUSE_ASSOCIATION field needs 'true' or 'false' value");
      }
      if ( !nac.equalsIgnoreCase("C") )
      {
        throw new SQLException("NEW_ASSOCIATION_CONNECTS field needs 'C' for association between two concepts");
      }

      if ( !nap.equalsIgnoreCase("M") )
      {
        throw new SQLException("NEW_ASSOCIATION_PURPOSE field needs 'M' for Mappings");
      }

      if ( nain.equalsIgnoreCase("") )
      {
        throw new SQLException("NEW_ASSOCIATION_INVERSE_NAME field cannot be empty");
      }
      // Only entries passing every check reach the list, carrying the parsed integer id.
      mappingList.add(new DBAdminArg( sn, sns, tn, tns, vid, sps, sp,
                                      tps, tp, null, null, null,
                                      dsp, dtp, nsi,
                                      nasn, raa, nasc,
                                      nai_int, nac, nap, nain, null));
		}
	}
}
