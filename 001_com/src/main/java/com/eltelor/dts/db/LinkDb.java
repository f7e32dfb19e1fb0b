/*
 * Runs link-definition and link-concept operations against a JDBC connection, driven by small DOM
 * request elements, and answers each with an XML string. A public execute method takes the
 * request's parent element, picks its child elements by position, and hands them to a protected
 * overload. That overload checks the upper-cased tag names, resolves names, codes or ids to
 * database keys, runs the SQL, and wraps the outcome as a boolean, list, null or exception
 * document. The prepared statements are built once in the constructor and reused by every call;
 * the connection and the plain statement are shared the same way. Once close() has run, the
 * instance cannot be used again.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Input errors such as a wrong tag or a missing child come back as an exception XML document, not
 * as a thrown exception. SQLException is always passed up to the caller. NumberFormatException
 * comes from any ID text that is not numeric.
 */
public class LinkDb
{
	/**
	 * Log4j category; it only writes the debug lines that the public entry methods and
	 * getNextLinkId emit.
	 */
	static Category cat = Category.getInstance (LinkDb.class.getName());   
	
	private Connection conn;

	/**
	 * Shared plain statement, used by the constructor to load the name cache. The query helpers
	 * make their own statements and do not use this one.
	 */
	protected Statement stmt;
	/**
	 * Each of these prepared statements is created once in buildPreparedStatements. Every call
	 * sets its parameters again and runs it, so two calls on one instance must not interleave on
	 * the same statement.
	 */
	protected PreparedStatement link_id_next;
	protected PreparedStatement delete_link_concept1;
	protected PreparedStatement delete_link_concept;
	protected PreparedStatement add_link_def;
	protected PreparedStatement add_link_concept;
	protected PreparedStatement update_link_def;
	protected PreparedStatement update_link_concept;
	protected PreparedStatement in_link_def;
	protected PreparedStatement in_link_concept;
	protected PreparedStatement in_link_concept1;

	private String m_trueResult;
	private String m_falseResult;

	/**
	 * Maps link_def_id, boxed as an Integer, to link_name. It is filled once when the object is
	 * built and is not refreshed when link definitions are later added, renamed or deleted.
	 */
	private Hashtable m_link_table;

	/**
	 * Upper bound on rows returned by executeSearch. The value is spliced into the SQL text each
	 * time a search runs, so a change made through setSearchLimit applies to the next search.
	 */
	private int search_limit = 100;
	/**
	 * Worked out once at field initialisation from the starting limit of 100, which gives 300.
	 * setSearchLimit does not recompute it.
	 */
	private int search_limit_inner = search_limit * 3;

	/**
	 * The order of steps matters here. stmt must exist before buildNameCache runs its query
	 * through it. The prepared statements come last, and any SQLException thrown along the way
	 * leaves the object unbuilt.
	 */
	public LinkDb(Connection connection)
	throws SQLException
	{
		conn = connection;
		stmt = conn.createStatement();

            buildTrueResult();
		buildFalseResult();

		buildNameCache();

		buildPreparedStatements();	
	}
	
	
	private void buildFalseResult()
	{
		// The null guard makes a second call a no-op, so the cached string is built only once.
		if (m_falseResult != null) return;

		m_falseResult = XML.createProlog("boolean", "result.dtd", false);
		m_falseResult += XML.asStartTag("boolean");
		m_falseResult += XML.asEmptyTag("false");
		m_falseResult += XML.asEndTag("boolean");
	}

	/**
	 * Reads every dl_link_def row into a new table, replacing any earlier cache. If two rows share
	 * an id, the later one overwrites the earlier.
	 */
	private void buildNameCache()
	throws SQLException
	{
		String selectNamesSQL = "SELECT link_name, link_def_id FROM dl_link_def";
		m_link_table = new Hashtable();
		ResultSet rset = stmt.executeQuery(selectNamesSQL);
		while (rset.next())
		{
			String name = rset.getString(1);
			Integer id = new Integer(rset.getInt(2));
			m_link_table.put(id, name);
		}
		rset.close();
	}

	/**
	 * Builds all reusable statements. delete_link_concept1 and in_link_concept1 match on
	 * link_def_id alone. delete_link_concept, in_link_concept and update_link_concept match the
	 * full (link_def_id, from_con_gid, to_con_gid) triple.
	 */
	private void buildPreparedStatements()
	throws SQLException
	{
		String d_lc = "";
			 d_lc += " DELETE FROM dl_link_concept ";
			 d_lc += " WHERE dl_link_concept.link_def_id = ? ";

		delete_link_concept1 = conn.prepareStatement(d_lc);

		d_lc = " DELETE FROM dl_link_concept ";
		d_lc += " WHERE link_def_id = ? ";
		d_lc += " AND from_con_gid = ? ";
		d_lc += " AND to_con_gid = ? ";

		delete_link_concept = conn.prepareStatement(d_lc);
			 
		// Takes the next value of an Oracle sequence through the one-row DUAL table. getNextLinkId
		// uses it for new link definition keys.
		String ln_id_nxt = "SELECT dl_link_def_seq.nextval FROM dual ";
		link_id_next = conn.prepareStatement(ln_id_nxt);

		// Positional insert, so the four values must follow the table's column order.
		// executeAddLinkDef1 binds them as id, code, name and upper-cased name.
		String al_d = "INSERT INTO dl_link_def VALUES(?,?,?,?)";
		add_link_def = conn.prepareStatement(al_d);
			 
		String al_c = "INSERT INTO dl_link_concept VALUES(?,?,?)";
		add_link_concept = conn.prepareStatement(al_c);
			 
		// Both the rename lookup and the rename match on link_name_upper, so link names are
		// matched without regard to case.
		String ul_ld = "UPDATE dl_link_def ";
		ul_ld += " SET link_name = ?, link_name_upper = ? ";
		ul_ld += " WHERE link_name_upper = ? ";
		
		update_link_def = conn.prepareStatement(ul_ld);
			 
		String ul_lc = "UPDATE dl_link_concept ";
		// Parameters 1 to 3 carry the new triple and 4 to 6 the old one; executeUpdateLinkConcept
		// binds them in that order.
		ul_lc += " SET link_def_id = ?, from_con_gid = ?, to_con_gid = ? ";
		ul_lc += " WHERE link_def_id = ? ";
		ul_lc += " AND from_con_gid = ? ";
		ul_lc += " AND to_con_gid = ? ";
			 
		update_link_concept = conn.prepareStatement(ul_lc);
			 
		String in_ld = "SELECT dl_link_def.link_def_id ";
		in_ld += " FROM dl_link_def ";
		in_ld += " WHERE link_name_upper = ? ";

		in_link_def = conn.prepareStatement(in_ld);
			 
		String in_lc = "SELECT dl_link_concept.link_def_id ";
		in_lc += " FROM dl_link_concept ";
		in_lc += " WHERE link_def_id = ? ";
		in_lc += " AND from_con_gid = ? ";
		in_lc += " AND to_con_gid = ? ";

		in_link_concept = conn.prepareStatement(in_lc);

		String in_lc1 = "SELECT dl_link_concept.link_def_id ";
		in_lc1 += " FROM dl_link_concept ";
		in_lc1 += " WHERE link_def_id = ? ";

		in_link_concept1 = conn.prepareStatement(in_lc1);
	}

