/*
 * Answers XML command elements against a concept database by building SQL text, running it on the
 * inherited connection and returning XML strings that start with an XML declaration and a DOCTYPE.
 * Each public execute method reads its arguments from the command's child elements by position. It
 * picks a branch from a tag name or a value attribute, then either hands a prepared statement to
 * executeConceptQuery or writes the rows itself. Construction runs init, which caches two boolean
 * documents, builds the name cache, derives the inner index-search limit and prepares the
 * find-concept and is-subconcept statements that later calls reuse. Row caps use TOP for the sql2k
 * target and an outer ROWNUM filter otherwise.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 *	Class representing a DTS 2.1 database.
**/
public class DtsDb2_1 extends ConceptDb 
{
    protected PreparedStatement fetch_by_name  = null;
    /**
     * Prepared once by buildPreparedStatements during init and then reused. findConcept and
     * executeIsSubConcept rebind the parameters on every call, and close releases both statements
     * and sets them to null.
     */
    protected PreparedStatement findconcept_stmt, issubconcept_stmt;
    /**
     * Created on first use by navContextDb and closed by close.
     */
    protected NavContextDb  fNavContextDb;

    /**
     * Boolean result documents built once in init by buildBoolResult; each builder returns early
     * when its value is already set.
     */
    private String m_trueResult;
    private String m_falseResult;
    
    /* limit on the number of concepts returned from name searches */
    private int	 fSearchLimit = 100;

    /* the limit on the subquery in index searches.  we should get rid of
    ** this in lieu of the fSearchLimit to conform with our stated semantics */
    
    private int  search_limit_inner;/* = fSearchLimit * 7 */

    /**
     * Delegates to the two-argument constructor with true.
     */
    public DtsDb2_1(Connection connection)
	throws SQLException
    {
	this(connection, true);
    }


    public DtsDb2_1(Connection connection, boolean supressDdl)
	throws SQLException
    {
	// ConceptDb's own init is private and would not reach this class's init, which is run here.
	super(connection, false);
	// Runs after super has stored the connection, because buildPreparedStatements prepares
	// statements on conn; an SQLException from any step leaves the constructor.
	init();
    }

    protected void init() throws SQLException
    {
        buildTrueResult();
        buildFalseResult();

	buildNameCache();

	// With the default fSearchLimit of 100 this gives 700; setSearchLimit recomputes it the same
	// way, so the two limits stay in step.
	search_limit_inner = fSearchLimit * 7;

        buildPreparedStatements();
    }

    /**
     *  Closes the database connection and all 
     *  active prepared statements.
    **/
    public void close()
	throws SQLException
    {
        // The base class closes its own resources first. The two statements prepared here are
        // closed afterwards and nulled, so a second close skips them.
        super.close();

        if (findconcept_stmt != null)
            findconcept_stmt.close();
        if ( issubconcept_stmt != null)
            issubconcept_stmt.close();

        findconcept_stmt = issubconcept_stmt = null;

        // navContextDb creates a NavContextDb if none was made yet, so this call closes one in
        // every case.
        navContextDb().close();
    }
    
    /**
     *	Performs concept search.
    **/
    protected String executeConceptQuery(PreparedStatement query, Element rslt, boolean asDoc)
      throws SQLException, XMLException {

	// The three-argument form passes true as the fourth argument. Callers that append the output
	// inside an outer element call the four-argument form with false instead.
	return executeConceptQuery(query, rslt, asDoc, true);
    }


    /**
     * Dispatches the incoming search request based on the search target.
    **/
    public String executeSearch(Element cmd) 
	throws SQLException,XMLException {
	
	// Children are read by position, not by tag: item 0 is the target, item 1 the value and item 2
	// the result element, so the command must hold these elements in this order with nothing
	// between them.
	NodeList	parseList	= cmd.getChildNodes();

        //	execute...Search takes four arguments:
	//	   1. target element
	//	   2. data element
	//	   3. result element
	//	   4. search type
	
	String result = executeSearch( (Element)parseList.item(0), (Element)parseList.item(1), (Element)parseList.item(2), cmd.getAttribute("type"));

	return result;
    }


    /**
     *	This method dispatches search request to appropriate grammatically
     *	correct SQL query generator for the request. The different search types
     *  are:
     *
     *	<UL>
     *      <LI> Name Search
     *		<LI> <PRE><COMMAND>
     *		   <TARGET name></TARGET>
     *		   <VALUE>r_exp</VALUE>
     *		   <RESULT>findmode</RESULT>
     *		 </COMMAND></PRE>
     *      <LI> Property Search
     *		<LI> <PRE><COMMAND>
     *		   <TARGET property=""></TARGET>
     *		   <VALUE>r_exp</VALUE>
     *		   <RESULT>findmode</RESULT>
     *		 </COMMAND></PRE>
     *      <LI> Role Search
     *		<LI> <PRE><COMMAND>
     *		   <TARGET role=""></TARGET>
     *		   <VALUE>r_exp</VALUE>
     *		   <RESULT>findmode</RESULT>
     *		 </COMMAND></PRE>
     *      <LI> Index search
     *	</UL>
    **/
    protected String executeSearch(Element target, Element value, Element result, Object which)
	throws SQLException, XMLException
    {
	// look if we are to perform containment search instead of regex

	boolean contain	= false;

	// Only the type value CONTAINING, in any case, switches to containment mode; null or any other
	// value keeps pattern mode. An absent attribute reaches this method as an empty string through
	// executeSearch(Element) and therefore also means pattern mode.
	if (which != null && which instanceof String)
	    if (((String) which).toUpperCase().equals("CONTAINING"))
		contain = true;	

	// check if the string contains "%" or "_" (or "\") if so, pass
	// backslashes for the Oracle LIKE() function
	String strVal = value.getFirstChild().getNodeValue().toUpperCase();

	// Containment mode normalizes the value instead of escaping it. Pattern mode escapes the LIKE
	// metacharacters %, _ and backslash so they match literally, and the queries declare backslash
	// as the escape character. Example: 10%_OFF has its % and _ escaped, while 10*OFF passes
	// unchanged to the next steps.
	if (contain) {
	    strVal = SQL.toContainsNormalForm(strVal, true);

	} else if (strVal.indexOf("%") >= 0 || strVal.indexOf("_") >= 0 || strVal.indexOf("\\") >= 0)
           strVal = sqlEscape(strVal, "%_\\");

        // Only for the sql2k target is [ escaped, since only that dialect's LIKE treats it as a
        // bracket expression.
        if (sqlTarget().equals("sql2k") && strVal.indexOf("[") >= 0)
           strVal = sqlLeftBracketEscape(strVal);

	// The asterisk becomes the LIKE wildcard only after the escaping above, so the % produced here
	// is not escaped and keeps its wildcard meaning. Example: ASPIR* becomes ASPIR%, which matches
	// any value starting with ASPIR.
	if (strVal.indexOf("*") >= 0) {
	    strVal = strVal.replace('*', '%');
	}

	//	resolve search target
	String tgtTag = target.getTagName().toUpperCase();
	
	//	NAME SEARCH	//
	if (tgtTag.equals("NAME"))
	    return executeNameSearch(strVal, result);

	//	PROPERTY SEARCH	//
	if (tgtTag.equals("PROPERTY"))
	    return execPropSearch(strVal, target, result, contain);
	
	//	ROLE SEARCH	//
	if (tgtTag.equals("ROLE"))
	    return execRoleSearch(strVal, target, result);
	
	//	INDEX SEARCH	//
	if (tgtTag.equals("INDEX"))
	    return execIndexSearch(strVal, target, result);

	//	no supported target, throw exception	//
	throw new XMLException("unrecognized target", target);
    }
    
    
    /*	CASE: NAME SEARCH, regular expression	*/
    protected String executeNameSearch(String value, Element result) throws SQLException, XMLException {

	String key = "";

	// Joins the concept table with the ss1 table on the concept gid. The prop_gid = 0 condition
	// restricts which rows of that table count, and value_u is compared with the uppercase pattern
	// bound as parameter 1.
	String[] tables = { conceptTblName(), ss1TableName() };

	String whereExpr = conGidFullCol() + " = ";
	
	whereExpr += fullColumnName(ss1TableName(), conGidColName());

	whereExpr += "   AND " + fullColumnName(ss1TableName(), "prop_gid");
	whereExpr += " = 0 AND ";
	whereExpr += fullColumnName(ss1TableName(), "value_u");
	whereExpr += " LIKE ? ESCAPE '\\'";

	String orderBy = conNameFullCol();

	String query;

	// For sql2k, TOP caps the ordered result directly. Otherwise the ordered select becomes a
	// subquery and ROWNUM is applied outside it. Oracle assigns ROWNUM before ORDER BY, so a
	// filter in the same query would keep arbitrary rows rather than the first fSearchLimit by
	// name.
	if (sqlTarget().equals("sql2k")) {
	    String selExpr = "TOP " + fSearchLimit + " " + conceptSelData();
	    query = (new SelectStatement(true, selExpr, sqlList(tables), whereExpr, orderBy)).queryString();

	} else {
	    SelectStatement inner = new SelectStatement(true, conceptSelData(), sqlList(tables), whereExpr, orderBy);

	    whereExpr = "ROWNUM <= " + fSearchLimit;

	    query = (new SelectStatement("*", inner, whereExpr)).queryString();
	}

	// Prepared per call because the text embeds the current fSearchLimit; the finally block closes
	// it even when the query throws.
	PreparedStatement select = conn.prepareStatement(query);

	String res;
	try {
	    select.setString(1, value);

	    res = executeConceptQuery(select, result, false);
	} finally {
	    select.close(); select = null;
	}

	return res;
    }
    
    
    /*	CASE: PROPERTY SEARCH, ...	*/
    protected String execPropSearch(String value, Element target, Element result, boolean contain) 
	throws SQLException,XMLException
    {
	PreparedStatement 	select 		= null;
	String			query 		= null;
	// The target text must be a decimal property id; Integer.parseInt throws NumberFormatException
	// otherwise, before any statement exists.
	int			id  		= 
	    Integer.parseInt(target.getFirstChild().getNodeValue());
	
	// prop_range_table, from the base class, maps the id to the string 0 or 1 to choose the table
	// that holds the values. An id missing from the map gives null and, in pattern mode, the
	// unrecognized-property exception.
	String range_tbl = (String)prop_range_table.get(new Integer(id));
	
	//	PROPERTY CONTAINMENT SEARCH	//
	if (contain) {
	    // Containment mode ignores range_tbl. The token query reads its own table and embeds the
	    // id and tokens in the SQL text, so nothing is bound here.
	    select = buildContainIndexQuery(value, id);
	} else { //	REGULAR EXPRESSION SEARCH	//
	    query = "";

	    // Both query texts take the property id as parameter 1 and the pattern as parameter 2.
	    if ("0".equals(range_tbl))
		query = propQuery0();
	    else if ("1".equals(range_tbl))
		query = propQuery1();
	    else
		throw new XMLException("unrecognized property", target);

	    select = conn.prepareStatement(query);
	    select.setInt(1, id);

	    select.setString(2, value);
	}

	//	EXECUTE QUERY	//
	String res;
	try {
	    res = executeConceptQuery(select, result, false);
	} finally {
	    select.close(); select = null;
	}
	
	return res;
    }


