package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.util.DTSUtil;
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
 * Concepts of any namespace: finds them by name, id or code and writes them with the
 * attributes a conceptAttributeSetDescriptor asks for (properties, concept associations,
 * synonyms, roles, the definition, whether they have sub- and superconcepts), lists the
 * concept property types, and adds, updates and deletes the properties of concepts.
 */
public class DTSConceptDb extends PropertyTypeDb {

	/** Query key for this class */
	static final String TABLE_KEY = "DTSCONCEPT_DB";
	static final String CONCEPT_DTD = "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd";
	static final String IID_SEQUENCE = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";
	/** longest indexable or searchable property value (the column width) */
	static final int LEN_PROPERTY_VALUE = 4000;

	/** the sets of a descriptor, in the order the client writes them */
	private static final int PROPERTIES = 0, CON_ASSOCS = 1, INV_CON_ASSOCS = 2, SYNONYMS = 3, ROLES = 4, INV_ROLES = 5;
	/** property value sizes and the suffix of their statements */
	private static final String[] SIZES = {"I", "S", "B"};

	public DTSConceptDb(Connection conn) throws SQLException {
		super(conn);
	}

	/**
	 * Finds one concept (a conceptParam) or several (conceptParams); concepts not found are
	 * left out of a list.
	 */
	public String findConcepts(Element root) throws SQLException, XMLException {
		Element params = AssociationDb.child(root, 0);
		Element asd = AssociationDb.child(root, 1);
		if (!params.getTagName().equals("conceptParams"))
			return findConcept(params.getAttribute("column"), params.getAttribute("value"),
				params.getAttribute("namespaceId"), asd, true, true);
		StringBuffer buf = new StringBuffer();
		appendDtd(buf, CONCEPT_DTD, "dtsConcepts");
		XML.asStartTag(buf, "dtsConcepts");
		for (Element p = AssociationDb.child(params, 0); p != null; p = (Element) nextElement(p))
			buf.append(findConcept(p.getAttribute("column"), p.getAttribute("value"),
				p.getAttribute("namespaceId"), asd, true, false));
		XML.asEndTag(buf, "dtsConcepts");
		return buf.toString();
	}

	private static Node nextElement(Node n) {
		for (n = n.getNextSibling(); n != null && n.getNodeType() != Node.ELEMENT_NODE; n = n.getNextSibling())
			;
		return n;
	}

	/**
	 * @param column ID, NAME or CODE
	 * @param single whether one concept is wanted (else a dtsConcepts list)
	 * @param formDocument whether the result is a document (else just the elements;
	 *        nothing for a concept not found)
	 */
	protected String findConcept(String column, String value, String namespaceId, Element asd,
		boolean single, boolean formDocument) throws SQLException, XMLException {
		PreparedStatement ps = prepare(TABLE_KEY, "FIND_BY_" + column.toUpperCase(),
			new Object[] {value, new Integer(namespaceId)});
		try {
			String result = executeConceptQuery(ps.executeQuery(), asd, single, formDocument);
			if (result.length() == 0 && formDocument)
				return nullDocument(NULL_DTD);
			return result;
		} finally {
			ps.close();
		}
	}

	/**
	 * Writes the concepts of a result set whose columns are gid, code, id, name and
	 * namespace id.
	 * @return the concepts; for a single concept document, "" if there is none
	 */
	protected String executeConceptQuery(ResultSet rs, Element asd, boolean single, boolean formDocument)
		throws SQLException, XMLException {
		StringBuffer buf = new StringBuffer(1000);
		if (formDocument)
			appendDtd(buf, CONCEPT_DTD, single ? "dtsConcept" : "dtsConcepts");
		if (!single)
			XML.asStartTag(buf, "dtsConcepts");
		boolean found = false;
		try {
			while (rs.next() && !(single && found)) {
				appendConcept(buf, rs.getLong(1), rs.getString(2), rs.getInt(3), rs.getString(4), rs.getInt(5), asd);
				found = true;
			}
		} finally {
			rs.close();
		}
		if (!single)
			XML.asEndTag(buf, "dtsConcepts");
		else if (!found)
			return "";
		return buf.toString();
	}

