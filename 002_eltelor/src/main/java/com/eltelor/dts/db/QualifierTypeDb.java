package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.IIDGenerator;
import com.eltelor.dts.db.modules.WFPlugin;
import com.eltelor.dts.db.modules.WFPluginFactory;
import com.eltelor.dts.db.modules.WFPluginNullImpl;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class should be instantiated with a database connection,
 * in order to add and update and search and do all of the other
 * behaviors related to qualifier types.
 */
public class QualifierTypeDb extends BasicDb {

	/** Query key for this class */
	private static final String TABLE_KEY = "QUALIFIERTYPE_DB";
	
	private static final String COLUMN   = "column";
	private static final String VALUE    = "value";
    private static final String NAME         = "name";
	private static final String ID           = "id";
	private static final String CODE         = "code";
	private static final String NAMESPACE_ID = "namespaceId";
	private static final String QUALIFIES    = "qualifies";
	
	private PreparedStatement insertSt = null;
	private PreparedStatement updateSt = null;
	private PreparedStatement getItemSeqPS = null;
	private PreparedStatement addItemSeqPS = null;
	private PreparedStatement updateItemSeqPS = null;

    // Statement kept open for the ad-hoc queries and updates of this class.
    protected Statement keepAliveStmt = null;
	
	protected Statement qualifierStmt;	

	/** Workflow plugin for concepts */
	private WFPlugin conceptWF;
	
	/** Workflow plugin for terms */
	private WFPlugin termWF;

	
	/**
	 * @param conn a database connection
	 */
	public QualifierTypeDb(Connection conn) throws SQLException {
		super(conn);
		init();
     }
  
    /**
     * Set up prepared statements associated with this table.
     */
    private void init() throws SQLException {
		// Setup QualifierType inserts
		String insert = getDAO().getStatement(TABLE_KEY,"INSERT");
		insertSt = conn.prepareStatement(insert);

		// Setup update statements
		String update = getDAO().getStatement(TABLE_KEY,"UPDATE");
		updateSt = conn.prepareStatement(update);
		
		String getItemSeq = getDAO().getStatement(TABLE_KEY,"GET_ITEM_SEQ");
		getItemSeqPS = conn.prepareStatement(getItemSeq);

		String addItemSeq = getDAO().getStatement(TABLE_KEY,"ADD_ITEM_SEQ");
		addItemSeqPS = conn.prepareStatement(addItemSeq);

		String updateItemSeq = getDAO().getStatement(TABLE_KEY,"UPDATE_ITEM_SEQ");
		updateItemSeqPS = conn.prepareStatement(updateItemSeq);

        keepAliveStmt = conn.createStatement();
		qualifierStmt = conn.createStatement();
    }

    public void close() throws SQLException {
		// The statements are nulled after closing so they are not reused, and both plugins are
		// released.
		closeStatements(new Statement[]{insertSt, updateSt, keepAliveStmt, qualifierStmt, 
                                        getItemSeqPS, updateItemSeqPS, addItemSeqPS});
        insertSt = null;
        updateSt = null;
        keepAliveStmt = null;
        qualifierStmt = null;
		getItemSeqPS = null;
		updateItemSeqPS = null;
		addItemSeqPS = null;
		
		destoryWFPlugin(conceptWF);
		destoryWFPlugin(termWF);
		conceptWF = null;
		termWF = null;
    }
	