    /**
     *	@param	value	name pattern of the role value to search upon;
     *			the role id is taken from the target element
     *
     *	@return list of concepts connected via specified role
    **/
    protected String execRoleSearch(String value, Element target, Element result) 
	throws SQLException, XMLException 
    {
	String query 	= "";
	
	String[] tables = {
	    ss1TableName(),
	    "dl_defining_role",
	    conceptTblName()
	};
	
	// The result concept is joined to its defining-role rows by concept gid. role_gid must equal
	// parameter 1, and value_gid leads to a second concept whose ss1 row with prop_gid 0 must
	// match the pattern. Example: role id 42 with pattern HEART% returns concepts whose role 42
	// points at a concept whose value_u starts with HEART.
	String whereExpr = 	conGidFullCol() + 
	    " = " + 
	    fullColumnName("dl_defining_role", conGidColName());

	whereExpr +=   "  AND " +
	    fullColumnName("dl_defining_role", "role_gid") + 
	    " = ? ";
	
	whereExpr +=   "  AND " +
	    fullColumnName("dl_defining_role", "value_gid") + 
	    " = " +
	    fullColumnName(ss1TableName(), conGidColName());
	
	whereExpr +=   "  AND " + 
	    fullColumnName(ss1TableName(), "prop_gid") + 
	    " = 0";
	
	whereExpr +=   "  AND ";
	
	whereExpr += fullColumnName(ss1TableName(), "value_u");
	whereExpr += " LIKE ? ESCAPE '\\'";
	
	String orderBy = conNameFullCol();

	if (sqlTarget().equals("sql2k")) {
	    String selExpr = "TOP " + fSearchLimit + " " + conceptSelData();
	    query = (new SelectStatement(true, selExpr, sqlList(tables),  whereExpr, orderBy)).queryString();

	} else {
	    SelectStatement inner = new SelectStatement(true, conceptSelData(), sqlList(tables), whereExpr, orderBy);

	    whereExpr = "ROWNUM <= " + fSearchLimit;

	    query = (new SelectStatement("*", inner, whereExpr)).queryString();
	}

	PreparedStatement select = conn.prepareStatement(query);
	// Parameters follow the where text: the role id parsed from the target text first, then the
	// pattern.
	select.setInt(1, Integer.parseInt(target.getFirstChild().getNodeValue()));
	select.setString(2, value);

	//	execute query
	String res;
	try {
	    res = executeConceptQuery(select, result, false);
	} finally {
	    select.close(); select = null;
	}

	return res;
    }


    /**
     *	@param	value	pattern to search for; the index name is taken
     *			from the target element
     *
     *	@return list of concepts whose index values match
    **/
    protected String execIndexSearch(String value, Element target, Element result) 
	throws SQLException,XMLException
    {	
	String query 	= "";
	
	// search_index appears as a table in the from list and qualifies its val, id and concept
	// columns below.
	String alias1 = "search_index";

	String[] tables = {
	    conceptTblName(),
	    sisTableName(),
	    alias1
	};

	// A search_index row counts when its val matches parameter 1, its index spec has the name
	// bound as parameter 2, and its concept column equals a concept id.
	String whereExpr = fullColumnName(alias1, "val");

	whereExpr += " LIKE ? ESCAPE '\\'";
	whereExpr += "   AND " + sisNameFullCol();
	whereExpr += " = ?";
	whereExpr += "   AND " + sisIdFullCol() 
	    + " = " + fullColumnName(alias1, idColumnName());

	whereExpr += " AND " + conIdFullCol()
	    + " = " + fullColumnName(alias1, conColumnName());
	
	// For sql2k, the inner select gathers up to search_limit_inner matching concept names. The
	// outer select returns at most fSearchLimit concepts whose name is in that set, ordered by
	// name. Example: with limit 100, up to 700 matching names feed the IN list and the first 100
	// concepts by name come back.
	if (sqlTarget().equals("sql2k")) {
	    String selExpr = "TOP " + search_limit_inner + " " + 
			     conNameFullCol();

	    SelectStatement s = 
		new SelectStatement(true, selExpr,
				    sqlList(tables), 
				    whereExpr, 
				    conNameFullCol());
	    
	    String[] fromColls = {nameColumnName(), idColumnName(), codeColumnName()};
	    
	    String outer = "TOP " + fSearchLimit + " " + sqlList(fromColls);
	    
	    String whereStr = nameColumnName() + " IN ( " + 
		s.queryString() + " )";

	    query = 
		(new SelectStatement(outer, 
				     conceptTblName(),
				     whereStr,
				     nameColumnName())).queryString();
	
	} else {
	    // Outside sql2k, ROWNUM <= search_limit_inner sits in the same WHERE as the ordered
	    // select, so it caps joined rows as they are read, before ordering. The outer wrapper then
	    // keeps the first fSearchLimit rows of the ordered result.
	    whereExpr += "   AND ROWNUM <= " + search_limit_inner;

	    SelectStatement s = 
		new SelectStatement(true, conceptSelData(),
				    sqlList(tables), 
				    whereExpr, conNameFullCol());

	    whereExpr = "ROWNUM <= " + fSearchLimit;

	    query = (new SelectStatement("*", s, whereExpr)).queryString();
	}
	
	PreparedStatement select = conn.prepareStatement(query);
	// Parameters follow the where text: the pattern first, then the index name taken as written
	// from the target text.
	select.setString(1, value);
	select.setString(2, target.getFirstChild().getNodeValue());
	
	String res;
	try {
	    res = executeConceptQuery(select, result, false);
	} finally {
	    select.close(); select = null;
	}
	
	return res;
    }

