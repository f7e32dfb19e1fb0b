package com.eltelor.dts.db;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Association types, and the associations between concepts (conceptAssociation),
 * between terms (termAssociation) and of concepts with synonymous terms (synonym).
 * An association names its items and its type by namespace id and id.
 */
public class AssociationDb extends QualifierTypeDb {

	/** Query key for this class */
	static final String TABLE_KEY = "ASSOCIATION_DB";
	static final String TYPE_DTD = "http://eltelor.com/dtd/dts/common/associationtype.dtd";
	static final String NULL_DTD = "http://eltelor.com/dtd/dts/result/commonresult.dtd";
	static final String IID_SEQUENCE = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";

	private static final String CONCEPT_ASSOCIATION = "conceptAssociation";
	private static final String TERM_ASSOCIATION = "termAssociation";
	private static final String SYNONYM = "synonym";

	/** column list of the association type queries */
	private static final int GID = 1, ID = 2, CODE = 3, NAME = 4, NAMESPACE = 5, CONNECTS = 6, PURPOSE = 7, INVERSE = 8;

	/**
	 * @param conn a database connection
	 */
	public AssociationDb(Connection conn) throws SQLException {
		super(conn);
	}

	/**
	 * Adds the association type the request holds. A type of id -1 gets the
	 * next free id of its namespace, a type without a code "A" and its id.
	 * @return the type as stored
	 */
	public String addAssociationType(Element root, DTSPermission permit) throws Exception {
		Element type = child(root, 0);
		int namespaceId = Integer.parseInt(type.getAttribute("namespaceId"));
		checkPermission(permit, String.valueOf(namespaceId));
		int id = Integer.parseInt(type.getAttribute("id"));
		if (id == -1)
			id = singleInt("GET_MAX_TYPE_ID", new Object[] {new Integer(namespaceId)}) + 1;
		String code = type.getAttribute("code");
		if (code.equals("") || code.equals("null"))
			code = "A" + id;
		update("INSERT_TYPE", new Object[] {new Long(getGID(namespaceId, id)), new Integer(id), code,
			type.getAttribute("name"), new Integer(namespaceId), type.getAttribute("inverseName"),
			type.getAttribute("purpose"), type.getAttribute("connectType")});
		return findTypes("GET_TYPE_BY_ID", new Object[] {String.valueOf(id), new Integer(namespaceId)}, false);
	}

	/**
	 * @return true if the type of the request's id and namespace was deleted; a type that an
	 *         association uses is not
	 */
	public String deleteAssociationType(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		int namespaceId = Integer.parseInt(root.getAttribute("namespaceId"));
		int id = Integer.parseInt(root.getAttribute("id"));
		String connect = singleString("GET_CONNECTS", new Object[] {new Long(getGID(namespaceId, id))});
		if (connect != null && isAssociationTypeUsed(namespaceId, id, connect))
			return getFalseResult();
		int rows = update("DELETE_TYPE", new Object[] {new Integer(id), new Integer(namespaceId)});
		return rows == 1 ? getTrueResult() : getFalseResult();
	}

	/**
	 * Gives the type of the request's id and namespace the name, code, inverse
	 * name and purpose of the type it holds.
	 * @return the type as stored
	 */
	public String updateAssociationType(Element root, DTSPermission permit) throws Exception {
		String namespaceId = root.getAttribute("namespaceId");
		checkPermission(permit, namespaceId);
		Element type = child(root, 0);
		String code = type.getAttribute("code");
		if (code.equals("") || code.equals("null"))
			code = "A" + root.getAttribute("id");
		update("UPDATE_TYPE", new Object[] {type.getAttribute("name"), code,
			type.getAttribute("inverseName"), type.getAttribute("purpose"),
			new Integer(root.getAttribute("id")), new Integer(namespaceId)});
		return findTypes("GET_TYPE_BY_ID", new Object[] {root.getAttribute("id"), new Integer(namespaceId)}, false);
	}

	/**
	 * Finds the type whose column (name, id or code) has the request's value.
	 * @return the type, or the null document
	 */
	public String getAssociationType(Element root) throws SQLException {
		String column = root.getAttribute("column").toUpperCase();
		return findTypes("GET_TYPE_BY_" + column, new Object[] {root.getAttribute("value"),
			new Integer(root.getAttribute("namespaceId"))}, false);
	}

	/**
	 * @return the types of all namespaces that connect the request's items
	 *         (connectType C, T or S; all types without it)
	 */
	public String getAssociationTypes(Element root) throws SQLException {
		return getTypes(root, -1);
	}

