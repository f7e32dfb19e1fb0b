/*
 * Runs concept searches and returns either XML text or arrays of DTSTransferObject. In the XML
 * path, executeSearch reads a target, a pattern and an attribute set descriptor from a request
 * element and normalises the pattern. It then dispatches on the target to a name, property, role
 * or index search; each one fetches a named SQL template from the SEARCH_DB group, fills its
 * numbered slots, runs it and renders the rows through the inherited executeConceptQuery. The
 * association and synonym lookups first resolve a concept or term GID by name, then emit one XML
 * block per association row. The subset methods take an explicit limit and build arrays through
 * getConceptInfo, while the XML searches share fSearchLimit and its derived inner limit.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.common.DTSTransferObject;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Relies on members inherited from ConceptDb (conn, keepAliveStmt, getDAO, getGID,
 * executeConceptQuery, nullDocument, appendDtd, getSingleLong), so all queries run on the
 * connection the superclass holds.
 */
public class SearchDb extends ConceptDb {
	/**
	 * Group name for every statement template fetched here; only the association and synonym
	 * lookups also read from the ASSOCIATION_DB and TERM_DB groups.
	 */
	private final static String TABLE_KEY = "SEARCH_DB";
	/**
	 * Row cap written into the XML-producing searches; the subset methods ignore it and use their
	 * own limit argument.
	 */
	private int fSearchLimit = 100;	
	/**
	 * Kept at seven times fSearchLimit: the default 100 gives 700 rows for the inner index query,
	 * and setSearchLimit recomputes it so the ratio holds.
	 */
	private int search_limit_inner = 7 * fSearchLimit; //if query by token, e.g. index, this is the limited number of records which needs to be got first, before limiting results to fSearchLimit.
	
	private final static String ID = "id";
	private final static String NAMESPACE_ID = "namespaceId";
	private final static String VALUE = "value";
	private final static String MODE = "mode";
	/**
	 * Namespace value meaning "search every namespace"; it selects the _ALL variant of a statement
	 * key and suppresses the GID pre-lookup in the role and association searches.
	 */
	private final static int ALL_NAMESPACES = -1;
	private final static String WILDCARD = "%";
    /**
     * Template keys for the subset name search and its synonym follow-up in
     * findConceptsWithNameMatching.
     */
    private String EXECUTE_NAME_ON_SUBSET = "EXECUTE_NAME_ON_SUBSET";
    private String EXECUTE_NAME_AND_SYNONYM_ALL_SUBSET = "EXECUTE_NAME_AND_SYNONYM_ALL_SUBSET";

    /**
     * Same as the two-argument constructor with initialisation enabled.
     */
    public SearchDb(Connection newConn) throws SQLException {
        this(newConn, true);
    }
/**
 * Pass in false for init_p to skip initialization.
 */
    public SearchDb(Connection newConn, boolean init_p) throws SQLException {
        super(newConn);
        if (init_p)
            init();
    }
/**
 * Close this Db Table.
 */
  public void close() throws SQLException
  {
    super.close();
  }

  private void init() throws SQLException {}

/**
 * Query by target type (name, property, role, index) using the given pattern.
 * If the type is CONTAINING, the pattern is converted to contains normal form.
 * Otherwise %, _ and \ in the pattern are escaped.
 * In both cases * is replaced with %.
 */
    public String executeSearch(Element root)
        throws SQLException, XMLException {
        // The request root carries the namespace on its namespaceId attribute and the search kind
        // on its type attribute.
        NodeList children = root.getChildNodes(); 
        String namespaceIdStr = root.getAttribute(NAMESPACE_ID);
        int namespaceId = Integer.parseInt(namespaceIdStr);
        // Analyse the child nodes
        // there will be a target, a pattern and an attribute set descriptor
        Element child0 = (Element) children.item(0);
        // The first three child nodes must themselves be elements in the order target, pattern,
        // descriptor; any text node between them would fail the cast.
        Element child1 = (Element) children.item(1);
        Element child2 = (Element) children.item(2);
        // The type attribute is passed as an Object so the next method can test it with
        // instanceof.
        return executeSearch(child0, child1, child2, root.getAttribute("type"), namespaceId);
    }
/**
 * Go down another level into finding the actual search criteria.
 *
 * Process the * wildcard character here - do not allow it to
 * be processed anywhere else.
 */
  protected String executeSearch(Element target, Element pattern,
   Element asd, Object search_type, int namespaceId) throws SQLException, XMLException {
	// Contains mode is chosen only when search_type is a String equal to CONTAINING in any letter
	// case; null or any other value gives a plain pattern search.
	boolean st_contain = false;
	if (search_type != null  &&  search_type instanceof String) {
		boolean hasContaining = ((String)search_type).toUpperCase().equals("CONTAINING");
		if (hasContaining)  st_contain = true;
	}		

    // The pattern is the text of the pattern element's first child and is uppercased before any
    // escaping.
    String string_pattern = pattern.getFirstChild().getNodeValue();
		string_pattern = string_pattern.toUpperCase();
		// In contains mode the whole pattern is reduced to contains normal form; otherwise only %,
		// _ and backslash are escaped, and only when at least one is present.
		if (st_contain) {
			string_pattern = SQL.toContainsNormalForm(string_pattern, true);
		} else if(string_pattern.indexOf(WILDCARD) >= 0 || string_pattern.indexOf("_") >= 0 || string_pattern.indexOf("\\") >= 0) { 
			string_pattern = sqlEscape(string_pattern, "%_\\");
		}

		// Left brackets are escaped after the other characters, so the escapes just added are not
		// altered by the later * step.
		string_pattern = getDTSDAO().sqlLeftBracketEscape(string_pattern);
		// The * conversion runs last on purpose: for input 50%* the typed % is escaped above,
		// while the * becomes the one real wildcard %.
		if (string_pattern.indexOf("*") >= 0)	string_pattern = string_pattern.replace('*', '%');

    // The target element's tag name, compared case-insensitively, picks the search; an unknown tag
    // raises XMLException.
    String target_name = target.getTagName().toUpperCase();
    if (target_name.equals("NAME")) {
       String searchSynonyms = target.getAttribute("synonyms");
       // Only the exact lowercase attribute value true turns synonym searching on; True or TRUE do
       // not.
       boolean bSynonyms = (searchSynonyms.equals("true") ? true : false);
       return executeNameSearch(string_pattern, asd, namespaceId, bSynonyms);
    } else if (target_name.equals("PROPERTYLIST")) {
       return execPropSearch(string_pattern, target, asd, st_contain, namespaceId);
    } else if (target_name.equals("ROLEVALUE")) {
       return execRoleSearch(string_pattern, target, asd, namespaceId);
    } else if (target_name.equals("INDEX")) {
       return execIndexSearch(string_pattern, target, asd, namespaceId);
    } else if (target_name.equals("CONCEPTASSOCIATIONPARAM")) {
       // Concept association parameters reuse the index search unchanged.
       return execIndexSearch(string_pattern, target, asd, namespaceId);
    } else {
       throw new XMLException("unrecognized target", target);
    }
  }


