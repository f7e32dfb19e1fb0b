/*
 * Turns XML request elements into SQL against the local property tables and returns each answer as
 * an XML string. dl_local_property_def holds the property definitions, and dl_local_property_str
 * holds string values that tie a definition to a concept. Public execute methods unwrap the
 * request element and hand its children to protected workers. The workers resolve names, codes or
 * ids to keys through getLocalPropertyId and getConceptGid, check whether rows exist with reusable
 * prepared lookups, and then run the prepared statement that changes data. sqlTarget() chooses the
 * dialect: "sql2k" or Oracle, which differ in row limiting, insert shape and id generation. The
 * connection, the prepared statements, the namespace id read at construction and the search limit
 * are shared by every call until close().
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
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The LocalPropertyDb works with an already open Connection to provide
 *  queries on the DTS API Local Property Model.  Queries are built for
 *  both Oracle and MSSQL.  To these methods, the caller need only pass
 *  an XML Element. */
public class LocalPropertyDb extends SimpleConceptDb {

	//  -----------------------------------
	//   P R O P E R T Y   M E M B E R S  
	//  -----------------------------------

	protected PreparedStatement loc_prop_id_next;
	/**
	 * Reused on every call and prepared once in buildPreparedStatements, so their parameter
	 * positions must match the SQL text built there; each setter call overwrites the values left
	 * by the previous request.
	 */
	protected PreparedStatement add_loc_prop_def;
	protected PreparedStatement add_loc_prop_str;
	protected PreparedStatement update_loc_prop_def;
	protected PreparedStatement update_loc_prop_str;
	protected PreparedStatement delete_loc_prop_def;
	protected PreparedStatement delete_loc_prop_str;
	/**
	 * The "1" variants key only on prop_gid, while delete_loc_prop_str and in_loc_prop_str match a
	 * full (con_gid, prop_gid, value) row.
	 */
	protected PreparedStatement delete_loc_prop_str1;
	protected PreparedStatement in_loc_prop_def;
	protected PreparedStatement in_loc_prop_str;
	protected PreparedStatement in_loc_prop_str1;
	/**
	 * Starts at the -1 sentinel from multOrNoNsId() and is replaced by setNamespaceId only when
	 * dl_namespace has exactly one row; executeAddLocalPropertyDef1 refuses to insert while the
	 * sentinel remains.
	 */
	private int namespace_id = multOrNoNsId();

	private StringBuffer m_trueResult = new StringBuffer();
	private StringBuffer m_falseResult = new StringBuffer();

	// allow adjustment of search limit
	private int search_limit = 100;

	//  -----------------------------------------------
	//   C O N S T R U C T O R   M E T H O D S  
	//  -----------------------------------------------     

	public LocalPropertyDb(Connection c)
	throws SQLException
	{
		// The order matters: super(c) supplies conn, buildPreparedStatements needs conn and
		// sqlTarget(), and setNamespaceId queries through conn. The namespace id is read only
		// here, so later changes to dl_namespace are not seen by this instance.
		super(c);
		buildTrueResult();
		buildFalseResult();
		buildPreparedStatements();
		setNamespaceId();
	}

	//  -----------------------------------------------
	//   L I M I T   M E T H O D S  
	//  -----------------------------------------------     

	/** Set the limit on returned (maximum) values */  
	public void setSearchLimit(String limit) {
		// Integer.parseInt throws NumberFormatException on non-numeric text and leaves the old
		// limit in place. The number is written literally into later SQL, for example "50" becomes
		// TOP 50 on sql2k or ROWNUM <= 50 on Oracle.
		this.search_limit = Integer.parseInt(limit);
		Categories.dataDb().debug("setting search limit to " + limit);
	}

	/** Prepared as it is, this method should be called only once when
	 * the caller is done with it. */
	public void close()
	throws java.sql.SQLException
	{
		// The connection is closed before the statements it created, and the instance cannot run
		// queries afterwards.
		this.conn.close();
		if (this.stmt           != null) this.stmt.close();
		if (this.loc_prop_id_next  != null) this.loc_prop_id_next.close();
		if (this.add_loc_prop_def != null) this.add_loc_prop_def.close();
		if (this.add_loc_prop_str != null) this.add_loc_prop_str.close();
		if (this.update_loc_prop_def != null) this.update_loc_prop_def.close();
		if (this.update_loc_prop_str != null) this.update_loc_prop_str.close();
		if (this.delete_loc_prop_def != null) this.delete_loc_prop_def.close();
		if (this.delete_loc_prop_str != null) this.delete_loc_prop_str.close();
		if (this.delete_loc_prop_str1 != null) this.delete_loc_prop_str1.close();
		if (this.in_loc_prop_def != null) this.in_loc_prop_def.close();
		if (this.in_loc_prop_str != null) this.in_loc_prop_str.close();
		if (this.in_loc_prop_str1 != null) this.in_loc_prop_str1.close();
		// Nulling the fields makes the null checks above skip these statements on a later call.
		this.stmt           = null;
		this.loc_prop_id_next  = null;
		this.add_loc_prop_def = null;
		this.add_loc_prop_str = null;
		this.update_loc_prop_def = null;
		this.update_loc_prop_str = null;
		this.delete_loc_prop_def = null;
		this.delete_loc_prop_str = null;
		this.delete_loc_prop_str1 = null;
		this.in_loc_prop_def = null;
		this.in_loc_prop_str = null;
		this.in_loc_prop_str1 = null;
	}

	private void buildTrueResult()
	{
		if (m_trueResult != null) return;
		appendDtd(m_trueResult, "boolean");
		m_trueResult.append(XML.asStartTag("boolean"));
		m_trueResult.append(XML.asEmptyTag("true"));
		m_trueResult.append(XML.asEndTag("boolean"));
	}

	private void buildFalseResult()
	{
		if (m_falseResult != null) return;
		appendDtd(m_falseResult, "boolean");
		m_falseResult.append(XML.asStartTag("boolean"));
		m_falseResult.append(XML.asEmptyTag("false"));
		m_falseResult.append(XML.asEndTag("boolean"));
	}

	/** Execute a ping request; the element text tells whether to ask the database. */
	public String executePing(Element e)
	throws SQLException {
		// Boolean.valueOf is true only for the text "true" in any letter case, so any other text,
		// including "yes", gives the local clock branch. A request with no child node throws
		// NullPointerException.
		return executePing(Boolean.valueOf(e.getFirstChild().getNodeValue()).booleanValue());
	}

