/*
 * Turns selected concept properties into terms: each non-null value of a listed property becomes a
 * row in DTS_TERM_ARCHIVE and DTS_TERM and is linked to its concept through a synonym class
 * archive row under a synonym association type. validateSynonym must run first, because it fills
 * the static synonymList that buildTable walks. For each listed property, buildTable reads the
 * values with getProperty and writes them through updateTerm. updateTerm attaches term properties
 * for the preferred-term type, for qualifiers and for overflow text beyond 749 characters.
 * Afterwards the property's concept instances, qualifier rows and definitions are deleted in one
 * transaction. Shared fields (termMap, overflowTerms, qualifierGid, order, cached statements)
 * carry state between these calls and are released in cleanup.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.MD5IdGenerator;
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
 * Class responsible to update DTS_TERM and DTS_TERM_ARCHIVE from concept
 * properties that are converted to terms.
 */
public class TableDTS_TERM_ARCHIVE extends DTSBaseTable {
    
    // start and end Term Id
    public static int startTermId = 0;
    public static int endTermId = 0;
    
    String[] columns = {"TERM_GID", "VERSION_IN", "VERSION_OUT",  
        			"ID", "CODE", "NAME", "NAMESPACE_ID"};

    /**
     * Helper table builders created fresh in each buildTable call; updateTerm uses them to write
     * the association type archive row, the synonym class archive rows and the final association
     * type definition.
     */
    private TableDTS_ASSOCIATION_TYPE_ARCHIVE asscArchTable;
    private TableDTS_ASSOCIATION_TYPE asscTable;
    private TableDTS_SYNONYM_CLASS_ARCHIVE synArchTable;

    /**
     * GID of the term most recently computed in updateTerm; it is overwritten for every property
     * value, including values that are skipped as duplicates.
     */
    private long termGID = 0;
	/**
	 * Start time in milliseconds, set in buildTable and used only to report elapsed seconds in the
	 * periodic progress log lines.
	 */
	private long beg;

	// Buffer for OVERFLOW
	private int INDEXABLE_PROPERTY_SIZE = 749;
	/**
	 * Static, so one list is shared by every instance; each validateSynonym call replaces it, and
	 * buildTable and getSynonymList read whatever the last call built.
	 */
	public static List synonymList;
    /**
     * Name of the qualifier type whose value numbers the overflow chunks of one term as 1, 2, 3
     * and so on.
     */
    private String OVERFLOW_ORDER_STR = "Overflow Order";
    /**
     * Name of the term property type that holds each overflow chunk.
     */
    private String OVERFLOW_STR = "Overflow";
    /**
     * Term GIDs already inserted by this instance, with null values. A GID found here makes
     * updateTerm skip every insert for that value. The map is never cleared, so the check spans
     * all properties that buildTable converts.
     */
    private HashMap termMap = new HashMap();
    /**
     * Maps each concept property table name to its archive table name; filled in the constructor.
     */
    private HashMap archMap = new HashMap();
    /**
     * Term GID to the text that did not fit in the term value; filled during the concept loop and
     * drained into overflow term properties after it.
     */
    private HashMap overflowTerms = new HashMap();
    /**
     * Next order number for an overflow chunk; reset to 1 before each term's chunks and
     * post-incremented per chunk.
     */
    private int order = 1;
    /**
     * Cached GID of the overflow order qualifier type; -1 means not yet resolved, and once set
     * getQualifierGid returns it without querying again, whatever namespace is passed.
     */
    private long qualifierGid = -1;
    /**
     * GID of the term property type currently being attached; -1 or 0 means none. Both updateTerm
     * overloads reset and reuse it.
     */
    private long termPropertyGid = -1;
    /**
     * GID of the overflow term property type, re-resolved on every addTruncatedTermProperty call.
     */
    private long overflow_gid = -1;
    
    /**
     * Cached delete statements; cleanup closes each one that is not null.
     */
    private PreparedStatement deletePropSt = null;
    private PreparedStatement deletePropArchSt = null;
    private PreparedStatement deletePropDefSt = null;
    private PreparedStatement deletePropDefArchSt = null;
    
    /**
     * Prepared lazily by the first addTermProperty call and reused for every later term property
     * insert until cleanup closes it.
     */
    private PreparedStatement termPropPs = null;
    
    public TableDTS_TERM_ARCHIVE() throws SQLException {
    	// Pairs each concept property table with its archive table; the keys are the same value
    	// tables that rangeMap and the delete code use.
    	archMap.put("DTS_INDEXABLE_CONCEPT_PROPERTY", "DTS_INDEXABLE_CON_PROP_ARCHIVE");
    	archMap.put("DTS_SEARCHABLE_CON_PROP", "DTS_SEARCHABLE_CON_PROP_ARCH");
    	archMap.put("DTS_BIG_CONCEPT_PROPERTY", "DTS_BIG_CON_PROP_ARCH");
    }
    
    /**
     * Builds the three DTS_TERM_ARCHIVE indexes (TERM_GID, ID, CODE) that dropIndex removes; the
     * fast flag goes straight to SQL.createIndex.
     */
    protected void createIndex(boolean fast) throws SQLException {
    	SQL.createIndex(targetConn, "dts_term_arch_gid_idx", "DTS_TERM_ARCHIVE(TERM_GID)", fast);
        SQL.createIndex(targetConn, "dts_term_arch_id_idx", "DTS_TERM_ARCHIVE(ID)", fast);
        SQL.createIndex(targetConn, "dts_term_arch_code_idx", "DTS_TERM_ARCHIVE(CODE)", fast);
    }
    
    /**
     * Drops the same three indexes, using DROP statements that the dao looks up by table name and
     * key.
     */
    protected void dropIndex(String tableName) throws SQLException {
        String sql = "";
		
		sql = dao.getStatement(tableName, "DROP_GID_INDEX");	
		dao.dropIndex(targetConn, sql);
		
		sql = dao.getStatement(tableName, "DROP_ID_INDEX");	
		dao.dropIndex(targetConn, sql);
		
		sql = dao.getStatement(tableName, "DROP_CODE_INDEX");	
		dao.dropIndex(targetConn, sql);
    }
    
    // for DTS_TERM table
    private void createIndex_DTS_Term(boolean fast) throws SQLException {
    	// Recreates the five DTS_TERM indexes dropped by dropIndex_DTS_Term, including the
    	// composite index on TERM_GID and VALUE_U.
    	SQL.createIndex(targetConn, "dts_term_name_idx", "DTS_TERM(NAME)", fast);
        SQL.createIndex(targetConn, "dts_term_id_idx", "DTS_TERM(ID)", fast);
        SQL.createIndex(targetConn, "dts_term_code_idx", "DTS_TERM(CODE)", fast);
        SQL.createIndex(targetConn, "dts_term_value_u_idx", "DTS_TERM(VALUE_U)", fast);
        SQL.createIndex(targetConn, "dts_term_gv_idx", "DTS_TERM(TERM_GID, VALUE_U)", fast);
    }    
    