	/**
	 * Appends the dtsConcept element of a concept with the attributes the descriptor asks for.
	 */
	protected void appendConcept(StringBuffer buf, long gid, String code, int id, String name, int namespaceId,
		Element asd) throws SQLException, XMLException {
		if (asd == null || !asd.getTagName().equals("conceptAttributeSetDescriptor"))
			throw new XMLException("expected conceptAttributeSetDescriptor");
		Long g = new Long(gid);
		buf.append("<dtsConcept name=\"" + XML.asValue(name) + "\" id=\"" + id + "\" code=\""
			+ XML.asValue(code) + "\" namespaceId=\"" + namespaceId + "\"");
		if (asd.getAttribute("hasSubs").equals("true"))
			buf.append(" hasSubs=\"" + (count("COUNT_SUBS", g) > 0) + "\"");
		if (asd.getAttribute("hasSups").equals("true"))
			buf.append(" hasSups=\"" + (count("COUNT_SUPS", g) > 0) + "\"");
		buf.append(" roleCount=\"" + count("COUNT_ROLES", g) + "\" inverseRoleCount=\"" + count("COUNT_INVERSE_ROLES", g)
			+ "\" conAssocCount=\"" + count("COUNT_CON_ASSOCS", g) + "\" inverseConAssocCount=\""
			+ count("COUNT_INVERSE_CON_ASSOCS", g) + "\" synonymCount=\"" + count("COUNT_SYNONYMS", g) + "\">");
		int limit = Integer.parseInt(asd.getAttribute("limit"));
		appendProperties(buf, g, namespaceId, set(asd, PROPERTIES), limit);
		appendAssociations(buf, "GET_CON_ASSOCS", "NORMAL", g, namespaceId, set(asd, CON_ASSOCS), limit);
		appendAssociations(buf, "GET_INVERSE_CON_ASSOCS", "INVERSE", g, namespaceId, set(asd, INV_CON_ASSOCS), limit);
		appendSynonyms(buf, g, set(asd, SYNONYMS), limit);
		appendRoles(buf, "GET_ROLES", "role", " mode=\"NORMAL\"", g, set(asd, ROLES), limit);
		appendRoles(buf, "GET_INVERSE_ROLES", "role", " mode=\"INVERSE\"", g, set(asd, INV_ROLES), limit);
		if (asd.getAttribute("definition").equals("true"))
			appendDefinition(buf, g);
		XML.asEndTag(buf, "dtsConcept");
	}

	/**
	 * @return the gids of the types a set of the descriptor names; null for all="true"
	 */
	private Set set(Element asd, int index) {
		Element set = AssociationDb.child(asd, index);
		if (set == null)
			return new HashSet();
		if (set.getAttribute("all").equals("true"))
			return null;
		Set gids = new HashSet();
		for (Element e = AssociationDb.child(set, 0); e != null; e = (Element) nextElement(e))
			gids.add(new Long(getGID(Integer.parseInt(e.getAttribute("namespaceId")),
				Integer.parseInt(e.getAttribute("value")))));
		return gids;
	}

	private static boolean wanted(Set types, long typeGid) {
		return types == null || types.contains(new Long(typeGid));
	}

	private void appendProperties(StringBuffer buf, Long gid, int namespaceId, Set types, int limit) throws SQLException {
		if (types != null && types.isEmpty())
			return;
		int n = 0;
		for (int s = 0; s < SIZES.length; s++) {
			// columns: type gid, id, code, name, namespace id, value size, attaches to, value, property iid
			PreparedStatement ps = prepare(TABLE_KEY, "GET_PROPERTIES_" + SIZES[s], new Object[] {gid});
			try {
				ResultSet rs = ps.executeQuery();
				while (rs.next() && n < limit) {
					if (!wanted(types, rs.getLong(1)))
						continue;
					buf.append("<property isLocalAddition=\"" + isLocalAddition(rs.getInt(5), namespaceId) + "\">");
					appendPropertyType(rs, 2, buf);
					XML.asTagValue(buf, "propertyValue", rs.getString(8));
					if (!SIZES[s].equals("B"))
						appendQualifiers(TABLE_KEY, "GET_PROPERTY_QUALIFIERS_" + SIZES[s], rs.getLong(9), namespaceId, buf);
					buf.append("</property>");
					n++;
				}
				rs.close();
			} finally {
				ps.close();
			}
		}
	}

