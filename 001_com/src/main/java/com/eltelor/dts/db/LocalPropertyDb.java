/*
 * Turns XML request elements into SQL against a local-property definition table, a table of
 * property strings tied to concepts, and the concept table, and answers each request with an XML
 * string. The constructor fills the state the other methods share: the boolean result strings, an
 * id-to-name cache, the reused prepared statements and the namespace id. Each public execute
 * method takes the request's child elements and passes them to a protected overload. That overload
 * checks tag names, turns a name, code or id into an internal key with getConceptGid or
 * getLocalPropertyId, and checks for existing rows before it runs its insert, update or delete.
 * close releases the connection and the reused statements, so it has to be the last call.
 */
package com.eltelor.dts.db;

import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XML;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <code>LocalPropertyDb</code> is Class that implements the Local Property
 * protocol.
 * 
 */

public class LocalPropertyDb {

	/**
	 * log4j category for the debug lines of the fetch, add and delete entry points and for the
	 * namespace error in setNamespaceId.
	 */
	static Category cat = Category.getInstance(LocalPropertyDb.class.getName());

	/**
	 * Connection to datasource
	 */
	private Connection conn;

	/**
	 * Created in the constructor and used by buildNameCache; several query methods declare a local
	 * stmt of their own that hides this field.
	 */
	protected Statement stmt;

	/**
	 * Prepared Statement for getting the next local property id (gid)
	 */
	protected PreparedStatement loc_prop_id_next;

	/**
	 * Prepared Statement for adding something in the LocalPropertyDef table
	 */
	protected PreparedStatement add_loc_prop_def;

	/**
	 * Prepared Statement for adding something in the LocalPropertyStr table
	 */
	protected PreparedStatement add_loc_prop_str;

	/**
	 * Prepared Statement for updating something in the LocalPropertyDef table
	 */
	protected PreparedStatement update_loc_prop_def;

	/**
	 * Prepared Statement for updating something in the LocalPropertyStr table
	 */
	protected PreparedStatement update_loc_prop_str;

	/**
	 * Prepared Statement for deleting something in the LocalPropertyDef table
	 */
	protected PreparedStatement delete_loc_prop_def;

	/**
	 * Prepared Statement for deleting something in the LocalPropertyStr table
	 * given a con_gid, a prop_gid and a value
	 */
	protected PreparedStatement delete_loc_prop_str;

	/**
	 * Prepared Statement for deleting something in the LocalPropertyStr table
	 * given a prop_gid
	 */
	protected PreparedStatement delete_loc_prop_str1;

	/**
	 * Prepared Statement for determining if a certain name exists in the
	 * localpropertydef table
	 */
	protected PreparedStatement in_loc_prop_def;

	/**
	 * Prepared Statement for determining if a local property id given a local
	 * property id,str value and concept gid existed in LocalPropertyStr table
	 */
	protected PreparedStatement in_loc_prop_str;

	/**
	 * Prepared Statement for determinging if a local property id existed in
	 * LocalPropertyStr table
	 */
	protected PreparedStatement in_loc_prop_str1;

	/** Namespace ID **/
	private int namespace_id = -1;

	/** Static Xml value indicating True **/
	private String m_trueResult;

	/** Static Xml value indicating False **/
	private String m_falseResult;

	/**
	 * Cache id->name
	 */
	private Hashtable m_local_prop_table;

	/** Maximum hits */
	private int search_limit = 100;

	/** Inner limit for potential hits */
	private int search_limit_inner;

	/**
	 * The steps run in a set order: stmt must exist before buildNameCache runs its query, and
	 * every reused prepared statement must be built before any execute method is called.
	 */
	public LocalPropertyDb(Connection open_conn) throws SQLException {
		conn = open_conn;
		stmt = conn.createStatement();
		buildTrueResult();
		buildFalseResult();
		buildNameCache();

		// Computed once from the limit in force at construction, so the default of 100 gives 300;
		// setSearchLimit does not recompute it.
		search_limit_inner = search_limit * 3;

		buildPreparedStatements();
		setNamespaceId();
	}
	
	/**
	 * Builds a self-join on ns1 with one alias per search token, so a concept matches only when
	 * every token prefix-matches within the same vid and property. For example, if the normal form
	 * is "a b", the FROM clause gains "ns1 t0, ns1 t1" and the parameters are "a%" and "b%". The
	 * caller owns the returned statement and must close it.
	 */
	public PreparedStatement buildContainIndexQuery(String theSearchValue, int propertyGid) throws SQLException {
		
		// executeSearch has already applied the contains normal form with true before it calls
		// here; this second pass uses false.
		String normalForm = SQL.toContainsNormalForm(theSearchValue, false);

		// StringTokenizer with no delimiter argument splits on whitespace only.
		StringTokenizer st = new StringTokenizer(normalForm);

		Vector v = new Vector();

		while (st.hasMoreTokens())
			v.addElement(st.nextToken());

		String sql = "";

		sql += "SELECT * FROM ( ";

		sql += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
		sql += "  FROM dl_concept";

		for (int i = 0; i < v.size(); i++)
			sql += ", ns1 t" + i;

		// Only alias t0 is joined to dl_concept, so the value must yield at least one token for
		// this clause to name a table that exists.
		sql += " WHERE  t0.con_gid = dl_concept.gid ";

		for (int i = 0; i < v.size(); i++) {

			// Each alias after the first must share its vid with the one before it, so all tokens
			// fall in the same chain of rows.
			if (i != 0)
			    sql += " AND t" + i + ".vid = t" + (i - 1) + ".vid ";
			// The property gid is an int, so it is placed straight into the SQL text and not bound
			// as a parameter.
			sql += " AND t" + i + ".prop_gid = " + propertyGid + " ";
			// Each alias adds exactly one placeholder, in token order, and the binding loop below
			// depends on that order.
			sql += " AND t" + i + ".token LIKE ? ";

		}

		// ROWNUM sits on the outer query, so the limit counts the distinct concept rows and not
		// the joined rows.
		sql += " ) WHERE ROWNUM <= " + search_limit + " ";

		PreparedStatement pstmt = conn.prepareStatement(sql);

		// JDBC parameters are 1-based, so token i goes to parameter i + 1, and the appended "%"
		// makes each token a prefix match.
		for (int i = 0; i < v.size(); i++)
			pstmt.setString(i + 1, v.elementAt(i) + "%");

		return pstmt;
	}

