/*
 * Answers link requests that arrive as DOM elements. Each request becomes SQL over the link
 * definition table, the link-concept table, the concept table and the ss1 table, and the answer is
 * an XML document returned as a string. Searches and fetches build their SQL text from the request
 * and hand the rows to executeConceptQuery, executeLinkQuery or executeLinkTypeQuery, which write
 * concept, link or link-type elements. Add, delete and update requests resolve the ids and gids
 * they need, check existence with the IN helpers, run one of the prepared statements built by the
 * constructor, and answer through createBoolean. Those prepared statements are fields shared by
 * every call on an instance and stay open until close. sqlTarget() chooses between the "sql2k"
 * form, which limits rows with TOP, and the other form, which limits with ROWNUM and, for
 * "oracle", draws new link ids from a sequence.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Relies on its superclass chain for conn, sqlTarget(), sqlList, escapes, fullColumnName, the
 * concept table and column names and the concept element helpers. The link table and column names
 * come from the small protected methods at the end of the class.
 */
public class LinkDb extends SimpleConceptDb {
  /**
   * Sequence query for the next link definition id. It is prepared only when sqlTarget() is
   * "oracle", and stays null for any other target.
   */
  protected PreparedStatement link_id_next;
  /**
   * Deletes every link-concept row of one link definition; parameter 1 is the link definition id.
   */
  protected PreparedStatement delete_link_concept1;
  /**
   * Deletes one link-concept row; parameters are link definition id, source concept gid and target
   * concept gid, in that order.
   */
  protected PreparedStatement delete_link_concept;
  /**
   * Inserts a link definition. For "sql2k" it binds only the name; otherwise it binds id, code,
   * name and upper-cased name in that order.
   */
  protected PreparedStatement add_link_def;
  /**
   * Inserts a link-concept row from link definition id, source gid and target gid, relying on the
   * table's column order.
   */
  protected PreparedStatement add_link_concept;
  /**
   * Renames a link definition: parameter 1 is the new name, 2 the new upper-cased name, and 3 the
   * old upper-cased name that selects the row.
   */
  protected PreparedStatement update_link_def;
  /**
   * Replaces one link-concept triple; parameters 1 to 3 are the new triple and 4 to 6 the old
   * triple that selects the row.
   */
  protected PreparedStatement update_link_concept;
  /**
   * Existence check for a link definition by its upper-cased name.
   */
  protected PreparedStatement in_link_def;
  /**
   * Existence check for one exact link-concept triple.
   */
  protected PreparedStatement in_link_concept;
  /**
   * Existence check for any link-concept row that uses a given link definition.
   */
  protected PreparedStatement in_link_concept1;

  /**
   * Hold the true and false result documents for result.dtd; the constructor replaces these empty
   * initial buffers.
   */
  private StringBuffer m_trueResult = new StringBuffer();
  private StringBuffer m_falseResult = new StringBuffer();

  /** limit on # of rows to fetch from a search */
  private int search_limit = 100;
  
  //----------------------------------------------------------------------------
  // CONSTRUCTORS
  //----------------------------------------------------------------------------
  public LinkDb(Connection conn) 
    throws SQLException
  {
    // buildPreparedStatements uses conn, which this class never assigns, so it must run after
    // super(conn).
    super(conn);
    m_trueResult = new StringBuffer(XML.buildTrueResult("result.dtd"));
    m_falseResult = new StringBuffer(XML.buildFalseResult("result.dtd"));

    // Every prepared statement is built once here and reused by each request. A failure to prepare
    // any of them aborts construction with the SQLException.
    buildPreparedStatements();
  }
  
  /**
   * The text must be a plain integer; anything else throws NumberFormatException and leaves the
   * old limit in place. The value is spliced into later searches as "TOP n" or "ROWNUM <= n", so
   * setting "50" caps each search at 50 rows.
   */
  public void setSearchLimit(String limit) {
    search_limit = Integer.parseInt(limit);
    Categories.dataDb().debug("setting search limit to " + limit);
  }
    

  /** closes all prepared statements in this classes
 */
public void close() 
    throws SQLException
  {
    // Closes the superclass statements first, then each of this class's statements that is not
    // null. This lets close work after a previous close.
    super.close();
    
    if (link_id_next != null) 
      link_id_next.close();
    
    if (delete_link_concept1 != null) 
      delete_link_concept1.close();
    
    if (delete_link_concept != null) 
      delete_link_concept.close();
    
    if (add_link_def != null) 
      add_link_def.close();
    
    if (add_link_concept != null) 
      add_link_concept.close();
    
    if (update_link_def != null) 
      update_link_def.close();
    
    if (update_link_concept != null) 
      update_link_concept.close();
    
    if (in_link_def != null) 
      in_link_def.close();
    
    if (in_link_concept != null) 
      in_link_concept.close();
    
    if (in_link_concept1 != null) 
      in_link_concept1.close();
    
    // Clearing the fields makes a second close skip these statements. Requests must not be made
    // after close, since they all use these fields.
    link_id_next = null;
    delete_link_concept1 = null;
    delete_link_concept = null;
    add_link_def = null;
    add_link_concept = null;
    update_link_def = null;
    update_link_concept = null;
    in_link_def = null;
    in_link_concept = null;
    in_link_concept1 = null;
  }

  //----------------------------------------------------------------------------
  // SEARCH REQUESTS - LINKS
  //----------------------------------------------------------------------------
  public String executeSearch(Element request_e) 
    throws SQLException, XMLException
  {
    // The request's first two child nodes must be elements: the link element whose text is the
    // link definition id, then the element holding the search text. A text node in either place
    // fails the cast with ClassCastException.
    NodeList node_children = request_e.getChildNodes();

    Element elem_1 = (Element)node_children.item(0);
    Element elem_2 = (Element)node_children.item(1);

    Categories.dataDb().debug("SEARCH: " + elem_1.getNodeValue());
    Categories.dataDb().debug("SEARCH: " + elem_2.getNodeValue());
    
    return executeSearch(elem_1,elem_2);
  }

  /**
   * Turns the search text into an upper-cased LIKE pattern and dispatches on the first element's
   * tag. Quotes are left alone because the pattern is bound as a parameter. Only the LIKE
   * wildcards and the backslash go to escapes, because the backslash is the escape character named
   * by the query's ESCAPE clause.
   */
  protected String executeSearch(Element elem, 
				 Element value_elem)
    throws SQLException, XMLException
  {
    String value = "";
    // Upper-casing lets the pattern match the upper-cased value_u column, so the search ignores
    // case. A value element with no text child throws NullPointerException here.
    value = value_elem.getFirstChild().getNodeValue().toUpperCase();
    
    //escape the LIKE special characters
    if(    value.indexOf("%")  >= 0      //check "%"
	       || value.indexOf("_")  >= 0      //check "_"
	       || value.indexOf("\\") >= 0)    //check "\"
    {
      // Escaping runs before the '*' replacement below, so the '%' produced from '*' stays a live
      // wildcard. For example, "AB%*" keeps its literal percent and ends in a wildcard, matching
      // values that start with "AB%".
      value = escapes(value,"%_\\");
    }
    
    // For the mssql 2000 database only, escape the
    // "[" character if it is at the beginning of the string
    if ( sqlTarget().equals("sql2k") ) {
      if (value.indexOf("[") >= 0) {
	value = sqlLeftBracketEscape(value);
      }
    }

    //support the "*" wildcard for search by name
    if(value.indexOf("*") >= 0)
      value = value.replace('*', '%');

    // Tags are compared upper-cased, so linkFrom, LINKFROM and linkfrom all select searchLinkFrom.
    String target = elem.getTagName().toUpperCase();
    
    if(target.equals("LINKFROM")) 
      return searchLinkFrom(elem,value);
    else if(target.equals("LINKTO")) 
      return searchLinkTo(elem,value);
    else 
      throw new XMLException("unrecognized target",elem);
  }