	/**
	 * Convenience overload that never searches synonyms.
	 */
	protected String executeNameSearch(String string_pattern, Element asd, int namespaceId)
		throws SQLException, XMLException {return executeNameSearch(string_pattern, asd, namespaceId, false);}

	protected String executeNameSearch(String string_pattern, Element asd, int namespaceId,boolean searchSynonymNames)
		throws SQLException, XMLException {
				
       //build statement key
	   StringBuffer postfix = new StringBuffer(20);
	   // The key grows by suffix: with synonyms and namespace -1 it becomes
	   // EXECUTE_NAME_AND_SYNONYM_ALL; with neither it stays EXECUTE_NAME.
	   if (searchSynonymNames) {postfix.append("_AND_SYNONYM");}
   	   if (namespaceId == ALL_NAMESPACES) {postfix.append("_ALL");}

       String statementKey = "EXECUTE_NAME"+postfix.toString();
       return  executeNameSearch(	string_pattern, statementKey,  asd, namespaceId, searchSynonymNames);
       
    }

/**
 * Dispatch to the synonym or the simple name search.
 */
    protected  String executeNameSearch(String string_pattern, String statementKey,  Element asd, int namespaceId, boolean searchSynonymNames)
	throws SQLException, XMLException {
		   
   	   String result = null;
       // Synonym searches need two templates and the two-statement form of executeConceptQuery;
       // plain name searches need one.
       if (searchSynonymNames) {
      	   result = executeNameSearchSynonym(string_pattern,  statementKey,   asd,  namespaceId); 
       } else {
           result = executeNameSearchSimple(string_pattern,  statementKey,   asd,  namespaceId); 
       }
       
       return result;
       
    }

    private String executeNameSearchSimple(String string_pattern, String statementKey,   Element asd, int namespaceId)
        throws SQLException, XMLException {

		// Slot 1 takes the row cap, slot 2 the pattern with single quotes escaped because it is
		// written into the SQL text, and slot 3 the namespace.
		String statement = getDAO().getStatement(TABLE_KEY, statementKey);	
        statement = getDAO().getStatement(statement, 1, String.valueOf(fSearchLimit));
        statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(string_pattern));
        statement = getDAO().getStatement(statement, 3, String.valueOf(namespaceId));

		ResultSet rs = null;
        Statement st = null;
        try {
        	// Closing the Statement in finally also closes its ResultSet under JDBC rules, so rs
        	// is not closed separately.
        	st = conn.createStatement();
            rs = st.executeQuery(statement);
            String response = executeConceptQuery(rs, asd, false, true, namespaceId);
            return response;
        } catch (Exception e) {
            // Any failure, including an XMLException from rendering, reaches the caller as an
            // SQLException carrying only the message.
            throw new SQLException(e.getMessage());
        } finally {
           if (st != null) st.close();
        }

    }
    
    private String executeNameSearchSynonym(String string_pattern, String statementKey,  Element asd, int namespaceId)
        throws SQLException, XMLException {

        // The two templates share the base key and differ by a trailing 1 or 2, for example
        // EXECUTE_NAME_AND_SYNONYM1 and EXECUTE_NAME_AND_SYNONYM2.
        String statement1 = getDAO().getStatement(TABLE_KEY, statementKey + "1");
        String statement2 = getDAO().getStatement(TABLE_KEY, statementKey + "2");

        statement1 = getDAO().getStatement(statement1, 1, String.valueOf(fSearchLimit));
        statement1 = getDAO().getStatement(statement1, 2, SQL.escapeSingleQoute(string_pattern));
        statement1 = getDAO().getStatement(statement1, 3, String.valueOf(namespaceId));

        // Both templates get identical slot values, so they search the same pattern, namespace and
        // cap.
        statement2 = getDAO().getStatement(statement2, 1, String.valueOf(fSearchLimit));
        statement2 = getDAO().getStatement(statement2, 2, SQL.escapeSingleQoute(string_pattern));
        statement2 = getDAO().getStatement(statement2, 3, String.valueOf(namespaceId));
        
        try {
            // fSearchLimit is also passed to the two-statement overload, which receives both
            // statements and renders the result.
            String response = executeConceptQuery(statement1, statement2, asd, fSearchLimit);
            return response;
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }

    }
    
    private String getNameSearchStatment(String statement,String string_pattern,   int namespaceId) {

        String temp  = new String(statement);
        temp = getDAO().getStatement(temp, 1, String.valueOf(fSearchLimit));
        temp = getDAO().getStatement(temp, 2, SQL.escapeSingleQoute(string_pattern));
        temp = getDAO().getStatement(temp, 3, String.valueOf(namespaceId));

        return temp;
    }
