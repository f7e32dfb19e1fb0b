package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Terms: adding, updating, deleting, finding and searching them, and their
 * properties. A term result holds the attributes its termAttributeSetDescriptor
 * asks for: properties, term associations from and to the term, and the
 * synonyms the term is the term of.
 */
public class TermDb extends PropertyTypeDb {

	/** Query key for this class */
	private static final String TABLE_KEY = "TERM_DB";
	private static final String TERM_DTD = "http://eltelor.com/dtd/dts/result/termresult.dtd";

	/** column list of the term queries */
	private static final int GID = 1, ID = 2, CODE = 3, NAME = 4, NAMESPACE = 5;

	/**
	 * @param conn a database connection
	 */
	public TermDb(Connection conn) throws SQLException {
		super(conn);
	}

	/**
	 * Adds the term the request holds. A term of id -1 gets the next item id of
	 * its namespace, a term without a code "T" and its id.
	 * @return the term as stored
	 * @exception DataStoreStateException if the namespace has a term of that name
	 */
	public String addTerm(Element root, DTSPermission permit) throws Exception {
		Element term = AssociationDb.child(root, 0);
		int namespaceId = Integer.parseInt(term.getAttribute("namespaceId"));
		checkPermission(permit, String.valueOf(namespaceId));
		String name = term.getAttribute("name");
		checkNameFree(name, namespaceId, -1);
		int id = Integer.parseInt(term.getAttribute("id"));
		if (id == -1)
			id = getItemSeq("T", namespaceId);
		String code = term.getAttribute("code");
		if (code.equals("") || code.equals("null"))
			code = "T" + id;
		long gid = getGID(namespaceId, id);
		execute("INSERT", new Object[] {new Long(gid), new Integer(id), code, name, new Integer(namespaceId), name.toUpperCase()});
		return findTerms("GET_BY_GID", new Object[] {new Long(gid)}, new TermAsd(), false);
	}

	/**
	 * Deletes the term of the request's id and namespace, with its properties,
	 * term associations and synonyms.
	 * @return true if the term was deleted
	 */
	public String deleteTerm(Element root, DTSPermission permit) throws Exception {
		String namespaceId = root.getAttribute("namespaceId");
		checkPermission(permit, namespaceId);
		Object[] gid = new Object[] {new Long(getGID(Integer.parseInt(namespaceId), Integer.parseInt(root.getAttribute("id"))))};
		Object[] gid2 = new Object[] {gid[0], gid[0]};
		execute("DELETE_ALL_PROPERTY_QUALIFIERS", gid);
		execute("DELETE_ALL_PROPERTIES", gid);
		execute("DELETE_ALL_ASSOCIATION_QUALIFIERS", gid2);
		execute("DELETE_ALL_ASSOCIATIONS", gid2);
		execute("DELETE_ALL_SYNONYMS", gid);
		return execute("DELETE", gid) == 1 ? getTrueResult() : getFalseResult();
	}

	/**
	 * Gives the term of the request's id and namespace the name and code of the
	 * term it holds.
	 * @return the term as stored
	 * @exception DataStoreStateException if another term of the namespace has that name
	 */
	public String updateTerm(Element root, DTSPermission permit) throws Exception {
		int namespaceId = Integer.parseInt(root.getAttribute("namespaceId"));
		checkPermission(permit, String.valueOf(namespaceId));
		int id = Integer.parseInt(root.getAttribute("id"));
		Element term = AssociationDb.child(root, 0);
		String name = term.getAttribute("name");
		checkNameFree(name, namespaceId, id);
		long gid = getGID(namespaceId, id);
		String code = term.getAttribute("code");
		if (code.equals("") || code.equals("null"))
			code = "T" + id;
		execute("UPDATE", new Object[] {name, code, name.toUpperCase(), new Long(gid)});
		return findTerms("GET_BY_GID", new Object[] {new Long(gid)}, new TermAsd(), false);
	}