    /**
     * Given the parsed XML description representing a qualifier 
     * to be added, add the qualifier to the database, and return
     * an XML response telling what was done.
     * @param root the parsed XML description of the qualifier
     * @return an XML response, telling what added.
     */
	public String addQualifierType(Element root, DTSPermission permissionMap)
		throws SQLException, XMLException, PermissionException {
		
		NodeList children = root.getChildNodes();
		int length = children.getLength();
		// Only the first child is read, so it must be the qualifier type element itself and not
		// whitespace text.
		Node child = children.item(0);
		
		//get the attributes for this entry.
		String name = getAttribute(child, NAME);
		String idString = getAttribute(child, ID);
		String code = getAttribute(child, CODE);
		String namespaceIDString = getAttribute(child, NAMESPACE_ID);
		String qualifies = getAttribute(child, QUALIFIES);

		checkPermission(permissionMap, namespaceIDString);
		
		int namespaceID = Integer.parseInt(namespaceIDString);
		int localId = Integer.parseInt(idString);
		
		//generate an id, if none was passed in.
		if(localId == -1)
 		    localId = getNextFormId(TABLE_KEY, namespaceIDString);
		
		//generate a code, if it was not passed in.
		if(code == null || code.equals("") || code.equals("null"))
			code = "Q"+localId;

		//do the db update
        insertSt.setLong(1,getGID(namespaceID,localId));
		// The key is the global id built from namespace and local id; the local id, code, name,
		// namespace and qualifies go in columns 2 to 6, and column 7 is always stored as SQL NULL.
		insertSt.setInt(2,localId);
		insertSt.setString(3,code);
		insertSt.setString(4,name);
		insertSt.setInt(5,namespaceID);
		insertSt.setString(6,qualifies);
		insertSt.setNull(7,Types.INTEGER);
		insertSt.executeUpdate();
		
		// The reply re-reads the row through the GET_TYPE_BY_ID query, so it shows what the
		// database holds.
		return getQualifierType("ID",Integer.toString(localId),namespaceIDString);
	}
	
	/**
	 * Delete a qualifier from the database.  If the qualifier is not found
	 * then return 'false'.
	 *
	 */ 
	public String deleteQualifierType(Element root, DTSPermission permissionMap)
		throws SQLException, XMLException, PermissionException {
		String id = root.getAttribute(ID);
		String namespaceIdRestriction = root.getAttribute(NAMESPACE_ID);
		
		checkPermission(permissionMap, namespaceIdRestriction);
		
		String delete = getDAO().getStatement(TABLE_KEY,"DELETE");
		String delete2 = getDAO().getStatement(delete,1,sqlLiteral(id));
		String delete3 = delete2 + namespaceIdLiteral(namespaceIdRestriction);
		int rows = keepAliveStmt.executeUpdate(delete3);
		
		if(rows != 1)
			return getFalseResult();
		else
			return getTrueResult();
	}

	/**
	 * Update a qualifier type in the database and return it as XML.
	 */ 
	public String updateQualifierType(Element root, DTSPermission permissionMap)
		throws SQLException, XMLException, PermissionException {
		
		String oldId = root.getAttribute(ID);
		String oldNamespaceId = root.getAttribute(NAMESPACE_ID);
		
		// Permission is checked for both the stored namespace and the one in the new description.
		checkPermission(permissionMap, oldNamespaceId);
		
		NodeList children = root.getChildNodes();
		int length = children.getLength();
		Node child = children.item(0);
		
		//get the attributes for this entry.
		String newName = getAttribute(child, NAME);
		String newId = getAttribute(child, ID);
		String newCode = getAttribute(child, CODE);
		String newNamespaceId = getAttribute(child, NAMESPACE_ID);
		String newQualifies = getAttribute(child, QUALIFIES);

		checkPermission(permissionMap, newNamespaceId);
		
		int id = Integer.parseInt(newId);
		int oldIdInt = Integer.parseInt(oldId);
		int namespaceId = Integer.parseInt(newNamespaceId);
		int oldNamespaceInt = Integer.parseInt(oldNamespaceId);
		
		// Id and namespace cannot change here; only name and qualifies are written, and the code
		// keeps its stored value.
		assertUpdate(id == oldIdInt,"old Id: "+oldIdInt+" should be same as new id: "+id);
		assertUpdate(namespaceId == oldNamespaceInt,"old namespaceId: "+oldNamespaceInt+" should be same as new namespaceId: "+namespaceId);	
    			
		updateSt.setString(1,newName);
		updateSt.setString(2,newQualifies);
		updateSt.setInt(3,Integer.parseInt(oldId));
		updateSt.setInt(4,Integer.parseInt(oldNamespaceId));
		
		updateSt.executeUpdate();
		
		return getQualifierType("ID",newId,newNamespaceId);
	}