        //-------------------------------------------------------------
        protected String searchLinkFrom(Element elem,
					String value)
          throws SQLException
        {
	  // Returns, as a concepts document, the concepts at the to end of links of the given link
	  // definition. A link qualifies when its from concept has an ss1 row with prop_gid 0 and a
	  // value_u matching the pattern. The concept table joins on the link's to gid, while ss1
	  // joins on the from gid. The two ? placeholders appear in the WHERE text in a fixed order,
	  // link definition id first and pattern second, which is the order bound below.
	  String[] table_list=new String[3];
	  table_list[0] = ss1TableName();
	  table_list[1] = linkConTblName();
	  table_list[2] = conceptTblName();
	  
	  String join1 = conGidColFull()+" = "+linkToConGidFull();
	  String join2 = join1+"   AND "+linkConIdFull()+" = ? ";
	  String join3 = join2+"   AND "+linkFromCgFull()+" = "+ss1ConGidFull();
          String join4 = join3+"   AND "+ss1PropGidFull()+" = 0 ";
          
	  // The Java text '\\' becomes '\' in SQL, so a single backslash is the LIKE escape character.
	  String joinstring = join4+"   AND "+ss1ValUpColFull()+" LIKE ? ESCAPE '\\'";  

          SelectStatement stmt = null;

          // For sql2k append the clause limiting the number of rows
          // to search
          if ( sqlTarget().equals("sql2k") ) {
            // For "sql2k" the TOP clause goes in front of the select list. With the default limit
            // of 100 the list starts "TOP 100 ", so the database returns at most 100 concepts.
            String topLimit = "TOP "+search_limit+ " "+conceptSelData();

	    stmt = new SelectStatement(true, topLimit, sqlList(table_list), joinstring);
	  } else {
	  
            // Since there is not a TOP n type sql clause here,
            // we have to make an inner select limited to the
            // top search_limit rows.
	    
            SelectStatement innerStmt = new SelectStatement(true, conceptSelData(),
						      sqlList(table_list), joinstring);
	    
	    // Selecting "*" from the inner select keeps its column order, which executeConceptQuery
	    // reads by position.
	    stmt =  new SelectStatement("*", innerStmt,
					"ROWNUM <= "+search_limit);
	  }

	  // Each search prepares its own statement because the SQL text depends on sqlTarget() and
	  // search_limit. The finally block closes it even when binding or the query throws.
	  PreparedStatement ps = conn.prepareStatement(stmt.queryString());
	  String finalResult;
	  try {
          // The link element's text must be a bare integer; any other text throws
          // NumberFormatException before the query runs.
          ps.setInt(1,Integer.parseInt(elem.getFirstChild().getNodeValue()));
	  ps.setString(2,value);
            
	  // false asks for the full concepts list, written with its DTD prolog.
	  finalResult = executeConceptQuery(ps,false);
	  } finally {
	  ps.close();
	  }
	  return finalResult;	 
	}
        
        //-------------------------------------------------------------
protected String searchLinkTo(Element elem,
					String value)
    throws SQLException
  {
    // Perform the search to return the 
    // names of the source concepts of the linkTos    
    String[] table_list=new String[3];
    // Mirrors searchLinkFrom with the ends swapped. The concept table joins on the link's from gid
    // and ss1 on the to gid, so the pattern is tested against the target concept. Placeholder
    // order and the row limit work the same way.
    table_list[0] = ss1TableName();
    table_list[1] = linkConTblName();
    table_list[2] = conceptTblName();
    
    String join1 = conGidColFull()+" = "+linkFromCgFull()+" ";
    String join2 = join1+"   AND "+linkConIdFull()+" = ? ";
    String join3 = join2+"   AND "+linkToConGidFull()+" = "+ss1ConGidFull()+" "; 
    String join4 = join3+"   AND "+ss1PropGidFull()+" = 0 ";      
    String joinstring = join4+"   AND "+ ss1ValUpColFull()+" LIKE ? ESCAPE '\\'";           

    SelectStatement stmt=null;
    if ( sqlTarget().equals("sql2k") ) {
      String topLimit = "TOP "+search_limit+" "+conceptSelData();
      stmt = new SelectStatement(true,topLimit,
			  sqlList(table_list),
			  joinstring);
    } else {      
      // Since there is not a TOP n type sql clause here,
      // we have to make an inner select limited to the
      // top search_limit rows.
      SelectStatement innerStmt = new SelectStatement(true,conceptSelData(),
						      sqlList(table_list),
						      joinstring);
      stmt =  new SelectStatement("*",innerStmt,
				  "ROWNUM <= "+search_limit);
    }
    
    // Binding order is the same as in searchLinkFrom: link definition id, then pattern.
    PreparedStatement ps = conn.prepareStatement(stmt.queryString());
    String finalResult;
    try {
    ps.setInt(1,Integer.parseInt(elem.getFirstChild().getNodeValue()));
    ps.setString(2,value);
    finalResult = executeConceptQuery(ps,false);
    } finally {
    ps.close();
    }
    return finalResult;	
  }

        //-------------------------------------------------------------
  public String executeSearchLink(Element request_e) 
    throws SQLException, XMLException
  {
    // The request's first child must be an element. Its tag selects the from or to search, and its
    // text is the pattern.
    Element elem_1 = (Element)request_e.getFirstChild();
    Categories.dataDb().debug("SEARCH: " + elem_1.getNodeValue());

    return executeSearchLink1(elem_1);
  }
  
  /**
   * Unlike executeSearch, the pattern here is spliced into the SQL as a quoted literal. That is
   * why single quotes are escaped along with the LIKE characters and the backslash.
   */
  protected String executeSearchLink1(Element elem) 
    throws SQLException, XMLException
  {
    String value=null;
    
    if(elem.hasChildNodes()){
      // Upper-cased to compare with value_u, so matching ignores case.
      value = elem.getFirstChild().getNodeValue().toUpperCase();
      //escape quotes and the LIKE special characters
      if(value.indexOf("%")  >= 0         //check "%"
	 || value.indexOf("_")  >= 0      //check "_"
	 || value.indexOf("\\") >= 0      //check "\\"
	 || value.indexOf("\'") >= 0)     //check "'"
	value = escapes(value,"'%_\\");
      
      //support the "*" wildcard for search by name
      if(value.indexOf("*") >= 0)
	value = value.replace('*', '%');
            
      // For the mssql 2000 database only, escape the
      // "[" character if it is at the beginning of the string
      if ( sqlTarget().equals("sql2k") ) {
	// Brackets are handled only for "sql2k"; for other targets a '[' is passed on unchanged.
	if (value.indexOf("[") >= 0) {
	  value = sqlLeftBracketEscape(value);
	}
      }
    }

    String value_type = elem.getAttribute("value").toUpperCase();
    // FROMCONCEPT matches the pattern on each link's source concept; TOCONCEPT matches it on the
    // target concept.
    String target    = elem.getTagName().toUpperCase();
     
    if(target.equals("FROMCONCEPT")) 
      return searchFromCon(value);
    else if(target.equals("TOCONCEPT")) 
      return searchToConcept(value);
    else
      throw new XMLException("unrecognized target",elem);
    }
  
  //-------------------------------------------------------------
  protected String searchFromCon(String value)
    throws SQLException
  { 
    // Lists links as source name, link name and target name, for links whose source concept has an
    // ss1 row with prop_gid 0 and a value_u matching the pattern. The concept table appears twice,
    // under the aliases source and target, so that one row carries both ends of a link. The column
    // order is the order executeLinkQuery reads by position.
    String variable1 = "source";
    String variable2=  "target";  
    String[] column_list=new String[3];
    column_list[0] = fullColumnName(variable1,nameColumnName());
    column_list[1] =  linkNameColFull();
    column_list[2] = fullColumnName(variable2,nameColumnName());
       
    String[] table_list=new String[5];
    table_list[0] =  linkDefTblName();
    table_list[1] =  linkConTblName();
    table_list[2] = ss1TableName();
    table_list[3] = conceptTblName()+" "+variable1+"";
    table_list[4] = conceptTblName()+" "+variable2+"";
   
    String join1 = linkIdColFull()+" = "+linkConIdFull();
    String join2 = join1+" AND "+linkFromCgFull()+
                   " = "+fullColumnName(variable1,gidColumnName());
    String join3 = join2 +" AND "+fullColumnName(variable1,gidColumnName())+
                   " = "+ss1ConGidFull();
    String join4 = join3 +" AND "+ss1PropGidFull()+" = 0 ";
    String join5 = join4 +" AND "+linkToConGidFull()+
      " = "+fullColumnName(variable2,gidColumnName()); 
    
    // The pattern sits inside single quotes in the SQL text, which is why executeSearchLink1
    // escapes quotes before calling here.
    String joinsearch=join5+" AND "+ss1ValUpColFull()+" LIKE '"+value
	    +"' ESCAPE '\\'";

    String limitStr = "";
    if ( sqlTarget().equals("sql2k") ) {
      // For "sql2k" this prefix goes in front of the select list below; with the default limit of
      // 100 the list begins "TOP 100 ".
      limitStr = "TOP "+search_limit+" ";
    } else {
      
      // Since there is not a TOP n type sql clause here,
      // we have to limit the number of rows using a where
      // clause.
      joinsearch += " AND ROWNUM <= "+search_limit;
    }

    // Here ROWNUM goes into the same WHERE as the joins and the pattern, so no inner select is
    // built.
    SelectStatement stmt = new SelectStatement(limitStr + sqlList(column_list),
				 sqlList(table_list));
    
    stmt.setWhereExpression(joinsearch);
    
    // false lists every matching link. No match gives nullDocument rather than an empty links
    // element.
    String finalResult = executeLinkQuery(stmt.queryString(),false);
    return finalResult;
  }
  
