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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Generic Oracle DB DTS middleware implementation
 *
 */
public class DtsDb1_0 {

	/** database connection */
	private Connection conn;

	/** Statement for utility queries */
	protected Statement stmt;

	/** Prepared statements for formal methods */
	protected PreparedStatement subs_stmt, sups_stmt, findconcept_stmt;
	protected PreparedStatement issubconcept_stmt;
	
	/** Semi-standard Boolean replies */
	private String m_trueResult;	
    private String m_falseResult;

    /** ID->Name mappings */
    private Hashtable m_role_table, m_prop_table;
	
	/** default search limit */
	private int search_limit = 101;
	private int search_limit_inner;
	
    public DtsDb1_0(Connection conn) throws SQLException
    {	
		this.conn = conn;
		
		// statements for utility methods
		stmt = conn.createStatement();

		buildTrueResult();
		buildFalseResult();
		// This runs after stmt is created above, because the cache queries use it.
		buildNameCache();

		// This must follow the field initializer of search_limit. With the default 101 it gives
		// 303, the row cap of the inner index query.
		search_limit_inner = search_limit * 3;
		
		// This is the existence check for hasSubs: any row whose parent is the concept. ROWNUM < 2
		// returns at most one row, since only presence matters.
		subs_stmt = conn.prepareStatement("SELECT * FROM direct_sups WHERE sup = ? AND ROWNUM < 2");
		// This is the existence check for hasSups: any row where the concept is the child.
		sups_stmt = conn.prepareStatement("SELECT * FROM direct_sups WHERE con = ? AND ROWNUM < 2");
		findconcept_stmt = conn.prepareStatement("SELECT id FROM concept_name WHERE name = ?");
		// isSubConcept check
		String sql = "";
		// count(*) under ROWNUM < 2 is 0 or 1, which is enough to answer yes or no.
		sql += "SELECT count(*) ";
		sql += "  FROM direct_sups_plus ";
		sql += " WHERE con = ? ";
		sql += "   AND sup = ? ";
		sql += "   AND ROWNUM < 2 ";
		issubconcept_stmt = conn.prepareStatement(sql);
    }

    private void buildFalseResult()
    {
    	// The reply is built only once per instance.
    	if (m_falseResult != null) return;
		m_falseResult = XML.createProlog("boolean", "result.dtd", false);  
		m_falseResult += XML.asStartTag("boolean");
		m_falseResult += XML.asEmptyTag("false");
		m_falseResult += XML.asEndTag("boolean");
	}
    
    /**
     * Loads the id-to-name maps for properties and roles once per instance. A repeated id keeps
     * the last name read.
     */
    private void buildNameCache() throws SQLException
    {
   		String sql = "SELECT name, id FROM property_name";       
    		
   		m_prop_table = new Hashtable();
    		
   		ResultSet rs = stmt.executeQuery(sql);			
   		while (rs.next())
		{		
	 		String s = rs.getString(1);	
	 		Integer key = new Integer(rs.getInt(2));
	 		m_prop_table.put(key, s);
		}
		
   		sql = "SELECT name, id FROM role_name";       
		m_role_table = new Hashtable();
		
		// Reusing stmt closes the property ResultSet, which has been fully read by then.
		rs = stmt.executeQuery(sql);			
   		while (rs.next())
		{		
	 		String s = rs.getString(1);	
	 		Integer key = new Integer(rs.getInt(2));
	 		m_role_table.put(key,s);
		}
    }

    private void buildTrueResult()
    {
    	if (m_trueResult != null) return;
		m_trueResult = XML.createProlog("boolean", "result.dtd", false);  
		m_trueResult += XML.asStartTag("boolean");
		m_trueResult += XML.asEmptyTag("true");
		m_trueResult += XML.asEndTag("boolean");
	}
    
    public void close() throws SQLException
    {
    	conn.close();
    	// close Statements
    	if (stmt != null) stmt.close();
    	stmt = null;
    }
    
    private String escapes(String value, String escs)
    {
    	StringBuffer buf = new StringBuffer();
		// split keeps the delimiters as their own tokens, so each % or _ arrives alone and gets
		// one backslash. Other runs pass through unchanged, and an empty value yields an empty
		// string.
		String[] chars = split(value, escs);
		for (int i = 0; i < chars.length; i++) 
		{
			String ch = chars[i];
			if (escs.indexOf(ch) >= 0)
			{
				buf.append("\\" + ch);
			}
			else
			{
				buf.append(ch);
			}
		}
		return buf.toString();
    }

    /** Returns the numeric id held in the given value */
    private static int toId(String value)
    {
    	// The value is trimmed and parsed, so text that is not an int throws NumberFormatException
    	// before any SQL is built. Only an int's digits and sign reach the query.
    	return Integer.parseInt(value.trim());
    }

    /** Returns the value as a quoted SQL string literal, doubling embedded quotes */
    private static String quote(String value)
    {
    	// Example: O'Neil becomes 'O''Neil'. A null value becomes 'null', the word in quotes, by
    	// string concatenation.
    	return "'" + (value == null ? null : value.replace("'", "''")) + "'";
    }

    // ======================================================================
    // executors

    /**
     * Returns a page of concept result(s) for either a concept or concepts query. 
     * The result contains all concepts using the passed in query.  
     * WARNING -- The caller must close the passed in statement after then call.
     * 
     * @param statement the prepared statement holding the concepts query
     * @param node the attributeSetDescriptor node holding the attributes of the returned concepts
     * @param isSingular True if this is a concept result, false if a concepts result.
     * @return a page of concept XML result(s) for a concept or concepts query
     */
    protected String executeConceptQuery(PreparedStatement statement,
    									 Element node,
										 boolean isSingular) throws SQLException {
		// Keeps the prolog.
		return executeConceptQuery(statement, node, isSingular, true);
	}
    