	/**
	 * @return the types of the request's namespace that connect its items
	 */
	public String getAssociationTypesInNamespace(Element root) throws SQLException {
		return getTypes(root, Integer.parseInt(root.getAttribute("namespaceId")));
	}

	/**
	 * @return the synonym types of the request's namespace, or of all namespaces
	 */
	public String getSynonymTypes(Element root) throws SQLException {
		String namespaceId = root.getAttribute("namespaceId");
		int ns = namespaceId.length() == 0 ? -1 : Integer.parseInt(namespaceId);
		return findTypes("GET_TYPES", new Object[] {"S", new Integer(ns), new Integer(ns)}, true);
	}

	private String getTypes(Element root, int namespaceId) throws SQLException {
		String connects = root.getAttribute("connectType");
		return findTypes("GET_TYPES", new Object[] {connects.length() == 0 ? "%" : connects,
			new Integer(namespaceId), new Integer(namespaceId)}, true);
	}

	/**
	 * @return whether any association uses the type; connect says which kind (C, T or S)
	 */
	public boolean isAssociationTypeUsed(int namespaceId, int id, String connect) throws SQLException {
		return singleInt("COUNT_USE_" + connect, new Object[] {new Long(getGID(namespaceId, id))}) > 0;
	}

	/**
	 * Adds (operation ADD) or deletes (operation DELETE) the association the request holds.
	 * @return true if it was added or deleted
	 * @exception DataStoreStateException if the association's type does not connect its kind of items
	 */
	public String processAssociation(Element root, DTSPermission permit) throws Exception {
		Element association = child(root, 0);
		boolean done;
		if (root.getAttribute("operation").equals("DELETE"))
			done = deleteAssociation(association, permit);
		else
			done = addAssociation(association, permit);
		return done ? getTrueResult() : getFalseResult();
	}

	/**
	 * Replaces the first association of the request by the second.
	 * @return true if the first one was found and replaced
	 */
	public String updateAssociation(Element root, DTSPermission permit) throws Exception {
		if (!deleteAssociation(child(root, 0), permit))
			return getFalseResult();
		addAssociation(child(root, 1), permit);
		return getTrueResult();
	}

	/**
	 * @return true if the association the request holds is stored
	 */
	public String findAssociation(Element root) throws SQLException {
		Element association = child(root, 0);
		long[] gids = gids(association);
		String kind = association.getTagName();
		int count = singleInt("COUNT_" + statementKind(kind), new Object[] {new Long(gids[0]),
			new Long(gids[1]), new Long(gids[2])});
		return count > 0 ? getTrueResult() : getFalseResult();
	}

	/**
	 * Makes the synonym the request holds the preferred one of its concept.
	 * @return true if the synonym is stored; if not, nothing is changed
	 */
	public String setPreferredTerm(Element root, DTSPermission permit) throws Exception {
		Element synonym = child(root, 0);
		long[] gids = gids(synonym);
		checkPermission(permit, child(synonym, 1).getAttribute("namespaceId"));
		if (singleInt("COUNT_SYNONYM", new Object[] {new Long(gids[0]), new Long(gids[1]), new Long(gids[2])}) == 0)
			return getFalseResult();
		update("CLEAR_PREFERRED", new Object[] {new Long(gids[0])});
		update("SET_PREFERRED", new Object[] {"T", new Long(gids[0]), new Long(gids[1]), new Long(gids[2])});
		return getTrueResult();
	}

	private boolean addAssociation(Element association, DTSPermission permit) throws Exception {
		String kind = association.getTagName();
		Element type = child(association, 1);
		int typeNamespaceId = Integer.parseInt(type.getAttribute("namespaceId"));
		checkPermission(permit, String.valueOf(typeNamespaceId));
		long[] gids = gids(association);
		checkKind(kind, gids[1], type.getAttribute("name"));
		if (kind.equals(SYNONYM)) {
			String preferred = association.getAttribute("preferredFlag").equals("T") ? "T" : "F";
			if (preferred.equals("T"))
				update("CLEAR_PREFERRED", new Object[] {new Long(gids[0])});
			update("INSERT_SYNONYM", new Object[] {new Long(gids[0]), new Long(gids[1]), new Long(gids[2]), preferred});
			return true;
		}
		String statementKind = statementKind(kind);
		long iid = getInstanceId(IID_SEQUENCE, typeNamespaceId);
		update("INSERT_" + statementKind, new Object[] {new Long(iid), new Long(gids[0]), new Long(gids[1]), new Long(gids[2])});
		QualifierEntry qualifiers = getQualifiers(association.getChildNodes(), 3);
		long[] qualifierGids = qualifiers.getGIDs();
		for (int i = 0; i < qualifierGids.length; i++) {
			update("INSERT_" + statementKind + "_QUALIFIER", new Object[] {
				new Long(getInstanceId(IID_SEQUENCE, typeNamespaceId)), new Long(iid),
				new Long(qualifierGids[i]), qualifiers.getValues()[i]});
		}
		return true;
	}

