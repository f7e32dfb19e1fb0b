/*
 * Reads concepts from the DTS tables and writes them as XML, and also adds, changes, deletes and
 * lists role types. At construction it loads id-keyed caches of property names, role names and
 * each property's range group. It also prepares single-row queries that test for sub- and
 * superconcepts, and sizes arrays that hold one prepared statement per filter size for roles and
 * for each of three property range groups. executeConceptQuery turns an attributeSetDescriptor's
 * role and property filters into indexes into those arrays, preparing missing statements on
 * demand, and marshallConcept runs them for each concept row to add roles, properties and
 * hasSubs/hasSups flags. The role type methods check permission, then go through prepare, update
 * and getSingleInt keyed by CONCEPT_TABLE_KEY.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.server.DTSPermission;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.OraclePreparedStatement;

import org.w3c.dom.Element;

/**
 * Extends SimpleConceptDb with attribute selection; the inherited stmt and conn carry the one-off
 * count and cache queries, so they must be usable before any cache is built.
 */
public
class ConceptDb extends SimpleConceptDb {

  // --------------------------------------------------------------------
  // PROTECTED DATA
  // --------------------------------------------------------------------
  protected Hashtable prop_range_table;
  /**
   * Property definition id to property name, filled by loadPropTable and used to name each
   * property element in marshallConcept.
   */
  protected Hashtable m_prop_table;
  /**
   * Role definition id to role name, filled by loadRoleTable; a role id absent from it gives a
   * null name in the output.
   */
  protected Hashtable m_role_table;
  
  /**
   * Existence query for a row naming the concept as con, bound with the concept id; built by
   * buildSupsStmt and reused for every concept.
   */
  protected PreparedStatement sups_stmt;
  /**
   * Existence query for a row naming the concept as sup, which means it has subconcepts; built by
   * buildSubsStmt.
   */
  protected PreparedStatement subs_stmt;
  /**
   * Role queries cached by filter size: slot 0 selects all roles, slot n filters on exactly n role
   * ids; filled lazily by prepareRoleQuery.
   */
  protected PreparedStatement m_role_stmts [];
  /**
   * Same scheme for properties in range group 0, read from dl_property_str.
   */
  protected PreparedStatement m_prop_stmts [];
  /**
   * Same scheme for range group 1, read from dl_long_property_str.
   */
  protected PreparedStatement m_long_prop_stmts [];
  /**
   * Same scheme for range group 2, read from dl_real_long_property_str, whose values are read as
   * bytes.
   */
  protected PreparedStatement m_real_long_prop_stmts [];

  // --------------------------------------------------------------------
  // PUBLIC INTERFACE
  // --------------------------------------------------------------------

    /*
     * Constructor for ConceptDb
     * 
     * @param conn database connection to use
     */
  public
  ConceptDb(Connection conn) throws SQLException {
    // Delegates with init true, so the name caches and the sub/sup statements are built.
    this(conn,true);
  }
  
    /** Constructor for ConceptDb
     * @param conn database connection to use
     * @param init an indicator (boolean) as to whether the DB caches
     * should be initialized or not.
     */
    
  public
  ConceptDb(Connection conn, boolean init) throws SQLException {
    // The superclass sets up stmt and conn first; init and initRolePropPSCache both query through
    // them.
    super(conn);
    if (init){
      init();
    }
    // With a null connection the statement arrays stay null, and close skips them.
    if (conn != null)
      initRolePropPSCache();
  }

  /**
   * Sizes each statement cache to the row count of its definition table plus one, so every filter
   * size from 0 (all) up to the number of definitions is a valid index. For example, 5 rows in
   * dl_role_def give m_role_stmts a length of 6, slots 0 to 5.
   */
  protected void initRolePropPSCache() throws SQLException {
    int length = 0;
    ResultSet result = stmt.executeQuery("select count(id) from dl_role_def");
    // A count query yields one row, so the result of next() is not checked.
    result.next();
    length = result.getInt(1);
    result.close();
    m_role_stmts = null;
    m_role_stmts = new PreparedStatement [length + 1];

    length = 0;
    // Property definitions are split by rng_gid; groups 0, 1 and 2 each get their own array,
    // matching the selector strings passed to getPropertyQueryIndex.
    result = stmt.executeQuery("select count(id) from dl_property_def where rng_gid = 0");
    result.next();
    length = result.getInt(1);
    result.close();
    m_prop_stmts = null;
    m_prop_stmts = new PreparedStatement [length + 1];

    length = 0;
    result = stmt.executeQuery("select count(id) from dl_property_def where rng_gid = 1");
    result.next();
    length = result.getInt(1);
    result.close();
    m_long_prop_stmts = null;
    m_long_prop_stmts = new PreparedStatement [length + 1];

    length = 0;
    result = stmt.executeQuery("select count(id) from dl_property_def where rng_gid = 2");
    result.next();
    length = result.getInt(1);
    result.close();
    m_real_long_prop_stmts = null;
    m_real_long_prop_stmts = new PreparedStatement [length + 1];
  }

  /**
   * buildNameCache must run before executeConceptQuery, since filter parsing reads
   * prop_range_table and output naming reads the name tables.
   */
  private
  void init() throws SQLException {
    buildNameCache();
    buildSubsStmt();
    buildSupsStmt();
  }

  public
  void close() throws SQLException { 
      // Closes the superclass resources first, then each cached statement, and nulls every slot so
      // a second close finds nothing to close; the arrays themselves are kept.
      super.close();
      if (sups_stmt != null)
          sups_stmt.close();
      if (subs_stmt != null)
          subs_stmt.close();
      sups_stmt = null;
      subs_stmt = null;
      if(m_role_stmts != null){
          for (int i=0;i< m_role_stmts.length;i++){
              if(m_role_stmts[i]!=null)
                  m_role_stmts[i].close();
              m_role_stmts[i] = null;
          }
      }
      if(m_prop_stmts != null){
          for (int i=0;i< m_prop_stmts.length;i++){
              if(m_prop_stmts[i]!=null)
                  m_prop_stmts[i].close();
              m_prop_stmts[i] = null;
          }
      }
      if(m_long_prop_stmts != null){
          for (int i=0;i< m_long_prop_stmts.length;i++){
              if(m_long_prop_stmts[i]!=null)
                  m_long_prop_stmts[i].close();
              m_long_prop_stmts[i] = null;
          }
      }
      if(m_real_long_prop_stmts != null){
          for (int i=0;i<m_real_long_prop_stmts.length;i++){
              if(m_real_long_prop_stmts[i]!=null)
                  m_real_long_prop_stmts[i].close();
              m_real_long_prop_stmts[i] = null;
          }
      }
  }

  // --------------------------------------------------------------------
  // PROTECTED INTERFACE
  // --------------------------------------------------------------------

  protected
  void buildNameCache() throws SQLException {
    // Fills the three id-keyed caches; loadRangeTable's map is what routes a property id to its
    // range group in getPropValsInRange and preparePropertyQuery.
    loadPropTable();
    loadRoleTable();
    loadRangeTable();
  }