  //-------------------------------------------------------------
  protected String searchToConcept(String value)
    throws SQLException
  { 
    // Produces the same output as searchFromCon, but ss1 joins on the target alias, so the pattern
    // is tested against the target concept.
    String variable1 = "source";
    String variable2=  "target";  
    String[] column_list=new String[3];
    column_list[0] = fullColumnName(variable1,nameColumnName());
    column_list[1] =  linkNameColFull();
    column_list[2] = fullColumnName(variable2,nameColumnName());
    
    String[] table_list=new String[5];
    table_list[0] =  linkDefTblName();
    table_list[1] =  linkConTblName();
    table_list[2] = ss1TableName();
    table_list[3] = conceptTblName()+" "+variable1+"";
    table_list[4] = conceptTblName()+" "+variable2+"";
    
    String join1 = linkIdColFull()+" = "+linkConIdFull();
    String join2 = join1+" AND "+linkFromCgFull()+
                   " = "+fullColumnName(variable1,gidColumnName());
    String join3 = join2+" AND "+linkToConGidFull()+
                   " = "+fullColumnName(variable2,gidColumnName());
    String join4 = join3+" AND "+fullColumnName(variable2,gidColumnName())+
                   " = "+ss1ConGidFull();
    String join5 = join4+" AND "+ss1PropGidFull()+" = 0 ";
    
    // The quoted literal depends on the quote escaping done in executeSearchLink1, as in
    // searchFromCon.
    String joinsearch=join5+" AND "+ss1ValUpColFull()+" LIKE '"+value+"' ESCAPE '\\'";

    String limitStr = "";
    if ( sqlTarget().equals("sql2k") ) {
      limitStr = "TOP "+search_limit+" ";
    } else {

      // Since there is not a TOP n type sql clause here,
      // we have to limit the number of rows using a where
      // clause.
      joinsearch += " AND ROWNUM <= "+search_limit;
    }

    SelectStatement stmt = new SelectStatement(limitStr + sqlList(column_list),
				 sqlList(table_list));
    stmt.setWhereExpression(joinsearch);
    String finalResult = executeLinkQuery(stmt.queryString(),false);
    return finalResult;
  }
  
  //---------------------------------------------------------------------
  // EXECUTION METHODS
  //---------------------------------------------------------------------
  /**
     Searching for a COncept!
   */
  protected String executeConceptQuery(PreparedStatement stmt, boolean getone) 
    throws SQLException 
  {
    // Writes the DTD prolog by default; the three-argument form lets a caller leave it out.
    return executeConceptQuery(stmt,getone,true);
  }
  
  /**
     Searching for a COncept!
   */
  protected String executeConceptQuery(PreparedStatement stmt, boolean getone, boolean dtd) 
    throws SQLException 
  {
    // Reads each row by position: name from column 1, id from column 2 as an int, and code from
    // column 3, so the query's select list must keep that order. With getone the output is a
    // single concept element and the loop stops after the first row. Otherwise all rows are
    // wrapped in one concepts element.
    StringBuffer buf = new StringBuffer(10000);
    
    if(dtd) {
      if(getone) appendDtd(buf,conceptElement());
      else       appendDtd(buf,conceptsElement());
    }
    
    if(!getone) XML.asStartTag(buf,conceptsElement());
    // Tracks whether any row came back; only the getone case acts on it.
    boolean no_records = true;
    
    ResultSet r_set = stmt.executeQuery();
    while(r_set.next()) {
      no_records = false;
      //collect data from result set
      String name      = r_set.getString(1);
      int    id        = r_set.getInt(2);
      String code      = r_set.getString(3);
      
      XML.asStartTag(buf,conceptElement());
      appendNameElem(buf,name);
      appendIdElem(buf,id);
      appendCodeElem(buf,code);
      XML.asEndTag(buf,conceptElement()); 
      
      if(getone) break;
    }

    // Only the result set is closed here. The statement belongs to the caller, and searchLinkFrom
    // and searchLinkTo close theirs in a finally block.
    r_set.close();
    
    // The closing tag is written even when no rows came back, so a list request with no rows
    // yields the prolog and an empty concepts element. Only getone with no rows throws the buffer
    // away in favour of nullDocument.
    if(!getone) XML.asEndTag(buf,conceptsElement());
    
    // return a null document if the caller is fetchone and there are 
    // no records found
    if (getone && no_records) {
      return nullDocument();
    } else {
      return buf.toString();
    }
  }

  /**
     set of link information
   */
  protected String executeLinkQuery(String query,boolean getone) 
    throws SQLException 
  {
    // Runs finished SQL text on a new Statement and writes each row as a link element. The element
    // holds the source concept name, link name and target concept name, read from columns 1, 2 and
    // 3. An empty result gives nullDocument whether or not getone is set, and the prolog already
    // written to the buffer is dropped.
    String linkStr = "link";
    String linksStr = "links";

    StringBuffer buf = new StringBuffer(10000);
    String finalResult;
    
    if(getone) appendDtd(buf,linkStr);
    else       appendDtd(buf,linksStr);
    if(!getone) XML.asStartTag(buf,linksStr);
    
    // A plain Statement fits here because callers pass SQL with every value already spliced in.
    Statement stmt = conn.createStatement();
    ResultSet r_set = stmt.executeQuery(query);
    
      // The first next() both tests for emptiness and moves to the first row. That is why the loop
      // below is a do-while: a plain while would skip the first row.
      if (!r_set.next()) {
        r_set.close();
        stmt.close();
        finalResult = nullDocument();

      } else {

	do {
           // collect data from result set
	   String from_name = r_set.getString(1);
	   String name      = r_set.getString(2);
           String to_name   = r_set.getString(3);
           
           XML.asStartTag(buf,linkStr);
	   XML.asTagValue(buf,"conceptsourcename",from_name);
	   XML.asTagValue(buf,"linkname",name);
           XML.asTagValue(buf,"concepttargetname",to_name);
           XML.asEndTag(buf,linkStr);
           
           // getone keeps only the first row. Because the links start tag was skipped, the result
           // is a bare link element.
           if(getone) break;
	} while(r_set.next());
    
        if(!getone) XML.asEndTag(buf,linksStr);
        
        r_set.close();
        stmt.close();

        finalResult = buf.toString();
      }

      return finalResult;
  }

  /**
     set of link type information
   */
  protected String executeLinkTypeQuery(String query,boolean getone) 
    throws SQLException 
  {
    
    // Has the same shape as executeLinkQuery but writes linkType elements with name, id and code
    // from columns 1 to 3, the order linkSelData produces. An empty result also gives nullDocument
    // here.
    String linkTypeStr = "linkType";
    String linkTypesStr = "linkTypes";

    StringBuffer buf = new StringBuffer(10000);
    String finalResult;

    if(getone) appendDtd(buf,linkTypeStr);
    else       appendDtd(buf,linkTypesStr);
    if(!getone) XML.asStartTag(buf,linkTypesStr);
    
    Statement stmt = conn.createStatement();
    ResultSet r_set = stmt.executeQuery(query);
    
    if (!r_set.next()) {
      r_set.close();
      stmt.close();
      finalResult = nullDocument();
    } else {

	do {
           // collect data from result set
	   String name = r_set.getString(1);
	   // Column 2 is read as an int, so it must be the numeric id column.
	   int id      = r_set.getInt(2);
           String code = r_set.getString(3);
           
           XML.asStartTag(buf,linkTypeStr);
	   appendNameElem(buf,name);
	   appendIdElem(buf,id);
           appendCodeElem(buf,code);
           XML.asEndTag(buf,linkTypeStr);
           
           if(getone) break;
	} while(r_set.next());
        
        if(!getone) XML.asEndTag(buf,linkTypesStr);
	r_set.close();
	stmt.close();
        
        finalResult = buf.toString();
      }
    
    return finalResult;
  }

  //----------------------------------------------------------------------------
  // FETCH REQUESTS - LINKS
  //----------------------------------------------------------------------------
  
  /**
   * Fetches link types by name, id or code, or all of them.
   * 
   * from a request like:
   * 
   *  <fetchType>
   *    <linkType value="name">Tastes Bad</linkType>
   *  </fetchType>
   * 
   *  returns link types
   */
  
  public String executeFetchType(Element request_e) 
    throws SQLException, XMLException
  {
    // Reads the first child element and accepts only the LINKTYPE tag. The value attribute picks
    // the filter: NAME compares the upper-cased text with name_upper, ID parses the trimmed text,
    // CODE compares the text exactly, and ALL drops the filter. For example, value="id" with text
    // " 7 " yields a WHERE on the id column equal to 7 and returns one linkType element.
    Element element = (Element)request_e.getFirstChild();
    Categories.dataDb().debug("FETCH TYPE: " + element.getNodeValue());

    //escape single quotes
    String value=null;
    // Only quotes are escaped because the text ends up in = comparisons, not LIKE, so % and _ are
    // taken literally.
    if(element.hasChildNodes()){
      value = element.getFirstChild().getNodeValue();
      if(value.indexOf("\'") >= 0)    //check "'"
	value = escapes(value,"\'");
    }

    String value_type  = element.getAttribute("value").toUpperCase();
    String target     = element.getTagName().toUpperCase(); 
    
    // getone stays true for the single-key filters, so NAME, ID and CODE return the first match as
    // one linkType element. ALL clears it so every link type is listed.
    boolean getone = true;
    if(target.equals("LINKTYPE")){
      SelectStatement stmt = new SelectStatement(linkSelData(),linkDefTblName());
      if(value_type.equals("NAME")){
        String prop_name = fullColumnName(linkDefTblName(),nameUpColName());
        stmt.setWhereExpression(prop_name+" = '"+value.toUpperCase()+"'");
      } else if (value_type.equals("ID")) { 
	      stmt.setWhereExpression(linkIdColFull()+" = "+Integer.parseInt(value.trim()));
      } else if (value_type.equals("CODE")) { 
	      stmt.setWhereExpression(linkCodeColFull()+" = '"+value+"'");
      } else if (value_type.equals("ALL")) {        
        getone = false;
      } else {
	throw new XMLException("unrecognized value",element);
      }
      String finalResult = executeLinkTypeQuery(stmt.queryString(),getone);
      return finalResult;
    } else
    throw new XMLException("unrecognized target",element);
  }
  