	/**
	 * Constructs an XML False Result
	 */
	private void buildFalseResult() {

		// The null check makes the method idempotent, so the result is built at most once for each
		// instance.
		if (m_falseResult != null)
			return;

		// The result is the prolog followed by <boolean><false/></boolean>.
		m_falseResult = XML.createProlog("boolean", "result.dtd", false);

		m_falseResult += XML.asStartTag("boolean");
		m_falseResult += XML.asEmptyTag("false");
		m_falseResult += XML.asEndTag("boolean");

	}

	/**
	 * Loads the id->name cache of the local property definitions
	 */
	private void buildNameCache() throws SQLException {

		// The cache maps an Integer id to its name; if two rows share an id, the later one
		// replaces the earlier.
		String sql = "SELECT name, dl_local_property_def_id FROM dl_local_property_def";

		m_local_prop_table = new Hashtable();

		// Uses the shared stmt, which is why the constructor creates stmt before this call.
		ResultSet rs = stmt.executeQuery(sql);

		while (rs.next()) {

			String name = rs.getString(1);

			Integer id = new Integer(rs.getInt(2));

			// The cache is filled only here; the add, update and delete methods in this class do
			// not change it.
			m_local_prop_table.put(id, name);

		}

		rs.close();

	}

	/**
	 * Builds reused prepare statements.
	 * 
	 * @throws SQLException
	 */
	private void buildPreparedStatements() throws SQLException {

		// Reads the next value of a sequence from dual; getNextLocalPropertyId is the only method
		// that runs it.
		loc_prop_id_next = conn
				.prepareStatement("SELECT dl_local_property_def_seq.nextval FROM dual ");

		// The insert is positional with six columns, in the order that executeAddLocalPropertyDef1
		// binds them.
		add_loc_prop_def = conn
				.prepareStatement("INSERT INTO dl_local_property_def VALUES(?,?,?,?,?,?)");

		// Positional columns in the order con_gid, prop_gid, value, as
		// executeAddLocalPropertyConcept binds them.
		add_loc_prop_str = conn
				.prepareStatement("INSERT INTO dl_local_property_str VALUES(?,?,?)");

		String sql = "";
		sql = "UPDATE dl_local_property_def ";
		sql += " SET name = ? ";
		sql += " WHERE name = ? ";

		// Renames a definition by matching on its current name.
		update_loc_prop_def = conn.prepareStatement(sql);

		sql = "";
		sql = "UPDATE dl_local_property_str ";
		// Parameters 1 to 3 are the new values and 4 to 6 are the old ones, each in prop_gid,
		// value, con_gid order.
		sql += " SET prop_gid = ?, value = ?, con_gid = ? ";
		sql += " WHERE prop_gid = ? ";
		sql += " AND value = ? ";
		sql += " AND con_gid = ? ";

		update_loc_prop_str = conn.prepareStatement(sql);

		sql = "";
		sql = " DELETE FROM dl_local_property_str ";
		sql += " WHERE dl_local_property_str.prop_gid = ? ";

		// Removes every string row of one property, whatever its concept or value.
		delete_loc_prop_str1 = conn.prepareStatement(sql);

		sql = "";
		sql = " DELETE FROM dl_local_property_str ";
		sql += " WHERE con_gid = ? ";
		sql += " AND prop_gid = ? ";
		sql += " AND value = ? ";

		// The parameter order here is con_gid, prop_gid, value, which differs from the update
		// statement above.
		delete_loc_prop_str = conn.prepareStatement(sql);

		sql = "";
		sql = "SELECT dl_local_property_def_id ";
		sql += " FROM dl_local_property_def ";
		sql += " WHERE name = ? ";

		in_loc_prop_def = conn.prepareStatement(sql);

		sql = "";
		sql = "SELECT dl_local_property_str.con_gid ";
		sql += " FROM dl_local_property_str ";
		sql += " WHERE con_gid = ?";
		sql += " AND prop_gid = ?";
		sql += " AND value = ?";

		// The same con_gid, prop_gid, value order as delete_loc_prop_str, so one triple can be
		// tested and then deleted.
		in_loc_prop_str = conn.prepareStatement(sql);

		sql = "";
		sql = "SELECT dl_local_property_str.con_gid ";
		sql += " FROM dl_local_property_str ";
		sql += " WHERE prop_gid = ? ";

		in_loc_prop_str1 = conn.prepareStatement(sql);

	}

	/**
	 * Constructs an XML True Result
	 */
	private void buildTrueResult() {

		if (m_trueResult != null)
			return;

		m_trueResult = XML.createProlog("boolean", "result.dtd", false);

		m_trueResult += XML.asStartTag("boolean");
		m_trueResult += XML.asEmptyTag("true");
		m_trueResult += XML.asEndTag("boolean");

	}

	/**
	 * Closes connection with a particular datasource
	 */
	public void close() throws SQLException {
		// The connection is closed first and the statements after it; each statement is
		// null-checked, so a field that was never prepared is skipped.
		conn.close();

		/* Close prepared statements */

		if (stmt != null)
			stmt.close();

		if (loc_prop_id_next != null)
			loc_prop_id_next.close();

		if (add_loc_prop_def != null)
			add_loc_prop_def.close();

		if (add_loc_prop_str != null)
			add_loc_prop_str.close();

		if (update_loc_prop_def != null)
			update_loc_prop_def.close();

		if (update_loc_prop_str != null)
			update_loc_prop_str.close();

		if (delete_loc_prop_def != null)
			delete_loc_prop_def.close();

		if (delete_loc_prop_str != null)
			delete_loc_prop_str.close();

		if (delete_loc_prop_str1 != null)
			delete_loc_prop_str1.close();

		if (in_loc_prop_def != null)
			in_loc_prop_def.close();

		if (in_loc_prop_str != null)
			in_loc_prop_str.close();

		if (in_loc_prop_str1 != null)
			in_loc_prop_str1.close();

		// Clearing the fields makes any later use of this instance fail with a
		// NullPointerException rather than reach a closed statement.
		stmt = null;
		loc_prop_id_next = null;
		add_loc_prop_def = null;
		add_loc_prop_str = null;
		update_loc_prop_def = null;
		update_loc_prop_str = null;
		delete_loc_prop_def = null;
		delete_loc_prop_str = null;
		delete_loc_prop_str1 = null;
		in_loc_prop_def = null;
		in_loc_prop_str = null;
		in_loc_prop_str1 = null;
	}

