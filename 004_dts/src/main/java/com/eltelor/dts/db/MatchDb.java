package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.matchpack.MatchPackException;
import com.eltelor.matchpack.client.MatchPackSearch;
import com.eltelor.matchpack.client.SearchSpec;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class for accessing and manipulating information from a concept table in a database,
 * such as dl_concept in sql2k.
 * <br>
 * This class is an extension of class {@link ConceptDb}.
 */
public class MatchDb extends ConceptDb {

	//=========================================================================
	// Class Data
	//=========================================================================

	private MatchPackSearch fMpSearch;

	//=========================================================================
	// Constructors
	//=========================================================================

	public MatchDb(Connection conn) throws SQLException {
		// Same as passing usePre8Schema as false.
		this(conn, false);
	}

	public MatchDb(Connection conn, boolean usePre8Schema) throws SQLException {
		super(conn, usePre8Schema);
	}

	/**
	 * The match search object is created on first use in mpSearch instead.
	 */
	protected void init() throws SQLException {
		// intentionally does nothing
	}


	public void close() throws SQLException {
		super.close();
	}


	//=========================================================================
	// API Public
	//=========================================================================

	/**
 	 * Performs a match search using query specified in the parameter elements.
 	 * <pre>
 	 * &lt;!ELEMENT match_search (string_val, string_spec, property)>
 	 * &lt;!ATTLIST match_search
 	 *  type CDATA #IMPLIED >
 	 * &lt;!ELEMENT string_val (#PCDATA)>
 	 * &lt;!ELEMENT string_spec (#PCDATA)>
 	 * &lt;!ELEMENT property (#PCDATA)>
 	 * </pre>
	 * @param matchSearchEl xml element containing all the search parameter elements
	 * @throws SQLException if SQL error
	 * @throws MatchPackException if match error
	 * @throws XMLException xml error
	 */
	public String executeMatchSearch(Element matchSearchEl) throws SQLException, MatchPackException, XMLException {
		// Children are taken by position as string_val, string_spec, property; a whitespace text
		// node between them would shift positions and fail the Element casts.
		NodeList nl = matchSearchEl.getChildNodes();
		// The type attribute is passed as outputEl; DOM returns an empty string when it is absent.
		return executeMatchSearch((Element)nl.item(0),
			(Element) nl.item(1),
			(Element) nl.item(2),
			matchSearchEl.getAttribute("type")
		);
	}

	/**
 	 * Match search. Search for this string (stringEl) according to what the match
 	 * string_spec are (stringSpecEl). Limit to this property (propEl) and output
 	 * in this format (outputEl).
 	 *
	 * @throws SQLException if SQL error
	 * @throws MatchPackException if match error
	 * @throws XMLException if xml error
	 */
	protected String executeMatchSearch(Element stringEl, Element stringSpecEl, Element propEl,
			Object outputEl)
		throws SQLException, MatchPackException, XMLException {

		// Each element needs a text child; an empty element has no first child.
		String searchString = stringEl.getFirstChild().getNodeValue();
		String searchSpec = stringSpecEl.getFirstChild().getNodeValue();
		String pt = null;
		SearchSpec spec = new SearchSpec(searchSpec);
		int[] keys = mpSearch().searchNormalize(searchString, spec);
		// The main version's client (MatchQuery) sends a conceptAttributeSetDescriptor: the concepts
		// are written as the concept servers write them (DTSConceptDb), with the attributes it asks for;
		// no match is their null document.
		if (propEl.getTagName().equals("conceptAttributeSetDescriptor")) {
			if (keys.length == 0)
				return nullDocument(NULL_DTD);
			StringBuffer marks = new StringBuffer("?");
			for (int k = 1; k < keys.length; k++) marks.append(", ?");
			PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(
				getDAO().getStatement("MATCH_DB", "FIND_CONCEPTS"), 1, marks.toString()));
			try {
				for (int k = 0; k < keys.length; k++) ps.setInt(k + 1, keys[k]);
				return executeConceptQuery(ps.executeQuery(), propEl, false, true);
			} finally {
				ps.close();
			}
		}

		// No normalized keys means no match, so an empty result document is returned instead of
		// querying with an empty IN list.
		if (keys.length == 0) {
			// build a return object indicating empty
			StringBuffer sb = new StringBuffer();
			String prolog = XML.createProlog("null", "result.dtd", false);
			sb.append(prolog);
			sb.append(XML.asEmptyTag("null"));
			return sb.toString();
		}


		//--- first get gids, then concepts

		// 1. first build a query
	 	String table = "match_db";
		// Every key but the last gets a trailing comma; the last closes the list. Example: keys
		// {3, 7, 9} give "key_num in (3, 7, 9 )".
		String query = "SELECT DISTINCT gid from "+table+" where key_num in (";
		int i;
	    for (i=0; i<keys.length-1; i++) {
    		query += (keys[i]+", ");
		}
		query += (keys[i]+" )");

		// 2. execute query
		PreparedStatement stmt = conn.prepareStatement(query);
		StringBuffer idsBuf = new StringBuffer();
		try {
	    ResultSet rs = stmt.executeQuery();

	    // 3. process output of query
	    while (rs.next()) {
		    idsBuf.append(rs.getLong(1));
		    idsBuf.append(", ");
	    }
		} finally {
			stmt.close();
		}
		if (idsBuf.length() == 0)
			return XML.createProlog("null", "result.dtd", false) + XML.asEmptyTag("null");
		// Drops the trailing ", "; example: "12, 15, " becomes "12, 15".
		idsBuf.setLength(idsBuf.length()-2);
		String ids = idsBuf.toString();


		// 4. execute concept query
	    String part1 = "";
	    part1 += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
		String relTable = "ss1";
	    part1 += (" FROM dl_concept, " + relTable + " ");
		String part2 = " WHERE " + relTable + ".con_gid in ( " + ids + " )";
		part2 += " AND " + relTable + ".prop_gid = 0 ";
		String part3 = "AND dl_concept.gid = " + relTable + ".con_gid";
	    // Concepts come back sorted by name.
	    String theRest = "  ORDER BY dl_concept.name";

		
	    String queryString1 = part1 + part2 + part3 + theRest;
	    stmt = conn.prepareStatement(queryString1);

		String props;
		try {
			props = executeConceptQuery(stmt, propEl, false, true);
		} finally {
			stmt.close();
		}
		return props;
	}

	//=========================================================================
	// Protected
	//=========================================================================

	protected MatchPackSearch mpSearch() throws MatchPackException {
		// defer creation until need it.
		if (fMpSearch == null) {
			// Created once per instance on first use and reused by later searches.
			fMpSearch = MatchPackSearch.createInstance(conn);
		}
		return fMpSearch;
	}


}
