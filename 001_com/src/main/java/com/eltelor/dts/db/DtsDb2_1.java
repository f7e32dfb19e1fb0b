/*
 * Answers XML request elements with queries against a concept store (dl_concept, direct_sups,
 * property and role tables) and returns the answers as XML text. Each public execute* method picks
 * its inputs from the request's child elements by position, builds SQL (mostly prepared
 * statements) and, for concept results, hands the statement to executeConceptQuery. That method
 * renders each concept row plus the roles, properties and hasSubs/hasSups flags asked for by an
 * attributeSetDescriptor element. The constructor must run first: it loads id-to-name caches and
 * prepares four reused statements that later calls rebind, so overlapping calls on one instance
 * would share those parameters. Bad request values come back as an exception document from
 * getException, while SQLException and parse errors propagate to the caller.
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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One instance wraps one Connection; the caches and reused statements built in the constructor are
 * read by the query methods below for the instance's whole life.
 */
public class DtsDb2_1 {

	/**
	 * The connection every query runs on; close() closes it, and isClosed() reports its state.
	 */
	private Connection conn;
	/**
	 * Shared plain statement; in the shown code it runs queries only in buildNameCache, while the
	 * other methods create their own statements.
	 */
	protected Statement stmt;
	/**
	 * Existence test used for the hasSubs flag: finds a direct_sups row whose sup is the bound
	 * concept id, stopping at one row.
	 */
	protected PreparedStatement subs_stmt;
	/**
	 * Existence test used for the hasSups flag: same as subs_stmt but matches on the con column.
	 */
	protected PreparedStatement sups_stmt;
	/**
	 * Name-to-id lookup behind findConcept.
	 */
	protected PreparedStatement findconcept_stmt;
	/**
	 * Counts direct_sups_plus rows for a (con, sup) pair; executeIsSubConcept binds the parent to
	 * con and the child to sup.
	 */
	protected PreparedStatement issubconcept_stmt;

	/**
	 * Fixed boolean documents built once by buildTrueResult and buildFalseResult during
	 * construction.
	 */
	private String m_trueResult;
	private String m_falseResult;
	
	/**
	 * Role id (Integer) to role name, loaded from dl_role_def; executeConceptQuery uses it to name
	 * each role row, and an id missing here yields a null name.
	 */
	private Hashtable m_role_table;
	/**
	 * Property id (Integer) to property name, loaded from dl_property_def; used the same way for
	 * property rows.
	 */
	private Hashtable m_prop_table;
	/**
	 * Property id to its rng_gid read as a String; preparePropertyQuery compares it with "0" and
	 * "1" to choose the short or long property table.
	 */
	private Hashtable prop_range_table;

	/**
	 * Upper bound on rows returned by the search queries, placed into the SQL text as a ROWNUM
	 * limit; setSearchLimit replaces it.
	 */
	private int search_limit = 100;
	/**
	 * Inner ROWNUM bound for the INDEX search; computed once in the constructor as search_limit *
	 * 3, so with the default 100 it is 300 and stays 300 even after setSearchLimit("50").
	 */
	private int search_limit_inner;


    /**
     * Order matters: stmt must exist before buildNameCache runs its queries, and any SQLException
     * from these steps aborts construction, so no instance exists without its caches.
     */
    public DtsDb2_1(Connection _conn)
		throws SQLException {
		conn = _conn;
	    stmt = conn.createStatement();
		buildTrueResult();
		buildFalseResult();
		buildNameCache();

		// Derived from the initial search_limit only; later limit changes do not recompute it.
		this.search_limit_inner = this.search_limit * 3;

		// Prepared once here and reused by every later call, which only rebinds their parameters.
		buildPreparedStatements();
    }

	/**
		build search statement for property contains query
		builds:  SELECT ....
			 FROM dl_concept, ns1 t0, ns1 t1 ...
			 WHERE  t0.con_gid = dl_concept.gid
			 AND    t0.token LIKE '...%' ...
	 */
	public PreparedStatement buildContainIndexQuery(String value, int prop_id) throws SQLException {
		// The value is normalised with SQL.toContainsNormalForm (flag false) and then split on
		// whitespace; each token gets its own ns1 alias.
		value = SQL.toContainsNormalForm (value, false);
		StringTokenizer tk = new StringTokenizer (value);
		Vector v = new Vector ();
		while (tk.hasMoreTokens()) v.addElement(tk.nextToken());

		// Example with tokens A and B and prop_id 7: FROM dl_concept, ns1 t0, ns1 t1 WHERE
		// t0.con_gid = dl_concept.gid AND t0.prop_gid = 7 AND t0.token LIKE 'A%' AND t1.vid =
		// t0.vid AND t1.prop_gid = 7 AND t1.token LIKE 'B%'.
		String con_front = "";
		con_front += "SELECT * FROM ( ";              // limit search
        con_front += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
        con_front += "  FROM dl_concept";
		//  add this:  , ns1 t0, ns1 t1, ns1 t2 ...
		for (int i = 0; i < v.size(); i++) {
			con_front += (", ns1 t" + Integer.toString(i));
		}

		// add this:    t0.con_gid = dl_concept.gid
        con_front += " WHERE  t0.con_gid = dl_concept.gid ";

		for (int i = 0; i < v.size(); i++) {
			if (i != 0) {
		       // Chaining each alias's vid to the previous one makes all tokens match within one
		       // value row; only t0 is joined to the concept.
		       con_front += (" AND t" + Integer.toString(i) + ".vid = t" + Integer.toString(i-1) + ".vid " );
			}
			con_front += (" AND t" + Integer.toString(i) + ".prop_gid = " + prop_id + " " );
			// Each token becomes a prefix pattern; quoteLiteral doubles any embedded single quotes
			// so the literal stays closed.
			con_front += (" AND t" + Integer.toString(i) + ".token LIKE " + quoteLiteral(v.elementAt(i) + "%") + " " );
		}

		// The ROWNUM cap sits on the outer select, so it counts rows after the inner DISTINCT has
		// removed duplicates.
		con_front += (" ) WHERE ROWNUM <= " + search_limit + " " );

		// The statement has no parameters left to bind; the caller owns it and must close it, as
		// executeSearch does in a finally block.
		PreparedStatement pstmt = conn.prepareStatement(con_front);
		return pstmt;
	}


	private void buildFalseResult() {
		// Makes the builder idempotent, so a second call keeps the cached document.
		if (m_falseResult != null) {
			return;
		}

		m_falseResult = XML.createProlog("boolean", "result.dtd", false);

		m_falseResult += XML.asStartTag("boolean");
		m_falseResult += XML.asEmptyTag("false");
		m_falseResult += XML.asEndTag("boolean");
	}

	/**
	 * Runs three queries in turn on the shared stmt; executing a Statement again closes its
	 * previous ResultSet, so each loop must finish before the next query.
	 */
	private void buildNameCache() throws SQLException {
		// populate the m_prop_table
		String sqlString = "SELECT name, id FROM dl_property_def";
		m_prop_table = new Hashtable();
		ResultSet rs = stmt.executeQuery(sqlString);
		while (rs.next()) {
			String name = rs.getString(1);
			Integer id = new Integer(rs.getInt(2));
			// A repeated id replaces the earlier name in the Hashtable, so the last row read wins.
			m_prop_table.put(id, name);
		}
		
		// populate the m_role_table
		sqlString = "SELECT name, id FROM dl_role_def";
		m_role_table = new Hashtable();
		rs = stmt.executeQuery(sqlString);
		while (rs.next()) {
			String name = rs.getString(1);
			Integer id = new Integer(rs.getInt(2));
			m_role_table.put(id, name);
		}
		
		// populate the prop_range_table
		sqlString = "SELECT id, rng_gid FROM dl_property_def";
		// Hashtable rejects null values, so a null rng_gid would make put throw
		// NullPointerException during construction.
		prop_range_table = new Hashtable();
		rs = stmt.executeQuery(sqlString);
		while (rs.next()) {
			Integer id = new Integer(rs.getInt(1));
			String rng = rs.getString(2);
			prop_range_table.put(id, rng);
		}
	}