    /**
     * @param   query   Name search query
     * @param   asDoc   Document format indicator
     *
     * Returns null xml document for unsuccessful queries
    **/
    protected String executeRoleQuery(String query, boolean asDoc)
	throws SQLException
    {
	// With asDoc false the document is a roleTypes list with one roleType per row. With asDoc true
	// it is a single roleType element built from the first row only, and any further rows are
	// ignored.
	String elem1 = "roleTypes";
	String elem2 = "roleType";

	StringBuffer ret = new StringBuffer();

	if (asDoc == false)  {
	    appendDtd(ret, elem1);

	    XML.asStartTag(ret, elem1);

	} else
	    appendDtd(ret, elem2);

	Statement	stmt = conn.createStatement();
	ResultSet	c1 = stmt.executeQuery(query);

	// The first row is read outside the loop so that an empty result can return nullDocument,
	// dropping the DTD and start tag already in the buffer.
	if (c1.next()) 
	{
	    String name = c1.getString(1);
	    int	   id	= c1.getInt(2);
	    String code = c1.getString(3);

	    XML.asStartTag(ret, elem2);
	    appendNameElem(ret, name);
	    appendIdElem(ret, id);
	    appendCodeElem(ret, code);
	    XML.asEndTag(ret, elem2);
	} else {
            c1.close(); stmt.close();

            return nullDocument();
	}

	// Runs only in list mode; in single mode the first row written above is the whole answer.
	while ((asDoc == false) && c1.next())
	{
	    String name = c1.getString(1);
	    int	   id	= c1.getInt(2);
	    String code = c1.getString(3);

	    XML.asStartTag(ret, elem2);
	    appendNameElem(ret, name);
	    appendIdElem(ret, id);
	    appendCodeElem(ret, code);
	    XML.asEndTag(ret, elem2);
	}

	if (asDoc == false)  {
	    XML.asEndTag(ret, elem1);
	}
	    
	c1.close(); stmt.close();

	return ret.toString();
    }

    /**
     * @param   query   Name search query
     * @param   asDoc   Document format indicator
     *
     * Returns null xml document for unsuccessful queries
    **/
    protected String executeIndexQuery(String query, boolean asDoc)
	throws SQLException
    {
	// Here elem1 is the per-row indexType and elem2 the indexTypes wrapper, the reverse of the
	// naming in executeRoleQuery. Rows carry only a name and an id, with no code.
	String elem1 = "indexType";
	String elem2 = "indexTypes";

	StringBuffer ret = new StringBuffer();

	if (asDoc == true) {
	    appendDtd(ret, elem1);
	} else {
	    appendDtd(ret, elem2);
	}

	if (asDoc == false)  {
	    XML.asStartTag(ret, elem2);
	}

	Statement	stmt = conn.createStatement();
	ResultSet	c1 = stmt.executeQuery(query);

	// As in executeRoleQuery, no rows gives nullDocument and the partly built buffer is dropped.
	if (c1.next()) 
	{
	    String name 	= c1.getString(1);
	    int	   id		= c1.getInt(2);

	    XML.asStartTag(ret, elem1);
	    appendNameElem(ret, name);
	    appendIdElem(ret, id);
	    XML.asEndTag(ret, elem1);
	} else {
            c1.close(); stmt.close();

            return nullDocument();
	}

	while ((asDoc == false) && c1.next())
	{
	    String name 	= c1.getString(1);
	    int	   id		= c1.getInt(2);

	    XML.asStartTag(ret, elem1);
	    appendNameElem(ret, name);
	    appendIdElem(ret, id);
	    XML.asEndTag(ret, elem1);
	}

	if (asDoc == false)  {
	    XML.asEndTag(ret, elem2);
	}
	    
	c1.close(); stmt.close();

	return ret.toString();
    }

    /**
     * @param   query   Name search query
     * @param   asDoc   Document format indicator
     *
     * Returns null xml document for unsuccessful queries
    **/
    protected String executePropertyQuery(String query, boolean asDoc)
	throws SQLException
    {
	// Same shape as executeIndexQuery plus a code element per row: asDoc true gives one
	// propertyType, false a propertyTypes list.
	String elem1 = "propertyType";
	String elem2 = "propertyTypes";

	StringBuffer ret = new StringBuffer();

	if (asDoc == true) {
	    appendDtd(ret, elem1);
	} else {
	    appendDtd(ret, elem2);
	}

	if (asDoc == false)  {
	    XML.asStartTag(ret, elem2);
	}

	Statement	stmt = conn.createStatement();
	ResultSet	c1 = stmt.executeQuery(query);

	if (c1.next()) 
	{
	    String name 	= c1.getString(1);
	    int id	    	= c1.getInt(2);
	    String code	    	= c1.getString(3);

	    XML.asStartTag(ret, elem1);
	    appendNameElem(ret, name);
	    appendIdElem(ret, id);
	    appendCodeElem(ret, code);
	    XML.asEndTag(ret, elem1);
	} else {
            c1.close(); stmt.close();

            return nullDocument();
	}

	while ((asDoc == false) && c1.next())
	{
	    String name 	= c1.getString(1);
	    int id	    	= c1.getInt(2);
	    String code	    	= c1.getString(3);

	    XML.asStartTag(ret, elem1);
	    appendNameElem(ret, name);
	    appendIdElem(ret, id);
	    appendCodeElem(ret, code);
	    XML.asEndTag(ret, elem1);
	}

	if (asDoc == false)  {
	    XML.asEndTag(ret, elem2);
	}
	    
	c1.close(); stmt.close();

	return ret.toString();
    }