    // for DTS_TERM table
    private void dropIndex_DTS_Term(String tableName) throws SQLException {
        // Each index is dropped through a statement the dao looks up by key for the given table;
        // the five keys mirror the five indexes in createIndex_DTS_Term.
        String sql = "";
		
		sql = dao.getStatement(tableName, "DROP_NAME_INDEX");	
		dao.dropIndex(targetConn, sql);
		
		sql = dao.getStatement(tableName, "DROP_ID_INDEX");	
		dao.dropIndex(targetConn, sql);
		
		sql = dao.getStatement(tableName, "DROP_CODE_INDEX");	
		dao.dropIndex(targetConn, sql);
		
		sql = dao.getStatement(tableName, "DROP_VALUE_U_INDEX");	
		dao.dropIndex(targetConn, sql);
		                
		sql = dao.getStatement(tableName, "DROP_TV_INDEX");	
		dao.dropIndex(targetConn, sql);
    }
    
    protected boolean isOKToBuild(String tableName) throws SQLException {
    	// Building is allowed only when namespaceType equals "O", ignoring case; any other value
    	// returns false.
    	if (!namespaceType.equalsIgnoreCase("O")) return false;
    	return true;
    }
    
    protected void buildTable(String tableName) throws SQLException {
    	this.tableName = tableName;
    	// With an empty list, nothing is disabled, inserted or deleted, and only cleanup runs.
    	int size = synonymList.size();
    	if (size > 0) {
    		// Constraints on the four tables written here are disabled for the bulk inserts and
    		// re-enabled only after the delete transaction succeeds.
    		enableConstraints(tableName, targetConn, false);
    		enableConstraints("DTS_TERM", targetConn, false);
    		enableConstraints("DTS_SYNONYM_CLASS_ARCHIVE", targetConn, false);
    		enableConstraints("DTS_TERM_PROPERTY_ARCHIVE", targetConn, false);
    		// Indexes are dropped here and rebuilt at the end only when skipConstraints() is
    		// false, so the drop and the rebuild always happen as a pair.
    		if (!skipConstraints()) {
    			dropIndex(tableName);
            	dropIndex_DTS_Term("DTS_TERM");
            	TableDTS_SYNONYM_CLASS_ARCHIVE.dropIndexAll("DTS_SYNONYM_CLASS_ARCHIVE");
            	TableDTS_TERM_PROPERTY_ARCHIVE.dropIndexAll("DTS_TERM_PROPERTY_ARCHIVE");
    		}
	    	beg = System.currentTimeMillis();
	        asscArchTable = new TableDTS_ASSOCIATION_TYPE_ARCHIVE();    
	        asscTable = new TableDTS_ASSOCIATION_TYPE();    
	        synArchTable = new TableDTS_SYNONYM_CLASS_ARCHIVE();
	        Map propertyToBeUpadated = null;
	        // Collects the GID of each converted property; deletion waits until every property has
	        // been turned into terms.
	        Vector propertyInstancesToBeDeleted = new Vector();
	        for (int i = 0; i < size; i++) {
	            DBAdminArg arg = (DBAdminArg)synonymList.get(i);
	            int targetNameSpaceId = arg.targetNameSpaceId;
	            long versionId = arg.versionId;
	            long sourcePropertyId = arg.sourcePropertyId;
	            String sourceProperty = arg.sourceProperty;

	            String preferredFlag = arg.preferredFlag;
				String termPropertyName = arg.termPropertyName;
				String termPropertyValue = arg.termPropertyValue;
				List attributes = arg.properties;
	            
	            // value_size decides which value table holds the instances. "B" aborts with
	            // IllegalArgumentException. By then, earlier entries in the list have already been
	            // written and committed by updateTerm.
	            String valueSize = getSingleString(targetConn, "DTS_PROPERTY_TYPE", "value_size", "type_gid", String.valueOf(sourcePropertyId));
				if (valueSize.equalsIgnoreCase("B")) {
					throw new IllegalArgumentException("Migration of Big Concept Property [" + sourceProperty + "] to Terms are not supported in this version!");
				} else {
					Categories.dataDb().info("createDTS_TERM_ACHIVE: updating " + sourceProperty);
					// Concept GID to list of DTSProperty for this property; the value table is
					// chosen through rangeMap from value_size.
					propertyToBeUpadated = getProperty(targetConn, sourcePropertyId, valueSize);
				}
				
				// buildTable always calls the overload that takes the attribute list; attributes
				// is the whole input row stored in DBAdminArg by validateSynonym.
				updateTerm(targetConn, propertyToBeUpadated, sourceProperty, sourcePropertyId, targetNameSpaceId, versionId, 
						preferredFlag, termPropertyName, termPropertyValue, attributes);
				propertyInstancesToBeDeleted.add(new Long(sourcePropertyId));
	        }
	        
	        // delete property instances from concept property tables
	        int trx = beginTransaction(targetConn);
	        Categories.dataDb().error("Opening transaction for deleting property instances... ");
	        // All deletions for all converted properties run in one transaction. Any SQLException
	        // rolls back every delete and is rethrown, and endTransaction runs in either case.
	        try {
	        	deletePropertyInstances(propertyInstancesToBeDeleted);
	        	Categories.dataDb().error("Commiting transaction for deleting property instances... ");
	        	targetConn.commit();
	        } catch (SQLException e) {
	            Categories.dataDb().error("Problem encountered while deleteing property instances: " + e.getMessage());
	            Categories.dataDb().error("Rollbacking transaction on deleting property instances...");
	            targetConn.rollback();           
	            throw e;
	        } finally {
	        	Categories.dataDb().error("Closing transaction for deleting property instances... ");
	        	endTransaction(targetConn, trx);
            }
	        
	        // Reached only when the delete transaction committed; an exception above leaves the
	        // constraints disabled and the indexes dropped.
	        enableConstraints(tableName, targetConn, true);
            enableConstraints("DTS_TERM", targetConn, true);
            enableConstraints("DTS_SYNONYM_CLASS_ARCHIVE", targetConn, true);
            enableConstraints("DTS_TERM_PROPERTY_ARCHIVE", targetConn, true);	        
            if (!skipConstraints()) {
            	// Indexes are rebuilt with fast set to true, whereas deletePropertyInstances
            	// toggles the value table indexes through createIndexes.
            	createIndex(true);
                createIndex_DTS_Term(true);
                TableDTS_SYNONYM_CLASS_ARCHIVE.createIndex();
                TableDTS_TERM_PROPERTY_ARCHIVE.createIndex();
            }
    	}  
    	
    	// Runs whether or not the list was empty, so cached statements and sequences are always
    	// handled at the end of buildTable.
    	cleanup();
    }
    
