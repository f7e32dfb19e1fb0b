package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.events.ConceptAttributeChange;
import com.eltelor.dts.client.events.ConceptEvent;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Base of the query classes that add, update and delete the concepts of local
 * (writeable) namespaces.
 */
public abstract class BaseLocalConceptQuery extends BaseConceptQuery
{
	private static final String DTD = "http://eltelor.com/dtd/dts/query/thesaurusconcept.dtd";

	BaseLocalConceptQuery(ServerConnection sc, boolean isValidating)
	{
		super(sc, isValidating);
	}

	/**
	 * Adds a concept.  A concept with id -1 gets its id, and one without code its code,
	 * from the server.
	 * @return the concept as stored by the server.
	 * @exception DTSException if the namespace has a concept of that name already
	 */
	public DTSConcept addConcept(DTSConcept concept) throws DTSException
	{
		if (concept == null)
			throw new DTSException(new IllegalArgumentException("DTSConcept concept argument is null."));
		checkNameFree(concept.getName(), -1, concept.getNamespaceId());
		String query = XML.createProlog("addConcept", DTD, false) + "<addConcept>" + conceptXML(concept)
			+ ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.NO_ATTRIBUTES) + "</addConcept>";
		DTSConcept added = getConcept(query);
		fireConceptAction(new ConceptEvent(this, added, ConceptEvent.DATA_ADDED, null));
		return added;
	}

	/**
	 * Changes the name and code of <code>oldConcept</code> to those of <code>newConcept</code>.
	 * @return the concept as stored by the server.
	 * @exception DTSException if another concept of the namespace has the new name
	 */
	public DTSConcept updateConcept(DTSConcept oldConcept, DTSConcept newConcept) throws DTSException
	{
		if (oldConcept == null || newConcept == null)
			throw new DTSException(new IllegalArgumentException("DTSConcept argument is null."));
		checkNameFree(newConcept.getName(), oldConcept.getId(), oldConcept.getNamespaceId());
		String query = XML.createProlog("updateConcept", DTD, false)
			+ "<updateConcept id='" + oldConcept.getId() + "' namespaceId='" + oldConcept.getNamespaceId() + "'>"
			+ conceptXML(newConcept)
			+ ConceptAttributeSetDescriptor.asXML(ConceptAttributeSetDescriptor.ALL_ATTRIBUTES) + "</updateConcept>";
		DTSConcept updated = getConcept(query);
		fireConceptAction(new ConceptEvent(this, updated, ConceptEvent.DATA_MODIFIED,
			new ConceptAttributeChange(oldConcept.getName(), updated.getName())));
		return updated;
	}

	/**
	 * Deletes a concept with its properties, synonyms and associations.
	 * @return true if the concept was deleted.
	 */
	public boolean deleteConcept(DTSConcept concept) throws DTSException
	{
		if (concept == null)
			throw new DTSException(new IllegalArgumentException("DTSConcept concept argument is null."));
		String query = XML.createProlog("deleteConcept", DTD, false)
			+ "<deleteConcept column='id' value='" + concept.getId() + "' namespaceId='"
			+ concept.getNamespaceId() + "'/>";
		boolean deleted = queryBoolean(query);
		if (deleted)
			fireConceptAction(new ConceptEvent(this, concept, ConceptEvent.DATA_DELETED, null));
		return deleted;
	}

	/**
	 * @param id the concept that may have the name, -1 for none
	 * @exception DTSException if another concept of the namespace has the name
	 */
	private void checkNameFree(String name, int id, int namespaceId) throws DTSException
	{
		if (name == null)
			return;
		DTSConcept other = findConceptByName(name, namespaceId, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		if (other != null && other.getId() != id)
			throw new DTSException("A concept named '" + name + "' exists in namespace " + namespaceId + " already.");
	}

	private static String conceptXML(DTSConcept concept)
	{
		return DTSXMLFactory.createDTSConceptXML(concept.getName(), concept.getId(), concept.getCode(),
			concept.getNamespaceId());
	}

	private DTSConcept getConcept(String query) throws DTSException
	{
		try
		{
			return (DTSConcept) OntylogConceptHandler.getObject(executeQueryNoParse(query));
		}
		catch (XMLException ex)
		{
			throw new DTSException("Unable to create concept from XML result document.", ex);
		}
		catch (EltelorException ex)
		{
			throw new DTSException("Error executing XML query.", ex);
		}
	}
}