  /**
   * Fetches the link types used from or to a concept, or the links
   * of a link type.
   * 
   * from a request like:
   * 
   *  <fetchLink>
   *    <fromconcept value="id"> 11363 </fromconcept>
   *  </fetchLink>
   */
  public String executeFetchLink(Element request_e) 
    throws SQLException, XMLException
  {
    

    // Dispatches on the first child's tag. FROMCONCEPT and TOCONCEPT list the link types used by
    // links that leave or reach the matching concepts, and LINK lists the links themselves. The
    // text is prepared as a quoted LIKE literal: quotes, LIKE characters and backslash go to
    // escapes, then '*' becomes '%'. The concept paths do not upper-case the text, so "Heart*"
    // fetched by name matches concept names starting with "Heart" in that case.
    Element element = (Element)request_e.getFirstChild();
    Categories.dataDb().debug("FETCH LINK: " + element.getNodeValue());
    
    String value=null;
    if(element.hasChildNodes()){
      value = element.getFirstChild().getNodeValue();
      if(value.indexOf("%")  >= 0         //check "%"
	 || value.indexOf("_")  >= 0      //check "_"
	 || value.indexOf("\\") >= 0      //check "\"
	 || value.indexOf("\'") >= 0)     //check "'"
      value = escapes(value,"'%_\\");
      
      //support the "*" wildcard for search by name
      if(value.indexOf("*") >= 0)
	value = value.replace('*', '%');
    }

    // Both the attribute and the tag are upper-cased, so their case in the request does not
    // matter.
    String value_type  = element.getAttribute("value").toUpperCase();
    String target     = element.getTagName().toUpperCase(); 
    
    if(target.equals("FROMCONCEPT")) 
      return fetchLnkFromCon(value_type,value);
    else 
      if(target.equals("TOCONCEPT"))
	return fetchLnkToCon(value_type,value);
      else 
	if(target.equals("LINK"))
	  return fetchLink(value_type,value);
	else
	  throw new XMLException("unrecognized target",element);
  }

        //-------------------------------------------------------------
        protected String fetchLnkFromCon(String value_type,String value) 
          throws SQLException, IllegalArgumentException
        { 
	  // Joins link definitions to their link-concept rows and those rows to the concept at each
	  // link's from gid. That concept is then filtered by name or code with LIKE, or by id with
	  // equality. Results go through executeLinkTypeQuery with getone false, so no match gives
	  // nullDocument. An unknown value type throws IllegalArgumentException rather than
	  // XMLException.
	  String[] table_list=new String[3];
	  table_list[0] =  linkDefTblName();
	  table_list[1] =  linkConTblName();
	  table_list[2] = conceptTblName();
	  
	  String join1 = linkIdColFull()+" = "+linkConIdFull();
	  String join2 = join1+" AND "+conGidColFull()+" = "+linkFromCgFull();
	  String joinstring;
	  
	  if(value_type.equals("NAME")){
	    String prop_name = conNameFullCol(); 
	    joinstring=join2+" AND "+prop_name+" LIKE '"+value+"' ESCAPE '\\'";
	  } else if (value_type.equals("ID")) { 
            String prop_id = conIdFullCol(); 
	    // Trimming lets " 11363 " parse to 11363; non-numeric text throws NumberFormatException.
	    joinstring=join2+" AND "+prop_id+" = "+Integer.parseInt(value.trim());	
	  } else if (value_type.equals("CODE")) { 
            String prop_code = conCodeFullCol(); 
	    joinstring=join2+" AND "+prop_code+" LIKE '"+value+"' ESCAPE '\\'";
	  } else {
	    throw new IllegalArgumentException("unrecognized value_type: "+
					       value_type);
	  }

	  SelectStatement stmt=new SelectStatement(true,linkSelData(),
					    sqlList(table_list),
					    joinstring);
	  
	  String finalResult = executeLinkTypeQuery(stmt.queryString(),false);
	  return finalResult;
	}

        //-------------------------------------------------------------
        protected String fetchLnkToCon(String value_type,String value) throws SQLException,
                                                                       IllegalArgumentException
        { 
          // Same as fetchLnkFromCon, except the concept joins on each link's to gid, so the filter
          // selects the concepts that links point at.
          String[] table_list=new String[3];
	  table_list[0] =  linkDefTblName();
	  table_list[1] =  linkConTblName();
	  table_list[2] = conceptTblName();
	  
	  String join1 = linkIdColFull()+" = "+linkConIdFull();
	  String join2 = join1+" AND "+conGidColFull()+" = "+linkToConGidFull();
	  String joinstring;
	  
	  if(value_type.equals("NAME")){
	    String prop_name = conNameFullCol(); 
	    joinstring=join2+" AND "+prop_name+" LIKE '"+value+"' ESCAPE '\\'";
	  }
	  else if (value_type.equals("ID")) { 
	    String prop_id = conIdFullCol(); 
	    // As in fetchLnkFromCon, the id text is trimmed before parsing.
	    joinstring=join2+" AND "+prop_id+" = "+Integer.parseInt(value.trim());
	  }
	  else if (value_type.equals("CODE")) { 
	    String prop_code = conCodeFullCol(); 
	    joinstring=join2+" AND "+prop_code+" LIKE '"+value+"' ESCAPE '\\'";
	  }
	  else{
	    throw new IllegalArgumentException("unrecognized value_type: "+value_type);
	  }
	  
	  SelectStatement stmt=new SelectStatement(true,linkSelData(),
					    sqlList(table_list),
					    joinstring);
	  
	  String finalResult = executeLinkTypeQuery(stmt.queryString(),false);
	  return finalResult;
	}
        //-------------------------------------------------------------
        protected String fetchLink(String value_type,String value)
    throws SQLException
  { 
	  // Lists links as source name, link name and target name, using two aliases of the concept
	  // table for the two ends. Only NAME filters, by LIKE on the upper-cased link definition
	  // name, so "is*" becomes "IS%" and fetches links whose definition name starts with "IS". No
	  // row limit is applied on this path.
	  String variable1 = "source";
	  String variable2=  "target";  
	  
	  String[] column_list=new String[3];
	  column_list[0] = fullColumnName(variable1,nameColumnName());
	  column_list[1] =  linkNameColFull();
	  column_list[2] = fullColumnName(variable2,nameColumnName());
	  
	  String[] table_list=new String[4];
	  table_list[0] =  linkDefTblName();
	  table_list[1] =  linkConTblName();
	  table_list[2] = conceptTblName()+" "+variable1+"";
	  table_list[3] = conceptTblName()+" "+variable2+"";
	  
	  String join1 = linkIdColFull()+" = "+linkConIdFull();
	  String join2 = join1+" AND "+linkFromCgFull()+" = "+fullColumnName(variable1,gidColumnName());
	  String join3 = join2+" AND "+linkToConGidFull()+" = "+
                fullColumnName(variable2,gidColumnName());
	  
	  String joinstring;
	  
	  if(value_type.equals("NAME")){
	    String prop_name = fullColumnName(linkDefTblName(),nameUpColName());
	    joinstring=join3+" AND "+prop_name+" LIKE '"+value.toUpperCase()+"' ESCAPE '\\'";
	  }
	  else {
	    // any other value type fetches every link
	    joinstring=join3;
	  }
	  
	  SelectStatement stmt=new SelectStatement(sqlList(column_list),
					      sqlList(table_list));
	  stmt.setWhereExpression(joinstring);
	  
	  String finalResult = executeLinkQuery(stmt.queryString(),false);
	  
	  return finalResult;
	}