	/**
	 * Uses the same guarded build as buildFalseResult, with a true element in place of false.
	 */
	private void buildTrueResult()
	{
		if (m_trueResult != null) return;

		m_trueResult = XML.createProlog("boolean", "result.dtd", false);
		m_trueResult += XML.asStartTag("boolean");
		m_trueResult += XML.asEmptyTag("true");
		m_trueResult += XML.asEndTag("boolean");
	}

	/**
	 * The connection is closed first and the statements after it. Every statement field is then
	 * nulled, so any later execute call that reaches one of them fails with a
	 * NullPointerException.
	 */
	public void close()
	throws SQLException
	{
		conn.close();
		if (stmt                   != null) stmt.close();
		if (link_id_next           != null) link_id_next.close();
		if (delete_link_concept1   != null) delete_link_concept1.close();
		if (delete_link_concept    != null) delete_link_concept.close();
		if (add_link_def           != null) add_link_def.close();
		if (add_link_concept       != null) add_link_concept.close();
		if (update_link_def        != null) update_link_def.close();
		if (update_link_concept    != null) update_link_concept.close();
		if (in_link_def            != null) in_link_def.close();
		if (in_link_concept        != null) in_link_concept.close();
		if (in_link_concept1       != null) in_link_concept1.close();

		stmt                   = null;
		link_id_next           = null;
		delete_link_concept1   = null;
		delete_link_concept    = null;
		add_link_def           = null;
		add_link_concept       = null;
		update_link_def        = null;
		update_link_concept    = null;
		in_link_def            = null;
		in_link_concept        = null;
		in_link_concept1       = null;
	}
	
	/**
	 * Wraps a single empty element named by tag inside a boolean root, after a prolog that names
	 * result.dtd. Callers pass "true" or "false", which gives the boolean results of every add,
	 * update and delete.
	 */
	protected static String createBoolean(String tag)
	{
		String res = "";
		res += XML.createProlog("boolean", "result.dtd", false);
		res += XML.asStartTag("boolean");
		res += XML.asEmptyTag(tag);
		res += XML.asEndTag("boolean");

		return res;
	}
	
