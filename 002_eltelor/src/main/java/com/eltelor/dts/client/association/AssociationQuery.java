package com.eltelor.dts.client.association;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.common.DTSCommonQuery;
import com.eltelor.dts.transfer.AssociationTypeHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Adds, updates, deletes and finds association types, and adds, updates and
 * deletes the associations between concepts and between terms. Instances come
 * from <code>createInstance</code> and talk to the association query server
 * (protocol DTS:010).
 * <p>
 * Every method that goes to the server can fail; failures come back as
 * <code>DTSException</code>.
 */
public abstract class AssociationQuery extends DTSCommonQuery
{
	/** system id of the association type request DTD */
	static final String TYPE_DTD = "http://eltelor.com/dtd/dts/query/associationquery.dtd";
	/** system id of the association request DTD */
	static final String ASSOCIATION_DTD = "http://eltelor.com/dtd/dts/query/association.dtd";

	/**
	 * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 */
	AssociationQuery(boolean isValidating)
	{
		super(isValidating);
	}

	/**
	 * Static factory method for creating instances of this class. Results are validated.
	 * @param sc the server connection to use
	 */
	public static AssociationQuery createInstance(ServerConnection sc) throws IllegalArgumentException
	{
		return createInstance(sc, true);
	}

	/**
	 * Static factory method for creating instances of this class.
	 * @param sc the server connection to use
	 * @param isValidating If it is true, uses validating parser, non-validating parser otherwise
	 */
	public static AssociationQuery createInstance(ServerConnection sc, boolean isValidating)
		throws IllegalArgumentException
	{
		if (sc == null)
			throw new IllegalArgumentException("AssociationQuery.createInstance() called with null argument");
		AssociationQuery newQuery = new AssociationQueryImpl(sc, isValidating);
		newQuery.setVersion("DTS:010");
		return newQuery;
	}

	/** @return the association types of all kinds and namespaces */
	public AssociationType[] getAllAssociationTypes() throws DTSException
	{
		return buildAssociationTypes(XML.createProlog("getAssociationTypes", TYPE_DTD, false)
			+ "<getAssociationTypes/>");
	}

	/** @return the types of associations between concepts, of all namespaces */
	public AssociationType[] getAllConceptAssociationTypes() throws DTSException
	{
		return getTypes("getAssociationTypes", 'C', "");
	}

	/** @return the types of associations between terms, of all namespaces */
	public AssociationType[] getAllTermAssociationTypes() throws DTSException
	{
		return getTypes("getAssociationTypes", 'T', "");
	}

	/** @return the synonym types, of all namespaces */
	public AssociationType[] getAllSynonymTypes() throws DTSException
	{
		return getTypes("getSynonymTypes", 'S', "");
	}

	/** @return the types of associations between concepts of a namespace */
	public AssociationType[] getConceptAssociationTypes(int namespaceId) throws DTSException
	{
		return getTypes("getAssociationTypesInNamespace", 'C', " namespaceId='" + namespaceId + "'");
	}

	/** @return the types of associations between terms of a namespace */
	public AssociationType[] getTermAssociationTypes(int namespaceId) throws DTSException
	{
		return getTypes("getAssociationTypesInNamespace", 'T', " namespaceId='" + namespaceId + "'");
	}

	/** @return the synonym types of a namespace */
	public AssociationType[] getSynonymTypes(int namespaceId) throws DTSException
	{
		return getTypes("getSynonymTypes", 'S', " namespaceId='" + namespaceId + "'");
	}

	private AssociationType[] getTypes(String request, char connectType, String namespace) throws DTSException
	{
		return buildAssociationTypes(XML.createProlog(request, TYPE_DTD, false)
			+ "<" + request + " connectType='" + connectType + "'" + namespace + "/>");
	}

	/**
	 * Adds an association type. A type of id -1 gets the next free id of its
	 * namespace, a type without a code gets one made from its id.
	 * @return the type as stored
	 */
	public AssociationType addAssociationType(AssociationType type) throws DTSException
	{
		if (type == null)
			throw new DTSException(new IllegalArgumentException("AssociationType type argument is null."));
		return buildAssociationType(XML.createProlog("addAssociationType", TYPE_DTD, false)
			+ "<addAssociationType>" + DTSXMLFactory.createAssociationTypeXML(type) + "</addAssociationType>");
	}

	/**
	 * @return true if the type was deleted, false if there was no such type
	 */
	public boolean deleteAssociationType(AssociationType type) throws DTSException
	{
		if (type == null)
			throw new DTSException(new IllegalArgumentException("AssociationType type argument is null."));
		return queryBoolean(XML.createProlog("deleteAssociationType", TYPE_DTD, false)
			+ "<deleteAssociationType id='" + type.getId() + "' namespaceId='" + type.getNamespaceId() + "'/>");
	}