  /**
   * Uses the first three children, which must be FROMCONCEPT, LINKTYPE and TOCONCEPT in that
   * order, all with the same value type. It builds one query that matches a single link and
   * returns the first match as one link element, or nullDocument when none matches.
   */
  public String executeFetchOneLink(Element request_e) 
    throws SQLException, XMLException
  {
    NodeList node_children = request_e.getChildNodes();
    
    Element elem_1 = (Element)node_children.item(0);
    Element elem_2 = (Element)node_children.item(1);
    Element elem_3 = (Element)node_children.item(2);
    
    Categories.dataDb().debug("FETCH ONE LINK: " + elem_1.getNodeValue());
    Categories.dataDb().debug("FETCH ONE LINK: " + elem_2.getNodeValue());
    Categories.dataDb().debug("FETCH ONE LINK: " + elem_3.getNodeValue());
    
    //escape single quotes
    String value_1=null;
    String value_2=null;
    String value_3=null;
    // Only quotes are escaped because each value is compared with = inside a quoted literal.
    if (elem_1.hasChildNodes() && elem_2.hasChildNodes() && 
	elem_3.hasChildNodes())   {
        value_1 = elem_1.getFirstChild().getNodeValue();
	    if(value_1.indexOf("\'") >= 0)    //check "'"
	      value_1 = escapes(value_1,"\'");
        value_2 = elem_2.getFirstChild().getNodeValue();
	    if(value_2.indexOf("\'") >= 0)    //check "'"
	      value_2 = escapes(value_2,"\'");
        value_3 = elem_3.getFirstChild().getNodeValue();
	    if(value_3.indexOf("\'") >= 0)    //check "'"
	      value_3 = escapes(value_3,"\'");
    }

    String value_type_1  = elem_1.getAttribute("value").toUpperCase();
    String value_type_2  = elem_2.getAttribute("value").toUpperCase();
    String value_type_3  = elem_3.getAttribute("value").toUpperCase();
    String target_1      = elem_1.getTagName().toUpperCase(); 
    String target_2      = elem_2.getTagName().toUpperCase(); 
    String target_3      = elem_3.getTagName().toUpperCase(); 
    
    boolean getone = true;
    if(target_1.equals("FROMCONCEPT") && 
       target_2.equals("LINKTYPE") && target_3.equals("TOCONCEPT"))
    {
      String variable1 = "source";
      String variable2=  "target";  

      String[] column_list=new String[3];
      column_list[0] =  fullColumnName(variable1,nameColumnName());
      column_list[1] =  linkNameColFull();
      column_list[2] =  fullColumnName(variable2,nameColumnName());

      String[] table_list=new String[4];
      table_list[0] =  linkDefTblName();
      table_list[1] =  linkConTblName();
      table_list[2] =  conceptTblName()+" "+variable1+"";
      table_list[3] =  conceptTblName()+" "+variable2+"";
      
      String join1 = linkIdColFull()+" = "+linkConIdFull();
      String join2 = join1+" AND "+linkFromCgFull()+" = "+
	                    fullColumnName(variable1,gidColumnName());
      String join3 = join2+" AND "+linkToConGidFull()+" = ";
      String join4 = join3+
	                    fullColumnName(variable2,gidColumnName());
	  
      String joinstring = join4;
      
      // NAME compares the source, link and target names exactly with no upper-casing, so their
      // case must match what is stored.
      if(value_type_1.equals("NAME") && value_type_2.equals("NAME") &&
	 value_type_3.equals("NAME"))
      {
	String prop_gid_1 = fullColumnName(variable1,nameColumnName());
	String prop_gid_2 = linkNameColFull();
	String prop_gid_3 = fullColumnName(variable2,nameColumnName());

	join1 = join4+" AND "+prop_gid_1+" = '"+value_1+"'";
	join2 = join1+" AND "+prop_gid_2+" = '"+value_2+"'";
	
	joinstring=join2+" AND "+prop_gid_3+" = '"+value_3+"'";
      }
      else
      if (value_type_1.equals("ID") && value_type_2.equals("ID") &&
	  value_type_3.equals("ID")) 
      { 
	// With ID, value 1 is compared with the link's from gid, value 2 with its link definition id,
	// and value 3 with its to gid. The concept values must therefore be gids, not the concepts' id
	// column.
	String prop_gid_1 = linkFromCgFull();
	String prop_gid_2 = linkConIdFull();
	String prop_gid_3 = linkToConGidFull();
	
	join1 = join4+" AND "+prop_gid_1+" = "+Integer.parseInt(value_1.trim());
	join2 = join1+" AND "+prop_gid_2+" = "+Integer.parseInt(value_2.trim());
	joinstring=join2+" AND "+prop_gid_3+" = "+Integer.parseInt(value_3.trim());
      } 
      else
      if (value_type_1.equals("CODE") && value_type_2.equals("CODE") &&
	  value_type_3.equals("CODE")) 
      { 
	// CODE compares the code columns of both concept aliases and of the link definition.
	String prop_gid_1 = fullColumnName(variable1,codeColumnName());
	String prop_gid_2 = linkCodeColFull();
	String prop_gid_3 = fullColumnName(variable2,codeColumnName());
	
	join1 = join4+" AND "+prop_gid_1+" = '"+value_1+"'";
	join2 = join1+" AND "+prop_gid_2+" = '"+value_2+"'";
	joinstring=join2+" AND "+prop_gid_3+" = '"+value_3+"'";
      } 
      else {
	// Mixed value types, such as NAME with ID, fall through to this exception.
	throw new XMLException("expected three targets",request_e);
      }

      SelectStatement stmt=new SelectStatement(sqlList(column_list),
					       sqlList(table_list));
      stmt.setWhereExpression(joinstring);

      // getone is true, so only the first matching row is written, without a links wrapper.
      String finalResult = executeLinkQuery(stmt.queryString(),getone);

      return finalResult;
      
    } else  {
      throw new XMLException("unrecognized target",request_e);
    }
  }

  //---------------------------------------------------------------------
  // DELETE - LINK CONCEPT, LINKDEF
  //---------------------------------------------------------------------

  /**
    Deletes a LinkDef. Any LinkConcepts using the LinkDef are deleted first;
     if that fails, the LinkDef is kept.
     If the deletion of the link type def proceeds successfully, return TRUE.
     If the deletion of the link type def fails, return FALSE.
     @return "true" or "false"
  */
  public String executeDeleteLinkDef(Element request_e) 
    throws SQLException, XMLException
  {
    // Resolves the link definition id first so that its link-concept rows can be removed before
    // the definition itself. If no definition matches, getLinkId's exception is caught and the id
    // becomes -1; a SQLException is rethrown instead.
    Element element = (Element)request_e.getFirstChild();
    Categories.dataDb().debug("DELETE LINK DEF: " + element.getNodeValue());
    
    String value=null;
    String prop_gid = "";
    if(element.hasChildNodes()){
      value = element.getFirstChild().getNodeValue();
      if(value.indexOf("\'") >= 0)    //check "'"
      value = escapes(value,"\'");
    }

    String value_type  = element.getAttribute("value").toUpperCase();
    String target     = element.getTagName().toUpperCase(); 
    
    int linkId = -1;
    try {
	    linkId = getLinkId(value, value_type);
    } catch (SQLException e) {
	    throw e;
    } catch (Exception e) {
    	// the link does not exist
    	linkId = -1;
    }
    
    // Only the LINKTYPE tag is accepted, and it is checked only after the lookup above has already
    // queried the database.
    if(target.equals("LINKTYPE"))
    {
        //First delete the link concepts that use
        //this link type
        if (isInLinkConcept(linkId)) {
        	if (!deleteLinkConcept(linkId))  {
            	return createBoolean("false");
          	}
        }

        String join1 = "DELETE FROM "+linkDefTblName()+" ";
        String joinstring;

      // The DELETE matches the definition again with the original key rather than the resolved id:
      // NAME against name_upper, ID as parsed text, CODE exactly. ID text must have no surrounding
      // spaces, since it is parsed without trimming.
      if(value_type.equals("NAME")) {
        prop_gid="";
        value=value.toUpperCase();
        joinstring=join1+" WHERE "+
                          linkDefTblName()+"."+nameUpColName()
                          +" = '"+value+"'";
      } else if (value_type.equals("ID")) { 
        prop_gid=linkIdColFull();
        joinstring=join1+" WHERE "+prop_gid+" = "+Integer.parseInt(value);
      } else  if (value_type.equals("CODE")) { 
        prop_gid=linkCodeColFull();
        joinstring=join1+" WHERE "+prop_gid+" = '"+value+"'";
      }else{
        throw new XMLException("unrecognized value",element);
      }

      Statement  stmt   = conn.createStatement();
      // Returns true only when at least one row was deleted; a key that matches nothing returns
      // false.
      if(stmt.executeUpdate(joinstring)>0){
        stmt.close();
        return createBoolean("true");

      } else {
       stmt.close();
       return createBoolean("false");
      }

    } else {
        throw new XMLException("unrecognized target",element);
    }
  }

/**
   This is a implementation of the way to delete a link concept for the sci interface.
   It requires three targets and values in the following order:
   linkdef, sourceconcept, targetconcept
   If a linkconcept was deleted successfully, a "true" boolean will be returned.  
   If deleting a linkconcept failed, a "false" boolean will be returned. 
   @return either "true" or "false"
 */
public String executeDeleteLinkConcept(Element request_e) 
    throws SQLException, XMLException
  {
    // Uses the first three children, which must be LINKDEF, SOURCECONCEPT and TARGETCONCEPT, each
    // with its own value type. It resolves the link definition id and both concept gids, checks
    // that the triple exists, then deletes it with delete_link_concept. A missing triple gives
    // false without running the delete.
    NodeList node_children = request_e.getChildNodes();

    Element elem_1 = (Element)node_children.item(0);
    Element elem_2 = (Element)node_children.item(1);
    Element elem_3 = (Element)node_children.item(2);

    String value_1 = null;
    String value_2 = null;
    String value_3 = null;
    int link_gid = -1;
    int source_gid = -1;
    int target_gid = -1;

    if (elem_1.hasChildNodes() && elem_2.hasChildNodes() && elem_3.hasChildNodes()) {
        value_1 = (elem_1.getFirstChild().getNodeValue());
        if(value_1.indexOf("\'") >= 0)    //check "'"
      	 	value_1 = escapes(value_1,"\'");
        value_2 = (elem_2.getFirstChild().getNodeValue());
        if(value_2.indexOf("\'") >= 0)    //check "'"
      		value_2 = escapes(value_2,"\'");
        value_3 = (elem_3.getFirstChild().getNodeValue());
        if(value_3.indexOf("\'") >= 0)    //check "'"
     		value_3 = escapes(value_3,"\'");

        String value_type_1  = elem_1.getAttribute("value").toUpperCase();
        String value_type_2  = elem_2.getAttribute("value").toUpperCase();
        String value_type_3  = elem_3.getAttribute("value").toUpperCase();
        String target_1      = elem_1.getTagName().toUpperCase(); 
        String target_2      = elem_2.getTagName().toUpperCase(); 
        String target_3      = elem_3.getTagName().toUpperCase(); 
        
        if (target_1.equals("LINKDEF") 
            && target_2.equals("SOURCECONCEPT") && target_3.equals("TARGETCONCEPT")) {

            // get link id
            try {
                // An unknown link definition leaves link_gid at -1. getConceptGid likewise returns
                // -1 for an unknown concept or value type, so the existence check below fails and
                // false is returned.
                link_gid = getLinkId(value_1, value_type_1);
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                // the link does not exist
                link_gid = -1;
            }

            // get source concept gid
            source_gid = getConceptGid(value_2, value_type_2);

            // get target concept gid
            target_gid = getConceptGid(value_3, value_type_3);

            //Check that the link concept exists
            if (!isInLinkConcept(link_gid, source_gid, target_gid))   {
                return createBoolean("false");
            }
        }
        else {
            throw new XMLException("unrecognized target", request_e);
        }

    }
    else {
        throw new XMLException("excepted three targets", request_e );
    }
    
    // delete the link
    delete_link_concept.setInt(1,link_gid);
    delete_link_concept.setInt(2,source_gid);
    delete_link_concept.setInt(3,target_gid);
    // Binding follows the prepared layout: 1 link definition id, 2 source gid, 3 target gid. More
    // than zero affected rows means the link was removed.
    if(delete_link_concept.executeUpdate()>0) {
        return createBoolean("true");
    } 
    else {
        return createBoolean("false");
    }
  }