	/**
	 * Finds terms by name (a list), code or id (one term) in the request's namespace.
	 */
	public String findTerm(Element root) throws SQLException {
		String column = root.getAttribute("column");
		return findTerms("GET_BY_" + column.toUpperCase(), new Object[] {root.getAttribute("value"),
			new Integer(root.getAttribute("namespaceId"))}, new TermAsd(AssociationDb.child(root, 0)),
			column.equals("name"));
	}

	/**
	 * Searches terms whose name matches the request's value (* matches any
	 * text, case is ignored), or (mode PROPERTY, ASSOCIATION or
	 * INVERSE_ASSOCIATION) terms with a property of the kbType whose value
	 * matches, or with a term association of the kbType to (from) a term whose
	 * name matches. At most matchLimit terms; namespaceId -1 searches all.
	 */
	public String searchTerm(Element root) throws SQLException {
		String mode = root.getAttribute("mode");
		String statement = mode.length() == 0 ? "SEARCH_BY_NAME" : "SEARCH_BY_" + mode;
		String pattern = root.getAttribute("value").toUpperCase().replace('*', '%');
		Integer namespaceId = new Integer(root.getAttribute("namespaceId"));
		Object[] values;
		if (mode.length() == 0) {
			values = new Object[] {pattern, namespaceId, namespaceId};
		} else {
			Element kbType = AssociationDb.child(root, 1);
			values = new Object[] {new Long(getGID(kbType)), pattern, namespaceId, namespaceId};
		}
		StringBuffer buf = new StringBuffer(500);
		appendDtd(buf, TERM_DTD, "terms");
		XML.asStartTag(buf, "terms");
		PreparedStatement ps = prepare(TABLE_KEY, statement, values);
		try {
			ps.setMaxRows(Integer.parseInt(root.getAttribute("matchLimit")));
			ResultSet rs = ps.executeQuery();
			TermAsd asd = new TermAsd(AssociationDb.child(root, 0));
			while (rs.next())
				appendTerm(rs, asd, buf);
			rs.close();
		} finally {
			ps.close();
		}
		XML.asEndTag(buf, "terms");
		return buf.toString();
	}

	/**
	 * Adds the property the request holds, with its qualifiers, to the term of
	 * the request's id and namespace.
	 * @return true
	 */
	public String addProperty(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		addProperty(getGID(root), AssociationDb.child(root, 0));
		return getTrueResult();
	}

	/**
	 * Deletes the property the request holds from the term of the request's id and namespace.
	 * @return true if the term had the property
	 */
	public String deleteProperty(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		return deleteProperty(getGID(root), AssociationDb.child(root, 0)) ? getTrueResult() : getFalseResult();
	}

	/**
	 * Replaces the first property of the request by the second.
	 * @return true if the term had the first property
	 */
	public String updateProperty(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		long gid = getGID(root);
		if (!deleteProperty(gid, AssociationDb.child(root, 0)))
			return getFalseResult();
		addProperty(gid, AssociationDb.child(root, 1));
		return getTrueResult();
	}

	/**
	 * @return the term of the request's id and namespace with all its properties
	 */
	public String fetchProperties(Element root) throws SQLException {
		TermAsd asd = new TermAsd();
		asd.allProperties = true;
		return findTerms("GET_BY_GID", new Object[] {new Long(getGID(root))}, asd, false);
	}

	/**
	 * @return the property types of terms: of all namespaces (mode ALL) or of the
	 *         namespace in value (mode NAMESPACE)
	 */
	public String getPropertyType(Element root) throws SQLException {
		return getPropertyTypes("T", root.getAttribute("mode").equals("ALL") ? -1 : Integer.parseInt(root.getAttribute("value")));
	}

	/**
	 * @exception DataStoreStateException if a term other than the one of id has the name
	 */
	private void checkNameFree(String name, int namespaceId, int id) throws SQLException, DataStoreStateException {
		PreparedStatement ps = prepare(TABLE_KEY, "GET_BY_NAME", new Object[] {name, new Integer(namespaceId)});
		try {
			ResultSet rs = ps.executeQuery();
			boolean taken = false;
			while (rs.next())
				taken |= rs.getInt(ID) != id;
			rs.close();
			if (taken)
				throw new DataStoreStateException("A term named '" + name + "' exists in namespace " + namespaceId + " already.");
		} finally {
			ps.close();
		}
	}