    /**
     * Given an XML description of values to look for, look for a 
     * qualifier type values and return it in XML.
     * @param term the XML description to query for
     * @return the search result, in XML
     */
    public String findQualifierType(Element term) throws SQLException, XMLException {
        return getQualifierType(term.getAttribute(COLUMN), 
                                term.getAttribute(VALUE), term.getAttribute(NAMESPACE_ID));
    }

    /**
     * Look up qualifier types.
     * 
     * String    column - type of search param, used to select the query
     *           or
     *           if column starts with ALL, all matching QualifierTypes are returned
     *           inside a common root element
     * 
     * String    value  - the value to look column for
     * String    namespaceIdRestriction - appended to the query; if empty, the
     *           namespace id is read from the result set
     * @return the XML describing the result.
     *
     */
    private String getQualifierType(String column, String value, String namespaceIdRestriction) throws SQLException {
        StringBuffer buf = new StringBuffer(200);

        String rootElementName = "qualifierType";
        boolean all = false;
        if (column.startsWith("ALL")) {
            rootElementName = "qualifierTypes";
            all = true;
        }
        
        appendDtd(buf,"http://vendor.example/dtd/dts/common/qualifier.dtd",rootElementName);

        if (all)
            XML.asStartTag(buf,rootElementName);
        
        // The column text picks the query, so "id" uses GET_TYPE_BY_ID and a column starting with
        // ALL needs its own key.
        String sqlBase = getDAO().getStatement(TABLE_KEY,"GET_TYPE_BY_" + column.toUpperCase());
        String statement = getDAO().getStatement(sqlBase, 1, sqlLiteral(value));
		// The restriction is parsed as an integer before it is appended, so a non-numeric
		// namespace id fails here instead of reaching the SQL.
		ResultSet rs = keepAliveStmt.executeQuery(statement+namespaceIdLiteral(namespaceIdRestriction));
		        
		boolean match = false;
		while(rs.next()) {
            int id = rs.getInt(1);
            String code = rs.getString(2);
            String name = rs.getString(3); 
            String qualifies = rs.getString(4);
            int namespaceId = -1;
            // With no restriction the query must return the namespace id as column 5; otherwise
            // the restriction supplies it.
            if (namespaceIdRestriction.length() == 0)
                namespaceId = rs.getInt(5);
            else
                namespaceId = Integer.parseInt(namespaceIdRestriction);
            
            buf.append(DTSXMLFactory.createQualifierTypeXML(name,id,code,namespaceId,qualifies));
			match = true;
		}
        rs.close();

		// No rows gives a null result document even for an ALL search, never an empty wrapper
		// element.
		if (!match) {
			return nullDocument("http://vendor.example/dtd/dts/result/commonresult.dtd");
		}

        if (all)
            XML.asEndTag(buf,rootElementName);
        
		return buf.toString();
    }

	/**
	 * Called by other classes that need to put qualifiers into XML inside
	 * of a "qualify" tag.
	 * @param namespaceId used to decide whether a qualifier is a local addition.
	 * @param qualifierRS the result of a query to get qualifers from the db
	 */
	protected void buildQualifiers(int namespaceId, ResultSet qualifierRS, 
		StringBuffer buf) throws SQLException {

		// Expects columns id, code, name, namespace id, type and value in that order; the caller
		// still owns and closes the result set.
		while(qualifierRS.next()) {
		    int qualifierId = qualifierRS.getInt(1);
		    String qualifierCode = qualifierRS.getString(2);
		    String qualifierName = qualifierRS.getString(3);
		    int qualifierNamespaceId = qualifierRS.getInt(4);
            String qualifierType = qualifierRS.getString(5);
            String qualifierValue = qualifierRS.getString(6);

		    buf.append(DTSXMLFactory.createDTSQualifierXML(qualifierName,qualifierId,qualifierCode,
			    qualifierNamespaceId, qualifierType, 
			    isLocalAddition(namespaceId,qualifierNamespaceId), qualifierValue));
		}
	}
	