    /**
     * Closes the cached statements, then synchronizes sequences and clears MD5IdGenerator's meta
     * sequences on the target connection.
     */
    private void cleanup() throws SQLException {
    	if (deletePropSt != null) deletePropSt.close();
    	if (deletePropArchSt != null) deletePropArchSt.close();
    	if (deletePropDefSt != null) deletePropDefSt.close();
    	if (deletePropDefArchSt != null) deletePropDefArchSt.close();
    	if (termPropPs != null) termPropPs.close();
     	synchAllSequences();
    	// Cleaning up meta sequences
		MD5IdGenerator.getInstance(targetConn).cleanup(targetConn);		
    }
    
    
    private Map getProperty(Connection con, long sourcePropertyId, String size) throws SQLException {
        Statement stmt = con.createStatement();
        // rangeMap turns the value_size code into the value table name, which is concatenated into
        // the query together with the numeric property GID.
        String table = (String)rangeMap.get(size);
        ResultSet res = stmt.executeQuery("select concept_gid, value from " + 
                table + " where property_gid = " + sourcePropertyId);
        Map returnMap = new HashMap();
        // Groups values by concept GID, keeping row order inside each list. For example, rows
        // (10,"a"), (10,"b") and (11,null) give {10:["a","b"]}, and concept 11 is only logged.
        while (res.next()) {
            long conceptGID = res.getLong(1);
            String value = res.getString(2);
            ArrayList arralist = new ArrayList();
            if (value != null) {
                DTSProperty prop = new DTSProperty(conceptGID, sourcePropertyId, value, table);
                // The list for a concept is created on its first non-null value, so a concept
                // whose values are all null gets no entry at all.
                if (!returnMap.containsKey(new Long(conceptGID))) {
                    returnMap.put(new Long(conceptGID), arralist);
                }
                ArrayList list = (ArrayList)returnMap.get(new Long(conceptGID));
                list.add(prop);
                returnMap.put(new Long(conceptGID), list);
            } else {
                Categories.dataDb().debug("Concept[" + conceptGID + "] has a 'null' property[" + sourcePropertyId + "]");
            }
        }
        res.close();
        stmt.close();
        return returnMap;
    }
    
    // top level property ( no synonom provided )
    private void updateTerm(Connection con, Map conceptMap, String sourceProperty, long sourcePropertyID, int targetNameSpaceId, long versionId, 
    		String preferredFlag, String termPropertyName, String termPropertyValue) throws SQLException {

        // Copying the key set into a TreeSet makes updateTerm visit concepts in ascending GID
        // order, so term ids are requested in a repeatable sequence.
        Set set = conceptMap.keySet();
        Iterator iterator = new TreeSet(set).iterator();
        
        // The archive INSERT text comes from the dao; its nine parameters are bound in the order
        // used below.
        String insertStatement = dao.getStatement(tableName, "INSERT");
        PreparedStatement insertSt = getInsertStatement(targetConn, insertStatement);  
        Map synAssocInstMap = new HashMap();    
        PreparedStatement insertSt1 = asscArchTable.getInsertStatement();           
        PreparedStatement insertSt2 = synArchTable.getInsertStatement();      

        //create the assc type		
        synAssocInstMap.put("property", sourceProperty);
        // This overload has no attribute list, so the association type is always named after the
        // source property.
        synAssocInstMap.put("name", sourceProperty);
        synAssocInstMap.put("namespaceId", new Integer(targetNameSpaceId));
        synAssocInstMap.put("versionId", new Long(versionId));
        synAssocInstMap.put("connect", "S");
        synAssocInstMap.put("category", "A");
        // Writes one association type archive row for this property's synonym association before
        // any term is linked to it.
        asscArchTable.buildTable(insertSt1, synAssocInstMap);

        // The field is shared with the other overload and the qualifier loop, so it is reset
        // before resolving the preferred-term property type by name.
        termPropertyGid = -1;
        if (termPropertyName != null && !termPropertyName.equals("")) {
            termPropertyGid = getTermPropertyGid(targetNameSpaceId, versionId, termPropertyName);
        }
        
        // The sixth value is stored through upper(?), so DTS_TERM keeps an uppercased copy of the
        // term text next to the original in the fourth column.
        PreparedStatement insertSt3 = getInsertStatement(targetConn, "insert into DTS_TERM values (?, ?, ?, ? ,? , upper(?), ?)");
        int cnt = 0;
        while (iterator.hasNext()) {
	        long conceptGID = ((Long)iterator.next()).longValue();
	        ArrayList proplist = (ArrayList)conceptMap.get(new Long(conceptGID));
	        for (int i = 0; i < proplist.size(); i++) {
	            DTSProperty prop = (DTSProperty)proplist.get(i);
                // A new instance identifier is drawn for every value, even when the value later
                // turns out to be a duplicate and is skipped.
                long versionIn = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
                String overflowValue = "";
	            String prop_value = prop.value;
	            // Values longer than INDEXABLE_PROPERTY_SIZE are split. A 1000-character value
	            // keeps characters 0–748 as the term text, and characters 749–999 (251 characters)
	            // become overflow.
	            if (prop_value != null && prop_value.length() > INDEXABLE_PROPERTY_SIZE) {
                	// Store truncated term value
                	String truncatedValue = prop_value.substring(0, INDEXABLE_PROPERTY_SIZE);
                	// Store truncated overflow value
                	overflowValue = prop_value.substring(INDEXABLE_PROPERTY_SIZE, prop_value.length());
                    // Reset the actual value with truncated value
                	prop_value = truncatedValue;
				} else if (prop_value == null) {
					// prop_value is null
					prop_value = "NO-VALUE";
				}
	            // The key joins the concept GID, the property GID and the possibly truncated text,
	            // for example "10-55-aspirin". MD5IdGenerator turns it into the term id, and
	            // GidGenerator builds the GID from the inherited nameSpaceId.
	            String key = conceptGID + "-" + prop.propertyGID + "-" + prop_value;
	            int termId = MD5IdGenerator.getInstance(targetConn).getID(targetConn, nameSpaceId, key, false);
	            termGID = GidGenerator.getGID(nameSpaceId, termId, localNamespaceFlag);
	            // An already seen GID skips the archive row, the term property, the DTS_TERM row
	            // and the synonym link, but it still counts toward the commit interval.
	            if (!termMap.containsKey(new Long(termGID))) {
			        termMap.put(new Long(termGID), null);
	                // Term code is "T" followed by the id, so termId 42 gives "T42".
	                String code = "T" + termId;
		            insertSt.setLong(1, versionIn);
		            insertSt.setLong(2, versionId);
		            insertSt.setLong(3, getNotRetiredVersionGID());
	                insertSt.setLong(4, termGID);
	                insertSt.setLong(5, termId);
	                insertSt.setString(6, code);
	                insertSt.setString(7, prop_value);
	                insertSt.setInt(8, targetNameSpaceId);
	                insertSt.setString(9, prop_value);
		            insertSt.executeUpdate();
		            // Add properties
		            if (termPropertyGid > 0) {
		                addTermProperty(termGID, termPropertyGid, termPropertyValue, versionId);
		            }        		
		            insertSt3.setLong(1, termGID);
		            insertSt3.setLong(2, termId);
		            insertSt3.setString(3, code);
		            insertSt3.setString(4, prop_value);
		            insertSt3.setLong(5, targetNameSpaceId);
		            insertSt3.setString(6, prop_value);
		            insertSt3.setLong(7, versionIn);
		            insertSt3.executeUpdate();
		            // Store the overflow value
		            if (!overflowValue.equals("")) overflowTerms.put(new Long(termGID), overflowValue);
		            
	            	// The same map is reused for every term; these three keys are overwritten each
	            	// time before the synonym class archive row is built.
	            	synAssocInstMap.put("CONCEPT_GID", new Long(conceptGID));   
	            	synAssocInstMap.put("TERM_GID", new Long(termGID)); 
		            synAssocInstMap.put("PREFERRED_TERM_FLAG", preferredFlag);	            	
		            synArchTable.buildTable(insertSt2, synAssocInstMap);   
	            }
	            
	            // cnt is post-incremented, so with TRANSACTION_COMMIT_SIZE 1000 commits happen
	            // after values 1, 1001, 2001 and so on.
	            if (cnt++ % TRANSACTION_COMMIT_SIZE == 0) {   
	            	Categories.dataDb().info("createDTS_TERM_ACHIVE: result " + cnt + " " +  (System.currentTimeMillis() - beg)/1000 + " secs");
	                targetConn.commit();   
	            }       
	        }         	        
        }

        // Add truncated overflow properties into terms
        for (Iterator iter = overflowTerms.keySet().iterator(); iter.hasNext();) {
        	// Each term's overflow chunks are written with order restarting at 1.
        	long gid = ((Long)iter.next()).longValue();
        	String valueStr = (String) overflowTerms.get(new Long(gid));
        	order = 1;
        	addTruncatedTermProperty(valueStr, gid, targetNameSpaceId, versionId);
        }       
                
        insertSt.close();
        insertSt3.close();
        insertSt1.close();        
        // After the statements are closed, the rest is committed, and the map is passed on to
        // define the association type in DTS_ASSOCIATION_TYPE. The map still holds the last term's
        // CONCEPT_GID, TERM_GID and preferred flag.
        insertSt2.close();
        // Make sure to commit before exiting
        targetConn.commit();
        // Define the synonems into the Assc Types table        
		asscTable.buildTable("DTS_ASSOCIATION_TYPE", synAssocInstMap);            		
    }  
    