	private void addProperty(long termGid, Element property) throws SQLException {
		Element type = AssociationDb.child(property, 0);
		int namespaceId = Integer.parseInt(type.getAttribute("namespaceId"));
		long iid = getInstanceId(AssociationDb.IID_SEQUENCE, namespaceId);
		execute("INSERT_PROPERTY", new Object[] {new Long(iid), new Long(termGid),
			new Long(getGID(namespaceId, Integer.parseInt(type.getAttribute("id")))), propertyValue(property)});
		QualifierEntry qualifiers = getQualifiers(property.getChildNodes(), 2);
		for (int i = 0; i < qualifiers.getGIDs().length; i++)
			execute("INSERT_PROPERTY_QUALIFIER", new Object[] {new Long(getInstanceId(AssociationDb.IID_SEQUENCE, namespaceId)),
				new Long(iid), new Long(qualifiers.getGIDs()[i]), qualifiers.getValues()[i]});
	}

	private boolean deleteProperty(long termGid, Element property) throws SQLException {
		Element type = AssociationDb.child(property, 0);
		Object[] values = new Object[] {new Long(termGid), new Long(getGID(type)), propertyValue(property)};
		execute("DELETE_PROPERTY_QUALIFIERS", values);
		return execute("DELETE_PROPERTY", values) > 0;
	}

	/**
	 * @param list whether the result is a terms list; else one term or the null document
	 */
	private String findTerms(String statement, Object[] values, TermAsd asd, boolean list) throws SQLException {
		StringBuffer buf = new StringBuffer(500);
		appendDtd(buf, TERM_DTD, list ? "terms" : "term");
		if (list)
			XML.asStartTag(buf, "terms");
		boolean found = false;
		PreparedStatement ps = prepare(TABLE_KEY, statement, values);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				appendTerm(rs, asd, buf);
				found = true;
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (!list && !found)
			return nullDocument(AssociationDb.NULL_DTD);
		if (list)
			XML.asEndTag(buf, "terms");
		return buf.toString();
	}

	/**
	 * Appends the term of the current row with the attributes asd asks for.
	 */
	private void appendTerm(ResultSet term, TermAsd asd, StringBuffer buf) throws SQLException {
		long gid = term.getLong(GID);
		int namespaceId = term.getInt(NAMESPACE);
		String termXML = DTSXMLFactory.createTermXML(term.getString(NAME), term.getInt(ID), term.getString(CODE), namespaceId);
		Object[] gidValue = new Object[] {new Long(gid)};
		buf.append(termXML.substring(0, termXML.length() - 2));
		buf.append(" termAssocCount=\"").append(count("COUNT_ASSOCIATIONS", gidValue));
		buf.append("\" inverseTermAssocCount=\"").append(count("COUNT_INVERSE_ASSOCIATIONS", gidValue));
		buf.append("\" synonymCount=\"").append(count("COUNT_SYNONYMS", gidValue)).append("\">");
		Statement st = conn.createStatement();
		PreparedStatement ps = null;
		try {
			ps = prepare(TABLE_KEY, "GET_PROPERTIES", gidValue);
			ResultSet rs = ps.executeQuery();
			for (int n = 0; n < asd.limit && rs.next(); )
				if (asd.allProperties || asd.properties.contains(new Long(rs.getLong(3)))) {
					buf.append("<property isLocalAddition=\"").append(isLocalAddition(namespaceId, rs.getInt(7)));
					buf.append("\" internalId=\"").append(rs.getLong(1)).append("\">");
					appendPropertyType(rs, 4, buf);
					XML.asTagValue(buf, "propertyValue", rs.getString(2));
					appendQualifiers(TABLE_KEY, "GET_PROPERTY_QUALIFIERS", rs.getLong(1), namespaceId, buf);
					buf.append("</property>");
					n++;
				}
			rs.close();
			appendAssociations("GET_ASSOCIATIONS", "NORMAL", gid, namespaceId, asd.allAssociations, asd.associations, asd.limit, st, buf);
			appendAssociations("GET_INVERSE_ASSOCIATIONS", "INVERSE", gid, namespaceId, asd.allInverseAssociations,
				asd.inverseAssociations, asd.limit, st, buf);
			ps.close();
			ps = prepare(TABLE_KEY, "GET_SYNONYMS", gidValue);
			rs = ps.executeQuery();
			for (int n = 0; n < asd.limit && rs.next(); )
				if (asd.allSynonyms || asd.synonyms.contains(new Long(rs.getLong(1)))) {
					buf.append("<synonym preferredFlag=\"").append("T".equals(rs.getString(2)) ? "T" : "F");
					buf.append("\" isLocalAddition=\"").append(isLocalAddition(rs.getInt(6), namespaceId)).append("\">");
					buf.append(DTSXMLFactory.createDTSConceptXML(rs.getString(5), rs.getInt(3), rs.getString(4), rs.getInt(6)));
					AssociationDb.getAssociationTypeByGID(st, rs.getLong(1), buf, getDAO());
					buf.append(termXML).append("</synonym>");
					n++;
				}
			rs.close();
		} finally {
			if (ps != null)
				ps.close();
			st.close();
		}
		buf.append("</term>");
	}