  protected
  void loadRangeTable() throws SQLException {
    // prop_range_table maps a property id to its rng_gid read as a string, which is compared by
    // equals with the selector strings "0", "1" and "2" elsewhere.
    prop_range_table = new Hashtable();

    // Column 1 is read as the id and column 2 as the range group.
    String [] list = { idColumnName(), "rng_gid", nameColumnName() };
    String q = byNameSelStmt(sqlList(list),propDefTblName());

    ResultSet r = stmt.executeQuery(q);

    while ( r.next()) {
      Integer id    = new Integer(r.getInt(1));
      String str = r.getString(2);
      prop_range_table.put(id,str);
    }
    r.close();
  }

  protected
  void loadPropTable() throws SQLException {
    m_prop_table = new Hashtable();

    // byNameIdSelStmt selects name then id, so column 1 is the name and column 2 the id, the
    // reverse of the map's key and value.
    String q = byNameIdSelStmt(propDefTblName()); 
    ResultSet r = stmt.executeQuery(q);

    while ( r.next()) {
      String name  = r.getString(1);
      Integer id = new Integer(r.getInt(2));
      m_prop_table.put(id,name);
    }
    r.close();
  }

  protected 
  void loadRoleTable() throws SQLException {
    m_role_table = new Hashtable();

    // Same column order as loadPropTable: name first, id second.
    String q = byNameIdSelStmt(roleDefTblName());
    ResultSet r = stmt.executeQuery(q);

    while ( r.next()) {
      String name = r.getString(1);
      Integer id    = new Integer(r.getInt(2));
      m_role_table.put(id, name);
    }
    r.close();
  }

  protected
  void buildSupsStmt() throws SQLException {

    // A row whose con is the bound concept means it has a direct superconcept, so one row is
    // enough; the sql2k target limits with TOP 1, every other target with ROWNUM < 2.
    String w = conColumnName() + " = ?" ;
    SelectStatement s = null;

    if (sqlTarget().equals("sql2k")) 
      {
	s = new SelectStatement(top1ColSelData(),dirSupsTblName());
	s.setWhereExpression(w);
      }
    else 
      {
	s = new SelectStatement("*",dirSupsTblName());
	s.setWhereExpression(w + " AND ROWNUM < 2");
      }

    // Prepared once per instance; marshallConcept rebinds parameter 1 for each concept.
    sups_stmt = conn.prepareStatement( s.queryString() );
  }

  protected
  void buildSubsStmt() throws SQLException {

    // Same as buildSupsStmt but matching the sup column, so a row means the concept is the direct
    // superconcept of another, that is, it has subconcepts.
    String w = supColumnName() + " = ?" ;
    SelectStatement s = null;

    if (sqlTarget().equals("sql2k")) 
      {
	s = new SelectStatement(top1ColSelData(),dirSupsTblName());
	s.setWhereExpression(w);
      }
    else 
      {
	s = new SelectStatement("*",dirSupsTblName());
	s.setWhereExpression(w + " AND ROWNUM < 2");
      }

    subs_stmt = conn.prepareStatement( s.queryString() );
  }

  /**
   * Runs query and writes its rows as concept elements with the attributes the descriptor asks
   * for. Child 0 of the descriptor is the role filter, child 1 the property filter, and any later
   * child named hasSubs or hasSups, in any case, turns that flag on. Every child must be an
   * element, as each is cast to Element. With single, only the first row is written and no
   * concepts wrapper is added; with formDocument a DTD header comes first.
   */
  protected
  String executeConceptQuery(PreparedStatement query,Element attributeSetDescElement,
			     boolean single, boolean formDocument) throws SQLException,XMLException {

    StringBuffer buff = new StringBuffer(10000);

    //
    // <!ELEMENT attributeSet ( name?, id?, primaryCode?, role*, property*, hasSubs?, hasSups? ) >
    //

    if (formDocument) {
      // The DTD root matches what follows: a concept element for single, a concepts list
      // otherwise.
      if (single)
	appendDtd(buff,conceptElement());
      else
	appendDtd(buff,conceptsElement());
    }

    if (!single)
      XML.asStartTag(buff,conceptsElement());

    //Read Attribute selector Tag
    if(!(attributeSetDescElement.getTagName().toUpperCase().equals("ATTRIBUTESETDESCRIPTOR"))){
	// The tag check ignores case, so attributesetdescriptor in any case passes.
	throw(new XMLException("expected attributeSetDescriptor",attributeSetDescElement));
    }
    
    //Set role search parameter
    int roleIndex = getRoleQueryIndex((Element)attributeSetDescElement.getChildNodes().item(0));
    int[] roleIDs = new int[0];
    if(roleIndex > 0){
	roleIDs = getRoleVals((Element)attributeSetDescElement.getChildNodes().item(0));
    }
    
    //Set Property Query search criteria
    //Get Proper PS
    int propIndex = getPropertyQueryIndex((Element)attributeSetDescElement.getChildNodes().item(1),"0");
    int[] propIDs = new int[0];
    if(propIndex > 0){
	propIDs = getPropertyVals((Element)attributeSetDescElement.getChildNodes().item(1),"0");
    }
    
    //Set max string query
    int longPropIndex = getPropertyQueryIndex((Element)attributeSetDescElement.getChildNodes().item(1),"1");
    int[] longPropIDs = new int[0];
    if(longPropIndex > 0){
	longPropIDs = getPropertyVals((Element)attributeSetDescElement.getChildNodes().item(1),"1");
    }	

    //Set real long string query
    int realLongPropIndex = getPropertyQueryIndex((Element)attributeSetDescElement.getChildNodes().item(1),"2");
    int[] realLongPropIDs = new int[0];
    if(realLongPropIndex > 0){
	realLongPropIDs = getPropertyVals((Element)attributeSetDescElement.getChildNodes().item(1),"2");
    }	
    
    //Set Sub/Sup Tag Checks
    boolean hasSubs = false, hasSups = false;
    // Starting at index 2 skips the role and property filters.
    for(int i=2;i<attributeSetDescElement.getChildNodes().getLength();i++){
	Element chlid = (Element)attributeSetDescElement.getChildNodes().item(i);
	if(chlid.getTagName().toUpperCase().equals("HASSUBS")){
	    hasSubs = true;
	}
	if(chlid.getTagName().toUpperCase().equals("HASSUPS")){
	    hasSups = true;
	}
    }
	
    // Any parameters of query must already be bound by the caller.
    ResultSet set = query.executeQuery();

    // stays true until a concept has been marshalled
    boolean empty = true;

    while (set.next()) {
        // marshallConcept returns false for every row, so empty stays true only when the result
        // set had no rows.
        empty = marshallConcept(set,buff,empty,hasSubs,hasSups,roleIndex,roleIDs,propIndex,propIDs,longPropIndex,longPropIDs,realLongPropIndex,realLongPropIDs);
        if (single) {
            break;
        }
    }
    set.close();
    
    if (!single)
        XML.asEndTag(buff,conceptsElement());
    
    // An empty single result in document form becomes nullDocument(); an empty list still yields
    // its DTD and an empty concepts element.
    if (single && empty && formDocument)
        return nullDocument();
    else
        return buff.toString();
  }
  