	private boolean deleteAssociation(Element association, DTSPermission permit) throws Exception {
		String kind = association.getTagName();
		checkPermission(permit, child(association, 1).getAttribute("namespaceId"));
		long[] gids = gids(association);
		Object[] values = new Object[] {new Long(gids[0]), new Long(gids[1]), new Long(gids[2])};
		if (kind.equals(SYNONYM))
			return update("DELETE_SYNONYM", values) > 0;
		String statementKind = statementKind(kind);
		update("DELETE_" + statementKind + "_QUALIFIERS", values);
		return update("DELETE_" + statementKind, values) > 0;
	}

	/**
	 * @exception DataStoreStateException if the type does not connect the items of the association kind
	 */
	private void checkKind(String kind, long typeGid, String typeName) throws SQLException, DataStoreStateException {
		String connects = singleString("GET_CONNECTS", new Object[] {new Long(typeGid)});
		String wanted = kind.equals(CONCEPT_ASSOCIATION) ? "C" : kind.equals(TERM_ASSOCIATION) ? "T" : "S";
		if (!wanted.equals(connects))
			throw new DataStoreStateException("Association type " + typeName + " (connects " + connects
				+ ") cannot be used for a " + kind + "; it must connect " + wanted + ".");
	}

	/**
	 * @return CONCEPT_ASSOCIATION or TERM_ASSOCIATION, the part of the statement names
	 */
	private static String statementKind(String kind) {
		return kind.equals(TERM_ASSOCIATION) ? "TERM_ASSOCIATION"
			: kind.equals(SYNONYM) ? "SYNONYM" : "CONCEPT_ASSOCIATION";
	}

	/**
	 * @return the gids of the from item, the type and the to item of an association element
	 */
	private long[] gids(Element association) {
		long[] gids = new long[3];
		for (int i = 0; i < 3; i++)
			gids[i] = getGID(child(association, i));
		return gids;
	}

	private String findTypes(String statement, Object[] values, boolean list) throws SQLException {
		StringBuffer buf = new StringBuffer(200);
		String root = list ? "associationTypes" : "associationType";
		appendDtd(buf, TYPE_DTD, root);
		if (list)
			XML.asStartTag(buf, root);
		PreparedStatement ps = prepare(statement, values);
		boolean found = false;
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				appendType(rs, buf);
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

	private static void appendType(ResultSet rs, StringBuffer buf) throws SQLException {
		buf.append(DTSXMLFactory.createAssociationTypeXML(rs.getString(NAME), rs.getInt(ID), rs.getString(CODE),
			rs.getInt(NAMESPACE), rs.getString(CONNECTS).charAt(0), rs.getString(PURPOSE).charAt(0),
			rs.getString(INVERSE)));
	}

	/**
	 * Appends the associationType element of the type of the given gid; nothing if there is none.
	 * @param stmt a statement of the connection to use
	 */
	public static void getAssociationTypeByGID(Statement stmt, long gid, StringBuffer response, GeneralDAO dao)
		throws SQLException {
		PreparedStatement ps = stmt.getConnection().prepareStatement(dao.getStatement(TABLE_KEY, "GET_TYPE_BY_GID"));
		try {
			ps.setLong(1, gid);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				appendType(rs, response);
			rs.close();
		} finally {
			ps.close();
		}
	}

	/**
	 * @return the i-th child element
	 */
	static Element child(Element parent, int i) {
		NodeList children = parent.getChildNodes();
		for (int n = 0; n < children.getLength(); n++) {
			Node node = children.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE && i-- == 0)
				return (Element) node;
		}
		return null;
	}

	private PreparedStatement prepare(String statement, Object[] values) throws SQLException {
		return prepare(TABLE_KEY, statement, values);
	}

	private int update(String statement, Object[] values) throws SQLException {
		return update(TABLE_KEY, statement, values);
	}

	private String singleString(String statement, Object[] values) throws SQLException {
		PreparedStatement ps = prepare(statement, values);
		try {
			ResultSet rs = ps.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			rs.close();
			return value;
		} finally {
			ps.close();
		}
	}

	private int singleInt(String statement, Object[] values) throws SQLException {
		return getSingleInt(TABLE_KEY, statement, values);
	}
}