    /**
     *	Fetches concepts from the concept table only.
     *
     *	<PRE><COMMAND>
     *	    <TARGET>
     *	       <CONCEPT value=""/> |
     *	       <CONCEPTS>
     *			 <CONCEPT value=""/>
     *			 <CONCEPT value=""/>
     *			   ...
     *	       </ CONCEPTS > 
     *	    </TARGET>
     *	    <RESULT>findmode</RESULT>
     *	</ COMMAND >
     *	</ PRE >
    **/
    public String executeFetch(Element cmd) throws SQLException, XMLException {
	// Item 0 is the target and item 1 the findmode element, which is passed through to
	// executeConceptQuery.
	Element	tgt = (Element)cmd.getChildNodes().item(0);
	Element res = (Element)cmd.getChildNodes().item(1);

	String queryStr	= "";

	String fetchVar = null;

	//	see if type and property targets are specified	//
	String fetchValue = tgt.getAttribute("value").toUpperCase();

	//	check target	//
	String cmd_tag = tgt.getTagName().toUpperCase();
	
	String result;
	
	// CONCEPT answers with one concept document. The value attribute (NAME, ID or CODE, in any
	// case) tells conFetchStmt which column the target text is compared with; a target with no
	// text binds null.
	if (cmd_tag.equals("CONCEPT")) {
	    if (tgt.hasChildNodes()) {
		fetchVar = tgt.getFirstChild().getNodeValue();
	    }	    
	    PreparedStatement select = null;

	    // conFetchStmt throws IllegalArgumentException for an unknown value attribute, and its
	    // subclass NumberFormatException when an ID is not an integer. Both become an XMLException
	    // that names the target.
	    try {
		select = conFetchStmt(fetchValue, fetchVar);

	    } catch (IllegalArgumentException x) {
	      throw new XMLException(tgt, x);
	    }

	    //	execute the concept query in asDoc mode	//
	    result = executeConceptQuery(select, res, true);

	    if (select != null) {
		select.close();
		select = null;
	    }
	} else if (cmd_tag.equals("CONCEPTS")) {
	    // CONCEPTS writes one DTD and one concepts wrapper, then appends each child's result. Each
	    // child is fetched with the fourth argument false, the form this class uses for output
	    // placed inside an outer element.
	    StringBuffer ret = new StringBuffer(10000);
	    
	    appendDtd(ret, conceptsElement());

	    XML.asStartTag(ret, conceptsElement());

	    int  	count 	= 
	    	tgt.getChildNodes().getLength();

	    // Each child of the CONCEPTS target must be an element with a text child; the value
	    // attribute of the CONCEPTS element applies to all of them.
	    for (int i=0; i < count; i++) {
		fetchVar = tgt
		    .getChildNodes().item(i)
		    .getFirstChild()
		    .getNodeValue();

		PreparedStatement select = null;
		
		try {
		    select = conFetchStmt(fetchValue, fetchVar);
		
		} catch (IllegalArgumentException x) {
		  throw new XMLException(tgt, x);
		}
		
		String tmp = 
		    executeConceptQuery(select, res, true, false);

		ret.append(tmp);

		if (select != null) {
		    select.close();
		    select = null;
		}
	    }
	    
	    XML.asEndTag(ret, conceptsElement());

	    result = ret.toString();
	
	} else {
	    //	no supported target, throw exception	//
	    throw new XMLException("unrecognized target", tgt);
	}
	
	return result;
    }
    
    /**
     *  <PRE><COMMAND>
     *    <ROLETYPE|PROPERTYTYPE value=""></ROLETYPE|PROPERTYTYPE>
     *  </ COMMAND >
     *  </ PRE >
    **/
    public String executeFetchType(Element cmd)
      throws SQLException, XMLException
    {
	// Only the first child of the command is read: its tag chooses the type table and its value
	// attribute the lookup column.
	Element	tgt = (Element)cmd.getFirstChild();
	
	String fetchVal = null;
	
        if (tgt.hasChildNodes()) {
	    fetchVal = tgt.getFirstChild().getNodeValue();
	}

	//	see if type and property targets are specified	//
	String fetchBy = tgt.getAttribute("value").toUpperCase();

	//	check target	//
	String tgtTag  = tgt.getTagName().toUpperCase();

	//	see if we are fetching by name

	if (tgtTag.equals("ROLETYPE")) {
	    // single becomes the asDoc argument. It stays true for NAME, ID or CODE, giving a
	    // one-element document, and is false for ALL, which lists every row.
	    boolean single = true;

	    String[] whatToSelect = {roleNameFullCol(),
				     roleIdFullCol(),
				     roleCodeFullCol()};

	    SelectStatement select = 
		new SelectStatement(sqlList(whatToSelect),
				    roleDefTblName());

	    if (fetchBy.equals("NAME")) {
		// Names and codes are embedded as quoted literals with single quotes doubled, e.g. O'Neil
		// becomes 'O''Neil'. Ids go through Long.parseLong, so a non-numeric id throws
		// NumberFormatException before any SQL runs.
		select.setWhereExpression(roleNameFullCol() + " = '" +
				   escapeSqlQuotes(fetchVal) + "'");

	    } else if (fetchBy.equals("ID")) {
		select.setWhereExpression(roleIdFullCol() + " = " +
				   Long.parseLong(fetchVal));

	    } else if (fetchBy.equals("CODE")) {
		select.setWhereExpression(roleCodeFullCol() + " = '" +
				   escapeSqlQuotes(fetchVal) + "'");

	    } else if (fetchBy.equals("ALL")) {
		single = false;

	    } else {
		throw new XMLException("unrecognized value", tgt);
	    }

	    // Ordering by name also decides which row single mode keeps when several rows match.
	    select.setOrderByExpr(roleNameFullCol());

	    return executeRoleQuery(select.queryString(), single);
	

	} else if (tgtTag.equals("PROPERTYTYPE")) {
	    boolean single = true;

	    String[] whatToSelect = {propDefNameFull(),
				     propDefIdFull(),
				     propDefCodeFull()};

	    SelectStatement select = 
		new SelectStatement(sqlList(whatToSelect),
				    propDefTblName());
	

	    if (fetchBy.equals("NAME")) {
		select.setWhereExpression(propDefNameFull() + " = '" +
				   escapeSqlQuotes(fetchVal) + "'");

	    } else if (fetchBy.equals("ID")) {
		select.setWhereExpression(propDefIdFull() + " = " +
				   Long.parseLong(fetchVal));

	    } else if (fetchBy.equals("CODE")) {
		select.setWhereExpression(propDefCodeFull() + " = '" +
				   escapeSqlQuotes(fetchVal) + "'");

	    } else if (fetchBy.equals("ALL")) {
		single = false;

	    } else {
		throw new XMLException("unrecognized value", tgt);
	    }

	    select.setOrderByExpr(propDefNameFull());

	    return executePropertyQuery(select.queryString(), single);
	

	} else if (tgtTag.equals("INDEXTYPE")) {
	    boolean single = true;

	    // Index types have no code column, so CODE is not accepted here and falls through to the
	    // unrecognized-value exception.
	    String whatToSelect = sisNameFullCol() + 
		", " + sisIdFullCol(); 

	    SelectStatement select = 
		new SelectStatement(whatToSelect, sisTableName());
	

	    if (fetchBy.equals("NAME")) {
		select.setWhereExpression(sisNameFullCol() + " = '" +
				   escapeSqlQuotes(fetchVal) + "'");

	    } else if (fetchBy.equals("ID")) {
		select.setWhereExpression(sisIdFullCol() + " = " +
				   Long.parseLong(fetchVal));

	    } else if (fetchBy.equals("ALL")) {
		single = false;

	    } else {
		throw new XMLException("unrecognized value", tgt);
	    }

	    select.setOrderByExpr(sisNameFullCol());

	    return executeIndexQuery(select.queryString(), single);
	
	} else {
	    throw new XMLException("unrecognized target", tgt);
	}
    }

    /**
     * Only an INDEX target with value ALL is answered. The reply is a strings document listing
     * every index spec name ordered by name, and it holds no string elements when the table is
     * empty.
     */
    public String executeFetchIndex(Element cmd)
      throws SQLException, XMLException
    {
	Element	tgt = (Element)cmd.getFirstChild();
	
	String query	= "";
	
	String fetchVal = null;
	
        if (tgt.hasChildNodes()) {
	    fetchVal = tgt.getFirstChild().getNodeValue();
	}

	//	see if type and property targets are specified	//
	String fetchBy = tgt.getAttribute("value").toUpperCase();

	//	check target	//
	String tgtTag  = tgt.getTagName().toUpperCase();

	if (tgtTag.equals("INDEX")) {

	    if (fetchBy.equals("ALL")) {

                Statement stmt = conn.createStatement();
                StringBuffer ret = new StringBuffer(500);
      
                String sel = nameColumnName();
                SelectStatement select = 
                    new SelectStatement(sel, sisTableName(),
                                        nameColumnName());
                ResultSet rset = stmt.executeQuery(select.queryString());

                appendDtd(ret, stringsElement());
                XML.asStartTag(ret, stringsElement());
                while (rset.next()) {
                  XML.asTagValue(ret, stringElement(), rset.getString(1));
                }
	        XML.asEndTag(ret, stringsElement());

                rset.close(); stmt.close();

                return ret.toString();
            } else {
                throw new XMLException("unrecognized value", tgt);
            }
        } else {
            throw new XMLException("unrecognized target", tgt);
        }
    }

    /**
     * Navigation-context requests go whole to the lazily created NavContextDb on the same
     * connection.
     */
    public String executeGetNavContext(Element cmd) throws SQLException, XMLException {
       
      return navContextDb().executeGetNavContext(cmd);
    
    }

    
    