/**
 * Deals with property searches.
 */
  protected String execPropSearch(String string_pattern, Element target,
   Element asd, boolean st_contain, int namespaceId) throws SQLException, XMLException {
      // The property type is named by the target's value and namespaceId attributes, which getGID
      // combines into one type GID.
      int p_id = Integer.parseInt(target.getAttribute(VALUE));
      int propertyNamespaceId = Integer.parseInt(target.getAttribute(NAMESPACE_ID));
      long type_gid = getGID(propertyNamespaceId, p_id);
      // Formulate the queries.
      // There are two for now - one each for integer and string
        PropertyTypeDb.PropertyTypeEntry entry = getPropertyTypeEntry(new Long(type_gid));// Use this to find out the max size.

        // An unknown property type raises IllegalArgumentException rather than an SQLException.
        if (entry == null)
            throw new IllegalArgumentException("Property: " + p_id + " does not exisit");

        String range = String.valueOf(entry.valueSize);

        if (range.equals("B"))
           throw new IllegalArgumentException( p_id + ": Big property size is not supported");

        String statement = null ;
		
		// Contains mode builds its SQL from tokens instead of a stored template, and only the row
		// cap is filled in there.
		if (st_contain) {
			statement = buildContainIndexQuery(SQL.escapeSingleQoute(string_pattern),type_gid);
    	} else {    				
			// Size 0 maps to PROP_QUERY0 and size 1 to PROP_QUERY1, with _ALL added for namespace
			// -1; propQuery fills slot 2 with the pattern.
			if (range.equals("I"))
				statement = propQuery(string_pattern, 0, namespaceId,"");
			else if (range.equals("S"))
				statement = propQuery(string_pattern, 1, namespaceId,"");

				// The remaining slots are 1 for the row cap, 3 for the property type GID and 4 for
				// the namespace.
				statement = getDAO().getStatement(statement, 1, String.valueOf(fSearchLimit));
				statement = getDAO().getStatement(statement, 3, String.valueOf(type_gid));
			    statement = getDAO().getStatement(statement, 4, String.valueOf(namespaceId));    
		}	       
       
        ResultSet rs = null; 
        Statement st = null;         
        try {
        	st = conn.createStatement();
            rs = st.executeQuery(statement);
            String response = executeConceptQuery(rs, asd, false, true, namespaceId);
            return response;
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        } finally {
           if (st != null) st.close();
        }
     
  }

  /**
   * Deals with ROLE_SEARCH.
   */
  protected String execRoleSearch(String string_pattern, Element target,
   Element asd, int namespaceId) throws SQLException, XMLException {

    // postfix selects the _ALL template and postfix2 the _NW template that matches a GID list
    // instead of a pattern.
    String postfix = "";

    // The mode attribute forms part of the key, for example NORMAL in EXECUTE_NORMAL_ROLE.
    String mode = target.getAttribute(MODE);

    int namespaceIndex = 3;

    if (namespaceId == ALL_NAMESPACES) {
    	postfix = "_ALL";
    }
      int p_id = Integer.parseInt(target.getAttribute(VALUE));
      int roleNamespaceId = Integer.parseInt(target.getAttribute(NAMESPACE_ID));
      long type_gid = getGID(roleNamespaceId, p_id);

      // The statement depends on the mode
      String postfix2 = "";

        // In a single namespace, a pattern without a % is first resolved to matching concept GIDs;
        // if none match, an empty result document is returned without querying roles.
        if (namespaceId != ALL_NAMESPACES && string_pattern.indexOf(WILDCARD) < 0)
        {
            StringBuffer output = new StringBuffer();
            boolean hasResult = findGID(string_pattern, "NORMAL_CONCEPT", output);

			if (!hasResult)
				return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");

            postfix2 = "_NW";

			// From here slot 2 receives a comma list such as 12,34 instead of the pattern text.
			string_pattern = output.toString();
         }

        // The all-namespace case always uses the pattern template, so _NW is cleared even if it
        // was set.
        if (namespaceId ==  ALL_NAMESPACES) {
        	postfix = "_ALL";
        	postfix2 = "";
         }

      // Worked key: mode NORMAL, namespace 5 and pattern HEART with matching GIDs gives
      // EXECUTE_NORMAL_ROLE_NW; namespace -1 gives EXECUTE_NORMAL_ROLE_ALL.
      String statement = getDAO().getStatement(TABLE_KEY, "EXECUTE_"+mode+"_ROLE" + postfix + postfix2);
      statement = getDAO().getStatement(statement, 1, String.valueOf(fSearchLimit));
      statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(string_pattern));
      // Slot 3 is the role type GID built from the target's value and namespaceId attributes, and
      // slot 4 the namespace.
      statement = getDAO().getStatement(statement, 3, String.valueOf(type_gid));
      statement = getDAO().getStatement(statement, 4, String.valueOf(namespaceId));
        
      ResultSet rs = null;  
      Statement st = null; 
      try {
      	st = conn.createStatement();
        rs = st.executeQuery(statement);
        String response = executeConceptQuery(rs, asd, false, true, namespaceId);
        return response;
      } catch (Exception e) {
           throw new SQLException(e.getMessage());
      } finally {
           if (st != null) st.close();
      }
     
}

  /**
   * Deals with INDEX_SEARCH.
   */
  protected String execIndexSearch(String string_pattern, Element target,
   Element asd, int namespaceId) throws SQLException, XMLException {

    // Only the namespace decides the key: EXECUTE_INDEX or EXECUTE_INDEX_ALL.
    String postfix = "";
    
    if(namespaceId ==  ALL_NAMESPACES ) {
    	postfix = "_ALL";
    }
    
    String statement = getDAO().getStatement(TABLE_KEY, "EXECUTE_INDEX" + postfix);
    
    // With the default cap the inner slot gets 700 and the outer slot 100, so the inner query
    // gathers candidates before the final cut.
    statement = getDAO().getStatement(statement, 1, String.valueOf(search_limit_inner)); //inner query
    statement = getDAO().getStatement(statement, 2, String.valueOf(fSearchLimit)); // outer query

	// Unlike the other searches, the pattern and value are bound as JDBC parameters rather than
	// written into the SQL text.
	PreparedStatement stmt = conn.prepareStatement(statement);
    try {
    // Declares the expected types of the five result columns before execution; the first is a
    // numeric column given by the raw code 2.
    this.getDAO().defineColumnType(stmt,new int[]{1,2,3,4,5},new int[]{2/*OracleTypes.NUMERIC*/ ,Types.VARCHAR,Types.INTEGER,Types.VARCHAR, Types.INTEGER});
    stmt.setString(1, string_pattern);
    // The second parameter is the text content of the target element itself.
    stmt.setString(2, target.getFirstChild().getNodeValue());
    // Parameter 3 is bound only for a single namespace, so the _ALL template must take exactly two
    // parameters.
    if (namespaceId !=  ALL_NAMESPACES ) {
		stmt.setInt(3, namespaceId);
    }
   
   String res = executeConceptQuery(stmt, asd, false, namespaceId);
   return res;
    } finally {
   // Exceptions here propagate as thrown, without the SQLException wrapping used by the other
   // searches.
   stmt.close();
    }

}

//builds a token-based "contains" query on one property type
private String buildContainIndexQuery(String str, long prop) throws SQLException  {
	// The pattern is reduced to contains normal form and split on whitespace; each resulting token
	// becomes one token-table join.
	String val_n = SQL.toContainsNormalForm(str,false);
	
		StringTokenizer st = new StringTokenizer(val_n);
		Vector tokens = new Vector();

		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			tokens.addElement(token);
		}
		
		//one token table per token
		String body = " from dts_concept ";
		// Each token gets its own alias of ns1, named t0, t1 and so on.
		for(int i = 0; i < tokens.size(); i++)
		{
			body += ", ns1 t" + i;
		}		
		// Only t0 is joined to dts_concept; the later aliases are chained to it through value_id.
		body += " WHERE  t0.concept_gid = dts_concept.concept_gid ";		
		for(int i = 0; i < tokens.size(); i++)
		{
			// Chaining value_id requires every token to occur in the same property value, not just
			// on the same concept.
			if(i != 0)
				body += " AND t" + i  + ".value_id = t" + (i-1) + ".value_id ";
		
			body += " AND t" + i  + ".property_gid = " +  prop + " ";
			// Each token is matched as a prefix: tokens HEART and ATT give t0.token LIKE 'HEART%'
			// AND t1.token LIKE 'ATT%', both restricted to this property GID.
			body += " AND t" + i  + ".token LIKE '" +  tokens.elementAt(i) + "%' ";
		}
		
        String statement = getDAO().getStatement(TABLE_KEY, "BUILD_CONTAINS_INDEX_SELECT");
    
		String order_by = getDAO().getStatement(TABLE_KEY, "BUILD_CONTAINS_INDEX_ORDER_BY"); 
		// The stored select and order-by fragments wrap the generated FROM and WHERE text, and
		// slot 1 receives the row cap.
		statement = statement + body + order_by;
		
		//set search limit
		statement = getDAO().getStatement(statement, 1, String.valueOf(fSearchLimit));
		
		return statement;
}


