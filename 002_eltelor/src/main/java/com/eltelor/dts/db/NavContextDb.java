/*
 * Reads the navigation context of concepts (the concept itself plus the concepts linked to it) and
 * returns it either as XML text or as transfer objects. Most SQL comes from the statement catalog
 * behind getDAO(), looked up under TABLE_KEY, and its placeholders are filled one position at a
 * time by getDAO().getStatement(base, n, value), so a namespace filter fragment is built first and
 * then substituted whole into an outer template. Request methods take a DOM element whose first
 * child names the concept and whose later children carry filters. The output is the basic concept
 * row first, then related rows. The 2_1 group builds its own SQL through SelectStatement and adds
 * four-argument overloads of the exec methods. Statements come from the inherited conn and are
 * closed in finally blocks, except the context query in getNavContext, which runs on the inherited
 * keepAliveStmt.
 */
package com.eltelor.dts.db;

import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.ConAttribSetTransferObject;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.common.NavContextTransferObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Database class for NavContextServer.
 */
public class NavContextDb extends ConceptDb {
    /**
     * Attribute names read from the request element; the MODE value both triggers the ALL path in
     * getNavContext and becomes part of the context statement key.
     */
    private static final String MODE                  = "mode";
    private static final String TARGET                = "target";
    private static final String CHILD_MODE            = "CHILD";
    private static final String PARENT_MODE           = "PARENT";
    private static final String ALL_MODE              = "ALL";
    /**
     * Element names written into the XML that getNavContext produces.
     */
    private static final String CONCEPT_CONTEXT       = "conceptContext";
    private static final String CONCEPT_CONTEXTS      = "conceptContexts";
    private static final String NAV_CONCEPT_CONTEXT   = "navConceptContext";
    /**
     * Catalog section for every getDAO().getStatement(TABLE_KEY, key) lookup in this class.
     */
    private static final String TABLE_KEY             = "NAV_CONTEXT_DB";
    /**
     * Catalog keys for the subset queries; these are instance fields, not constants like those
     * above.
     */
    private String GET_SUBSET_ROOT_CONCEPTS           = "GET_SUBSET_ROOT_CONCEPTS";
    private String FILTER_SUBSET_CONCEPTS             = "FILTER_SUBSET_CONCEPTS";
    private String GET_SUBSET_NAV_CHILD_CONTEXT       = "GET_SUBSET_NAV_CHILD_CONTEXT";
    private String GET_SUBSET_NAV_PARENT_CONTEXT      = "GET_SUBSET_NAV_PARENT_CONTEXT";

/**
 * Constructor
 */
public NavContextDb(Connection conn) throws SQLException {
	 // The connection is kept by ConceptDb and reached here as the inherited conn.
	 super(conn);
}
/**
 * Delegates entirely to ConceptDb; this class holds no resources of its own to release.
 */
public void close() throws SQLException {
	super.close();
}
/**
 * Gets the root Concepts from the Namespace represented by the namspaceId.
 * @param Element
 * @return String XML encoded result
 */
public String getRootConcepts(Element requestElm)  throws SQLException, XMLException   {
    // The namespace type decides which root query is used, and the namespace id fills placeholder
    // 1 in either case. The flags passed to executeConceptQuery differ from those used by
    // execNavConBasic.
    Element   reqDataElm         = (Element)requestElm.getFirstChild(); // Data element only child node.
    String    sNamespaceId       = requestElm.getAttribute("namespaceId");
    // An empty or non-numeric namespaceId attribute throws NumberFormatException here, before any
    // database work.
    int       iNamespaceId       = Integer.parseInt(sNamespaceId);
    // Throws SQLException when the namespace id has no row, so an unknown namespace never reaches
    // the root query.
    String    namespaceType      = getNamespaceType(sNamespaceId);
    String    tableKey           = "EXECUTE_GET_ROOT_CONCEPT";
    String    sql    		 	 = "";

    // Build the sql for the correct table.
    if(  (namespaceType.equals("E")) || 
         (namespaceType.equals("O"))  ) {
        tableKey             = tableKey + "_ONTYLOG";
        String baseTableSql  = getDAO().getStatement(TABLE_KEY, tableKey);
        sql              	 = getDAO().getStatement(baseTableSql, 1, sNamespaceId);
    } else {
        tableKey             = tableKey + "_THESAURUS";
        String baseTableSql  = getDAO().getStatement(TABLE_KEY, tableKey);
        sql              	 = getDAO().getStatement(baseTableSql, 1, sNamespaceId);
    }

    ResultSet    resultSet     = null;
    Statement    stmt          = null;
    try {
        stmt               = conn.createStatement();
        resultSet          = stmt.executeQuery(sql);
        String returnXML   = executeConceptQuery(resultSet, reqDataElm, false, true, iNamespaceId) ;
        return returnXML;
    } catch ( Exception se ) {
        throw (new SQLException(se.getMessage()));
    } finally {
        // The result set is closed before the statement that produced it. Both are guarded because
        // either can still be null if createStatement or executeQuery failed.
        if (resultSet != null) resultSet.close();
        if (stmt != null) stmt.close();
    }
}
/** 
 * Get the namespace type.
 */
private String getNamespaceType(String namespaceId) throws SQLException {
    // The namespace id is substituted as text into placeholder 1 of EXECUTE_GET_NAMESPACE_TYPE.
    String baseSql	 = getDAO().getStatement(TABLE_KEY, "EXECUTE_GET_NAMESPACE_TYPE");
    String sql		 = getDAO().getStatement(baseSql, 1, namespaceId);

    String namespaceType   = null;
    Statement stmt       = null;
    try {
        stmt         	 = conn.createStatement();
        ResultSet rs  	 = stmt.executeQuery(sql);
        // When more than one row comes back, the last row's value is kept.
        while (rs.next()) {
            namespaceType =  rs.getString(1);
        }
        // No rows, or a null type column, becomes an Exception. The catch below converts it to an
        // SQLException with the same message.
        if (namespaceType == null) {
            throw (new Exception("Namespace with id "+namespaceId+" not found."));
        }
    } catch (Exception x) {
        throw (new SQLException(x.getMessage()));
    } finally {
        // Closing the statement also closes its ResultSet under JDBC rules, so rs needs no
        // separate close.
        if (stmt != null) stmt.close();
    }
    return namespaceType;
}
/**
 * Builds a XML structure for navigating with the context specified in the request Document.
 * Request Document will contain a ConceptContext element
 * @return String XML encoded result
 */
public String getNavContext(Element requestElm)   throws SQLException, XMLException {
    // Mode ALL hands the whole request to getAllNavContext. Every other mode builds a single
    // context list whose query key is chosen by the TARGET attribute and the mode.
    String mode               = requestElm.getAttribute(MODE);
    if (mode.equals(ALL_MODE)) {
        return getAllNavContext(requestElm);
    }

    Element reqDataElm        = (Element)requestElm.getFirstChild();
    Element reqfilterElm      = null; // Filters.

    // If not "ALL then get the request params from the context element"
    int reqElmCnt             = requestElm.getChildNodes().getLength(); // 1 = data element only.
	int namespaceFilterId     = -1;  // 1 = data, 2 = data, filter.
    if (reqElmCnt == 2){
        reqfilterElm     = (Element)requestElm.getChildNodes().item(reqElmCnt-1); // Should be filter element.;
    } else if (reqElmCnt == 3){
        reqfilterElm = (Element)requestElm.getChildNodes().item(reqElmCnt-1);
		String namespaceFilter = ((Element)requestElm.getChildNodes().item(reqElmCnt-2)).getAttribute("id");
		// DOM returns an empty string for a missing attribute, so a namespace element without an
		// id leaves the filter id at -1 and the single-namespace filter is used.
		if (namespaceFilter != null && !namespaceFilter.equals("")) {
			namespaceFilterId     = Integer.parseInt(namespaceFilter);
		}
    }
    String conceptId         = reqDataElm.getAttribute("value");
    // The upper-cased column becomes the suffix of the GET_CONCEPT_ key in ordConFetchStmt, so it
    // must match a catalog entry, for example CODE leads to GET_CONCEPT_CODE.
    String column            = reqDataElm.getAttribute("column").toUpperCase();	
    int dNamespaceId         = Integer.parseInt(reqDataElm.getAttribute("namespaceId"));

    StringBuffer  returnXML   = new StringBuffer(1000);
    // The DTD declaration and the opening tag are written before the basic row is appended, so the
    // concept appears ahead of its context list.
    appendDtd(returnXML, "http://eltelor.com/dtd/dts/result/navresult.dtd",NAV_CONCEPT_CONTEXT);
    XML.asStartTag(returnXML, NAV_CONCEPT_CONTEXT + " " + MODE + "='" +mode+"'");

    // Execute the query for the concept.
    StringBuffer  rsBuffer  = new StringBuffer(1000);
    this.execNavConBasic(rsBuffer, column, conceptId, reqfilterElm, dNamespaceId);
    // An empty buffer means the concept lookup returned nothing. Unlike getAllNavContext, the
    // IllegalArgumentException here is thrown unwrapped.
    if (rsBuffer.length() == 0) {
        throw (new IllegalArgumentException("concept:  " + conceptId + " in namespace: " +
            dNamespaceId + " does not exist"));
    }
    returnXML.append(rsBuffer);
	
	// This ok, as there should only be one concept returned.
    long dToGid = getConceptGID(column, conceptId, dNamespaceId);

    // Target and mode compose the key, for example target ASSOCIATION with mode CHILD gives
    // GET_ASSOCIATION_CHILD_CONTEXT. Placeholder 1 receives the concept's gid.
    String tableType = requestElm.getAttribute(TARGET);
    String contextSqlBase = getDAO().getStatement(TABLE_KEY,("GET_"+tableType+"_"+mode+"_CONTEXT"));
    String preStatement	  = getDAO().getStatement(contextSqlBase, 1, String.valueOf(dToGid));
    String sql		 	  = null;

    // For ASSOCIATION, the child at position 1 is read as a second concept. Its value is parsed as
    // an int id, combined with its namespaceId through getGID, and that gid fills placeholder 2.
    if (tableType.equals("ASSOCIATION")) {
    
		// The object direction is ok here.				
        Element from      = (Element)requestElm.getChildNodes().item(1);
        String oToOid     = from.getAttribute("value");
        from.getAttribute("column").toUpperCase();	
		int oNamespaceId  = Integer.parseInt(from.getAttribute("namespaceId"));
		long oToGid = getGID(oNamespaceId, Integer.parseInt(oToOid));
		sql	= getDAO().getStatement(preStatement, 2, String.valueOf(oToGid));

    } else {
	
		// Modified to handle namspace filters.
		if (namespaceFilterId > 0) {
			// With a namespace filter, the BOTH fragment gets the data namespace in placeholder 1
			// and the filter namespace in placeholder 2. The finished fragment is then placed into
			// placeholder 2 of the context statement.
			String withSingleNsFilSql	= getDAO().getStatement(TABLE_KEY,("GET_BOTH_NAMESPACE_FILTER"));
			String filterSql			= getDAO().getStatement(withSingleNsFilSql, 1, String.valueOf(dNamespaceId));
			// Note: the text is passed in.  THere should be no false value.
			String filterSql2			= getDAO().getStatement(filterSql, 2, String.valueOf(namespaceFilterId));
			sql							= getDAO().getStatement(preStatement,2, filterSql2);		
		} else {	
			// Without a namespace filter (id -1 or not positive), only the data namespace goes
			// into the SINGLE fragment.
			String withSingleNsFilSql	= getDAO().getStatement(TABLE_KEY,("GET_SINGLE_NAMESPACE_FILTER"));
			String filterSql			= getDAO().getStatement(withSingleNsFilSql, 1, String.valueOf(dNamespaceId));		
			sql							= getDAO().getStatement(preStatement,2, filterSql);		
		}
    }

    // This runs on the shared inherited keepAliveStmt, which is not closed here. Under JDBC,
    // executing it closes any result set previously opened on the same statement.
    ResultSet rs = keepAliveStmt.executeQuery(sql);

    XML.asStartTag(returnXML, CONCEPT_CONTEXTS);
    int count=0;
    // Expected column layout: 1 gid, 2 id, 3 code, 4 name, 5 namespace, 6 a family count. A count
    // of 3 gives hasFamily='true', and 0 gives 'false'.
    while (rs.next()) {
        int oid = rs.getInt(2);
        String code = rs.getString(3);
        String name = rs.getString(4);
        int ns = rs.getInt(5);
        int hf = rs.getInt(6);
        boolean hasfamily;
        hasfamily = hf > 0; 

        XML.asStartTag(returnXML, CONCEPT_CONTEXT + " hasFamily='" +hasfamily+"'");
        // The filter element, which may be null, is forwarded so appendConcept can apply it to
        // each context row.
        appendConcept(returnXML, rs.getLong(1), code, oid, name, ns, reqfilterElm);

        XML.asEndTag(returnXML, CONCEPT_CONTEXT);
        count++;

    }
    rs.close();
    XML.asEndTag(returnXML, CONCEPT_CONTEXTS);
    XML.asEndTag(returnXML, NAV_CONCEPT_CONTEXT);

    return returnXML.toString();
}

/**
 * Gets all nav concepts (super, sub, and basic info).  
 * @return String XML encoded result
 */
public String getAllNavContext(Element requestElm)  throws SQLException, XMLException  {

	// Position 1 is always taken as the filter. With only a data child, item(1) returns null, so
	// the concept is fetched with no filter.
	String tagname 		= "navContext";
	Element reqDataElm = (Element)requestElm.getFirstChild(); // Data element only child node.
	Element reqfilterElm = (Element)requestElm.getChildNodes().item(1); // Filters.

	StringBuffer returnXML  = new StringBuffer();
	appendDtd(returnXML, "http://eltelor.com/dtd/dts/result/navresult.dtd",tagname);
	XML.asStartTag(returnXML, tagname);

	String sid = reqDataElm.getAttribute("value");
	String column = reqDataElm.getAttribute("column").toUpperCase();	
	int nsid = Integer.parseInt(reqDataElm.getAttribute("namespaceId"));

	// Output order is fixed: the concept itself, then the rows from the GET_NAV_CONCEPT_
	// statement, then those from the GET_NAV_SUP_CONCEPT_ statement, all appended to one buffer.
	try {
		StringBuffer rsBuffer = new StringBuffer(1000);
		execNavConBasic(rsBuffer, column, sid, reqfilterElm, nsid);
		if (rsBuffer.length() == 0) {
			throw (new IllegalArgumentException("concept:  " + sid + " in namespace: " +
				nsid + " does not exist"));
		}
		returnXML.append(rsBuffer);
		execNavConSub(returnXML, column, sid, reqfilterElm, nsid);
		execNavConSup(returnXML,column, sid, reqfilterElm, nsid);
	} catch (IllegalArgumentException x) {
		throw new XMLException(reqfilterElm, x);
	}

	XML.asEndTag(returnXML, tagname);
	return returnXML.toString();
}
/**
 * Parameter 1 is the identifier as a string and parameter 2 is the namespace id. The true flag
 * marks this as the basic-concept query, in contrast to the sub and sup calls. If preparing the
 * statement fails, nothing is open yet, and once it is prepared the finally block always closes
 * it.
 */
protected void execNavConBasic(StringBuffer rsBuffer, String column, String sid, 
    Element reqfilterElm, int nsid)  throws SQLException, IllegalArgumentException, XMLException {
    PreparedStatement conFetchStmt = null;
    conFetchStmt = ordConFetchStmt(column);
    try {
        conFetchStmt.setString(1,sid);
        conFetchStmt.setInt(2,nsid);
        rsBuffer.append(executeConceptQuery(conFetchStmt, reqfilterElm, true, false, nsid));
    } finally {
        conFetchStmt.close();
    }
}

/**
 * Same binding as execNavConBasic, but it uses the GET_NAV_CONCEPT_ statement, and the appended
 * rows follow whatever is already in the buffer.
 */
protected void execNavConSub(StringBuffer rsBuffer, String column, String sid, 
    Element reqfilterElm, int nsid) throws SQLException, IllegalArgumentException, XMLException {
    PreparedStatement navConSubStmt = null;
    navConSubStmt = navConSubStmt(column);
    try {
        navConSubStmt.setString(1,sid);
        navConSubStmt.setInt(2,nsid);
        rsBuffer.append(executeConceptQuery(navConSubStmt, reqfilterElm, false, false, nsid));
    } finally {
        navConSubStmt.close();
    }
}
/**
 * Mirror of execNavConSub using the GET_NAV_SUP_CONCEPT_ statement.
 */
protected void execNavConSup(StringBuffer rsBuffer, String column, String sid, 
    Element reqfilterElm, int nsid) throws SQLException, IllegalArgumentException, 
	XMLException {
    PreparedStatement navConSupStmt = null;
    navConSupStmt = navConSupStmt(column);
    try {
        navConSupStmt.setString(1,sid);
        navConSupStmt.setInt(2,nsid);
        rsBuffer.append(executeConceptQuery(navConSupStmt, reqfilterElm, false, false, nsid));
    } finally {
        navConSupStmt.close();
    }
}
/** Filter a set of concepts by subset id.
	@param sNamespaceId Namespace of the set of concept.
	@param subsetId of the filter subset element.
	@param filterNamespaceId, if > 0, filter with the namesapceId.
	@param existingConcepts list of DTSTransferObject concepts to filter.
	@return ArrayList of DTSTransferObject concepts filtered by the subset id.
	@exception SQLException.
*/
// TODO:  Add singleNamespaceFilter.
public ArrayList filterSubsetConcepts(
    String sNamespaceId, int subsetId, int filterNamespaceId, ArrayList existingConcepts) 
    throws SQLException {

    // Placeholder 1 gets the subset id, 2 the filter namespace id (substituted even when it is not
    // positive), and 3 the gid list, all as literal text.
    String filterBaseSql = 
        getDAO().getStatement(TABLE_KEY,FILTER_SUBSET_CONCEPTS);

    // Create the comma separated gid list.
    StringBuffer gidList = new StringBuffer(100);
    // Builds a comma-separated list of gids from each concept's namespace and id. Gids 100 and 205
    // give "100, 205". An empty input list leaves placeholder 3 empty.
    for (int i=0; i<existingConcepts.size(); i++){
		DTSTransferObject existingConcept = (DTSTransferObject) existingConcepts.get(i);
		long gid = GidGenerator.getGID(existingConcept.getNamespaceId(), existingConcept.getId());
		if (i < existingConcepts.size()-1) {
			gidList.append(gid + ", " );
		} else {
			gidList.append(gid);
		}
    }

    String factorLabel = String.valueOf(subsetId);
    String tablePreped = getDAO().getStatement(filterBaseSql, 1, factorLabel);

    // Namespace filter.
    String namespaceLabel = String.valueOf(filterNamespaceId);
    String nsTablePreped = getDAO().getStatement(tablePreped, 2, namespaceLabel);

    // Concepts.
    String concListLabel = gidList.toString();
    String concListTablePreped = getDAO().getStatement(nsTablePreped, 3, concListLabel);
    String sql = concListTablePreped;

    // Store the returned filtered concepts here.  This list is returned.
    Statement stmt = null;
    ArrayList concepts = new ArrayList(50);
    try {
		stmt       = conn.createStatement();
		ResultSet resultSet  = stmt.executeQuery(sql);

		// Loop thought the result.
		while (resultSet.next()) {
			// Rows come back as id, code, name, namespace. The result is a new list, and the input
			// list is not changed.
			int oid = resultSet.getInt(1);
			String code = resultSet.getString(2);
			String name = resultSet.getString(3);
			int namespaceId = resultSet.getInt(4);
			concepts.add(new DTSTransferObject(oid, code, name, namespaceId));
		}
    } finally {
		if (stmt != null) stmt.close();
    }
    return concepts;
}
public NavContextTransferObject[] getSubsetConceptChildRoots (
		String sNamespaceId, int subsetId, int dNamespaceId, 
		int filterNamespaceId, ConAttribSetTransferObject namespaceAttributes)
		throws SQLException {

	PreparedStatement stmt = null;
	// Like the other subset queries, the namespace filter is assembled as a fragment first and
	// substituted into placeholder 3 of the outer statement. The subset id is bound as JDBC
	// parameter 1 rather than substituted as text.
	String rootsBaseSql  = getDAO().getStatement(TABLE_KEY, GET_SUBSET_ROOT_CONCEPTS);
	String baseTableSql = null;

	// A positive filter namespace selects the BOTH fragment, which takes the data namespace in
	// position 1 and the filter namespace in position 2. Otherwise the SINGLE fragment takes the
	// data namespace only.
	if (filterNamespaceId > 0) {
		// First get the namespace specific filter.
		String filterSql = getDAO().getStatement(TABLE_KEY,"GET_SUBSET_BOTH_NAMESPACE_FILTER");
		String filterSql2 = getDAO().getStatement(filterSql, 1, String.valueOf(dNamespaceId));
		String filterSql3 = getDAO().getStatement(filterSql2, 2, String.valueOf(filterNamespaceId));
	
		// Then get the full query.
		baseTableSql = getDAO().getStatement(rootsBaseSql, 3, filterSql3);	
	} else {
		String filterSql = getDAO().getStatement(TABLE_KEY,"GET_SUBSET_SINGLE_NAMESPACE_FILTER");
		String filterSql2 = getDAO().getStatement(filterSql, 1, String.valueOf(dNamespaceId));
		
		// Then get the full query.
		baseTableSql = getDAO().getStatement(rootsBaseSql, 3, filterSql2);	
	}
	
	try {
	stmt = conn.prepareStatement(baseTableSql);
	stmt.setInt(1, subsetId);
   
	ResultSet resultSet = stmt.executeQuery();

	// Loop thought the result.
	int oid, namespaceId;
	String code, name;

	ArrayList filteredRoots = new ArrayList(20);
	NavContextTransferObject cto = null;

	// Column 5 is a count of subordinates, and any positive value sets hasSubs. No rows yields an
	// empty array, never null.
	while (resultSet.next()) {
		
		// Get the root data.
		oid 					= resultSet.getInt(1);
		code 					= resultSet.getString(2);
		name 					= resultSet.getString(3);
		namespaceId 			= resultSet.getInt(4);
		int hasSubs				= resultSet.getInt(5);
		boolean bSubs = (hasSubs > 0);
		
		// Build the data transfer object.
		cto = new NavContextTransferObject(oid, code, name, namespaceId);
		cto.setHasSubs(bSubs);
		
		filteredRoots.add(cto);
	} 
	resultSet.close();

	NavContextTransferObject[] rc = (NavContextTransferObject[])filteredRoots.toArray(new NavContextTransferObject[filteredRoots.size()]);

	return rc;
	} finally {
		if (stmt != null) stmt.close();
	}
}

public NavContextTransferObject getSubsetNavChildContext(
		String sNamespaceId, int subsetId, DTSTransferObject childRoot, int dNamespaceId, 
		int filterNamespaceId, ConAttribSetTransferObject namespaceAttributes)
		throws SQLException {

	PreparedStatement stmt = null;
	// The filter fragment is built the same way as in getSubsetConceptChildRoots and goes into
	// placeholder 3.
	String rootsBaseSql  = getDAO().getStatement(TABLE_KEY, GET_SUBSET_NAV_CHILD_CONTEXT);
	String filterSql2	 = null;
	String baseTableSql	 = null;

	if (filterNamespaceId > 0) {
		// First get the namespace specific filter.
		String filterSql = getDAO().getStatement(TABLE_KEY,"GET_SUBSET_BOTH_NAMESPACE_FILTER");
		String filterSql21 = getDAO().getStatement(filterSql, 1, String.valueOf(dNamespaceId));
		filterSql2 = getDAO().getStatement(filterSql21, 2, String.valueOf(filterNamespaceId));

		// Then get the full query.
		baseTableSql = getDAO().getStatement(rootsBaseSql, 3, filterSql2);	
	
	} else {
		String filterSql = getDAO().getStatement(TABLE_KEY,"GET_SUBSET_SINGLE_NAMESPACE_FILTER");
		filterSql2 = getDAO().getStatement(filterSql, 1, String.valueOf(dNamespaceId)); 
	
		// Then get the full query.
		baseTableSql = getDAO().getStatement(rootsBaseSql, 3, filterSql2);	
	}

	// Build the data transfer object.
	NavContextTransferObject pTrans = new NavContextTransferObject(
		childRoot.getId(), childRoot.getCode(), childRoot.getName(), childRoot.getNamespaceId());
	
	try {

		stmt = conn.prepareStatement(baseTableSql);
		// The given concept's gid binds parameter 1 and the subset id binds parameter 2, so the
		// statement text must use that parameter order.
		long parentGid = getGID(childRoot.getNamespaceId(), childRoot.getId());
		stmt.setLong(1, parentGid);
		stmt.setInt(2, subsetId);

		ResultSet resultSet = stmt.executeQuery();

		// Loop through results.
		int oid, namespaceId;
		String code, name;

		ArrayList children = new ArrayList(20);
		NavContextTransferObject cto = null;

		// Each row becomes a NavContextTransferObject whose hasSubs is set from a positive count
		// in column 5.
		while (resultSet.next()) {
		
			// Get the root data.
			oid = resultSet.getInt(1);
			code = resultSet.getString(2);
			name = resultSet.getString(3);
			namespaceId = resultSet.getInt(4);
			int hasSubs	= resultSet.getInt(5);
			boolean bSubs = (hasSubs > 0);
		
			cto = new NavContextTransferObject(oid, code, name, namespaceId);
			cto.setHasSubs(bSubs);
			children.add(cto);
			// next row.
		}

		resultSet.close();
	
		// Add the subsummed roots to the parent.
		DTSTransferObject[] childContexts = 
			(DTSTransferObject[])children.toArray(new DTSTransferObject[children.size()]);
	
		// The ConceptContextTransferObject is returned.
		pTrans.setChildren(childContexts);
		return pTrans;
	} finally {
		if (stmt != null) stmt.close();
	}
}
public NavContextTransferObject getSubsetNavParentContext(
		String sNamespaceId, int subsetId, DTSTransferObject childRoot, int dNamespaceId, 
		int filterNamespaceId, ConAttribSetTransferObject namespaceAttributes)
		throws SQLException {
	PreparedStatement stmt = null;
	// Mirror of getSubsetNavChildContext using the parent-context statement. Rows set hasSups, and
	// the array is attached with setParent.
	String rootsBaseSql  = getDAO().getStatement(TABLE_KEY, GET_SUBSET_NAV_PARENT_CONTEXT);
	String filterSql2 = null;
	String baseTableSql = null;

	if (filterNamespaceId > 0) {
		// First get the namespace specific filter.
		String filterSql = getDAO().getStatement(TABLE_KEY,"GET_SUBSET_BOTH_NAMESPACE_FILTER");
		String filterSql21 = getDAO().getStatement(filterSql, 1, String.valueOf(dNamespaceId));
		filterSql2 = getDAO().getStatement(filterSql21, 2, String.valueOf(filterNamespaceId));
	
		// Then get the full query.
		baseTableSql = getDAO().getStatement(rootsBaseSql, 3, filterSql2);	
	} else {
		String filterSql = getDAO().getStatement(TABLE_KEY,"GET_SUBSET_SINGLE_NAMESPACE_FILTER");
		filterSql2 = getDAO().getStatement(filterSql, 1, String.valueOf(dNamespaceId));

		// Then get the full query.
		baseTableSql = getDAO().getStatement(rootsBaseSql, 3, filterSql2);	
	}
	
	// Build the data transfer object.
	NavContextTransferObject pTrans = new NavContextTransferObject(
		childRoot.getId(), childRoot.getCode(), childRoot.getName(), childRoot.getNamespaceId());
		
	try {	
		stmt = conn.prepareStatement(baseTableSql);
		long parentGid = getGID(childRoot.getNamespaceId(), childRoot.getId());
		stmt.setLong(1, parentGid);
		stmt.setInt(2, subsetId);

		ResultSet resultSet = stmt.executeQuery();

		// Loop through results.
		int oid, namespaceId;
		String code, name;

		ArrayList parents = new ArrayList(20);
		NavContextTransferObject cto = null;

		// Column 5 here is a superior count, so a positive value sets hasSups rather than hasSubs.
		while (resultSet.next()) {
		
			// Get the root data.
			oid = resultSet.getInt(1);
			code = resultSet.getString(2);
			name = resultSet.getString(3);
			namespaceId = resultSet.getInt(4);
			int hasSups	= resultSet.getInt(5);
			boolean bSups = (hasSups > 0);
		
			cto = new NavContextTransferObject(oid, code, name, namespaceId);
			cto.setHasSups(bSups);
			parents.add(cto);
			// next row.
		}

		resultSet.close();
	
		// Add the subsummed roots to the parent.
		DTSTransferObject[] parentContexts = 
			(DTSTransferObject[])parents.toArray(new DTSTransferObject[parents.size()]);
	
		// The ConceptContextTransferObject is returned.
		pTrans.setParent(parentContexts);
		return pTrans;
	} finally {
		if (stmt != null) stmt.close();
	}
}
/**
 * Gets the subordinate concepts for the passed concept.  This uses the NAV_ queries 
 */
private DTSTransferObject[] getNavConSub(String column, String sid, int nsid) 
    throws SQLException, IllegalArgumentException {
    // Column layout differs from getNavContext: 1 gid, 2 code, 3 id, 4 name, 5 namespace. Each row
    // becomes a plain DTSTransferObject, and no rows yields an empty array.
    PreparedStatement navConSubStmt = null;
    DTSTransferObject[] subs = null;
    try{
        navConSubStmt = navConSubStmt(column);
        navConSubStmt.setString(1,sid);
        navConSubStmt.setInt(2,nsid);

        ResultSet resultSet = navConSubStmt.executeQuery();

        ArrayList cons = new ArrayList(20);
        while (resultSet.next()) {
            long gid = resultSet.getLong(1);
            String code = resultSet.getString(2);
            int oid = resultSet.getInt(3);
            String name = resultSet.getString(4);
            int namespaceId = resultSet.getInt(5);
            cons.add(new DTSTransferObject(oid, code, name, namespaceId));
        }

        subs = (DTSTransferObject[])cons.toArray(new DTSTransferObject[cons.size()]);

        return subs;
    } finally {
        if (navConSubStmt != null) navConSubStmt.close();
    }
}
/**
 * Gets the super Concepts for the passed source concept.
 * This uses the NAV_ queries.
 */
private DTSTransferObject[] getNavConSup(String column, String sid, int nsid) 
    throws SQLException, IllegalArgumentException {
    // Same column layout and binding as getNavConSub, read from the GET_NAV_SUP_CONCEPT_
    // statement.
    PreparedStatement navConSupStmt = null;
    DTSTransferObject[] sups = null;
    try{
        navConSupStmt = navConSupStmt(column);
        navConSupStmt.setString(1,sid);
        navConSupStmt.setInt(2,nsid);

        ResultSet resultSet = navConSupStmt.executeQuery();

        ArrayList cons = new ArrayList(20);
        while (resultSet.next()) {
            long gid = resultSet.getLong(1);
            String code = resultSet.getString(2);
            int oid= resultSet.getInt(3);
            String name = resultSet.getString(4);
            int namespaceId = resultSet.getInt(5);
            cons.add(new DTSTransferObject(oid, code, name, namespaceId));
        }

        sups = (DTSTransferObject[])cons.toArray(new DTSTransferObject[cons.size()]);

        return sups;
    } finally {
        if (navConSupStmt != null) navConSupStmt.close();
    }
}
/**
 * Gets the prepared statement for ordCon. 
 * @param conCol Column description.
 * @return PreparedStatement ordCon.
 * @exception SQLException
 */
protected PreparedStatement ordConFetchStmt(String conCol)
    throws SQLException {
    // The key is GET_CONCEPT_ followed by the column, for example "ID" gives GET_CONCEPT_ID. The
    // caller owns the returned statement and must close it.
    String baseTableSql  = getDAO().getStatement(TABLE_KEY,
    ("GET_CONCEPT_" + conCol));
    return conn.prepareStatement(baseTableSql);
}
/**
 * Gets the prepared statement for navConSub. 
 * @param conCol Column description.
 * @return PreparedStatement navConSub.
 * @exception SQLException
 */
protected PreparedStatement navConSubStmt(String conCol)
    throws SQLException {
    // Key GET_NAV_CONCEPT_ plus the column. The caller closes the statement.
    String baseTableSql  = getDAO().getStatement(TABLE_KEY,
    ("GET_NAV_CONCEPT_" + conCol));
    return conn.prepareStatement(baseTableSql);
}
/**
 * Gets prepared navConSupStmt.
 */
protected PreparedStatement  navConSupStmt(String conCol) 
    throws SQLException{
    // Key GET_NAV_SUP_CONCEPT_ plus the column. The caller closes the statement.
    String baseTableSql  = getDAO().getStatement(TABLE_KEY,
    ("GET_NAV_SUP_CONCEPT_" + conCol));
    return conn.prepareStatement(baseTableSql);
}