	/**
	 * Delete local property value in local property string(s)
	 * 
	 * @param local_prop_id
	 *            local property id
	 * @throws SQLException
	 * @return true if delete action is successful
	 */
	private boolean deleteLocalPropertyStr(int local_prop_id)
			throws SQLException {
		// Returns true when at least one row was removed; when no string rows exist for the id, it
		// returns false.
		boolean result = false;

		delete_loc_prop_str1.setInt(1, local_prop_id);
		if (delete_loc_prop_str1.executeUpdate() > 0)
			result = true;

		return result;
	}

	public String executeAddLocalPropertyConcept(Element targets)
			throws SQLException {

		// The children are cast straight to Element, so the target must hold exactly these three
		// elements first, with no text nodes between them; fewer children give null elements.
		NodeList list = targets.getChildNodes();
		Element n1 = (Element) list.item(0);
		Element n2 = (Element) list.item(1);
		Element n3 = (Element) list.item(2);

		return executeAddLocalPropertyConcept(n1, n2, n3);
	}

	/**
	 * Expects LOCALPROPERTYTYPE, LOCALPROPERTYVALUE and CONCEPT in that order. The first and third
	 * hold a name, code or id, and their value attribute says which one; the second holds the
	 * string to store.
	 */
	protected String executeAddLocalPropertyConcept(Element n1, Element n2,
			Element n3) throws SQLException {

		String name = null;
		String str = null;
		String lpt_value = null;
		String lp_value = null;
		String c_value = null;

		int con_gid = -1;
		int local_prop_id = -1;

		// Every element must have a child node; otherwise the answer is an exception message and
		// not a boolean.
		if (n1.hasChildNodes() && n2.hasChildNodes() && n3.hasChildNodes()) {
			name = n1.getFirstChild().getNodeValue();

			str = n2.getFirstChild().getNodeValue();

			String c = n3.getFirstChild().getNodeValue();

			// The attributes are upper-cased so that "name", "Name" and "NAME" all choose the same
			// lookup column.
			lpt_value = n1.getAttribute("value").toUpperCase();
			c_value = n3.getAttribute("value").toUpperCase();

			String n1_tag = n1.getTagName().toUpperCase();
			String n2_tag = n2.getTagName().toUpperCase();
			String n3_tag = n3.getTagName().toUpperCase();

			// Tag names are compared after upper-casing, so the tag check ignores case.
			if (n1_tag.equals("LOCALPROPERTYTYPE")
					&& n2_tag.equals("LOCALPROPERTYVALUE")
					&& n3_tag.equals("CONCEPT")) {

				// Both lookups return -1 when no row matches or the value attribute is not NAME,
				// CODE or ID; an ID that is not numeric throws NumberFormatException.
				local_prop_id = getLocalPropertyId(name, lpt_value);
				con_gid = getConceptGid(c, c_value);

				// The existence test runs even with -1 keys; it then finds no rows, and the check
				// below refuses on the -1 instead.
				boolean in_local_prp_str = isInLocalPropertyStr(local_prop_id,
						str, con_gid);

				// An existing identical triple is refused so the same string is not stored twice
				// for one concept and property.
				if (in_local_prp_str || local_prop_id == -1 || str == null
						|| con_gid == -1)
					return (LinkDb.createBoolean("false"));

				add_loc_prop_str.setInt(1, con_gid);
				add_loc_prop_str.setInt(2, local_prop_id);
				add_loc_prop_str.setString(3, str);

				// When the insert reports no rows, control falls through to the final false.
				if (add_loc_prop_str.executeUpdate() > 0)
					return (LinkDb.createBoolean("true"));
			} else
				return LinkDb.getException(
						"executeAddLocalPropertyConcept",
						"unrecognized target");

		} else {

			return LinkDb.getException("executeAddLocalPropertyConcept",
					"excepted three targets");
		}

		return (LinkDb.createBoolean("false"));
	}

	public String executeAddLocalPropertyDef(Element target)
			throws SQLException {

		// The first child of the target must be an Element, or the cast throws ClassCastException.
		Element n = (Element) target.getFirstChild();

		cat.debug("ADD LOCAL PROPERTY DEF: " + n.getNodeValue());

		return executeAddLocalPropertyDef1(n);
	}

	/**
	 * Accepts only a NAME element, whose text becomes the new definition's name; the code is
	 * generated from the sequence.
	 */
	protected String executeAddLocalPropertyDef1(Element n) throws SQLException {

		String name = null;
		int next_id = -1;

		// An empty NAME element leaves name null, and that null is then passed to the existence
		// check and the insert.
		if (n.hasChildNodes()) {
			name = n.getFirstChild().getNodeValue();

		}

		String value = n.getTagName().toUpperCase();

		if (value.equals("NAME")) {

			/* if name already exist in a LocalPropertyDef, do not add */

			if (isInLocalPropertyDef(name)) {
				// Names are kept unique: an existing name gives false, and no sequence value is
				// drawn.
				return (LinkDb.createBoolean("false"));
			}

			next_id = getNextLocalPropertyId();

			// For example, a sequence value of 42 gives the code "LP42".
			String code = "LP" + Integer.toString(next_id);

			// The sequence value has already been drawn when this check refuses, so that number is
			// never used by any row.
			if (namespace_id == -1) {
				/* unknown name space */
				return LinkDb.getException("executeAddLocalPropertyDef1",
						"invalid namespace id");
			}

			/* populate a dl_local_property_def table */
			add_loc_prop_def.setInt(1, next_id);
			// The first two columns both receive the same sequence value.
			add_loc_prop_def.setInt(2, next_id);
			add_loc_prop_def.setString(3, code);
			add_loc_prop_def.setString(4, name);
			add_loc_prop_def.setInt(5, namespace_id);
			// The sixth column is always bound to the string "0".
			add_loc_prop_def.setString(6, String.valueOf(0));

			// If the insert reports no rows, control falls through to the final false.
			if (add_loc_prop_def.executeUpdate() > 0)
				return (LinkDb.createBoolean("true"));
		} else {

			return LinkDb.getException("executeAddLocalPropertyDef1",
					"unrecognized target");
		}

		return (LinkDb.createBoolean("false"));
	}

	/**
	 * Keeps the old two-argument form, and always includes the XML prolog.
	 */
	protected String executeConceptQuery(PreparedStatement pStmt, boolean is_fetch)
			throws SQLException {
		return executeConceptQuery( pStmt, is_fetch, true);
	}