/**
 * Subset variant: the select list yields id, code, name and namespace_id in the order
 * getConceptInfo reads them, and the generated SQL carries no row cap, so the caller truncates.
 */
private String buildContainIndexQuery(String str, long prop, int subsetId, int limit) throws SQLException  {
	String val_n = SQL.toContainsNormalForm(str,false);
	 	
		StringTokenizer st = new StringTokenizer(val_n);
		Vector tokens = new Vector();

		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			tokens.addElement(token);
		}
		
		//one token table per token, restricted to the subset
		StringBuffer body = new StringBuffer(" SELECT c.id, c.code, c.name, c.namespace_id "); 
			
		body.append(" FROM  dts_concept c, dts_subset_concept s ");
		for(int i = 0; i < tokens.size(); i++)
		{
			body.append(", ns1 t" + i);
		}		
		
		// Concepts must belong to the given subset through dts_subset_concept as well as matching
		// every token.
		body.append(" WHERE s.subset_id = " + subsetId + " AND s.concept_gid = c.concept_gid ");
		
		body.append(" AND t0.concept_gid = c.concept_gid ");
				
		for(int i = 0; i < tokens.size(); i++)
		{
			if(i != 0)
				body.append(" AND t" + i  + ".value_id = t" + (i-1) + ".value_id ");		
			body.append(" AND t" + i  + ".property_gid = " +  prop + " ");
			body.append(" AND t" + i  + ".token LIKE '" +  tokens.elementAt(i) + "%' ");
		}
		
		body.append(" ORDER BY c.name "); 
		
		return body.toString();
}

  /**
   * Worked key: size 1 with namespace -1 and key _SUBSET gives PROP_QUERY1_ALL_SUBSET; size 0 with
   * namespace 3 and an empty key gives PROP_QUERY0.
   */
  private String propQuery(String val, int size, int namespaceId, String key) {
      String statement;
      String postfix = "";
      
       if (namespaceId ==  ALL_NAMESPACES)	postfix = "_ALL";
       
      statement = getDAO().getStatement(TABLE_KEY, "PROP_QUERY" + size+postfix+key);
      // Only slot 2, the quote-escaped value, is filled here; callers fill the other slots, and
      // their meaning differs between the general and subset templates.
      statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(val));

      return statement;
  }
/**
 * Set the maximum number of results returned by searches.
 */
    public void setSearchLimit(String lim) {
        // A non-numeric argument throws NumberFormatException before either limit changes; a value
        // of 50 sets the inner limit to 350.
        this.fSearchLimit = Integer.parseInt(lim);
	    search_limit_inner = 7 * fSearchLimit;
        Categories.dataDb().debug("setting search limit to " + lim);
    }

    /*
     * this method is responsible for looking up one side of
     * a specified conceptAssociatoin where the other side is identified
     * using the supplied value.
     */
      public String findAssociations(Element root) throws SQLException, XMLException {
        // Reads the concept name from value, the side to match from direction, and the attribute
        // set descriptor from the first child element.
        NodeList children = root.getChildNodes();

        String namespaceIdStr = root.getAttribute(NAMESPACE_ID);
        int namespaceId = Integer.parseInt(namespaceIdStr);
        String conceptName = root.getAttribute(VALUE);
        String direction = root.getAttribute("direction");
        Element asd = (Element)children.item(0);

        // Slot 1 gets the quoted, escaped name and the namespace text is appended directly to the
        // end of the template.
        String statement = getDAO().getStatement(TABLE_KEY, "GET_CONCEPT_GID_BY_NAME");
        statement = getDAO().getStatement(statement, 1, "'"+SQL.escapeSingleQoute(conceptName) +"'");
        statement+=namespaceIdStr;
        // The looked-up concept is rendered once and the same XML is reused for every association
        // row.
        long firstGID = super.getSingleLong(statement);
        statement = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_BY_GID");
        PreparedStatement findByFirstGIDStmt = conn.prepareStatement(statement);
        findByFirstGIDStmt.setLong(1,firstGID);
        String conceptInfo = executeConceptQuery(findByFirstGIDStmt, asd, true, false, namespaceId);
        findByFirstGIDStmt.close();
        StringBuffer response = new StringBuffer(200);
        String elementName = "conceptAssociation";
        String elementNames = elementName + "s";
        // The DTD header and opening tag are written before any rows are known; if no rows follow,
        // this buffer is discarded.
        appendDtd(response, "http://eltelor.com/dtd/dts/common/association.dtd", elementNames);
        XML.asStartTag( response, elementNames );

	    boolean hasData = false;

        Statement stmt = null;
        PreparedStatement findBySecondGIDStmt = null;
        Statement findConceptAssocStmt = null;
        ResultSet rs = null;
        String fromString = null;
        String toString = null;

        try {
        stmt = conn.createStatement();
        statement = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_BY_GID");
        findBySecondGIDStmt = conn.prepareStatement(statement);

        // The direction attribute completes the key, for example GET_CONCEPT_ASSOCIATION_BY_FROM,
        // and the concept GID is appended as raw text.
        statement = getDAO().getStatement("ASSOCIATION_DB", "GET_CONCEPT_ASSOCIATION_BY_"+direction);
        statement+=firstGID;
        findConceptAssocStmt = conn.createStatement();

        rs = findConceptAssocStmt.executeQuery(statement);

        while (rs.next()) {
		    hasData = true;
            // Column 1 is the association GID and column 2 the GID of the concept on the other
            // side.
            long associationGID = rs.getLong(1);
            long secondGID = rs.getLong(2);
            XML.asStartTag(response, elementName);
            // The prepared lookup is rebound and executed once per row to render the other
            // concept.
            findBySecondGIDStmt.setLong(1,secondGID);
            String conceptInfo2 = executeConceptQuery(findBySecondGIDStmt, asd, true, false, namespaceId);

            // With direction FROM the looked-up concept is written first as the from side; any
            // other value places it second.
            if (direction.equals("FROM")) {
                fromString = conceptInfo;
                toString = conceptInfo2;
            } else {
                fromString = conceptInfo2;
                toString = conceptInfo;
            }

            //append both concepts
            response.append(fromString);
            //append the association info
            AssociationDb.getAssociationTypeByGID(stmt, associationGID, response, getDAO());
            response.append(toString);
            XML.asEndTag(response, elementName);
        }
        } finally {
        // All four resources are closed in finally whether or not the row loop failed.
        if (stmt != null) stmt.close();
        if (rs != null) rs.close();
		if (findConceptAssocStmt != null) findConceptAssocStmt.close();
		if (findBySecondGIDStmt != null) findBySecondGIDStmt.close();
        }

		// When no association row exists, the partly built buffer is dropped and the common empty
		// result document is returned.
		if (!hasData)	return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");

        XML.asEndTag(response, elementNames);
        return response.toString();
    }