	/**
	 * Appends conceptAssociation elements: columns type gid, the other concept's id, code,
	 * name and namespace id, association iid.
	 */
	private void appendAssociations(StringBuffer buf, String statement, String mode, Long gid, int namespaceId, Set types, int limit)
		throws SQLException {
		if (types != null && types.isEmpty())
			return;
		PreparedStatement ps = prepare(TABLE_KEY, statement, new Object[] {gid});
		Statement st = conn.createStatement();
		try {
			ResultSet rs = ps.executeQuery();
			for (int n = 0; rs.next() && n < limit; ) {
				if (!wanted(types, rs.getLong(1)))
					continue;
				buf.append("<conceptAssociation mode=\"" + mode + "\">");
				AssociationDb.getAssociationTypeByGID(st, rs.getLong(1), buf, getDAO());
				buf.append(DTSXMLFactory.createDTSConceptXML(rs.getString(4), rs.getInt(2), rs.getString(3), rs.getInt(5)));
				buildAssociationQualifiers(st, rs.getLong(6), namespaceId, buf, "CONCEPT");
				buf.append("</conceptAssociation>");
				n++;
			}
			rs.close();
		} finally {
			st.close();
			ps.close();
		}
	}

	/**
	 * Appends synonym elements: columns type gid, preferred flag, term id, code, name, namespace id.
	 */
	private void appendSynonyms(StringBuffer buf, Long gid, Set types, int limit) throws SQLException {
		if (types != null && types.isEmpty())
			return;
		PreparedStatement ps = prepare(TABLE_KEY, "GET_SYNONYMS", new Object[] {gid});
		Statement st = conn.createStatement();
		try {
			ResultSet rs = ps.executeQuery();
			for (int n = 0; rs.next() && n < limit; ) {
				if (!wanted(types, rs.getLong(1)))
					continue;
				buf.append("<synonym preferredFlag=\"" + ("T".equals(rs.getString(2)) ? "T" : "F") + "\">");
				AssociationDb.getAssociationTypeByGID(st, rs.getLong(1), buf, getDAO());
				buf.append(DTSXMLFactory.createTermXML(rs.getString(5), rs.getInt(3), rs.getString(4), rs.getInt(6)));
				buf.append("</synonym>");
				n++;
			}
			rs.close();
		} finally {
			st.close();
			ps.close();
		}
	}

	/**
	 * Appends role (or definedRole) elements: columns role type gid, modifier, role type id,
	 * code, name, namespace id, value concept id, code, name, namespace id, role group.
	 */
	private void appendRoles(StringBuffer buf, String statement, String tag, String attributes, Long gid, Set types,
		int limit) throws SQLException {
		if (types != null && types.isEmpty())
			return;
		PreparedStatement ps = prepare(TABLE_KEY, statement, new Object[] {gid});
		try {
			ResultSet rs = ps.executeQuery();
			for (int n = 0; rs.next() && n < limit; ) {
				if (!wanted(types, rs.getLong(1)))
					continue;
				buf.append("<" + tag + attributes + ">");
				XML.asTagValue(buf, "roleMod", String.valueOf(rs.getInt(2)));
				buf.append("<roleType name=\"" + XML.asValue(rs.getString(5)) + "\" id=\"" + rs.getInt(3) + "\" code=\""
					+ XML.asValue(rs.getString(4)) + "\" namespaceId=\"" + rs.getInt(6) + "\"/>");
				buf.append(DTSXMLFactory.createDTSConceptXML(rs.getString(9), rs.getInt(7), rs.getString(8), rs.getInt(10)));
				XML.asTagValue(buf, "roleGroup", String.valueOf(rs.getInt(11)));
				buf.append("</" + tag + ">");
				n++;
			}
			rs.close();
		} finally {
			ps.close();
		}
	}

