/*
 * Client-side concept service that turns each request into an XML document, sends it through the
 * inherited executeQueryNoParse, and converts the reply with a result handler. Edits to properties
 * and synonyms follow one path: check the arguments, build the XML, then ask processQuery for the
 * server's Boolean. On true they fire a DATA_MODIFIED ConceptEvent to the listener held in
 * conceptListener, and the property methods first update the caller's local DTSConcept. Lookups by
 * name, id or code all go through findConcept or findConcepts, which wrap XML and execution errors
 * as DTSException. The namespace query created in the constructor is used to tell local namespaces
 * from global ones when a property is added.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.PropertyTypeQuery;
import com.eltelor.dts.client.events.ConceptAttributeChange;
import com.eltelor.dts.client.events.ConceptEvent;
import com.eltelor.dts.client.events.ConceptListener;
import com.eltelor.dts.client.events.DTSEventMulticaster;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.transfer.CommonResultHandler;
import com.eltelor.dts.transfer.OntylogConceptHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 *
 *DTSConcept lookup.
 *@see OntylogConcept
 */

public abstract class BaseConceptQuery extends PropertyTypeQuery
{

    // Concept listener.
    protected transient ConceptListener conceptListener = null;
    /**
     * Created once in the constructor from the given server connection; inside this class it is
     * read only through getNamespaceQuery, by isLocalConcept.
     */
    private NamespaceQuery nsSrvr;

    /**
     * Package-private constructor; remote goes to the superclass, and server is used here only to
     * create the namespace query.
     */
    BaseConceptQuery(ServerConnection server, boolean remote)
    {
        super(remote);
        nsSrvr = NamespaceQuery.createInstance(server);
    }
    /**
     * Returns the namespace query made at construction, so subclasses reach the same server as
     * isLocalConcept.
     */
    protected NamespaceQuery getNamespaceQuery()
    {
        return nsSrvr;
    }