	protected void buildQualifiers(int namespaceId, long entityGID, int entityType,
								   StringBuffer buf, String qualifierTableKey) throws SQLException {
		String statementTemplate = getDAO().getStatement(TABLE_KEY,
															 "GET_QUALIFIER_" + qualifierTableKey);
		String statement = this.getDAO().getStatement(statementTemplate, 1, String.valueOf(entityGID));
		statement = this.getDAO().getStatement(statement, 2, String.valueOf(entityType));
		// Uses its own statement so that a result set still open on keepAliveStmt is not closed by
		// this query, as JDBC closes a statement's current result set on re-execution.
		ResultSet buildQualifiersRS = qualifierStmt.executeQuery(statement);
		this.buildQualifiers(namespaceId, buildQualifiersRS, buf);
		buildQualifiersRS.close();
	}
	
	protected void buildQualifiers(int namespaceId, long associationGID, int associationType,
								   StringBuffer buf, char dummy) throws SQLException {
		return;
	}
	
	protected void buildAssociationQualifiers(Statement st, long srcGid, int namespaceId,
										   StringBuffer buf, String assocTypeKey) throws SQLException {
		String statement = getDAO().getStatement(TABLE_KEY,"GET_"+assocTypeKey+"_ASSOCIATION_QUALIFIER");
		ResultSet assocQualsRS = st.executeQuery(getDAO().getStatement(statement,1, String.valueOf(srcGid)));
		this.buildQualifiers(namespaceId, assocQualsRS, buf);
		assocQualsRS.close();
	}

    protected QualifierEntry getQualifiers(NodeList qualifiers, int childIndexOffset) {
		// Children before the offset are skipped, so five children with offset 2 give three
		// entries at indexes 0 to 2.
		int size = qualifiers.getLength() - childIndexOffset;
		QualifierEntry qual = new QualifierEntry();
		qual.gids = new long[size];
		qual.values = new String[size];
		// Connect the qualifiers to the anchor point
		for (int i = childIndexOffset; i < qualifiers.getLength(); i++) {
			Node qualifier = qualifiers.item(i);
			// Each qualifier node holds the type element first, carrying namespaceId and id, and
			// the value element last.
			Element typeElement = (Element) qualifier.getFirstChild();
			Element valueElement = (Element) qualifier.getLastChild();
			String nid = typeElement.getAttribute(NAMESPACE_ID);
			String qtid = typeElement.getAttribute(ID);
			qual.gids[i-childIndexOffset] =
				getGID(Integer.parseInt(nid), Integer.parseInt(qtid));
			/*
			 * We assume that the text value of the element is its first
			 * child node.
			 */
			qual.values[i-childIndexOffset] = valueElement.getFirstChild().getNodeValue();
		}
		return qual;
	}
	
    protected boolean addQualifiers(String statement, NodeList qualifiers,
                                       int childIndexOffset,
                                       long srcGid, String qualifierTypeKey) throws SQLException
                                       {
        int ret = -1;
        QualifierEntry qualifier = getQualifiers(qualifiers, childIndexOffset);
        long[] gids = qualifier.getGIDs();
        String[] values = qualifier.getValues();
        for(int i = 0; i < gids.length; i++) 
        {
            // A new instance id is drawn in the namespace of the qualifier type, read back from
            // its global id.
            long gid = getInstanceId(qualifierTypeKey, IIDGenerator.getNamespaceIdFromGid(gids[i]));
            // Placeholders are filled as 1 type global id, 2 quoted value, 3 source global id, 4
            // new instance id.
            String preparedstatement = this.getDAO().getStatement(statement, 
                                                                  1 , 
                                                                  String.valueOf(gids[i]));
            preparedstatement = this.getDAO().getStatement(preparedstatement,
                                                           2,
                                                           sqlLiteral(values[i]));
            preparedstatement = this.getDAO().getStatement(preparedstatement,
                                                           3,
                                                           "'" + srcGid + "'");
            preparedstatement = this.getDAO().getStatement(preparedstatement,
                                                           4,
                                                           "'" + gid + "'");
            ret = keepAliveStmt.executeUpdate(preparedstatement);
            // Stops at the first insert that does not add exactly one row; earlier inserts in the
            // loop are not undone here.
            if (ret != 1) {
                return false;
            }
        }
        return true;
	}
	