    /**
     * Returns a page of concept result(s) for either a concept or concepts query. 
     * The result contains all concepts using the passed in query.  
     * WARNING -- The caller must close the passed in statement after then call.
     * 
     * @param statement the prepared statement holding the concepts query
     * @param node the attributeSetDescriptor node holding the attributes of the returned concepts
     * @param isSingular True if this is a concept result, false if a concepts result.
     * @param dokeep Flag indicating if the XML prolog should be prepended to the result.
     * @return a page of concept XML result(s) for a concept or concepts query
     */
    protected String executeConceptQuery(PreparedStatement statement,
                                         Element node,
	                                     boolean isSingular,
	                                     boolean dokeep) throws SQLException {
    	StringBuffer buf = new StringBuffer(10000);		
		if (dokeep) {
			if (isSingular) {
				buf.append(XML.createProlog("concept", "result.dtd", false));
			} else {
				buf.append(XML.createProlog("concepts", "result.dtd", false));
			}
		}
		if (!isSingular) buf.append("<concepts>");
		
		// The tag check runs after the prolog is appended. On failure only the error element is
		// returned.
		if (!(node.getTagName().toUpperCase().equals("ATTRIBUTESETDESCRIPTOR"))) {
			return "<error>expected attributeSetDescriptor</error>";
		}
		
		// process filters
		PreparedStatement rolestmt = prepareRoleQuery(conn, (Element)node.getChildNodes().item(0));
		// The descriptor's children are read by position: item(0) holds the role filter, item(1)
		// the property filter, and later children are hasSubs or hasSups flags. A null statement
		// means that filter asked for nothing, and its section is left out.
		PreparedStatement propstmt = preparePropertyQuery(conn, (Element)node.getChildNodes().item(1));

		// process requests
		boolean hassubs = false;
		boolean hassups = false;
		// Flags start at index 2, and any other tag there is ignored. Every child must be an
		// Element or the cast fails.
		for (int i = 2; i < node.getChildNodes().getLength(); i++) {
			if (((Element)node.getChildNodes().item(i)).getTagName().toUpperCase().equals("HASSUBS")) {
				hassubs = true;
			}
			if (((Element)node.getChildNodes().item(i)).getTagName().toUpperCase().equals("HASSUPS")) {
				hassups = true;
			}
		}
		
		// The caller's query must return the name in column 1 and the id in column 2.
		ResultSet rs = statement.executeQuery();
		boolean empty = true;
		while (rs.next())
		{
			empty = false;
			String name = rs.getString(1);
			int id = rs.getInt(2);
			buf.append("<concept>");

			buf.append("<name>");
			buf.append(XML.asValue(name));
			buf.append("</name>");

			buf.append("<id>");
			buf.append(id);
			buf.append("</id>");

			/*
			 *	role filter
			 */

			if (rolestmt != null) {
				// The role statement is rebound and rerun for each concept row. Its columns are
				// the role id and the name of the concept the role points to.
				rolestmt.setInt(1, id);
				ResultSet rolerec = rolestmt.executeQuery();
			

				while (rolerec.next()) {
					int usageid = rolerec.getInt(1);
					String userid = rolerec.getString(2);
					// Role names come from the cache filled at construction. An id missing from it
					// yields null.
					String usage = (String)m_role_table.get(new Integer(usageid));
			
					buf.append("<role>");
				
					buf.append("<name>");
					buf.append(XML.asValue(usage));
					buf.append("</name>");

					buf.append("<conceptRef>");
					buf.append(XML.asValue(userid));
					buf.append("</conceptRef>");
				
					buf.append("</role>");
				}
			}

			/*
			 * property filter
			 */
		
  			if (propstmt != null) {
		  		propstmt.setInt(1, id);
		  		ResultSet proprec = propstmt.executeQuery();

		  		while (proprec.next()) {
		  			// Column 1 is the property id, resolved through the property cache, and column
		  			// 2 is the value.
		  			int propertyid = proprec.getInt(1);
		  			String value = proprec.getString(2);
		  			String property = (String)m_prop_table.get(new Integer(propertyid));

		  	   	 	buf.append("<property>");
		  	   	 	buf.append("<name>");
		  	   	 	buf.append(XML.asValue(property));
		  	   	 	buf.append("</name>");
					buf.append("<string>");
					buf.append(XML.asValue(value));
					buf.append("</string>");
					buf.append("</property>");
		  		}
  			}
  			
		  	/*
  			 * hassubs/hassups filters
  			 */
  				
  			if (hassubs) {
				// A row with sup = id means some concept lists this one as a direct parent, so the
				// concept has subs.
				subs_stmt.setInt(1, id);
				ResultSet subsrec = subs_stmt.executeQuery();	
    			
				buf.append(XML.asStartTag("hasSubs"));
				if (subsrec.next()) {
					buf.append(XML.asEmptyTag("TRUE"));
				} else {
					buf.append(XML.asEmptyTag("FALSE"));
				}
				subsrec.close();
				buf.append(XML.asEndTag("hasSubs"));
			}

			if (hassups) {	
				// con = id means the concept itself has at least one direct parent.
				sups_stmt.setInt(1, id);
				ResultSet supsrec = sups_stmt.executeQuery();
			
				buf.append(XML.asStartTag("hasSups"));
				if (supsrec.next()) {
					buf.append(XML.asEmptyTag("TRUE"));
				} else {
					buf.append(XML.asEmptyTag("FALSE"));
				}
				supsrec.close();
				buf.append(XML.asEndTag("hasSups"));
			}

			buf.append("</concept>");

			// A singular query stops at the first row, and any further rows are not read.
			if (isSingular) break;
		}
	
		// Filter statements are made per call and closed here. The main statement stays open for
		// the caller to close.
		if (rolestmt != null) rolestmt.close();
		if (propstmt != null) propstmt.close();

		if (!isSingular) buf.append("</concepts>");

		// return an XML NULL concept if one wasn't found
		if (isSingular && empty) {
			// The replacement carries its own null prolog only when dokeep asks for one. It
			// drops the prolog built above.
			buf = new StringBuffer();
			if (dokeep) buf.append(XML.createProlog("null", "result.dtd", false));
			buf.append(XML.asEmptyTag("null"));
		}
		
		return buf.toString();
    }
    
	/**
	 * Returns an FD or FS result.
	 * 
	 * @param fetch the DOM fetch node, containing either a concept or concepts target.
     * @return a fully formed XML concept or concepts result
	 */
	public String executeFetch(Element fetch)
		throws SQLException
	{
		// Children by position: item(0) is the concept or concepts target, item(1) the
		// attributeSetDescriptor.
		return executeFetch((Element)fetch.getChildNodes().item(0), (Element)fetch.getChildNodes().item(1));
	}
	