    // Navigation context of the older (004) query server, joined from its copy of this class;
    // its statement builders carry the suffix 2_1 (the names without it are taken above).

    /**
     * Provide a means of contextually oriented view of a taxonomy
     * based on a concept.
     */
    public String executeGetNavContext(Element root)
            throws SQLException, XMLException {
        // Unlike getAllNavContext, the concept value is the text content of the first child, and
        // that child's "value" attribute names the lookup type. Output order is the concept, then
        // the sub rows, then the sup rows, under a navContext root built from DtsDb2_1's prolog
        // constants.
        String tContextRootName = "navContext";
        Node child1 = root.getFirstChild();
        Element child = (Element) child1;
        Element grandChild = (Element) root.getChildNodes().item(1);
        StringBuffer buf = new StringBuffer();

        buf.append(DtsDb2_1.DTD_PROLOG_START + tContextRootName + DtsDb2_1.DTD_PROLOG_END);
        XML.asStartTag(buf, tContextRootName);
        // build base query
        String val = child.getFirstChild().getNodeValue();
        // The text is upper-cased so that "id" or "Code" match the NAME, ID and CODE branches of
        // the exec overloads.
        String valType = child.getAttribute("value").toUpperCase();    // NAME, ID or CODE
        // A NumberFormatException from an ID that is not a number is an IllegalArgumentException,
        // so it is also wrapped into XMLException here.
        try {
            // Add the immediate context
            execNavConBasic(buf, valType, val, grandChild);
            // Add the subordinates
            execNavConSub(buf, valType, val, grandChild);
            // Add the superiors
            execNavConSup(buf, valType, val, grandChild);
        }
        catch (IllegalArgumentException e) {
            throw new XMLException(grandChild, e);
        }
        XML.asEndTag(buf, tContextRootName);
        return buf.toString();
    }