  //--------------------------------------------------------------------
  // ADD (insertion) - LINKDEF, LINKCONCEPT 
  //--------------------------------------------------------------------
  /**
     This is a implementation of the way to add a link def for the sci interface.
     If the linkdef is added successfully, a "true" boolean will be returned. 
     If the linkdef already exists or is NOT added, a "false" boolean will be returned. 
   */
  public String executeAddLinkDef(Element request_e) 
    throws SQLException, XMLException
  {
    // Accepts only a NAME element and refuses a name whose upper-cased form already exists, so
    // "Causes" is rejected when "CAUSES" is stored. For "sql2k" only the name is bound. Otherwise
    // the next id comes from the sequence, the code is "L" followed by that id, and the name and
    // upper-cased name fill the last two columns.
    Element element = (Element)request_e.getFirstChild();
    Categories.dataDb().debug("ADD LINK DEF: " + element.getNodeValue());
    
    String name=null;
    String name_up=null;
    if(element.hasChildNodes()){
      name = element.getFirstChild().getNodeValue();
      name_up=name.toUpperCase();
    }

    String target = element.getTagName().toUpperCase(); 
    
    if(target.equals("NAME")) {
        if (isInLinkDef(name_up)) {
            return createBoolean("false");
        } 
        
        if ( sqlTarget().equals("sql2k") ) {
             add_link_def.setString(1,name);
        } else {
            int next_id = getNextLinkId();
            // For a sequence value of 42 the code is "L42".
            String next_id_code = "L" + Integer.toString(next_id);
            add_link_def.setInt(1,next_id);
            add_link_def.setString(2,next_id_code);
            add_link_def.setString(3,name);
            add_link_def.setString(4,name_up);
        } 
        if(add_link_def.executeUpdate()>0) {
            return createBoolean("true");
        } else {
            return createBoolean("false");
        }
    } else {
        throw new XMLException("unrecognized target",element);
    }
  }
  

  /**
    This is a implementation of the way to add a link concept for the sci interface.
     It requires three targets and values in the following order:
     linkdef, sourceconcept, targetconcept
     If the linkconcept is added successfully, a "true" boolean will be returned. 
     If the linkconcept is NOT added, a "false" boolean will be returned. 
   */
  public String executeAddLinkConcept(Element request_e) 
    throws SQLException, XMLException
  {
    // Uses the same three children and lookups as executeDeleteLinkConcept, with two differences.
    // An unknown link definition returns false at once. The triple is inserted only when it is not
    // already present and both concepts were found.
    NodeList node_children = request_e.getChildNodes();

    Element elem_1 = (Element)node_children.item(0);
    Element elem_2 = (Element)node_children.item(1);
    Element elem_3 = (Element)node_children.item(2);

    String value_1 = null;
    String value_2 = null;
    String value_3 = null;
    int link_gid = -1;
    int source_gid = -1;
    int target_gid = -1;

    if (elem_1.hasChildNodes() && elem_2.hasChildNodes() && elem_3.hasChildNodes()) {
        value_1 = (elem_1.getFirstChild().getNodeValue());
        if(value_1.indexOf("\'") >= 0)    //check "'"
      	 	value_1 = escapes(value_1,"\'");
        value_2 = (elem_2.getFirstChild().getNodeValue());
        if(value_2.indexOf("\'") >= 0)    //check "'"
      		value_2 = escapes(value_2,"\'");
        value_3 = (elem_3.getFirstChild().getNodeValue());
        if(value_3.indexOf("\'") >= 0)    //check "'"
     		value_3 = escapes(value_3,"\'");

        String value_type_1  = elem_1.getAttribute("value").toUpperCase();
        String value_type_2  = elem_2.getAttribute("value").toUpperCase();
        String value_type_3  = elem_3.getAttribute("value").toUpperCase();
        String target_1      = elem_1.getTagName().toUpperCase(); 
        String target_2      = elem_2.getTagName().toUpperCase(); 
        String target_3      = elem_3.getTagName().toUpperCase(); 

        if (target_1.equals("LINKDEF") 
            && target_2.equals("SOURCECONCEPT") && target_3.equals("TARGETCONCEPT")) {

            // get link id
            try {
                link_gid = getLinkId(value_1, value_type_1);
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                return createBoolean("false");
            }
            
            // get source concept gid
            source_gid = getConceptGid(value_2, value_type_2);

            // get target concept gid
            target_gid = getConceptGid(value_3, value_type_3);

            //Check for Duplications and existance of Concepts
            if (isInLinkConcept(link_gid, source_gid, target_gid) || (source_gid == -1) || 
                                                                     (target_gid == -1))   {
                // A concept gid of -1 means getConceptGid found no row or got an unrecognized
                // value type.
                return createBoolean("false");
            }
        }
        else {
            throw new XMLException("unrecognized target", request_e);
        }

    }
    else {
        throw new XMLException("excepted three targets", request_e );
    }

    // link was not found in the concept, so add it
    add_link_concept.setInt(1,link_gid);
    // The three parameters follow add_link_concept's column order: link definition id, source gid,
    // target gid.
    add_link_concept.setInt(2,source_gid);
    add_link_concept.setInt(3,target_gid);

    // the linkconcept was added so return a true
    if(add_link_concept.executeUpdate()>0){
      return createBoolean("true");

    // failed, so return a false
    } else {
      return createBoolean("false");
    }
  }

  /**
     This is a implementation of the way to rename a link def for the sci interface.
     It requires two targets and values in the following order:
     oldname, newname
     If the linkdef is updated successfully, a "true" boolean will be returned.  
     If changing a linkdef failed, a  "false" boolean will be returned. 
   */
  public String executeUpdateLinkDef(Element request_e) 
    throws SQLException, XMLException {

    // Renames a link definition given OLDNAME then NEWNAME elements. Both names are compared
    // upper-cased, so a rename that only changes case, such as "Causes" to "CAUSES", returns false
    // because the new name already counts as taken. The values are bound as parameters, so quotes
    // are not escaped here.
    NodeList node_children = request_e.getChildNodes();
    Element elem_1 = (Element)node_children.item(0);
    Element elem_2 = (Element)node_children.item(1);
    String target_1      = "";
    String target_2      = "";
    
    String value_1=null;
    String value_2=null;

    if(elem_1.hasChildNodes() && elem_2.hasChildNodes()){
      value_1 = elem_1.getFirstChild().getNodeValue();
      value_2 = elem_2.getFirstChild().getNodeValue();

      target_1      = elem_1.getTagName().toUpperCase(); 
      target_2      = elem_2.getTagName().toUpperCase(); 
    }
    else {
        throw new XMLException("excepted two targets", request_e );
    }

    if(target_1.equals("OLDNAME") && target_2.equals("NEWNAME")) { 
        // The old name must exist and the new one must not; either failure returns false without
        // touching the table.
        if(isInLinkDef(value_1.toUpperCase()) && !isInLinkDef(value_2.toUpperCase())) {
            update_link_def.setString(1,value_2);
            // name_upper is rewritten from the new name so that later lookups by upper-cased name
            // find the renamed row.
            update_link_def.setString(2,value_2.toUpperCase());
            update_link_def.setString(3,value_1.toUpperCase());
          
            // the link def was renamed.
            if(update_link_def.executeUpdate()>0) {
                return createBoolean("true");
            } else {
                return createBoolean("false");
            }

            // the old name does not exist or the new name is already in use
        } else {
            return createBoolean("false");
        }
    } else {
        throw new XMLException("unrecognized target",request_e);
    }
  }