	/**
	 * Returns an FD or FS result.
	 * 
	 * @param target the DOM fetch target, either a concept or concepts node.
	 * @param descriptor the attributeSetDescriptor a modifier on what to return
     * @return a fully formed XML concept or concepts result
	 */
	protected String executeFetch(Element target, Element descriptor) throws SQLException {	
		String sql = "";
		sql += "";
		String fetchvalue = null;
		
		// The attribute and tag are uppercased, so matching ignores case.
		String value =  target.getAttribute("value").toUpperCase();
		String tag = target.getTagName().toUpperCase();
		
		if (tag.equals("CONCEPT"))
		{	
			// With no text child, fetchvalue stays null and the ID branch then throws
			// NumberFormatException.
			if (target.hasChildNodes()) fetchvalue = target.getFirstChild().getNodeValue();
            
			PreparedStatement statement;
			
			if (value.equals("NAME"))
			{
				sql += "SELECT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name ";
				sql += " WHERE concept_name.name = ? ";
				statement = conn.prepareStatement(sql);
				statement.setString(1, fetchvalue);
			}
			else if (value.equals("ID"))
			{
				sql += "SELECT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name ";
				sql += " WHERE concept_name.id = ? ";	
				statement = conn.prepareStatement(sql);
				statement.setInt(1, Integer.parseInt(fetchvalue));
			}
			else
			{
				return "<error>unrecognized value</error>";
			}

			String result = executeConceptQuery(statement, descriptor, true);
			statement.close();
			return result;
		}
		else if (tag.equals("CONCEPTS"))
		{
			sql += "SELECT concept_name.name, concept_name.id ";
			sql += "  FROM concept_name ";
			sql += " WHERE concept_name.name = ? ";

			PreparedStatement statement = conn.prepareStatement(sql);
			
			StringBuffer result = new StringBuffer(10000);
			result.append(XML.createProlog("concepts", "result.dtd", false));
			result.append(XML.asStartTag("concepts"));

			// One statement serves every child. Each name is rebound in turn and its concept
			// appended without a prolog. A name with no match appends the null reply, also
			// without a prolog.
			int size = target.getChildNodes().getLength();
    			
			for (int i = 0; i < size; i++) 
			{
				statement.setString(1, target.getChildNodes().item(i).getFirstChild().getNodeValue());							
				String child = executeConceptQuery(statement, descriptor, true, false);
				result.append(child);
    		}

			result.append(XML.asEndTag("concepts"));
			statement.close();
			return result.toString();
		}
		else
		{
			return "<error>unrecognized target</error>";
		}
    }

    /**
     * Returns an FD or FS result.
     * 
     * @param fetchType the DOM fetchType node, containing either a roleType or propertyType target.
     * @return a fully formed XML propertyType(s) result
     */
    public String executeFetchType(Element fetchType) throws SQLException {
    	return executeFetchType1((Element)fetchType.getFirstChild());
    }
   
    /**
     * Returns an FD or FS result.
     * 
     * @param target the fetchType type, containing either a roleType or propertyType target.
     * @return a fully formed XML propertyType(s) result
     */
	protected String executeFetchType1(Element target)
		throws SQLException
	{	
		String sql = "";
		sql += "";
		String fetchvalue = null;
		
		// fetchvalue is read before the tag is checked. It stays null when the element has no
		// text.
		if (target.hasChildNodes()) fetchvalue = target.getFirstChild().getNodeValue();
		String value =  target.getAttribute("value").toUpperCase();
		String tag = target.getTagName().toUpperCase();
		
		if (tag.equals("ROLETYPE"))
		{	
			boolean fs = true;

			sql += "SELECT role_name.name, role_name.id ";
			sql += "  FROM role_name ";
			
			if (value.equals("NAME"))
			{
				// Names are inlined as quoted literals and ids through toId; neither is bound as a
				// parameter.
				sql += " WHERE role_name.name = " + quote(fetchvalue);
			}
			else if (value.equals("ID"))
			{
				sql += " WHERE role_name.id = " + toId(fetchvalue);
			}
			else if (value.equals("ALL"))
			{
				// ALL adds no WHERE clause and wraps every row in roleTypes. NAME and ID return
				// only the first row.
				fs = false;
			}
			else
			{
				return "<error>unrecognized value</error>";
			}

			return executeRoleQuery(sql, fs);
		}
		else if (tag.equals("PROPERTYTYPE"))
		{
			boolean fs = true;

			sql += "SELECT property_name.name, property_name.id ";
			sql += "  FROM property_name ";
			
			if (value.equals("NAME"))
			{
				sql += " WHERE property_name.name = " + quote(fetchvalue);
			}
			else if (value.equals("ID"))
			{
				sql += " WHERE property_name.id = " + toId(fetchvalue);
			}
			else if (value.equals("ALL"))
			{
				// Same rules as roleType: ALL lists every property type, while NAME and ID give at
				// most the first match.
				fs = false;
			}
			else
			{
				return "<error>unrecognized value</error>";
			}

			return executePropertyQuery(sql, fs);
		}
		else
		{
			return "<error>unrecognized target</error>";
		}
    }

	/**
	 * Returns a navigation context result.
	 * 
	 * @param getNavContext the DOM getNavContext node
	 * @return fully formed XML navigationContext result
	 */
	public String executeGetNavContext(Element getNavContext) throws SQLException {
		// Children by position: the concept target first, the attributeSetDescriptor second.
		return executeGetNavContext((Element)getNavContext.getFirstChild(), (Element)getNavContext.getChildNodes().item(1));
	}