	/**
	 * Removes every dl_link_concept row that uses the given definition. It returns true only if at
	 * least one row was deleted, so a definition with no links gives false.
	 */
	private boolean deleteLinkConcept(int linkDefId)
	throws SQLException
	{
		delete_link_concept1.setInt(1, linkDefId);
		
		if (delete_link_concept1.executeUpdate() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Splits str, keeping the delimiters as tokens. A single quote is doubled, any other character
	 * of escapee gets a backslash in front, and ordinary text passes through unchanged. For
	 * example, escapes("O'Hara", "'") gives O''Hara, and escapes("5%_A", "%_\\") gives 5\%\_A.
	 */
	protected static String escapes(String str, String escapee)
	{
		StringBuffer buffer = new StringBuffer();
	
		String[] strarr = split(str, escapee);

		for (int i = 0; i < strarr.length; i++)
		{
			String chr = strarr[i];
			
			// Tokens from split are either one delimiter character or a run with no delimiters in
			// it. indexOf is therefore true only for delimiter tokens.
			if (escapee.indexOf(chr) >= 0 && !chr.equals("'"))
				buffer.append("\\" + chr);
			else if (chr.equals("'"))
				buffer.append("'" + chr);
			else
				buffer.append(chr);
		}

		return buffer.toString();
	}

	/**
	 * children.item counts every child node. The three targets must be the first three children
	 * and must be elements; a whitespace text node between them would make the cast fail.
	 */
	public String executeAddLinkConcept(Element parent)
	throws SQLException
	{
		NodeList children = parent.getChildNodes();
		Element ad_1 = (Element)children.item(0);
		Element ad_2 = (Element)children.item(1);
		Element ad_3 = (Element)children.item(2);

		return executeAddLinkConcept(ad_1, ad_2, ad_3);
	}

	/**
	 * Needs tags LINKDEF, SOURCECONCEPT and TARGETCONCEPT, in that order and in any letter case.
	 * Each needs text content and a value attribute of NAME, CODE or ID, which says how that text
	 * is looked up. It answers false if any lookup returns -1 or the triple already exists.
	 * Otherwise it answers with the result of the insert.
	 */
	protected String executeAddLinkConcept(Element el1, Element el2, Element el3)
	throws SQLException
	{
		String lname;
		String sname;
		String tname;

		lname = null;
		sname = null;
		tname = null;

		int linkDefId;
		int fromGid;
		int toGid;

		linkDefId = -1;
		fromGid = -1;
		toGid = -1;

		// A target with no child node has no text to look up. The whole request is then refused as
		// an exception document.
		if (el1.hasChildNodes() && el2.hasChildNodes() && el3.hasChildNodes())
		{
			lname = el1.getFirstChild().getNodeValue();
			sname = el2.getFirstChild().getNodeValue();
			tname = el3.getFirstChild().getNodeValue();
		}
		else
		{
			return getException("executeAddLinkConcept", "excepted three targets");
		}

		String lvalue;
		String fvalue;
		String tvalue;

		lvalue = el1.getAttribute("value");
		fvalue = el2.getAttribute("value");
		tvalue = el3.getAttribute("value");

		// getLinkId and getConceptGid compare the kind against upper-case constants, so "name" and
		// "Name" both work.
		lvalue = lvalue.toUpperCase();
		fvalue = fvalue.toUpperCase();
		tvalue = tvalue.toUpperCase();

		String ttype_1;
		String ttype_2;
		String ttype_3;

		ttype_1 = el1.getTagName();
		ttype_2 = el2.getTagName();
		ttype_3 = el3.getTagName();

		ttype_1 = ttype_1.toUpperCase();
		ttype_2 = ttype_2.toUpperCase();
		ttype_3 = ttype_3.toUpperCase();

		if (ttype_1.equals("LINKDEF") && ttype_2.equals("SOURCECONCEPT") && ttype_3.equals("TARGETCONCEPT"))
		{
			// Each lookup returns -1 for an unknown kind or when no row matches.
			linkDefId = getLinkId(lname, lvalue);
			fromGid = getConceptGid(sname, fvalue);
			toGid = getConceptGid(tname, tvalue);
		}
		else
		{
			return getException("executeAddLinkConcept", "unrecognized target");
		}

		// -1 is never a real key here, so any failed lookup ends in false before the insert runs.
		if (isInLinkConcept(linkDefId, fromGid, toGid) || linkDefId == -1 || fromGid == -1 || toGid == -1)
		{
			return createBoolean("false");
		}

		add_link_concept.setInt(1, linkDefId);
		add_link_concept.setInt(2, fromGid);
		add_link_concept.setInt(3, toGid);

		if (add_link_concept.executeUpdate() > 0)
			return createBoolean("true");
		else
			return createBoolean("false");
	}
	
	/**
	 * getNodeValue on an Element is null under DOM, so this debug line does not show the link
	 * name. The name is read from the child's first text node further down.
	 */
	public String executeAddLinkDef (Element parent)
			throws SQLException
	{
        Element linkDef = ((Element)parent.getFirstChild());
        cat.debug("ADD LINK DEF: " + linkDef.getNodeValue() );
		return executeAddLinkDef1(linkDef);
	}

	/**
	 * Needs a NAME tag whose text is the new link name. The name's upper-case form is checked
	 * against link_name_upper so that names differing only in case count as duplicates. A new id
	 * is then taken from the sequence, and the code is "L" followed by that id, so id 42 gives
	 * code L42.
	 */
	protected String executeAddLinkDef1(Element child)
	throws SQLException
	{
		String name = null;
		String upperName = null;

		if(child.hasChildNodes())
		{
				name = child.getFirstChild().getNodeValue();

			upperName = name.toUpperCase();
		}

		String tagType = child.getTagName();
		tagType = tagType.toUpperCase();

		if(tagType.equals("NAME"))
		{

		// check to see if it is already there
			
		if (isInLinkDef(upperName))
			return createBoolean("false");

		// get the next link id (and link code)

		int linkId;
		String linkCode;
		linkId = getNextLinkId();
		linkCode = "L" + Integer.toString(linkId);

		add_link_def.setInt(1, linkId);
		add_link_def.setString(2, linkCode);
		add_link_def.setString(3, name);
		add_link_def.setString(4, upperName);

		if (add_link_def.executeUpdate() > 0)
			return createBoolean("true");
		else
			return createBoolean("false");
		}
		else
		{
			return getException("executeAddLinkDef1", "unrecognized target");
		}
	}
	
	/**
	 * Convenience form that always writes the XML prolog.
	 */
	protected String executeConceptQuery(PreparedStatement stmt, boolean getSingle)
		throws SQLException
	{
		return executeConceptQuery(stmt, getSingle, true);
	}


	
	/**
	 * Runs an already bound statement whose columns are name, id and code, in that order. In list
	 * mode the rows go inside a concepts root, and no rows still gives an empty concepts element.
	 * In single mode only the first row is written, and no rows gives a null document. The name
	 * goes through XML.asValue; id and code are appended as they are. With createProlog false the
	 * output has no prolog and can be nested in another document.
	 */
	protected String executeConceptQuery(PreparedStatement stmt, boolean getSingle, boolean createProlog)
	throws SQLException
	{
		String name;		
		int id;
		String code;
	
		StringBuffer xmlbuf = new StringBuffer(10000);

		// XML header
		
		if (createProlog)
		{
			if (getSingle)
				xmlbuf.append(XML.createProlog("concept", "result.dtd", false));
			else
				xmlbuf.append(XML.createProlog("concepts", "result.dtd", false));
		}

		if (!getSingle)
			xmlbuf.append("<concepts>");

		ResultSet rs = stmt.executeQuery();
		boolean none = true;

		// main working loop
		while (rs.next())
		{
			none = false;

			name = rs.getString(1);
			id = rs.getInt(2);
			code = rs.getString(3);

			xmlbuf.append("<concept>");
			xmlbuf.append("<name>");
			xmlbuf.append(XML.asValue(name));
			xmlbuf.append("</name>");
			xmlbuf.append("<id>");
			xmlbuf.append(id);
			xmlbuf.append("</id>");
			xmlbuf.append("<code>");
			xmlbuf.append(code);
			xmlbuf.append("</code>");
			xmlbuf.append("</concept>");

			if (getSingle) break;
		}

		rs.close();

		if (!getSingle)
			xmlbuf.append("</concepts>");

		// if no concept found, then return XML null
		// XML header must be constructed again (in case StringBuffer
		// was reset)
		if (getSingle && none)
		{
			xmlbuf = new StringBuffer();
			xmlbuf.append(XML.createProlog("null", "result.dtd", false));
			xmlbuf.append(XML.asEmptyTag("null"));
		}

		return xmlbuf.toString();
	}

	/**
	 * Uses the same positional rule as the add form: the first three child nodes must be the three
	 * target elements.
	 */
	public String executeDeleteLinkConcept(Element parent)
	throws SQLException
	{
		NodeList children = parent.getChildNodes();
		Element ad_1 = (Element)children.item(0);
		Element ad_2 = (Element)children.item(1);
		Element ad_3 = (Element)children.item(2);
		
		return executeDeleteLinkConcept(ad_1, ad_2, ad_3);
	}

	/**
	 * Parses and resolves the same three targets as the add form. It answers false if the exact
	 * triple is not present. Otherwise it answers with whether the delete removed a row.
	 */
	protected String executeDeleteLinkConcept(Element el1, Element el2, Element el3)
	throws SQLException
	{
		String lname;
		String sname;
		String tname;

		lname = null;
		sname = null;
		tname = null;

		int linkDefId;
		int fromGid;
		int toGid;

		linkDefId = -1;
		fromGid = -1;
		toGid = -1;

		if (el1.hasChildNodes() && el2.hasChildNodes() && el3.hasChildNodes())
		{
			lname = el1.getFirstChild().getNodeValue();
			sname = el2.getFirstChild().getNodeValue();
			tname = el3.getFirstChild().getNodeValue();
		}
		else
		{
			return getException("executeDeleteLinkConcept", "excepted three targets");
		}

		String lvalue;
		String fvalue;
		String tvalue;

		lvalue = el1.getAttribute("value");
		fvalue = el2.getAttribute("value");
		tvalue = el3.getAttribute("value");

		lvalue = lvalue.toUpperCase();
		fvalue = fvalue.toUpperCase();
		tvalue = tvalue.toUpperCase();

		String ttype_1;
		String ttype_2;
		String ttype_3;

		ttype_1 = el1.getTagName();
		ttype_2 = el2.getTagName();
		ttype_3 = el3.getTagName();

		ttype_1 = ttype_1.toUpperCase();
		ttype_2 = ttype_2.toUpperCase();
		ttype_3 = ttype_3.toUpperCase();

		if (ttype_1.equals("LINKDEF") && ttype_2.equals("SOURCECONCEPT") && ttype_3.equals("TARGETCONCEPT"))
		{
			linkDefId = getLinkId(lname, lvalue);
			fromGid = getConceptGid(sname, fvalue);
			toGid = getConceptGid(tname, tvalue);
		}
		else
		{
			return getException("executeDeleteLinkConcept", "unrecognized target");
		}

		// A triple holding any -1 key has no matching row, so failed lookups also land here and
		// give false.
		if (!isInLinkConcept(linkDefId, fromGid, toGid))
			return createBoolean("false");

		delete_link_concept.setInt(1, linkDefId);
		delete_link_concept.setInt(2, fromGid);
		delete_link_concept.setInt(3, toGid);
		
		if (delete_link_concept.executeUpdate() > 0)
			return createBoolean("true");
		else
			return createBoolean("false");
	}
	
	/**
	 * As in the other single-target entries, the debug line prints null because Element node
	 * values are null. The request data sits in the child's text.
	 */
	public String executeDeleteLinkDef (Element parent)
	throws SQLException
	{
        Element linkDef = ((Element)parent.getFirstChild());
        cat.debug("DELETE LINK DEF: " + linkDef.getNodeValue() );
		return executeDeleteLinkDef1(linkDef);
	}

	/**
	 * Needs a LINKTYPE tag whose value attribute is NAME, ID or CODE, with the text giving the
	 * definition. It first deletes any dl_link_concept rows that use the definition and gives up
	 * with false if that step removes nothing. It then deletes the dl_link_def row through a
	 * statement made for this call.
	 */
	protected String executeDeleteLinkDef1(Element child)
	throws SQLException
	{
		String lvalue = "";
		String name = null;

		if(child.hasChildNodes())
		{
			name = child.getFirstChild().getNodeValue();
		}

		String attr = child.getAttribute("value");
		attr = attr.toUpperCase();

		String tagType = child.getTagName();
		tagType = tagType.toUpperCase();

		// The id is resolved before the tag is checked. With value ID and text that is not
		// numeric, this line throws before any tag error can be returned.
		int linkId = getLinkId(name, attr);

		if(tagType.equals("LINKTYPE"))
		{
			// The existence check comes first, so deleteLinkConcept runs only when rows exist. A
			// false from it therefore means the delete did not take.
			if (isInLinkConcept(linkId))
			{
				if (!deleteLinkConcept(linkId))
					return createBoolean("false");
			}

			lvalue = lvalue + "DELETE FROM dl_link_def ";

			PreparedStatement stmt;

			// NAME compares the upper-cased text with link_name_upper, so case is ignored. CODE
			// compares the text exactly, and ID parses it as an int first.
			if (attr.equals("NAME"))
			{
				String name_uc = name.toUpperCase();

				lvalue = lvalue + " WHERE dl_link_def.link_name_upper = ?";
				stmt = conn.prepareStatement(lvalue);
				stmt.setString(1, name_uc);
			}
			else if (attr.equals("ID"))
			{
				int id = Integer.parseInt(name);
				lvalue = lvalue + " WHERE dl_link_def.link_def_id = ?";
				stmt = conn.prepareStatement(lvalue);
				stmt.setInt(1, id);
			}
			else if (attr.equals("CODE"))
			{
				lvalue = lvalue + " WHERE dl_link_def.link_code = ?";
				stmt = conn.prepareStatement(lvalue);
				stmt.setString(1, name);
			}
			else
			{
				return getException("executeDeleteLinkDef1", "unrecognized value");
			}

			int count;
			// The one-off statement is closed even when the update throws.
			try
			{
				count = stmt.executeUpdate();
			}
			finally
			{
				stmt.close();
			}

			if (count > 0)
				return createBoolean("true");
			else
				return createBoolean("false");
		}
		else
		{
			return getException("executeDeleteLinkDef1", "unrecognized target");
		}
	}
	
	/**
	 * Takes the first child of parent as the single target.
	 */
	public String executeFetchLink(Element parent)
	throws SQLException
	{
        Element linkDef = ((Element)parent.getFirstChild());
        cat.debug("FETCH LINK: " + linkDef.getNodeValue() );
		return executeFetchLink1(linkDef);
	}

	/**
	 * Builds SQL text for one of three targets. FROMCONCEPT lists the link types used by links
	 * whose source concept matches. TOCONCEPT lists those whose target concept matches. LINK lists
	 * every (source name, link name, target name) triple. A quote in the text is doubled before it
	 * is placed in a quoted literal, and '*' in it becomes '%'.
	 */
	protected String executeFetchLink1(Element child)
	throws SQLException
	{
		String name = null;

		if(child.hasChildNodes())
		{
			name = child.getFirstChild().getNodeValue();

			if (name.indexOf("'")>=0)
				name = escapes(name, "'");

			if (name.indexOf("*")>=0)
				name = name.replace('*', '%');
		}

		String attr = child.getAttribute("value");
		attr = attr.toUpperCase();
		String tagType = child.getTagName();
		tagType = tagType.toUpperCase();

		String sql = "";

		if(tagType.equals("FROMCONCEPT"))
		{

		sql = sql + "SELECT DISTINCT dl_link_def.link_name, dl_link_def.link_def_id, dl_link_def.link_code ";
		sql = sql + "  FROM dl_link_def, dl_link_concept, dl_concept ";
		sql = sql + " WHERE dl_link_def.link_def_id = dl_link_concept.link_def_id ";
		// DISTINCT collapses a link type to one row even when the concept has many links of that
		// type.
		sql = sql + " AND dl_concept.gid = dl_link_concept.from_con_gid ";
		
		if (attr.equals("NAME"))
		{
			sql = sql + " AND dl_concept.name = '" + name + "'";
		}
		else if (attr.equals("ID"))
		{
			// Integer.valueOf throws on text that is not numeric. Missing text gives the SQL
			// keyword null, and a comparison with null matches no row.
			sql = sql + " AND dl_concept.id = " + (name == null ? null : Integer.valueOf(name));
		}
		else if (attr.equals("CODE"))
		{
			sql = sql + " AND dl_concept.code = '" + name + "'";
		}
		else
		{
			return getException("executeFetchLink1-FromConcept", "unrecognized value");
		}

		// List mode. Output is a linkTypes document, or a null document when nothing matches.
		return executeLinkTypeQuery(sql, false);

		}
		else if (tagType.equals("TOCONCEPT"))
		{
		sql = sql + "SELECT DISTINCT dl_link_def.link_name, dl_link_def.link_def_id, dl_link_def.link_code ";
		sql = sql + "  FROM dl_link_def, dl_link_concept, dl_concept ";
		sql = sql + " WHERE dl_link_def.link_def_id = dl_link_concept.link_def_id ";
		sql = sql + " AND dl_concept.gid = dl_link_concept.to_con_gid ";
		
		if (attr.equals("NAME"))
		{
			sql = sql + " AND dl_concept.name = '" + name + "'";
		}
		else if (attr.equals("ID"))
		{
			sql = sql + " AND dl_concept.id = " + (name == null ? null : Integer.valueOf(name));
		}
		else if (attr.equals("CODE"))
		{
			sql = sql + " AND dl_concept.code = '" + name + "'";
		}
		else
		{
			return getException("executeFetchLink1-ToConcept", "unrecognized value");
		}

		return executeLinkTypeQuery(sql, false);
		}
		else if (tagType.equals("LINK"))
		{
		// This branch joins dl_concept twice, as source and as target, to turn both gids of each
		// link into names. It adds no filter, so the text and value attribute are not used.
		sql = sql + "SELECT source.name, dl_link_def.link_name, target.name ";
		sql = sql + " FROM dl_link_def, dl_link_concept, dl_concept source, dl_concept target ";
		sql = sql + " WHERE dl_link_def.link_def_id = dl_link_concept.link_def_id ";
		sql = sql + " AND dl_link_concept.from_con_gid = source.gid ";
		sql = sql + " AND dl_link_concept.to_con_gid = target.gid";
		
		return executeLinkQuery(sql, false);
		}
		else
		{
			return getException("executeFetchLink1", "unrecognized target");
		}
	
	}
	
	/**
	 * The three targets are the first three child nodes, in the order from concept, link type, to
	 * concept. The debug lines print null for these elements, as in the other entries.
	 */
	public String executeFetchOneLink(Element parent)
	throws SQLException
	{
        
        NodeList children = parent.getChildNodes();
		Element ad_1 = ((Element)children.item(0));
		Element ad_2 = ((Element)children.item(1));
		Element ad_3 = ((Element)children.item(2));
        
   		cat.debug("FETCH ONE LINK: " + ad_1.getNodeValue() );
   		cat.debug("FETCH ONE LINK: " + ad_2.getNodeValue() );
   		cat.debug("FETCH ONE LINK: " + ad_3.getNodeValue() );
		return executeFetchOneLink(ad_1, ad_2, ad_3);
	}

	/**
	 * Fetches one link triple. All three value attributes must name the same kind, NAME, ID or
	 * CODE; mixed kinds give an exception document. Because all three must agree, the variable
	 * that holds each attribute does not change the outcome. Quotes in each text are doubled
	 * before the text is placed in the SQL literals.
	 */
	protected String executeFetchOneLink(Element el1, Element el2, Element el3)
	throws SQLException
	{
		String fcname;
		String lname;
		String tcname;

		fcname = null;
		lname = null;
		tcname = null;

		String lvalue;
		String fvalue;
		String tvalue;

		// If any target has no text, the three names stay null. They then reach the SQL as the
		// word null, or as a quoted 'null' in NAME and CODE mode.
		if (el1.hasChildNodes() && el2.hasChildNodes() && el3.hasChildNodes())
		{
			fcname = el1.getFirstChild().getNodeValue();

			if (fcname.indexOf("'") >= 0)
				fcname = escapes(fcname, "'");

			lname = el2.getFirstChild().getNodeValue();

			if (lname.indexOf("'") >= 0)
				lname = escapes(lname, "'");
			
			tcname = el3.getFirstChild().getNodeValue();

			if (tcname.indexOf("'") >= 0)
				tcname = escapes(tcname, "'");
		}

		lvalue = el1.getAttribute("value");
		fvalue = el2.getAttribute("value");
		tvalue = el3.getAttribute("value");

		lvalue = lvalue.toUpperCase();
		fvalue = fvalue.toUpperCase();
		tvalue = tvalue.toUpperCase();

		String ttype_1;
		String ttype_2;
		String ttype_3;

		ttype_1 = el1.getTagName();
		ttype_2 = el2.getTagName();
		ttype_3 = el3.getTagName();

		ttype_1 = ttype_1.toUpperCase();
		ttype_2 = ttype_2.toUpperCase();
		ttype_3 = ttype_3.toUpperCase();

		String sql = "";

		if (ttype_1.equals("FROMCONCEPT") && ttype_2.equals("LINKTYPE") && ttype_3.equals("TOCONCEPT"))
		{

		sql = sql + "SELECT source.name, dl_link_def.link_name, target.name ";
		sql = sql + " FROM dl_link_def, dl_link_concept, dl_concept source, dl_concept target ";
		sql = sql + " WHERE dl_link_def.link_def_id = dl_link_concept.link_def_id ";
		sql = sql + " AND dl_link_concept.from_con_gid = source.gid ";
		sql = sql + " AND dl_link_concept.to_con_gid = target.gid";
		
		if (lvalue.equals("NAME") && fvalue.equals("NAME") && tvalue.equals("NAME"))
		{
			sql = sql + " AND source.name = '" + fcname + "'";
			sql = sql + " AND dl_link_def.link_name = " + "'" + lname + "'";
			sql = sql + " AND target.name = " + "'" + tcname + "'";
		}
		else if (lvalue.equals("ID") && fvalue.equals("ID") && tvalue.equals("ID"))
		{
			// In ID mode the numbers are matched straight against from_con_gid, link_def_id and
			// to_con_gid, not against dl_concept.id.
			sql = sql + " AND dl_link_concept.from_con_gid = " + (fcname == null ? null : Integer.valueOf(fcname));
			sql = sql + " AND dl_link_concept.link_def_id = " + (lname == null ? null : Integer.valueOf(lname));
			sql = sql + " AND dl_link_concept.to_con_gid = " + (tcname == null ? null : Integer.valueOf(tcname));
		}
		else if (lvalue.equals("CODE") && fvalue.equals("CODE") && tvalue.equals("CODE"))
		{
			sql = sql + " AND source.code = '" + fcname + "'";
			sql = sql + " AND dl_link_def.link_code = " + "'" + lname + "'";
			sql = sql + " AND target.code = " + "'" + tcname + "'";
		}
		else
		{
			return getException("executeFetchOneLink", "expected three targets");
		}

		// Single mode. Output is the first matching link, or a null document.
		return executeLinkQuery(sql, true);

		}
		else
		{
			return getException("executeFetchLink1", "unrecognized target");
		}
	
	}
	
	public String executeFetchType(Element parent)
	throws SQLException
	{
        Element linkDef = ((Element)parent.getFirstChild());
   		cat.debug("FETCH TYPE: " + linkDef.getNodeValue() );
		return executeFetchType1(linkDef);
	}

	/**
	 * Fetches link types by tag LINKTYPE. NAME is matched case-insensitively through
	 * link_name_upper. ID and CODE are matched exactly. ALL adds no WHERE clause and switches to
	 * list mode, so it returns every definition.
	 */
	protected String executeFetchType1(Element child)
	throws SQLException
	{
		String name = null;

		if(child.hasChildNodes())
		{
			name = child.getFirstChild().getNodeValue();

			if (name.indexOf("'") >= 0)
				name = escapes(name, "'");
		}

		String attr = child.getAttribute("value");
		attr = attr.toUpperCase();

		String tagType = child.getTagName();
		tagType = tagType.toUpperCase();

		String sql = "";
		boolean getSingle;

		if(tagType.equals("LINKTYPE"))
		{
		getSingle = true;
		
		sql = sql + "SELECT dl_link_def.link_name, dl_link_def.link_def_id, dl_link_def.link_code ";
		sql = sql + "  FROM dl_link_def ";

		if (attr.equals("NAME"))
		{
			// With NAME and no text, name is null and this line throws a NullPointerException.
			String name_uc = name.toUpperCase();
			sql = sql + " WHERE dl_link_def.link_name_upper = '" + name_uc + "'";
		}
		else if (attr.equals("ID"))
		{
			sql = sql + " WHERE dl_link_def.link_def_id = " + (name == null ? null : Integer.valueOf(name));
		}
		else if (attr.equals("CODE"))
		{
			sql = sql + " WHERE dl_link_def.link_code = '" + name + "'";
		}
		else if (attr.equals("ALL"))
		{
			getSingle = false;
		}
		else
		{
			return getException("executeFetchType1-LinkType", "unrecognized value");
		}

		return executeLinkTypeQuery(sql, getSingle);
		}
		else
		{
			return getException("executeFetchType1", "unrecognized target");
		}
	}
	
	/**
	 * Runs sql on a new statement and expects three text columns: source name, link name and
	 * target name. Unlike executeConceptQuery, it returns a null document whenever no row matches,
	 * even in list mode. Each value goes through XML.asValue.
	 */
	protected String executeLinkQuery(String sql, boolean getSingle)
	throws SQLException
	{
		String source;
		String link;
		String target;

		String xmlbuf = "";

		if (getSingle)
		{
			xmlbuf += XML.createProlog("link", "result.dtd", false);
		}
		else
		{
			xmlbuf += XML.createProlog("links", "result.dtd", false);
		}

		if (!getSingle)
			xmlbuf += "<links>";

		Statement stmt = conn.createStatement();

		ResultSet rset = stmt.executeQuery(sql);

		// This first next() already puts the cursor on row one, which is why the loop below is a
		// do-while. A while loop here would skip that row.
		if (!rset.next())
		{
			xmlbuf = "";
			xmlbuf = xmlbuf + XML.createProlog("null", "result.dtd", false);
			xmlbuf = xmlbuf + XML.asEmptyTag("null");

			stmt.close();
			rset.close();

			return xmlbuf;
		}

		do
		{
			source = rset.getString(1);
			link = rset.getString(2);
			target = rset.getString(3);

			xmlbuf += "<link>";
			xmlbuf += "<conceptsourcename>";
			xmlbuf += XML.asValue(source);
			xmlbuf += "</conceptsourcename>";
			xmlbuf += "<linkname>";
			xmlbuf += XML.asValue(link);
			xmlbuf += "</linkname>";
			xmlbuf += "<concepttargetname>";
			xmlbuf += XML.asValue(target);
			xmlbuf += "</concepttargetname>";
			xmlbuf += "</link>";

			if (getSingle) break;

		} while (rset.next());

		if (!getSingle)
			xmlbuf += "</links>";

		stmt.close();
		rset.close();

		return xmlbuf;
	}

	/**
	 * Works like executeLinkQuery but for columns name, id and code. It emits linkType elements
	 * under a linkTypes root in list mode, and any empty result also gives a null document.
	 */
	protected String executeLinkTypeQuery(String sql, boolean getSingle)
	throws SQLException
	{
		String name;		
		int id;
		String code;

		String xmlbuf = "";

		if (getSingle)
		{
			xmlbuf += XML.createProlog("linkType", "result.dtd", false);
		}
		else
		{
			xmlbuf += XML.createProlog("linkTypes", "result.dtd", false);
		}

		if (!getSingle)
			xmlbuf += "<linkTypes>";

		Statement stmt = conn.createStatement();

		ResultSet rset = stmt.executeQuery(sql);

		if (!rset.next())
		{
			xmlbuf = "";
			xmlbuf = xmlbuf + XML.createProlog("null", "result.dtd", false);
			xmlbuf = xmlbuf + XML.asEmptyTag("null");

			stmt.close();
			rset.close();

			return xmlbuf;
		}

		do
		{
			name = rset.getString(1);
			id = rset.getInt(2);
			code = rset.getString(3);

			xmlbuf += "<linkType>";
			xmlbuf += "<name>";
			xmlbuf += XML.asValue(name);
			xmlbuf += "</name>";
			xmlbuf += "<id>";
			xmlbuf += id;
			xmlbuf += "</id>"; 
			xmlbuf += "<code>";
			xmlbuf += code;
			xmlbuf += "</code>";
			xmlbuf += "</linkType>";

			if (getSingle) break;

		} while (rset.next());

		if (!getSingle)
			xmlbuf += "</linkTypes>";

		stmt.close();
		rset.close();

		return xmlbuf;
	}

	/**
	 * The child's text goes through Boolean.valueOf. Only "true", in any case, selects the
	 * database clock; any other text selects the local clock.
	 */
	public String executePing(Element parent)
	throws SQLException
	{
		return executePing(Boolean.valueOf(parent.getFirstChild().getNodeValue()).booleanValue());
	}

	/**
	 * Returns a string document holding the current time. With flag true the time comes from the
	 * database's SYSDATE, in the driver's string form; otherwise it is the JVM's Date.toString.
	 */
	protected String executePing(boolean flag)
	throws SQLException
	{
		String xmlbuf = "";
		String sysdate;
		String sql;

		xmlbuf += XML.createProlog("string", "result.dtd", false);
		xmlbuf += "<string>";

		if (flag)
		{
			sql = "";
			sql = sql + "SELECT SYSDATE FROM DUAL";

			Statement stmt = conn.createStatement();

			ResultSet rset = stmt.executeQuery(sql);

			while (rset.next())
			{
				sysdate = rset.getString(1);
				xmlbuf += sysdate;
			}

			stmt.close();
			rset.close();
		}
		else
		{
			xmlbuf += new Date().toString();
		}

		xmlbuf += "</string>";
	
		return xmlbuf;
	}

	/**
	 * Checks the tag of parent itself, not of a child. For ROLLBACK in any case it sends a
	 * rollback statement on the shared connection and returns true. Any other tag does nothing and
	 * returns false.
	 */
	public boolean executeRollback(Element parent)
	throws SQLException
	{
		String tagType = parent.getTagName();
		tagType = tagType.toUpperCase();

		if(tagType.equals("ROLLBACK"))
		{
			Statement stmt = conn.createStatement();
			stmt.execute("rollback");
			stmt.close();

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Needs two element children: a LINKFROM or LINKTO element whose text is a link_def_id,
	 * followed by an element whose text is the search pattern.
	 */
	public String executeSearch(Element parent)
	throws SQLException
	{
        NodeList children = parent.getChildNodes();
		Element ad_1 = (Element)children.item(0);
		Element ad_2 = (Element)children.item(1);
        
   		cat.debug("SEARCH: " + ad_1.getNodeValue() );
   		cat.debug("SEARCH: " + ad_2.getNodeValue() );
		return executeSearch(ad_1, ad_2);
	}
	
	/**
	 * Finds concepts linked, through the given link definition, to concepts whose ss1 value with
	 * prop_gid 0 matches the pattern. LINKFROM returns the link targets and LINKTO returns the
	 * link sources, up to search_limit distinct concepts as a concepts list.
	 */
	protected String executeSearch(Element el1, Element el2)
	throws SQLException
	{
		String name = el2.getFirstChild().getNodeValue();
		name = name.toUpperCase();

		// LIKE wildcards and backslashes already in the text are escaped first. Only after that
		// does '*' become '%', so the inserted wildcard is not escaped itself. For example, AB_*
		// becomes AB\_%.
		if (name.indexOf("%")>=0||name.indexOf("_")>=0||name.indexOf("\\")>=0)
			name = escapes(name, "%_\\");

		if (name.indexOf("*")>=0)
			name = name.replace('*', '%');

		String ttype_1;

		ttype_1 = el1.getTagName();

		ttype_1 = ttype_1.toUpperCase();

		PreparedStatement pstmt;

		if (ttype_1.equals("LINKFROM"))
		{
		String c_li = "";
		c_li += "SELECT * ";
		c_li += "FROM ( ";
		c_li += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
		c_li += "  FROM ss1, dl_link_concept, dl_concept  ";
		c_li += " WHERE dl_concept.gid = dl_link_concept.to_con_gid ";
		c_li += "   AND dl_link_concept.link_def_id = ? ";
		c_li += "   AND dl_link_concept.from_con_gid = ss1.con_gid ";
		// The Java literal yields ESCAPE '\' in the SQL, which matches the backslashes that
		// escapes() inserts.
		c_li += "   AND ss1.prop_gid = 0 ";
		c_li += "   AND ss1.value_u LIKE ? ESCAPE '\\'"; 
		c_li += " ) ";
		// ROWNUM is applied outside the DISTINCT subquery, so the limit counts distinct concepts,
		// not raw join rows.
		c_li += "WHERE ROWNUM <= " + search_limit + " ";
		
		pstmt = conn.prepareStatement(c_li);
		
		String res;
		try
		{
			// Integer.parseInt throws on text that is not numeric. The finally block still closes
			// the statement.
			pstmt.setInt(1, Integer.parseInt(el1.getFirstChild().getNodeValue()));
			pstmt.setString(2, name);
		
			res = executeConceptQuery(pstmt, false);
		}
		finally
		{
			pstmt.close();
		}
		return res;
		}
		else if (ttype_1.equals("LINKTO"))
		{
		String c_li = "";
		c_li += "SELECT * ";
		c_li += "FROM ( ";
		c_li += "SELECT DISTINCT dl_concept.name, dl_concept.id, dl_concept.code ";
		c_li += "  FROM ss1, dl_link_concept, dl_concept  ";
		// The join is the mirror of LINKFROM: the pattern is matched on the target side, and the
		// source concepts are returned.
		c_li += " WHERE dl_concept.gid = dl_link_concept.from_con_gid ";
		c_li += "   AND dl_link_concept.link_def_id = ? ";
		c_li += "   AND dl_link_concept.to_con_gid = ss1.con_gid ";
		c_li += "   AND ss1.prop_gid = 0 ";
		c_li += "   AND ss1.value_u LIKE ? ESCAPE '\\'"; 
		c_li += " ) ";
		c_li += "WHERE ROWNUM <= " + search_limit + " ";

		pstmt = conn.prepareStatement(c_li);
		
		String res;
		try
		{
			pstmt.setInt(1, Integer.parseInt(el1.getFirstChild().getNodeValue()));
			pstmt.setString(2, name);
		
			res = executeConceptQuery(pstmt, false);
		}
		finally
		{
			pstmt.close();
		}
		return res;
		}
		else
		{
			return getException("executeSearch", "unrecognized target");
		}
	}
	
	/**
	 * The six targets must be the first six child nodes, all of them elements.
	 */
	public String executeUpdateLinkConcept (Element parent)
	throws SQLException
	{
		NodeList children = parent.getChildNodes();
		Element ad_1 = (Element)children.item(0);
		Element ad_2 = (Element)children.item(1);
		Element ad_3 = (Element)children.item(2);
		Element ad_4 = (Element)children.item(3);
		Element ad_5 = (Element)children.item(4);
		Element ad_6 = (Element)children.item(5);

		return executeUpdateLinkConcept(ad_1, ad_2, ad_3, ad_4, ad_5, ad_6);
	}

	/**
	 * Needs tags in the order OLDLINKDEF, NEWLINKDEF, OLDSOURCECONCEPT, NEWSOURCECONCEPT,
	 * OLDTARGETCONCEPT, NEWTARGETCONCEPT. Each has text and a NAME, CODE or ID value attribute.
	 * The old triple is resolved and then rewritten to the new triple in place.
	 */
	protected String executeUpdateLinkConcept (Element el1, Element el2, Element el3,
					   Element el4, Element el5, Element el6)
	throws SQLException
	{

		String oldLName;
		String newLName;
		String oldFName;
		String newFName;
		String oldTName;
		String newTName;

		int oldLId;
		int newLId;
		int oldFGid;
		int newFGid;
		int oldTGid;
		int newTGid;

		oldLName = null;
		newLName = null;
		oldFName = null;
		newFName = null;
		oldTName = null;
		newTName = null;

		oldLId = -1;
		newLId = -1;
		oldFGid = -1;
		newFGid = -1;
		oldTGid = -1;
		newTGid = -1;

		if (el1.hasChildNodes() && el2.hasChildNodes() && el3.hasChildNodes() &&
			el4.hasChildNodes() && el5.hasChildNodes() && el6.hasChildNodes())
		{
			oldLName = el1.getFirstChild().getNodeValue();

			newLName = el2.getFirstChild().getNodeValue();

			oldFName = el3.getFirstChild().getNodeValue();

			newFName = el4.getFirstChild().getNodeValue();

			oldTName = el5.getFirstChild().getNodeValue();

			newTName = el6.getFirstChild().getNodeValue();
		}
		else
		{
			return getException("executeUpdateLinkConcept", "excepted six targets");
		}

		String oLvalue;
		String nLvalue;
		String oFvalue;
		String nFvalue;
		String oTvalue;
		String nTvalue;

		oLvalue = el1.getAttribute("value");
		nLvalue = el2.getAttribute("value");
		oFvalue = el3.getAttribute("value");
		nFvalue = el4.getAttribute("value");
		oTvalue = el5.getAttribute("value");
		nTvalue = el6.getAttribute("value");

		oLvalue = oLvalue.toUpperCase();
		nLvalue = nLvalue.toUpperCase();
		oFvalue = oFvalue.toUpperCase();
		nFvalue = nFvalue.toUpperCase();
		oTvalue = oTvalue.toUpperCase();
		nTvalue = nTvalue.toUpperCase();

		String ottype_1;
		String ottype_2;
		String ottype_3;
		String ottype_4;
		String ottype_5;
		String ottype_6;

		ottype_1 = el1.getTagName();
		ottype_2 = el2.getTagName();
		ottype_3 = el3.getTagName();
		ottype_4 = el4.getTagName();
		ottype_5 = el5.getTagName();
		ottype_6 = el6.getTagName();

		ottype_1 = ottype_1.toUpperCase();
		ottype_2 = ottype_2.toUpperCase();
		ottype_3 = ottype_3.toUpperCase();
		ottype_4 = ottype_4.toUpperCase();
		ottype_5 = ottype_5.toUpperCase();
		ottype_6 = ottype_6.toUpperCase();

		if (ottype_1.equals("OLDLINKDEF") && ottype_2.equals("NEWLINKDEF")
			&& ottype_3.equals("OLDSOURCECONCEPT") && ottype_4.equals("NEWSOURCECONCEPT")
			&& ottype_5.equals("OLDTARGETCONCEPT") && ottype_6.equals("NEWTARGETCONCEPT"))
		{
			oldLId = getLinkId(oldLName, oLvalue);
			newLId = getLinkId(newLName, nLvalue);
			oldFGid = getConceptGid(oldFName, oFvalue);
			newFGid = getConceptGid(newFName, nFvalue);
			oldTGid = getConceptGid(oldTName, oTvalue);
			newTGid = getConceptGid(newTName, nTvalue);
		}
		else
		{
			return getException("executeUpdateLinkConcept", "unrecognized target");
		}

		// The old triple must exist, the new one must not, and all six lookups must have
		// succeeded. Otherwise nothing is changed and the answer is false.
		if (!isInLinkConcept(oldLId, oldFGid, oldTGid) || isInLinkConcept(newLId, newFGid, newTGid)
			|| oldLId == -1 ||  newLId == -1 ||  oldFGid == -1 ||  newFGid == -1 || oldTGid == -1
			|| newTGid == -1)
		{
			return createBoolean("false");
		}

		update_link_concept.setInt(1, newLId);
		update_link_concept.setInt(2, newFGid);
		update_link_concept.setInt(3, newTGid);
		update_link_concept.setInt(4, oldLId);
		update_link_concept.setInt(5, oldFGid);
		update_link_concept.setInt(6, oldTGid);

		if (update_link_concept.executeUpdate() > 0)
			return createBoolean("true");
		else
			return createBoolean("false");
	}

	public String executeUpdateLinkDef (Element parent)
	throws SQLException
	{
		NodeList children = parent.getChildNodes();
		Element ad_1 = (Element)children.item(0);
		Element ad_2 = (Element)children.item(1);
		
		return executeUpdateLinkDef(ad_1, ad_2);
	}
	
	/*
	**	executeUpdateLinkDef()
	**	Taking two targets as arguments, perform an update on
	**	the designated dl_link_def record.  The record to be updated
	**	is identified by the first target argument (el1); the new
	**	name is given by the second (el2).
	*/
	protected String executeUpdateLinkDef (Element el1, Element el2)
	throws SQLException
	{
		String oldName;
		String newName;

		oldName = null;
		newName = null;
		
		if (el1.hasChildNodes() && el2.hasChildNodes())
		{
			oldName = el1.getFirstChild().getNodeValue();
			newName = el2.getFirstChild().getNodeValue();
		}
		else
		{
			return getException("executeUpdateLinkDef", "excepted two targets");
		}

		String oT_type;
		String nT_type;

		oT_type = el1.getTagName();
		nT_type = el2.getTagName();
		oT_type = oT_type.toUpperCase();
		nT_type = nT_type.toUpperCase();

		if(oT_type.equals("OLDNAME") && nT_type.equals("NEWNAME"))
		{
		// check to see if old name exists
			
		if (!isInLinkDef(oldName.toUpperCase()))
			return createBoolean("false");

		// check to see if new name exists

		if (isInLinkDef(newName.toUpperCase()))
			return createBoolean("false");

		// (else) perform update

		update_link_def.setString(1, newName);
		// Both existence checks and the WHERE clause use upper case. Renaming only the letter
		// case, such as Parent to PARENT, therefore finds the new name already present and returns
		// false.
		update_link_def.setString(2, newName.toUpperCase());
		update_link_def.setString(3, oldName.toUpperCase());

		if (update_link_def.executeUpdate() > 0)
			return createBoolean("true");
		else
			return createBoolean("false");
		}
		else
		{
			return getException("executeUpdateLinkDef", "unrecognized target");
		}
	}
	
	/**
	 * Resolves a concept to its gid. NAME and CODE are compared exactly and ID is parsed as an
	 * int. Any other kind returns -1 at once without a query. If several rows match, the first row
	 * the database returns wins; no match gives -1.
	 */
	private int getConceptGid(String name, String type)
	throws SQLException
	{
		int Gid = -1;

			 String c_g = "";
		c_g += "SELECT dl_concept.gid ";
		c_g += " FROM dl_concept ";
		
		PreparedStatement stmt;
		
		if (type.equals("NAME"))
		{
			c_g += " WHERE name = ?";
			stmt = conn.prepareStatement(c_g);
			stmt.setString(1, name);
		}
		else if (type.equals("CODE"))
		{
			c_g += " WHERE code = ?";
			stmt = conn.prepareStatement(c_g);
			stmt.setString(1, name);
		}	
		else if (type.equals("ID"))
		{
			int id = Integer.parseInt(name);
			c_g += " WHERE id = ?";
			stmt = conn.prepareStatement(c_g);
			stmt.setInt(1, id);
		}
		else
			return Gid;
		
		ResultSet rset = stmt.executeQuery();

		if (rset.next())
			Gid = rset.getInt(1);

		rset.close();
		stmt.close();
		return Gid;
	}

	/**
	 * Builds the exception document returned in place of a thrown exception. name and message are
	 * inserted without XML escaping, and the time is the JVM's Date.toString.
	 */
	protected static String getException(String name, String message)
	{
		String res = "";
		
		res += XML.createProlog("exception", "result.dtd", false);
		res += "<exception>";
		res += "<name>" + name + "</name>";
		res += "<message>" + message + "</message>";
		res += "<time>" + new Date().toString() + "</time>";
		res += "</exception>";
		
		return res;
	}

	/**
	 * Resolves a link definition to its id in the same way as getConceptGid. The one difference is
	 * that NAME is upper-cased and compared with link_name_upper, so it ignores case.
	 */
	private int getLinkId(String name, String type)
	throws SQLException
	{
		int Id = -1;

		String c_i = "";
		c_i += "SELECT dl_link_def.link_def_id ";
		c_i += " FROM dl_link_def ";
		
		PreparedStatement stmt;
		
		if (type.equals("NAME"))
		{
			c_i += " WHERE link_name_upper = ?";
			stmt = conn.prepareStatement(c_i);
			stmt.setString(1, name.toUpperCase());
		}
		else if (type.equals("CODE"))
		{
			c_i += " WHERE link_code = ?";
			stmt = conn.prepareStatement(c_i);
			stmt.setString(1, name);
		}	
		else if (type.equals("ID"))
		{
			int id = Integer.parseInt(name);
			c_i += " WHERE link_def_id = ?";
			stmt = conn.prepareStatement(c_i);
			stmt.setInt(1, id);
		}
		else
			return Id;
		
		ResultSet rset = stmt.executeQuery();

		if (rset.next())
			Id = rset.getInt(1);

		rset.close();
		stmt.close();
		return Id;
	}
	
	/**
	 * Takes one value from the sequence on each call, so every call uses up a number even if the
	 * insert that follows fails. It returns -1 if the query yields no row.
	 */
	private int getNextLinkId()
	throws SQLException
	{
		int linkid = -1;

		cat.debug("asking for next link id");

		ResultSet rset = link_id_next.executeQuery();

		if (rset.next())
		{
			linkid = rset.getInt(1);
			rset.close();
			return linkid;
		}

		rset.close();
		return linkid;
	}
	
	public boolean isClosed()
	throws SQLException
	{
		return conn.isClosed();
	}

	/**
	 * True if any dl_link_concept row uses the definition. executeDeleteLinkDef1 uses it before
	 * deleting those rows.
	 */
	private boolean isInLinkConcept(int linkDefId)
	throws SQLException
	{
		in_link_concept1.setInt(1, linkDefId);
		ResultSet rset = in_link_concept1.executeQuery();

		if (rset.next())
		{
			rset.close();
			return true;
		}

		rset.close();
		return false;
	}
	
	/**
	 * Exact-triple existence check. The add, delete and update of link concepts call it before
	 * changing anything.
	 */
	private boolean isInLinkConcept(int linkDefId, int fromGid, int toGid)
	throws SQLException
	{
		in_link_concept.setInt(1, linkDefId);
		in_link_concept.setInt(2, fromGid);
		in_link_concept.setInt(3, toGid);
		ResultSet rset = in_link_concept.executeQuery();
	
		if (rset.next())
		{
			rset.close();
			return true;
		}

		rset.close();
		return false;
	}
	
	/**
	 * Expects the name already upper-cased, because it is compared with link_name_upper.
	 */
	private boolean isInLinkDef(String name)
	throws SQLException
	{
		in_link_def.setString(1, name);
		ResultSet rset = in_link_def.executeQuery();

		if (rset.next())
		{
			rset.close();
			return true;
		}

		rset.close();
		return false;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on text that is not numeric and leaves the old
	 * limit in place. The new value applies from the next executeSearch call.
	 */
	public void setSearchLimit(String limit)
	{
		search_limit = Integer.parseInt(limit);

		System.out.println("setting sesarch limit to " + limit);
	}

	/**
	 * With returnDelims true, each delimiter character becomes a token of its own. For example,
	 * "a'b" with delimiter "'" gives a, ', b, and an empty string gives an empty array.
	 */
	private static String[] split(String s, String delimiter)
	{
		StringTokenizer st = new StringTokenizer(s, delimiter, true);
		String[] strarray = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			strarray[i++] = st.nextToken();
		}
		return strarray;
	}
}