    // top level property ( with synonnyms )
    private void updateTerm(Connection con, Map conceptMap, String sourceProperty, long sourcePropertyID, int targetNameSpaceId, long versionId, 
    		String preferredFlag, String termPropertyName, String termPropertyValue, List attributes) throws SQLException {

        // Concepts are visited in ascending GID order through the TreeSet copy, as in the other
        // overload.
        Set set = conceptMap.keySet();
        Iterator iterator = new TreeSet(set).iterator();
        
        String insertStatement = dao.getStatement(tableName, "INSERT");
        PreparedStatement insertSt = getInsertStatement(targetConn, insertStatement);     
        Map synAssocInstMap = new HashMap();    
        PreparedStatement insertSt1 = asscArchTable.getInsertStatement();           
        PreparedStatement insertSt2 = synArchTable.getInsertStatement();           
        // attributes is a flat list of marker and value pairs. After "synonymAssocTypeName",
        // positions j+1..j+5 must exist. For example,
        // "synonymAssocTypeName","Syn","synonymAssocTypeCode","S1","synonymAssocTypeId","7" gives
        // name Syn, code S1 and id 7. A short list throws IndexOutOfBoundsException, and a
        // non-numeric id throws NumberFormatException.
        for (int j=0; attributes.size() > j; j++){
       		if ( ((String)attributes.get(j)).equals("synonymAssocTypeName")) {
       			synAssocInstMap.put("name", ((String)attributes.get(j+1)));
       			if ( ((String)attributes.get(j+2)).equals("synonymAssocTypeCode")) {
       				synAssocInstMap.put("code",((String)attributes.get(j+3)));
       			}
       			if ( ((String)attributes.get(j+4)).equals("synonymAssocTypeId")) {
       				String idValue = ((String)attributes.get(j+5));
       				synAssocInstMap.put("id", new Integer(idValue));
       				// The scan stops at the first marker group that carries an id; a group without
       				// the id marker lets the scan continue and possibly overwrite the name and
       				// code.
       				break;
       			}
       		}
       	}
       	
	    //create the assc type		
        synAssocInstMap.put("property", sourceProperty);
        // With no synonym association type name in the attributes, the source property name is
        // used.
        if (synAssocInstMap.get("name") == null) {
            synAssocInstMap.put("name", sourceProperty);
        }
        
        synAssocInstMap.put("namespaceId", new Integer(targetNameSpaceId));
        synAssocInstMap.put("versionId", new Long(versionId));
        synAssocInstMap.put("connect", "S");
        synAssocInstMap.put("category", "A");
        asscArchTable.buildTable(insertSt1, synAssocInstMap);

        termPropertyGid = -1;
        if (termPropertyName != null && !termPropertyName.equals("")) {
            termPropertyGid = getTermPropertyGid(targetNameSpaceId, versionId, termPropertyName);
        }
        
        // The preferred-term type and value are saved here, because the qualifier loop below
        // overwrites termPropertyGid and termPropertyValue for every qualifier row.
        long preferredTermPropertyGid = termPropertyGid;
        String preferredTermPropertyValue = termPropertyValue;
        // Cleared so that only this property's overflow text is written after the loop.
        overflowTerms.clear();
        PreparedStatement insertSt3 = getInsertStatement(targetConn, "insert into DTS_TERM values (?, ?, ?, ? ,? , upper(?), ?)");
        int cnt = 0;
        while (iterator.hasNext()) {
	        long conceptGID = ((Long)iterator.next()).longValue();
	        ArrayList proplist = (ArrayList)conceptMap.get(new Long(conceptGID));
	        for (int i = 0; i < proplist.size(); i++) {
	            DTSProperty prop = (DTSProperty)proplist.get(i);
                // One instance identifier per value; truncation and the "NO-VALUE" substitute
                // follow the same rules as in the other overload.
                long versionIn = getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName); 
                String overflowValue = "";
	            String prop_value = prop.value;
	            if (prop_value != null && prop_value.length() > INDEXABLE_PROPERTY_SIZE) {
                	// store truncated term value
                	String truncatedValue = prop_value.substring(0, INDEXABLE_PROPERTY_SIZE);
                	// store truncated overflow value
                	overflowValue = prop_value.substring(INDEXABLE_PROPERTY_SIZE, prop_value.length());
                    // reset the actual value truncated value
                	prop_value = truncatedValue;
				} else if (prop_value == null) {
					// prop_value is null
					prop_value = "NO-VALUE";
				}
	            // The term id and GID are derived from the concept, property and text key exactly
	            // as in the other overload, so the shared termMap sees identical GIDs from both.
	            String key = conceptGID + "-" + prop.propertyGID + "-" + prop_value;
	            int termId = MD5IdGenerator.getInstance(targetConn).getID(targetConn, nameSpaceId, key, false); 
	            termGID = GidGenerator.getGID(nameSpaceId, termId, localNamespaceFlag);
	            // skip the inserting if termGid already exists in the termMap
	            if (!termMap.containsKey(new Long(termGID))) {
			        termMap.put(new Long(termGID), null);
	                String termCode = "T" + termId;
		            insertSt.setLong(1, versionIn);
		            insertSt.setLong(2, versionId);
		            insertSt.setLong(3, getNotRetiredVersionGID());
	                insertSt.setLong(4, termGID);
	                insertSt.setLong(5, termId);
	                insertSt.setString(6, termCode);
	                insertSt.setString(7, prop_value);
	                insertSt.setInt(8, targetNameSpaceId);
	                insertSt.setString(9, prop_value);
		            insertSt.executeUpdate();
		            // Add properties
		            if (preferredTermPropertyGid > 0) {
		                // The saved preferred-term values are used here, not the fields that the
		                // qualifier loop changes.
		                addTermProperty(termGID, preferredTermPropertyGid, preferredTermPropertyValue, versionId);
		            }

		            String getInstancesStatement = "";
		            // Qualifier values are read with the SELECT_QUALIFIERS statement of the
		            // searchable table when the value came from DTS_SEARCHABLE_CON_PROP, and with
		            // the indexable one otherwise.
		            if (prop.table.equals("DTS_SEARCHABLE_CON_PROP")) {
		            	getInstancesStatement = dao.getStatement("DTS_SEARCHABLE_CON_PROP", "SELECT_QUALIFIERS");                
		            } else {
		            	getInstancesStatement = dao.getStatement("DTS_INDEXABLE_CONCEPT_PROPERTY", "SELECT_QUALIFIERS");
		            }
					// Prepared once per new term and closed in the finally block, even when a
					// qualifier fails.
					PreparedStatement instSt = getInsertStatement(targetConn, getInstancesStatement);
					String qualifierValue = null;
	                String qualTypeName = null; 
            		String qualTypeCode = null; 
            		String qualTypeId = null; 
		            try {
	                 	// Each "qualifier" marker at j is followed by the qualifier name at j+1
	                 	// and optional type name, code and id pairs at j+2..j+7. All eight
	                 	// positions must exist, or get throws IndexOutOfBoundsException.
	                 	for (int j=0; attributes.size() > j; j++){
	                 		if ( ((String)attributes.get(j)).equals("qualifier")) {
		                 		// This code is for storing quifiliers to property
		                 		if (((String)attributes.get(j+2)).equals("termPropTypeName")) {
		                 			qualTypeName = ((String)attributes.get(j+3));
		                 		}
		                 		if (((String)attributes.get(j+4)).equals("termPropTypeCode")) {
		                 			qualTypeCode = ((String)attributes.get(j+5));
		                 		}
		                 		if (((String)attributes.get(j+6)).equals("termPropTypeId")) {
		                 			qualTypeId = ((String)attributes.get(j+7));
		                 		}
		                 		qualifierValue = (String)attributes.get(j+1);
		                 		// Look up the qualifier values of this concept property
		                 		instSt.setLong(1, conceptGID);
				            	instSt.setString(2, qualifierValue);
				            	instSt.setString(3, sourceProperty);
				            	ResultSet getQualRes = instSt.executeQuery();
				            	while (getQualRes.next()) {
				            		termPropertyValue = getQualRes.getString(1);
				            		termPropertyGid = -1;
				            		// With name, code and id all non-empty, the five-argument
				            		// lookup creates or verifies the property type with exactly
				            		// that id and code. Otherwise the type is found or created
				            		// from the qualifier name alone.
				            		if (qualTypeName != null && !qualTypeName.equals("") && qualTypeCode != null && !qualTypeCode.equals("") && qualTypeId != null && !qualTypeId.equals("")) {
				            			termPropertyGid = getTermPropertyGid(targetNameSpaceId, versionId, qualTypeName, qualTypeCode, qualTypeId);
				            		}
				            		else if (qualifierValue != null && !qualifierValue.equals("")) {
				            			termPropertyGid = getTermPropertyGid(targetNameSpaceId, versionId, qualifierValue);
				            		}
				            		if (termPropertyGid > 0) {
				            			addTermProperty(termGID, termPropertyGid, termPropertyValue, versionId);
				            		}
				            	}
		            		}
		            		// Reset after each qualifier marker, so a leftover GID never carries
		            		// over to the next marker.
		            		termPropertyGid = 0;
                		}
	             	} catch (SQLException e) {
		            	Categories.dataDb().error("Could not add Qualifier: " + qualifierValue + " due to SQL error", e);
		            	throw new SQLException("Could not add Qualifier: " + qualifierValue + " due to SQL error");          	
		          	} finally {
                		instSt.close();
		          	}

	                
		            // The DTS_TERM row is written after the qualifiers, so a qualifier failure
		            // leaves the archive row and term properties without a matching DTS_TERM row.
		            insertSt3.setLong(1, termGID);
		            insertSt3.setLong(2, termId);
		            insertSt3.setString(3, termCode);
		            insertSt3.setString(4, prop_value);
		            insertSt3.setLong(5, targetNameSpaceId);
		            insertSt3.setString(6, prop_value);
		            insertSt3.setLong(7, versionIn);
		            insertSt3.executeUpdate();

		            // store the overflow value
		            if (!overflowValue.equals("")) overflowTerms.put(new Long(termGID), overflowValue);

		            synAssocInstMap.put("CONCEPT_GID", new Long(conceptGID));   
	            	synAssocInstMap.put("TERM_GID", new Long(termGID)); 
		            synAssocInstMap.put("PREFERRED_TERM_FLAG", preferredFlag);
		            synArchTable.buildTable(insertSt2, synAssocInstMap);      	                                	                  
	            }
	            
	            // Same commit cadence as the other overload: the first value commits, then one
	            // commit per TRANSACTION_COMMIT_SIZE values, duplicates included.
	            if (cnt++ % TRANSACTION_COMMIT_SIZE == 0) {   
	            	Categories.dataDb().info("createDTS_TERM_ACHIVE: result " + cnt + " " +  (System.currentTimeMillis() - beg) / 1000 + " secs");
	                targetConn.commit();   
	            }       
	        }         
        }        