	/**
	 * The four statements are owned by the instance and only rebound per use; their SQL never
	 * changes after construction.
	 */
	private void buildPreparedStatements() throws SQLException {
		// ROWNUM < 2 stops at the first matching row, so the caller only learns whether any row
		// exists.
		String query = "SELECT * FROM direct_sups WHERE sup = ? AND ROWNUM < 2";
		subs_stmt = conn.prepareStatement(query);

		query = "SELECT * FROM direct_sups WHERE con = ? AND ROWNUM < 2";
		sups_stmt = conn.prepareStatement(query);

		query = "SELECT id FROM dl_concept WHERE name = ?";
		findconcept_stmt = conn.prepareStatement(query);

		// The ROWNUM filter is applied before aggregation, so count(*) here is always 0 or 1.
		query = "";
		query += "SELECT count(*) ";
		query += "  FROM direct_sups_plus ";
		query += " WHERE con = ? ";
		query += "   AND sup = ? ";
		query += "   AND ROWNUM < 2 ";
		issubconcept_stmt = conn.prepareStatement(query);
	}

	private void buildTrueResult() {
		if (m_trueResult != null) {
			return;
		}

		m_trueResult = XML.createProlog("boolean", "result.dtd", false);

		m_trueResult += XML.asStartTag("boolean");
		m_trueResult += XML.asEmptyTag("true");
		m_trueResult += XML.asEndTag("boolean");
	}


	public void close() throws SQLException {
		conn.close();
		// The connection is closed first; stmt is then closed and cleared, so a second close()
		// skips it.
		if (stmt != null) stmt.close();
		stmt = null;
	}