  /**
     This is a implementation of the way to update a link concept for the sci interface.
     If the linkconcept is updated successfully, a "true" boolean will be returned.  
     If changing a linkconcept failed, a "false" boolean will be returned. 
   */
  public String executeUpdateLinkConcept(Element request_e) 
    throws SQLException, XMLException
  {
    // Replaces one link-concept triple with another. The first six children must be OLDLINKDEF,
    // NEWLINKDEF, OLDSOURCECONCEPT, NEWSOURCECONCEPT, OLDTARGETCONCEPT and NEWTARGETCONCEPT in
    // that order, each with text and its own value type. An unknown link definition, a missing old
    // triple, an already existing new triple or an unresolved concept returns false before the
    // update runs.
    NodeList node_children = request_e.getChildNodes();
    Element elem_1 = (Element)node_children.item(0);
    Element elem_2 = (Element)node_children.item(1);
    Element elem_3 = (Element)node_children.item(2);
    Element elem_4 = (Element)node_children.item(3);
    Element elem_5 = (Element)node_children.item(4);
    Element elem_6 = (Element)node_children.item(5);
    String value_1 = null;
    String value_2 = null;
    String value_3 = null;
    String value_4 = null;
    String value_5 = null;
    String value_6 = null;

    int old_link_gid = -1;
    int new_link_gid = -1;
    int old_source_gid = -1;
    int new_source_gid = -1;
    int old_target_gid = -1;
    int new_target_gid = -1;

    if (elem_1.hasChildNodes() && elem_2.hasChildNodes() && elem_3.hasChildNodes()
        && elem_4.hasChildNodes() && elem_5.hasChildNodes() && elem_6.hasChildNodes()) {
        value_1 = (elem_1.getFirstChild().getNodeValue());
        if(value_1.indexOf("\'") >= 0)    //check "'"
      	 	value_1 = escapes(value_1,"\'");
        value_2 = (elem_2.getFirstChild().getNodeValue());
        if(value_2.indexOf("\'") >= 0)    //check "'"
      		value_2 = escapes(value_2,"\'");
        value_3 = (elem_3.getFirstChild().getNodeValue());
        if(value_3.indexOf("\'") >= 0)    //check "'"
     		value_3 = escapes(value_3,"\'");
        value_4 = (elem_4.getFirstChild().getNodeValue());
        if(value_4.indexOf("\'") >= 0)    //check "'"
      	 	value_4 = escapes(value_4,"\'");
        value_5 = (elem_5.getFirstChild().getNodeValue());
        if(value_5.indexOf("\'") >= 0)    //check "'"
      		value_5 = escapes(value_5,"\'");
        value_6 = (elem_6.getFirstChild().getNodeValue());
        if(value_6.indexOf("\'") >= 0)    //check "'"
     		value_6 = escapes(value_6,"\'");

        String value_type_1  = elem_1.getAttribute("value").toUpperCase();
        String value_type_2  = elem_2.getAttribute("value").toUpperCase();
        String value_type_3  = elem_3.getAttribute("value").toUpperCase();
        String value_type_4  = elem_4.getAttribute("value").toUpperCase();
        String value_type_5  = elem_5.getAttribute("value").toUpperCase();
        String value_type_6  = elem_6.getAttribute("value").toUpperCase();
        String target_1      = elem_1.getTagName().toUpperCase(); 
        String target_2      = elem_2.getTagName().toUpperCase(); 
        String target_3      = elem_3.getTagName().toUpperCase(); 
        String target_4      = elem_4.getTagName().toUpperCase(); 
        String target_5      = elem_5.getTagName().toUpperCase(); 
        String target_6      = elem_6.getTagName().toUpperCase(); 

        if (target_1.equals("OLDLINKDEF") && target_2.equals("NEWLINKDEF")  
            && target_3.equals("OLDSOURCECONCEPT") && target_4.equals("NEWSOURCECONCEPT") 
            && target_5.equals("OLDTARGETCONCEPT") && target_6.equals("NEWTARGETCONCEPT")
           ) {

            // get link id
            try {
                old_link_gid = getLinkId(value_1, value_type_1);
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                return createBoolean("false");
            }
            // get link id
            try {
                new_link_gid = getLinkId(value_2, value_type_2);
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                return createBoolean("false");
            }
            
            // get source concept gid
            old_source_gid = getConceptGid(value_3, value_type_3);
            new_source_gid = getConceptGid(value_4, value_type_4);

            // get target concept gid
            old_target_gid = getConceptGid(value_5, value_type_5);
            new_target_gid = getConceptGid(value_6, value_type_6);

            //Check for Duplications and existance of Concepts
            if (!isInLinkConcept(old_link_gid, old_source_gid, old_target_gid)) {
                return createBoolean("false");
            }

            // Passing the same triple as old and new fails here, because the new triple then
            // already exists, so such an update returns false.
            if (isInLinkConcept(new_link_gid, new_source_gid, new_target_gid))   {
                return createBoolean("false");
            }

            // These checks come after the existence queries, which have already run with any -1
            // gid.
            if (old_source_gid == -1 || new_source_gid == -1 || 
                old_target_gid == -1 ||new_target_gid == -1 ) {
                return createBoolean("false");
            }
        }
        else {
            throw new XMLException("unrecognized target", request_e);
        }

    }
    else {
        throw new XMLException("excepted six targets", request_e );
    }

    // The new triple fills parameters 1 to 3 for SET and the old triple fills 4 to 6 for WHERE, as
    // buildPreparedStatements lays them out.
    update_link_concept.setInt(1,new_link_gid);
    update_link_concept.setInt(2,new_source_gid);
    update_link_concept.setInt(3,new_target_gid);
    update_link_concept.setInt(4,old_link_gid);
    update_link_concept.setInt(5,old_source_gid);
    update_link_concept.setInt(6,old_target_gid);
    
    // the linkConcept was modified.
    if(update_link_concept.executeUpdate()>0) {
        return createBoolean("true");
    } else {
        return createBoolean("false");
    }

  }

  // HELPER STATIC METHODS
      //---------------------------------------------------------------------
    /**
     * creates boolean XML string from true or false to represent return value.
     *
     * @param value "true" or "false"
     * @return xml string representing boolean value as "true" or "false"
     */
    protected static String createBoolean(String value)
    {
        // Builds a boolean document for result.dtd whose single child is an empty tag named by the
        // value, so "true" and "false" give distinct child elements. It is static and uses no
        // connection state.
        StringBuffer xml = new StringBuffer();
        xml.append(XML.createProlog("boolean", "result.dtd", false));
        xml.append(XML.asStartTag("boolean"));
        xml.append(XML.asEmptyTag(value));
        xml.append(XML.asEndTag("boolean"));
        return xml.toString();
    }

  //----------------------------------------------------------------------------
  // HELPER METHODS - IN (queries if there is a record or an empty set)
  //-----------------------------------------------------------------------------

  private boolean isInLinkDef(String link_name) 
    throws SQLException
  {
    // Binds the name to the name_upper comparison, so callers must upper-case it first; returns
    // true when any row matches. It reuses the shared prepared statement, so calls on one instance
    // must not overlap.
    in_link_def.setString(1,link_name);
    ResultSet r_set = in_link_def.executeQuery();
    if(r_set.next()) {
        r_set.close();
        return true;
    } else {
        r_set.close();
        return false;
    }
  }
  
  /**
   * Returns true when at least one link-concept row has exactly this link definition id, source
   * gid and target gid.
   */
  private boolean isInLinkConcept(int link_def_gid, int from_concept_gid, int to_concept_gid)
    throws SQLException
  {
    in_link_concept.setInt(1,link_def_gid);
    in_link_concept.setInt(2,from_concept_gid);
    in_link_concept.setInt(3,to_concept_gid);
    ResultSet r_set = in_link_concept.executeQuery();

    if(r_set.next()) {
        r_set.close();
        return true;
    } else {
        r_set.close();
        return false;
    }
  }

  /**
   * Returns true when the link definition is used by at least one link-concept row.
   */
  private boolean isInLinkConcept(int link_def_gid)
    throws SQLException
  {
    in_link_concept1.setInt(1,link_def_gid);
    ResultSet r_set = in_link_concept1.executeQuery();

    if(r_set.next()) {
        r_set.close();
        return true;
    } else {
        r_set.close();
        return false;
    }
  }

  /**
   * Returns true when at least one dependent row was deleted. executeDeleteLinkDef calls it only
   * after isInLinkConcept found rows.
   */
  private boolean deleteLinkConcept(int link_def_gid)
    throws SQLException
  {
    delete_link_concept1.setInt(1,link_def_gid);
    if(delete_link_concept1.executeUpdate()>0) {
        return true;
    } else {
        return false;
    }
  }

  //----------------------------------------------------------------------------
  // HELPER METHODS - ID LOOKUP
  //----------------------------------------------------------------------------
    