	/**
	 * Changes name, inverse name and purpose of a type; id, namespace and the
	 * items it connects stay those of the old type.
	 * @return the type as stored
	 */
	public AssociationType updateAssociationType(AssociationType oldType, AssociationType newType)
		throws DTSException
	{
		if (oldType == null)
			throw new DTSException(new IllegalArgumentException("AssociationType oldType argument is null."));
		if (newType == null)
			throw new DTSException(new IllegalArgumentException("AssociationType newType argument is null."));
		return buildAssociationType(XML.createProlog("updateAssociationType", TYPE_DTD, false)
			+ "<updateAssociationType id='" + oldType.getId() + "' namespaceId='" + oldType.getNamespaceId() + "'>"
			+ DTSXMLFactory.createAssociationTypeXML(newType) + "</updateAssociationType>");
	}

	/** @return the type of that name in the namespace, or null */
	public AssociationType findAssociationTypeByName(String name, int namespaceId) throws DTSException
	{
		if (name == null)
			throw new DTSException(new IllegalArgumentException("String name argument is null."));
		return findType("name", name, namespaceId);
	}

	/** @return the type of that id in the namespace, or null */
	public AssociationType findAssociationTypeById(int id, int namespaceId) throws DTSException
	{
		return findType("id", String.valueOf(id), namespaceId);
	}

	/** @return the type of that code in the namespace, or null */
	public AssociationType findAssociationTypeByCode(String code, int namespaceId) throws DTSException
	{
		if (code == null)
			throw new DTSException(new IllegalArgumentException("String code argument is null."));
		return findType("code", code, namespaceId);
	}

	private AssociationType findType(String column, String value, int namespaceId) throws DTSException
	{
		return buildAssociationType(XML.createProlog("getAssociationType", TYPE_DTD, false)
			+ "<getAssociationType column='" + column + "' value='" + DTSXMLFactory.escapeXMLAttribute(value)
			+ "' namespaceId='" + namespaceId + "'/>");
	}

	/**
	 * Adds an association between two concepts, with its qualifiers.
	 * @return true if it was added
	 */
	public boolean addConceptAssociation(ConceptAssociation association) throws DTSException
	{
		return processAssociation("ADD", association);
	}

	/**
	 * Deletes an association between two concepts, with its qualifiers.
	 * @return true if it was deleted, false if there was no such association
	 */
	public boolean deleteConceptAssociation(ConceptAssociation association) throws DTSException
	{
		return processAssociation("DELETE", association);
	}

	/**
	 * Replaces an association between two concepts by another one.
	 * @return true if the old association was replaced
	 */
	public boolean updateConceptAssociation(ConceptAssociation oldAssociation, ConceptAssociation newAssociation)
		throws DTSException
	{
		return updateAssociation(oldAssociation, newAssociation);
	}

	/**
	 * Adds an association between two terms, with its qualifiers.
	 * @return true if it was added
	 */
	public boolean addTermAssociation(TermAssociation association) throws DTSException
	{
		return processAssociation("ADD", association);
	}

	/**
	 * Deletes an association between two terms, with its qualifiers.
	 * @return true if it was deleted, false if there was no such association
	 */
	public boolean deleteTermAssociation(TermAssociation association) throws DTSException
	{
		return processAssociation("DELETE", association);
	}

	/**
	 * Replaces an association between two terms by another one.
	 * @return true if the old association was replaced
	 */
	public boolean updateTermAssociation(TermAssociation oldAssociation, TermAssociation newAssociation)
		throws DTSException
	{
		return updateAssociation(oldAssociation, newAssociation);
	}

	private boolean processAssociation(String operation, QualifiedAssociation association) throws DTSException
	{
		checkAssociation(association);
		return queryBoolean(XML.createProlog("processAssociation", ASSOCIATION_DTD, false)
			+ "<processAssociation operation='" + operation + "'>"
			+ DTSXMLFactory.createAssociationXML(association) + "</processAssociation>");
	}

	private boolean updateAssociation(QualifiedAssociation oldAssociation, QualifiedAssociation newAssociation)
		throws DTSException
	{
		checkAssociation(oldAssociation);
		checkAssociation(newAssociation);
		return queryBoolean(XML.createProlog("updateAssociation", ASSOCIATION_DTD, false)
			+ "<updateAssociation>" + DTSXMLFactory.createAssociationXML(oldAssociation)
			+ DTSXMLFactory.createAssociationXML(newAssociation) + "</updateAssociation>");
	}

	private static void checkAssociation(QualifiedAssociation association) throws DTSException
	{
		if (association == null)
			throw new DTSException(new IllegalArgumentException("Association argument is null."));
		if (association.getFromItem() == null || association.getToItem() == null
				|| association.getAssociationType() == null)
			throw new DTSException(new IllegalArgumentException(
				"Association needs a from item, a type and a to item."));
	}

	private AssociationType buildAssociationType(String query) throws DTSException
	{
		try {
			return (AssociationType) AssociationTypeHandler.getObject(executeQueryNoParse(query));
		}
		catch (XMLException xe) {
			throw new DTSException("Unable to create AssociationType from XML result document.", xe);
		}
		catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		}
	}

	private AssociationType[] buildAssociationTypes(String query) throws DTSException
	{
		try {
			return (AssociationType[]) AssociationTypeHandler.getObjects(executeQueryNoParse(query));
		}
		catch (XMLException xe) {
			throw new DTSException("Unable to create AssociationTypes from XML result document.", xe);
		}
		catch (EltelorException ae) {
			throw new DTSException("Error executing XML query.", ae);
		}
	}
}