        // Add truncated overflow properties into terms
        for (Iterator iter = overflowTerms.keySet().iterator(); iter.hasNext();) {
        	// Each term's overflow text is split into numbered chunks starting at order 1.
        	long gid = ((Long)iter.next()).longValue();
        	String valueStr = (String) overflowTerms.get(new Long(gid));
        	order = 1;
        	addTruncatedTermProperty(valueStr, gid, targetNameSpaceId, versionId);
        }       
               
        insertSt.close();
        insertSt3.close();
        insertSt1.close();     
        // Closes the four per-call statements; the commit and the association type definition that
        // follow mirror the other overload.
        insertSt2.close();
        // Make sure to commit before exiting
        targetConn.commit();
        // Define the synonems into the Assc Types table
		asscTable.buildTable("DTS_ASSOCIATION_TYPE", synAssocInstMap);    		
    }
    
    private void deletePropertyInstances(Vector propertyInstancesToBeDeleted ) throws SQLException {
		// Delete all instances for the property under conversion
		//  This is done for I and S selections only
		boolean cleanInd = false;
		// These flags make the value table indexes toggle once per table kind, however many
		// properties of that kind are deleted.
		boolean cleanS = false;
		// Each property's value_size picks the indexable ("I") or searchable ("S") tables. Any
		// other size deletes only the definitions.
		for (int i=0; i<propertyInstancesToBeDeleted.size(); i++) {
			long propertyGid = ((Long)propertyInstancesToBeDeleted.elementAt(i)).longValue(); 
			String size = getSingleString(targetConn, "DTS_PROPERTY_TYPE", "value_size", "type_gid", String.valueOf(propertyGid));
			if (size.equalsIgnoreCase("I")) {
				if (cleanInd == false) {
	    			createIndexes("DTS_INDEXABLE_CONCEPT_PROPERTY", targetConn, false);
	    			createIndexes("DTS_INDEXABLE_CON_PROP_ARCHIVE", targetConn, false);
	    			cleanInd = true;
				}
				Categories.dataDb().info("Deleting indexable property instances converted to terms .. ");    					
				// Qualifier rows go first, because both qualifier deletes find their rows by
				// joining the base property table on property_gid. Once the instances are deleted,
				// that join finds nothing.
				execDeletePropQualInstances("DTS_INDEXABLE_CONCEPT_PROPERTY", "DTS_QUALIFIED_INDEX_CON_PROP", propertyGid);
				execDeletePropQualInstances("DTS_INDEXABLE_CONCEPT_PROPERTY", "DTS_QUAL_INDEX_CON_PROP_ARCH", propertyGid);
				execDeletePropInstances("DTS_INDEXABLE_CONCEPT_PROPERTY", propertyGid);					
				execDeletePropInstances("DTS_INDEXABLE_CON_PROP_ARCHIVE", propertyGid);					
			} else if (size.equalsIgnoreCase("S")) {
				if (cleanS == false) {
	    			createIndexes("DTS_SEARCHABLE_CON_PROP", targetConn, false);
	    			createIndexes("DTS_SEARCHABLE_CON_PROP_ARCH", targetConn, false);
	    			cleanS = true;
				}
				Categories.dataDb().info("Deleting indexable property instances converted to terms .. ");    					
				execDeletePropQualInstances("DTS_SEARCHABLE_CON_PROP", "DTS_QUALIFIED_SEARCH_CON_PROP", propertyGid);
				execDeletePropQualInstances("DTS_SEARCHABLE_CON_PROP", "DTS_QUAL_SEARCH_CON_PROP_ARCH", propertyGid);
				execDeletePropInstances("DTS_SEARCHABLE_CON_PROP", propertyGid);					
				execDeletePropInstances("DTS_SEARCHABLE_CON_PROP_ARCH", propertyGid);					
			}
			// Definitions are deleted after the instances, so execDeletePropInstances can still
			// look up the property name for its log line.
			deletePropDefStmt(propertyGid);
			deletePropDefArchStmt(propertyGid);			
		}
		// The value table indexes switched off above are switched back on, through createIndexes
		// with true, only for the table kinds that were touched.
		if (cleanInd) {
			createIndexes("DTS_INDEXABLE_CONCEPT_PROPERTY", targetConn, true);
			createIndexes("DTS_INDEXABLE_CON_PROP_ARCHIVE", targetConn, true);
		}
		if (cleanS) {
			createIndexes("DTS_SEARCHABLE_CON_PROP", targetConn, true);
			createIndexes("DTS_SEARCHABLE_CON_PROP_ARCH", targetConn, true);
		}
    }
    
	private void execDeletePropInstances(String tablename, long propertyGid) throws SQLException {
		// Removes every instance of the property, with the numeric GID concatenated into the
		// statement; the affected row count goes only to the log.
		String sql = "delete from " + tablename + " where property_gid = " + propertyGid;
		Statement dst = targetConn.createStatement();
		int res = dst.executeUpdate(sql);
		if (res > 0) {
			String propertyName =  getSingleString(targetConn, "DTS_PROPERTY_TYPE", "name", "type_gid", String.valueOf(propertyGid));
			Categories.dataDb().info("Deleted " + res + " property instances from " + tablename + " having property name = '" + propertyName + "' [property_gid = " + propertyGid + "]");
		}
		dst.close();
	}
    
	private void execDeletePropQualInstances(String propertyTable, String qualTable, long propertyGid) throws SQLException {
		// Deletes the qualifier rows whose concept_property_iid belongs to an instance of the
		// given property in propertyTable.
		String sql = "delete" +  "\n"
			   + "from " + qualTable + "\n"
			   + "where concept_property_iid" + "\n"
			   + "in (" + "\n"
			   + "\tselect i.concept_property_iid" + "\n"
			   + "\tfrom " + qualTable + " q, " + propertyTable + " i" + "\n"
			   + "\twhere " + "\n" 
			   + "\tq.concept_property_iid = i.concept_property_iid" + "\n"
			   + "\tand i.property_gid = " + propertyGid + "\n"
			   + ")";
			
		Statement dst = targetConn.createStatement();
		int res = dst.executeUpdate(sql);
		// The property name is queried only when rows were deleted, so the log line costs nothing
		// otherwise.
		if (res > 0) {
			String propertyName =  getSingleString(targetConn, "DTS_PROPERTY_TYPE", "name", "type_gid", String.valueOf(propertyGid));
			Categories.dataDb().info("Deleted " + res + " qualifier property instances from " + qualTable + " having property name = '" + propertyName + "' [property_gid = " + propertyGid + "]");
		}
		dst.close();
	}    
	
	private void deletePropDefStmt(long propertyGid) throws SQLException {
		Categories.dataDb().info("Cleaning property definitions in base .. ");
		// Prepared on first use and reused for every later property; cleanup closes it.
		if (deletePropDefSt == null) deletePropDefSt = targetConn.prepareStatement("delete from  DTS_PROPERTY_TYPE where type_gid = ? ");
		deletePropDefSt.setLong(1, propertyGid);
		deletePropDefSt.executeUpdate();
	}	
   
	private void deletePropDefArchStmt(long propertyGid) throws SQLException {
		Categories.dataDb().info("Cleaning property definitions in archive .. ");
		// Removes the archived definition of the converted property with the same type_gid.
		deletePropDefArchSt = targetConn.prepareStatement("delete from  DTS_PROPERTY_TYPE_ARCHIVE where type_gid = ? ");							
		deletePropDefArchSt.setLong(1, propertyGid);
		deletePropDefArchSt.executeUpdate();
	}	
    
    /**
     * Each input element is a list: namespace name, property name and preferred-term flag string,
     * then a preferred-term type name and code read only when the list has at least five entries.
     */
    public void validateSynonym(List input) throws SQLException {
        synonymList = new ArrayList();
        for (int i = 0; i < input.size(); i++) {
        	List properties = (List)input.get(i);
            String namespaceName = (String)properties.get(0);
            String propertyName = (String)properties.get(1);
            String preferredTerm = (String)properties.get(2);
            // Add support for preferred term property
            String preferredTermTypeName = ""; 
            String preferredTermTypeCode = "";
            if (properties.size() >= 5) {
            	preferredTermTypeName = (String)properties.get(3);
           		preferredTermTypeCode = (String)properties.get(4);
           	}
            
            long conceptGid = -1;
            // Names are turned into SQL string literals through quote before they reach the lookup
            // helpers.
            int namespaceId = getSingleInt(targetConn, "DTS_NAMESPACE", "id", "name", quote(namespaceName));
            long versionId = getVersionGid(version, namespaceId);
            
            // new Boolean(String) is true only for "true", ignoring case. Any other flag adds the
            // property directly, and a true flag requires checkMultiProperty to confirm one value
            // per concept.
            Boolean selectProperty = new Boolean(preferredTerm);
            // The namespace condition rides in the value argument, so the lookup matches the
            // property name within this namespace.
            long propGid = getSingleLong(targetConn, "DTS_PROPERTY_TYPE", "type_gid", "name", quote(propertyName) + " and namespace_id = " + namespaceId);
            
            if (!selectProperty.booleanValue() || checkMultiProperty(propertyName, propGid)) {
	            // The whole input row is passed as the last argument, and buildTable later scans
	            // it as the attribute list for association type and qualifier markers.
	            synonymList.add(new DBAdminArg("", -1, namespaceName, namespaceId, 
	            		versionId, propGid, propertyName, -1, "", preferredTerm, preferredTermTypeName, preferredTermTypeCode, "", "", -1, null, null, null, -1, null, null, null, properties));  
            }
        }
    }
    
    // Quotes a value as an SQL string literal, doubling embedded quotes
    private static String quote(String value) {
    	// For example, it's becomes 'it''s'; a null argument becomes 'null' through
    	// String.valueOf.
    	return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
    
    /**
     * Returns the shared static list, or null if validateSynonym has never run.
     */
    protected static List getSynonymList() {
    	return synonymList;
    }
    
    private static boolean checkMultiProperty(String propertyName, long propertyGid) throws SQLException {
        // The value table is chosen from value_size through rangeMap, as in getProperty.
        String size = getSingleString(targetConn, "DTS_PROPERTY_TYPE", "value_size", "type_gid", String.valueOf(propertyGid));
        Statement st = targetConn.createStatement();
        String table = (String)rangeMap.get(size);
        ResultSet res = st.executeQuery("select count(*) from " + table + " where property_gid = " + propertyGid);  
        int allcnt = -1;
        while (res.next()) {
                allcnt = res.getInt(1);
        }
        // false is returned only when the count query yields no row; otherwise the counts are
        // compared below.
        if (allcnt == -1) return false;             
        res.close();
        ResultSet res1 = st.executeQuery("select count(distinct concept_gid) from " + table + " where property_gid = " + propertyGid);
        int uniquecnt = -1;
        while (res1.next()) {
                uniquecnt = res1.getInt(1);
        }
 
        // Differing counts mean some concept has several values. For example, 5 rows over 4
        // distinct concepts throw, while 4 over 4 return true.
        if (allcnt != uniquecnt) {
            res1.close();
            st.close();
            throw new SQLException(propertyName + " cannot be perferred term " + "due to multi-valued concept");
        }
        
        res1.close();        
        st.close();
        
        return true;
    }
    
    /**
     * Writes the overflow text as a chain of term properties of at most 749 characters each, each
     * qualified with its order. A 2000-character value leaves 1251 characters of overflow, which
     * become chunks of 749 (order 1) and 502 (order 2).
     */
    private void addTruncatedTermProperty(String valueStr, long gid, int namespace, long versionIn) throws SQLException {
		String value =  valueStr;
		String overflowAddition = "";
		// Re-calculate the Order Qualifier Gid based on the Namespace passed
		overflow_gid = getTermPropertyGid(namespace, versionIn,  OVERFLOW_STR);
		// The result reaches addQualifiedTermProperty through the qualifierGid field, which this
		// call sets on first use.
		getQualifierGid(namespace, versionIn, OVERFLOW_ORDER_STR);
		// Check for the value if truncation is needed
		if (valueStr.length() > INDEXABLE_PROPERTY_SIZE) {
			value = valueStr.substring(0, INDEXABLE_PROPERTY_SIZE);
			overflowAddition = valueStr.substring(INDEXABLE_PROPERTY_SIZE, valueStr.length());
		}
		// Add the Term property AND its qualified version
		long termPropInstID = addTermProperty(gid, overflow_gid, value, versionIn);
		// order is post-incremented, so the next recursive chunk of the same term gets the
		// following number.
		addQualifiedTermProperty(termPropInstID, String.valueOf(order++), versionIn);
		// Lets check for more OVERFLOW Instances to be made
		if (!overflowAddition.equals("")) {
			// Recursion continues until the remaining text fits; each level handles one chunk.
			addTruncatedTermProperty(overflowAddition, gid, namespace, versionIn);
		}
    }
	
	private long getQualifierGid(int namespace, long versionIn, String qualifier) throws SQLException {
		// Only get the global qualiier GID for the project once
		if (qualifierGid < 0) {
			Statement st = targetConn.createStatement();
			ResultSet res = st.executeQuery("select TYPE_GID from DTS_QUALIFIER_TYPE where name = '" + qualifier + "' and namespace_id = " + namespace);
			while (res.next()) {
				qualifierGid = res.getLong(1);
			}			
			res.close();	
			if (qualifierGid < 0) {			
			int id = -1;
			st.close();
			st = targetConn.createStatement();
			res = st.executeQuery("select max(id) from dts_qualifier_type where namespace_id = " + namespace);
			while (res.next()) {
				id = res.getInt(1);
			}
			res.close();						
			if (id < 0) {
				id = 1;
			} else {
				id ++;
			}
			long versionId = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
			// The qualifier GID is built from the namespace and new id, then written first to the
			// archive table and then to the base table.
			qualifierGid = GidGenerator.getGID(namespace, id);
			PreparedStatement insert = targetConn.prepareStatement("insert into dts_qualifier_type_archive values (?,?,?,?,?,?,?,?,?)");
				insert.setLong(1, versionId);
				insert.setLong(2, versionIn);
				insert.setLong(3, getNotRetiredVersionGID());
				insert.setLong(4, qualifierGid);
				insert.setLong(5, id);
				insert.setString(6, "C" + id);
				insert.setString(7, qualifier);
				insert.setInt(8, namespace);
				insert.setString(9, "TP");
				insert.executeUpdate();
				insert.close();
				insert = targetConn.prepareStatement("insert into dts_qualifier_type values (?,?,?,?,?,?,?)");
				insert.setLong(1, qualifierGid);
				insert.setLong(2, id);
				insert.setString(3, "C" + id);
				insert.setString(4, qualifier);
				insert.setInt(5, namespace);
				insert.setString(6, "TP");
				insert.setLong(7, versionId);
				insert.executeUpdate();
				insert.close();
				Categories.dataDb().info("Added qualifier [" + OVERFLOW_ORDER_STR + "] for namespaceId = " + namespace);
			}
			st.close();
		}
		return qualifierGid;			
	}

	private long getTermPropertyGid(int namespace, long versionIn, String name, String code, String id) throws SQLException {
		long termPropertyGid = -1;
		long existingID = 0;
	    // id must parse as an integer, or NumberFormatException is thrown before any query.
	    int id_new = new Integer(id).intValue();
		if (termPropertyGid < 0) {
			PreparedStatement st = targetConn.prepareStatement("select TYPE_GID, ID, CODE from DTS_PROPERTY_TYPE where name = ? and namespace_id = ?");
			st.setString(1, name);
			st.setInt(2, namespace);
			ResultSet res = st.executeQuery();
			while (res.next()) {
				termPropertyGid = res.getLong(1);
				existingID = res.getLong(2);
				String existingCode = res.getString(3);
				// An existing type with this name must match the requested id and code exactly;
				// any mismatch throws instead of reusing or creating a type.
				if ((id_new != existingID) || (!existingCode.equals(code))) {
					Categories.dataDb().error("A property type with name: " + name + " already exists with a different code and/or id");
					res.close();
					st.close();
					throw new SQLException("A property type with name: " + name + " already exists with a different code and/or id");
				}
			}			
			res.close();	
			// With no existing type, one is created with the caller's id and code, so the GID
			// comes from that id rather than from max(id).
			if (termPropertyGid < 0) {			
			long versionId = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
			termPropertyGid = GidGenerator.getGID(namespace, id_new);
			// Assume string type and termProperty type
			PreparedStatement insert = targetConn.prepareStatement("insert into DTS_PROPERTY_TYPE_ARCHIVE values (?,?,?,?,?,?,?,?,?,?,?)");
				insert.setLong(1, versionId);
				insert.setLong(2, versionIn);
				insert.setLong(3, getNotRetiredVersionGID());
				insert.setLong(4, termPropertyGid);
				insert.setLong(5, id_new);
				insert.setString(6, code);
				insert.setString(7, name);
				insert.setInt(8, namespace);
				insert.setString(9, "I");
				insert.setString(10, "T");
				insert.setString(11, "F");
				insert.executeUpdate();
				insert.close();
				insert = targetConn.prepareStatement("insert into DTS_PROPERTY_TYPE values (?,?,?,?,?,?,?,?,?)");
				insert.setLong(1, termPropertyGid);
				insert.setLong(2, id_new);
				insert.setString(3, code);
				insert.setString(4, name);
				insert.setInt(5, namespace);
				insert.setString(6, "I");
				insert.setString(7, "T");
				insert.setString(8, "F");
				insert.setLong(9, versionId);
				insert.executeUpdate();
				insert.close();
				Categories.dataDb().info("Added property [overflow] for namespaceId = " + namespace);
			}
			st.close();
		}
		return termPropertyGid;
	} 
	

	/**
	 * Finds the term property type by name in the namespace, or creates one. The new id is
	 * max(id)+1, or 1 when no id is returned, and its code is "C" plus the id.
	 */
	private long getTermPropertyGid(int namespace, long versionIn, String propertyName) throws SQLException {
		long termPropertyGid = -1;
		if (termPropertyGid < 0) {
			PreparedStatement st = targetConn.prepareStatement("select TYPE_GID from DTS_PROPERTY_TYPE where name = ? and namespace_id = ?");
			st.setString(1, propertyName);
			st.setInt(2, namespace);
			ResultSet res = st.executeQuery();
			while (res.next()) {
				// With several rows for the name, the last row read wins.
				termPropertyGid = res.getLong(1);
			}			
			res.close();	
			if (termPropertyGid < 0) {			
			int id = -1;
			Statement maxSt = targetConn.createStatement();
			res = maxSt.executeQuery("select max(id) from DTS_PROPERTY_TYPE where namespace_id = " + namespace);
			while (res.next()) {
				id = res.getInt(1);
			}
			res.close();							
			maxSt.close();
			if (id < 0) {
				id = 1;
			} else {
				id ++;
			}
			long versionId = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
			// The GID comes from the namespace and new id; the archive row is written before the
			// base row, as in the other lookups.
			termPropertyGid = GidGenerator.getGID(namespace, id);
			// Assume string type and termProperty type
			PreparedStatement insert = targetConn.prepareStatement("insert into DTS_PROPERTY_TYPE_ARCHIVE values (?,?,?,?,?,?,?,?,?,?,?)");
				insert.setLong(1, versionId);
				insert.setLong(2, versionIn);
				insert.setLong(3, getNotRetiredVersionGID());
				insert.setLong(4, termPropertyGid);
				insert.setLong(5, id);
				insert.setString(6, "C" + id);
				insert.setString(7, propertyName);
				insert.setInt(8, namespace);
				insert.setString(9, "I");
				insert.setString(10, "T");
				insert.setString(11, "F");
				insert.executeUpdate();
				insert.close();
				insert = targetConn.prepareStatement("insert into DTS_PROPERTY_TYPE values (?,?,?,?,?,?,?,?,?)");
				insert.setLong(1, termPropertyGid);
				insert.setLong(2, id);
				insert.setString(3, "C" + id);
				insert.setString(4, propertyName);
				insert.setInt(5, namespace);
				insert.setString(6, "I");
				insert.setString(7, "T");
				insert.setString(8, "F");
				insert.setLong(9, versionId);
				insert.executeUpdate();
				insert.close();
				Categories.dataDb().info("Added property [overflow] for namespaceId = " + namespace);
			}
			st.close();
		}
		return termPropertyGid;
	}   

	private long addTermProperty(long termGid, long termPropertyIid, String value, long versionIn) throws SQLException {
		// Two identifiers are drawn: one for the archive row's own version column and one as the
		// instance id that is returned to the caller.
		long versionId = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	   	long termPropInstID = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	   	if (termPropPs == null)	termPropPs = targetConn.prepareStatement("insert into DTS_TERM_PROPERTY_ARCHIVE values (?,?,?,?,?,?,?)");
		termPropPs.setLong(1, versionId);
		termPropPs.setLong(2, versionIn);
		termPropPs.setLong(3, getNotRetiredVersionGID());
		termPropPs.setLong(4, termPropInstID);		
		termPropPs.setLong(5, termGid);
		termPropPs.setLong(6, termPropertyIid);
		termPropPs.setString(7, value);
		termPropPs.executeUpdate();
		// The returned instance id lets addQualifiedTermProperty attach a qualifier to this exact
		// property row.
		return termPropInstID;
	}

	/**
	 * Uses the qualifierGid field directly, so getQualifierGid must have run first;
	 * addTruncatedTermProperty keeps that order.
	 */
	private void addQualifiedTermProperty(long termPropInstID, String qualifierValue, long versionIn) throws SQLException {
		long versionId = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
	   	long qualInstID = TableDTS_TERM_ARCHIVE.this.getGlobalUniqueInstanceIdentifier(nameSpaceId, tableName);
		// A new statement is prepared for every qualifier row and closed right after its single
		// insert.
		PreparedStatement insert = targetConn.prepareStatement("insert into DTS_QUAL_TERM_PROP_ARCHIVE values (?,?,?,?,?,?,?)");
		insert.setLong(1, versionId);
		insert.setLong(2, versionIn);
		insert.setLong(3, getNotRetiredVersionGID());
		insert.setLong(4, qualInstID);
		insert.setLong(5, termPropInstID);
		insert.setLong(6, qualifierGid);
		insert.setString(7, qualifierValue);
		insert.executeUpdate();	
		insert.close();
	}
}