	/**
	 * Returns a navigation context result.
	 * 
	 * @param target the DOM getNavContext target. Example: <concept value="name">dog</concept>
	 * @param descriptor the attributeSetDescriptor descriptor node. Example: <attributeSetDescriptor all="true"/>
	 * @return fully formed XML navigationContext result
	 */
	protected String executeGetNavContext(Element target, Element descriptor)
		throws SQLException
	{
		String sql = "";
		sql += "";
		
		StringBuffer result = new StringBuffer(30000);			
		result.append(XML.createProlog("navContext", "result.dtd", false));
		result.append("<navContext>");
		
		// The target must carry a text child, otherwise getFirstChild() is null and this throws
		// NullPointerException.
		String targetvalue = target.getFirstChild().getNodeValue();
		String value = target.getAttribute("value").toUpperCase();
		
		PreparedStatement statement = null;

		/*
		 * get result
		 */
		
		{
  			sql = "";
  			sql += "";
  			
			if (value.equals("NAME"))
			{
				sql += "SELECT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name ";
				sql += " WHERE concept_name.name = ? ";
				statement = conn.prepareStatement(sql);
				statement.setString(1, targetvalue);
			}
			else if (value.equals("ID"))
			{
				sql += "SELECT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name ";
				sql += " WHERE concept_name.id = ? ";
				statement = conn.prepareStatement(sql);			
				statement.setInt(1, Integer.parseInt(targetvalue));
			}
			else
			{
				return "<error>unrecognized value</error>";
			}
  			
			// The query is singular and has no prolog, so the concept sits directly inside
			// navContext.
			String r = executeConceptQuery(statement, descriptor, true, false);
			result.append(r);
			statement.close();
		}


		/*
		 * get sups
		 */
		
		{
  			sql = "";
  			sql += "";
  	
  			// Parents: rows where the target is con, returning the sup side.
  			if (value.equals("NAME")) 
			{
				sql += "SELECT c2.name, c2.id ";
				sql += "  FROM concept_name, direct_sups, concept_name c2 ";
				sql += " WHERE concept_name.name = ? ";
				sql += "   AND direct_sups.con = concept_name.id ";
				sql += "   AND c2.id = direct_sups.sup ";
				statement = conn.prepareStatement(sql);
				statement.setString(1, targetvalue);
			}
			else if (value.equals("ID"))
			{
				sql += "SELECT c2.name, c2.id ";
				sql += "  FROM concept_name, direct_sups, concept_name c2 ";
				sql += " WHERE concept_name.id = ? ";
				sql += "   AND direct_sups.con = concept_name.id ";
				sql += "   AND c2.id = direct_sups.sup ";
				statement = conn.prepareStatement(sql);
				statement.setInt(1, Integer.parseInt(targetvalue));
			}
			else
			{
				return "<error>unrecognized value</error>";
			}

  			String r = executeConceptQuery(statement, descriptor, false, false);
			result.append(r);
			statement.close();
		}
		/*
		 * get subs
		 */

		{
  			sql = "";
  			sql += "";
  			
 			// Children: the same join reversed, with the target as sup, returning the con side.
 			if (value.equals("NAME"))
			{
				sql += "SELECT c2.name, c2.id ";
				sql += "  FROM concept_name, direct_sups, concept_name c2 ";
				sql += " WHERE concept_name.name = ? ";
				sql += "   AND direct_sups.sup = concept_name.id ";
				sql += "   AND c2.id = direct_sups.con ";
				statement = conn.prepareStatement(sql);
				statement.setString(1, targetvalue);
			}
			else if (value.equals("ID"))
			{
				sql += "SELECT c2.name, c2.id ";
				sql += "  FROM concept_name, direct_sups, concept_name c2 ";
				sql += " WHERE concept_name.id = ? ";
				sql += "   AND direct_sups.sup = concept_name.id ";
				sql += "   AND c2.id = direct_sups.con ";
				statement = conn.prepareStatement(sql);
				statement.setInt(1, Integer.parseInt(targetvalue));
			}
			else
			{
				return "<error>unrecognized value</error>";
			}
 			String r = executeConceptQuery(statement, descriptor, false, false);
			result.append(r);
			statement.close();
		}
    		
		result.append("</navContext>");
		return result.toString();
	}

	/**
	 * Returns all of the root concepts for a coding scheme.
	 * 
	 * @param getRootConcepts the DOM getRootConcepts node
	 * @return a fully formed XML concepts result
	 */
	public String executeGetRootConcepts(Element getRootConcepts) throws SQLException {
		return executeGetRootConcepts1((Element)getRootConcepts.getFirstChild());
	}
	
    /**
     * Returns a concepts result containing all root concepts for a coding scheme.
     * 
     * @param descriptor the attributeSetDescriptor descriptor node
     * @return fully formed XML concepts result
     */
	protected String executeGetRootConcepts1(Element descriptor)
		throws SQLException
	{
		String sql = "";

		sql += "SELECT concept_name.name, concept_name.id ";
		sql += "  FROM concept_name, direct_sups ";
		// Roots are the concepts whose direct_sups row names 0 as the parent.
		sql += " WHERE direct_sups.sup = 0 ";
		sql += "   AND direct_sups.con = concept_name.id ";
		PreparedStatement statement = conn.prepareStatement(sql);

		String result = executeConceptQuery(statement, descriptor, false);
		statement.close();
		return result;
	}

	/**
	 * Returns all subordinant concepts for a given concept.
	 * 
	 * @param getSubConcepts the DOM getSubConcepts node
	 * @return a fully formed XML concepts result
	 */
	public String executeGetSubConcepts(Element getSubConcepts) throws SQLException {
		return executeGetSubConcepts((Element)getSubConcepts.getFirstChild(), (Element)getSubConcepts.getChildNodes().item(1));
	}

	/**
	 * Returns all subordinant concepts for a given concept.
     *
	 * @param concept the DOM sub concepts concept value. Example: <concept value="name">negation</concept>
	 * @param descriptor the attributeSetDescriptor descriptor node. Example: <attributeSetDescriptor all="true"/>
     * @return a fully formed XML concepts result
	 */
	protected String executeGetSubConcepts(Element concept, Element descriptor)
		throws SQLException
	{
		String sql = "";
		sql += "";
		
		String conceptvalue = concept.getFirstChild().getNodeValue();
		String value = concept.getAttribute("value").toUpperCase();
		
		PreparedStatement statement = null;

		sql = "";
		sql += "";
		
		if (value.equals("NAME"))
		{
			// This reads direct_sups_plus, the same relation the isSubConcept check uses, rather
			// than direct_sups.
			sql += "SELECT c2.name, c2.id ";
			sql += "  FROM concept_name, direct_sups_plus, concept_name c2 ";
			sql += " WHERE concept_name.name = ? ";
			sql += "   AND direct_sups_plus.sup = concept_name.id ";
			sql += "   AND c2.id = direct_sups_plus.con ";
			statement = conn.prepareStatement(sql);
			statement.setString(1, conceptvalue);
		}
		else if (value.equals("ID"))
		{
			sql += "SELECT c2.name, c2.id ";
			sql += "  FROM concept_name, direct_sups_plus, concept_name c2 ";
			sql += " WHERE concept_name.id = ? ";
			sql += "   AND direct_sups_plus.sup = concept_name.id ";
			sql += "   AND c2.id = direct_sups_plus.con ";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, Integer.parseInt(conceptvalue));
		}
		else
		{
			return "<error>unrecognized value</error>";
		}
		
