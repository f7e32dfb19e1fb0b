package com.eltelor.dts.util;

import com.eltelor.common.xml.XML;
import com.eltelor.dts.client.association.Association;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.QualifiedAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.common.DTSObject;
import com.eltelor.dts.client.term.Term;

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
	 * @return 'C' for concepts, 'S' for a concept with a synonymous term, 'T' for terms
	 */
	public static char getCharCode(ItemsConnected itemsConnected)
	{
		if (itemsConnected == ItemsConnected.CONCEPTS)
			return 'C';
		return itemsConnected == ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM ? 'S' : 'T';
	}

	/**
	 * @return 'A' for arbitrary, 'M' for mapping, 'H' for history
	 */
	public static char getCharCode(Purpose purpose)
	{
		if (purpose == Purpose.MAPPING)
			return 'M';
		return purpose == Purpose.HISTORY ? 'H' : 'A';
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
	 * @return the associationType element of an association type
	 */
	public static String createAssociationTypeXML(AssociationType type)
	{
		return createAssociationTypeXML(type.getName(), type.getId(), type.getCode(), type.getNamespaceId(),
			getCharCode(type.getItemsConnected()), getCharCode(type.getPurpose()), type.getInverseName());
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
	 * @return the element of an association: synonym (preferredFlag T or F), conceptAssociation or
	 *         termAssociation (mode NORMAL), holding its from item, its type, its to item and, but
	 *         for synonyms, its qualifiers
	 */
	public static String createAssociationXML(Association association)
	{
		StringBuffer sb = new StringBuffer();
		String tag;
		String qualifies = null;
		if (association instanceof Synonym) {
			tag = "synonym";
			sb.append("<synonym preferredFlag=\"").append(((Synonym) association).isPreferred() ? 'T' : 'F');
			sb.append("\" isLocalAddition=\"").append(((Synonym) association).isLocalAddition()).append("\">");
		}
		else {
			tag = association instanceof TermAssociation ? "termAssociation" : "conceptAssociation";
			qualifies = association instanceof TermAssociation ? "TA" : "CA";
			sb.append("<").append(tag).append(" mode=\"NORMAL\" isLocalAddition=\"");
			sb.append(((QualifiedAssociation) association).isLocalAddition()).append("\">");
		}
		if (association.getFromItem() != null)
			sb.append(createItemXML(association.getFromItem()));
		sb.append(createAssociationTypeXML(association.getAssociationType()));
		if (qualifies == null) {
			sb.append(createItemXML(((Synonym) association).getTerm()));
		}
		else {
			QualifiedAssociation qa = (QualifiedAssociation) association;
			sb.append(createItemXML(qa.getToItem()));
			DTSQualifier[] qualifiers = qa.getFetchedQualifiers();
			for (int i = 0; i < qualifiers.length; i++) {
				QualifierType qt = qualifiers[i].getQualifierType();
				sb.append(createDTSQualifierXML(qt.getName(), qt.getId(), qt.getCode(), qt.getNamespaceId(),
					qualifies, qualifiers[i].isLocalAddition(), qualifiers[i].getValue()));
			}
		}
		return sb.append("</").append(tag).append(">").toString();
	}

	/**
	 * @return the term element of a term, else the dtsConcept element
	 */
	private static String createItemXML(DTSObject item)
	{
		if (item instanceof Term)
			return createTermXML(item.getName(), item.getId(), item.getCode(), item.getNamespaceId());
		return createDTSConceptXML(item.getName(), item.getId(), item.getCode(), item.getNamespaceId());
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

	/**
	 * @return the property element: isLocalAddition and internalId, then the
	 *         property type, the propertyValue and the qualifiers
	 */
	public static String createDTSPropertyXML(DTSProperty prop)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<property isLocalAddition=\"").append(prop.isLocalAddition()).append("\" internalId=\"")
			.append(prop.getInternalId()).append("\">");
		sb.append(createPropertyTypeXML(prop.getPropertyType()));
		XML.asTagValue(sb, "propertyValue", String.valueOf(prop.getValue()));
		DTSQualifier[] q = prop.getFetchedQualifiers();
		for (int i = 0; i < q.length; i++)
		{
			QualifierType t = q[i].getQualifierType();
			sb.append(createDTSQualifierXML(t.getName(), t.getId(), t.getCode(), t.getNamespaceId(),
				t.getQualifies().getCode(), q[i].isLocalAddition(), q[i].getValue()));
		}
		sb.append("</property>");
		return sb.toString();
	}
}