  /**
   * Writes one concept element from the current row, whose columns are name, id and code, then
   * runs the cached statements chosen by the four indexes, each bound with the concept id as
   * parameter 1 and its filter ids as parameters 2 onward. An index of -1 skips that part. The
   * hasRows argument is overwritten and false is returned.
   */
  protected
  boolean
  marshallConcept(ResultSet set, StringBuffer buff,boolean hasRows,boolean hasSubs, boolean hasSups,int rolePSQLParamIndex, int[] rolePSQLParamIDs,int propPSQLParamIndex, int[] propPSQLParamIDs,int longPropPSQLParamIndex, int[] longPropPSQLParamIDs,int realLongPropPSQLParamIndex, int[] realLongPropPSQLParamIDs) throws SQLException {

    hasRows = false;

    String name= set.getString(1);
    int    id  = set.getInt(2);
    String code= set.getString(3);

    XML.asStartTag(buff,conceptElement());

    appendNameElem(buff,name);
    appendIdElem(buff,id);
    appendCodeElem(buff,code);

    String trueStr = "true";
    String falseStr= "false";

    ResultSet rs = null;

    //Grab all ids for Role,Prop,...
    if(rolePSQLParamIndex != -1){
	// Example: index 2 with ids {4, 9} binds the concept id, 4 and 9 to parameters 1 to 3 of
	// m_role_stmts[2], whose IN list has exactly two placeholders.
	m_role_stmts[rolePSQLParamIndex].setInt(1, id);
	for (int i = 0; i < rolePSQLParamIDs.length; i++) {
	    m_role_stmts[rolePSQLParamIndex].setInt(i + 2, rolePSQLParamIDs[i]);
	}
	rs = m_role_stmts[rolePSQLParamIndex].executeQuery();
	String role_str = "role";
	while(rs.next()) {
	    int role_id = rs.getInt(1);
	    String other= rs.getString(2);
	    // Column 1 is the role id; its name comes from m_role_table rather than from the query's
	    // third column.
	    String role_name = (String) m_role_table.get(new Integer(role_id));
	    XML.asStartTag(buff,role_str);
	    appendNameElem(buff,role_name);
	    // Column 2 is the name of the concept joined on the role's val column.
	    XML.asTagValue(buff,"conceptRef",other);
	    XML.asEndTag(buff,role_str);
	}
	rs.close();
	rs = null;
    }
    if(propPSQLParamIndex != -1){
	m_prop_stmts[propPSQLParamIndex].setInt(1, id);
	for (int i = 0; i < propPSQLParamIDs.length; i++) {
	    m_prop_stmts[propPSQLParamIndex].setInt(i + 2, propPSQLParamIDs[i]);
	}
	
	rs = m_prop_stmts[propPSQLParamIndex].executeQuery();
	String prop_str = "property";
	while (rs.next()) {
	    int prop_id = rs.getInt(1);
	    String value      = rs.getString(2);
	    // Property names come from m_prop_table, keyed by the prop_gid in column 1.
	    String prop_name  = (String) m_prop_table.get(new Integer(prop_id));
	    XML.asStartTag(buff,prop_str);
	    appendNameElem(buff,prop_name);
	    XML.asTagValue(buff,stringElement(),value);
	    XML.asEndTag(buff,prop_str);
	}
	rs.close();
	rs = null;
    }
    // Long values are written in the same property element shape as short ones.
    if(longPropPSQLParamIndex != -1){
	m_long_prop_stmts[longPropPSQLParamIndex].setInt(1, id);
	for (int i = 0; i < longPropPSQLParamIDs.length; i++) {
	    m_long_prop_stmts[longPropPSQLParamIndex].setInt(i + 2, longPropPSQLParamIDs[i]);
	}
	
	rs = m_long_prop_stmts[longPropPSQLParamIndex].executeQuery();
	String prop_str = "property";
	while (rs.next()) {
	    int prop_id = rs.getInt(1);
	    String value = rs.getString(2);
	    String prop_name = (String) m_prop_table.get(new Integer(prop_id));
	    XML.asStartTag(buff,prop_str);
	    appendNameElem(buff,prop_name);
	    XML.asTagValue(buff,stringElement(),value);
	    XML.asEndTag(buff,prop_str);
	}
	rs.close();
	rs = null;
    }
    
    if(realLongPropPSQLParamIndex != -1){
        
	m_real_long_prop_stmts[realLongPropPSQLParamIndex].setInt(1, id);
	for (int i = 0; i < realLongPropPSQLParamIDs.length; i++) {
	    m_real_long_prop_stmts[realLongPropPSQLParamIndex].setInt(i + 2, realLongPropPSQLParamIDs[i]);
	}
	
	rs = m_real_long_prop_stmts[realLongPropPSQLParamIndex].executeQuery();
	String prop_str = "property";
	while (rs.next()) {
	    int prop_id = rs.getInt(1);
	    // Column 2 is read as raw bytes and decoded with the platform's default charset, matching
	    // the BINARY type the Oracle statement declares for it.
	    String val = new String(rs.getBytes(2));

	    String prop_name = (String) m_prop_table.get(new Integer(prop_id));
	    XML.asStartTag(buff,prop_str);
	    appendNameElem(buff,prop_name);
	    XML.asTagValue(buff,stringElement(),val);
	    XML.asEndTag(buff,prop_str);
	}
	rs.close();
	rs = null;

    }

    // Writes hasSubs holding an empty tag named true or false, depending on whether subs_stmt
    // returns a row; hasSups below works the same with sups_stmt.
    if (hasSubs) {
      subs_stmt.setInt(1, id);
      rs = subs_stmt.executeQuery();
      buff.append(XML.asStartTag("hasSubs"));
      if (rs.next()) 
	buff.append(XML.asEmptyTag(trueStr));
      else
	buff.append(XML.asEmptyTag(falseStr));
      rs.close();
      rs = null;
      buff.append(XML.asEndTag("hasSubs"));
    }

    if (hasSups) {
      sups_stmt.setInt(1, id);
      rs = sups_stmt.executeQuery();
      buff.append(XML.asStartTag("hasSups"));
      if (rs.next()) 
	buff.append(XML.asEmptyTag(trueStr));
      else
	buff.append(XML.asEmptyTag(falseStr));
      rs.close();
      rs = null;
      buff.append(XML.asEndTag("hasSups"));
    }

      XML.asEndTag(buff,conceptElement());

      return hasRows;
  }

    /*
     * Return the role ids listed in the role filter element
     *
     */

    private int [] getRoleVals(Element roleChildElement){
	// Reads each child's first child node, its text, as an int id; a child with no text or
	// non-numeric text throws.
	int [] ids = new int [roleChildElement.getChildNodes().getLength()];

	for(int i=0;i<roleChildElement.getChildNodes().getLength();i++){
	    ids[i] = Integer.parseInt(roleChildElement.getChildNodes().item(i).getFirstChild().getNodeValue());
	}
	return ids;
    }