		String result = executeConceptQuery(statement, descriptor, false);
		statement.close();
		return result;
	}

	
	/**
	 * Returns a Boolean indicating if a concept is subordinate to another concept.
	 * 
	 * @param isSubConcept the DOM isSubConcept node
	 * @return a fully formed XML boolean result
	 */
	public String executeIsSubConcept(Element isSubConcept) throws SQLException {
		return executeIsSubConcept((Element)isSubConcept.getFirstChild(), (Element)isSubConcept.getChildNodes().item(1));
	}

	/**
	 * Checks a concept against a concept or list of concepts. Returns a Boolean
	 * result for each given concept, true if the first concept is subordinate
	 * to it.
	 * 	
	 * @param concept0 the DOM subconcepts concept delegate. Example: <concept value="name">baseball</concept>
	 * @param concept1 the DOM subrelationship concept(s) delegate. Example: <concept value="name">baseball</concept>
	 * @return a fully formed XML boolean result
	 */
	protected String executeIsSubConcept(Element concept0, Element concept1)
		throws SQLException
	{
		System.currentTimeMillis();

		String conceptvalue = concept0.getFirstChild().getNodeValue();
		String value = concept0.getAttribute("value").toUpperCase();
		String tag = concept0.getTagName().toUpperCase();
		
		/*
		 * repackage singular concepts and REs as array list
		 */
		
		String relationshiptag = concept1.getTagName().toUpperCase();

		boolean isMulti = false;
		// A concepts element checks each child against the first concept and wraps the answers in
		// booleans. Any other tag is a single check with no wrapper.
		if (relationshiptag.equals("CONCEPTS"))
		{
			isMulti = true;
		}

		Element[] relationships;
		if (isMulti)
		{
			int size = concept1.getChildNodes().getLength();
			relationships = new Element[size];
			for (int i = 0; i < size; i++)
			{
				relationships[i] = (Element)concept1.getChildNodes().item(i);
			}
		}
		else
		{
			relationships = new Element[1];
			relationships[0] = concept1;
		}

		if (value.equals("NAME"))
		{
			// A name is turned into its id. An unknown name becomes -1 and is queried as such.
			conceptvalue = Integer.toString(findConcept(conceptvalue));
		}
		
		/*
		 * build XML result
		 */

		String result = "";
		if (isMulti)
		{
			result += XML.createProlog("booleans", "result.dtd", false);
			result += "<booleans>";
		}
		else
		{
			result += XML.createProlog("boolean", "result.dtd", false);  
		}

		for (int i = 0; i < relationships.length; i++)
		{
			// setup
			String supvalue = relationships[i].getFirstChild().getNodeValue(); 
			String supvaluetype = relationships[i].getAttribute("value").toUpperCase();
			
			// Each target may be given by name or id, independently of the first concept.
			if (supvaluetype.equals("NAME"))
			{
				supvalue = Integer.toString(findConcept(supvalue));
			}
				
			// Parameter 1 is the candidate sub (con), parameter 2 the candidate parent (sup).
			issubconcept_stmt.setInt(1, Integer.parseInt(conceptvalue));
			issubconcept_stmt.setInt(2, Integer.parseInt(supvalue));
			ResultSet rs = issubconcept_stmt.executeQuery();
				
			result += "<boolean>";
			boolean bval = false;
			if (rs.next())
			{
				bval = (rs.getInt(1) != 0);
			}
			// Writes <true/> or <false/>. No row also gives false.
			result += "<" + bval + "/>";
			result += "</boolean>";
		}

		if (isMulti)
		{
			result += "</booleans>";
		}

		System.currentTimeMillis();
			
		return result;
	}

	/**
	 * Returns all concept reference(s) that contain a defining code.
	 * 
	 * @param lookupCode the DOM lookupCode node
	 * @return a fully formed XML concept or concepts result
	 */
	public String executeLookupCode(Element lookupCode) throws SQLException {
		// Children by position: coding scheme, codeValue or codeValues, attributeSetDescriptor.
		return executeLookupCode((Element)lookupCode.getFirstChild(), (Element)lookupCode.getChildNodes().item(1), (Element)lookupCode.getChildNodes().item(2));
	}
	
	/**
	* Returns all concept reference(s) that contain a defining code.
	* 
	* @param codingscheme the DOM lookupCode codingscheme. Example: <codingScheme value="name">ICD9</codingScheme>
	* @param codevalue the DOM lookupCode codeValue value. Example: <codeValue>663.6</codeValue>
	* @return a fully formed XML concept or concepts result
	*/
	protected String executeLookupCode(Element codingscheme, String codevalue, Element descriptor, boolean keep)
		throws SQLException
	{
		String sql = "";
		sql += ""; 
		String codingschemevalue = codingscheme.getFirstChild().getNodeValue();

		sql += "SELECT DISTINCT concept_name.name, concept_name.id ";
		sql += "  FROM concept_name, defining_property_str, property_name ";
		// The coding scheme name selects the property, and the code must equal its string value
		// exactly.
		sql += " WHERE property_name.name = ? ";
		sql += "   AND property_name.id = defining_property_str.property ";
		sql += "   AND defining_property_str.val = ? ";
		sql += "   AND concept_name.id = defining_property_str.con ";

		PreparedStatement statement = conn.prepareStatement(sql);
		statement.setString(1, codingschemevalue);
		statement.setString(2, codevalue);

		String result = executeConceptQuery(statement, descriptor, false, keep);
		statement.close();
		return result;
	}

	protected String executeLookupCode(Element codingscheme, Element codevalues, Element descriptor)
		throws SQLException
	{
		// make sure the codevalues tag is supported
		String tag = codevalues.getTagName().toUpperCase();
		
		// A single codeValue returns a plain concepts result with its prolog.
		if (tag.equals("CODEVALUE"))
		{
			return executeLookupCode(
				codingscheme,
				codevalues.getFirstChild().getNodeValue(),
				descriptor,
				true);
		}
		else if (tag.equals("CODEVALUES"))
		{
			StringBuffer result = new StringBuffer(60000);
			result.append(XML.createProlog("concepts2", "result.dtd", false));
			result.append("<concepts2>");
			
			NodeList ccs = codevalues.getChildNodes();
			int length = ccs.getLength();			
			for(int i=0; i < length; i++)
			{
				String val = ccs.item(i).getFirstChild().getNodeValue();
				// keep is false, so each code gives a concepts element without a prolog inside
				// concepts2, in input order.
				String lookup = executeLookupCode(codingscheme, val, descriptor, false);
				result.append(lookup);
			}
			
			result.append("</concepts2>");
			return result.toString();
		}
		else
		{
			// ignore other tag values for now
			return "<error>unrecognized codevaluetype</error>";
		}
	}	

	/**
	 * Verifies if the server is up and running, returning the server time if live.
	 * 
	 * @param live the DOM ping live node.
	 * @return current time on the server.
	 */
    public String executePing(Element live) throws SQLException {
		// Boolean.valueOf is true only for the text true, in any case; anything else gives the
		// local time.
		return executePing(Boolean.valueOf(live.getFirstChild().getNodeValue()).booleanValue());
	}
	

	/**
	 * Verifies if the server is up and running, returning the server time if live.
	 * 
	 * @param live flag indicating if the server time should be queried.
	 * @return current time on the server.
	 */
    protected String executePing(boolean live)
		throws SQLException
	{
		StringBuffer result = new StringBuffer(100);
		result.append(XML.createProlog("string", "result.dtd", false));  
		result.append("<string>");

		if (live)
		{
			Statement stmt = conn.createStatement();
			try
			{
				// SYSDATE from DUAL returns the database clock as a single row.
				ResultSet rs = stmt.executeQuery("SELECT SYSDATE FROM DUAL");
				while (rs.next())
				{
					String systemTime = rs.getString(1);
					result.append(systemTime);
				}
			}
			finally
			{
				stmt.close();
			}
		}
		else
		{
			// When not live, no database call is made and the JVM's own date text is used.
			result.append((new Date()).toString());
		}
		
		result.append("</string>");
		return result.toString();
	}

	/**
	 * Queries property types and returns a propertyType(s) result.
	 * 
	 * @param predicate the sql query
	 * @param fs a flag indicating if results should be place in FS tags.
	 * @return fully formed XML propertyType(s) result
	 */
    protected String executePropertyQuery(String predicate, boolean fs) throws SQLException {
    	String result = "";
    	if (fs) {
    		result += XML.createProlog("propertyType", "result.dtd", false);  
    	} else {
    		result += XML.createProlog("propertyTypes", "result.dtd", false); 
    	}
    	if (!fs) result += "<propertyTypes>";
    	
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(predicate);
		
		// An empty result still returns the prolog plus an EMPTY marker.
		if (!rs.next()) {
			result += (" <true>EMPTY</true>");
		} else {
			// !fs is checked before rs.next(), so with fs true only the first row is emitted and
			// no second row is fetched.
			do {
				String property = rs.getString(1);
				int id = rs.getInt(2);
				
				result += ("<propertyType>");
				result += ("<name>");
				result += (XML.asValue(property));
				result += ("</name>");
				result += ("<id>");
				result += (id);
				result += ("</id>");
				result += ("</propertyType>");
			} while ((!fs) && (rs.next()));
		}
		
		if (!fs) result += ("</propertyTypes>");
		stmt.close();
		return result;
	}

	/**
	 * Queries role types and returns a roleType(s) result.
	 * 
	 * @param predicate the sql query
	 * @param fs a flag indicating if results should be place in FS tags.
	 * @return fully formed XML roleType(s) result
	 */
	protected String executeRoleQuery(String predicate, boolean fs)
		throws SQLException
	{
		String result = "";
		if (fs)
		{
			result += XML.createProlog("roleType", "result.dtd", false);  
		}
		else
		{
			result += XML.createProlog("roleTypes", "result.dtd", false); 
		}

		if (!fs) result += "<roleTypes>";

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(predicate);			
		// Same as the property query: an empty result gives the EMPTY marker, and fs true emits
		// only the first row.
		if (!(rs.next()))
		{
			result += (" <true>EMPTY</true>");
		}
		else
		{			
			do 
			{
				String role = rs.getString(1);
				int id = rs.getInt(2);
			
				result += ("<roleType>");
				result += ("<name>");
				result += (XML.asValue(role));
				result += ("</name>");
				result += ("<id>");
				result += (id);
				result += ("</id>");
				result += ("</roleType>");
			} while ((!fs) && (rs.next()));
		}
		
		if (!fs) result += ("</roleTypes>");
		stmt.close();
		return result;
	}
	
    /** Rolls back the current transaction if given a rollback node */
	public boolean executeRollback(Element cs) throws SQLException {
		// is it a rollback command?
		String tag = cs.getTagName().toUpperCase();
		
		// Any other tag returns false and leaves the connection untouched.
		if (tag.equals("ROLLBACK")) {
			Statement rbstmt = conn.createStatement();
			rbstmt.execute("rollback");
			rbstmt.close();

			return true;
		} else {
			return false; 
		}
	}

	/**
	 * Searches coding schemes for concepts, searching for the concepts either 
	 * by a name, a property, a role concept, or a searchIndex.  
	 * 
	 * @param search the DOM search node
	 * @return a fully formed XML concept or concepts result
	 */
    public String executeSearch(Element search) throws SQLException {
    	NodeList children = search.getChildNodes();
    	// Children by position: target, match text, attributeSetDescriptor. The type attribute
    	// chooses contains matching.
    	return executeSearch((Element)children.item(0), (Element)children.item(1), (Element)children.item(2), search.getAttribute("type"));
	}
		
	/**
	 * Searches coding schemes for concepts, searching for the concepts either 
	 * by a name, a property, a role concept, or a searchIndex.  
	 * 
	 * @param target the DOM search target. Example: <name>testers</name>
	 * @param matchtext the DOM search match text node
	 * @param descriptor the attributeSetDescriptor descriptor node. Example: <attributeSetDescriptor all="true"/>
	 * @param matchtype the search type; "containing" selects a contains search
	 * @return a fully formed XML concept or concepts result
	 */
	protected String executeSearch(Element target, Element matchtext, Element descriptor, Object matchtype)
		throws SQLException
	{
		String sql = "";
		sql += "";
		
		boolean isContains = false;
		// getAttribute gives a String. Any value other than containing, in any case, means a LIKE
		// search with * wildcards.
		if ((matchtype != null) && (matchtype instanceof String))
		{			
			if (((String)matchtype).toUpperCase().equals("CONTAINING"))
			{
				isContains = true;
			}
		}

		// get matchtext
		String value = matchtext.getFirstChild().getNodeValue();
		// The text is uppercased to match the UPPER(...) comparisons below. The contains branches
		// compare the column as stored.
		value = value.toUpperCase();
		
		// process constraints
		String safevalue;
		if (isContains)
		{
			safevalue = SQL.toContainsNormalForm(value, true);
		}
		else
		{
			// Outside contains mode, a literal % or _ in the text would act as a LIKE wildcard,
			// and a literal backslash as the escape character.
			// Each one gets a backslash to match the ESCAPE clause.
			if ((value.indexOf("%") >= 0) || 
				(value.indexOf("_") >= 0) ||
				(value.indexOf("\\") >= 0))
			{
				value = escapes(value, "\\%_");
			}
			
			// Only * is a user wildcard. Example: 10%_A* becomes 10\%\_A% after both steps.
			safevalue = value.replace('*', '%');
		}

		// process search

		String tag = target.getTagName().toUpperCase();
		
		if (tag.equals("NAME"))
		{
			sql += "SELECT concept_name.name, concept_name.id ";
			sql += "  FROM concept_name ";
			// The Java literal '\\' yields ESCAPE '\' in SQL, the same character escapes()
			// inserts.
			sql += " WHERE UPPER(concept_name.name) LIKE ? ESCAPE '\\'";
			// With the default limit of 101 this returns at most 100 concepts.
			sql += "   AND ROWNUM < " + search_limit + " ";

			PreparedStatement statement = conn.prepareStatement(sql);			
			statement.setString(1, safevalue);
			
			String result;
			try
			{
				result = executeConceptQuery(statement, descriptor, false);
			}
			finally
			{
				statement.close();
			}
			return result;
		}
		else if (tag.equals("PROPERTY"))
		{	
			if (isContains)
			{
				sql += "SELECT DISTINCT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name, defining_property_str_n ";
				// The contains form is compared to val as is, with no UPPER, unlike the branch
				// below.
				sql += " WHERE defining_property_str_n.val LIKE ? ESCAPE '\\'";
				sql += "   AND defining_property_str_n.property = " + toId(target.getFirstChild().getNodeValue()) + " ";
				sql += "   AND concept_name.id = defining_property_str_n.con ";
				sql += "   AND ROWNUM < " + search_limit + " ";		
			}
			else
			{
				sql += "SELECT DISTINCT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name, defining_property_str ";
				sql += " WHERE UPPER(defining_property_str.val) LIKE ? ESCAPE '\\'";
				sql += "   AND defining_property_str.property = " + toId(target.getFirstChild().getNodeValue()) + " ";
				sql += "   AND concept_name.id = defining_property_str.con ";
				sql += "   AND ROWNUM < " + search_limit + " ";		
			}

			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, safevalue);
			String result;
			try
			{
				result = executeConceptQuery(stmt, descriptor, false);
			}
			finally
			{
				stmt.close();
			}
			return result;
		}
		else if (tag.equals("ROLE"))
		{
			sql += "SELECT DISTINCT concept_name.name, concept_name.id ";
			sql += "  FROM concept_name, defining_role_con, concept_name c2 ";
			sql += " WHERE UPPER(c2.name) LIKE ? ESCAPE '\\'";
			sql += "   AND defining_role_con.val = c2.id ";
			sql += "   AND defining_role_con.role = " + toId(target.getFirstChild().getNodeValue()) + " ";
			sql += "   AND concept_name.id = defining_role_con.con ";
			sql += "   AND ROWNUM < " + search_limit + " ";

			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, safevalue);
			String result;
			try
			{
				result = executeConceptQuery(statement, descriptor, false);
			}
			finally
			{
				statement.close();
			}
			return result;
		}
		else if (tag.equals("INDEX"))
		{
				// The INDEX target text is the index spec name, bound as a string. PROPERTY and
				// ROLE targets are ids inlined through toId.
				sql += "SELECT * ";
				sql += "  FROM ( ";
				sql += "SELECT DISTINCT concept_name.name, concept_name.id ";
				sql += "  FROM concept_name, search_index_spec, search_index ";
				sql += " WHERE search_index.val LIKE ? ESCAPE '\\'";
				sql += "   AND search_index_spec.name = ? ";
				sql += "   AND search_index_spec.id = search_index.id ";
				sql += "   AND concept_name.id = search_index.con ";
				// The inner cap is three times the outer one: 101 * 3 = 303, so up to 302 rows.
				// ROWNUM counts rows before DISTINCT removes duplicates, and the outer ROWNUM <
				// 101 then keeps at most 100 distinct concepts.
				sql += "   AND ROWNUM < " + search_limit_inner + " ";
				sql += " ) ";
				sql += " WHERE ROWNUM < " + search_limit + " ";

			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, safevalue);
			stmt.setString(2, target.getFirstChild().getNodeValue());
			String result;
			try
			{
				result = executeConceptQuery(stmt, descriptor, false);
			}
			finally
			{
				stmt.close();
			}
			return result;
		}
		else
		{
			return "<error>unrecognized target</error>";
		}
	}

    // ======================================================================
    // sql translator

	/**
	 * Returns all result(s) for a translate code request.
	 * 
	 * @param translateCode the DOM translateCode node
	 * @return a fully formed XML string result
	 */
	public String executeTranslateCode(Element translateCode) throws SQLException {
		// Children by position: from, codeValue or codeValues, to.
		return executeTranslateCode((Element)translateCode.getFirstChild(), (Element)translateCode.getChildNodes().item(1), (Element)translateCode.getChildNodes().item(2));
	}

    /**
     * This method transforms codes from one property to another. Example: mapping 
     * from ICD-O to SNOMED.
     * 
	 * @param from the DOM translateCode from node. Example: <from>ICD9</from>
	 * @param codevalue the DOM translateCode code value, as a quoted SQL string literal
	 * @param to the DOM translateCode to node. Example: <to>ICDO</to>
     * @return an XML strings fragment
     */
	protected String executeTranslateCode(Element from, String codevalue, Element to)
		throws SQLException
	{
		String sql = "";
		sql += "";

		/*
		 * get values
		 */

        String fromvalue = from.getFirstChild().getNodeValue();
        String tovalue = to.getFirstChild().getNodeValue();
        
		/*
		 * process query
		 */
		
		fromvalue = quote(fromvalue);
		tovalue = quote(tovalue);
		
		Statement stmt = conn.createStatement();
		sql = "";
		// Finds concepts whose from property holds the code and returns their values of the to
		// property, each value once.
		sql += "SELECT DISTINCT to_dps.val ";
		sql += "  FROM property_name, property_name to_pn,";
		sql += "       defining_property_str, defining_property_str to_dps";
		sql += " WHERE property_name.name = " + fromvalue + " ";
		sql += "   AND property_name.id = defining_property_str.property ";
		// codevalue is inlined as given, so callers pass it through quote() first.
		sql += "   AND defining_property_str.val = " + codevalue + " ";
		sql += "   AND to_dps.con = defining_property_str.con ";
		sql += "   AND to_pn.name = " + tovalue + " ";
		sql += "   AND to_pn.id = to_dps.property ";

		ResultSet rs = stmt.executeQuery(sql);
		
		StringBuffer result = new StringBuffer(10000); 
		// There is no prolog here. An empty match still gives an empty strings element.
		result.append("<strings>");
		
		while (rs.next())
		{
			String systemTime = rs.getString(1);
			result.append("<string>");
			result.append(XML.asValue(systemTime));
			result.append("</string>");
		}					
		result.append("</strings>");
		stmt.close();
		return result.toString();
	}
	
	/**
	 * This method transforms codes from one property to another. Example: mapping 
	 * from ICD-O to SNOMED.
	 * 
	 * @param from the DOM translateCode from node. Example: <from>ICD9</from>
	 * @param codevalues the DOM translateCode codeValue or codeValues node
	 * @param to the DOM translateCode to node. Example: <to>ICDO</to>
     * @return a fully formed XML strings result
	 */
	protected String executeTranslateCode(Element from, Element codevalues, Element to)
		throws SQLException
	{
		// make sure the codevalues tag is supported
		String tag = codevalues.getTagName().toUpperCase();
		
		if (tag.equals("CODEVALUE"))
		{
			// add quotes to code value, since one will always expect the value to be string
            String codevalue = quote(codevalues.getFirstChild().getNodeValue());
			// A single codeValue gives the prolog followed by one strings fragment.
			StringBuffer result = new StringBuffer(10000);
			result.append(XML.createProlog("strings", "result.dtd", false));
			result.append(executeTranslateCode(from, codevalue, to));
			return result.toString();
		}
		else if (tag.equals("CODEVALUES"))
		{
			StringBuffer result = new StringBuffer(40000);

			result.append(XML.createProlog("strings2", "result.dtd", false));	
			result.append("<strings2>");
			
			NodeList ccs = codevalues.getChildNodes();
			int size = ccs.getLength();
			
			// Each code gives its own strings element inside strings2, in input order.
			for(int i=0; i < size; i++)
			{
				// add quotes to code value, since one will always expect the value to be string
				String val = quote(ccs.item(i).getFirstChild().getNodeValue());
				String translate = executeTranslateCode(from, val, to);
				result.append(translate);
			}
			
			result.append("</strings2>");
			return result.toString();
		}
		else
		{
			// ignore other tag values for now
			return "<error>unrecognized codevaluetype</error>";
		}		
	}  

	// ======================================================================
	// spi
    
	/**
	 * Translates the name of a concept to the ID of a concept
	 * 
	 * @param name concept name
	 * @return the ID of the concept, or -1 if not found
	 */
    protected int findConcept(String name)
		throws SQLException
    {
		// If several concepts share the name, the first row returned wins; no match gives -1.
		int id = -1;
		findconcept_stmt.setString(1, name);
		ResultSet rs = findconcept_stmt.executeQuery();
		if (rs.next())
		{
			id = rs.getInt(1);
		}		
		return id;
    }
    
    public boolean isClosed()
    	throws SQLException
    {
		return conn.isClosed();
    }

	/**
	 * Returns a property PreparedStatement  
 	 * 
 	 * @param conn the database connection
	 * @param requested the descriptor to request
     * @return a property PreparedStatement, or null if no properties are requested
	 */
    protected PreparedStatement preparePropertyQuery(
    		Connection conn,
	    	Element requested)
      	throws SQLException
    {
		boolean isFull = true;

		// DOM getAttribute returns an empty string for a missing attribute, so only all="true"
		// exactly selects every property.
		if ((requested.getAttribute("all") == null) ||
			(!(requested.getAttribute("all").equals("true"))))
		{
			isFull = false;
		}
		
		// With neither all nor any listed id, this returns null and the caller omits properties.
		if ((!isFull) && (requested.getChildNodes().getLength() == 0))
		{
			// nothing to do
			return null;
		}

    	String sql = "";
    	sql += ""; 

		// Column 1 is the property id and column 2 the value, the order executeConceptQuery reads.
		sql += "SELECT property, defining_property_str.val ";
		sql += "  FROM defining_property_str ";
		sql += " WHERE defining_property_str.con = ? ";
					   

		if (isFull)
		{
			return conn.prepareStatement(sql);
		}
		else
		{
			int size = requested.getChildNodes().getLength();
			// The listed ids form an IN list. Example: children 3 and 7 give IN ( 3 , 7 ).
			sql += "AND defining_property_str.property IN ( ";
			boolean first = true;
			for (int i = 0; i < size; i++)
			{
				if (!(first))
				{
					sql += " , ";
				}
				first = false;
				sql += toId(requested.getChildNodes().item(i).getFirstChild().getNodeValue());
			}
			sql += " ) ";

			return conn.prepareStatement(sql);
		}
	}

	/**
	 * Returns a role PreparedStatement
 	 *
	 * @param conn the database connection
	 * @param requested the descriptor to request
     * @return a role PreparedStatement, or null if no roles are requested
	 */
    protected PreparedStatement prepareRoleQuery(
    		Connection conn,
	    	Element requested)
      	throws SQLException
    {
		boolean isFull = true;

		// Same rules as the property filter: an exact all="true" selects every role, otherwise
		// only the listed ids.
		if ((requested.getAttribute("all") == null) ||
			(!(requested.getAttribute("all").equals("true"))))
		{
			isFull = false;
		}
		
		if ((!isFull) && (requested.getChildNodes().getLength() == 0))
		{
			// nothing to do
			return null;
		}
		
    	String sql = "";
    	sql += "";
		
		// Column 1 is the role id and column 2 the name of the concept the role points to, shown
		// as conceptRef.
		sql += "SELECT complete_role_con.role, concept_name.name ";
		sql += "  FROM complete_role_con, concept_name";
		sql += " WHERE complete_role_con.con = ? ";
		sql += "   AND complete_role_con.val = concept_name.id ";
		
		if (isFull)
		{
			return conn.prepareStatement(sql);
		}
		else
		{
			int size = requested.getChildNodes().getLength();
			sql += "AND complete_role_con.role IN ( ";
			boolean first = true;
			for (int i = 0; i < size; i++)
			{
				if (!(first))
				{
					sql += " , ";
				}
				first = false;
				sql += toId(requested.getChildNodes().item(i).getFirstChild().getNodeValue());
			}
			sql += " ) ";

			return conn.prepareStatement(sql);
		}
	}
	
	private String[] split(String source, String split)       
	{       
		// With returnDelims true, each delimiter character comes back as a one-character token, so
		// joining the result gives back the source.
		StringTokenizer toker = new StringTokenizer(source, split, true);              
		String[] result = new String[toker.countTokens()];              
		int count = 0;              
		while (toker.hasMoreTokens())                     
			result[count++] = toker.nextToken();              
		return result;       
	}
}