	/**
	 * Reads columns 1 to 3 as name, id and code, so every statement passed in must select them in
	 * that order. is_fetch returns only the first row, without a wrapper; otherwise all rows are
	 * returned inside <concepts>.
	 */
	protected String executeConceptQuery(PreparedStatement pStmt, boolean is_fetch, boolean includeProlog)
			throws SQLException {

		StringBuffer result = new StringBuffer(10000);

		// With includeProlog false, the fragment can be placed inside a larger document.
		if (includeProlog) {
			if (is_fetch)
				result.append(XML.createProlog("concept", "result.dtd", false));
			else
				result.append(XML.createProlog("concepts", "result.dtd", false));
		}

		if (!is_fetch)
			result.append("<concepts>");

		ResultSet rs = pStmt.executeQuery();

		boolean result_empty = true;

		while (rs.next()) {
			result_empty = false;

			String name = rs.getString(1);
			int id = rs.getInt(2);
			String code = rs.getString(3);

			result.append("<concept>");
			result.append("<name>");
			// Only the name goes through XML.asValue; the id and code are appended as they are.
			result.append(XML.asValue(name));
			result.append("</name>");
			result.append("<id>");
			result.append(id);
			result.append("</id>");
			result.append("<code>");
			result.append(code);
			result.append("</code>");
			result.append("</concept>");

			// In fetch mode the loop stops after the first row, even if the query returned more.
			if (is_fetch)
				break;
		}

		if (!is_fetch)
			result.append("</concepts>");

		// A fetch with no rows throws away the buffer, prolog included, and returns a null
		// document whatever includeProlog was; a list with no rows stays as an empty
		// <concepts></concepts>.
		if (is_fetch && result_empty) {
			result = new StringBuffer();

			result.append(XML.createProlog("null", "result.dtd", false));
			result.append(XML.asEmptyTag("null"));
		}

		rs.close();

		return result.toString();
	}

	public String executeDeleteLocalPropertyConcept(Element targets)
			throws SQLException {

		NodeList list = targets.getChildNodes();
		Element n1 = (Element) list.item(0);
		Element n2 = (Element) list.item(1);
		Element n3 = (Element) list.item(2);

		return executeDeleteLocalPropertyConcept(n1, n2, n3);
	}

	/**
	 * Takes the same three elements in the same order as the add method, but refuses unless the
	 * exact triple already exists.
	 */
	protected String executeDeleteLocalPropertyConcept(Element n1, Element n2,
			Element n3) throws SQLException {

		String name = null;
		String str = null;
		String lpt_value = null;
		String lp_value = null;
		String c_value = null;

		int con_gid = -1;
		int local_prop_id = -1;

		if (n1.hasChildNodes() && n2.hasChildNodes() && n3.hasChildNodes()) {

			name = n1.getFirstChild().getNodeValue();

			str = n2.getFirstChild().getNodeValue();

			String c = n3.getFirstChild().getNodeValue();

			lpt_value = n1.getAttribute("value").toUpperCase();
			c_value = n3.getAttribute("value").toUpperCase();

			String n1_tag = n1.getTagName().toUpperCase();
			String n2_tag = n2.getTagName().toUpperCase();
			String n3_tag = n3.getTagName().toUpperCase();

			if (n1_tag.equals("LOCALPROPERTYTYPE")
					&& n2_tag.equals("LOCALPROPERTYVALUE")
					&& n3_tag.equals("CONCEPT")) {

				local_prop_id = getLocalPropertyId(name, lpt_value);

				con_gid = getConceptGid(c, c_value);

				boolean in_local_prop_str = isInLocalPropertyStr(local_prop_id,
						str, con_gid);

				// Refuses when the triple is absent or any key lookup failed, so a delete always
				// targets one existing triple.
				if (!in_local_prop_str || local_prop_id == -1 || con_gid == -1
						|| str == null)
					return (LinkDb.createBoolean("false"));

				// The parameters follow the con_gid, prop_gid, value order of the prepared delete.
				delete_loc_prop_str.setInt(1, con_gid);
				delete_loc_prop_str.setInt(2, local_prop_id);
				delete_loc_prop_str.setString(3, str);

				if (delete_loc_prop_str.executeUpdate() > 0)
					return (LinkDb.createBoolean("true"));
			} else
				return LinkDb.getException(
						"executeDeleteLocalPropertyConcept",
						"unrecognized target");

		} else {

			return LinkDb.getException("executeDeleteLocalPropertyConcept",
					"excepted three targets");
		}

		return (LinkDb.createBoolean("false"));
	}

	public String executeDeleteLocalPropertyDef(Element target)
			throws SQLException {

		Element n = (Element) target.getFirstChild();

		cat.debug("DELETE LOCAL PROPERTY DEF: " + n.getNodeValue());

		return executeDeleteLocalPropertyDef1(n);
	}

	/**
	 * Removes a definition named by a LOCALPROPERTYTYPE element whose value attribute is NAME, ID
	 * or CODE. Its string rows are removed first, then the definition row itself.
	 */
	protected String executeDeleteLocalPropertyDef1(Element n)
			throws SQLException {

		boolean result = false;
		String query = "";
		String str = null;
		int local_prop_id = -1;

		if (n.hasChildNodes()) {
			str = n.getFirstChild().getNodeValue();
		}

		String value = n.getAttribute("value").toUpperCase();
		String name = n.getTagName().toUpperCase();

		// The id is looked up before the tag is checked; with value ID, text that is not numeric
		// throws NumberFormatException here.
		local_prop_id = getLocalPropertyId(str, value);

		if (name.equals("LOCALPROPERTYTYPE")) {

			/* if local_proeprty_id exist in a LocalProperty table */
			/* delete a LocalProperty from LocalProperty table */
			/* set result */
			if (isInLocalPropertyStr(local_prop_id)) {
				// String rows are deleted before the definition so that no string rows point to it
				// afterwards; if that delete removes nothing, the method returns false and the
				// definition stays.
				result = deleteLocalPropertyStr(local_prop_id);
				if (!result)
					return (LinkDb.createBoolean(String.valueOf(result)));
			}

			// The definition row is deleted by the key the caller supplied, not by local_prop_id,
			// so it is deleted even when the lookup gave -1.
			query += "DELETE FROM dl_local_property_def ";

			/* if exist in a LocalPropertyDef table, delete a LocalProperty */
			/* from LocalPropertyDef table */

			if (value.equals("NAME")) {
				query += " WHERE dl_local_property_def.name = ?";
			} else if (value.equals("ID")) {
				// Parsing to int means only a number is placed in the SQL text.
				int id = Integer.parseInt(str);
				query += " WHERE dl_local_property_def_id = " + id;
			} else if (value.equals("CODE")) {
				query += " WHERE dl_local_property_def.code = ?";
			} else
				return LinkDb.getException(
						"executeDeleteLocalPropertyDef1", "unrecognized value");

			// A new statement is prepared each call because the WHERE clause depends on the value
			// attribute; it is closed right after use.
			PreparedStatement pstmt = conn.prepareStatement(query);
			// The ID form has no placeholder, so nothing is bound for it.
			if (!value.equals("ID"))
				pstmt.setString(1, str);

			int count = pstmt.executeUpdate();
			pstmt.close();

			if (count > 0)
				return (LinkDb.createBoolean("true"));

		} else
			return LinkDb.getException("executeDeleteLocalPropertyDef1",
					"unrecognized target");

		return (LinkDb.createBoolean("false"));
	}