/*
 * this method is responsible for the
 * "Synonyms Search Concept Match" direction.  It goes to
 * the concept table once per synonym found.
 */
public String findSynonymsConceptMatch(Element root) throws SQLException, XMLException {
    NodeList children = root.getChildNodes();

	String namespaceIdStr = root.getAttribute(NAMESPACE_ID);
	int namespaceId = Integer.parseInt(namespaceIdStr);
	String conceptName = root.getAttribute(VALUE);
	Element asd = (Element)children.item(0);

    // The concept GID is resolved by quoted name with the namespace appended, as in
    // findAssociations.
    String statement = getDAO().getStatement(TABLE_KEY, "GET_CONCEPT_GID_BY_NAME");
    statement = getDAO().getStatement(statement, 1, "'"+SQL.escapeSingleQoute(conceptName) +"'");
    statement+=namespaceIdStr;
    
    long firstGID = super.getSingleLong(statement);
    //get the concept asked for
    statement = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_BY_GID");
    PreparedStatement findByFirstGIDStmt = conn.prepareStatement(statement);
    findByFirstGIDStmt.setLong(1,firstGID);

    String conceptInfo = executeConceptQuery(findByFirstGIDStmt, asd, true, false, namespaceId);
    findByFirstGIDStmt.close();

    StringBuffer response = new StringBuffer(200);
    String elementName = "synonym";
    String elementNames = elementName + "s";
    appendDtd(response, "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", elementNames);
    XML.asStartTag(response, elementNames);

    boolean hasData = false;

    statement = getDAO().getStatement(TABLE_KEY, "GET_SYNONYM_BY_CONCEPT_GID");
    statement = getDAO().getStatement(statement, 1, String.valueOf(firstGID));

    // Runs on the inherited keepAliveStmt, so starting another query on that statement would close
    // this ResultSet.
    ResultSet rs = keepAliveStmt.executeQuery(statement);

    while (rs.next()) {
    	hasData = true;

		String perferredFlag = rs.getString(1);

		// Column 1, the preferred flag, is written directly into the tag text as an attribute
		// value.
		XML.asStartTag(response, elementName+" preferredFlag='"+perferredFlag +"'");

        //append the concept
        response.append(conceptInfo);

        //append the association type and the term
        int assocTypeId = rs.getInt(2);
        String assocTypeCode = rs.getString(3);
        String assocTypeName = rs.getString(4);
        int assocNamespaceId = rs.getInt(5);

        String connect = rs.getString(6);
        String purpose = rs.getString(7);
        String inverseName = rs.getString(8);

        response.append(DTSXMLFactory.createAssociationTypeXML(
        assocTypeName, assocTypeId, assocTypeCode, assocNamespaceId, connect.charAt(0), purpose.charAt(0), inverseName));

        // Columns 9 to 12 describe the synonym term, appended after the type.
        int termId = rs.getInt(9);
        String termCode = rs.getString(10);
        String termName = rs.getString(11);
        int termNamespaceId = rs.getInt(12);

        response.append(DTSXMLFactory.createTermXML(termName, termId, termCode, termNamespaceId));

        XML.asEndTag(response, elementName);
    }

	rs.close();

	// Without synonym rows the common empty result document replaces the response.
	if (!hasData) return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");
    
    XML.asEndTag(response, elementNames);
    return response.toString();    
}

/*
 * this method is responsible for the
 * "Synonyms Search Term Match" direction.  It goes to
 * the concept table once per synonym found.
 */