	/**
	 * Prefixes each character of chars found in str with a backslash, matching the ESCAPE '\'
	 * clause of the LIKE queries; for example "50%_A" with "%_\" splits into 50, %, _, A and
	 * yields 50\%\_A.
	 */
	private String escapes(String str, String chars) {
		StringBuffer sb = new StringBuffer();

		String[] parts = split(str, chars);
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			// Non-delimiter parts contain no character of chars, so only single delimiter tokens
			// pass this test.
			if (chars.indexOf(p) >= 0) {
				sb.append("\\" + p);
			} else {
				sb.append(p);
			}
		}
		return sb.toString();
	}


	// Result methods
	protected String executeConceptQuery(PreparedStatement stmt, Element attList, boolean singleResult) throws SQLException {
		// Same as the four-argument form with the prolog written.
		return executeConceptQuery(stmt, attList, singleResult, true);
	}


	/**
	 * Runs the caller's statement (whose columns must be name, id, code in that order) and writes
	 * one concept element per row; the caller keeps ownership of stmt, while the role and property
	 * statements made here are closed here. attList children are positional: item 0 is the role
	 * descriptor, item 1 the property descriptor, later ones flags.
	 */
	protected String executeConceptQuery(PreparedStatement stmt, Element attList, boolean singleResult, boolean doProlog) throws SQLException {
		// Initial capacity only; the buffer grows as needed.
		StringBuffer results = new StringBuffer(10000);

		// doProlog is false when the output is embedded in a larger document, as in navContext,
		// the CONCEPTS fetch and CODEVALUES lookups.
		if (doProlog) {
			if (singleResult) {
				results.append(XML.createProlog("concept", "result.dtd", false));
			} else {
				results.append(XML.createProlog("concepts", "result.dtd", false));
			}
		}

		if (!singleResult) {
			results.append("<concepts>");
		}

		// On a wrong descriptor tag the prolog already appended is dropped and an exception
		// document is returned in its place.
		if (!attList.getTagName().toUpperCase().equals("ATTRIBUTESETDESCRIPTOR")) {
			return getException("executeConceptQuery", "expected attributeSetDescriptor");
		}

		// build ROLE prep stmt
		PreparedStatement rolestmt = prepareRoleQuery(conn, (Element) attList.getChildNodes().item(0));
		// build PROPERTY prep stmts
		PreparedStatement[] propstmts = preparePropertyQuery(conn, (Element) attList.getChildNodes().item(1));
		// HASSUBS
		boolean hassubs = false;
		// HASSUPS
		boolean hassups = false;

		// parse the rest
		for (int i = 2; i < attList.getChildNodes().getLength(); i++) {
			// Tags are compared case-insensitively, and every child is cast to Element, so a text
			// node among them would throw ClassCastException.
			if (((Element) attList.getChildNodes().item(i)).getTagName().toUpperCase().equals("HASSUBS")) {
				hassubs = true;
			}
			if (((Element) attList.getChildNodes().item(i)).getTagName().toUpperCase().equals("HASSUPS")) {
				hassups = true;
			}
		}

		// For each concept row up to five more queries run: one role query, up to two property
		// queries, and the two flag checks.
		ResultSet rs = stmt.executeQuery();
		boolean noResults = true;
		while (rs.next()) {
			noResults = false;

			// Columns are read by position, so every caller's SELECT must list name, id and code
			// in that order.
			String pName = rs.getString(1);
			int pId = rs.getInt(2);
			String pCode = rs.getString(3);

			// put in values
			results.append("<concept>");
			results.append("<name>");
			results.append(XML.asValue(pName));
			results.append("</name>");
			results.append("<id>");
			// The id is an int and is appended without escaping.
			results.append(pId);
			results.append("</id>");
			results.append("<code>");
			results.append(XML.asValue(pCode));
			results.append("</code>");
			// perform this concepts roles
			if (rolestmt != null) {
				// Parameter 1 is the concept id; any role ids were already bound from parameter 2
				// by prepareRoleQuery.
				rolestmt.setInt(1, pId);
				ResultSet rsRole = rolestmt.executeQuery();

				while (rsRole.next()) {
					// <roles>
					int roleID = rsRole.getInt(1);
					// The second column is the name of the related concept, as selected by
					// prepareRoleQuery.
					String roleCon = rsRole.getString(2);
					// get role name
					String roleName = (String) m_role_table.get(new Integer(roleID));
					// append
					results.append("<role>");
					results.append("<name>");
					results.append(XML.asValue(roleName));
					results.append("</name>");
					results.append("<conceptRef>");
					results.append(XML.asValue(roleCon));
					results.append("</conceptRef>");
					// </roles>
					results.append("</role>");
				}
			}
			// perform this concepts property
			if (propstmts != null && propstmts.length > 0) {
				// Slots may be null, for example when only one property table is needed, so each
				// is checked before use.
				for (int i = 0; i < propstmts.length; i++) {
					if (propstmts[i] != null) {
						propstmts[i].setInt(1, pId);
						ResultSet rsProps = propstmts[i].executeQuery();
						while (rsProps.next()) {
							// <properties>
							int propID = rsProps.getInt(1);
							String propCon = rsProps.getString(2);
							// get property name
							String propName = (String) m_prop_table.get(new Integer(propID));
							// append
							results.append("<property>");
							results.append("<name>");
							results.append(XML.asValue(propName));
							results.append("</name>");
							results.append("<string>");
							results.append(XML.asValue(propCon));
							results.append("</string>");
							// </properties>
							results.append("</property>");
						}
						// Closed per concept because the same statement runs again for the next
						// row.
						rsProps.close();
					}
				}
			}
			// HASSUBS
			if (hassubs) {
				// Rebinding the shared statement per concept; a returned row means the concept has
				// at least one direct sub.
				subs_stmt.setInt(1, pId);
				ResultSet sub_rs = subs_stmt.executeQuery();
				results.append(XML.asStartTag("hasSubs"));
				if (sub_rs.next()) {
					results.append(XML.asEmptyTag("true"));
				} else {
					results.append(XML.asEmptyTag("false"));
				}
				sub_rs.close();
				results.append(XML.asEndTag("hasSubs"));
			}
			// HASSUPS
			if (hassups) {
				// Same existence check against the con column, giving the hasSups flag.
				sups_stmt.setInt(1, pId);
				ResultSet sup_rs = sups_stmt.executeQuery();
				results.append(XML.asStartTag("hasSups"));
				if (sup_rs.next()) {
					results.append(XML.asEmptyTag("true"));
				} else {
					results.append(XML.asEmptyTag("false"));
				}
				sup_rs.close();
				results.append(XML.asEndTag("hasSups"));
			}
			// </concept>
			results.append("</concept>");
			// check for singleResult
			if (singleResult) break;
		}
		// close Role statement
		if (rolestmt != null) rolestmt.close();
		// close Property statements
		if (propstmts != null) {
			// Only statements created by preparePropertyQuery for this call are closed; the shared
			// subs and sups statements stay open.
			for (int i = 0; i < propstmts.length; i++) {
				if (propstmts[i] != null) propstmts[i].close();
			}
			propstmts = null;
		}

		// In plural mode an empty result still yields a concepts element with no children.
		if (!singleResult) {
			results.append("</concepts>");
		}

		// check for singleResult special case
		if (singleResult && noResults) {
			// With singleResult and no rows the whole buffer is replaced, so an empty result
			// becomes a null document, or just the empty null tag when doProlog is false.
			results = new StringBuffer();
			// make special doc
			if (doProlog) results.append(XML.createProlog("null", "result.dtd", false));
			results.append(XML.asEmptyTag("null"));
		}

		return results.toString();
	}


	/**
	 * Child 0 of the request selects the concepts to fetch and child 1 is the
	 * attributeSetDescriptor.
	 */
	public String executeFetch(Element rootNode) throws SQLException {
		return executeFetch((Element) rootNode.getChildNodes().item(0), (Element) rootNode.getChildNodes().item(1));
	}


	/**
		@param fetchNode the node containing the value
		@param attList the node containing the attributtelist descriptor
	 */
	protected String executeFetch(Element fetchNode, Element attList) throws SQLException {
		// The fetch node's tag (CONCEPT or CONCEPTS) chooses the branch, and its value attribute
		// chooses the column matched.
		String corePart = "";
		String value = null;
		// get value
		String value_attr = fetchNode.getAttribute("value").toUpperCase();
		// get fetchType
		String type_attr = fetchNode.getTagName().toUpperCase();


		// In this branch the value text is optional; without a child node it stays null and is
		// bound or parsed as such.
		if (type_attr.equals("CONCEPT")) {
			if (fetchNode.hasChildNodes()) {
				value = fetchNode.getFirstChild().getNodeValue();
			}
			PreparedStatement pstmt;
			if (value_attr.equals("NAME")) {
				corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
				corePart += "  FROM dl_concept ";
				corePart += " WHERE dl_concept.name = ? ";
				pstmt = conn.prepareStatement(corePart);
				pstmt.setString(1, value);
			} else
			if (value_attr.equals("ID")) {
				corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
				corePart += "  FROM dl_concept ";
				corePart += " WHERE dl_concept.id = ? ";
				pstmt = conn.prepareStatement(corePart);
				// Integer.parseInt throws NumberFormatException on a null or non-integer value,
				// and it is not caught here.
				pstmt.setInt(1, Integer.parseInt(value));
			} else
			if (value_attr.equals("CODE")) {
				corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
				corePart += "  FROM dl_concept ";
				corePart += " WHERE dl_concept.code = ? ";
				pstmt = conn.prepareStatement(corePart);
				pstmt.setString(1, value);
			} else {
				// No statement has been prepared yet on this path, so nothing needs closing.
				return getException("executeFetch", "unrecognized value");
			}
			// singleResult true: the first matching row is rendered, or a null document if none
			// match.
			String results = executeConceptQuery(pstmt, attList, true);
			pstmt.close();
			return results;
		} else
		if (type_attr.equals("CONCEPTS")) {
			// One statement is prepared for the whole batch and rebound to each name in turn.
			corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += "  FROM dl_concept ";
			corePart += " WHERE dl_concept.name = ? ";
			PreparedStatement pstmt = conn.prepareStatement(corePart);
			StringBuffer results = new StringBuffer(10000);
			// add prolog
			results.append(XML.createProlog("concepts", "result.dtd", false));
			// add concepts
			results.append(XML.asStartTag("concepts"));
			// Output order follows the children; for example three name children give three
			// entries, each a concept or a null tag.
			int toRetrieve = fetchNode.getChildNodes().getLength();
			for (int i = 0; i < toRetrieve; i++) {
				// Each child must have a text child. Each name runs as a single-result query
				// without a prolog, so an unknown name adds a null element inside <concepts>.
				pstmt.setString(1, fetchNode.getChildNodes().item(i).getFirstChild().getNodeValue());
				results.append(executeConceptQuery(pstmt, attList, true, false));
			}
			results.append(XML.asEndTag("concepts"));
			pstmt.close();
			return results.toString();
		} else {
			return getException("executeFetch", "unrecognized target");
		}
	}


	/**
	 * Only the first child of the request is read.
	 */
	public String executeFetchType(Element specs) throws SQLException {
		return executeFetchType1((Element) specs.getFirstChild());
	}


	/**
	 * Builds role-type or property-type SQL with literals spliced in, rather than bound
	 * parameters, then passes it to executeRoleQuery or executePropertyQuery.
	 */
	protected String executeFetchType1(Element fetchType) throws SQLException {
		String corePart = "";
		String value = null;
		// get value
		if (fetchType.hasChildNodes()) {
			// The value stays null when the element has no text child; the ALL case ignores it.
			value = fetchType.getFirstChild().getNodeValue();
		}
		String value_attr = fetchType.getAttribute("value").toUpperCase();
		// get fetchType
		String type_attr = fetchType.getTagName().toUpperCase();

		// Tag ROLETYPE queries dl_role_def; NAME, ID and CODE add a WHERE clause, while ALL adds
		// none and asks for every row.
		if (type_attr.equals("ROLETYPE")) {
			// assume single result
			boolean single = true;
			// core
			corePart += "SELECT dl_role_def.name, dl_role_def.id, dl_role_def.code ";
			corePart += "  FROM dl_role_def ";
			if (value_attr.equals("NAME")) {
				// quoteLiteral doubles quotes, so O'Neil becomes 'O''Neil'; a null value becomes
				// the text 'null'.
				corePart += " WHERE dl_role_def.name = " + quoteLiteral(value);
			} else
			if (value_attr.equals("ID")) {
				// numericLiteral inserts "42" bare but quotes anything else, so "4x" becomes '4x'.
				corePart += " WHERE dl_role_def.id = " + numericLiteral(value);
			} else
			if (value_attr.equals("CODE")) {
				corePart += " WHERE dl_role_def.code = " + quoteLiteral(value);
			} else
			if (value_attr.equals("ALL")) {
				// No WHERE clause is added, so the whole table is listed in plural form.
				single = false;
			} else {
				return getException("executeFetchType1-RoleType", "unrecognized value");
			}
			return executeRoleQuery(corePart, single);
		} else
		if (type_attr.equals("PROPERTYTYPE")) {
			// assume single result
			boolean single = true;
			// core
			corePart += "SELECT dl_property_def.name, dl_property_def.id, dl_property_def.code ";
			corePart += "  FROM dl_property_def ";
			if (value_attr.equals("NAME")) {
				corePart += " WHERE dl_property_def.name = " + quoteLiteral(value);
			} else
			if (value_attr.equals("ID")) {
				corePart += " WHERE dl_property_def.id = " + numericLiteral(value);
			} else
			if (value_attr.equals("CODE")) {
				corePart += " WHERE dl_property_def.code = " + quoteLiteral(value);
			} else
			if (value_attr.equals("ALL")) {
				single = false;
			} else {
				return getException("executeFetchType1-PropertyType", "unrecognized value");
			}
			return executePropertyQuery(corePart, single);
		} else {
			return getException("executeFetchType1", "unrecognized target");
		}
	}


	/**
	 * Child 0 selects the concept and child 1 is the attributeSetDescriptor.
	 */
	public String executeGetNavContext(Element context) throws SQLException {
		return executeGetNavContext((Element) context.getFirstChild(), (Element) context.getChildNodes().item(1));
	}


	/**
	 * Builds a navContext document from three embedded results without prologs: the concept
	 * itself, its direct sups and its direct subs, each found through the same NAME, ID or CODE
	 * selector.
	 */
	protected String executeGetNavContext(Element contextValue, Element attList) throws SQLException {

		StringBuffer results = new StringBuffer(1024);

		// perform for NAME, ID, CODE of contextValue

		// <navContext>
		results.append(XML.createProlog("navContext", "result.dtd", false));
		results.append("<navContext>");

		// A text child is required here; an element without one throws NullPointerException.
		String value = contextValue.getFirstChild().getNodeValue();
		String value_attr = contextValue.getAttribute("value").toUpperCase();
		String corePart = "";
		PreparedStatement pstmt;
		if (value_attr.equals("NAME")) {
			corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += "  FROM dl_concept ";
			corePart += " WHERE dl_concept.name = ? ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else
		if (value_attr.equals("ID")) {
			corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += "  FROM dl_concept ";
			corePart += " WHERE dl_concept.id = ? ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setInt(1, Integer.parseInt(value));
		} else
		if (value_attr.equals("CODE")) {
			corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += "  FROM dl_concept ";
			corePart += " WHERE dl_concept.code = ? ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else {
			// The navContext prolog already written is dropped and only the exception document is
			// returned.
			return  getException("executeGetNavContext", "unrecognized value");
		}
		// Single mode without prolog: one concept element, or a bare null tag when nothing
		// matches.
		results.append(executeConceptQuery(pstmt, attList, true, false));
		pstmt.close();

		// print sups
		corePart = "";
		// Sups: the selected concept is joined through direct_sups.con, and c2 is the row's sup.
		if (value_attr.equals("NAME")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups, dl_concept c2 ";
			corePart += " WHERE dl_concept.name = ? ";
			corePart += "   AND direct_sups.con = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups.sup ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else
		if (value_attr.equals("ID")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups, dl_concept c2 ";
			corePart += " WHERE dl_concept.id = ? ";
			corePart += "   AND direct_sups.con = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups.sup ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setInt(1, Integer.parseInt(value));
		} else
		if (value_attr.equals("CODE")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups, dl_concept c2 ";
			corePart += " WHERE dl_concept.code = ? ";
			corePart += "   AND direct_sups.con = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups.sup ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else {
			return  getException("executeGetNavContext", "unrecognized value");
		}
		// Plural mode wraps the sups in a concepts element, which is empty when there are none.
		results.append(executeConceptQuery(pstmt, attList, false, false));
		pstmt.close();

		// print subs
		corePart = "";
		// Subs reverse the join: the selected concept is the sup, and c2 is the con.
		if (value_attr.equals("NAME")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups, dl_concept c2 ";
			corePart += " WHERE dl_concept.name = ? ";
			corePart += "   AND direct_sups.sup = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups.con ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else
		if (value_attr.equals("ID")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups, dl_concept c2 ";
			corePart += " WHERE dl_concept.id = ? ";
			corePart += "   AND direct_sups.sup = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups.con ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setInt(1, Integer.parseInt(value));
		} else
		if (value_attr.equals("CODE")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups, dl_concept c2 ";
			corePart += " WHERE dl_concept.code = ? ";
			corePart += "   AND direct_sups.sup = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups.con ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else {
			return  getException("executeGetNavContext", "unrecognized value");
		}
		// Written as a second concepts element after the sups, so readers tell them apart by
		// position.
		results.append(executeConceptQuery(pstmt, attList, false, false));
		pstmt.close();

		// </navContext>
		results.append("</navContext>");

		return results.toString();
	}



	/**
	 * Only the first child, the attributeSetDescriptor, is read.
	 */
	public String executeGetRootConcepts(Element specs) throws SQLException {
		return executeGetRootConcepts1((Element) specs.getFirstChild());
	}


	/**
	 * Lists the concepts that have a direct_sups row whose sup column is 0.
	 */
	protected String executeGetRootConcepts1(Element attList) throws SQLException {
		// build query
		String corePart = "";
		corePart += "SELECT dl_concept.name, dl_concept.id, dl_concept.code ";
		corePart += "  FROM dl_concept, direct_sups ";
		corePart += " WHERE direct_sups.sup = 0 ";
	    corePart += "   AND direct_sups.con = dl_concept.id ";

		PreparedStatement pstmt = conn.prepareStatement(corePart);

		// process
		String results = executeConceptQuery(pstmt, attList, false);
		pstmt.close();

		return results;
	}


	/**
	 * Child 0 selects the concept and child 1 is the attributeSetDescriptor.
	 */
	public String executeGetSubConcepts(Element subs) throws SQLException {
		return executeGetSubConcepts((Element) subs.getFirstChild(), (Element) subs.getChildNodes().item(1));
	}



	/**
	 * Unlike the navContext subs, this joins direct_sups_plus, so it returns the con rows recorded
	 * there for the selected sup.
	 */
	protected String executeGetSubConcepts(Element conVal, Element attList) throws SQLException {

		String corePart = "";
		// A text child is required on the selector.
		String value = conVal.getFirstChild().getNodeValue();
		String value_attr = conVal.getAttribute("value").toUpperCase();
		PreparedStatement pstmt;
		if (value_attr.equals("NAME")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups_plus, dl_concept c2 ";
			corePart += " WHERE dl_concept.name = ? ";
			corePart += "   AND direct_sups_plus.sup = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups_plus.con ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else
		if (value_attr.equals("ID")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups_plus, dl_concept c2 ";
			corePart += " WHERE dl_concept.id = ? ";
			corePart += "   AND direct_sups_plus.sup = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups_plus.con ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setInt(1, Integer.parseInt(value));
		} else
		if (value_attr.equals("CODE")) {
			corePart += "SELECT c2.name, c2.id, c2.code ";
			corePart += "  FROM dl_concept, direct_sups_plus, dl_concept c2 ";
			corePart += " WHERE dl_concept.code = ? ";
			corePart += "   AND direct_sups_plus.sup = dl_concept.id ";
			corePart += "   AND c2.id = direct_sups_plus.con ";
			pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, value);
		} else {
			return  getException("executeGetSubConcepts", "unrecognized value");
		}
		String results = executeConceptQuery(pstmt, attList, false);
		pstmt.close();
		return results;
	}


	/**
	 * Child 0 is the parent selector and child 1 is either one selector or a concepts element
	 * holding several.
	 */
	public String executeIsSubConcept(Element test) throws SQLException {
		return executeIsSubConcept((Element) test.getFirstChild(), (Element) test.getChildNodes().item(1));
	}


	/**
		@param parent the parent concept selector
		@param child a single concept selector or a "concepts" element containing several selectors

		@return a String containing document "booleans" or "boolean", depending on child
	 */
	protected String executeIsSubConcept(Element parent, Element child) throws SQLException {
		long start = System.currentTimeMillis();

		// process parent
		String parentValue = parent.getFirstChild().getNodeValue();
		// With NAME the value is turned into an id via findConcept; any other attribute value is
		// parsed as an integer id below.
		String parentValue_attr = parent.getAttribute("value").toUpperCase();

		// process element
		String tag = parent.getTagName().toUpperCase();

		// preprocess child
		String childTag = child.getTagName().toUpperCase();
		// A CONCEPTS child gives a booleans document with one boolean per child, otherwise a
		// single boolean document.
		boolean isMultiple = false;

		if (childTag.equals("CONCEPTS")) {
			isMultiple = true;
		}

		// Collecting the children into an array lets the single and multiple cases share one loop.
		Element[] childNodes;
		if (isMultiple) {
			int nodes = child.getChildNodes().getLength();
			childNodes = new Element[nodes];
			for (int i = 0; i < nodes; i++) {
			    childNodes[i] = (Element) child.getChildNodes().item(i);
			}
		} else {
			childNodes = new Element[1];
			childNodes[0] = child;
		}

		// An unknown name maps to -1, so the count finds no row and the answer is false.
		if (parentValue_attr.equals("NAME")) {
			parentValue = Integer.toString(findConcept(parentValue));
		}

		String results = "";
		// add prolog
		if (isMultiple) {
			results += XML.createProlog("booleans", "result.dtd", false);
		} else {
			results += XML.createProlog("boolean", "result.dtd", false);
		}

		// add booleans
		if (isMultiple) {
            results += "<booleans>";
		}
		// repeat for each child
		for (int i = 0; i < childNodes.length; i++) {
			// prepare SQL
			String childValue = childNodes[i].getFirstChild().getNodeValue();
			// Each child carries its own value attribute, so a batch may mix NAME and ID
			// selectors.
			String childValue_attr = childNodes[i].getAttribute("value").toUpperCase();

			if (childValue_attr.equals("NAME")) {
				childValue = Integer.toString(findConcept(childValue));
			}
			// A non-integer value, such as a CODE selector's text, makes parseInt throw
			// NumberFormatException.
			issubconcept_stmt.setInt(1, Integer.parseInt(parentValue));
			issubconcept_stmt.setInt(2, Integer.parseInt(childValue));

			// process
			ResultSet rs = issubconcept_stmt.executeQuery();
			// extract with boolean reslt
			results += "<boolean>";
			boolean con_min_sup_plus = false;
			if (rs.next()) {
				if (rs.getInt(1) != 0) {
					con_min_sup_plus = true;
				}
			}
			// Boolean concatenation produces the tag text, for example <true/> for a count of 1
			// and <false/> for 0.
			results += ("<" + con_min_sup_plus + "/>");
			results += "</boolean>";
		}

		// add booleans
		if (isMultiple) {
            results += "</booleans>";
		}

		long now = System.currentTimeMillis();
		return results;
	}


	/**
	 * Children 0, 1 and 2 are the property name, the code value element and the
	 * attributeSetDescriptor.
	 */
	public String executeLookupCode(Element rootNode) throws SQLException {
		return executeLookupCode((Element) rootNode.getFirstChild(), (Element) rootNode.getChildNodes().item(1), (Element) rootNode.getChildNodes().item(2));
	}


	/**
	 * Finds concepts that have a dl_property_str value exactly equal to codeValue under the
	 * property named by codeName's text; DISTINCT removes repeats.
	 */
	protected String executeLookupCode(Element codeName, String codeValue, Element attList, boolean generateProlog) throws SQLException {

		String corePart = "";
		String pName = codeName.getFirstChild().getNodeValue();

		corePart += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
		corePart += "  FROM dl_concept, dl_property_str, dl_property_def ";
		corePart += " WHERE dl_property_def.name = ? ";
		corePart += "   AND dl_property_def.id = dl_property_str.prop_gid ";
		corePart += "   AND dl_property_str.value = ? ";
		corePart += "   AND dl_concept.id = dl_property_str.con_gid ";

		PreparedStatement pstmt = conn.prepareStatement(corePart);
		pstmt.setString(1, pName);
		pstmt.setString(2, codeValue);
		// Plural mode, so each call yields one concepts element, empty when no concept matches.
		String results = executeConceptQuery(pstmt, attList, false, generateProlog);
		pstmt.close();

		return results;
	}


	/**
	 * The code value element's tag, in any case, picks a single lookup or a batch.
	 */
	protected String executeLookupCode(Element codeName, Element codeValue, Element attList) throws SQLException {
		String elementNameRaw = codeValue.getTagName();
		String elementName = elementNameRaw.toUpperCase();

		if (elementName.equals("CODEVALUE")) {
			return executeLookupCode(codeName, codeValue.getFirstChild().getNodeValue(), attList, true);
		} else
		if (elementName.equals("CODEVALUES")) {
			String results = "";
			// Two code values give a concepts2 element holding two concepts elements, in input
			// order.
			results += XML.createProlog("concepts2", "result.dtd", false);
			results += "<concepts2>";
			// repeat for each
			NodeList codeVals = codeValue.getChildNodes();
			int numOfCodeVals = codeVals.getLength();
			for (int i = 0; i < numOfCodeVals; i++) {
				String thisCodeVal = codeVals.item(i).getFirstChild().getNodeValue();
				// Inner calls skip their prolog so that only one prolog heads the combined
				// document.
				results += executeLookupCode(codeName, thisCodeVal, attList, false);
			}
			results += "</concepts2>";
			return results;
		} else {
			return getException("executeLookupCode", "unrecognized codevaluetype");
		}
	}


	public String executePing(Element rootNode) throws SQLException {
		// Boolean parses true only for the text "true" in any letter case; anything else gives
		// false.
		boolean val = (new Boolean(rootNode.getFirstChild().getNodeValue())).booleanValue();
		return executePing(val);
	}


	/**
	 * Returns either the database's current time or the local JVM clock, in a string document.
	 */
	protected String executePing(boolean queryDB) throws SQLException {
		String results = "";
		results += XML.createProlog("string", "result.dtd", false);
		results += "<string>";
		if (queryDB) {
			// A fresh statement is used and closed in finally even if the query fails.
			Statement statement = conn.createStatement();
			try {
				// Every returned row's text is appended, in the driver's string form.
				ResultSet rs = statement.executeQuery("SELECT SYSDATE FROM DUAL");
				while (rs.next()) {
					String ts = rs.getString(1);
					results += ts;
				}
			} finally {
				statement.close();
			}
		} else {
			results += ((new java.util.Date()).toString());
		}
		results += "</string>";
		return results;
	}


	/**
	 * Renders property types from SQL built by executeFetchType1; with single set, only the first
	 * row is used.
	 */
	protected String executePropertyQuery(String sql, boolean single) throws SQLException {
		// if single = true then only one PropertyType will be sought
		String results = "";
		if (single) {
			results += XML.createProlog("propertyType", "result.dtd", false);
		} else {
			results += XML.createProlog("propertyTypes", "result.dtd", false);
		}

		if (!single) results += "<propertyTypes>";
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		// With no rows the partial buffer is discarded, so even the plural ALL case returns a null
		// document rather than an empty propertyTypes element.
		if (!rs.next()) {
			results = XML.createProlog("null", "result.dtd", false);
			results += XML.asEmptyTag("null");
			statement.close();
			return results;
		}

		// The do-while renders the row already fetched by the check above; in single mode the loop
		// condition is false, so it stops after one row.
		do {
			// process fields
			String pName = rs.getString(1);
			int pId = rs.getInt(2);
			String pCode = rs.getString(3);
			results += ("<propertyType>");
			results += ("<name>");
			results += XML.asValue(pName);
			results += ("</name>");
			results += ("<id>");
			results += pId;
			results += ("</id>");
			results += ("<code>");
			results += pCode;
			results += ("</code>");
			results += ("</propertyType>");
		} while (single ? false : rs.next());
		if (!single) results += "</propertyTypes>";

		statement.close();

		return results;
	}


	/**
	 * Same shape as executePropertyQuery, but with roleType elements.
	 */
	protected String executeRoleQuery(String sql, boolean single) throws SQLException {
		// if single = true then only one roleType will be sought
		String results = "";
		if (single) {
			results += XML.createProlog("roleType", "result.dtd", false);
		} else {
			results += XML.createProlog("roleTypes", "result.dtd", false);
		}

		if (!single) results += "<roleTypes>";
		Statement statement = conn.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		// No rows gives the null document in both single and plural modes.
		if (!rs.next()) {
			results = XML.createProlog("null", "result.dtd", false);
			results += XML.asEmptyTag("null");
			statement.close();
			return results;
		}

		do {
			// process fields
			String pName = rs.getString(1);
			int pId = rs.getInt(2);
			String pCode = rs.getString(3);
			results += ("<roleType>");
			results += ("<name>");
			results += XML.asValue(pName);
			results += ("</name>");
			results += ("<id>");
			results += pId;
			results += ("</id>");
			results += ("<code>");
			results += pCode;
			results += ("</code>");
			results += ("</roleType>");
		} while (single ? false : rs.next());
		if (!single) results += "</roleTypes>";

		statement.close();

		return results;
	}


	/**
	 * Only an element tagged ROLLBACK, in any case, issues the rollback; the return value tells
	 * whether it ran.
	 */
	public boolean executeRollback(Element ele) throws SQLException {
		String type_attr = ele.getTagName().toUpperCase();
		if (type_attr.equals("ROLLBACK")) {
		    Statement statement = conn.createStatement();
		    statement.execute("rollback");
		    statement.close();
			return true;
		} else {
			return false;
		}
	}



	public String executeSearch(Element target) throws SQLException {
		NodeList cs = target.getChildNodes();
		// Children 0, 1 and 2 are the matched target, the match expression and the
		// attributeSetDescriptor; getAttribute returns an empty string when type is absent.
		return executeSearch((Element) cs.item(0), (Element) cs.item(1), (Element) cs.item(2), target.getAttribute("type"));
	}


	/**
	 * Uppercases the expression, turns it into a LIKE pattern or token form, and runs one of four
	 * capped searches chosen by the target's tag.
	 */
	protected String executeSearch(Element matchedProperty, Element matchExpression, Element attList, Object type) throws SQLException {
		String corePart = "";

		//// determine recall
	    boolean is_containing = false;
		// Only a type of CONTAINING, in any case, selects the token search; anything else is a
		// whole-value LIKE match.
		if (type != null && type instanceof String && ((String) type).toUpperCase().equals("CONTAINING")) {
			is_containing = true;
		}

		// check for Escape characters
		String match_expr = matchExpression.getFirstChild().getNodeValue().toUpperCase();
		// In plain mode % _ and \ are escaped so they match literally; for example 50%* becomes
		// 50\%* and then 50\%%, matching values that start with 50%.
		if (is_containing) {
			match_expr = SQL.toContainsNormalForm (match_expr, true);
		} else if ( (match_expr.indexOf("%") >= 0) ||
					(match_expr.indexOf("_") >= 0) ||
					(match_expr.indexOf("\\") >= 0)) {
					match_expr = escapes(match_expr, "%_\\");
		}
		// This runs after escaping, so a * becomes an unescaped wildcard while user-typed % stays
		// literal.
		if (match_expr.indexOf("*") >= 0) {
			match_expr = match_expr.replace('*', '%');
		}

		String tag = matchedProperty.getTagName().toUpperCase();
		if (tag.equals("NAME")) {
			corePart += "SELECT * FROM ( ";				// limit search
			corePart += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += " FROM dl_concept, ss1 ";

			corePart += " WHERE dl_concept.gid = ss1.con_gid ";
			// Only ss1 rows with prop_gid 0 are searched for a NAME target.
			corePart += "   AND ss1.prop_gid = 0 ";
			// value_u is compared with the uppercased pattern, and ESCAPE '\' honours the
			// backslashes added by escapes.
			corePart += "   AND ss1.value_u LIKE ? ESCAPE '\\'";
			corePart += " ) WHERE ROWNUM <= " + search_limit + " " ;

			PreparedStatement pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, match_expr);
			String results;
			// finally closes the statement even if rendering throws.
			try {
				results = executeConceptQuery(pstmt, attList, false);
			} finally {
				pstmt.close();
			}
			return results;
		} else
		if (tag.equals("PROPERTY")) {
			PreparedStatement pstmt = null;

			// The target's text must be an integer property id; otherwise parseInt throws
			// NumberFormatException.
			int pId = Integer.parseInt(matchedProperty.getFirstChild().getNodeValue());

			// In containing mode the statement comes fully built, with the tokens already spliced
			// in as literals.
			if (is_containing) {
				pstmt = buildContainIndexQuery(match_expr, pId);
			} else {
				// build like query
				corePart = "";
				corePart += "SELECT * FROM ( ";			// limit search
				corePart += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
				corePart += "  FROM dl_concept, ss1 ";
				corePart += " WHERE dl_concept.gid = ss1.con_gid ";
				corePart += "   AND ss1.prop_gid = ? ";
				corePart += "   AND ss1.value_u LIKE ? ESCAPE '\\'";
				corePart += " ) WHERE ROWNUM <= " + search_limit + " " ;
				pstmt = conn.prepareStatement(corePart);
				pstmt.setInt(1, pId);
				pstmt.setString(2, match_expr);
			}

			// all search method return cons with at least one value that fits expr
			String results;
			try {
				results = executeConceptQuery(pstmt, attList, false);
			} finally {
				pstmt.close();
			}
			return results;
		} else
		if (tag.equals("ROLE")) {
			// Finds concepts with a defining role of the given role id whose value concept has an
			// ss1 prop_gid 0 value matching the pattern.
			corePart = "";
			corePart += "SELECT * FROM ( ";				// limit search
			corePart += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += "  FROM ss1, dl_defining_role, dl_concept  ";
			corePart += " WHERE dl_concept.gid = dl_defining_role.con_gid ";
			corePart += "   AND dl_defining_role.role_gid = ? ";
			corePart += "   AND dl_defining_role.value_gid = ss1.con_gid ";
			corePart += "   AND ss1.prop_gid = 0 ";
			corePart += "   AND ss1.value_u LIKE ? ESCAPE '\\'";
			corePart += " ) WHERE ROWNUM <= " + search_limit + " ";

			PreparedStatement pstmt = conn.prepareStatement(corePart);
			pstmt.setInt(1, Integer.parseInt(matchedProperty.getFirstChild().getNodeValue()));
			pstmt.setString(2, match_expr);
			String results;
			try {
				results = executeConceptQuery(pstmt, attList, false);
			} finally {
				pstmt.close();
			}
			return results;

		} else
		if (tag.equals("INDEX")) {
			// INDEX searches search_index rows under the index spec named by the target's text.
			corePart = "";
			corePart += "SELECT * ";
			corePart += "  FROM ( ";
			corePart += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
			corePart += "  FROM dl_concept, search_index_spec, search_index ";
			corePart += " WHERE search_index.val LIKE ? ESCAPE '\\'";
			corePart += "   AND search_index_spec.name = ? ";
			corePart += "   AND search_index_spec.id = search_index.id ";
			corePart += "   AND dl_concept.id = search_index.con ";
			// The inner ROWNUM is applied before DISTINCT; with the defaults at most 300 joined
			// rows are read, duplicates removed, and the outer cap returns at most 100.
			corePart += "   AND ROWNUM <= " + search_limit_inner + " ";
			corePart += " ) ";
			corePart += " WHERE ROWNUM <= " + search_limit + " ";

			PreparedStatement pstmt = conn.prepareStatement(corePart);
			pstmt.setString(1, match_expr);
			pstmt.setString(2, matchedProperty.getFirstChild().getNodeValue());
			String results;
			try {
				results = executeConceptQuery(pstmt, attList, false);
			} finally {
				pstmt.close();
			}
			return results;
		} else {
			// An unknown target tag prepares nothing and returns an exception document.
			return getException("executeSearch", "unrecognized target");
		}
	}


	/**
	 * Children 0, 1 and 2 are the source property name, the code value element and the destination
	 * property name.
	 */
	public String executeTranslateCode(Element rootNode) throws SQLException {
		return executeTranslateCode((Element) rootNode.getFirstChild(), (Element) rootNode.getChildNodes().item(1),
									(Element) rootNode.getChildNodes().item(2));
	}


	/**
	 * Returns a strings element without a prolog, listing distinct values of the destination
	 * property on concepts whose source property equals srcCode; srcCode arrives already quoted as
	 * an SQL literal.
	 */
	protected String executeTranslateCode(Element sourceName, String srcCode, Element destName) throws SQLException {
		String corePart = "";
		String srcId = quoteLiteral(sourceName.getFirstChild().getNodeValue());
		String dstId = quoteLiteral(destName.getFirstChild().getNodeValue());

		// This local statement shadows the field and is closed before returning.
		Statement stmt = conn.createStatement();
		corePart += "SELECT DISTINCT to_dps.value ";
		corePart += "  FROM dl_property_def, dl_property_def to_pn,";
		corePart += "       dl_property_str, dl_property_str to_dps";
		corePart += " WHERE dl_property_def.name = " + srcId + " ";
		corePart += "   AND dl_property_def.id = dl_property_str.prop_gid ";
		// srcCode goes in as given, because both callers pass it through quoteLiteral first.
		corePart += "   AND dl_property_str.value = " + srcCode + " ";
		corePart += "   AND to_dps.con_gid = dl_property_str.con_gid ";
		corePart += "   AND to_pn.name = " + dstId + " ";
		corePart += "   AND to_pn.id = to_dps.prop_gid ";

		ResultSet rs = stmt.executeQuery(corePart);
		String results = "";
		results += ("<strings>");
		while (rs.next()) {
			String code = rs.getString(1);
			results += ("<string>");
			results += XML.asValue(code);
			results += ("</string>");
		}
		results += ("</strings>");

		stmt.close();
		return results;
	}


	/**
	 * The code value element's tag, in any case, picks one translation or a batch.
	 */
	protected String executeTranslateCode(Element nameSource, Element codeValue, Element nameTarget) throws SQLException {
		String elementNameRaw = codeValue.getTagName();
		String elementName = elementNameRaw.toUpperCase();

		if (elementName.equals("CODEVALUE")) {
			// The single case puts a strings prolog before the strings element written by the
			// three-argument method.
			String translateThis = quoteLiteral(codeValue.getFirstChild().getNodeValue());
			String results = "";
			results += XML.createProlog("strings", "result.dtd", false);
			results += executeTranslateCode(nameSource, translateThis, nameTarget);
			return results;
		} else
		if (elementName.equals("CODEVALUES")) {
			String results = "";
			// A batch wraps one strings element per code value in a strings2 element, in input
			// order.
			results += XML.createProlog("strings2", "result.dtd", false);
			results += "<strings2>";
			NodeList codeVals = codeValue.getChildNodes();
			int numOfCodeVals = codeVals.getLength();
			for (int i = 0; i < numOfCodeVals; i++) {
				String translateThis = quoteLiteral(codeVals.item(i).getFirstChild().getNodeValue());
				results += executeTranslateCode(nameSource, translateThis, nameTarget);
			}
			results += "</strings2>";
			return results;
		} else {
			return getException("executeTranslateCode", "unrecognized codevaluetype");
		}
	}


	// Utility methods


	/**
		look up a concept id by name, -1 if not found
	 */
	protected int findConcept(String conName) throws SQLException {
		// Stays -1 when no concept has the name; with several matches the first row returned wins.
		int returnVal = -1;
		findconcept_stmt.setString(1, conName);
		ResultSet rs = findconcept_stmt.executeQuery();
		if (rs.next()) {
			returnVal = rs.getInt(1);
		}
		return returnVal;
	}


	/**
	 * Name and message are inserted without escaping; the callers shown pass fixed text.
	 */
	protected String getException(String name, String message) {
		String results = "";
		results += XML.createProlog("exception", "result.dtd", false);

		results += "<exception>";
		// The time element uses Date.toString in the JVM's default time zone.
		results += ("<name>" + name + "</name>");
		results += ("<message>" + message + "</message>");
		results += ("<time>" + (new java.util.Date()).toString() + "</time>");
		results += "</exception>";

		return results;
    }


	/**
	 * Reports the connection's state only, not that of the shared statements.
	 */
	public boolean isClosed() throws SQLException {
		return conn.isClosed();
    }


	/**
	 * Returns two slots holding statements for dl_property_str and dl_long_property_str, each
	 * bound later with a concept id as parameter 1; either slot may be null.
	 */
	protected PreparedStatement[] preparePropertyQuery(Connection conn, Element attList) throws SQLException {
		PreparedStatement[] returnVal = new PreparedStatement[2];  // first is for int prop, second for long prop
		PreparedStatement tempPS = null;

		boolean returnAll = false;
		// Only the exact, case-sensitive value "true" selects all properties.
		if (attList.getAttribute("all") != null && attList.getAttribute("all").equals("true")) {
			returnAll = true;
		} else {
			// No children and no all flag returns both slots null, and executeConceptQuery then
			// writes no properties.
			if (attList.getChildNodes().getLength() == 0) {  // no children
				return returnVal;
			}
		}

		String sqlString_int = "";
		sqlString_int += "SELECT dl_property_str.prop_gid, dl_property_str.value ";
		sqlString_int += "  FROM dl_property_str ";
		sqlString_int += " WHERE dl_property_str.con_gid = ? ";

		String sqlString_long = "";
		sqlString_long += "SELECT dl_long_property_str.prop_gid, dl_long_property_str.value ";
		sqlString_long += "  FROM dl_long_property_str ";
		sqlString_long += " WHERE dl_long_property_str.con_gid = ? ";

		// The all case uses both unfiltered queries, short in slot 0 and long in slot 1.
		if (returnAll) {
			tempPS = conn.prepareStatement(sqlString_int);
			returnVal[0] = tempPS;
			tempPS = conn.prepareStatement(sqlString_long);
			returnVal[1] = tempPS;
			return returnVal;
		}

		int numOfChildren = attList.getChildNodes().getLength();
		String addAdd_int = " AND dl_property_str.prop_gid IN ( ";
		String addAdd_long = " AND dl_long_property_str.prop_gid IN ( ";

		String ids_int = "";
		String ids_long = "";
		boolean first_int = true;
		boolean first_long = true;
		// Each child's text is a property id; parseInt rejects non-integer text before it is
		// spliced into the IN list.
		for (int count = 0; count < numOfChildren; count++) {
			String thisChildVale = attList.getChildNodes().item(count).getFirstChild().getNodeValue();
			int thisProp = Integer.parseInt(thisChildVale);
			// An id missing from the cache gives null here, and the equals calls below then throw
			// NullPointerException.
			String thisPropsRange = (String) this.prop_range_table.get(new Integer(thisProp));
			if (thisPropsRange.equals("0")) {  // int prop
				if (first_int) {
					first_int = false;
				} else {
					// The separator goes before every id after the first, so ids 3 and 5 give the
					// list "3 ,5".
					ids_int += " ,";
				}
				ids_int += thisChildVale;
			} else
			if (thisPropsRange.equals("1")) {  // long prop
				if (first_long) {
					first_long = false;
				} else {
					ids_long += " ,";
				}
				ids_long += thisChildVale;
			}
		}
		if (ids_int.endsWith(",")) {
			ids_int = ids_int.substring(0, (ids_int.length()-2));
		}
		if (ids_long.endsWith(",")) {
			ids_long = ids_long.substring(0, (ids_long.length()-2));
		}

		// A query is built only for a table that received at least one id; ids whose range is
		// neither "0" nor "1" are dropped.
		String fin_qry_int = "";
		if (!ids_int.equals("")) {
			fin_qry_int = sqlString_int + addAdd_int + ids_int + " ) ";
		}
		String fin_qry_long = "";
		if (!ids_long.equals("")) {
			fin_qry_long = sqlString_long + addAdd_long + ids_long + " ) ";
		}

		// Filled statements are packed from slot 0: ids 3 (range 0) and 9 (range 1) give short IN
		// (3) then long IN (9), while only 9 gives the long query in slot 0 and slot 1 null.
		if (!fin_qry_int.equals("")) {
			tempPS = conn.prepareStatement(fin_qry_int);
			returnVal[0] = tempPS;
			if (!fin_qry_long.equals("")) {
				tempPS = conn.prepareStatement(fin_qry_long);
				returnVal[1] = tempPS;
			}
		} else
		if (!fin_qry_long.equals("")) {
			tempPS = conn.prepareStatement(fin_qry_long);
			returnVal[0] = tempPS;
		}
		return returnVal;
	}


    /**
     * Returns null when neither roles nor the all flag are asked for; otherwise one statement
     * whose first parameter is the concept id, set for each row by executeConceptQuery.
     */
    protected PreparedStatement prepareRoleQuery(Connection conn, Element attList) throws SQLException {
		boolean returnAll = false;
		// As with properties, only the exact value "true" selects every role.
		if (attList.getAttribute("all") != null && attList.getAttribute("all").equals("true")) {
			returnAll = true;
		} else {
			if (attList.getChildNodes().getLength() == 0) {  // no children
				return null;
			}
		}

		String sqlString = "";
		sqlString += "SELECT complete_role_con.role, dl_concept.name ";
		sqlString += "  FROM complete_role_con, dl_concept";
		sqlString += " WHERE complete_role_con.con = ? ";
		sqlString += "   AND complete_role_con.val = dl_concept.id ";
		if (returnAll) {
			return conn.prepareStatement(sqlString);
		}
		// The line above ends with a space, so the appended AND clause joins cleanly.
		int numOfChildren = attList.getChildNodes().getLength();
		String addAdd = "AND complete_role_con.role IN ( ";
		sqlString += addAdd;

		boolean first = true;
		// One placeholder per child: two children give role IN ( ? , ? ), bound as parameters 2
		// and 3.
		for (int count = 0; count < numOfChildren; count++) {
			if (first) {
				first = false;
			} else {
				sqlString += " , ";
			}
			sqlString += "?";
		}
		sqlString = sqlString + " ) ";
		// Role ids are bound below, so they do not need quoting into the SQL text.
		PreparedStatement pstmt = conn.prepareStatement(sqlString);
		// role ids follow the concept id parameter, which is set per concept later
		for (int count = 0; count < numOfChildren; count++) {
			pstmt.setString(count + 2, attList.getChildNodes().item(count).getFirstChild().getNodeValue());
		}
		return pstmt;
    }


	public void setSearchLimit (String in) {
        // A non-integer string throws NumberFormatException and leaves the limit unchanged;
        // search_limit_inner is not recomputed.
        this.search_limit = Integer.parseInt(in);
		System.out.println ("setting sesarch limit to " + in);
    }


	/**
		create a string array from a string, keeping the delimiters as tokens
	 */
	private String[] split(String sString, String sDelimiter) {
		// With returnDelims true, each delimiter character comes back as its own one-character
		// token.
		StringTokenizer st = new StringTokenizer(sString, sDelimiter, true);
		// countTokens sizes the array exactly; an empty input gives an empty array.
		String[] aString = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens())
		{
			aString[i++] = st.nextToken();
		}
		return aString;
	}


	/**
		quote a value as an SQL string literal, doubling embedded quotes
	 */
	private static String quoteLiteral(String value) {
		// Example: it's becomes 'it''s'; a null value gives the four letters null inside quotes.
		return "'" + (value == null ? null : value.replace("'", "''")) + "'";
	}


	/**
		use a plain integer (or null) as is, quote anything else as an SQL string literal
	 */
	private static String numericLiteral(String value) {
		// The trim is only for the test, so " 42 " is returned untrimmed and inserted bare; null
		// is returned as is and appears as the word null in the SQL.
		if (value == null || value.trim().matches("[+-]?\\d+")) {
			return value;
		}
		return quoteLiteral(value);
	}
}