	/**
	 * Appends the term associations from (mode NORMAL) or to (mode INVERSE) the
	 * term of gid: their type, the other term and the qualifiers.
	 */
	private void appendAssociations(String statement, String mode, long gid, int namespaceId, boolean all, Set types,
		int limit, Statement st, StringBuffer buf) throws SQLException {
		PreparedStatement ps = prepare(TABLE_KEY, statement, new Object[] {new Long(gid)});
		try {
			ResultSet rs = ps.executeQuery();
			for (int n = 0; n < limit && rs.next(); )
				if (all || types.contains(new Long(rs.getLong(2)))) {
					buf.append("<termAssociation mode=\"").append(mode).append("\" isLocalAddition=\"");
					buf.append(isLocalAddition(namespaceId, rs.getInt(7))).append("\">");
					AssociationDb.getAssociationTypeByGID(st, rs.getLong(2), buf, getDAO());
					buf.append(DTSXMLFactory.createTermXML(rs.getString(5), rs.getInt(3), rs.getString(4), rs.getInt(6)));
					appendQualifiers(TABLE_KEY, "GET_ASSOCIATION_QUALIFIERS", rs.getLong(1), namespaceId, buf);
					buf.append("</termAssociation>");
					n++;
				}
			rs.close();
		} finally {
			ps.close();
		}
	}

	private int count(String statement, Object[] values) throws SQLException {
		return getSingleInt(TABLE_KEY, statement, values);
	}

	private int execute(String statement, Object[] values) throws SQLException {
		return update(TABLE_KEY, statement, values);
	}

	/**
	 * The attributes a termAttributeSetDescriptor asks for: gids of property,
	 * term association, inverse term association and synonym types, or all of a kind.
	 */
	private class TermAsd {
		int limit = Integer.MAX_VALUE;
		boolean allProperties, allAssociations, allInverseAssociations, allSynonyms;
		Set properties = new HashSet(), associations = new HashSet(), inverseAssociations = new HashSet(),
			synonyms = new HashSet();

		/** asks for no attributes */
		TermAsd() {
		}

		TermAsd(Element asd) {
			if (asd.getAttribute("limit").length() > 0)
				limit = Integer.parseInt(asd.getAttribute("limit"));
			allProperties = read(AssociationDb.child(asd, 0), properties);
			allAssociations = read(AssociationDb.child(asd, 1), associations);
			allInverseAssociations = read(AssociationDb.child(asd, 2), inverseAssociations);
			allSynonyms = read(AssociationDb.child(asd, 3), synonyms);
		}

		/**
		 * @return whether the set asks for all types
		 */
		private boolean read(Element set, Set gids) {
			for (Node n = set.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					gids.add(new Long(getGID(Integer.parseInt(((Element) n).getAttribute("namespaceId")),
						Integer.parseInt(((Element) n).getAttribute("value")))));
			return set.getAttribute("all").equals("true");
		}
	}
}