    /**
     * Returns 0 for all="true", the child count when roles are listed, and -1 for neither,
     * preparing the statement for that index on first use. The count indexes m_role_stmts, so it
     * cannot exceed the role definition count taken at construction.
     */
    private int getRoleQueryIndex(Element roleChildElement) throws SQLException{

	String temp = (roleChildElement.getAttribute("all"));
	boolean isAll = false;
	int index = -1;
	// DOM getAttribute gives an empty string for a missing attribute, so only the exact value of
	// trueAttribute() selects all.
	if(temp != null && temp.toString().equals( trueAttribute())){
	    isAll = true;
	}

	int length = roleChildElement.getChildNodes().getLength(); 

	if(isAll == false && length == 0){
	}
	else{
	    // With all set, any listed children are ignored and the unfiltered statement in slot 0 is
	    // used.
	    if(isAll == true){
		length = 0;
	    }
	    
	    //Create PS to cache.
	    if(m_role_stmts[length] == null)
		prepareRoleQuery(length);
	    index = length;

	}
	return index;
    }

    /**
     * Builds the role query for roleFilterCount ids: complete_role_con joined to the concept table
     * on its val column and to dl_role_def on its role column, limited to the bound con and
     * ordered by role name then concept name. A count above 0 adds an IN list of that many
     * placeholders, so one statement serves any id set of that size; for 3 it reads IN (  ? , ? ,
     * ?  ).
     */
    private void prepareRoleQuery(int roleFilterCount) throws SQLException{

	String[] l = {
	    fullColumnName("complete_role_con","role"),
	    conNameFullCol(),
	    roleNameFullCol(),
	};

	String[] from_list = {
	    "complete_role_con", 
	    conceptTblName(),
	    roleDefTblName()
	};

	String selector     = fullColumnName("complete_role_con",
					     conColumnName()) + " = ? ";
	//Add to Selector
	selector     = selector + " AND " + fullColumnName("complete_role_con",
							   "val") + " = " + 
	    conIdFullCol();
	
	//Add to Selector
	selector     = selector + " AND " + fullColumnName("complete_role_con",
							   "role") + " = " + 
	    roleIdFullCol();

	String[] order = {
	    roleNameFullCol(),
	    conNameFullCol()
	};

	if(roleFilterCount != 0){
	    String currentSel = selector + " AND complete_role_con.role IN ( ";
	    for(int x=0;x<roleFilterCount;x++){
		currentSel = currentSel + " ? ";
		if((x + 1) < roleFilterCount)
		    currentSel = currentSel + ",";
	    }
	    currentSel = currentSel + " )";
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), currentSel, sqlList(order));
	    
	    m_role_stmts[roleFilterCount] = conn.prepareStatement( s.queryString() );
	    // On the Oracle JDBC driver the three result column types are declared before execution: a
	    // number and two strings.
	    if(m_role_stmts[roleFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_role_stmts[roleFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_role_stmts[roleFilterCount]).defineColumnType(2, Types.VARCHAR);
		((OraclePreparedStatement)m_role_stmts[roleFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
	else{
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), selector, sqlList(order));
	    
	    m_role_stmts[roleFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_role_stmts[0] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_role_stmts[0]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_role_stmts[0]).defineColumnType(2, Types.VARCHAR);
		((OraclePreparedStatement)m_role_stmts[0]).defineColumnType(3, Types.VARCHAR);
	    }
	}
    }

    /*
     * Return the ids of the listed properties whose range matches the selector
     * 
     *
     */
    private int [] getPropertyVals(Element propertyChildElement,String selector){
	
	// Two passes over the children: the first sizes the array by the matching count, the second
	// fills it in document order. Every listed id must be in prop_range_table, since its range is
	// compared with equals.
	int [] ids = new int [getPropValsInRange(propertyChildElement,selector)];

	//Gather up
	int pos = 0;
	for(int i=0;i<propertyChildElement.getChildNodes().getLength();i++){
	    int key = Integer.parseInt(propertyChildElement.getChildNodes().item(i).getFirstChild().getNodeValue());
	    if(((String)prop_range_table.get(new Integer(key))).equals(selector)){
		ids[pos++] = key;
	    }
	}
	return ids;
    }
    
    /*
     * Return number of listed property ids whose range matches the selector
     * 
     *
     */
    private int getPropValsInRange(Element propertyChildElement,String selector){

	// Example: ids 7, 9 and 12 with ranges "0", "1" and "0" give 2 for selector "0", 1 for "1" and
	// 0 for "2".
	int count = 0;

	int all = propertyChildElement.getChildNodes().getLength();
	
	for(int i=0;i<all;i++){
	    int key = Integer.parseInt(propertyChildElement.getChildNodes().item(i).getFirstChild().getNodeValue());
	    String range = (String)prop_range_table.get(new Integer(key));
	    if(range.equals(selector)){
		count++;
	    }
	}
	return count;
    }
    
    /**
     * Same result scheme as getRoleQueryIndex, but counting only listed ids in the selector's
     * range group; a list with none in that group yields -1, so that group's query is skipped.
     * With all="true", every range group gets index 0 and its unfiltered statement.
     */
    private int getPropertyQueryIndex(Element propertyChildElement,String selector) throws SQLException{
	
	String temp = (propertyChildElement.getAttribute("all"));
	boolean isAll = false;
	int index = -1;
	if(temp != null && temp.toString().equals( trueAttribute())){
	    isAll = true;
	}
	
	//a filter size of 0 selects all properties
	int propFilterCount = 0;
	if(isAll == true){
	    propFilterCount = 0;
	}
	else{
	    propFilterCount = getPropValsInRange(propertyChildElement,selector);
	}	
	if(isAll == false && propFilterCount == 0){
	}
	else{
	    //First check which PS is in use
	    if(selector.equals("0") && m_prop_stmts[propFilterCount] == null){
		preparePropertyQuery(propFilterCount);
	    }
	    else{
		if(selector.equals("1") && m_long_prop_stmts[propFilterCount] == null){
		    prepareLongPropertyQuery(propFilterCount);
		    
		}
		else{
		    if(selector.equals("2") && m_real_long_prop_stmts[propFilterCount] == null){
			prepareRealLongPropertyQuery(propFilterCount);
		    }
		}
	    }
	    // Continuing the example above, selector "0" returns 2, so marshallConcept uses
	    // m_prop_stmts[2] bound with ids 7 and 12.
	    index = propFilterCount;
	}
	return index;
    }
    