    protected boolean deleteQualifiers(long gid, String qualifierTableTypeKey) throws SQLException
                            {
        
        int ret = -1;
        String statement = getDAO().getStatement(TABLE_KEY,"DELETE_"+qualifierTableTypeKey+"_QUALIFIER");
        // The statement must end where the global id belongs, since the id is appended as is.
        String preparedstatement = statement + gid;
        ret = keepAliveStmt.executeUpdate(preparedstatement);
        
        //returning a true even if nothing gets deleted
        //this would happen if we are trying to delete non exisiting qualifier
        return true;
    }
    
    protected boolean updateQualifiers(String columnName, 
                                       long gid,
                                       String qualifierTypeKey,
                                       NodeList qualifiers) throws SQLException {
        boolean ret = false;
        // The column name is used as the lookup key for these two statements.
        String statement = getDAO().getStatement(columnName,"ADD_"+qualifierTypeKey+"_QUALIFIER_ONLY");
        String statement2 = getDAO().getStatement(columnName,"GET_SEQUENCE_"+qualifierTypeKey+"_QUALIFIER");

        // All existing qualifiers of the entity are removed first, so the new list replaces rather
        // than merges.
        deleteQualifiers(gid, qualifierTypeKey);
        
        // Offset 2 skips the two leading children, which are not qualifiers.
        ret = addQualifiers(statement, qualifiers, 2, gid, statement2);
        return ret;
    }
	
    /** 
     * all excpetion handling is done in the caller.
     */
	public static String getAttribute(Node child, String attribute) {
        return DTSXMLFactory.getAttribute(child, attribute);
	}