	protected String executePing(boolean withConnection)
	throws SQLException {
	StringBuffer sb = new StringBuffer();
	Statement stmt = null;
	ResultSet result_set = null;
	
	appendDtd(sb, "string");
	sb.append("<string>");
	// With the flag set, the database clock is read through a throwaway Statement; otherwise the
	// JVM's current Date is formatted with Date.toString().
	if (withConnection) {
	    stmt = this.conn.createStatement();
	    // SQL Server reads its clock with getdate(), and every other target is sent Oracle's
	    // SYSDATE FROM DUAL form.
	    if (sqlTarget().equals("sql2k")) {
	    	result_set = stmt.executeQuery("select getdate()");
	    }
			else {
		    	result_set = stmt.executeQuery("SELECT SYSDATE FROM DUAL");
			}
	    // One row is expected, but all rows are appended back to back inside the single string
	    // element.
	    while ( result_set.next() ) {sb.append(result_set.getString(1));}
	    result_set.close();
	    stmt.close();
	    }
	else {sb.append((new Date()).toString());}
	sb.append("</string>");
	return sb.toString();
	}

	//  -----------------------------------
	//   P R E P A R E   S Q L  S T R I N G S  
	//  -----------------------------------

	private void buildPreparedStatements()
	throws java.sql.SQLException
	{

		String sql;

		// The sequence statement exists only on Oracle, so getNextLocalPropertyId must not run on
		// other targets, where this field stays null.
		if (sqlTarget().equals("oracle")) {loc_prop_id_next   = conn.prepareStatement("SELECT dl_local_property_def_seq.nextval FROM dual ");}

		// On sql2k only four columns are named and the other columns are left to the database. Any
		// other target uses a seven-value positional insert whose bind order is set in
		// executeAddLocalPropertyDef1.
		if (sqlTarget().equals("sql2k")) {
			sql = new StringBuffer()
			.append("INSERT INTO dl_local_property_def ")
			.append("(name,namespace_id,rng_gid,contains_index) ")
			.toString();
			sql = new StringBuffer().append(sql).append("VALUES(?,?,?,?)").toString();
		}
		else {
			sql = "INSERT INTO dl_local_property_def VALUES(?,?,?,?,?,?,?)";
		}

		add_loc_prop_def     = conn.prepareStatement(sql);
		// Positional insert bound as (con_gid, prop_gid, value) by executeAddLocalPropertyConcept,
		// so the bind order must follow the table's column order.
		sql = "INSERT INTO dl_local_property_str VALUES(?,?,?)";
		add_loc_prop_str     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append("UPDATE dl_local_property_def ")
		.append(" SET name = ? ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" WHERE name = ? ")
		.toString();
		// Renames a definition by exact name: parameter 1 is the new name and parameter 2 the old
		// one.
		update_loc_prop_def     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append("UPDATE dl_local_property_str ")
		.append(" SET prop_gid = ?, value = ?, con_gid = ? ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" WHERE prop_gid = ? ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" AND value = ? ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" AND con_gid = ? ")
		.toString();
		// Parameters 1 to 3 carry the new prop_gid, value and con_gid, and parameters 4 to 6
		// identify the old row by the same three columns.
		update_loc_prop_str     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append(" DELETE FROM dl_local_property_str ")
		.append(" WHERE dl_local_property_str.prop_gid = ? ")
		.toString();
		// Removes every value row of one property; executeDeleteLocalPropertyDef1 uses it before
		// the definition itself is deleted.
		delete_loc_prop_str1     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append(" DELETE FROM dl_local_property_str ")
		.append(" WHERE con_gid = ? ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" AND prop_gid = ? ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" AND value = ? ")
		.toString();
		// Bind order is con_gid, prop_gid, value, which differs from the insert's column order.
		delete_loc_prop_str     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append("SELECT id ")
		.append(" FROM dl_local_property_def ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" WHERE name = ? ")
		.toString();
		// Existence probe for a definition name; only whether a row comes back is used, not the
		// id.
		in_loc_prop_def     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append("SELECT dl_local_property_str.con_gid ")
		.append(" FROM dl_local_property_str ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" WHERE con_gid = ?")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" AND prop_gid = ?")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" AND value = ?")
		.toString();
		// Bind order is con_gid, prop_gid, value, matching the setters in the three-argument
		// isInLocalPropertyStr.
		in_loc_prop_str     = conn.prepareStatement(sql);
		sql = new StringBuffer()
		.append("SELECT dl_local_property_str.con_gid ")
		.append(" FROM dl_local_property_str ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" WHERE prop_gid = ? ")
		.toString();
		// Existence probe for any value row of one property, used to decide whether a cascade
		// delete is needed.
		in_loc_prop_str1     = conn.prepareStatement(sql);

	}	

	/**
	 * Counts the namespace rows as it reads them. With zero rows the sentinel stays in place; with
	 * one row its gid is stored; a second row logs an error and restores the sentinel.
	 */
	private void setNamespaceId()
	  throws SQLException
	{
	  int count = 0;
	  String sql = "SELECT dl_namespace.gid";
	  sql = new StringBuffer()
	    .append(sql)
	    .append(" FROM dl_namespace ")
	    .toString();
	  Statement stmt = conn.createStatement();
	  ResultSet resultSet = stmt.executeQuery(sql);
	  while (resultSet.next()) {
	    count ++;
	    // The check runs before reading the row, so a second row is never stored, even briefly,
	    // and the loop stops there.
	    if (count >= 2) { 
	      Categories.dataDb().error("there are more than one namespace id in dl_namespace table.");
	      this.namespace_id = multOrNoNsId();
	      break;}
	    int iNamespaceId = resultSet.getInt(1);
	    this.namespace_id = iNamespaceId;
	  }
	  resultSet.close();
	  stmt.close();
	}	

	/**
	 * The value -1 is used both as the initial namespace id and as the marker for "zero or several
	 * namespaces".
	 */
	protected int multOrNoNsId()
	{
	  return -1;
	}
	//  =======================================================
	//   S E A R C H 
	//  =======================================================  

	/** Execute a Search, for a properties of type LOCAL 
	 *  and for values of type STRING.
	 */
	public String executeSearch(Element e)
	throws java.sql.SQLException, XMLException
	{
		// The casts assume that the first two child nodes are elements: the target comes first and
		// the search value second. Whitespace text between tags would cause a ClassCastException.
		NodeList nl = e.getChildNodes();
		Element e_target = (Element) nl.item(0);
		Element e_value  = (Element) nl.item(1);
		// DOM getAttribute returns an empty string, not null, when the attribute is absent, so a
		// missing type gives an equality search.
		Object o_type = e.getAttribute("type");
		return executeSearch(e_target,e_value,o_type);
	}

	/** Execute a Search on a local property value,
	 *  for comparisons of '=' or 'CONTAINING'.
	 */
	protected String executeSearch(Element e_target, Element e_value, Object o_type)
	throws java.sql.SQLException, XMLException
	{
		String sql = "";

		// default value is equal
		boolean contains = false;

		// Only the word CONTAINING, in any letter case, selects the token search; every other type
		// value compares with LIKE on the whole value.
		if ( o_type != null && o_type instanceof String ) {
			if ( ( (String)o_type).toUpperCase().equals("CONTAINING") ) {
				contains = true;
			}
		}

		// The value is upper-cased here because the equality query compares against UPPER(value).
		String d1 = e_value.getFirstChild().getNodeValue().toUpperCase();

		if (contains) {
			// The token search normalises the text here and again inside buildContainIndexQuery,
			// there with the flag set to false.
			d1 = SQL.toContainsNormalForm(d1,true);
		}
		else {
			// escape if equal comp and percent, underscore or backslash
			if ( (d1.indexOf("%") >= 0) ||
					(d1.indexOf("_") >= 0) ||
					(d1.indexOf("\\")>= 0) ) {
				// Escaping SQL's LIKE wildcards keeps a literal %, _ or backslash from matching
				// other text under the ESCAPE clause added below.
				d1 = escapes(d1,"%_\\");
			}
		}

		// asterisks shift to percents
		if (d1.indexOf("*") >= 0) {
			// Asterisks are turned into wildcards after the escaping above, so they stay
			// unescaped. For example "HEART*" becomes "HEART%" and matches any value starting with
			// HEART.
			d1 = d1.replace('*','%');
		}

		// on sql2k the open bracket needs escaping
		if (sqlTarget().equals("sql2k") && d1.indexOf("[") >= 0) { 
			// On SQL Server, LIKE treats [ as the start of a character class, so it has to be
			// escaped there.
			d1 = sqlLeftBracketEscape(d1);
		}

		String title = e_target.getTagName().toUpperCase();
		if (title.equals("LOCALPROPERTY")) {
			PreparedStatement ps = null;
			// The target text is parsed as the property key compared with prop_gid; non-numeric
			// text throws NumberFormatException.
			int d2 = Integer.parseInt(e_target.getFirstChild().getNodeValue());
			if (contains) {
				ps = buildContainIndexQuery(d1,d2);
			}
			else {
				String empstring = "";
				// SQL Server limits rows with TOP n inside the select, while Oracle wraps the
				// query and filters on ROWNUM below.
				if (sqlTarget().equals("sql2k")) {
				    sql = new StringBuffer().append(empstring)
					.append("SELECT DISTINCT TOP ")
					.append(this.search_limit)
					.toString();
				    sql = new StringBuffer().append(sql)
					.append(" dl_concept.name, ")
					.append("dl_concept.id, dl_concept.code")
					.toString();
				}
				else {
					sql = new StringBuffer().append(empstring)
					.append("SELECT * FROM ( ")
					.toString();
				    sql = new StringBuffer().append(sql)
					.append("SELECT DISTINCT ")
					.append("dl_concept.name, ")
					.append("dl_concept.id, dl_concept.code ")
					.toString();
				}
				sql = new StringBuffer().append(sql)
				.append("  FROM dl_concept, dl_local_property_str ")
				.toString();
				sql = new StringBuffer().append(sql)
				.append(" WHERE dl_concept.gid = dl_local_property_str.con_gid ")
				.toString();
				sql = new StringBuffer().append(sql)
				.append("   AND dl_local_property_str.prop_gid = ? ")
				.toString();
				// The Java literal '\\' produces a single backslash in the SQL, matching the
				// escape character used by escapes().
				sql = new StringBuffer().append(sql)
				.append("   AND UPPER(dl_local_property_str.value) LIKE ? ")
				.append("ESCAPE '\\'")
				.toString();
				// This closes the "SELECT * FROM (" opened for Oracle, applying the limit to rows
				// already made distinct.
				if (sqlTarget().equals("oracle")) {
				    sql = new StringBuffer().append(sql)
					.append(" ) ")
					.append("WHERE ROWNUM <= ")
					.append(this.search_limit)
					.append(" ")
					.toString();
				}
				ps = conn.prepareStatement(sql);
				ps.setInt(1,d2);
				ps.setString(2,d1);
			}
			// The statement is prepared per call, so it is closed here once executeConceptQuery
			// has read its results.
			String answer = executeConceptQuery(ps,false);
			ps.close();
			return answer;
		}
		else {
			throw new XMLException("unrecognized target",e_target);
		}
	}

	/**
	 * Builds a self-join with one alias of ns1 per whitespace-separated token. All aliases must
	 * share the same vid and prop_gid, and each token is matched as a prefix. The caller must
	 * close the returned statement.
	 */
	public PreparedStatement buildContainIndexQuery(String d1, int d2)
	throws java.sql.SQLException
	{
		String queryString = SQL.toContainsNormalForm(d1,false);

		// StringTokenizer splits on whitespace, so "HEART ATTACK" gives two tokens and two
		// aliases, t0 and t1.
		StringTokenizer st = new StringTokenizer(queryString);
		Vector v_tok = new Vector();

		while(st.hasMoreTokens()) {
			v_tok.addElement(st.nextToken());
		}

		String empstring = "";
		String sql;
		if (sqlTarget().equals("sql2k")) {
		    sql = new StringBuffer().append(empstring)
			.append("SELECT DISTINCT TOP ")
			.append(this.search_limit)
			.toString();
		    sql = new StringBuffer().append(sql)
			.append(" dl_concept.name, ")
			.append("dl_concept.id, dl_concept.code")
			.toString();
		}
		else {
			sql = new StringBuffer().append(empstring)
			.append("SELECT * FROM ( ")
			.toString();
		    sql = new StringBuffer().append(sql)
			.append("SELECT DISTINCT ")
			.append("dl_concept.name, ")
			.append("dl_concept.id, dl_concept.code ")
			.toString();
		}
		sql = new StringBuffer().append(sql)
		.append("  FROM dl_concept")
		.toString();

		// The loop adds ", ns1 t0", ", ns1 t1" and so on after dl_concept, one per token.
		for (int i=0; i < v_tok.size(); i++) {
			sql = new StringBuffer().append(sql)
			.append(", ns1 ")
			.append("t")
			.append(i)
			.toString();
		}

		// Only the first alias is joined to the concept; the others reach it through the vid chain
		// built below.
		sql = new StringBuffer().append(sql)
		.append(" WHERE ")
		.append(" t0.con_gid = dl_concept.gid ")
		.toString();

		for (int i=0; i < v_tok.size(); i++) {
			if (i != 0) {
				// Linking alias i to alias i-1 by vid makes all tokens match inside the same
				// indexed value rather than across different values of the concept.
				int j = i - 1;
				sql = new StringBuffer().append(sql)
				.append(" AND ")
				.append("t")
				.append(i)
				.append(".vid = ")
				.append("t")
				.append(j)
				.append(".vid ")
				.toString();
			}
			// The property key is an int and is inlined directly into the SQL, while token text is
			// always bound as a parameter.
			sql = new StringBuffer().append(sql)
			.append(" AND ")
			.append("t")
			.append(i)
			.append(".prop_gid = ")
			.append(d2)
			.append(" ")
			.toString();
		    sql = new StringBuffer().append(sql)
			.append(" AND ")
			.append("t")
			.append(i)
			.append(".token LIKE ? ")
			.toString();
		}

		if (sqlTarget().equals("oracle")) {
		    sql = new StringBuffer().append(sql)
			.append(" ) ")
			.append("WHERE ROWNUM <= ")
			.append(this.search_limit)
			.append(" ")
			.toString();
		}

		PreparedStatement ps = conn.prepareStatement(sql);
		// each token is matched as a prefix
		for (int i=0; i < v_tok.size(); i++) {
			// Parameter i+1 belongs to alias t<i>; with the two-token example the binds are
			// "HEART%" and "ATTACK%".
			ps.setString(i + 1, v_tok.elementAt(i) + "%");
		}
		return ps;
	}


	//  -----------------------
	//   A B S T R A C T   SQL
	//  -----------------------	

	protected String executeConceptQuery(
			PreparedStatement ps,
			boolean returnOneResult)
	throws SQLException {
		// Callers of this form always get the XML prolog in front of the result.
		return executeConceptQuery(ps, returnOneResult, true);
	}


	/** Executes a query with a concept result. */
	protected String executeConceptQuery(
			PreparedStatement ps,
			boolean returnOneResult,
			boolean useXmlProlog)
	throws SQLException {

		// The result set must return name, id and code in that column order. In list mode the rows
		// are wrapped in concepts; in single mode the first row is written as a bare concept.
		StringBuffer sb = new StringBuffer(10000);
		if (useXmlProlog) {
			if (returnOneResult) {appendDtd(sb, "concept");}
			else                 {appendDtd(sb, "concepts");}
		}
		// In list mode an empty result still produces an empty concepts wrapper, not a null
		// document.
		if (!returnOneResult) {sb.append("<concepts>");}
		ResultSet rs = ps.executeQuery();
		String name = null;
		int id      = 0;
		String code = null;
		boolean hadNoResult = true;
		while (rs.next()) {
			hadNoResult = false;
			name = rs.getString(1);
			id   = rs.getInt(2);
			code = rs.getString(3);
			sb.append("<concept>");
			sb.append("<name>");  sb.append(XML.asValue(name)); sb.append("</name>");
			sb.append("<id>");    sb.append(id);                sb.append("</id>");
			sb.append("<code>");  sb.append(code);              sb.append("</code>");
			sb.append("</concept>");
			// Single mode stops after the first row, so any further matches are ignored.
			if (returnOneResult) break;
		}
		if (!returnOneResult) {sb.append("</concepts>");}
		// In single mode with no row, the buffer is replaced by a null document carrying its own
		// prolog.
		if (returnOneResult && hadNoResult)
			{sb = new StringBuffer(); appendDtd(sb, "null"); sb.append(XML.asEmptyTag("null"));}
		// Only the result set is closed; the statement belongs to the caller.
		rs.close();
		return sb.toString();
	}

	/** Executes a query with a localPropertyType result. */
	protected String executeLocalPropertyTypeQuery(String sql, boolean returnOneResult)
	throws SQLException {

		// Wraps the string form in a statement that the finally block closes even when the query
		// throws.
		PreparedStatement stm_new = conn.prepareStatement(sql);
		try {
			return executeLocalPropertyTypeQuery(stm_new, returnOneResult);
		}
		finally {
			stm_new.close();
		}
	}

	/**
	 * Reads name, id and code rows. Unlike executeConceptQuery, an empty result gives a null
	 * document in list mode too.
	 */
	private String executeLocalPropertyTypeQuery(PreparedStatement ps, boolean returnOneResult)
	throws SQLException {

		StringBuffer sb = new StringBuffer(10000);
		if (returnOneResult) {appendDtd(sb, "localPropertyType");}
		else                 {appendDtd(sb, "localPropertyTypes");}
		if (!returnOneResult) {sb.append("<localPropertyTypes>");}

		ResultSet rs = ps.executeQuery();
		// The first row is consumed by this test, so the do-while below must handle it before
		// calling next() again.
		if ( !rs.next() ) {
			StringBuffer sb1 = new StringBuffer();
			appendDtd(sb1, "null");
			sb1.append(XML.asEmptyTag("null"));
			rs.close();
			return sb1.toString();
		}
		do {
			String name = rs.getString(1);
			int id      = rs.getInt(2);
			String code = rs.getString(3);
			sb.append("<localPropertyType>");
			sb.append("<name>");  sb.append(XML.asValue(name)); sb.append("</name>");
			sb.append("<id>");    sb.append(id);                sb.append("</id>");
			sb.append("<code>");  sb.append(code);              sb.append("</code>");
			sb.append("</localPropertyType>");
			// Single mode stops after the first row, even if the lookup matched several
			// definitions.
			if (returnOneResult) break;
		} while (rs.next());
		if (!returnOneResult) {sb.append("</localPropertyTypes>");}
		rs.close();
		return sb.toString();
	}

	/** Execute and return localPropertyType fetch request. */
	public String executeFetchType(Element e)
	throws java.sql.SQLException, XMLException
	{
		// The first child must be an element, such as a localPropertyType tag; a leading text node
		// fails the cast.
		Element e1 = (Element)e.getFirstChild();
		return executeFetchType1(e1);
	}

	/** Execute and return localPropertyType by id, name, or code fetch request. */
	protected String executeFetchType1(Element e1)
	throws java.sql.SQLException, XMLException
	{
		// Note: e1 text is implicitly assumed to have type==string here,
		//  even when passed an integer to compare to an integer.
		String empstring = "";
		String sql;
		String d1 = null; // assume unused or empty tag
		// store any first contained string for the target
		if ( e1.hasChildNodes() ) {
			// Only the first child node's text is used; an empty tag leaves d1 null.
			d1 = e1.getFirstChild().getNodeValue();
		}

		// The value attribute selects the lookup column: NAME, ID, CODE or ALL. A missing
		// attribute is an empty string and ends in the "unrecognized value" exception.
		String d4 = e1.getAttribute("value").toUpperCase();

		String title = e1.getTagName().toUpperCase();
		if (title.equals("LOCALPROPERTYTYPE")) {
			// start assuming just one result requested and change otherwise
			boolean returnOneResult = true;
			boolean bindValue = false;
			// next select specific target column depending on 'value'
			sql = new StringBuffer().append(empstring)
			.append("SELECT dl_local_property_def.name, ")
			.append("dl_local_property_def.id, ")
			.append("dl_local_property_def.code ")
			.toString();
			sql = new StringBuffer()
			.append(sql)
			.append("  FROM dl_local_property_def ")
			.toString();
			// Names and codes are bound as parameters; only the numeric id is written into the SQL
			// text.
			if ( d4.equals("NAME") ) {
				sql = new StringBuffer()
				.append(sql)
				.append(" WHERE dl_local_property_def.name = ?")
				.toString();
				bindValue = true;
			}
			else if ( d4.equals("ID") ) {
				// The id is parsed and re-rendered, so only a valid int reaches the SQL; an empty
				// tag gives "= null", which matches no row and yields the null document.
				sql = new StringBuffer()
				.append(sql)
				.append(" WHERE dl_local_property_def.id = ")
				.append(d1 == null ? "null" : String.valueOf(Integer.parseInt(d1)))
				.toString();
			}
			else if ( d4.equals("CODE") ) {
				sql = new StringBuffer()
				.append(sql)
				.append(" WHERE dl_local_property_def.code = ?")
				.toString();
				bindValue = true;
			}
			else if ( d4.equals("ALL") ) {
				// ALL adds no WHERE clause and switches to list mode, returning every definition.
				returnOneResult = false;
			}
			else {
				throw new XMLException("unrecognized value",e1);
			}

			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				// bindValue is set only by the NAME and CODE branches; the other shapes have no
				// placeholder.
				if (bindValue) ps.setString(1,d1);
				return executeLocalPropertyTypeQuery(ps,returnOneResult);
			}
			finally {
				ps.close();
			}
		}
		else {
			throw new XMLException("unrecognized target",e1);
		}
	}

	/** Execute and return localProperty fetch request. */
	protected String executeLocalPropertyQuery(String sql, boolean returnOneResult)
	throws SQLException {

		// The SQL is run as given through a plain Statement, so callers must build it only from
		// values already parsed or resolved.
		StringBuffer sb = new StringBuffer(10000);
		if (returnOneResult) {appendDtd(sb, "localProperty");}
		else                 {appendDtd(sb, "localProperties");}
		if (!returnOneResult) {sb.append("<localProperties>");}

		// The result set must return the definition name and then the string value.
		Statement stm_new = conn.createStatement();
		ResultSet rs = stm_new.executeQuery(sql);
		// An empty result gives a null document instead of an empty wrapper, and the Statement is
		// closed on this path as well.
		if ( !rs.next() ) { 
			StringBuffer sb1 = new StringBuffer();
			appendDtd(sb1, "null");
			sb1.append(XML.asEmptyTag("null"));
			rs.close();
			stm_new.close(); 
			return sb1.toString();
		}
		do {
			String name = rs.getString(1);
			String str  = rs.getString(2);
			sb.append("<localProperty>");
			sb.append("<name>");  sb.append(XML.asValue(name)); sb.append("</name>");
			sb.append("<string>");  sb.append(XML.asValue(str)); sb.append("</string>");
			sb.append("</localProperty>");
			if (returnOneResult) break;
		} while (rs.next());
		if (!returnOneResult) {sb.append("</localProperties>");}
		rs.close();
		stm_new.close();
		return sb.toString();
	}

	/** Execute and return local property fetch request. */
	public String executeFetchLocalProperty(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		// The first child must be an element, a concept tag, whose text and value attribute pick
		// the concept.
		Element e = (Element) e_o.getFirstChild();
		Categories.dataDb().debug("FETCH LOCAL PROPERTY: " + e.getNodeValue());
		return executeFetchLocalProperty1(e);
	}

	/** Execute and return local properties for one concept. */
	protected String executeFetchLocalProperty1(Element e)
	throws java.sql.SQLException, XMLException
	{

		String empstring = "";
		String sql = "";
		String d1 = null;

		if ( e.hasChildNodes() ) {
			d1 = e.getFirstChild().getNodeValue();
		}

		String d4 = e.getAttribute("value").toUpperCase();

		String title = e.getTagName().toUpperCase();

		if (title.equals("CONCEPT")) {
			sql = new StringBuffer().append(empstring)
			.append("SELECT dl_local_property_def.name, ")
			.append("dl_local_property_str.value ")
			.toString();
			sql = new StringBuffer()
			.append(sql)
			.append("  FROM dl_local_property_def, dl_local_property_str ")
			.toString();
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE ")
			.append("dl_local_property_def.gid = dl_local_property_str.prop_gid ")
			.toString();
			// Only ID lookups are supported. The gid of the concept with that id is compared with
			// con_gid of the value rows.
			if ( d4.equals("ID") ) {
				// The concept id is resolved to its gid first. A missing concept gives -1, so no
				// value rows match and the null document comes back.
				sql = new StringBuffer()
				.append(sql)
				.append(" AND dl_local_property_str.con_gid = ")
				.append(d1 == null ? "null" : String.valueOf(getConceptGid(d1,d4)))
				.toString();
			}
			else {
				throw new XMLException("unrecognized value",e);
			}
			// List mode is used because one concept can carry many property values.
			return executeLocalPropertyQuery(sql, false);
		}
		else {
			throw new XMLException("unrecognized target",e);
		}
	}

	/** Execute and return concept fetch request. */
	public String executeFetchConcept(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		Element e = (Element) e_o.getFirstChild();
		Categories.dataDb().debug( "FETCH CONCEPT: " + e.getNodeValue() );
		return executeFetchConcept1(e);
	}

	/** Execute and return concept by local properties fetch request. */
	protected String executeFetchConcept1(Element e)
	throws java.sql.SQLException, XMLException
	{
		String empstring = "";
		String sql;

		String title = e.getTagName().toUpperCase();

		// The query takes no condition from e. It lists every concept that has at least one value
		// row, and no search limit is applied.
		if (title.equals("BYLOCALPROPERTY")) {
			sql = new StringBuffer().append(empstring)
			.append("SELECT DISTINCT dl_concept.name, ")
			.append("dl_concept.id, dl_concept.code ")
			.toString();
			sql = new StringBuffer()
			.append(sql)
			.append("  FROM dl_concept, dl_local_property_str ")
			.toString();

			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE ")
			.append("dl_concept.gid = dl_local_property_str.con_gid ")
			.toString();

			// Each call prepares a new statement, which is closed here once the XML has been
			// built.
			PreparedStatement ps = conn.prepareStatement(sql);
			String xml = executeConceptQuery(ps,false);
			ps.close();
			return xml;
		}
		else {
			throw new XMLException("unrecognized target",e);
		}
	}

	/** Execute and return add a new local propety definition request. */
	public String executeAddLocalPropertyDef(Element e_o)
	throws java.sql.SQLException, DataStoreStateException, XMLException
	{
		// The first child must be an element whose tag name selects the operation and whose text
		// is the new definition name.
		Element e = (Element) e_o.getFirstChild();
		Categories.dataDb().debug( "ADD LOCAL PROPERTY DEF: " + e.getNodeValue() );
		return executeAddLocalPropertyDef1(e);
	}

	/** Execute and return add a new local propety definition request. */
	protected String executeAddLocalPropertyDef1(Element e)
	throws java.sql.SQLException, DataStoreStateException, XMLException
	{
		String name = null;
		if ( e.hasChildNodes() ) {
			name = e.getFirstChild().getNodeValue();
		}

		String title = e.getTagName().toUpperCase();
		if (title.equals("NAME")) {
			// a definition with the same name already exists
			if ( isInLocalPropertyDef(name) ) {
				return LinkDb.createBoolean("false");
			}

			// Inserting is refused with a DataStoreStateException when construction found no
			// namespace or several.
			if (this.namespace_id == multOrNoNsId()) 
				throw new DataStoreStateException("0 or 2+ namespace ids found.  (only 1 allowed)");

			// On sql2k only name, namespace and the two flag-like values are bound. The other
			// target gets a sequence id, placed in both of the first two positions, and a code
			// derived from it.
			if (sqlTarget().equals("sql2k")) {		
				add_loc_prop_def.setString(1,name);
				add_loc_prop_def.setInt(2,this.namespace_id);
				add_loc_prop_def.setString(3,String.valueOf(0));
				add_loc_prop_def.setString(4,"F");
			}
			else {
				// On Oracle this draws from the sequence; a sequence that returns no row gives -1,
				// which would be stored as the id.
				int nextId = getNextLocalPropertyId();
				// code of dl_local_property_def will related with the next id
				String nextCode = "LP" + Integer.toString(nextId);

				// For example, a sequence value of 42 binds 42, 42, "LP42", then the name,
				// namespace id, "0" and "F".
				add_loc_prop_def.setInt(1,nextId);
				add_loc_prop_def.setInt(2,nextId);
				add_loc_prop_def.setString(3,nextCode);
				add_loc_prop_def.setString(4,name);
				add_loc_prop_def.setInt(5,this.namespace_id);
				add_loc_prop_def.setString(6,String.valueOf(0));
				add_loc_prop_def.setString(7,"F");
			}

			if (add_loc_prop_def.executeUpdate() > 0) {
				return LinkDb.createBoolean("true");
			}
			else {
				return LinkDb.createBoolean("false");
			}
		}
		else {
			throw new XMLException("unrecognized target",e);
		}
	}

	/** Execute and return add a new localPropetyConcept request */
	public String executeAddLocalPropertyConcept(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		// The children must be three elements in a fixed order: the property type, the value text
		// and the concept. A text node between them fails the cast.
		NodeList nl = e_o.getChildNodes();
		Element e1 = (Element) nl.item(0);
		Element e2 = (Element) nl.item(1);
		Element e3 = (Element) nl.item(2);
		String d1 = null; // assume unused or empty tag
		String d2 = null; // assume unused or empty tag

		String d3 = null; // assume unused or empty tag
		String d4 = null; // assume unused or empty tag
		String d5 = null; // assume unused or empty tag

		int did1 = -1;
		int did3 = -1;

		if ( e1.hasChildNodes() && e2.hasChildNodes()
				&& e3.hasChildNodes() ) {
			d1 = e1.getFirstChild().getNodeValue();
			d2 = e2.getFirstChild().getNodeValue();
			d3 = e3.getFirstChild().getNodeValue();


			// The value attributes of the first and third elements say how to resolve them: NAME,
			// CODE or ID. Any other key makes the lookup return -1.
			d4 = e1.getAttribute("value").toUpperCase();
			d5 = e3.getAttribute("value").toUpperCase();

			String title1 = e1.getTagName().toUpperCase();
			String title2 = e2.getTagName().toUpperCase();
			String title3 = e3.getTagName().toUpperCase();
			if (title1.equals("LOCALPROPERTYTYPE") && title2.equals("LOCALPROPERTYVALUE") && title3.equals("CONCEPT")) {
				// The definition's id column is what gets stored as prop_gid in the value table.
				did1 = getLocalPropertyId(d1,d4);
				did3 = getConceptGid(d3,d5);
			}
			else {
				throw new XMLException("unrecognized target",e_o);
			}
		}
		else {
			throw new XMLException("expected three targets",e_o);
		}

		// If the record has same value with above values,
		//so shows error message
		if ( isInLocalPropertyStr(did1,d2,did3) ||
				did1 == -1 || d2 == null || did3 == -1 ) {
			// Reached when the same (property, value, concept) row already exists or when either
			// lookup found nothing. The existence query runs first, even with -1 keys.
			return LinkDb.createBoolean("false");
		}

		// Binds follow the positional insert: concept gid, then property id, then the value text.
		add_loc_prop_str.setInt(1,did3);
		add_loc_prop_str.setInt(2,did1);
		add_loc_prop_str.setString(3,d2);
		if (add_loc_prop_str.executeUpdate() > 0) {
			return LinkDb.createBoolean("true");
		}
		else {
			return LinkDb.createBoolean("false");
		}
	}

	/** Execute and return udpate local property definition request */
	public String executeUpdateLocalPropertyDef(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		// Exactly two element children are expected: OLDNAME, then NEWNAME, both with text.
		NodeList nl = e_o.getChildNodes();
		Element e1 = (Element) nl.item(0);
		Element e2 = (Element) nl.item(1);
		String d1 = null; // assume unused or empty tag
		String d2 = null; // assume unused or empty tag

		if ( e1.hasChildNodes() && e2.hasChildNodes() ) {
			d1 = e1.getFirstChild().getNodeValue();
			d2 = e2.getFirstChild().getNodeValue();

			String title1 = e1.getTagName().toUpperCase();
			String title2 = e2.getTagName().toUpperCase();
			if (title1.equals("OLDNAME") && title2.equals("NEWNAME")) {
				// the old name must exist and the new name must not
				if ( !isInLocalPropertyDef(d1) || isInLocalPropertyDef(d2) ) {
					return LinkDb.createBoolean("false");
				}
			}
			else {
				throw new XMLException("unrecognized target",e_o);
			}
		}
		else {
			throw new XMLException("excepted two targets",e_o);
		}

		// Parameter 1 is the new name and parameter 2 the old one, matching the UPDATE's SET and
		// WHERE order.
		update_loc_prop_def.setString(1,d2);
		update_loc_prop_def.setString(2,d1);
		if (update_loc_prop_def.executeUpdate() > 0) {
			return LinkDb.createBoolean("true");
		}
		else {
			return LinkDb.createBoolean("false");
		}
	}

	/** Execute and return update local property concept request */
	public String executeUpdateLocalPropertyConcept(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		// Six element children are expected in a fixed order: old and new property, old and new
		// value, and old and new concept.
		NodeList nl = e_o.getChildNodes();
		Element e1 = (Element) nl.item(0);
		Element e2 = (Element) nl.item(1);
		Element e3 = (Element) nl.item(2);
		Element e4 = (Element) nl.item(3);
		Element e5 = (Element) nl.item(4);
		Element e6 = (Element) nl.item(5);

		String d1 = null; // assume unused or empty tag
		String d2 = null; // assume unused or empty tag
		String d3 = null; // assume unused or empty tag
		String d4 = null; // assume unused or empty tag
		String d5 = null; // assume unused or empty tag
		String d6 = null; // assume unused or empty tag

		String d_type1 = null; // assume unused or empty tag
		String d_type2 = null; // assume unused or empty tag

		String d_target5 = null; // assume unused or empty tag
		String d_target6 = null; // assume unused or empty tag

		int did1 = -1;
		int did2 = -1;
		int did5 = -1;
		int did6 = -1;

		if ( e1.hasChildNodes() && e2.hasChildNodes()
				&& e3.hasChildNodes() && e4.hasChildNodes()
				&& e5.hasChildNodes() && e6.hasChildNodes() ) {
			d1 = e1.getFirstChild().getNodeValue();
			d2 = e2.getFirstChild().getNodeValue();
			d3 = e3.getFirstChild().getNodeValue();
			d4 = e4.getFirstChild().getNodeValue();
			d5 = e5.getFirstChild().getNodeValue();
			d6 = e6.getFirstChild().getNodeValue();

			// Only the property and concept tags use their value attribute; the two value tags are
			// taken as literal text.
			d_type1 = e1.getAttribute("value").toUpperCase();
			d_type2 = e2.getAttribute("value").toUpperCase();
			d_target5 = e5.getAttribute("value").toUpperCase();
			d_target6 = e6.getAttribute("value").toUpperCase();

			String title1 = e1.getTagName().toUpperCase();
			String title2 = e2.getTagName().toUpperCase();
			String title3 = e3.getTagName().toUpperCase();
			String title4 = e4.getTagName().toUpperCase();
			String title5 = e5.getTagName().toUpperCase();
			String title6 = e6.getTagName().toUpperCase();
			if (title1.equals("OLDLOCALPROPERTY") && title2.equals("NEWLOCALPROPERTY")
					&& title3.equals("OLDLOCALPROPERTYVALUE") && title4.equals("NEWLOCALPROPERTYVALUE")
					&& title5.equals("OLDCONCEPT") && title6.equals("NEWCONCEPT")) {
				// Each side is resolved on its own, so a request can move a value to another
				// property, another concept, or both.
				did1 = getLocalPropertyId(d1,d_type1);
				did2 = getLocalPropertyId(d2,d_type2);
				did5 = getConceptGid(d5,d_target5);
				did6 = getConceptGid(d6,d_target6);
			}
			else {
				throw new XMLException("unrecognized target",e_o);
			}
		}
		else {
			throw new XMLException("excepted six targets",e_o);
		}

		// the old record must exist and the new one must not
		if ( !isInLocalPropertyStr(did1,d3,did5) ||
				isInLocalPropertyStr(did2,d4,did6) ||
				d3 == null || d4 == null ||
				did1 == -1 || did2 == -1 || did5 == -1 || did6 == -1 ) {
			return LinkDb.createBoolean("false");
		}

		// The new triple fills parameters 1 to 3 and the old triple parameters 4 to 6, as laid out
		// in buildPreparedStatements.
		update_loc_prop_str.setInt(1,did2);
		update_loc_prop_str.setString(2,d4);
		update_loc_prop_str.setInt(3,did6);
		update_loc_prop_str.setInt(4,did1);
		update_loc_prop_str.setString(5,d3);
		update_loc_prop_str.setInt(6,did5);
		if (update_loc_prop_str.executeUpdate() > 0) {
			return LinkDb.createBoolean("true");
		}
		else {
			return LinkDb.createBoolean("false");
		}
	}

	/** Execute and return delete local propety definition request. */
	public String executeDeleteLocalPropertyDef(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		Element e = (Element) e_o.getFirstChild();
		Categories.dataDb().debug( "DELETE LOCAL PROPERTY DEF: " + e.getNodeValue() );
		return executeDeleteLocalPropertyDef1(e);
	}

	/** Execute and return delete local propety definition request. */
	protected String executeDeleteLocalPropertyDef1(Element e)
	throws java.sql.SQLException, XMLException
	{
		String empstring = "";
		String sql = "";
		String d1 = null; // assume unused or empty tag

		if ( e.hasChildNodes() ) {
			d1 = e.getFirstChild().getNodeValue();
		}

		String d2 = e.getAttribute("value").toUpperCase();

		String d3 = e.getTagName().toUpperCase();

		// The id is resolved before the tag is checked. With value=ID, non-numeric text throws
		// NumberFormatException here, even if the tag is wrong.
		int localPropertyId = getLocalPropertyId(d1, d2);

		if (d3.equals("LOCALPROPERTYTYPE")) {
			// Value rows that point at the definition are deleted first; if they exist but none
			// are removed, the definition is kept and false is returned.
			if (isInLocalPropertyStr(localPropertyId)) {
				if (!deleteLocalPropertyStr(localPropertyId)) {
					return LinkDb.createBoolean("false");
				}
			}

			sql = new StringBuffer().append(empstring)
			.append("DELETE FROM dl_local_property_def ")
			.toString();

			boolean bindValue = false;
			// The same NAME, ID and CODE rules as the fetch apply: text is bound, and the id is
			// parsed into the SQL.
			if ( d2.equals("NAME") ) {
				sql = new StringBuffer()
				.append(sql)
				.append(" WHERE dl_local_property_def.name = ?")
				.toString();
				bindValue = true;
			}
			else if ( d2.equals("ID") ) {
				sql = new StringBuffer()
				.append(sql)
				.append(" WHERE dl_local_property_def.id = ")
				.append(Integer.parseInt(d1))
				.toString();
			}
			else if ( d2.equals("CODE") ) {
				sql = new StringBuffer()
				.append(sql)
				.append(" WHERE dl_local_property_def.code = ?")
				.toString();
				bindValue = true;
			}
			else {
				throw new XMLException("unrecognized value",e);
			}

			// Prepared per call and closed on both result paths; an exception from executeUpdate
			// leaves it open.
			PreparedStatement stmt = conn.prepareStatement(sql);
			if (bindValue) stmt.setString(1,d1);
			if (stmt.executeUpdate() > 0) {
				stmt.close();
				return LinkDb.createBoolean("true");
			}
			else {
				stmt.close();
				return LinkDb.createBoolean("false");
			}
		}
		else {
			throw new XMLException("unrecognized target",e);
		}
	}

	/** Execute and return delete local propety concept request. */
	public String executeDeleteLocalPropertyConcept(Element e_o)
	throws java.sql.SQLException, XMLException
	{
		// The same three-element layout as executeAddLocalPropertyConcept: property type, value
		// text, concept.
		NodeList nl = e_o.getChildNodes();
		Element e1 = (Element) nl.item(0);
		Element e2 = (Element) nl.item(1);
		Element e3 = (Element) nl.item(2);
		String d1 = null; // assume unused or empty tag
		String d2 = null; // assume unused or empty tag

		String d3 = null; // assume unused or empty tag
		String d4 = null; // assume unused or empty tag
		String d5 = null; // assume unused or empty tag

		int did1 = -1;
		int did3 = -1;

		if ( e1.hasChildNodes() && e2.hasChildNodes()
				&& e3.hasChildNodes() ) {
			d1 = e1.getFirstChild().getNodeValue();
			d2 = e2.getFirstChild().getNodeValue();
			d3 = e3.getFirstChild().getNodeValue();

			d4 = e1.getAttribute("value").toUpperCase();
			d5 = e3.getAttribute("value").toUpperCase();

			String title1 = e1.getTagName().toUpperCase();
			String title2 = e2.getTagName().toUpperCase();
			String title3 = e3.getTagName().toUpperCase();
			if (title1.equals("LOCALPROPERTYTYPE") && title2.equals("LOCALPROPERTYVALUE") && title3.equals("CONCEPT")) {
				// Both lookups give -1 when nothing matches, and the check below turns that into
				// false.
				did1 = getLocalPropertyId(d1,d4);
				did3 = getConceptGid(d3,d5);
			}
			else {
				throw new XMLException("unrecognized target",e_o);
			}
		}
		else {
			throw new XMLException("excepted three targets",e_o);
		}

		// the record to delete must exist
		if ( !isInLocalPropertyStr(did1,d2,did3) ||
				did1 == -1 || did3 == -1 || d2 == null ) {
			return LinkDb.createBoolean("false");
		}

		// Bind order for this DELETE is concept gid, property id, value, matching its WHERE
		// clause.
		delete_loc_prop_str.setInt(1,did3);
		delete_loc_prop_str.setInt(2,did1);
		delete_loc_prop_str.setString(3,d2);
		if (delete_loc_prop_str.executeUpdate() > 0) {
			return LinkDb.createBoolean("true");
		}
		else {
			return LinkDb.createBoolean("false");
		}
	}

	/**
	 * Exact-name existence test; a null name is bound as given.
	 */
	private boolean isInLocalPropertyDef(String d)
	throws SQLException
	{
		in_loc_prop_def.setString(1,d);
		ResultSet rs = in_loc_prop_def.executeQuery();
		if ( rs.next() ) {
			rs.close();
			return true;
		}
		else {
			rs.close();
			return false;
		}
	}

	/**
	 * Argument order is (prop_gid, value, con_id), while the statement's placeholders expect
	 * con_gid first, so the setters reorder them.
	 */
	private boolean isInLocalPropertyStr(int prop_gid, String value, int con_id)
	throws SQLException
	{
		in_loc_prop_str.setInt(1,con_id);
		in_loc_prop_str.setInt(2,prop_gid);
		in_loc_prop_str.setString(3,value);
		ResultSet rs = in_loc_prop_str.executeQuery();
		if ( rs.next() ) {
			rs.close();
			return true;
		}
		else {
			rs.close();
			return false;
		}
	}

	/**
	 * True when at least one value row refers to this property.
	 */
	private boolean isInLocalPropertyStr(int prop_gid)
	throws SQLException
	{
		in_loc_prop_str1.setInt(1,prop_gid);
		ResultSet rs = in_loc_prop_str1.executeQuery();
		if ( rs.next() ) {
			rs.close();
			return true;
		}
		else {
			rs.close();
			return false;
		}
	}

	/**
	 * Returns false when no row is deleted. executeDeleteLocalPropertyDef1 calls it only after a
	 * row was found.
	 */
	private boolean deleteLocalPropertyStr(int prop_gid)
	throws SQLException
	{
		delete_loc_prop_str1.setInt(1,prop_gid);
		if (delete_loc_prop_str1.executeUpdate() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Relies on loc_prop_id_next, which is prepared only for the Oracle target; -1 means the
	 * sequence returned no row.
	 */
	private int getNextLocalPropertyId()
	throws SQLException
	{
		int result = -1;

		Categories.dataDb().debug("asking for next local property id");

		// Each execution takes a new sequence value, so calling this advances the sequence even if
		// the insert later fails.
		ResultSet rs = loc_prop_id_next.executeQuery();
		if ( rs.next() ) {
			result = rs.getInt(1);
			rs.close();
			return result;
		}
		else {
			rs.close();
			return result;
		}
	}

	/**
	 * Resolves a definition to its id column by NAME, CODE or ID. The type must already be upper
	 * case; any other type gives -1 without a query, and so does a lookup with no match.
	 */
	private int getLocalPropertyId(String d1, String type)
	throws SQLException
	{
		String sql = "";
		int result = -1;
		String empstring = "";

		sql = new StringBuffer().append(empstring)
		.append("SELECT id ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" FROM dl_local_property_def ")
		.toString();
		boolean bindValue = false;
		// With duplicate names or codes, only the first row returned is used.
		if( type.equals("NAME") ) {
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE name = ?")
			.toString();
			bindValue = true;
		}
		else if( type.equals("CODE") ) {
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE code = ?")
			.toString();
			bindValue = true;
		}
		else if( type.equals("ID") ) {
			// Non-numeric text throws NumberFormatException here instead of returning -1.
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE id = ")
			.append(Integer.parseInt(d1))
			.toString();
		}
		else {
			return -1;
		}

		PreparedStatement stmt = conn.prepareStatement(sql);
		if (bindValue) stmt.setString(1,d1);
		ResultSet rs = stmt.executeQuery();
		if ( rs.next() ) {
			result = rs.getInt(1);
		}
		rs.close();
		stmt.close();
		return result;
	}

	/**
	 * Resolves a concept to its gid by NAME, CODE or ID, following the same rules and -1 results
	 * as getLocalPropertyId.
	 */
	private int getConceptGid(String d1, String type)
	throws SQLException
	{
		String sql = "";
		int result = -1;
		String empstring = "";

		sql = new StringBuffer().append(empstring)
		.append("SELECT dl_concept.gid ")
		.toString();
		sql = new StringBuffer()
		.append(sql)
		.append(" FROM dl_concept ")
		.toString();
		boolean bindValue = false;
		if( type.equals("NAME") ) {
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE name = ?")
			.toString();
			bindValue = true;
		}
		else if( type.equals("CODE") ) {
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE code = ?")
			.toString();
			bindValue = true;
		}
		else if( type.equals("ID") ) {
			// The id is parsed, so only an int ever reaches this SQL; non-numeric text throws
			// NumberFormatException.
			sql = new StringBuffer()
			.append(sql)
			.append(" WHERE id = ")
			.append(Integer.parseInt(d1))
			.toString();
		}
		else {
			return -1;
		}

		PreparedStatement stmt = conn.prepareStatement(sql);
		if (bindValue) stmt.setString(1,d1);
		ResultSet rs = stmt.executeQuery();
		if ( rs.next() ) {
			result = rs.getInt(1);
		}
		rs.close();
		stmt.close();
		return result;
	}

    /**
     * Opens a result document of the older version, as DtsDb2_1 does.
     */
    protected void appendDtd(StringBuffer buffer, String dtdName) {
	// Every result document starts with this prolog built from DtsDb2_1's constants and the root
	// name, for example "concepts" or "null".
	buffer.append(DtsDb2_1.DTD_PROLOG_START + dtdName + DtsDb2_1.DTD_PROLOG_END);
    }
}