    /**
     * Joins dl_property_str to dl_property_def on prop_gid = gid and selects prop_gid, value and
     * definition name for the bound concept gid, ordered by definition name then value; a count
     * above 0 adds an IN list of that many placeholders on prop_gid.
     */
    private void preparePropertyQuery(int propFilterCount) throws SQLException{
	String[] l = {
	    propStrGidFull(),
	    propStrValFull(),
	    propDefNameFull(),
	};
	String[] from_list = { 
	    propStrTblName(), 
	    propDefTblName()
	};
	
	String selector =  fullColumnName(propStrTblName(),
					  conGidColName()) + " = ? ";

	//Add to Selector
	selector = selector + " AND " + propStrGidFull() + " = " +
	    fullColumnName(propDefTblName(),
			   gidColumnName());
	
	String[] order  = {
	    propDefNameFull(),
	    propStrValFull()
	};
	
	if(propFilterCount != 0){
	    String currentSel = selector + " AND " + propStrGidFull() + " IN ( ";
	    for(int x=0;x<propFilterCount;x++){
		currentSel = currentSel + " ? ";
		if((x + 1) < propFilterCount)
		    currentSel = currentSel + ",";
	    }
	    currentSel = currentSel + " )";
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), currentSel, sqlList(order));
	    
	    m_prop_stmts[propFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_prop_stmts[propFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_prop_stmts[propFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_prop_stmts[propFilterCount]).defineColumnType(2, Types.VARCHAR);
		((OraclePreparedStatement)m_prop_stmts[propFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
	else{
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), selector, sqlList(order));
	    
	    m_prop_stmts[propFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_prop_stmts[propFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_prop_stmts[propFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_prop_stmts[propFilterCount]).defineColumnType(2, Types.VARCHAR);
		((OraclePreparedStatement)m_prop_stmts[propFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
    }
    
    /**
     * Same query shape as preparePropertyQuery, on dl_long_property_str, with its columns built
     * from propGidColName and valueColumnName.
     */
    private void prepareLongPropertyQuery(int longPropFilterCount) throws SQLException{

	String long_tbl = "dl_long_property_str";
	String[] l = {
	    fullColumnName(long_tbl,
			   propGidColName()),
	    fullColumnName(long_tbl,
			   valueColumnName()),
	    propDefNameFull(),
	};
	
	String[] from_list = { 
	    long_tbl, 
	    propDefTblName()
	};

	String selector = fullColumnName(long_tbl,
					 conGidColName()) + " = ? ";
		
	//Add to Selector
	selector    = selector + " AND " + fullColumnName(long_tbl,
							  propGidColName()) + " = " +
	    fullColumnName(propDefTblName(),
			   gidColumnName());

	String[] order  = {
	    propDefNameFull(),
	    fullColumnName(long_tbl,
			   valueColumnName()),
	};

	if(longPropFilterCount != 0){
	    String currentSel =  selector + " AND " + fullColumnName(long_tbl,
								     propGidColName()) + " IN ( ";
	    for(int x=0;x<longPropFilterCount;x++){
		currentSel = currentSel + " ? ";
		if((x + 1) < longPropFilterCount)
		    currentSel = currentSel + ",";
	    }
	    currentSel = currentSel + " )";
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), currentSel, sqlList(order));
	    
	    m_long_prop_stmts[longPropFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_long_prop_stmts[longPropFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_long_prop_stmts[longPropFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_long_prop_stmts[longPropFilterCount]).defineColumnType(2, Types.VARCHAR);
		((OraclePreparedStatement)m_long_prop_stmts[longPropFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
	else{
	    
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), selector, sqlList(order));
	    
	    m_long_prop_stmts[longPropFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_long_prop_stmts[longPropFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_long_prop_stmts[longPropFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_long_prop_stmts[longPropFilterCount]).defineColumnType(2, Types.VARCHAR);
		((OraclePreparedStatement)m_long_prop_stmts[longPropFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
    }

    /**
     * Same shape on dl_real_long_property_str, ordered by definition name only and, on Oracle,
     * with column 2 declared BINARY so marshallConcept can read it with getBytes.
     */
    private void prepareRealLongPropertyQuery(int realLongPropFilterCount) throws SQLException{

	String real_long_tbl = "dl_real_long_property_str";
	String[] l = {
	    fullColumnName(real_long_tbl,
			   propGidColName()),
	    fullColumnName(real_long_tbl,
			   valueColumnName()),
	    propDefNameFull(),
	};

	String[] from_list = { 
	    real_long_tbl, 
	    propDefTblName()
	};

	String selector = fullColumnName(real_long_tbl,
					 conGidColName()) + " = ? ";
		
	//Add to Selector
	selector = selector + " AND " + fullColumnName(real_long_tbl,
						       propGidColName()) + " = " +
	    fullColumnName(propDefTblName(),
			   gidColumnName());

	String[] order  = {
	    propDefNameFull()
	};

	if(realLongPropFilterCount != 0){
	    //grab the property_gid ids
	    String currentSel =  selector + " AND " + fullColumnName(real_long_tbl,
								     propGidColName()) + " IN ( ";
	    for(int x=0;x<realLongPropFilterCount;x++){
		currentSel = currentSel + " ? ";
		if((x + 1) < realLongPropFilterCount)
		    currentSel = currentSel + ",";
	    }
	    currentSel = currentSel + " )";
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), currentSel, sqlList(order));
	    
	    m_real_long_prop_stmts[realLongPropFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_real_long_prop_stmts[realLongPropFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_real_long_prop_stmts[realLongPropFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_real_long_prop_stmts[realLongPropFilterCount]).defineColumnType(2, Types.BINARY);
		((OraclePreparedStatement)m_real_long_prop_stmts[realLongPropFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
	else{
	    //grab all ids
	  
	    SelectStatement s = 
		new SelectStatement(sqlList(l), sqlList(from_list), selector, sqlList(order));
	    
	    m_real_long_prop_stmts[realLongPropFilterCount] = conn.prepareStatement( s.queryString() );
	    if(m_real_long_prop_stmts[realLongPropFilterCount] instanceof OraclePreparedStatement){
		((OraclePreparedStatement)m_real_long_prop_stmts[realLongPropFilterCount]).defineColumnType(1, Types.NUMERIC);
		((OraclePreparedStatement)m_real_long_prop_stmts[realLongPropFilterCount]).defineColumnType(2, Types.BINARY);
		((OraclePreparedStatement)m_real_long_prop_stmts[realLongPropFilterCount]).defineColumnType(3, Types.VARCHAR);
	    }
	}
    }


  /**
   * Builds uncached statements on the given connection for one property filter element: a short
   * property query and a long property query, with filter ids written into the SQL text and only
   * the concept gid left as a parameter. The element's all attribute and id children work as in
   * getPropertyQueryIndex. Range group 2 gets no statement here, and nothing here keeps or closes
   * the returned statements.
   */
  protected
  PreparedStatement[]
  preparePropertyQuery(Connection conn, Element attributeSetDescElement) throws SQLException {

      String long_tbl = "dl_long_property_str";

      PreparedStatement[] ps_array = new PreparedStatement[2];

      String temp = (attributeSetDescElement.getAttribute("all"));
      boolean isAll = false;

      if(temp != null && temp.toString().equals( trueAttribute())){
	  isAll = true;
      }


      // An element without all and without children yields both slots null.
      if(isAll == false && attributeSetDescElement.getChildNodes().getLength() == 0){
	  return ps_array;
      }
      String[] l = {
	  propStrGidFull(),
	  propStrValFull(),
	  propDefNameFull(),
      };
      String[] from_list = { 
	  propStrTblName(), 
	  propDefTblName()
      };
      
      String selector =  fullColumnName(propStrTblName(),
					conGidColName()) + " = ? ";
      
      //Add to Selector
      selector = selector + " AND " + propStrGidFull() + " = " +
	  fullColumnName(propDefTblName(),
			 gidColumnName());

      String[] order  = {
	  propDefNameFull(),
	  propStrValFull()
      };


      if(isAll == false){
	  //get all ids in the prop filter.
	  int all = attributeSetDescElement.getChildNodes().getLength();
	  Vector ids = new Vector();
	  for(int i=0;i<all;i++){
	      String value = attributeSetDescElement.getChildNodes().item(i).getFirstChild().getNodeValue();
	      int key = Integer.parseInt(value);
	      String range = (String)prop_range_table.get(new Integer(key));
	      // Only ids in range group "0" enter this IN list, kept as their original text.
	      if(range.equals("0")){
		  ids.add(value);
	      }
	  }
	  
	  // With no short ids listed, slot 0 stays null and the long statement below takes it.
	  if(!ids.isEmpty()){
	      String currentSel = selector + " AND " + propStrGidFull() + " IN ( ";
	      currentSel += sqlList(ids);
	      currentSel = currentSel + " ) ";
	      SelectStatement s = 
		  new SelectStatement(sqlList(l), sqlList(from_list), currentSel,  sqlList(order));
	      ps_array[0] = conn.prepareStatement( s.queryString() );
	  }
      }     
      else{
	  SelectStatement s = 
	      new SelectStatement(sqlList(l), sqlList(from_list), selector,  sqlList(order));
	  ps_array[0] = conn.prepareStatement( s.queryString() );
      }

      String[] l1 = {
	  fullColumnName(long_tbl,
			 propGidColName()),
	  fullColumnName(long_tbl,
			 valueColumnName()),
	  propDefNameFull(),
      };
      
      String[] from_list1 = { 
	  long_tbl, 
	  propDefTblName()
      };

      String selector1 = fullColumnName(long_tbl,
					conGidColName()) + " = ? ";
		
      //Add to Selector
      selector1 = selector1 + " AND " + fullColumnName(long_tbl,
						       propGidColName()) + " = " +
	  fullColumnName(propDefTblName(),
			 gidColumnName());

      String[] order1  = {
	  propDefNameFull(),
	  fullColumnName(long_tbl,
			 valueColumnName()),
      };

      if(isAll == false){
	  //get all ids in the prop filter.
	  int all = attributeSetDescElement.getChildNodes().getLength();
	  Vector ids = new Vector();
	  for(int i=0;i<all;i++){
	      String value = attributeSetDescElement.getChildNodes().item(i).getFirstChild().getNodeValue();
	      int key = Integer.parseInt(value);
	      String range = (String)prop_range_table.get(new Integer(key));
	      if(range.equals("1")){
		  ids.add(value);
	      }
	  }
	  
	  if(!ids.isEmpty()){
	      selector1 = selector1 + " AND " + fullColumnName(long_tbl,
							       propGidColName());
	      
	      String currentSel = selector1 + " IN ( ";
	      currentSel += sqlList(ids);
	      currentSel = currentSel + " ) ";
	      
	      //grab the property_gid ids
	      SelectStatement s = 
		  new SelectStatement(sqlList(l1), sqlList(from_list1), 
				      currentSel,   sqlList(order1));
	      // The long statement goes in the first free slot: 1 after a short statement, else 0; so
	      // filter ids all in group 1 give ps_array[0] the long query and leave ps_array[1] null.
	      int index = 0;
	      if(ps_array[index] != null){
		  index++;
	      }
	      ps_array[index] = conn.prepareStatement( s.queryString() );
	  }
      }
      else{
	  // With all set, the slots are fixed: 0 short and 1 long.
	  SelectStatement s = 
	      new SelectStatement(sqlList(l1), sqlList(from_list1), selector1,   sqlList(order1));
	  ps_array[1] = conn.prepareStatement( s.queryString() );
      }
      
      return ps_array;
  }

	//
	// virtual methods specific to db implementation.
	//

	protected
	String top1ColSelData() { 
		// Selection prefix for the sql2k target's single-row existence queries.
		return "TOP 1 *";
	}

	protected
	String byNameIdSelStmt(String table) {
		// Name then id is the column order loadPropTable and loadRoleTable read.
		return byNameSelStmt(sqlList(new String[] { nameColumnName(), idColumnName() }), table);
	}
	
	protected
	String byNameSelStmt(String col,String table) {
		return new SelectStatement(col, table, nameColumnName()).queryString();
	}
	
	/**
	 * Table and column names are returned by overridable methods, so a subclass for another schema
	 * can replace them.
	 */
	protected 
	String roleDefTblName() {
		return "dl_role_def";
	}
	
	protected 
	String propStrTblName() {
		return "dl_property_str";
	}

	protected 
	String dirSupsTblName() {
		return "direct_sups";
	}

	protected 
	String propDefTblName() {
		return "dl_property_def";
	}
	
	protected 
	String c2TableName() {
		return "c2";
	}
	
	protected 
	String supColumnName() {
		return "sup";
	}
	
	protected 
	String conColumnName() {
		return "con";
	}
	
	protected 
	String valueColumnName() {
		return "value";
	}
	protected 
	String propGidColName() {
		return "prop_gid";
	}
	
	/**
	 * Qualified names come from fullColumnName of table and column, keeping columns with the same
	 * name in joined tables apart.
	 */
	protected
	String roleIdFullCol() {
		return fullColumnName(roleDefTblName(),idColumnName());
	}

	protected
	String roleNameFullCol() {
		return fullColumnName(roleDefTblName(),nameColumnName());
	}

	protected
	String dirSupsConFull() {
		return fullColumnName(dirSupsTblName(),conColumnName());
	}

	protected
	String dirSupsSupFull() {
		return fullColumnName(dirSupsTblName(),supColumnName());
	}

	protected
	String c2IdFullCol() {
		return fullColumnName(c2TableName(),idColumnName());
	}

	protected
	String c2NameFullCol() {
		return fullColumnName(c2TableName(),nameColumnName());
	}

	protected
	String c2CodeFullCol() {
		return fullColumnName(c2TableName(),codeColumnName());
	}

	protected
	String propDefNameFull() {
		return fullColumnName(propDefTblName(),nameColumnName());
	}

	protected
	String propStrValFull() {
		return fullColumnName(propStrTblName(),valueColumnName());
	}

	protected
	String propStrGidFull() {
		return fullColumnName(propStrTblName(),propGidColName());
	}

	protected
	String c2SelData() {
    	// Lists name, id and code, the order marshallConcept reads from a concept row.
    	return sqlList(new String[] {
		c2NameFullCol(),
		c2IdFullCol(),
		c2CodeFullCol(),
	});  
	}


	/**
	 * The value of an all attribute that selects every role or property; compared with equals, so
	 * case matters.
	 */
	protected String trueAttribute(){return "true";}

	// --------------------------------------------------------------------
	// Concepts, kinds and role types of the DTS schema, for the Ontylog
	// concept servers (OntylogConceptServer, SubConceptDb, NavContextDb, SearchDb).
	// --------------------------------------------------------------------

	static final String CONCEPT_TABLE_KEY = "CONCEPT_DB";
	/**
	 * DTD reference written at the head of executeFetchType's output.
	 */
	static final String ROLE_TYPE_DTD = "http://eltelor.com/dtd/dts/common/roletype.dtd";

	/**
	 * Writes the concepts of a result set whose columns are gid, code, id, name and namespace id.
	 * @param namespaceId the namespace of the request
	 */
	protected String executeConceptQuery(ResultSet rs, Element asd, boolean single, boolean formDocument,
		int namespaceId) throws SQLException, XMLException {
		String result = executeConceptQuery(rs, asd, single, formDocument);
		// An empty result in document form becomes nullDocument(NULL_DTD).
		return result.length() == 0 && formDocument ? nullDocument(NULL_DTD) : result;
	}

	protected String executeConceptQuery(PreparedStatement ps, Element asd, boolean single, boolean formDocument,
		int namespaceId) throws SQLException, XMLException {
		// Runs ps and hands its result set to the overload above.
		return executeConceptQuery(ps.executeQuery(), asd, single, formDocument, namespaceId);
	}

	protected String executeConceptQuery(PreparedStatement ps, Element asd, boolean single, int namespaceId)
		throws SQLException, XMLException {
		// Always forms a document.
		return executeConceptQuery(ps.executeQuery(), asd, single, true, namespaceId);
	}

	/**
	 * Writes the concepts of two queries (columns as above) as one list, each concept once,
	 * at most <code>limit</code> of them.
	 */
	protected String executeConceptQuery(String statement1, String statement2, Element asd, int limit)
		throws SQLException, XMLException {
		// Runs each statement in turn through the shared stmt and skips a row whose gid in column
		// 1 was already written, so a concept in both results appears once, from the first.
		// Writing stops at limit distinct concepts; a limit of 0 or less writes none. Example:
		// limit 3 with gids 10, 11 then 11, 12, 13 writes 10, 11 and 12.
		StringBuffer buf = new StringBuffer(1000);
		appendDtd(buf, CONCEPT_DTD, "dtsConcepts");
		XML.asStartTag(buf, "dtsConcepts");
		java.util.Set done = new java.util.HashSet();
		String[] statements = {statement1, statement2};
		for (int i = 0; i < statements.length; i++) {
			ResultSet rs = stmt.executeQuery(statements[i]);
			// rs.next() runs before the limit test, so one row past the limit is fetched but not
			// written.
			while (rs.next() && done.size() < limit) {
				if (done.add(new Long(rs.getLong(1))))
					appendConcept(buf, rs.getLong(1), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getInt(5), asd);
			}
			rs.close();
		}
		XML.asEndTag(buf, "dtsConcepts");
		return buf.toString();
	}

	/**
	 * @param column ID, NAME or CODE
	 * @return the gid of the concept, -1 if there is none
	 */
	protected long getConceptGID(String column, String value, int namespaceId) throws SQLException {
		// The statement key is FIND_BY_ plus the column in upper case, so name gives FIND_BY_NAME;
		// value and namespace id are its parameters, and ps is closed in finally even when the
		// query throws.
		PreparedStatement ps = prepare(TABLE_KEY, "FIND_BY_" + column.toUpperCase(),
			new Object[] {value, new Integer(namespaceId)});
		try {
			ResultSet rs = ps.executeQuery();
			// Only the first row counts; with no row the result is -1.
			long gid = rs.next() ? rs.getLong(1) : -1;
			rs.close();
			return gid;
		} finally {
			ps.close();
		}
	}

	/**
	 * @param namespaceId a namespace id, or -1 for all namespaces
	 * @return the kinds: the concepts that are the kind of a concept
	 */
	public com.eltelor.dts.client.attribute.Kind[] getAllKinds(int namespaceId) throws SQLException {
		Vector kinds = new Vector();
		// namespaceId fills both parameters of GET_KINDS; each row becomes a Kind from columns 3,
		// 1, 2 and 4 and false, in that order.
		PreparedStatement ps = prepare(CONCEPT_TABLE_KEY, "GET_KINDS",
			new Object[] {new Integer(namespaceId), new Integer(namespaceId)});
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				kinds.add(new com.eltelor.dts.client.attribute.Kind(rs.getString(3), rs.getInt(1), rs.getString(2),
					rs.getInt(4), false));
			rs.close();
		} finally {
			ps.close();
		}
		return (com.eltelor.dts.client.attribute.Kind[]) kinds.toArray(new com.eltelor.dts.client.attribute.Kind[0]);
	}

	/**
	 * Adds a role type; id -1 gets the next id of the namespace, a role type without code
	 * "R" and its id.
	 * @return true if added
	 */
	public boolean addRoleType(RoleTypeEntry re, DTSPermission permission) throws Exception {
		// Permission for the entry's namespace is checked before any id is taken or row written.
		checkPermission(permission, String.valueOf(re.namespaceId));
		int id = re.id;
		if (id == -1)
			id = getNextFormId(CONCEPT_TABLE_KEY, String.valueOf(re.namespaceId));
		// A code given as null, empty or the text null becomes R plus the id; for id 42 that is
		// R42.
		String code = re.code == null || re.code.equals("") || re.code.equals("null") ? "R" + id : re.code;
		// The gid comes from namespace and id; kind, identity and parent gids are null where the
		// entry leaves them unset. True only if exactly one row was inserted.
		return update(CONCEPT_TABLE_KEY, "INSERT_ROLE_TYPE", new Object[] {new Long(getGID(re.namespaceId, id)),
			new Integer(id), code, re.name, new Integer(re.namespaceId), re.domainKind(this), re.rangeKind(this),
			re.rightIdentity(this), re.parent(this)}) == 1;
	}

	/**
	 * Changes the name, and those of kinds, right identity and parent the entry holds, of the
	 * role type of the id and namespace id.
	 * @return true if updated
	 */
	public boolean updateRoleType(int id, int namespaceId, RoleTypeEntry re, DTSPermission permission) throws Exception {
		checkPermission(permission, String.valueOf(namespaceId));
		// Passes null for each kind, identity or parent left unset in re; true only if exactly one
		// row matched.
		return update(CONCEPT_TABLE_KEY, "UPDATE_ROLE_TYPE", new Object[] {re.name, re.domainKind(this),
			re.rangeKind(this), re.rightIdentity(this), re.parent(this), new Integer(id), new Integer(namespaceId)}) == 1;
	}

	/**
	 * Deletes a role type. Role types that name it as right identity or parent lose that
	 * reference if <code>removeReferencesInRoleTypes</code>; else they keep it from being deleted.
	 * @return true if deleted
	 */
	public boolean deleteRoleType(int id, int namespaceId, boolean removeReferencesInRoleTypes,
		DTSPermission permission) throws Exception {
		checkPermission(permission, String.valueOf(namespaceId));
		Long gid = new Long(getGID(namespaceId, id));
		// A role type referred to as right identity or parent is deleted only when
		// removeReferencesInRoleTypes is set, and then those references are cleared by gid before
		// the delete.
		if (fetchRightIdentityReferences(namespaceId, id).length + fetchParentReferences(namespaceId, id).length > 0) {
			if (!removeReferencesInRoleTypes)
				return false;
			update(CONCEPT_TABLE_KEY, "CLEAR_RIGHT_IDENTITY_REFERENCES", new Object[] {gid});
			update(CONCEPT_TABLE_KEY, "CLEAR_PARENT_REFERENCES", new Object[] {gid});
		}
		// True only if one row matched the id and namespace.
		return update(CONCEPT_TABLE_KEY, "DELETE_ROLE_TYPE", new Object[] {new Integer(id), new Integer(namespaceId)}) == 1;
	}

	/**
	 * @return whether a defining or complete role has the role type
	 */
	public boolean isRoleTypeUsed(int namespaceId, int id) throws SQLException {
		// Any use count above zero counts as used.
		return getSingleInt(CONCEPT_TABLE_KEY, "COUNT_ROLE_TYPE_USE", new Object[] {new Long(getGID(namespaceId, id))}) > 0;
	}

	/**
	 * @return the names of the role types whose right identity is the role type
	 */
	public String[] fetchRightIdentityReferences(int namespaceId, int id) throws SQLException {
		return names("GET_RIGHT_IDENTITY_REFERENCES", getGID(namespaceId, id));
	}

	/**
	 * @return the names of the role types whose parent is the role type
	 */
	public String[] fetchParentReferences(int namespaceId, int id) throws SQLException {
		return names("GET_PARENT_REFERENCES", getGID(namespaceId, id));
	}

	/**
	 * Runs the keyed statement with the gid and collects column 1 of each row; no rows give an
	 * empty array.
	 */
	private String[] names(String statement, long gid) throws SQLException {
		Vector names = new Vector();
		PreparedStatement ps = prepare(CONCEPT_TABLE_KEY, statement, new Object[] {new Long(gid)});
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				names.add(rs.getString(1));
			rs.close();
		} finally {
			ps.close();
		}
		return (String[]) names.toArray(new String[0]);
	}

	/**
	 * Answers a fetchType request for role types: column ALL (all namespaces), NAMESPACE,
	 * NAME, ID or CODE, with value and namespaceId.
	 * @return a roleTypes list of roleType elements, each with its domain and range kinds
	 */
	public String executeFetchType(Element request) throws SQLException, XMLException {
		// Only type roleType is accepted. The statement key is GET_ROLE_TYPES_BY_ plus the
		// upper-cased column; ALL takes no parameters, NAMESPACE the namespace id, and the rest
		// value then namespace id. namespaceId must parse as an integer even for ALL.
		if (!request.getAttribute("type").equals("roleType"))
			throw new XMLException("unknown type " + request.getAttribute("type"), request);
		String column = request.getAttribute("column").toUpperCase();
		Integer namespaceId = new Integer(request.getAttribute("namespaceId"));
		Object[] values = column.equals("ALL") ? new Object[0] : column.equals("NAMESPACE")
			? new Object[] {namespaceId} : new Object[] {request.getAttribute("value"), namespaceId};
		StringBuffer buf = new StringBuffer(500);
		appendDtd(buf, ROLE_TYPE_DTD, "roleTypes");
		XML.asStartTag(buf, "roleTypes");
		// columns: id, code, name, namespace id, then id, code, name, namespace id of the
		// domain kind and of the range kind
		PreparedStatement ps = prepare(CONCEPT_TABLE_KEY, "GET_ROLE_TYPES_BY_" + column, values);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Text values pass through XML.asValue before going into attributes.
				buf.append("<roleType name=\"" + XML.asValue(rs.getString(3)) + "\" id=\"" + rs.getInt(1) + "\" code=\""
					+ XML.asValue(rs.getString(2)) + "\" namespaceId=\"" + rs.getInt(4) + "\">");
				// k is 5 for the domain kind (columns 5 to 8) and 9 for the range kind (columns 9
				// to 12), each read as id, code, name, namespace id; the loop stops at the first
				// kind whose name column is null.
				for (int k = 5; k <= 9 && rs.getString(k + 2) != null; k += 4)
					buf.append("<kind name=\"" + XML.asValue(rs.getString(k + 2)) + "\" id=\"" + rs.getInt(k) + "\" code=\""
						+ XML.asValue(rs.getString(k + 1)) + "\" namespaceId=\"" + rs.getInt(k + 3) + "\" reference=\"false\"/>");
				XML.asEndTag(buf, "roleType");
			}
			rs.close();
		} finally {
			ps.close();
		}
		XML.asEndTag(buf, "roleTypes");
		return buf.toString();
	}

	/**
	 * The values of a role type to add or update; unset values are null.
	 */
	public static class RoleTypeEntry {
		String name;
		/**
		 * An id of -1 makes addRoleType take the next id of the namespace.
		 */
		int id = -1;
		String code;
		int namespaceId;
		/**
		 * Boxed so an unset reference stays null; each id set here needs its namespace id set too,
		 * since gid unboxes both.
		 */
		Integer domainKindId, domainKindNamespaceId, rangeKindId, rangeKindNamespaceId;
		Integer rightIdentityId, rightIdentityNamespaceId, parentId, parentNamespaceId;

		public void setName(String name) { this.name = name; }
		public void setId(int id) { this.id = id; }
		public void setCode(String code) { this.code = code; }
		public void setNamespaceId(int namespaceId) { this.namespaceId = namespaceId; }
		public void setDomainKindId(int id) { domainKindId = new Integer(id); }
		public void setDomainKindNamespaceId(int id) { domainKindNamespaceId = new Integer(id); }
		public void setRangeKindId(int id) { rangeKindId = new Integer(id); }
		public void setRangeKindNamespaceId(int id) { rangeKindNamespaceId = new Integer(id); }
		public void setRightIdentityId(int id) { rightIdentityId = new Integer(id); }
		public void setRightIdentityNamespaceId(int id) { rightIdentityNamespaceId = new Integer(id); }
		public void setParentId(int id) { parentId = new Integer(id); }
		public void setParentNamespaceId(int id) { parentNamespaceId = new Integer(id); }

		/**
		 * Each returns the gid of a referenced concept, or null when its id was never set.
		 */
		Long domainKind(ConceptDb db) { return gid(db, domainKindNamespaceId, domainKindId); }
		Long rangeKind(ConceptDb db) { return gid(db, rangeKindNamespaceId, rangeKindId); }
		Long rightIdentity(ConceptDb db) { return gid(db, rightIdentityNamespaceId, rightIdentityId); }
		Long parent(ConceptDb db) { return gid(db, parentNamespaceId, parentId); }

		private static Long gid(ConceptDb db, Integer namespaceId, Integer id) {
			// namespaceId is unboxed only when id is set.
			return id == null ? null : new Long(db.getGID(namespaceId.intValue(), id.intValue()));
		}
	}
}