	public String executeFetchConcept(Element target) throws SQLException {

		Element n = (Element) target.getFirstChild();

		cat.debug("FETCH CONCEPT: " + n.getNodeValue());

		return executeFetchConcept1(n);
	}

	/**
	 * Only BYLOCALPROPERTY is accepted, and the element's text is not read. It lists every concept
	 * with at least one property string, with no row limit.
	 */
	protected String executeFetchConcept1(Element n) throws SQLException {

		String query = "";
		PreparedStatement pstmt = null;

		String name = n.getTagName().toUpperCase();

		if (name.equals("BYLOCALPROPERTY")) {

			query += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
			query += "  FROM dl_concept, dl_local_property_str ";
			query += " WHERE dl_concept.gid = dl_local_property_str.con_gid ";
			pstmt = conn.prepareStatement(query);

			// List mode, so every matching concept appears inside <concepts>.
			String string_result = executeConceptQuery(pstmt, false);

			pstmt.close();

			return string_result;

		} else
			return LinkDb.getException("executeFetchConcept1",
					"unrecognized target");
	}

	public String executeFetchLocalProperty(Element target) throws SQLException {

		Element n = (Element) target.getFirstChild();

		cat.debug("FETCH LOCAL PROPERTY: " + n.getNodeValue());

		return executeFetchLocalProperty1(n);
	}

	/**
	 * Only CONCEPT with value ID is accepted. It returns each property name and string attached to
	 * the concept whose id is in the text.
	 */
	protected String executeFetchLocalProperty1(Element n) throws SQLException {

		String query = "";
		String str = null;

		if (n.hasChildNodes()) {
			str = n.getFirstChild().getNodeValue();

		}

		String value = n.getAttribute("value").toUpperCase();

		String name = n.getTagName().toUpperCase();

		if (name.equals("CONCEPT")) {

			query += "SELECT dl_local_property_def.name, dl_local_property_str.value ";
			query += "  FROM dl_local_property_def, dl_local_property_str ";
			query += " WHERE dl_local_property_def.gid = dl_local_property_str.prop_gid ";

			// The concept id is first turned into its gid. An unknown id gives -1, which matches
			// no rows, so the answer is the null document.
			if (value.equals("ID")) {
				/* only a number may go into the id clause: the gid of the concept with that id */
				query += " AND dl_local_property_str.con_gid = "
						+ (str == null ? null : Integer.valueOf(getConceptGid(str.trim(), value)));
				// Always list mode, so all of the concept's properties come back inside
				// <localProperties>.
				return executeLocalPropertyQuery(query, false);
			} else
				return LinkDb.getException("executeFetchLocalProperty1",
						"unrecognized value");
		}

		return LinkDb.getException("executeFetchLocalPorperty1",
				"unrecognized target");
	}

	public String executeFetchType(Element target) throws SQLException {

		Element n = (Element) target.getFirstChild();

		return executeFetchType1(n);
	}

	/**
	 * params stays empty unless a branch adds a placeholder; it must match the number of "?" in
	 * the query.
	 */
	protected String executeFetchType1(Element n) throws SQLException {

		String query = "";
		String str = null;
		String[] params = new String[0];

		if (n.hasChildNodes()) {
			str = n.getFirstChild().getNodeValue();
		}

		String value = n.getAttribute("value").toUpperCase();

		String name = n.getTagName().toUpperCase();

		if (name.equals("LOCALPROPERTYTYPE")) {
			// Single-row fetch mode is the default; only ALL switches to list mode.
			boolean is_fetch = true;

			query += "SELECT dl_local_property_def.name, dl_local_property_def.dl_local_property_def_id, dl_local_property_def.code ";
			query += "  FROM dl_local_property_def ";

			// NAME and CODE bind the text as a parameter. ID concatenates the parsed integer, for
			// example " 7 " becomes "= 7".
			if (value.equals("NAME")) {
				query += " WHERE dl_local_property_def.name = ?";
				params = new String[] { str };
			} else if (value.equals("ID")) {
				/* only a number may go into the id clause */
				query += " WHERE dl_local_property_def.dl_local_property_def_id = "
						+ (str == null ? null : Integer.valueOf(str.trim()));
			} else if (value.equals("CODE")) {
				query += " WHERE dl_local_property_def.code = ?";
				params = new String[] { str };
			} else if (value.equals("ALL")) {
				// ALL adds no WHERE clause, so every definition is returned.
				is_fetch = false;
			} else
				return LinkDb.getException("executeFetchType1",
						"unrecognized value");

			return executeLocalPropertyTypeQuery(query, params, is_fetch);
		}

		return LinkDb.getException("executeFetchType1",
				"unrecognized target");
	}

	/**
	 * Builds the document by string concatenation. An empty result replaces it with a null
	 * document, which drops the prolog already built.
	 */
	protected String executeLocalPropertyQuery(String query, boolean is_fetch)
			throws SQLException {

		String result = "";

		if (is_fetch)
			result += XML.createProlog("localProperty", "result.dtd", false);
		else
			result += XML.createProlog("localProperties", "result.dtd", false);

		if (!is_fetch)
			result += "<localProperties>";

		/* Query */
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(query);

		// The first rs.next() both tests for an empty result and moves to the first row, which is
		// why the loop below is a do-while.
		if (!rs.next()) {
			String return_prolog = "";

			return_prolog = XML.createProlog("null", "result.dtd", false);
			return_prolog += XML.asEmptyTag("null");

			stmt.close();
			rs.close();
			return return_prolog;
		}

		do {

			String name = rs.getString(1);
			String value = rs.getString(2);

			result += "<localProperty>";
			result += "<name>";
			result += XML.asValue(name);
			result += "</name>";
			result += "<string>";
			result += XML.asValue(value);
			result += "</string>";
			result += "</localProperty>";

		} while ((!is_fetch) && rs.next());

		if (!is_fetch)
			result += "</localProperties>";

		/* Close */
		stmt.close();
		rs.close();

		return result;
	}

