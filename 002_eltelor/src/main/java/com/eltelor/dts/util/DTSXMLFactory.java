package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;

import org.w3c.dom.Node;

/**
 * Writes the XML forms of DTS objects and reads attributes back.
 */
public class DTSXMLFactory
{
	private DTSXMLFactory()
	{
	}

	/**
	 * Replaces each control character that XML 1.0 cannot hold (all below
	 * U+0020 except tab, line feed and carriage return) by the given one.
	 */
	public static String replaceControlChars(String s, char replacement)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			sb.append(c < ' ' && c != '\t' && c != '\n' && c != '\r' ? replacement : c);
		}
		return sb.toString();
	}

	/**
	 * Escapes a value for an attribute in either kind of quotes.
	 */
	public static String escapeXMLAttribute(String value)
	{
		return XML.asValue(value);
	}

	/**
	 * @return the attribute's value, or null if the node has no such attribute
	 */
	public static String getAttribute(Node node, String name)
	{
		if (node == null || node.getAttributes() == null)
			return null;
		Node att = node.getAttributes().getNamedItem(name);
		return att == null ? null : att.getNodeValue();
	}

	/**
	 * @return 'C' for concepts, 'T' for terms
	 */
	public static char getCharCode(ModifiesItemType type)
	{
		return type == ModifiesItemType.TERM ? 'T' : 'C';
	}

	/**
	 * @return 'I' for indexable, 'S' for searchable, 'B' for big values
	 */
	public static char getCharCode(PropertyValueSize size)
	{
		if (size == PropertyValueSize.SEARCHABLE)
			return 'S';
		return size == PropertyValueSize.BIG ? 'B' : 'I';
	}

	/**
	 * Returns the attributes name, id, code and namespaceId shared by all DTS objects.
	 */
	private static String objectAttributes(String name, int id, String code, int namespaceId)
	{
		return " name=\"" + XML.asValue(String.valueOf(name)) + "\" id=\"" + id + "\" code=\""
			+ XML.asValue(String.valueOf(code)) + "\" namespaceId=\"" + namespaceId + "\"";
	}

	/**
	 * @return the dtsConcept element of a concept
	 */
	public static String createDTSConceptXML(String name, int id, String code, int namespaceId)
	{
		return "<dtsConcept" + objectAttributes(name, id, code, namespaceId) + "/>";
	}

	/**
	 * @return the term element of a term
	 */
	public static String createTermXML(String name, int id, String code, int namespaceId)
	{
		return "<term" + objectAttributes(name, id, code, namespaceId) + "/>";
	}

	/**
	 * @param connectType what the association connects: C (concepts), T (terms) ...
	 * @param purpose the purpose code of the association type
	 * @return the associationType element
	 */
	public static String createAssociationTypeXML(String name, int id, String code, int namespaceId,
		char connectType, char purpose, String inverseName)
	{
		return "<associationType" + objectAttributes(name, id, code, namespaceId) + " connectType=\""
			+ connectType + "\" purpose=\"" + purpose + "\" inverseName=\""
			+ XML.asValue(String.valueOf(inverseName)) + "\"/>";
	}

	/**
	 * @param qualifies what the qualifier type qualifies: CA, TA, CP or TP
	 * @return the qualifierType element
	 */
	public static String createQualifierTypeXML(String name, int id, String code, int namespaceId, String qualifies)
	{
		return "<qualifierType" + objectAttributes(name, id, code, namespaceId) + " qualifies=\""
			+ qualifies + "\"/>";
	}

	/**
	 * @param qualifies what the qualifier type qualifies: CA, TA, CP or TP
	 * @return the qualifier element: its type and its value
	 */
	public static String createDTSQualifierXML(String name, int id, String code, int namespaceId,
		String qualifies, boolean isLocalAddition, String value)
	{
		return "<qualifier isLocalAddition=\"" + isLocalAddition + "\">"
			+ createQualifierTypeXML(name, id, code, namespaceId, qualifies)
			+ XML.asTagValue("qualifierValue", String.valueOf(value)) + "</qualifier>";
	}

	/**
	 * @return the conceptParam element that names a concept by a column (id, code, name) and its value
	 */
	public static String createConceptParamXML(String column, String value, int namespaceId)
	{
		return "<conceptParam column=\"" + XML.asValue(column) + "\" value=\"" + XML.asValue(value)
			+ "\" namespaceId=\"" + namespaceId + "\"/>";
	}

	/**
	 * Appends the cycleError element of a classification cycle: the concept and,
	 * if the role type name is not null, the role type.
	 */
	public static void appendCycleErrorXML(StringBuffer sb, int cycleNo, int conceptId, String conceptCode,
		String conceptName, int conceptNamespaceId, int roleTypeId, String roleTypeCode, String roleTypeName,
		int roleTypeNamespaceId)
	{
		sb.append("<cycleError cycleNo=\"").append(cycleNo).append("\">");
		sb.append(createDTSConceptXML(conceptName, conceptId, conceptCode, conceptNamespaceId));
		if (roleTypeName != null)
			sb.append("<roleType").append(objectAttributes(roleTypeName, roleTypeId, roleTypeCode, roleTypeNamespaceId)).append("/>");
		sb.append("</cycleError>");
	}

	/**
	 * Appends the eqError element of two concepts found equivalent by classification.
	 */
	public static void appendEqErrorXML(StringBuffer sb, int id1, String code1, String name1, int namespaceId1,
		int id2, String code2, String name2, int namespaceId2)
	{
		sb.append("<eqError>");
		sb.append(createDTSConceptXML(name1, id1, code1, namespaceId1));
		sb.append(createDTSConceptXML(name2, id2, code2, namespaceId2));
		sb.append("</eqError>");
	}

	/**
	 * @return the propertyType element: the type's object attributes, valueSize
	 *         (I, S, B), attachesTo (C, T) and isWordSearchable (T, F)
	 */
	public static String createPropertyTypeXML(DTSPropertyType type)
	{
		return "<propertyType" + objectAttributes(type.getName(), type.getId(), type.getCode(), type.getNamespaceId())
			+ " valueSize=\"" + getCharCode(type.getValueSize()) + "\" attachesTo=\""
			+ getCharCode(type.getAttachesTo()) + "\" isWordSearchable=\""
			+ (type.isWordSearchable() ? 'T' : 'F') + "\"/>";
	}
}