    /**
     * Used to fetch a specific concept by name, id or code.
     */
    protected void execNavConBasic(StringBuffer buf, String type, String val, Element grandChild2)
            throws SQLException, IllegalArgumentException, XMLException {

        // The lookup type picks the column to compare. Only ID binds an int, and NAME and CODE
        // bind the text. An unrecognized type throws before any statement is prepared, so there is
        // nothing to close in that case.
        PreparedStatement stmt = null;

        if (type.equals("NAME")) {
            stmt = ordConFetchStmt2_1(conNameFullCol());
            stmt.setString(1, val);
        } else if (type.equals("ID")) {
            int id = Integer.parseInt(val);
            stmt = ordConFetchStmt2_1(conIdFullCol());
            stmt.setInt(1, id);
        } else if (type.equals("CODE")) {
            stmt = ordConFetchStmt2_1(conCodeFullCol());
            stmt.setString(1, val);
        } else {
            throw new IllegalArgumentException(
                    new StringBuffer().append("value type '")
                            .append(type).append
                            ("' is not recognized.").toString());
        }
        // execute query
        try {
            // This four-argument executeConceptQuery call passes no namespace, unlike the
            // five-argument calls above.
            buf.append(executeConceptQuery(stmt, grandChild2, true, false));
        } finally {
            stmt.close();
        }
    }