public String findSynonymsTermMatch(Element root) throws SQLException, XMLException {
	NodeList children = root.getChildNodes();

	String namespaceIdStr = root.getAttribute(NAMESPACE_ID);
	int namespaceId = Integer.parseInt(namespaceIdStr);
    String termName = root.getAttribute(VALUE);

    // The term is looked up by quoted name from the TERM_DB group with the namespace appended.
    String statement = getDAO().getStatement("TERM_DB", "FIND_BY_NAME");
    statement = getDAO().getStatement(statement, 1, "'"+ SQL.escapeSingleQoute(termName) +"'");
    statement+=namespaceIdStr;
	ResultSet rs = keepAliveStmt.executeQuery(statement);

	StringBuffer termBuffer = new StringBuffer(200);

	boolean hasResult = false;
	long termGID = -1;

    // If several terms match, each one's XML is appended to termBuffer while termGID keeps only
    // the last row's GID, which alone drives the synonym query.
    while(rs.next()) {
		termGID = rs.getLong(1);
		int id = rs.getInt(2);
		String code = rs.getString(3);
		String name = rs.getString(4);
		int termNamespaceId = rs.getInt(5);
		termBuffer.append(DTSXMLFactory.createTermXML(name, id, code, termNamespaceId));        

		hasResult = true;
	}

	rs.close();

	if (!hasResult) return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");

	// The term XML is built once and appended to every synonym element.
	String term = termBuffer.toString();

    Element asd = (Element)children.item(0);
    StringBuffer response = new StringBuffer(200);
    String elementName = "synonym";
    String elementNames = elementName + "s";
    appendDtd(response, "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", elementNames);
    XML.asStartTag(response, elementNames);

    boolean hasData = false;

    statement = getDAO().getStatement(TABLE_KEY, "GET_SYNONYM_BY_TERM_GID");
    statement = getDAO().getStatement(statement, 1, String.valueOf(termGID));

    // The previous ResultSet was closed before keepAliveStmt is reused here.
    rs = keepAliveStmt.executeQuery(statement);
	statement = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_BY_GID");
	// One prepared concept lookup serves every row and is closed in finally.
	PreparedStatement findConceptByGIDStmt = conn.prepareStatement(statement);
	try {
             
	String perferredFlag;
	String conceptInfo;

    while (rs.next()) {
    	hasData = true;

	    perferredFlag = rs.getString(1);

		XML.asStartTag(response, elementName+" preferredFlag='"+perferredFlag +"'");
		//append the concept, the association type and the term
        int assocTypeId = rs.getInt(2);
        String assocTypeCode = rs.getString(3);
        String assocTypeName = rs.getString(4);
        int assocNamespaceId = rs.getInt(5);

        String connect = rs.getString(6);
        String purpose = rs.getString(7);
        String inverseName = rs.getString(8);
        // Column 9 is the concept GID; each synonym row costs one extra concept query.
        long conceptGID = rs.getLong(9);
        findConceptByGIDStmt.setLong(1, conceptGID);
		conceptInfo = executeConceptQuery(findConceptByGIDStmt, asd, true, false, namespaceId);
		response.append(conceptInfo);

        response.append(DTSXMLFactory.createAssociationTypeXML(
        assocTypeName, assocTypeId, assocTypeCode, assocNamespaceId, connect.charAt(0), purpose.charAt(0), inverseName));

		response.append(term);

        XML.asEndTag(response, elementName);
    }

	rs.close();
	} finally {
	findConceptByGIDStmt.close();
	}

	if (!hasData)	return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");

	XML.asEndTag(response, elementNames);
	return response.toString();
}

    /*
     * Finds concepts by association type, matching the value attribute
     * against the other side of the association in the given mode.
     */
    public String findConceptsByAssociation(Element root) throws SQLException, XMLException {
        // Expects the association type element first and the attribute set descriptor second among
        // the root's child nodes.
        NodeList children = root.getChildNodes();
        String namespaceIdStr = root.getAttribute(NAMESPACE_ID);
        int namespaceId = Integer.parseInt(namespaceIdStr);
        String name = root.getAttribute(VALUE);
		String mode = root.getAttribute(MODE);
        Element assocType = (Element)children.item(0);
        Element asd = (Element)children.item(1);

		// Applies the same escaping order as the non-contains path of executeSearch: escape %, _
		// and backslash, then left brackets, then turn * into %.
		String string_pattern = name.toUpperCase();

        // Escape everything except for %
        if(string_pattern.indexOf(WILDCARD) >= 0 || string_pattern.indexOf("_") >= 0 || string_pattern.indexOf("\\") >= 0)
    	{
			string_pattern = sqlEscape(string_pattern, "%_\\");
    	}

		string_pattern = getDTSDAO().sqlLeftBracketEscape(string_pattern);
		
   		if (string_pattern.indexOf("*") >= 0) {
        	string_pattern = string_pattern.replace('*', '%');
	    }

		String statement = "";
		String associd = assocType.getAttribute(ID);
		String assocNamespaceId = assocType.getAttribute(NAMESPACE_ID);
        // The association type GID comes from the type element's id and namespaceId attributes.
        long assocGID = getGID(Integer.parseInt(assocNamespaceId), Integer.parseInt(associd));
        String value = null;
        String postfix = "";

        String postfix2 = "";

        // As in execRoleSearch, an exact pattern in one namespace is first turned into a GID list,
        // but here the mode itself picks the lookup key, for example FIND_GID_BY_NORMAL.
        if (namespaceId != ALL_NAMESPACES && string_pattern.indexOf(WILDCARD) < 0) {
            StringBuffer output = new StringBuffer();
            boolean hasResult = findGID(string_pattern, mode, output);

			if (!hasResult)
				return nullDocument("http://eltelor.com/dtd/dts/result/commonresult.dtd");

            postfix2 = "_NW";

			string_pattern = output.toString();
         }

        if (namespaceId ==  ALL_NAMESPACES) {
        	postfix = "_ALL";
        	postfix2 = "";
        }

		// Worked key: mode NORMAL with a GID list gives FIND_CONCEPT_BY_NORMAL_ASSOC_NW; namespace
		// -1 gives FIND_CONCEPT_BY_NORMAL_ASSOC_ALL.
		String key = "FIND_CONCEPT_BY_"+mode+"_ASSOC"+postfix+postfix2;
    	statement = getDAO().getStatement(TABLE_KEY, key);			    

		statement = getDAO().getStatement(statement, 1, String.valueOf(fSearchLimit));
		statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(string_pattern));
		statement = getDAO().getStatement(statement, 3, String.valueOf(assocGID));
		statement = getDAO().getStatement(statement, 4, String.valueOf(namespaceId));

		ResultSet rs = null;
        Statement st = null; 
        try {
        	st = conn.createStatement();
          rs = st.executeQuery(statement);
           String response = executeConceptQuery(rs, asd, false, true, namespaceId);
           return response;
        } catch (Exception e) { 
           throw new SQLException(e.getMessage());
        } finally { 
           if (st != null) st.close();
        }       
    }

	/**
	 * Appends every matching GID followed by a comma and reports whether any row existed; the
	 * buffer is left untouched when none did.
	 */
	private boolean findGID(String pattern, String mode, StringBuffer output) throws SQLException {
	    String key = "FIND_GID_BY_"+mode;
        String statement = getDAO().getStatement(TABLE_KEY, key);
        statement = getDAO().getStatement(statement, 1, SQL.escapeSingleQoute(pattern));
		ResultSet rs = keepAliveStmt.executeQuery(statement);

		boolean hasResult = false;

        // comma separated list of gids
        while(rs.next()) {
			hasResult = true;
			long gid = rs.getLong(1);
			output.append(gid);
			output.append(",");
		}

		if (!hasResult) return hasResult;

		// Removes the trailing comma, so rows 12 and 34 leave 12,34 ready for an SQL list.
		output.delete(output.length()-1, output.length());

		return hasResult;
    }

    
    /**
	 * findConceptsWithNameMatching finds concepts in a subset with name matching the pattern.
	 * 
     * @param pattern - SQL pattern, i.e 'abc%'
     * @param subsetId
     * @param synonyms - search synonyms as well
     * @param limit
     * 
     * @return array of concepts (id, code, name, namespace_id)
     * @throws SQLException
     */
	public DTSTransferObject[] findConceptsWithNameMatching(String pattern, int subsetId, boolean synonyms, int limit) throws SQLException {

        // rs1 is declared alongside rs so that both can be closed in finally.
        ResultSet rs = null, rs1 = null;

        try {
        String findConNameQuery = getDAO().getStatement(TABLE_KEY, this.EXECUTE_NAME_ON_SUBSET);

		// Only * is translated here; a % or _ already in the pattern stays a live wildcard because
		// nothing is escaped.
		if (pattern.indexOf("*") >= 0)	pattern = pattern.replace('*', '%');
		pattern = pattern.toUpperCase();

        // In subset templates slot 1 is the pattern, slot 2 the subset and slot 3 the limit.
        findConNameQuery = getDAO().getStatement(findConNameQuery, 1, SQL.escapeSingleQoute(pattern));
		findConNameQuery = getDAO().getStatement(findConNameQuery, 2, String.valueOf(subsetId));
        findConNameQuery = getDAO().getStatement(findConNameQuery, 3, String.valueOf(limit));

		rs = keepAliveStmt.executeQuery(findConNameQuery);

		// The name results are copied into an array before the synonym query, because running
		// another query on keepAliveStmt closes rs.
		DTSTransferObject[] dtoa = getConceptInfo(rs);

		// Synonyms only top up a short result: with limit 10 and 4 name matches the synonym query
		// is capped at 6; with 10 matches it is skipped.
		if( synonyms && dtoa != null && dtoa.length < limit){
			int balance = limit - dtoa.length;

			String findSynNameQuery = getDAO().getStatement(TABLE_KEY, this.EXECUTE_NAME_AND_SYNONYM_ALL_SUBSET);
			findSynNameQuery = getDAO().getStatement(findSynNameQuery, 1, SQL.escapeSingleQoute(pattern));
			findSynNameQuery = getDAO().getStatement(findSynNameQuery, 2, String.valueOf(subsetId));
	        findSynNameQuery = getDAO().getStatement(findSynNameQuery, 3, String.valueOf(balance));
			
			rs1 = keepAliveStmt.executeQuery(findSynNameQuery);
			DTSTransferObject[] dtoa1 = getConceptInfo(rs1); 
	        // Name matches come first and synonym matches follow in the merged array; the
	        // name-only array is kept when the synonym query finds nothing.
	        if(dtoa1 != null && dtoa1.length > 0){
	        	DTSTransferObject[] dtoa_all = new DTSTransferObject[dtoa.length + dtoa1.length];
	        	for(int i = 0; i < dtoa.length; i++){
	        		dtoa_all[i] = dtoa[i]; 
	        	}
	        	for(int i = 0; i < dtoa1.length; i++){
	        		dtoa_all[i + dtoa.length] = dtoa1[i];
	        	}
	        	dtoa = dtoa_all;
	        }
		}
		
		return dtoa;
        } finally {
            if (rs != null) rs.close();
            if (rs1 != null) rs1.close();
            
        }				

	}

	
	   public DTSTransferObject[]  findConceptsWithPropertyMatching(String pattern, int subsetId,int limit, DTSTransferObject propType) throws SQLException  {
	       String statement;
	       ResultSet rs = null;
	       
			// Only * is translated, and the pattern keeps its letter case here.
			if (pattern.indexOf("*") >= 0)	pattern = pattern.replace('*', '%');
		      int propId = propType.getId();
			  int propertyNamespaceId = propType.getNamespaceId();
		      long propTypeGid = getGID(propertyNamespaceId, propId);
		      // Formulate the queries.
		      // There are two for now - one each for integer and string
		        
		        PropertyTypeDb.PropertyTypeEntry entry = getPropertyTypeEntry(new Long(propTypeGid));// Use this to find out the max size.

		        if (entry == null)
		            throw new IllegalArgumentException("Property Type: " + propId + " does not exisit");

		        String range = String.valueOf(entry.valueSize);

		        if (range.equals("B"))
		           throw new IllegalArgumentException("Property Type: " + propId + ": Does not support searches on Big Concept property size");

		        statement = null;
		        // Passing -1 as the namespace forces the _ALL part of the key, giving
		        // PROP_QUERY0_ALL_SUBSET or PROP_QUERY1_ALL_SUBSET.
		        if (range.equals("I"))
						statement = propQuery(pattern, 0, -1,"_SUBSET");
				 else if (range.equals("S"))
						statement = propQuery(pattern, 1, -1,"_SUBSET");
				       
				// Subset property slots are 1 for the subset, 3 for the property type GID and 4
				// for the limit, with slot 2 already filled by propQuery.
				statement = getDAO().getStatement(statement, 1, String.valueOf(subsetId));
				statement = getDAO().getStatement(statement, 3, String.valueOf(propTypeGid));  
				statement = getDAO().getStatement(statement, 4, String.valueOf(limit));
								     
			  try {
				    rs = keepAliveStmt.executeQuery(statement);
					DTSTransferObject[] dtoa = getConceptInfo(rs); 
					return dtoa;
					   
				  } finally {
				      if (rs != null) rs.close();
				    }	
	 }
	   
	   public DTSTransferObject[]  findConceptsWithPropertyContaining(String pattern, int subsetId,int limit, DTSTransferObject propType) throws SQLException  {
	       String statement;
	       ResultSet rs = null;
	       
		   	// Quotes are escaped before * is translated; the builder then reduces the pattern to
		   	// contains normal form and tokenises it.
		   	pattern = SQL.escapeSingleQoute(pattern);

		   	if (pattern.indexOf("*") >= 0)	pattern = pattern.replace('*', '%');
		      int propId = propType.getId();
			  int propertyNamespaceId= propType.getNamespaceId();
		      long propTypeGid = getGID(propertyNamespaceId, propId);
		        
		        PropertyTypeDb.PropertyTypeEntry entry = getPropertyTypeEntry(new Long(propTypeGid));// Use this to find out the max size.

		        if (entry == null)
		            throw new IllegalArgumentException("Property Type: " + propId + " does not exisit");

		        String range = String.valueOf(entry.valueSize);

		        if (range.equals("B"))
		           throw new IllegalArgumentException("Property Type: " + propId + ": Does not support searches on Big Concept property size");

				statement = buildContainIndexQuery(pattern,propTypeGid, subsetId, limit) ;
								     
			  try {
				    rs = keepAliveStmt.executeQuery(statement);
					DTSTransferObject[] dtoa = getConceptInfo(rs); 
					// The cap is applied in memory: limit 5 with 8 rows keeps the first 5 in name
					// order, and a negative limit keeps every row.
					if (limit >= 0 && dtoa.length > limit) {
						DTSTransferObject[] limited = new DTSTransferObject[limit];
						System.arraycopy(dtoa, 0, limited, 0, limit);
						dtoa = limited;
					}
					return dtoa;
					   
				} finally {
				      if (rs != null) rs.close();
				}	
	 }	
	   
	   public DTSTransferObject[] findConceptsWithRoleMatching(String pattern, int subsetId, int limit, DTSTransferObject roleType) 
	   throws SQLException  {
	   	    String statement;
	       ResultSet rs = null;
	       
			// Translates * and uppercases the pattern, matching the other subset searches.
			if (pattern.indexOf("*") >= 0)	pattern = pattern.replace('*', '%');
			pattern = pattern.toUpperCase();

		    int roleId = roleType.getId();
			int roleNamespaceId = roleType.getNamespaceId();
		    long roleTypeGid = getGID(roleNamespaceId, roleId);

			String postfix = "_SUBSET";

		    // Uses the EXECUTE_NORMAL_ROLE_SUBSET template with slots 1 subset, 2 pattern, 3 role
		    // type GID and 4 limit.
		    statement = getDAO().getStatement(TABLE_KEY, "EXECUTE_NORMAL_ROLE" + postfix);
			statement = getDAO().getStatement(statement, 1, String.valueOf(subsetId));
			statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(pattern));
			statement = getDAO().getStatement(statement, 3, String.valueOf(roleTypeGid));
			statement = getDAO().getStatement(statement, 4, String.valueOf(limit));
	      
		  try {
			    rs = keepAliveStmt.executeQuery(statement);
				DTSTransferObject[] dtoa = getConceptInfo(rs); 
				return dtoa;
				   
			} finally {
			      if (rs != null) rs.close();
			}	
	   } 

	   
	   public DTSTransferObject[]  findConceptsWithInverseRoleMatching(String pattern, int subsetId, int limit,DTSTransferObject roleType) throws SQLException  {
	     	String statement;
	        ResultSet rs = null;
	        
			if (pattern.indexOf("*") >= 0)	pattern = pattern.replace('*', '%');
			pattern = pattern.toUpperCase();

			int roleId = roleType.getId();
			int roleNamespaceId = roleType.getNamespaceId();
			long roleTypeGid = getGID(roleNamespaceId, roleId);  // role type GID 
		
			String postfix = "_SUBSET";

		    // Uses the EXECUTE_INVERSE_ROLE_ALL_SUBSET template with the same slot order as the
		    // normal role search.
		    statement = getDAO().getStatement(TABLE_KEY, "EXECUTE_INVERSE_ROLE_ALL" + postfix);
			statement = getDAO().getStatement(statement, 1, String.valueOf(subsetId));
			statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(pattern));
			statement = getDAO().getStatement(statement, 3, String.valueOf(roleTypeGid));
			statement = getDAO().getStatement(statement, 4, String.valueOf(limit));
	      
		  		  try {
					    rs = keepAliveStmt.executeQuery(statement);
						DTSTransferObject[] dtoa = getConceptInfo(rs); 
						return dtoa;
						   
				  } finally {
				      if (rs != null) rs.close();
				  }
	   }
	   
	   
	   public DTSTransferObject[] findConceptsWithConceptAssociationMatching(	String toConceptName,
																	   int subsetId, 
																	   int limit,
																	   DTSTransferObject assocType)
																	 throws SQLException {

  			String postfix = "_SUBSET";
			// Selects FIND_CONCEPT_BY_NORMAL_CONCEPT_ASSOC_SUBSET and lets the shared method fill
			// and run it.
			String baseStatement = getDAO().getStatement(TABLE_KEY, 
											"FIND_CONCEPT_BY_NORMAL_CONCEPT_ASSOC"+postfix); 
  		    									
			return (findConceptsWithConceptAssociationMatching(	toConceptName,
																subsetId,
																limit,
																assocType,
																baseStatement) );
  		  }	
		  
	   public DTSTransferObject[] findConceptsWithInverseConceptAssociationMatching(
																	String fromConceptName,
																	int subsetId,           
																	int limit,
  																	DTSTransferObject assocType)
																	throws SQLException {
  			String postfix = "_SUBSET";

			// Selects FIND_CONCEPT_BY_INVERSE_CONCEPT_ASSOC_ALL_SUBSET; only the template differs
			// from the forward association search.
			String baseStatement = getDAO().getStatement(TABLE_KEY, 
											"FIND_CONCEPT_BY_INVERSE_CONCEPT_ASSOC_ALL"+postfix);
  												
			 return (findConceptsWithConceptAssociationMatching(fromConceptName,
																subsetId,
																limit,
																assocType,
																baseStatement) );
		}									
	   
	   public DTSTransferObject[]  findConceptsWithSynonymMatching(String synTermName,
																int subsetId,
																int limit,
																DTSTransferObject synAssocType )
																throws SQLException {
		   
		    	String postfix = "_SUBSET";

				// Synonym lookups are association searches run with the
				// FIND_CONCEPT_BY_SYNONYM_ASSOC_SUBSET template.
				String baseStatement = getDAO().getStatement(TABLE_KEY, "FIND_CONCEPT_BY_SYNONYM_ASSOC" + postfix);
  		    									
		    	return (findConceptsWithConceptAssociationMatching(synTermName,
														  subsetId,
														  limit, 
														  synAssocType,
														  baseStatement) );
		}										
		  
	/**
	 * Fills a caller-chosen subset template with slots 1 subset, 2 uppercased name with * turned
	 * into %, 3 association type GID and 4 limit, then runs it on keepAliveStmt.
	 */
	public DTSTransferObject[] findConceptsWithConceptAssociationMatching(String objectName, 
																	int subsetId,
																	int limit,
																	DTSTransferObject assocType,
																	String statement)
	throws SQLException  {ResultSet rs = null;
		if (objectName.indexOf("*") >= 0)	objectName = objectName.replace('*', '%');	
		
	    objectName = objectName.toUpperCase();
	    int assocTypeId = assocType.getId();
	    int assocTypeNamespaceId = assocType.getNamespaceId();
	    long assocTypeGid = getGID(assocTypeNamespaceId, assocTypeId);

	    statement = getDAO().getStatement(statement, 1, String.valueOf(subsetId));
		statement = getDAO().getStatement(statement, 2, SQL.escapeSingleQoute(objectName));
		statement = getDAO().getStatement(statement, 3, String.valueOf(assocTypeGid));
		statement = getDAO().getStatement(statement, 4, String.valueOf(limit));
	  		  
	    try {
		    rs = keepAliveStmt.executeQuery(statement);
			DTSTransferObject[] dtoa = getConceptInfo(rs); 
			return dtoa;
			   
		} finally {
		    if (rs != null) rs.close();
		}
	} 
	
	/**
	 * Reads columns 1 to 4 as id, code, name and namespace id, so every query passed in must
	 * return them in that order.
	 */
	private DTSTransferObject[] getConceptInfo(ResultSet rs) throws SQLException{
		   ArrayList al = new ArrayList(20);
	   		while (rs.next()) {
	   			int concept_id = rs.getInt(1);
	   			String concept_code = rs.getString(2);
	   			String concept_name = rs.getString(3);
	   			int namespaceId = rs.getInt(4);
	   			DTSTransferObject dto = new DTSTransferObject(concept_id, concept_code, concept_name,namespaceId);
	   			al.add(dto);
	   		}
           
	   		// An empty ResultSet gives a zero-length array, never null.
	   		DTSTransferObject[] dtoa = new DTSTransferObject[al.size()];
	   		dtoa  = (DTSTransferObject[])al.toArray(dtoa);
		   return dtoa;
	     }

}