    /**
     *	This method generates all subconcept of a concept.
     *
     *  <PRE><COMMAND>
     *    <TARGET tgtModifier="value">value</TARGET>
     *    <RESULT>findmode</RESULT
     *  </COMMAND>
     *
     *  <TARGET ... />    -- identifies the top concept
     *
     *	<RESULT> ... </RESULT>	-- findmode specification
    **/
    public String executeGetSubConcepts(Element cmd) 
	throws SQLException, XMLException 
    {
	// Item 0 names the top concept and item 1 is the findmode element; the value attribute picks
	// which column the target text is compared with.
	PreparedStatement   select	= null;
	Element		    tgt		= (Element)cmd.getFirstChild();
	Element		    res		= (Element)cmd.getChildNodes().item(1);

	String	value = tgt.getFirstChild().getNodeValue();
	
	//	determine the search target	//
	String  tgtAtt 	= tgt.getAttribute("value").toUpperCase();
	
	if (tgtAtt.equals("NAME"))
	{
	    // supConsStmt returns the concepts that direct_sups_plus lists with the target as their
	    // sup, ordered by name. For ID the target text must parse as an int.
	    select = supConsStmt(conNameFullCol());
	    select.setString(1, value);
	} else if (tgtAtt.equals("ID"))	{
	    select = supConsStmt(conIdFullCol());
	    select.setInt(1, Integer.parseInt(value));
	} else if (tgtAtt.equals("CODE")) {
	    select = supConsStmt(conCodeFullCol());
	    select.setString(1, value);
	} else {
	    throw new XMLException("unrecognized value", tgt);
	}
	
	//	execute the concept query in not asDoc mode	//
	
	String result = executeConceptQuery(select, res, false);
	
	select.close(); select = null;

	return result;
    }


    /**
     * This method determines if one concept is sub-concept of other.
     *    The outcome is a XML document containing one or a list of
     *    <boolean> elements.
     *
     *  <PRE><COMMAND>
     *    <TARGET tgtModifier="value">value</TARGET>
     *    <OTHERS value = "mode">findmode1, findmode2, ....</OTHERS>
     *  </COMMAND>
     *
     *  <TARGET ... />    -- identifies the top concept
     *  the elements of <MODE> are:
     *      name
     *      id
     *      code
     *
     *	<OTHER ...>	-- findmode spec * to search for
    **/
    public String executeIsSubConcept(Element cmd)
      throws SQLException
    {
	// Item 0 is the concept under test. Item 1 is either one concept element or a CONCEPTS element
	// whose children are tested in turn.
	Element		tgt	    = (Element)cmd.getFirstChild();
	Element         other       = (Element)cmd.getChildNodes().item(1);

	String	value = tgt.getFirstChild().getNodeValue();
	
	//	determine the search target	//
	String  tgtAtt 	= tgt.getAttribute("value").toUpperCase();
	String  tgtName = tgt.getTagName().toUpperCase();
	String  othName = other.getTagName().toUpperCase();
	
        // multiple or singe value
        int  multi      = 0;
        if (othName.equals("CONCEPTS"))
            multi = 1;

	Element[] otherN;
	// Both cases become an array so one loop serves them. One other concept produces a single
	// boolean element under the boolean DTD; several produce a booleans list.
	if (multi == 0) {
	    otherN = new Element[1];
	    otherN[0] = other;
	} else {
	    int count = 
		other.getChildNodes().getLength();
	    otherN = new Element[count];
	    for (int i=0; i < count; i++) {
		otherN[i] = (Element)other.getChildNodes().item(i);
	    }
	}

        // perform the query
	if (tgtAtt.equals("NAME"))
	{
	    // A NAME is resolved to its id through findconcept_stmt, and an unknown name gives -1,
	    // which is then queried like any id. Any other value attribute, CODE included, is parsed
	    // directly as an integer id.
	    value = Integer.toString(findConcept(value));
	}

	StringBuffer ret = new StringBuffer(500);

	String elem1 = "booleans";
	String elem2 = "boolean";

        if (multi != 0) {
	    appendDtd(ret, elem1);

	    XML.asStartTag(ret, elem1);
	} else
	    appendBoolDtd(ret);

	for(int i=0; i<otherN.length; i++) {
	    String innames = otherN[i].getFirstChild().getNodeValue();

	    String othAtt = otherN[i].getAttribute("value").toUpperCase();
	    if (othAtt.equals("NAME"))
    	    {
	        innames = Integer.toString(findConcept(innames));
	    }

	    // Parameter 1 fills the con column and parameter 2 the sup column of direct_sups_plus. The
	    // answer is true when the target is listed with the other concept as its sup. Example:
	    // target 12 and other 5 give true only if a row with con 12 and sup 5 exists.
	    issubconcept_stmt.setInt(1, Integer.parseInt(value));
	    issubconcept_stmt.setInt(2, Integer.parseInt(innames));

	    ResultSet c1 = issubconcept_stmt.executeQuery();

	    XML.asStartTag(ret, elem2);

	    // count(*) always returns one row: 0 gives false and any other count gives true. ROWNUM <
	    // 2 keeps the Oracle count at 0 or 1. Under sql2k, TOP 1 limits only the single aggregate
	    // row, so the count can exceed 1 and still means true.
	    boolean p = false;
	    if (c1.next()) {
		if (c1.getInt(1) == 0) p = false;
		else p = true;
	    }

	    // p is written through XML.asEmptyTag between the boolean start and end tags, the same
	    // shape buildBoolResult uses for the cached documents.
	    XML.asEmptyTag(ret, ""+p);

	    XML.asEndTag(ret, elem2);
	    
	    c1.close();
	}


        if (multi != 0) {
	    XML.asEndTag(ret, elem1);
	}

	return ret.toString();
    }

    /**
     *	<PRE><COMMAND>
     *	    <RESULT findmode="">subcons list</RESULT>
     *	</COMMAND></PRE>
     *
     *  the elements of findmode are:
     *	    isempty									*(default)
     *  	isnotEmpty
     *      hasValue value=""
     *      != value=""
     *
     *	@return	root concepts of the knowledge base
    **/
    public String executeGetRootConcepts(Element cmd) throws SQLException, XMLException {
	// The first child is the findmode element; this command has no target.
	Element res = (Element)cmd.getFirstChild();

	// Root concepts are those whose direct-sups row has sup 0, joined back to the concept table
	// through the con column.
	String whereExpr = dirSupsSupFull() + " = 0";

	whereExpr += "   AND " + dirSupsConFull() + " = " + conIdFullCol();

	String[] tables = {
	    conceptTblName(),
	    dirSupsTblName()
	};

	SelectStatement select = new SelectStatement(conceptSelData(), sqlList(tables), whereExpr, conNameFullCol());

	PreparedStatement stmt = conn.prepareStatement(select.queryString());

	String result = executeConceptQuery(stmt, res, false);
	
	stmt.close(); stmt = null;

	return result;
    }


    /**
     *	<PRE><COMMAND>
     *	    <TARGET>code to lookup ... 
     *	    <PROVIDER type="" name="" version="">
     *	    <RESULT findmode="">subcons list</RESULT>
     *	
     *	</COMMAND>
    **/
    public String executeLookupCode(Element cmd)
      throws SQLException, XMLException {

	// Children are read by position: item 0 gives the provider name, item 1 the code or codes,
	// item 2 the findmode.
	Element	prov_re 	= (Element)cmd.getFirstChild();
    	Element	code_re 	= (Element)cmd.getChildNodes().item(1);
	Element	result_re 	= (Element)cmd.getChildNodes().item(2);

	String	code_type = code_re.getTagName().toUpperCase();
	
	// A single CODEVALUE returns one standalone document. CODEVALUES wraps every code's result in
	// a concepts2 element and calls the helper with asdoc false, so each result is appended inside
	// it.
	if (code_type.equals("CODEVALUE")) {
	    String code_val = code_re.getFirstChild().getNodeValue();

            return executeLookupCode(prov_re, code_val, result_re,
                                     true);

	} else if (code_type.equals("CODEVALUES")) {
            String elem1 = "concepts2";
            StringBuffer ret = new StringBuffer(500);

	    appendDtd(ret, elem1);

            XML.asStartTag(ret, elem1);

	    NodeList nl = code_re.getChildNodes();
        
            int cnt = nl.getLength();
            
            for (int i=0; i < cnt; i++) {
              String s;

	      s = 
                executeLookupCode(prov_re,
                                  nl.item(i).getFirstChild().getNodeValue(),
                                  result_re, false);

              ret.append(s);
            }

            XML.asEndTag(ret, elem1);

            return ret.toString();
            
	} else {
	    throw new XMLException("unrecognized codevaluetype", code_re);
	}
    }