	protected String executeLocalPropertyTypeQuery(String query, boolean is_fetch)
			throws SQLException {
		return executeLocalPropertyTypeQuery(query, new String[0], is_fetch);
	}

	/**
	 * Binds params in order to the placeholders of the query; with an empty array the query must
	 * have none.
	 */
	private String executeLocalPropertyTypeQuery(String query, String[] params,
			boolean is_fetch) throws SQLException {

		String result = "";

		if (is_fetch)
			result += XML
					.createProlog("localPropertyType", "result.dtd", false);
		else
			result += XML
					.createProlog("localPropertyTypes", "result.dtd", false);

		if (!is_fetch)
			result += "<localPropertyTypes>";

		/* Query */
		PreparedStatement stmt = conn.prepareStatement(query);
		for (int i = 0; i < params.length; i++)
			stmt.setString(i + 1, params[i]);
		ResultSet rs = stmt.executeQuery();

		// An empty result gives a null document in place of the typed prolog.
		if (!rs.next()) {
			String return_prolog = "";

			return_prolog = XML.createProlog("null", "result.dtd", false);
			return_prolog += XML.asEmptyTag("null");

			stmt.close();
			rs.close();
			return return_prolog;
		}

		// The first row is already current from the empty test; in fetch mode the loop ends after
		// it.
		do {

			String name = rs.getString(1);
			int id = rs.getInt(2);
			String code = rs.getString(3);

			result += "<localPropertyType>";
			result += "<name>";
			result += XML.asValue(name);
			result += "</name>";
			result += "<id>";
			result += id;
			result += "</id>";
			result += "<code>";
			result += code;
			result += "</code>";
			result += "</localPropertyType>";

		} while ((!is_fetch) && rs.next());

		if (!is_fetch)
			result += "</localPropertyTypes>";

		/* Close */
		stmt.close();
		rs.close();

		return result;
	}

	/**
	 * Boolean.valueOf gives true only for the text "true" in any case; any other text gives false.
	 */
	public String executePing(Element target) throws SQLException {

		boolean b = Boolean.valueOf(target.getFirstChild().getNodeValue())
				.booleanValue();

		return executePing(b);
	}

	/**
	 * true reports the database clock, so it also shows that the connection still answers; false
	 * reports the local JVM time and does not touch the database.
	 */
	protected String executePing(boolean b) throws SQLException {

		String result = "";
		result += XML.createProlog("string", "result.dtd", false);
		result += "<string>";

		if (b) {
			/*
			 * Test by checking that the database still responds.
			 */
			/* Oracle : query for `sysdate' */

			String query = "SELECT SYSDATE FROM DUAL";

			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(query);

			// Every row is appended; a query on dual returns one row.
			while (rs.next()) {

				String date = rs.getString(1);
				result += date;
			}

			stmt.close();
			rs.close();

		} else {
			Date now = new Date();
			result += now.toString();
		}

		result += "</string>";

		return result;
	}

	/***************************************************************************
	 * Rolls back the current transaction
	 * 
	 * @return boolean
	 * @throws SQLException
	 */
	public boolean executeRollback(Element target) throws SQLException {

		// Only a ROLLBACK tag rolls back the connection's current transaction; any other tag
		// returns false and issues no SQL.
		String name = target.getTagName().toUpperCase();

		if (name.equals("ROLLBACK")) {

			/* Rollback */
			Statement stmt = conn.createStatement();
			stmt.execute("rollback");
			/* Close statements */
			stmt.close();

			return true;
		} else
			return false;
	}

	/**
	 * Expects two child elements: first a LOCALPROPERTY whose text is a property gid, then the
	 * element holding the search text. The type attribute chooses the search mode.
	 */
	public String executeSearch(Element targets) throws SQLException {

		String type = "IGNORE";

		NodeList list = targets.getChildNodes();
		Element n1 = (Element) list.item(0);
		Element n2 = (Element) list.item(1);

		// getAttribute gives an empty string when the attribute is missing, which chooses the LIKE
		// search, not the contains search.
		type = targets.getAttribute("type");

		return executeSearch(n1, n2, type);
	}

	/**
	 * Only a String equal to "CONTAINING", ignoring case, chooses the token-index search; anything
	 * else gives the LIKE search.
	 */
	protected String executeSearch(Element n1, Element n2, Object type)
			throws SQLException {

		String query = "";
		boolean is_contained = false;

		if (type != null && type instanceof String
				&& ((String) type).toUpperCase().equals("CONTAINING"))
			is_contained = true;

		/* Extract Strings */
		String value = (n2.getFirstChild().getNodeValue()).toUpperCase();

		// Contains mode normalizes the already upper-cased text; the token split happens later in
		// buildContainIndexQuery.
		if (is_contained) {
			value = SQL.toContainsNormalForm(value, true);
		} else {

			// Literal %, _ and backslash are escaped so they match themselves under the ESCAPE '\'
			// clause below.
			if (value.indexOf("%") >= 0 || value.indexOf("_") >= 0
					|| value.indexOf("\\") >= 0)
				value = LinkDb.escapes(value, "%_\\");

		}

		// '*' is the user's wildcard and becomes '%' after escaping, so it stays active; for
		// example "AB*" becomes "AB%".
		if (value.indexOf("*") >= 0)
			value = value.replace('*', '%');

		String name = n1.getTagName().toUpperCase();

		if (name.equals("LOCALPROPERTY")) {

			PreparedStatement pstmt = null;
			// The property's text must be an integer gid; anything else throws
			// NumberFormatException.
			int prop_gid = Integer.parseInt(n1.getFirstChild().getNodeValue());

			if (is_contained)
				pstmt = buildContainIndexQuery(value, prop_gid);
			else {

				query += "SELECT * FROM ( ";
				query += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
				query += "  FROM dl_concept, dl_local_property_str ";
				query += " WHERE dl_concept.gid = dl_local_property_str.con_gid ";
				query += "   AND dl_local_property_str.prop_gid = ? ";
				// The column is upper-cased to match the upper-cased search text, so the match
				// ignores case.
				query += "   AND UPPER(dl_local_property_str.value) LIKE ? ESCAPE '\\'";
				// The limit is read each time, so a value set by setSearchLimit applies to later
				// searches.
				query += " ) WHERE ROWNUM <= " + search_limit + " ";

				pstmt = conn.prepareStatement(query);

				pstmt.setInt(1, prop_gid);
				pstmt.setString(2, value);

			}

			// Both branches select name, id and code, the column order executeConceptQuery reads.
			String string_result = executeConceptQuery(pstmt, false);

			pstmt.close();

			return string_result;

		}

		return LinkDb.getException("executeSearch", "unrecognized target");
	}