    /**
     * Used to fetch the concepts related through navConSubStmt.
     */
    protected void execNavConSub(StringBuffer buf, String type, String val, Element grandChild2)
            throws SQLException, IllegalArgumentException, XMLException {

        // Same type dispatch as the four-argument execNavConBasic, but it uses navConSubStmt2_1.
        // The statement is closed even if the query fails.
        PreparedStatement stmt = null;

        if (type.equals("NAME")) {
            stmt = navConSubStmt2_1(conNameFullCol());
            stmt.setString(1, val);
        } else if (type.equals("ID")) {
            stmt = navConSubStmt2_1(conIdFullCol());
            stmt.setInt(1, Integer.parseInt(val));
        } else if (type.equals("CODE")) {
            stmt = navConSubStmt2_1(conCodeFullCol());
            stmt.setString(1, val);
        } else {
            throw new IllegalArgumentException(new StringBuffer()
                    .append("value type '").append(type)
                    .append("' is not recognized.").toString());
        }
        // execute query
        try {
            buf.append(executeConceptQuery(stmt, grandChild2, false, false));
        } finally {
            stmt.close();
        }
    }

    /**
     * Used to fetch the concepts related through navConSupStmt.
     */
    protected void execNavConSup(StringBuffer buf, String type, String val, Element grandChild2)
            throws SQLException, IllegalArgumentException, XMLException {

        // Same type dispatch using navConSupStmt2_1.
        PreparedStatement stmt = null;
        if (type.equals("NAME")) {
            stmt = navConSupStmt2_1(conNameFullCol());
            stmt.setString(1, val);
        } else if (type.equals("ID")) {
            stmt = navConSupStmt2_1(conIdFullCol());
            stmt.setInt(1, Integer.parseInt(val));
        } else if (type.equals("CODE")) {
            stmt = navConSupStmt2_1(conCodeFullCol());
            stmt.setString(1, val);
        } else {
            throw new IllegalArgumentException(new StringBuffer()
                    .append("value type '").append(type)
                    .append("' is not recognized.").toString());
        }
        // execute query
        try {
            buf.append(executeConceptQuery(stmt, grandChild2, false, false));
        } finally {
            stmt.close();
        }
    }

