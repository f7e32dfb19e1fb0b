package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.server.DTSPermission;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * Property types: add, update, delete, find, list, and whether a property uses one.
 * A property type attaches to concepts (C) or terms (T) and holds indexable (I),
 * searchable (S) or big (B) values.
 */
public class PropertyTypeDb extends QualifierTypeDb {

	/** Query key for this class */
	static final String TABLE_KEY = "PROPERTYTYPE_DB";
	static final String TYPE_DTD = "http://eltelor.com/dtd/dts/common/property.dtd";
	static final String NULL_DTD = "http://eltelor.com/dtd/dts/result/commonresult.dtd";

	public PropertyTypeDb(Connection conn) throws SQLException {
		super(conn);
	}

	/**
	 * Adds the property type the request holds; id -1 gets the next id of the
	 * namespace, a type without code "P" and its id.
	 * @return the type as stored
	 */
	public String addPropertyType(Element root, DTSPermission permit) throws Exception {
		Element type = AssociationDb.child(root, 0);
		String namespaceId = type.getAttribute("namespaceId");
		checkPermission(permit, namespaceId);
		int nid = Integer.parseInt(namespaceId);
		int id = Integer.parseInt(type.getAttribute("id"));
		if (id == -1)
			id = getNextFormId(TABLE_KEY, namespaceId);
		String code = type.getAttribute("code");
		if (code.equals("") || code.equals("null"))
			code = "P" + id;
		update("INSERT", new Object[] {new Long(getGID(nid, id)), new Integer(id), code,
			type.getAttribute("name"), new Integer(nid), type.getAttribute("valueSize"),
			type.getAttribute("attachesTo")});
		return findTypes("GET_TYPE_BY_ID", new Object[] {String.valueOf(id), new Integer(nid)}, false);
	}

	/**
	 * @return true if the type of the request's id and namespace id was deleted
	 */
	public String deletePropertyType(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		int rows = update("DELETE", new Object[] {new Integer(root.getAttribute("id")),
			new Integer(root.getAttribute("namespaceId"))});
		return rows == 1 ? getTrueResult() : getFalseResult();
	}

	/**
	 * Gives the type of the request's id and namespace id the name, code, value size and
	 * attachment of the type the request holds.
	 * @return the type as stored
	 */
	public String updatePropertyType(Element root, DTSPermission permit) throws Exception {
		String namespaceId = root.getAttribute("namespaceId");
		checkPermission(permit, namespaceId);
		Element type = AssociationDb.child(root, 0);
		update("UPDATE", new Object[] {type.getAttribute("name"), type.getAttribute("code"),
			type.getAttribute("valueSize"), type.getAttribute("attachesTo"),
			new Integer(root.getAttribute("id")), new Integer(namespaceId)});
		return findTypes("GET_TYPE_BY_ID", new Object[] {root.getAttribute("id"), new Integer(namespaceId)}, false);
	}

	/**
	 * @return the type whose column (name, id or code) has the request's value in its namespace
	 */
	public String findPropertyType(Element root) throws SQLException {
		return findTypes("GET_TYPE_BY_" + root.getAttribute("column").toUpperCase(),
			new Object[] {root.getAttribute("value"), new Integer(root.getAttribute("namespaceId").trim())}, false);
	}

	/**
	 * @param attachesTo C or T
	 * @param namespaceId a namespace id, or -1 for all namespaces
	 * @return the propertyTypes list
	 */
	protected String getPropertyTypes(String attachesTo, int namespaceId) throws SQLException {
		return findTypes("GET_TYPES", new Object[] {attachesTo, new Integer(namespaceId), new Integer(namespaceId)}, true);
	}

	/**
	 * @return whether a property of a concept (attachesTo C) or term (T) has the type
	 */
	public boolean isPropertyTypeUsed(int namespaceId, int id, String attachesTo, String valueSize) throws SQLException {
		String statement = attachesTo.equals("T") ? "COUNT_TERM_USE" : "COUNT_CONCEPT_USE_" + valueSize;
		return getSingleInt(TABLE_KEY, statement, new Object[] {new Long(getGID(namespaceId, id))}) > 0;
	}

	/**
	 * @return the property type of the gid, or null if there is none
	 */
	protected PropertyTypeEntry getPropertyTypeEntry(Long typeGid) throws SQLException {
		PreparedStatement ps = prepare("GET_TYPE_BY_GID", new Object[] {typeGid});
		try {
			ResultSet rs = ps.executeQuery();
			PropertyTypeEntry entry = null;
			if (rs.next())
				entry = new PropertyTypeEntry(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4),
					rs.getString(5).charAt(0), rs.getString(6).charAt(0));
			rs.close();
			return entry;
		} finally {
			ps.close();
		}
	}

	/**
	 * A property type as stored: valueSize is I, S or B, attachesTo C or T.
	 */
	public static class PropertyTypeEntry {
		public int id;
		public String code;
		public String name;
		public int namespaceId;
		public char valueSize;
		public char attachesTo;

		PropertyTypeEntry(int id, String code, String name, int namespaceId, char valueSize, char attachesTo) {
			this.id = id;
			this.code = code;
			this.name = name;
			this.namespaceId = namespaceId;
			this.valueSize = valueSize;
			this.attachesTo = attachesTo;
		}
	}

	private String findTypes(String statement, Object[] values, boolean list) throws SQLException {
		StringBuffer buf = new StringBuffer(200);
		String root = list ? "propertyTypes" : "propertyType";
		appendDtd(buf, TYPE_DTD, root);
		if (list)
			XML.asStartTag(buf, root);
		boolean found = false;
		PreparedStatement ps = prepare(statement, values);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				appendPropertyType(rs, 1, buf);
				found = true;
			}
			rs.close();
		} finally {
			ps.close();
		}
		if (!list && !found)
			return nullDocument(NULL_DTD);
		if (list)
			XML.asEndTag(buf, root);
		return buf.toString();
	}

	/**
	 * Appends the propertyType element of the columns id, code, name, namespace id,
	 * value size and attachment that start at column <code>col</code>.
	 */
	protected static void appendPropertyType(ResultSet rs, int col, StringBuffer buf) throws SQLException {
		buf.append("<propertyType name=\"" + XML.asValue(rs.getString(col + 2)) + "\" id=\"" + rs.getInt(col)
			+ "\" code=\"" + XML.asValue(rs.getString(col + 1)) + "\" namespaceId=\"" + rs.getInt(col + 3)
			+ "\" valueSize=\"" + rs.getString(col + 4) + "\" attachesTo=\"" + rs.getString(col + 5)
			+ "\" isWordSearchable=\"F\"/>");
	}

	/**
	 * Appends the qualifiers that the named statement of the table key reads for the iid of a
	 * property or association.
	 */
	protected void appendQualifiers(String table, String statement, long iid, int namespaceId, StringBuffer buf)
		throws SQLException {
		PreparedStatement ps = prepare(table, statement, new Object[] {new Long(iid)});
		try {
			ResultSet rs = ps.executeQuery();
			buildQualifiers(namespaceId, rs, buf);
			rs.close();
		} finally {
			ps.close();
		}
	}

	/**
	 * @return the text of the property's value element, "" if it has none
	 */
	static String propertyValue(Element property) {
		Element value = AssociationDb.child(property, 1);
		return value.getFirstChild() == null ? "" : value.getFirstChild().getNodeValue();
	}

	PreparedStatement prepare(String statement, Object[] values) throws SQLException {
		return prepare(TABLE_KEY, statement, values);
	}

	int update(String statement, Object[] values) throws SQLException {
		return update(TABLE_KEY, statement, values);
	}
}