	/**
	 * Quote a value as an SQL string literal, doubling embedded single quotes.
	 */
	private static String sqlLiteral(String value) {
		if (value == null)
			return "'" + value + "'";
		// Doubling quotes keeps a value such as O'Neil a single literal, 'O''Neil'.
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Render a namespace id as a numeric SQL literal; an empty value stays empty.
	 */
	private static String namespaceIdLiteral(String namespaceId) {
		if (namespaceId == null || namespaceId.length() == 0)
			return "";
		return String.valueOf(Integer.parseInt(namespaceId));
	}
	
	protected WFPlugin getConceptWF(DTSPermission permissionMap) {
		// Created once per instance; any failure caches a plugin that does nothing, and creation
		// is not tried again.
		if (conceptWF == null) {
			// Create the work flow plugin
			try {
				conceptWF = WFPluginFactory.getInstance('C');
				conceptWF.initialize(conn);   
			} catch (Exception e) {
				// Fall back to a plugin that does nothing
				conceptWF = new WFPluginNullImpl();
			}
		}
		return conceptWF;
	}
	
	protected WFPlugin getTermWF(DTSPermission permissionMap) {
		// Same lazy creation and fallback as the concept plugin.
		if (termWF == null) {
			// Create the work flow plugin
			try {
				termWF = WFPluginFactory.getInstance('T');
				termWF.initialize(conn);   
			} catch (Exception e) {
				// Fall back to a plugin that does nothing
				termWF = new WFPluginNullImpl();
			}
		}
		return termWF;
	}	
	
	private void destoryWFPlugin(WFPlugin plugin) throws SQLException
	{
		if (plugin != null) {
			plugin.destory();
		}
	}
	
	protected boolean exists(String statement) throws SQLException {
		ResultSet idRS = null;
		boolean ret = false;
		try {
			idRS = keepAliveStmt.executeQuery(statement);
			// True as soon as the query returns at least one row.
			if (idRS.next()) {
				ret = true;
			}
		} finally {
			if (idRS != null)
				idRS.close();
		}
		return ret;
	}
	
	/**
	 * Get the next item sequence for the item type in the given
	 * namespace.
	 * 
	 * could lead to a sql exception if a transaction can not be established
	 * @param itemType entity type
	 * @param namespaceId the current namespace id
	 */
	protected int getItemSeq(String itemType, int namespaceId) throws SQLException {
        Categories.dataDb().debug("Next id requested for namespaceId="
                                  + namespaceId + " ;itemType=" + itemType);
		int id = 0;
		ResultSet idRS = null;
        // The caller's isolation level is saved so it can be put back whatever happens.
        int prevTransactionIsolation = conn.getTransactionIsolation();
		try {
            // Read and update of the counter run in one read-committed transaction, committed or
            // rolled back as a unit.
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			conn.setAutoCommit(false);
			
			getItemSeqPS.setString(1,itemType);
			getItemSeqPS.setInt(2,namespaceId);
			idRS = getItemSeqPS.executeQuery();
			if (idRS.next()) {
				id = idRS.getInt(1); //this is the current max id
				// A stored counter must be positive; zero or less is treated as corrupt data.
				if (id <= 0)
                    throw new SQLException("Expected positive id for namespaceId=" + namespaceId
                                           + " ;itemType=" + itemType + ". Got id=" + id);
                 // A stored counter of 41 gives id 42, which is written back as the new counter.
                 id++;
				 updateItemSeq(id, itemType, namespaceId);
			} else {
                // With no counter row yet, the next id is one past the highest existing id, so max
                // 17 gives 18; with no existing id the max is -1 and the result is 0.
                id = getMaxItemId(itemType, namespaceId);
                id++;
                addItemSeq(id, itemType, namespaceId);
			}
			
			conn.commit();
		} catch (SQLException sqle){
			conn.rollback();
			throw sqle;
		} finally {
            conn.setTransactionIsolation(prevTransactionIsolation);
			// Auto-commit is switched back on even after a failure.
			conn.setAutoCommit(true);	
			if (idRS != null)
			  idRS.close();	
		}
        Categories.dataDb().debug("Next Id for namespaceId=" + namespaceId
                                  + " ;itemType=" + itemType + " is " + id);
		return id;
	}

	private void updateItemSeq(int id, String itemType, int namespaceId) throws SQLException {
		
		updateItemSeqPS.setInt(1,id);
		updateItemSeqPS.setString(2,itemType);
		updateItemSeqPS.setInt(3,namespaceId);
		if (updateItemSeqPS.executeUpdate() != 1) {
            throw new SQLException("Unable to update next available item id for namespaceId="
                                   + namespaceId + " ;itemType=" + itemType);
		}
        Categories.dataDb().debug("Updated next item id for namespaceId=" + namespaceId +
                                  " ;itemType=" + itemType + " to " + id);
	}
	
	private void addItemSeq(int id, String itemType, int namespaceId) throws SQLException {
		 addItemSeqPS.setInt(1,namespaceId);
		 addItemSeqPS.setString(2,itemType);
		 addItemSeqPS.setInt(3,id);
		 if ( addItemSeqPS.executeUpdate() != 1) {
             throw new SQLException("Unable to add initial item id for namespaceId="
                                    + namespaceId + " ;itemType=" + itemType);
		 }
         Categories.dataDb().debug("Added next item id for namespaceId=" + namespaceId +
                                   " ;itemType=" + itemType + " as " + id);		
	}
	
	private int getMaxItemId(String itemType, int namespaceId) throws SQLException {
        int maxId = -1;
        String sqlTemplate = "";
		// Only item types C and T are accepted.
		if (itemType.equalsIgnoreCase("C")) {
			sqlTemplate = getDAO().getStatement(TABLE_KEY,"GET_MAX_CONCEPT_ID");
        } else if (itemType.equalsIgnoreCase("T")) {
			sqlTemplate = getDAO().getStatement(TABLE_KEY,"GET_MAX_TERM_ID");
		} else {
            throw new IllegalArgumentException("Unexpected item type " + itemType);
        }

        String statement = sqlTemplate + namespaceId;
        Statement st = conn.createStatement();
        try {
            ResultSet rs = st.executeQuery(statement);
            // The last row's value wins; with no rows the result stays -1.
            while(rs.next()) {
                maxId = rs.getInt(1);
            }
        } finally {
            // Closing the statement also closes its result set.
            if (st != null)
                st.close();
        }
        return maxId;
	}
	
    //keeps track of qualifier types, qualifier values and entity id numbers.
    protected class QualifierEntry {
		private long gids[];
		private String values[];
		
		/**
		 * @return an array of qualifier GIDs
		 */
		public long[] getGIDs() {
			return gids;	
		}
	
		/**
		 * @return an array of qualifier values corresponding to the qualifier GIDS
		 */
		public String[] getValues() {
			return values;	
		}
    }
}