	public String executeUpdateLocalPropertyConcept(Element targets)
			throws SQLException {

		NodeList list = targets.getChildNodes();
		Element n1 = (Element) list.item(0);
		Element n2 = (Element) list.item(1);
		Element n3 = (Element) list.item(2);
		Element n4 = (Element) list.item(3);
		Element n5 = (Element) list.item(4);
		Element n6 = (Element) list.item(5);

		return executeUpdateLocalPropertyConcept(n1, n2, n3, n4, n5, n6);
	}

	/**
	 * Moves one existing triple to new values. The old triple must exist and the new one must not,
	 * and all four keys must resolve. The string elements' value attributes are not read.
	 */
	protected String executeUpdateLocalPropertyConcept(Element n1, Element n2,
			Element n3, Element n4, Element n5, Element n6)
			throws SQLException {

		String old_lp_name = null;
		String new_lp_name = null;
		String old_str_value = null;
		String new_str_value = null;
		String old_con_name = null;
		String new_con_name = null;

		int old_lp_id = -1;
		int new_lp_id = -1;
		int old_con_gid = -1;
		int new_con_gid = -1;

		String old_lpt_value = null;
		String new_lpt_value = null;
		String old_con_value = null;
		String new_con_value = null;

		if (n1.hasChildNodes() && n2.hasChildNodes() && n3.hasChildNodes()
				&& n4.hasChildNodes() && n5.hasChildNodes() && n6.hasChildNodes()) {

			old_lp_name = n1.getFirstChild().getNodeValue();

			new_lp_name = n2.getFirstChild().getNodeValue();

			old_str_value = n3.getFirstChild().getNodeValue();

			new_str_value = n4.getFirstChild().getNodeValue();

			old_con_name = n5.getFirstChild().getNodeValue();

			new_con_name = n6.getFirstChild().getNodeValue();

			old_lpt_value = n1.getAttribute("value").toUpperCase();
			new_lpt_value = n2.getAttribute("value").toUpperCase();
			old_con_value = n5.getAttribute("value").toUpperCase();
			new_con_value = n6.getAttribute("value").toUpperCase();

			String old_lp_tag = n1.getTagName().toUpperCase();
			String new_lp_tag = n2.getTagName().toUpperCase();
			String old_str_tag = n3.getTagName().toUpperCase();
			String new_str_tag = n4.getTagName().toUpperCase();
			String old_con_tag = n5.getTagName().toUpperCase();
			String new_con_tag = n6.getTagName().toUpperCase();

			if (old_lp_tag.equals("OLDLOCALPROPERTY")
					&& new_lp_tag.equals("NEWLOCALPROPERTY")
					&& old_str_tag.equals("OLDLOCALPROPERTYVALUE")
					&& new_str_tag.equals("NEWLOCALPROPERTYVALUE")
					&& old_con_tag.equals("OLDCONCEPT")
					&& new_con_tag.equals("NEWCONCEPT")) {

				old_lp_id = getLocalPropertyId(old_lp_name, old_lpt_value);
				new_lp_id = getLocalPropertyId(new_lp_name, new_lpt_value);

				old_con_gid = getConceptGid(old_con_name, old_con_value);
				new_con_gid = getConceptGid(new_con_name, new_con_value);

				// The old-triple test and the new-triple test together keep the update from
				// creating a duplicate, or from touching a row that does not exist.
				boolean in_old_local_prop_str = isInLocalPropertyStr(old_lp_id,
						old_str_value, old_con_gid);

				boolean in_new_local_prop_str = isInLocalPropertyStr(new_lp_id,
						new_str_value, new_con_gid);

				if (!in_old_local_prop_str || in_new_local_prop_str
						|| old_str_value == null || new_str_value == null
						|| old_lp_id == -1 || new_lp_id == -1
						|| old_con_gid == -1 || new_con_gid == -1)
					return (LinkDb.createBoolean("false"));

				// Binds the SET values from the new keys and the WHERE values from the old ones,
				// matching the six placeholders of the prepared update.
				update_loc_prop_str.setInt(1, new_lp_id);
				update_loc_prop_str.setString(2, new_str_value);
				update_loc_prop_str.setInt(3, new_con_gid);
				update_loc_prop_str.setInt(4, old_lp_id);
				update_loc_prop_str.setString(5, old_str_value);
				update_loc_prop_str.setInt(6, old_con_gid);

				if (update_loc_prop_str.executeUpdate() > 0)
					return (LinkDb.createBoolean("true"));
			} else
				return LinkDb.getException(
						"executeUpdateLocalPropertyConcept",
						"unrecognized target");

		} else {

			return LinkDb.getException("executeUpdateLocalPropertyConcept",
					"excepted six targets");
		}

		return (LinkDb.createBoolean("false"));
	}

	public String executeUpdateLocalPropertyDef(Element targets)
			throws SQLException {

		NodeList list = targets.getChildNodes();
		Element n1 = (Element) list.item(0);
		Element n2 = (Element) list.item(1);

		return executeUpdateLocalPropertyDef(n1, n2);
	}

	/**
	 * Renames a definition from OLDNAME to NEWNAME. It refuses if the old name is missing or the
	 * new one is taken, so renaming a name to itself also gives false.
	 */
	protected String executeUpdateLocalPropertyDef(Element n1, Element n2)
			throws SQLException {

		String old_value = null;
		String new_value = null;

		if (n1.hasChildNodes() && n2.hasChildNodes()) {
			old_value = n1.getFirstChild().getNodeValue();

			new_value = n2.getFirstChild().getNodeValue();

			String n1_tag = n1.getTagName().toUpperCase();
			String n2_tag = n2.getTagName().toUpperCase();

			if (n1_tag.equals("OLDNAME") && n2_tag.equals("NEWNAME")) {
				if (!(isInLocalPropertyDef(old_value)))
					return (LinkDb.createBoolean("false"));

				if (isInLocalPropertyDef(new_value))
					return (LinkDb.createBoolean("false"));

				// The new name fills the SET placeholder and the old name fills the WHERE
				// placeholder.
				update_loc_prop_def.setString(1, new_value);
				update_loc_prop_def.setString(2, old_value);
				if (update_loc_prop_def.executeUpdate() > 0)
					return (LinkDb.createBoolean("true"));
			} else
				return LinkDb.getException("executeUpdateLocalPropertyDef",
						"unrecognized target");

		} else {

			return LinkDb.getException("executeUpdateLocalPropertyDef",
					"excepted two targets");
		}

		return (LinkDb.createBoolean("false"));
	}