	/**
	 * Appends the definition: primitive, kind, the defining concepts (definedParent) and the
	 * defining roles (definedRole).
	 */
	private void appendDefinition(StringBuffer buf, Long gid) throws SQLException {
		// columns: primitive flag, kind id, code, name, namespace id (null without kind)
		PreparedStatement ps = prepare(TABLE_KEY, "GET_DEFINITION", new Object[] {gid});
		try {
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				XML.asTagValue(buf, "primitive", String.valueOf(!"F".equals(rs.getString(1))));
				if (rs.getString(4) != null)
					buf.append("<kind name=\"" + XML.asValue(rs.getString(4)) + "\" id=\"" + rs.getInt(2) + "\" code=\""
						+ XML.asValue(rs.getString(3)) + "\" namespaceId=\"" + rs.getInt(5) + "\" reference=\"false\"/>");
			}
			rs.close();
		} finally {
			ps.close();
		}
		ps = prepare(TABLE_KEY, "GET_DEFINING_CONCEPTS", new Object[] {gid});
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				buf.append("<definedParent name=\"" + XML.asValue(rs.getString(3)) + "\" id=\"" + rs.getInt(1)
					+ "\" code=\"" + XML.asValue(rs.getString(2)) + "\" namespaceId=\"" + rs.getInt(4) + "\"/>");
			rs.close();
		} finally {
			ps.close();
		}
		appendRoles(buf, "GET_DEFINING_ROLES", "definedRole", "", gid, null, Integer.MAX_VALUE);
	}

	private int count(String statement, Long gid) throws SQLException {
		return getSingleInt(TABLE_KEY, statement, new Object[] {gid});
	}

	/**
	 * @return the concept property types of all namespaces (mode ALL) or of the
	 *         namespace the value names (mode NAMESPACE)
	 */
	public String getPropertyTypes(Element root) throws SQLException {
		int namespaceId = root.getAttribute("mode").equals("ALL") ? -1 : Integer.parseInt(root.getAttribute("value").trim());
		return getPropertyTypes("C", namespaceId);
	}

	/**
	 * Adds the property the request holds to the concept of its id and namespace id.
	 * @exception IllegalArgumentException if the value is blank or longer than its type allows
	 */
	public String addProperty(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		return insertProperty(getGID(root), AssociationDb.child(root, 0)) ? getTrueResult() : getFalseResult();
	}

	/**
	 * Deletes the property (type and value) the request holds from the concept.
	 */
	public String deleteProperty(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		return removeProperty(getGID(root), AssociationDb.child(root, 0)) ? getTrueResult() : getFalseResult();
	}

	/**
	 * Replaces the first property the request holds by the second.
	 */
	public String updateProperty(Element root, DTSPermission permit) throws Exception {
		checkPermission(permit, root.getAttribute("namespaceId"));
		long gid = getGID(root);
		Element newProperty = AssociationDb.child(root, 1);
		checkPropertyValue(newProperty);
		if (!removeProperty(gid, AssociationDb.child(root, 0)))
			return getFalseResult();
		return insertProperty(gid, newProperty) ? getTrueResult() : getFalseResult();
	}

	/**
	 * @return the value, checked against the length its type's value size allows
	 */
	private String checkPropertyValue(Element property) {
		String value = propertyValue(property);
		if (!AssociationDb.child(property, 0).getAttribute("valueSize").equals("B"))
			DTSUtil.checkValue("Property Value", value, LEN_PROPERTY_VALUE);
		return value;
	}

	private boolean insertProperty(long conceptGid, Element property) throws SQLException {
		String value = checkPropertyValue(property);
		Element type = AssociationDb.child(property, 0);
		int typeNamespaceId = Integer.parseInt(type.getAttribute("namespaceId"));
		long typeGid = getGID(typeNamespaceId, Integer.parseInt(type.getAttribute("id")));
		String size = type.getAttribute("valueSize");
		long iid = getInstanceId(IID_SEQUENCE, typeNamespaceId);
		if (update(TABLE_KEY, "INSERT_PROPERTY_" + size, new Object[] {new Long(iid), new Long(conceptGid),
			new Long(typeGid), value}) != 1)
			return false;
		if (size.equals("B"))
			return true;
		QualifierEntry qualifiers = getQualifiers(property.getChildNodes(), 2);
		for (int i = 0; i < qualifiers.getGIDs().length; i++)
			update(TABLE_KEY, "INSERT_PROPERTY_QUALIFIER_" + size, new Object[] {
				new Long(getInstanceId(IID_SEQUENCE, typeNamespaceId)), new Long(iid),
				new Long(qualifiers.getGIDs()[i]), qualifiers.getValues()[i]});
		return true;
	}

	private boolean removeProperty(long conceptGid, Element property) throws SQLException {
		Element type = AssociationDb.child(property, 0);
		String size = type.getAttribute("valueSize");
		Object[] values = new Object[] {new Long(conceptGid), new Long(getGID(type)), propertyValue(property)};
		if (!size.equals("B"))
			update(TABLE_KEY, "DELETE_PROPERTY_QUALIFIERS_" + size, values);
		return update(TABLE_KEY, "DELETE_PROPERTY_" + size, values) > 0;
	}
}