     private int getLinkId(String value, String value_type)
    throws SQLException, IllegalArgumentException, Exception {
        // Builds a WHERE on unqualified link definition columns from the value type: NAME
        // upper-cases the value for name_upper, CODE compares it as is, and ID parses it without
        // trimming. Unknown types throw IllegalArgumentException. No matching row throws a plain
        // Exception, which callers catch to mean the definition does not exist. Only the first
        // matching row's id is used.
        String load = "";
        // checkd types
        if (value_type.equals("NAME")) {
            load = nameUpColName()+" = '"+value.toUpperCase()+"'";
        } else if (value_type.equals("CODE")) {
            load = codeColumnName()+" = '"+value+"'";
        } else if (value_type.equals("ID")) {
            load = idColumnName()+" = "+Integer.parseInt(value);
        } else  {
            throw new IllegalArgumentException("value type \""+value_type+"\" not found");
        }

        SelectStatement stmt = new SelectStatement(linkIdColFull(), linkDefTblName());
        stmt.setWhereExpression(load);

        // get gid
        Statement st = conn.createStatement();
        ResultSet r_set = st.executeQuery(stmt.queryString());

        // found is kept so that the result set and statement can be closed before the method
        // returns or throws.
        boolean found = r_set.next();
        int link_gid = 0;
        if (found) {
            link_gid = r_set.getInt(1);
        } 

        r_set.close();
        st.close();

        if(found) {
            return link_gid;
        } else {
            throw new Exception("No results found for link parameters" );
        }
    }

    /**
     * Resolves a concept's gid by exact name, code or id. It returns -1 both when no row matches
     * and when the value type is unrecognized. The name is not upper-cased, so it must match the
     * stored case, and an ID that is not a bare integer throws NumberFormatException.
     */
    private int getConceptGid( String value, String value_type ) throws SQLException {
        int gid = -1;
        String load = "";
        if(value_type.equals("NAME")){
            load = nameColumnName()  +" = '"+value+"'";
        } else if (value_type.equals("CODE")) {
            load = codeColumnName() +" = '"+value+"'";
        } else if (value_type.equals("ID")) {
            load = idColumnName() +" = "+Integer.parseInt(value);
        } else  {
        	return -1;
        }

        SelectStatement stmt = new SelectStatement(conGidColFull(),conceptTblName());
        stmt.setWhereExpression(load);

        // get gid 
        Statement st = conn.createStatement();
        ResultSet r_set = st.executeQuery(stmt.queryString());

        if (r_set.next()) {
            gid = r_set.getInt(1);
        } 

    r_set.close();
    st.close();
    return gid;
  }

    /**
     * Runs the sequence query prepared for the "oracle" target and returns its first column, or -1
     * when no row comes back.
     */
    private int getNextLinkId() throws SQLException {
        int next_id = -1;
       
        Categories.dataDb().debug("asking for next link id");
        ResultSet r_set = link_id_next.executeQuery();
       
        if (r_set.next()) {
            next_id = r_set.getInt(1);
            r_set.close();
            return next_id;
        } else {
            r_set.close();
            return -1;
        }
    }
  
  /**
   * Prepares every statement this class reuses and runs once from the constructor, needing conn
   * and the table and column names. The SET and WHERE parts use unqualified column names, since
   * each statement names only one table.
   */
  private void buildPreparedStatements() throws SQLException {

    //-----------------------------------------------------------------------
    // LINK_CONCEPT
    //-----------------------------------------------------------------------
    String join1="";
    String join2;
    String joinstring;

    join1 = "DELETE FROM "+linkConTblName()+"";
    joinstring=join1+" WHERE "+linkConIdFull()+" = ?";
    delete_link_concept1 =  conn.prepareStatement(joinstring);
    
    // 1: LINKDEF GID, 2: CONCEPT FROM GID, 3: CONCEPT TO GID
    join1 = "DELETE FROM "+linkConTblName()+"";
    join2 = join1+" WHERE "+linkIdColName()+" = ?";
    String join3 = join2+" AND "+fromConGidCol()+" = ?";
    joinstring=join3+" AND "+toConGidColName()+" = ?";
    delete_link_concept =  conn.prepareStatement(joinstring);
    
    //-----------------------------------------------------------------------
    // LINK_DEF
    //-----------------------------------------------------------------------
    if ( sqlTarget().equals("oracle") ) {
	    // Selects nextval of dl_link_def_seq from dual; for other targets link_id_next stays null.
	    SelectStatement linkIdNext  = new SelectStatement(fullColumnName("dl_link_def_seq","nextval"), "dual");
	    link_id_next = conn.prepareStatement(linkIdNext.queryString());
    }

    String prep = "";
    if (sqlTarget().equals("sql2k")) {
	 // For "sql2k" only the name column is supplied. The positional form used for other targets
	 // must match the table's column order of id, code, name and upper-cased name, as
	 // executeAddLinkDef binds them.
	 prep = "INSERT INTO "+linkDefTblName()+" ("+nameColumnName()+") VALUES(?)";
    } else {
        prep = "INSERT INTO "+linkDefTblName()+" VALUES(?,?,?,?)";
    }
    add_link_def =  conn.prepareStatement(prep);


    // No column list is given, so the three values land in the table's column order.
    prep = "INSERT INTO "+linkConTblName()+" VALUES(?,?,?)";
    add_link_concept =  conn.prepareStatement(prep);


    // 1: NEW NAME, 2: NEW NAME UPPER, 3: OLD NAME UPPER
    join1 = "UPDATE "+linkDefTblName()+"";
    prep = join1+" SET "+nameColumnName()+" = ?, "+nameUpColName()+" = ?";
    prep = prep+" WHERE "+nameUpColName()+" = ?";
    update_link_def =  conn.prepareStatement(prep);

    // 1: NEW LINK GID 2: NEW FROM CONCEPT GID, 3: NEW TO CONCEPT GID
    // 4: OLD LINK GID 5: OLD FROM CONCEPT GID, 6: OLD TO CONCEPT GID
    join1 = "UPDATE "+linkConTblName()+"";
    prep = join1+" SET "+linkIdColName()+" = ?, "+fromConGidCol()+" = ?, ";
    prep = prep+toConGidColName()+" = ?";
    prep = prep+" WHERE "+linkIdColName()+" = ?";
    String prep2 = prep+" AND "+fromConGidCol()+" = ?";
    prep=prep2+" AND "+toConGidColName()+" = ?";
    update_link_concept =  conn.prepareStatement(prep);

    //-----------------------------------------------------------------------
    // IN - LINK_CONCEPT, LINK_DEF
    //-----------------------------------------------------------------------
    SelectStatement idGet = new SelectStatement(linkIdColFull(),linkDefTblName());
    // The select list is only the link id column; callers only test whether a row exists.
    idGet.setWhereExpression(nameUpColName()+" = ?");
    in_link_def = conn.prepareStatement(idGet.queryString());

    
    // Columns are unqualified because only the link-concept table is in the FROM list.
    String where1 = linkIdColName()+" = ? AND "+fromConGidCol()+" = ?";
    String where2 = where1+" AND "+toConGidColName()+" = ?";
    String where3 = linkConIdFull();
    idGet = new SelectStatement(where3, linkConTblName());
    idGet.setWhereExpression(where2);
    in_link_concept =  conn.prepareStatement(idGet.queryString());


    where1 = linkIdColName()+" = ?";
    where3 = linkConIdFull();
    idGet = new SelectStatement(where3, linkConTblName());
    idGet.setWhereExpression(where1);
    in_link_concept1 =  conn.prepareStatement(idGet.queryString());
  }

  /**
   * Table and column names used throughout this class; a subclass can override them to run the
   * same SQL against other tables.
   */
  protected String linkDefTblName() {
    return "dl_link_def";
  }

  protected String linkConTblName() {
    return "dl_link_concept";
  }

  protected String toConGidColName() {
    return "to_con_gid";
  }

  protected String linkIdColName() {
    return "link_def_id";
  }

  protected String fromConGidCol() {
    return "from_con_gid";
  }

  protected String nameUpColName() {
    return "name_upper";
  }

  /**
   * Fully qualified names combine a table and a column through fullColumnName. The ss1 ones refer
   * to the ss1 table's concept gid, prop_gid and value_u columns.
   */
  protected String conGidColFull() {
    return fullColumnName(conceptTblName(),gidColumnName());
  }

  protected String linkToConGidFull() {
    return fullColumnName(linkConTblName(),toConGidColName());
  }

  protected String linkConIdFull() {
    return fullColumnName(linkConTblName(),linkIdColName());
  }

  protected String linkFromCgFull() {
    return fullColumnName(linkConTblName(),fromConGidCol());
  }

  protected String ss1ConGidFull() {
    return fullColumnName(ss1TableName(),conGidColName());
  }

  protected String ss1PropGidFull() {
    return fullColumnName(ss1TableName(),"prop_gid");
  }

  protected String ss1ValUpColFull() {
    return fullColumnName(ss1TableName(),"value_u");
  }

  protected String linkNameColFull() {
    return fullColumnName(linkDefTblName(),nameColumnName());
  }

  protected String linkIdColFull() {
    return fullColumnName(linkDefTblName(),idColumnName());
  }

  protected String linkCodeColFull() {
    return fullColumnName(linkDefTblName(),codeColumnName());
  }

  /**
   * Name, id, code is the order executeLinkTypeQuery reads by position.
   */
  protected String linkSelData() {
    return sqlList(new String[] {linkNameColFull(), linkIdColFull(), linkCodeColFull()});
  }

    /**
     * Opens a result document of the older version, as DtsDb2_1 does.
     */
    protected void appendDtd(StringBuffer buffer, String dtdName) {
	// Writes the DtsDb2_1 prolog start, the element name and the prolog end. The name passed must
	// be the document's root element, such as links or linkType.
	buffer.append(DtsDb2_1.DTD_PROLOG_START + dtdName + DtsDb2_1.DTD_PROLOG_END);
    }
}