    /**
     *	Helper for lookupcode.
    **/
    protected String executeLookupCode(Element prov_re, String prov_val,
    				       Element result_re, boolean asdoc)
      throws SQLException, XMLException {

	// The provider text selects a property definition by name. A concept qualifies when its string
	// value for that property equals the code exactly, with no LIKE and no case change. Both
	// values are bound as parameters. Example: provider X and code A12 return concepts whose
	// property X has the value A12.
	String prov_name = prov_re.getFirstChild().getNodeValue();
	
	String[] tables = {
	    conceptTblName(),
	    propStrTblName(),
	    propDefTblName()
	};
	
	String whereExpr = 	propDefNameFull() + " = ? ";
	
	whereExpr += 	"   AND " + propDefIdFull() +
				" = " + 
				propStrTblName() + ".prop_gid";

	whereExpr += 	"   AND " + propStrValFull() + " = ? ";


        whereExpr +=	"   AND " + conIdFullCol() + 
				" = " + 
				propStrTblName() + "." + conGidColName();


        SelectStatement select = new SelectStatement(conceptSelData(), 
						     sqlList(tables),
						     whereExpr,
						     conNameFullCol());

	PreparedStatement stmt = conn.prepareStatement(select.queryString());

	stmt.setString(1, prov_name);
	stmt.setString(2, prov_val);

	// asdoc becomes the fourth argument: true for a standalone document, false when the result is
	// appended inside concepts2.
	String result = executeConceptQuery(stmt, result_re, false, asdoc);
	stmt.close(); stmt = null;

	return result;
    }

    /**
     *	<PRE>
     *	<COMMAND>
     * 		<TARGET>provx</TARGET>
     *		<CODE value="selementary">'valuex'</CODE>
     *		<RESULT>provy</RESULT>
     *	</COMMAND>
     *	
     *  @return    references the same code as in the the input if possible
     *          otherwise returns zero length string
    **/
    public String executeTranslateCode(Element cmd)
      throws SQLException, XMLException {

	// Item 0 is the source provider, item 1 the code element and item 2 the target provider.
	Element	prov_re_tx 	= (Element)cmd.getFirstChild();
	Element	code_re 	= (Element)cmd.getChildNodes().item(1);
	Element	prov_re_ry	= (Element)cmd.getChildNodes().item(2);
	
	String	code_type = code_re.getTagName().toUpperCase();
	
	String result;

	if (code_type.equals("CODEVALUE")) {
	    // The code is embedded as a quoted literal with single quotes doubled, because the helper
	    // builds plain SQL text rather than a prepared statement.
	    String code_val = "'" +
		escapeSqlQuotes(code_re.getFirstChild().getNodeValue()) +
		"'";

	    // The single case writes the strings DTD followed by the helper's strings element, so the
	    // document root is strings.
	    StringBuffer ret = new StringBuffer(500);
	    appendDtd(ret, stringsElement());
	
	    String tmp = executeTranslateCode(prov_re_tx, code_val, prov_re_ry);
	    ret.append(tmp);
	
	    result = ret.toString();

	} else if (code_type.equals("CODEVALUES")) {
	    // Several codes produce a strings2 root holding one strings element per code; a code with
	    // no translation adds an empty one.
	    String elem1 = "strings2";
		
	    StringBuffer ret = new StringBuffer(500);
	    appendDtd(ret, elem1);
	    XML.asStartTag(ret, elem1);

	    NodeList nl = code_re.getChildNodes();

	    int cnt = nl.getLength();

	    for (int i=0; i < cnt; i++) {
		String code_val = "'" +
		    escapeSqlQuotes(nl.item(i).getFirstChild().getNodeValue()) +
		    "'";

		String tmp = executeTranslateCode(prov_re_tx,
						  code_val, prov_re_ry);

		ret.append(tmp);
	    }
	    XML.asEndTag(ret, elem1);

	    result = ret.toString();
	
	} else {
	    throw new XMLException("unrecognized codevaluetype", code_re);
	}
	
	return result;
    }

    /**
     *	Help for translatecode.
    **/
    protected String executeTranslateCode(Element prov_re_tx, String code_val, Element prov_re_ry)
      throws SQLException {
	
	// Provider names are quoted the same way as the code, with single quotes doubled.
	String prov_name_tx = "'" + escapeSqlQuotes(prov_re_tx.getFirstChild().getNodeValue()) + "'";
	String prov_name_ry = "'" + escapeSqlQuotes(prov_re_ry.getFirstChild().getNodeValue()) + "'";

	Statement statement = conn.createStatement();
	
	StringBuffer ret = new StringBuffer(500);
	
	String alias = "to_dps";

	String whatToSelect = fullColumnName(alias, valueColumnName());

	// The definition and string tables each appear twice. The unaliased pair finds the concept
	// that holds the code under the source provider; to_pn and to_dps read that concept's values
	// under the target provider. Example: code A12 under provider X on concept gid 17 returns
	// every value of concept 17 whose property is named Y.
	String fromExpr = 
	    propDefTblName() + ", " +
	    propDefTblName() + " to_pn,";
	    
	fromExpr += 
	    "       " + propStrTblName() + ", " +
		    propStrTblName() + " " + alias;
	
	String whereExpr = 	propDefNameFull() + " = " + prov_name_tx;
	whereExpr +=		" AND " + propDefIdFull() + " = " + 
				fullColumnName(propStrTblName(), "prop_gid");
	whereExpr +=		" AND " + propStrValFull() + " = " +
				code_val;

	whereExpr +=		" AND " + fullColumnName(alias, conGidColName()) + " = " +
				fullColumnName(propStrTblName(), conGidColName());
	
	whereExpr +=		" AND " + fullColumnName("to_pn", nameColumnName()) + " = "
				+ prov_name_ry;
	whereExpr +=		" AND " + fullColumnName("to_pn", idColumnName()) + " = " +
				fullColumnName(alias,"prop_gid");

	SelectStatement select = new SelectStatement(true, whatToSelect, fromExpr, whereExpr);

	// A code with no match, or with no value under the target provider, still yields a strings
	// element, just an empty one, rather than an error.
	ResultSet c1 = statement.executeQuery(select.queryString());
	
	XML.asStartTag(ret, stringsElement());
	while (c1.next()) {
	    String code_val_res = c1.getString(1);
	
	    XML.asTagValue(ret, stringElement(), code_val_res);
	}
	XML.asEndTag(ret, stringsElement());
	
	c1.close(); statement.close();
	
	return ret.toString();
    }


    //	PRIVATE HELPER METHODS	//

    //	Doubles single quotes so the value can be embedded in an SQL string literal.	//
    private static String escapeSqlQuotes(String value)
    {
	return value == null ? null : value.replace("'", "''");
    }
    