    /**
     * Prepared statement to get the concept whose given column matches
     * the parameter, ordered by concept name.
     */
    protected PreparedStatement ordConFetchStmt2_1(String col)
            throws SQLException {
        // Selects concept data from the concept table where the chosen column equals the single
        // bound parameter, ordered by concept name. With the id column this gives one parameter
        // bound as an int.
        SelectStatement stmt = new SelectStatement(conceptSelData(),
                                                   conceptTblName(),
                                                   new StringBuffer().append(col)
                                                           .append(" = ?").toString(),
                                                   conNameFullCol());
        return conn.prepareStatement(stmt.queryString());
    }

    /**
     * Prepared statement joining the concept (as direct-superiors "con")
     * to the related concepts (as direct-superiors "sup").
     */
    protected PreparedStatement navConSubStmt2_1(String col)
            throws SQLException {
        // Joins three tables: the concept table, the direct-superiors table, and the concept table
        // again under the c2 alias. Matched concepts link through the "con" column, and the
        // returned c2 rows are those named in the "sup" column, ordered by c2 name.
        String[] RHS = {conceptTblName(), dirSupsTblName(),
                        new StringBuffer().append(conceptTblName())
                                .append(" ").append(c2TableName()).toString()};

        String s = null;
        s = new StringBuffer().append(col).append(" = ?").toString();
        s = new StringBuffer().append(s)
                .append("   AND ").append(dirSupsConFull()).append(" = ")
                .append(conIdFullCol()).toString();
        s = new StringBuffer().append(s)
                .append("   AND ").append(c2IdFullCol()).append(" = ")
                .append(dirSupsSupFull()).toString();
        SelectStatement stmt = new SelectStatement(c2SelData(),
                                                   sqlList(RHS), s, c2NameFullCol());
        return conn.prepareStatement(stmt.queryString());
    }

    /**
     * Prepared statement joining the concept (as direct-superiors "sup")
     * to the related concepts (as direct-superiors "con").
     */
    protected PreparedStatement navConSupStmt2_1(String col)
            throws SQLException {
        // The same three-table join with the roles swapped. The matched concept is found through
        // the "sup" column, and c2 rows come from the "con" column.
        String[] RHS =
                {conceptTblName(), dirSupsTblName(),
                 new StringBuffer().append(conceptTblName())
                         .append(" ").append(c2TableName()).toString()};
        String s = null;
        s = new StringBuffer().append(col).append(" = ?").toString();
        s = new StringBuffer().append(s)
                .append("   AND ").append(dirSupsSupFull()).append(" = ")
                .append(conIdFullCol()).toString();
        s = new StringBuffer().append(s)
                .append("   AND ").append(c2IdFullCol()).append(" = ")
                .append(dirSupsConFull()).append("").toString();
        SelectStatement stmt =
                new SelectStatement(c2SelData(), sqlList(RHS),
                                    s, c2NameFullCol());
        return conn.prepareStatement(stmt.queryString());
    }
}