    /**
     * Adds a property to a concept on the server and then to the passed concept object, which is
     * returned. Checks run in order: nulls first, then the namespace rule, so a null argument
     * fails before any server lookup. The local object and listeners are touched only after the
     * server reports success.
     */
    public DTSConcept addProperty(DTSConcept concept1, DTSProperty prop) throws DTSException
    {
        if (concept1 == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSConcept concept argument is null."));
        }
        if (prop == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSProperty newProperty argument is null."));
        }
        //namespace check of concept and property passed as argument. Must be same namespace for local ,but not for global.
        if (isLocalConcept(concept1) &&
                concept1.getNamespaceId() != prop.getPropertyType().getNamespaceId())
        {
            // The namespace check calls isLocalConcept first, which asks the server for the
            // concept's namespace. Only when that namespace is local are the namespaces compared:
            // a concept in local namespace 5 and a property type from namespace 7 fail here, but a
            // concept in a non-local namespace accepts a property type from any namespace.
            throw new DTSException(new IllegalArgumentException(
                                       "Cannot add a property from one local namespace to a concept from different local namespace."));
        }

        // Create the XML
        StringBuffer buff = new StringBuffer();
        // Mode is fixed at NORMAL; deleteProperty and updateProperty send the same value.
        String mode = "NORMAL";
        // Prolog names the root element and the concept query DTD, so the server validates the
        // request against it; the same DTD is used by every concept request in this class.
        buff.append(XML.createProlog("addProperty",
                                     "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<addProperty");
        // The concept is identified by id and namespaceId attributes, and the property itself
        // follows as a nested element produced by DTSXMLFactory.
        buff.append(" id= '" + concept1.getId() + "' ");
        buff.append(" namespaceId= '" + concept1.getNamespaceId() + "' ");
        buff.append(" mode= '" + mode + "' ");
        buff.append(">");
        buff.append(DTSXMLFactory.createDTSPropertyXML(prop));
        buff.append("</addProperty>");

        // The concept object is changed only after the server says true, so a failed call leaves
        // the caller's copy as it was.
        if (processQuery(buff.toString()) == true)
        {
            concept1.addProperty(prop); // add locally
            // Event notification
            ConceptAttributeChange change = new ConceptAttributeChange(null, prop);
            fireConceptAction(new ConceptEvent(this, concept1,
                                               ConceptEvent.DATA_MODIFIED, change));
        }
        else
        {
            // Property edits turn a false server result into an exception, while the synonym
            // methods below return the false to the caller.
            throw new DTSException("Unable to add the property: check if term id or property name is correct");
        }

        return concept1;
    }

    /**
     * Removes a property on the server, then from the passed concept object. Unlike addProperty,
     * it makes no namespace check before sending.
     */
    public DTSConcept deleteProperty(DTSConcept concept1, DTSProperty property) throws DTSException
    {
        if (concept1 == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSConcept concept argument is null."));
        }
        if (property == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSProperty property argument is null."));
        }

        // Create the XML
        StringBuffer buff = new StringBuffer();
        String mode = "NORMAL";
        buff.append(XML.createProlog("deleteProperty",
                                     "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<deleteProperty");
        buff.append(" id= '" + concept1.getId() + "' ");
        buff.append(" namespaceId= '" + concept1.getNamespaceId() + "' ");
        buff.append(" mode= '" + mode + "' ");
        buff.append(">");
        buff.append(DTSXMLFactory.createDTSPropertyXML(property));
        buff.append("</deleteProperty>");

        if (processQuery(buff.toString()) == true)
        {
            // The local removal mirrors the server change, and the event below carries the removed
            // property as the old value.
            concept1.deleteProperty(property); // delete locally
            // Event notification
            ConceptAttributeChange change = new ConceptAttributeChange(property, null);
            fireConceptAction(new ConceptEvent(this, concept1,
                                               ConceptEvent.DATA_MODIFIED, change));
        }
        else
        {
            throw new DTSException("Unable to delete the property: check if concept or property exists in the knowledgebase.");
        }

        return concept1;
    }

    /**
     * Replaces oldProp with newProp in one server request. Both properties are serialized into the
     * same element, old first and new second, and the server decides the outcome from that pair.
     */
    public DTSConcept updateProperty(DTSConcept concept1, DTSProperty oldProp, DTSProperty newProp) throws DTSException
    {
        if (concept1 == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSConcept concept argument is null."));
        }
        if (oldProp == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSProperty oldProperty argument is null."));
        }
        if (newProp == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "DTSProperty newProperty argument is null."));
        }

        // Create the XML
        StringBuffer buff = new StringBuffer();
        String mode = "NORMAL";
        buff.append(XML.createProlog("updateProperty",
                                     "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<updateProperty");
        buff.append(" id= '" + concept1.getId() + "' ");
        buff.append(" namespaceId= '" + concept1.getNamespaceId() + "' ");
        buff.append(" mode= '" + mode + "' ");
        buff.append(">");
        buff.append(DTSXMLFactory.createDTSPropertyXML(oldProp));
        buff.append(DTSXMLFactory.createDTSPropertyXML(newProp));
        buff.append("</updateProperty>");

        if (processQuery(buff.toString()) == true)
        {
            // The local copy is updated as a delete followed by an add. If oldProp is not on the
            // local object, the delete finds nothing to remove and newProp is still added.
            concept1.deleteProperty(oldProp); // delete locally
            concept1.addProperty(newProp); // add locally
            // Event notification
            ConceptAttributeChange change = new ConceptAttributeChange(oldProp, newProp);
            fireConceptAction(new ConceptEvent(this, concept1,
                                               ConceptEvent.DATA_MODIFIED, change));
        }
        else
        {
            throw new DTSException("Unable to update the property: check if concept or property type exists in the knowledgebase.");
        }

        return concept1;
    }

    /**
     *  Method locates a concept by its name in the database.
     *@return DTSConcept DTSConcept whose name matches the requested search criteria.
     *@param String Concept name whose identity is to be resolved.
     *@param int the namespace id of the concept whose identity is to be resolved.
     *@param ConceptAttributeSetDescriptor
     */
    public DTSConcept findConceptByName(String name, int nsId, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (name == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String conceptName argument is null."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        // Delegates to findConcept with column "name"; the OntylogConcept it returns is handed
        // back as a DTSConcept.
        return findConcept("name", name, nsId, csd);
    }

    /**
     *  Method locates concepts by their names in the database.
     *@return DTSConcept[] Concept objects whose names matches names
     *corresponding to the respective requested search criteria.
     *@param String[] Concept names to be resolved
     *@param int[] the namespace ids of the concept to be resolved,for each conceptname.
     *@param ConceptAttributeSetDescriptor - set of attributes to load from the server --
     * to be applied to all names.
     */
    public DTSConcept[] findConceptsByName(String[] names, int[] nsIds, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (names == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String[] conceptNames argument is null."));
        }
        // Only names is checked for null; a null nsIds array throws NullPointerException here
        // rather than a DTSException.
        if (names.length != nsIds.length)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String[] conceptNames and int[] namespaceIds arrays " +
                                       "are not of equal length.  A namespace ID must be " +
                                       "designated for each concept name."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        // findConcepts checks the same conditions again before building the request.
        return findConcepts("name", names, nsIds, csd);
    }

    /**
     *  Method locates a concept by its identifier in the database.
     *@return Concept object whose identifier matches id and the
     *specified (namespaceId).
     *@param int Identifier to be resolved.
     *@param int the namespace id of the concept whose identity is to be resolved.
     *@param ConceptAttributeSetDescriptor
     */
    public DTSConcept findConceptById(int id, int nsId, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        // findConcept takes string values, so the id is sent in text form; for example, 42 becomes
        // "42" under column "id".
        return findConcept("id", String.valueOf(id), nsId, csd);
    }

    /**
     *  Method locates concept by their identifiers  in the database.
     *@return Concept objects whose identifiers matches ids corresponding to the
     *respective requested search criteria.
     *@param int[] Identifiers to be resolved.
     *@param int[] the namespace id of the concept whose identity is to be resolved , for each concept passed by its id.
     *@param ConceptAttributeSetDescriptor
     */
    public DTSConcept[] findConceptsById(int[] ids, int[] nsIds, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        // Neither array is null-checked, so a null ids or nsIds throws NullPointerException at
        // this length comparison.
        if (ids.length != nsIds.length)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "int[] conceptIds and int[] namespaceIds arrays are not of" +
                                       " equal length.  A namespace ID must be designated for each concept ID."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        // Ids are converted one by one and stay paired with nsIds by index; for example, ids {3,
        // 17} with nsIds {1, 2} become {"3", "17"}, looked up in namespaces 1 and 2.
        String[] strs = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            strs[i] = String.valueOf(ids[i]);
        }
        return findConcepts("id", strs, nsIds, csd);
    }

    /**
     *  Method locates a DTSConcept  by its code in the database,for the specified namespace..
     *@return DTSConcept object whose code matches code corresponding to the
     *requested search criteria.
     *@param String Code of concept whose identity is to be resolved.
     *@param int Namespace id.
     *@param ConceptAttributeSetDescriptor
     */
    public DTSConcept findConceptByCode(String code, int nsId, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (code == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String conceptCode argument is null."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        // Same path as the name lookup, with column "code".
        return findConcept("code", code, nsId, csd);
    }

    /**
     *  Method locates concepts by their codes in the database.
     *@return DTSConcept[] Concept objects whose codes matches code corresponding to the
     *respective requested search criteria.
     *@param String[] Code of concepts whose identity is to be resolved.
     *@param int[] Namespace id for each concept code .
     *@param ConceptAttributeSetDescriptor
     */
    public DTSConcept[] findConceptsByCode(String[] codes, int[] nsIds, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (codes == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String[] conceptCodes argument is null."));
        }
        if (codes.length != nsIds.length)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String[] conceptCodes and int[] namespaceIds arrays are not of equal length." +
                                       "  A namespace ID must be designated for each concept code."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        return findConcepts("code", codes, nsIds, csd);
    }

    /**
     *  Method returns all property types for all namespaces
     *@return DTSPropertyType[]
     */
    public DTSPropertyType[] getAllConceptPropertyTypes() throws DTSException
    {

        // Mode ALL asks for property types across namespaces; value is sent as a single space,
        // whereas NAMESPACE mode carries the namespace id in that attribute.
        StringBuffer buff = new StringBuffer();
        buff.append(XML.createProlog("getPropertyTypes",
                                     "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<getPropertyTypes  ");
        buff.append(" mode='ALL'");
        buff.append(" value= ' '");
        buff.append(" />");
        return buildPropertyTypes(buff.toString());
    }

    /**
     *  Method returns all concept property types for a specified namespace id.
     *@return DTSPropertyType[]
     */
    public DTSPropertyType[] getConceptPropertyTypes(int namespaceId) throws DTSException
    {

        // For namespaceId 12, this builds mode='NAMESPACE' value='12'; the request is sent and
        // parsed by buildPropertyTypes, as in getAllConceptPropertyTypes.
        StringBuffer buff = new StringBuffer();
        buff.append(XML.createProlog("getPropertyTypes",
                                     "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<getPropertyTypes  ");
        buff.append(" mode='NAMESPACE'");
        buff.append(" value='" + namespaceId + "'");
        buff.append(" />");
        return buildPropertyTypes(buff.toString());
    }

    /**
     *  Method stores synonym in the database.
     *@return  boolean True is returned if processQuery succeeds
     */
    public boolean addSynonym(Synonym syn) throws DTSException
    {

        //Check for null arguments
        if (syn == null)
        {
            // Every part the server needs is checked before any XML is built: the synonym, its
            // concept, its term and its association type.
            throw new DTSException(new IllegalArgumentException("Synonym newSynonym argument is null."));
        }
        if (syn.getConcept() == null)
        {
            throw new DTSException(new IllegalArgumentException("Cannot add Synonym to the Knowledge Base. The From Concept is null."));
        }
        if (syn.getTerm() == null)
        {
            throw new DTSException(new IllegalArgumentException("Cannot add Synonym to the Knowledge Base. The To Term is null."));
        }
        if (syn.getAssociationType() == null)
        {
            throw new DTSException(new IllegalArgumentException("Cannot add Synonym to the Knowledge Base. The Synonym Type is null."));
        }
        //Check for the correct type of association
        if (syn.getAssociationType().getItemsConnected() != ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM)
        {
            // An association type whose ItemsConnected is not CONCEPT_WITH_SYNONYMOUS_TERM is
            // rejected here, so other kinds of association cannot be added through this method.
            throw new DTSException(new IllegalArgumentException("Synonym newSynonym argument is incorrect.  Invalid association type " +
                                                                syn.getAssociationType() + " for connecting concept with synonymous term."));
        }

        // Build the XML
        StringBuffer buff = new StringBuffer();

        buff.append(
            XML.createProlog(
                "processAssociation",
                "http://eltelor.com/dtd/dts/query/association.dtd", false
            )
        );
        // Query type and execution method
        buff.append("<processAssociation ");
        // ADD and DELETE share the processAssociation root and differ only in this operation
        // attribute; updates use a separate updateAssociation root.
        buff.append(" operation= 'ADD' >");
        buff.append(DTSXMLFactory.createAssociationXML(syn));
        buff.append("</processAssociation>");

        // A false result is returned as is, with no exception and no event.
        boolean synonymAdded = processQuery(buff.toString());

        if (synonymAdded)
        {
            ConceptAttributeChange change = new ConceptAttributeChange(null, syn);
            // The event names the concept the synonym hangs from, not the term.
            fireConceptAction(new ConceptEvent(this, syn.getConcept(),
                    ConceptEvent.DATA_MODIFIED, change));
        }

        return synonymAdded;
    }

    /**
     *  Method deletes synonym from the database.
     *@return  boolean True is returned if processQuery succeeds.
     */
    public boolean deleteSynonym(Synonym syn) throws DTSException
    {

        //Check for null arguments
        if (syn == null)
        {
            // Only the synonym itself is null-checked here, so the XML factory receives whatever
            // concept, term and type it holds, and the event below carries whatever getConcept
            // returns.
            throw new DTSException(new IllegalArgumentException("Synonym synonym argument is null."));
        }
        // Build the XML
        StringBuffer buff = new StringBuffer();

        buff.append(
            XML.createProlog(
                "processAssociation",
                "http://eltelor.com/dtd/dts/query/association.dtd", false
            )
        );
        // Query type and execution method
        buff.append("<processAssociation ");
        // Same request shape as addSynonym, with operation DELETE.
        buff.append(" operation= 'DELETE' >");
        buff.append(DTSXMLFactory.createAssociationXML(syn));
        buff.append("</processAssociation>");

        boolean synonymDeleted = processQuery(buff.toString());

		if (synonymDeleted)
		{
			// The deleted synonym goes in the old slot and null in the new slot, matching the
			// deletion convention used for properties.
			ConceptAttributeChange change = new ConceptAttributeChange(syn, null);
			fireConceptAction(new ConceptEvent(this, syn.getConcept(),
					ConceptEvent.DATA_MODIFIED, change));
		}
        return synonymDeleted;
    }

    /**
     *  Method updates synonym in the database.
     *@return  boolean True is returned if processQuery succeeds.
     */
    public boolean updateSynonym(Synonym oldSyn, Synonym newSyn) throws DTSException
    {

        //Check for null arguments
        if (oldSyn == null)
        {
            // Only oldSyn is null-checked. The full validation, including the association type
            // check, applies to newSyn, the value that will be stored.
            throw new DTSException(new IllegalArgumentException("Synonym oldSynonym argument is null."));
        }
        if (newSyn == null)
        {
            throw new DTSException(new IllegalArgumentException("Synonym newSynonym argument is null."));
        }
        if (newSyn.getConcept() == null)
        {
            throw new DTSException(new IllegalArgumentException("Cannot update Synonym to the Knowledge Base. The From Concept is null."));
        }
        if (newSyn.getTerm() == null)
        {
            throw new DTSException(new IllegalArgumentException("Cannot update Synonym to the Knowledge Base. The To Term is null."));
        }
        if (newSyn.getAssociationType() == null)
        {
            throw new DTSException(new IllegalArgumentException("Cannot update Synonym to the Knowledge Base. The Synonym Type is null."));
        }
        //Check for the correct type of association
        if (newSyn.getAssociationType().getItemsConnected() != ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM)
        {
            throw new DTSException(new IllegalArgumentException("Synonym newSynonym argument is incorrect.  Invalid association type " +
                                                                newSyn.getAssociationType() + " for connecting concept with synonymous term."));
        }

        // Build the XML
        StringBuffer buff = new StringBuffer();

        buff.append(
            XML.createProlog(
                "updateAssociation",
                "http://eltelor.com/dtd/dts/query/association.dtd", false
            )
        );
        // Query type and execution method
        buff.append("<updateAssociation>");
        // Old and new associations are written in that order inside updateAssociation.
        buff.append(DTSXMLFactory.createAssociationXML(oldSyn));
        buff.append(DTSXMLFactory.createAssociationXML(newSyn));
        buff.append("</updateAssociation>");

        boolean synonymUpdated = processQuery(buff.toString());

        if (synonymUpdated)
        {
            ConceptAttributeChange change = new ConceptAttributeChange(oldSyn, newSyn);
            // The event is raised on the new synonym's concept, which may differ from the old one
            // if the update moved the synonym.
            fireConceptAction(new ConceptEvent(this, newSyn.getConcept(),
                                               ConceptEvent.DATA_MODIFIED, change));
        }

        return synonymUpdated;
    }

    /**
     * Builds a findConcepts request with a single parameter element placed directly under the
     * root. The reply is parsed into one OntylogConcept. Parse failures and execution failures are
     * wrapped in DTSExceptions with different messages, so callers can tell the two apart from the
     * message.
     */
    OntylogConcept findConcept(String column, String value, int nsId, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (column == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String column argument is null."));
        }
        if (value == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String value argument is null."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }

        StringBuffer buff = new StringBuffer();

        buff.append(
            XML.createProlog("findConcepts",
                             "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<findConcepts>");
        buff.append(DTSXMLFactory.createConceptParamXML(column, value, nsId));
        buff.append(ConceptAttributeSetDescriptor.asXML(csd));
        buff.append("</findConcepts>");

        try
        {
            // The raw reply from executeQueryNoParse is handed to OntylogConceptHandler, and the
            // returned object is cast to OntylogConcept.
            return (OntylogConcept) OntylogConceptHandler.getObject(executeQueryNoParse(buff.toString()));
        }
        catch (XMLException ex)
        {
            throw new DTSException("Unable to create OntylogConcept from XML result document.", ex);
        }
        catch (EltelorException ex)
        {
            throw new DTSException("Error executing XML query.", ex);
        }
    }

    OntylogConcept[] findConcepts(String column, String[] values, int[] nsIds, ConceptAttributeSetDescriptor csd) throws DTSException
    {
        if (column == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String column argument is null."));
        }
        if (values == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String[] values argument is null."));
        }
        // Only values is null-checked, so a null nsIds throws NullPointerException here.
        if (values.length != nsIds.length)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "String[] values and int[] namespaceIds arrays are " +
                                       "not of equal length.  A namespace ID must be designated for each concept."));
        }
        if (csd == null)
        {
            throw new DTSException(new IllegalArgumentException(
                                       "ConceptAttributeSetDescriptor descriptor argument is null."));
        }
        StringBuffer buff = new StringBuffer();

        buff.append(
            XML.createProlog("findConcepts",
                             "http://eltelor.com/dtd/dts/query/dtsconcept.dtd", false));
        buff.append("<findConcepts>");
        // Unlike findConcept, the repeated parameter elements are wrapped in a conceptParams
        // element.
        buff.append("<conceptParams>");
        // Each value is paired with the namespace id at the same index; for example, column
        // "code", values {"A", "B"} and nsIds {1, 2} give two parameters, (code A, ns 1) and (code
        // B, ns 2). An empty array sends an empty conceptParams element.
        for (int inc = 0; inc < values.length; inc++)
        {
            buff.append(DTSXMLFactory.createConceptParamXML(column, values[inc], nsIds[inc]));
        }
        buff.append("</conceptParams>");
        buff.append(ConceptAttributeSetDescriptor.asXML(csd));
        buff.append("</findConcepts>");

        try
        {
            // The handler builds the result array from the reply document.
            return OntylogConceptHandler.getOntylogConcepts(executeQueryNoParse(buff.toString()));
        }
        catch (XMLException ex)
        {
            throw new DTSException("Unable to create OntylogConcepts from XML result document.", ex);
        }
        catch (EltelorException ex)
        {
            throw new DTSException("Error executing XML query.", ex);
        }
    }

    /**
     * Sends a query whose result is a list of concepts.
     */
    OntylogConcept[] getConcepts(String query) throws DTSException
    {
        // The query string is sent unchanged, so the caller must supply the full XML, prolog
        // included; errors are wrapped exactly as in findConcepts.
        try
        {
            return OntylogConceptHandler.getOntylogConcepts(executeQueryNoParse(query));
        }
        catch (XMLException ex)
        {
            throw new DTSException("Unable to create OntylogConcepts from XML result document.", ex);
        }
        catch (EltelorException ex)
        {
            throw new DTSException("Error executing XML query.", ex);
        }
    }

    /**
     * Shared by every edit method: sends the request and reads the reply through
     * CommonResultHandler, which these callers expect to return a Boolean.
     */
    private boolean processQuery(String queryXML) throws DTSException
    {
        int getHistory = 0;

        try
        {
            // The handler result is cast to Boolean; any other result type would throw
            // ClassCastException, which neither catch below intercepts.
            return ((Boolean)CommonResultHandler.getObject(executeQueryNoParse(queryXML))).booleanValue();
        }
        catch (XMLException ex)
        {
            throw new DTSException("Unable to create boolean from XML result document.", ex);
        }
        catch (EltelorException ex)
        {
            throw new DTSException("Error executing XML query.", ex);
        }
    }

    /**
     * Each call asks the namespace server for the concept's namespace by id and returns that
     * namespace's isLocal flag.
     */
    private boolean isLocalConcept(DTSConcept concept) throws DTSException
    {
        return (getNamespaceQuery().findNamespaceById(concept.getNamespaceId())).isLocal();
    }

    //listener stuff
    public ConceptListener getConceptListener()
    {
        // Returns the current combined listener, or null while none is registered.
        return conceptListener;
    }

    /**
     *  Add concept listener.
     */
    public synchronized void addConceptListener(ConceptListener l)
    {
        // The multicaster returns a new combined listener that replaces the field. The method is
        // synchronized so that concurrent add and remove calls do not overwrite each other's
        // result.
        conceptListener = DTSEventMulticaster.add(conceptListener, l);
    }

    /**
     *  Remove concept listener.
     *@param l Listener to remove.
     */
    public synchronized void removeConceptListener(ConceptListener l)
    {
        // Synchronized for the same reason as addConceptListener; the field is replaced by what
        // the multicaster returns.
        conceptListener = DTSEventMulticaster.remove(conceptListener, l);
    }

    /**
     *  Notify the listeners that a concept has been inserted/updated.
     */
    protected void fireConceptAction(ConceptEvent evt)
    {
        // The field is read once into a local, so the null check and the call below use the same
        // listener even if another thread adds or removes one in between.
        ConceptListener listener = conceptListener;
        if (listener == null)
        {
            return;
        }
        // Delivery is synchronous: the edit method that fired the event returns only after the
        // listener call returns.
        listener.conceptActionOccurred(evt);
    }
}