    //	This method builds the prepared statements for the concept search.	//
    private void buildPreparedStatements()
      throws SQLException
    {
        // The base-class sub and sup statements are built before the two statements this class
        // owns.
        buildSubsStmt();
        buildSupsStmt();

	// findconcept_stmt selects the id of the concept whose name is exactly equal; findConcept
	// reads only the first row.
	SelectStatement sel =
	    new SelectStatement(idColumnName(),
				conceptTblName());

	String whereExpr = nameColumnName() + " = ?";

	sel.setWhereExpression(whereExpr);

	findconcept_stmt = conn.prepareStatement(sel.queryString());

	String whereStr = conColumnName() + " = ?";
	
	whereStr += "   AND " + supColumnName() + " = ?";
	
	SelectStatement select;


        // The count query is capped per dialect: TOP 1 for sql2k, and otherwise ROWNUM < 2, which
        // limits the counted rows to one.
        if (sqlTarget().equals("sql2k")) {
	    select = 
		new SelectStatement("TOP 1 count(*)", dirSupPlTblName());
	    select.setWhereExpression(whereStr);
	} else {
	    select = 
		new SelectStatement("count(*)", dirSupPlTblName());
	    whereStr += " AND ROWNUM < 2";    
	    select.setWhereExpression(whereStr);
	}

	issubconcept_stmt = conn.prepareStatement(select.queryString());
    }

    /**
     * Builds the prepared statement for a containment search on the given
     * property: every token of the normalized text must prefix-match a
     * token of the same property value.
    **/
    
    public PreparedStatement buildContainIndexQuery(String text, int id) 
	throws SQLException
    {

	// The text is normalized again, this time with false as the second argument, and then split on
	// whitespace.
	String searchText = SQL.toContainsNormalForm(text, false);

	StringTokenizer tok = new StringTokenizer(searchText);

	Vector tokens = new Vector();

	while (tok.hasMoreTokens()) {
	    tokens.addElement(tok.nextToken());
	}

	String whereExpr = "";

	Vector fromExpr = new Vector();

	fromExpr.add(conceptTblName());
	// Each token gets its own alias t0, t1, ... of table ns1, so the query has one join per token.
	for (int i=0; i < tokens.size(); i++) {
	    fromExpr.add("ns1 t" + i);
	}

	// t0 ties the token rows to the concept gid, and each later alias must share the vid of the
	// one before it. Every alias needs the requested prop_gid and a token that starts with its
	// search token. Example: tokens HEART and ATTACK with id 5 give t0.prop_gid = 5 AND t0.token
	// LIKE 'HEART%' AND t1.vid = t0.vid AND t1.prop_gid = 5 AND t1.token LIKE 'ATTACK%'.
	whereExpr = fullColumnName("t0", conGidColName()) + " = " +
	    conGidFullCol();

	for (int i=0; i < tokens.size(); i++) {
	    if (i != 0) {
		whereExpr += " AND " + 
		    fullColumnName("t" + i, "vid") + " = " +
		    fullColumnName("t" + (i-1), "vid");
	    }

	    whereExpr += " AND " + 
		fullColumnName("t" + i, "prop_gid") + " = " +
		id;

	    whereExpr += " AND " + 
		fullColumnName("t" + i, "token") + " LIKE '";

	    // Tokens are embedded as literals with single quotes doubled, and the int id is embedded
	    // as a number; the trailing % makes each token a prefix match.
	    whereExpr += escapeSqlQuotes((String)tokens.elementAt(i)) + "%' ";
	}

	String query;

	// Same row cap as the other searches: TOP for sql2k, otherwise an outer ROWNUM filter over the
	// ordered subquery.
	if (sqlTarget().equals("sql2k")) {
	    SelectStatement select = new SelectStatement(true, "TOP " + fSearchLimit + " " + 
		conceptSelData(), sqlList(fromExpr), whereExpr, conNameFullCol());
    
	    query = select.queryString();

	} else {
	    SelectStatement inner = new SelectStatement(true, conceptSelData(), sqlList(fromExpr), whereExpr, conNameFullCol());

	    whereExpr = "ROWNUM <= " + fSearchLimit;

	    query = (new SelectStatement("*", inner, whereExpr)).queryString();
	}

	// The caller owns the returned statement and closes it; it has no parameters to bind.
	return conn.prepareStatement(query);    
    }


    //	QUERY PROPERTY WHOSE RANGE IS IN PROPERTY_STRING TABLE	//
    protected String propQuery0() {
	// Used when prop_range_table maps the id to 0. Parameter 1 is the prop_gid and parameter 2 the
	// uppercase pattern matched against value_u.
	String[] tables = {
	    conceptTblName(),
	    ss1TableName()
	};

	String whereExpr = 	conGidFullCol() + 
	    " = ";

	whereExpr +=	fullColumnName(ss1TableName(), conGidColName());

	whereExpr +=	" AND " + fullColumnName(ss1TableName(),"prop_gid") +
	    " = ? ";

	whereExpr +=  	" AND " +
	    fullColumnName(ss1TableName(), "value_u") +
	    " LIKE ? ESCAPE '\\'";

	String orderBy = conNameFullCol();
	
	if (sqlTarget().equals("sql2k")) {
	    String selExpr = "TOP " + fSearchLimit + " " + conceptSelData();

	    return (new SelectStatement(true, selExpr, sqlList(tables),
								  whereExpr, orderBy)).queryString();
	} else {
	    SelectStatement inner = new SelectStatement(true, conceptSelData(), sqlList(tables), whereExpr, orderBy);

	    whereExpr = "ROWNUM <= " + fSearchLimit;
	    
	    return (new SelectStatement("*", inner, whereExpr)).queryString();
	}
    }
    
    //	QUERY PROPERTY WHOSE RANGE IS IN LONG_PROP_STR TABLE	//
    protected String propQuery1() {
	// Used for range 1. The value column is wrapped in UPPER so that it compares with the pattern
	// executeSearch uppercased, whatever the stored case.
	String[] tables = {
	    conceptTblName(),
	    "dl_long_property_str"
	};

	String whereExpr = 	conGidFullCol() + 
	    " = ";

	whereExpr += fullColumnName("dl_long_property_str", conGidColName());

	whereExpr += " AND " + 
	    fullColumnName("dl_long_property_str", "prop_gid") +
	    " = ?";

	whereExpr += " AND UPPER(" + 
	    fullColumnName("dl_long_property_str", valueColumnName());

	whereExpr += ") LIKE ? ESCAPE '\\'";

	if (sqlTarget().equals("sql2k")) {
	    String selExpr = "TOP " + fSearchLimit + " " + conceptSelData();

	    return (new SelectStatement(true, selExpr, sqlList(tables), whereExpr, conNameFullCol())).queryString();
	} else {
	    SelectStatement inner = new SelectStatement(true, conceptSelData(), sqlList(tables), whereExpr, conNameFullCol());

	    String outer = "ROWNUM <= " + fSearchLimit;

	    return (new SelectStatement("*", inner, outer)).queryString();
	}
    }


    /**
     * whereExpr is a column name, not a full expression: the method appends = ? to it, so the
     * where clause compares that column with parameter 1.
     */
    protected PreparedStatement conFetchStmt(String whereExpr) throws SQLException {
	SelectStatement select = new SelectStatement(conceptSelData(), conceptTblName());
	
	select.setWhereExpression(whereExpr + " = ?");

	return conn.prepareStatement(select.queryString());
    }

    /**
     * mode must already be uppercase. var is bound as a string for NAME and CODE and parsed as an
     * int for ID, where a non-numeric value throws NumberFormatException.
     */
    protected PreparedStatement conFetchStmt(String mode, String var) throws SQLException, IllegalArgumentException {
    
        PreparedStatement select = null;

        if (mode.equals("NAME")) {
            select = conFetchStmt(conNameFullCol());
            select.setString(1, var);
        } else if (mode.equals("ID")) {
            select = conFetchStmt(conIdFullCol());
            select.setInt(1, Integer.parseInt(var));
        } else if (mode.equals("CODE")) {
            select = conFetchStmt(conCodeFullCol());
            select.setString(1, var);
        } else {
            throw new IllegalArgumentException("value type '" + mode + "' is not recognized.");
        }

        return select;
    }