	/**
	 * Returns concept gid for a certain name, id or code
	 * 
	 * @return concept gid, if exist, else, return -1
	 * @throws SQLException
	 */
	private int getConceptGid(String str, String value) throws SQLException {

		String query = "";
		int gid = -1;
		query += "SELECT dl_concept.gid ";
		query += " FROM dl_concept ";

		// NAME and CODE bind the text as a parameter. ID parses it as int first, so non-numeric
		// text throws NumberFormatException. Any other value returns -1 without a query.
		if (value.equals("NAME")) {
			query += " WHERE name = ?";
		} else if (value.equals("CODE")) {
			query += " WHERE code = ?";
		} else if (value.equals("ID")) {
			int id = Integer.parseInt(str);
			query += " WHERE id = " + id;
		} else
			return -1;

		PreparedStatement stmt = conn.prepareStatement(query);
		if (!value.equals("ID"))
			stmt.setString(1, str);
		ResultSet rs = stmt.executeQuery();

		// Only the first row is read; no row leaves the result at -1.
		if (rs.next()) {

			gid = rs.getInt(1);
		}

		rs.close();
		stmt.close();

		return gid;
	} /* end getConceptGid */

	/**
	 * Returns local property id for a certain name, id or code
	 * 
	 * @return local property id, if exist, else, return -1
	 * @throws SQLException
	 */
	private int getLocalPropertyId(String str, String value) throws SQLException {

		String query = "";
		int local_prop_id = -1;
		query += "SELECT dl_local_property_def_id ";
		query += " FROM dl_local_property_def ";

		// Chooses the column the same way getConceptGid does; with ID, the text must parse as an
		// int.
		if (value.equals("NAME")) {
			query += " WHERE name = ?";
		} else if (value.equals("CODE")) {
			query += " WHERE code = ?";
		} else if (value.equals("ID")) {
			int id = Integer.parseInt(str);
			query += " WHERE dl_local_property_def_id = " + id;
		} else
			return local_prop_id;

		PreparedStatement stmt = conn.prepareStatement(query);
		if (!value.equals("ID"))
			stmt.setString(1, str);
		ResultSet rs = stmt.executeQuery();

		// A missing definition leaves -1, which the callers treat as not found.
		if (rs.next()) {

			local_prop_id = rs.getInt(1);
		}

		rs.close();
		stmt.close();

		return local_prop_id;
	} /* end getLocalPropertyId */

	/**
	 * Returns next local property id (dl_local_property id and gid)
	 * 
	 * @return new local property id (dl_local_property id and gid)
	 * @throws SQLException
	 */
	private int getNextLocalPropertyId() throws SQLException {

		int next_id = -1;

		cat.debug("asking for next local property id");

		// Uses the shared prepared statement, so each call draws a new sequence value.
		ResultSet rs = loc_prop_id_next.executeQuery();

		// No row gives -1.
		if (rs.next()) {
			next_id = rs.getInt(1);
		} else {
			rs.close();
			return next_id;
		}

		rs.close();

		return next_id;
	}

	/**
	 * Test whether the connection to the database is closed or not.
	 */
	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	/**
	 * Function to see if contained in LocalPropertyDef table
	 * 
	 * @param name
	 *            name of local property type
	 * @throws SQLException
	 * @return true if exist rows in LocalPropertyDef table, else, return false
	 */
	private boolean isInLocalPropertyDef(String name) throws SQLException {
		// Any matching row counts, so the name is only tested for existence.
		in_loc_prop_def.setString(1, name);

		ResultSet rs = in_loc_prop_def.executeQuery();
		if (rs.next()) {
			rs.close();
			return true;
		} else {
			rs.close();
			return false;
		}

	}

	/**
	 * Function to see if contained in LocalPropertyStr table
	 * 
	 * @param local_prop_id
	 *            local property id
	 * @throws SQLException
	 * @return true if the local property id exists in local property string
	 *         table, else return false
	 */
	private boolean isInLocalPropertyStr(int local_prop_id) throws SQLException {

		// True when any string row uses the property, whatever its concept or value.
		in_loc_prop_str1.setInt(1, local_prop_id);

		ResultSet rs = in_loc_prop_str1.executeQuery();
		if (rs.next()) {
			rs.close();
			return true;
		} else {
			rs.close();
			return false;
		}
	}

	/**
	 * Function to see if contained in LocalPropertyStr table
	 * 
	 * @param local_prop_id
	 *            local property id
	 * @param str
	 *            value of local property id
	 * @param con_gid
	 *            value of con_gid
	 * @throws SQLException
	 * @return true if exist rows in LocalPropertyStr table, else, return false
	 */
	private boolean isInLocalPropertyStr(int local_prop_id, String str,
			int con_gid) throws SQLException {
		// The bind order is con_gid, prop_gid, value, matching the prepared query.
		in_loc_prop_str.setInt(1, con_gid);
		in_loc_prop_str.setInt(2, local_prop_id);
		in_loc_prop_str.setString(3, str);

		ResultSet rs = in_loc_prop_str.executeQuery();
		if (rs.next()) {
			rs.close();
			return true;
		} else {
			rs.close();
			return false;
		}
	}

	/**
	 * Set namespace id by read dl_namespace table to see if there is only one
	 * namespace id
	 */

	private void setNamespaceId() throws SQLException {
		// Reads every namespace row. Exactly one row sets namespace_id to its gid; no rows leave
		// it at -1; a second row logs an error and sets -1.
		int id = 0;
		int count = 0;
		Statement st = conn.createStatement();
		ResultSet rs = st
				.executeQuery("SELECT dl_namespace.gid FROM dl_namespace ");

		while (rs.next()) {
			// The pre-increment makes count reach 2 on the second row, so the method stops before
			// it reads that row's gid.
			if (++count >= 2) {
				cat
						.error("there are more than one namespace id in dl_namespace table.");
				namespace_id = -1;
				rs.close();
				st.close();
				return;
			}
			id = rs.getInt(1);
			namespace_id = id;
		}
		rs.close();
		st.close();

	} // end setNamespaceId

	/**
	 * @param searchLimit
	 *            The search_limit to set.
	 */
	public void setSearchLimit(String searchLimit) {
		
		
		// Non-numeric text throws NumberFormatException and leaves the limit unchanged.
		this.search_limit = Integer.parseInt(searchLimit);
		// Writes to standard output, not to cat.
		System.out.println("setting sesarch limit to " + searchLimit);
	}

} // end LocalPropertyDb