    /**
     * whereExpr is the column compared with parameter 1. The query joins the concept table,
     * direct_sups_plus and a second concept-table copy aliased by c2TableName. The first copy is
     * matched to the sup column and the second to the con column, and rows of the second copy come
     * back ordered by name.
     */
    protected PreparedStatement supConsStmt(String whereExpr) throws SQLException {
	String[] tables = {
	    conceptTblName(),
	    dirSupPlTblName(),
	    conceptTblName() + " " + c2TableName()
	};

	whereExpr += " = ?";

	whereExpr += " AND " + fullColumnName(dirSupPlTblName(), supColumnName()) +
	    " = " + conIdFullCol();

	whereExpr += " AND " + c2IdFullCol() + " = " + 
	    fullColumnName(dirSupPlTblName(), conColumnName());

	SelectStatement select = new SelectStatement(c2SelData(), sqlList(tables), whereExpr, c2NameFullCol());

	return conn.prepareStatement(select.queryString());
    }

    /**
     * Returns the id of the concept whose name equals conname, or -1 when there is none. The
     * shared statement is rebound on each call.
     */
    protected int findConcept(String conname)
	throws SQLException
    {
	findconcept_stmt.setString( 1, conname ) ;

	ResultSet rslt = findconcept_stmt.executeQuery();

	int ret = -1;

	if ( rslt.next())
	    ret = rslt.getInt(1);

	rslt.close();

	return ret;
    }

    /**
     * Returns the concept name for the gid, or null when there is none. Long.parseLong lets only a
     * number reach the SQL text, and non-numeric input throws NumberFormatException. The query
     * runs on the stmt field of the base class.
     */
    public String getConName(String gid)
      throws SQLException
    {
        String result = null;

	SelectStatement select = 
	    new SelectStatement(conNameFullCol(), conceptTblName());

	String whereExpr = conGidFullCol() + " = " + Long.parseLong(gid);
	select.setWhereExpression(whereExpr);

	ResultSet rs = stmt.executeQuery(select.queryString());
	if (rs.next()) {		
	    result = rs.getString(1);
	}
	rs.close();

        return result;
    }

    /**
     * get all connected concepts
     *
     * the input concept must be specified by gid
     *
     * the output is a vector of elements String[2]
     * String[]  <- name, gid
     *
    **/ 
    public Vector getSuperConcepts(String gid)
      throws SQLException
    {
	// The direct-sups row has the given concept as con, and the concept copy c2 is its sup.
	// Example: gid 17 returns the name and gid of each direct superconcept of concept 17, ordered
	// by name.
	String[] fields = {c2NameFullCol(), // 1
			   c2GidFullCol()};

	String[] tables = {conceptTblName(),
			   dirSupsTblName(), 
			   conceptTblName() + " " + c2TableName()};

	String whereExpr = conGidFullCol() + " = " + Long.parseLong(gid);
	whereExpr += "   AND " + dirSupsConFull() + " = " + conGidFullCol();
	whereExpr += "   AND " + c2GidFullCol() + " = " + dirSupsSupFull();
	
	SelectStatement select = 
	    new SelectStatement(sqlList(fields), sqlList(tables), 
				whereExpr, c2NameFullCol());

	return fillVector(select.queryString());
    }

    /**
     * get all connected concepts
     *
     * the input concept must be specified by gid
     *
     * the output is a vector of elements String[2]
     * String[]  <- name, gid
     *
    **/ 
    public Vector getSubConcepts(String gid)
      throws SQLException
    {
	String[] fields = {c2NameFullCol(), // 1
			   c2GidFullCol()};

	String[] tables = {conceptTblName(),
			   dirSupsTblName(), 
			   conceptTblName() + " " + c2TableName()};

	// Mirror of getSuperConcepts: the given concept is the sup and c2 is matched to con, so the
	// result lists direct subconcepts.
	String whereExpr = conGidFullCol() + " = " + Long.parseLong(gid);
	whereExpr += "   AND " + dirSupsSupFull() + " = " + conGidFullCol();
	whereExpr += "   AND " + c2GidFullCol() + " = " + dirSupsConFull();
	
	SelectStatement select = 
	    new SelectStatement(sqlList(fields), sqlList(tables), 
				whereExpr, c2NameFullCol());

	return fillVector(select.queryString());
    }

    /**
     * Runs the query on the base-class stmt and returns one String[2] per row. Column 1 gives the
     * name; column 2 is read as an int and turned back into a decimal string.
     */
    private Vector fillVector(String query)
	throws SQLException
    {
	Vector vect = new Vector();

	ResultSet rs = stmt.executeQuery(query);
	while (rs.next()) {
	    int i = 0;		
	    
	    String[] elem = new String[2];
	    elem[i++] = rs.getString(1);
	    elem[i++] = (new Integer(rs.getInt(2))).toString();

	    vect.addElement(elem);
	}
	rs.close();

	return vect;
    }

    protected void appendBoolDtd(StringBuffer s)
    {
	// Same prolog as appendDtd with boolean as the root name; used for single boolean answers and
	// by buildBoolResult.
	appendDtd(s, "boolean");
    }


    private void buildTrueResult()
    {
        // Keeps a document that is already built, so repeated init calls do not rebuild it.
        if (m_trueResult != null) {
            return;
        }

        m_trueResult = buildBoolResult("true");
    }


    private void buildFalseResult()
    {
        if (m_falseResult != null) {
            return;
        }

        m_falseResult = buildBoolResult("false");
    }


    /**
     * Produces the boolean DTD followed by a boolean element wrapping XML.asEmptyTag(val), the
     * same shape executeIsSubConcept writes for one result.
     */
    protected String buildBoolResult(String val)
    {
        StringBuffer s = new StringBuffer();

        appendBoolDtd(s);

        s.append(XML.asStartTag("boolean"));
        s.append(XML.asEmptyTag(val));
        s.append(XML.asEndTag("boolean"));

        return s.toString();
    }


    /**
     * Parsing happens before assignment, so a non-numeric value throws NumberFormatException and
     * leaves both limits unchanged. Example: 50 sets fSearchLimit to 50 and search_limit_inner to
     * 350. Searches build their SQL per call, so the next search uses the new limits.
     */
    public void setSearchLimit(String new_limit)
    {
        fSearchLimit = Integer.parseInt(new_limit);
        search_limit_inner = fSearchLimit * 7;
        Categories.dataDb().debug("setting search limit to " + new_limit);
    }


    /**
     * Creates the NavContextDb on first use and keeps it for later calls and for close.
     */
    protected NavContextDb navContextDb()
	throws SQLException
    {
	if (fNavContextDb == null) {
	    fNavContextDb = new NavContextDb(conn);
	}

	return fNavContextDb;
    }

    protected String sisTableName()	{ return "search_index_spec";	}
    protected String dirSupPlTblName()	{
      return "direct_sups_plus";	
    }
    /**
     * Qualifies the gid column with the concept table name and a dot, so joins with other tables
     * that share the column name stay unambiguous.
     */
    protected String conGidFullCol()	{
      return (conceptTblName() + "." + gidColumnName());


    }
    protected String propDefIdFull()
    {
        return propDefTblName() + "." + idColumnName();
    }

    protected String propDefCodeFull()
    {
        return propDefTblName() + "." + codeColumnName();
    }

    protected String roleCodeFullCol()
    { return roleDefTblName() + "." + codeColumnName();}

    protected String sisNameFullCol()	{
      return (sisTableName() + "." + nameColumnName());
    }

    protected String sisIdFullCol()	{
      return (sisTableName() + "." + idColumnName());
    }

    protected String c2GidFullCol()	{
      return (c2TableName() + "." + gidColumnName());
    }

    /**
     * Opens a result document of the older version: its DTD is result.dtd, as the older clients
     * name it, also as public id (a parser makes the relative system id absolute before the
     * client's catalog sees it; the public id reaches it as written).
     */
    protected void appendDtd(StringBuffer buffer, String dtdName) {
	// Example: appendDtd(buf, "boolean") appends the XML declaration followed by <!DOCTYPE boolean
	// PUBLIC "result.dtd" "result.dtd">.
	buffer.append(DTD_PROLOG_START + dtdName + DTD_PROLOG_END);
    }

    /**
     * dtdName is inserted between these two strings, so it must match the root element written
     * next; the declaration always states UTF-8.
     */
    static final String DTD_PROLOG_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE ";
    static final String DTD_PROLOG_END = " PUBLIC \"result.dtd\" \"result.dtd\">";
}
