package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;

/**
 *	A class for manipulating local properties on the server.
 */
public abstract class LocalPropertyServer extends ConceptServer {

	/**
	 * Attaches a local property value to a concept, where both the property type and the concept
	 * are given by code.
	 */
	public boolean addLocalPropertyConceptByCode(String propertyType, String propertyValue, String conceptCode)
		throws XMLException, DTSException, EltelorException {			

		// The request is a single XML document: the prolog comes first, then one root element
		// whose name matches the one passed to createProlog.
		String message = "";

		// build query string
		message += XML.createProlog("addLocalPropertyConcept", "localproperty.dtd", false);	
		message += "<addLocalPropertyConcept>";		

		// The value attribute tells which kind of key the element holds (code, id or name). It
		// must agree with the overload used.
		message += "<localPropertyType value = \"code\">" + XML.asValue(propertyType) + "</localPropertyType>";
		// A null value is not escaped: it is sent as an empty element.
		message += "<localPropertyValue>" + (propertyValue == null ? "" : XML.asValue(propertyValue)) + "</localPropertyValue>";	
		message += "<concept value = \"code\">" + XML.asValue(conceptCode) + "</concept>";				
		message += "</addLocalPropertyConcept>";


		// The server's reply is reduced to a boolean. Errors surface as the declared exceptions,
		// not as a false result.
		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}




	/**
	 * Same request as the code form, but both the property type and the concept are given by
	 * numeric id.
	 */
	public boolean addLocalPropertyConceptById(int propertyType, String propertyValue, int conceptId)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("addLocalPropertyConcept", "localproperty.dtd", false);	
		message += "<addLocalPropertyConcept>";		

		// Ints are appended as decimal digits, so they need no escaping, unlike the string keys.
		message += "<localPropertyType value = \"id\">" + propertyType + "</localPropertyType>";
		message += "<localPropertyValue >" + XML.asValue(propertyValue) + "</localPropertyValue>";
        
		message += "<concept value = \"id\">" + conceptId + "</concept>";	

		message += "</addLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}					

	/**
	 * The concept argument is sent as a name here, despite the parameter being called conceptCode.
	 */
	public boolean addLocalPropertyConceptByName(String propertyType, String propertyValue, String conceptCode)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("addLocalPropertyConcept", "localproperty.dtd", false);	
		message += "<addLocalPropertyConcept>";		

		message += "<localPropertyType value = \"name\">" + XML.asValue(propertyType) + "</localPropertyType>";
		message += "<localPropertyValue>" + XML.asValue(propertyValue) + "</localPropertyValue>";	
		message += "<concept value = \"name\">" + XML.asValue(conceptCode) + "</concept>";				
		message += "</addLocalPropertyConcept>";


		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}




	/**
	 * add a local property definition to the database
	 * @param propertyName	unique string to identify local property type
	 * @return	true if succeed, false if fail
	 */
	public boolean addLocalPropertyDef(String propertyName)
		throws XMLException, DTSException, EltelorException
	{
		// Creates a new local property type. The name is escaped with XML.asValue so markup
		// characters cannot break the message.
		String message = "";

		// build query string
		message += XML.createProlog("addLocalPropertyDef", "localproperty.dtd", false);
		message += "<addLocalPropertyDef>";

		message += "<name>" + XML.asValue(propertyName) + "</name>";			

                
		message += "</addLocalPropertyDef>";
		
		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}

    

	/**
	 * create a local property server instance
	 * @param srvr	server connection
	 * @returns localpropertyserver	new localpropertyserver instance
	 * @exception DTSException
	 */
	public static LocalPropertyServer createInstance(ServerConnection srvr) throws DTSException {
		// The null check runs before construction, so no instance is ever built around a missing
		// connection.
		LocalPropertyServer ret = null;
		if (srvr == null) 
			throw new DTSException("LocalPropertyServer.createInstance() called with null argument");
			
        // Every instance leaves this factory with its version already set.
        ret = new LocalPropertyServerImpl(srvr);
        // Both createInstance overloads set the same version string, so keep them in step.
        ret.setVersion("DTS:003");
        
        
		return ret;
	}
    
	/**
	 * create a local property server instance
	 * @param srvr	server connection
	 * @returns localpropertyserver	new localpropertyserver instance
	 * @exception DTSException
     */
	public static LocalPropertyServer createInstance(ServerConnection srvr, boolean hier) throws DTSException {
		LocalPropertyServer ret = null;
		if (srvr == null) 
			throw new DTSException("LocalPropertyServer.createInstance() called with null argument");
			
        // Same as the single-argument factory, but hier is passed on to the implementation's DTD
        // setup.
        ret = new LocalPropertyServerImpl(srvr, hier);
        ret.setVersion("DTS:003");
        
        
		return ret;
	}    

	/**
	 * Removes one property value from a concept. The three fields identify the link, and the
	 * attribute gives how type and concept are keyed.
	 */
	public boolean deleteLocalPropertyConceptByCode(String propertyType, String propertyValue, String conceptCode)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("deleteLocalPropertyConcept", "localproperty.dtd", false);		
		message += "<deleteLocalPropertyConcept>";

		message += "<localPropertyType value = \"code\">" + XML.asValue(propertyType) + "</localPropertyType>";
		message += "<localPropertyValue>" + XML.asValue(propertyValue) + "</localPropertyValue>";	
		message += "<concept value = \"code\">" + XML.asValue(conceptCode) + "</concept>";				
		message += "</deleteLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}

    

    
    /**
     * Id-keyed delete. The property value is still sent as escaped text.
     */
    public boolean deleteLocalPropertyConceptById(int propertyType, String propertyValue, int conceptId)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("deleteLocalPropertyConcept", "localproperty.dtd", false);		
		message += "<deleteLocalPropertyConcept>";

		message += "<localPropertyType value = \"id\">" + propertyType + "</localPropertyType>";
		message += "<localPropertyValue>" + XML.asValue(propertyValue) + "</localPropertyValue>";	
		message += "<concept value = \"id\">" + conceptId + "</concept>";				
		message += "</deleteLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}


	public boolean deleteLocalPropertyConceptByName(String propertyType, String propertyValue, String conceptCode)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("deleteLocalPropertyConcept", "localproperty.dtd", false);		
		message += "<deleteLocalPropertyConcept>";

		message += "<localPropertyType value = \"name\">" + XML.asValue(propertyType) + "</localPropertyType>";
		message += "<localPropertyValue>" + XML.asValue(propertyValue) + "</localPropertyValue>";	
		message += "<concept value = \"name\">" + XML.asValue(conceptCode) + "</concept>";				
		message += "</deleteLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}



    
	/**
	 * Deletes a local property type definition, identified by code.
	 */
	public boolean deleteLocalPropertyDefByCode(String propertyType)
		throws XMLException, DTSException, EltelorException
	{
		String message = "";

		// build query string
		message += XML.createProlog("deleteLocalPropertyDef", "localproperty.dtd", false);
		message += "<deleteLocalPropertyDef>";


		message += "<localPropertyType value = \"code\">" + XML.asValue(propertyType) + "</localPropertyType>";						

		message += "</deleteLocalPropertyDef>";
		
		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}    


	/**
	 * Deletes a local property type definition, identified by id.
	 */
	public boolean deleteLocalPropertyDefById(int propertyType)
		throws XMLException, DTSException, EltelorException
	{
		String message = "";

		// build query string
		message += XML.createProlog("deleteLocalPropertyDef", "localproperty.dtd", false);
		message += "<deleteLocalPropertyDef>";


		message += "<localPropertyType value = \"id\">" + propertyType + "</localPropertyType>";						

		message += "</deleteLocalPropertyDef>";
		
		String response = executeQueryNoParse(message);
		// decode query
		return XML.createBoolean(response);
	}    


	/**
	 * Deletes a local property type definition, identified by name.
	 */
	public boolean deleteLocalPropertyDefByName(String propertyType)
		throws XMLException, DTSException, EltelorException
	{
		String message = "";

		// build query string
		message += XML.createProlog("deleteLocalPropertyDef", "localproperty.dtd", false);
		message += "<deleteLocalPropertyDef>";


		message += "<localPropertyType value = \"name\">" + XML.asValue(propertyType) + "</localPropertyType>";						

		message += "</deleteLocalPropertyDef>";
		
		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}    


	/**
	 * search for concepts that have a local property that contains a string
	 * @param localPropertyType	property type to search on
	 * @param pattern	identifying string
	 * @return	array of concepts that contain the string
	 */
	public Concept[] findConceptsWithLocalPropertyMatching(LocalPropertyType localPropertyType, String pattern)
		throws DTSException, EltelorException
	{
		String message = "";
		Concept[] concepts = null;

		// build query string
		message += XML.createProlog("search", "localproperty.dtd", false);
		message += "<search>";

		// localPropertyType must not be null, because getId() is called on it while the message is
		// built. Only its id is sent.
		message += "<localProperty value=\"id\">" + localPropertyType.getId() + "</localProperty>";
		message += "<pattern>" + XML.asValue(pattern) + "</pattern>";
		message += "</search>";


		// Both the query and the decoding sit inside the try, so a failure in either is rethrown
		// as a DTSException.
		try
		{	
			org.w3c.dom.Document response = executeQuery(message);

			// decode result
			concepts = Concept.createConcepts(response);
		}
		catch (EltelorException ex)
		{
			// The server's document is included in the message text, so the caller can see what
			// went wrong.
			throw new DTSException("server error " + ex.getDocument());
		}

		return (concepts);

	}

    
	/**
	 * Same search as above, plus a match limit. matchLimit is sent as given, with no range check
	 * on this side.
	 */
	public Concept[] findConceptsWithLocalPropertyMatching(LocalPropertyType localPropertyType, String pattern, int matchLimit)
		throws DTSException, EltelorException
	{
		String message = "";
		Concept[] concepts = null;

		// build query string
		message += XML.createProlog("search", "localproperty.dtd", false);
		message += "<search>";

		message += "<localProperty value=\"id\">" + localPropertyType.getId() + "</localProperty>";
		message += "<pattern>" + XML.asValue(pattern) + "</pattern>";
        message += "<matchLimit>" + matchLimit + "</matchLimit>";
        
		message += "</search>";


		try
		{	
			org.w3c.dom.Document response = executeQuery(message);

			// decode result
			concepts = Concept.createConcepts(response);
		}
		catch (EltelorException ex)
		{
			throw new DTSException("server error " + ex.getDocument());
		}

		return (concepts);

	}

    

	/**
	 * gets all local property types defined in the database 
	 * @return	array of all local property types in the database
	 */
	public LocalPropertyType[]	getAllLocalPropertyTypes()
		throws EltelorException, DTSException
	{
		String message = "";
		LocalPropertyType[] lpts = null;

		// build query string
		message += XML.createProlog("fetchType", "localproperty.dtd", false);
		message += "<fetchType>";


		// The value "all" is an empty element with no key, and it asks for every type.
		message += "<localPropertyType value=\"all\"/>";

		message += "</fetchType>";

		// execute query
		org.w3c.dom.Document response = executeQuery(message);

		// decode result
		lpts = LocalPropertyType.createLocalPropertyTypes(response);

		return lpts;
	}




	/**
	 * find out which concepts have local properties associated with them
	 * @return	array of concepts
	 */
	public Concept[] getConceptsContainingLocalProperties()
		throws DTSException, EltelorException
	{
        
		String message = "";
		Concept[] concepts = null;

		// build query string
		message += XML.createProlog("fetchConcept", "localproperty.dtd", false);
		message += "<fetchConcept>";

		// An empty byLocalProperty element is the whole request. There are no parameters.
		message += XML.asEmptyTag("byLocalProperty");

		message += "</fetchConcept>";

		// execute query
		org.w3c.dom.Document response = executeQuery(message);

		// decode result
		concepts = Concept.createConcepts(response);

		return concepts;

	}




	/**
	 * get the list of local properties associated with a concept
	 * @param concept	concept to get local properties from
	 * @return	array of local properties associated with the concept
	 */
	public LocalProperty[] getLocalProperties(Concept concept)
		throws DTSException, EltelorException
	{
		String message = "";
		LocalProperty[] localProperties = null;

		// build query string
		message += XML.createProlog("fetchLocalProperty", "localproperty.dtd", false);
		message += "<fetchLocalProperty>";


		// concept must not be null. Only its id is sent, so the other fields of the Concept do not
		// affect the lookup.
		message += "<concept value = \"id\">" + concept.getId() + "</concept>";				
		message += "</fetchLocalProperty>";

		// execute query
		org.w3c.dom.Document response = executeQuery(message);

		// decode result
		localProperties = LocalProperty.createLocalProperties(response);

		return localProperties;

	}


	/**
	 * find local property type by its identifying string
	 * @param code	identifying string for the property
	 * @return	local property type matching input string
	 */
	public LocalPropertyType getLocalPropertyTypeByCode(String code)
		throws EltelorException, DTSException
	{
		String message = "";
		LocalPropertyType localPropertyType = null;

		// build query string
		message += XML.createProlog("fetchType", "localproperty.dtd", false);
		message += "<fetchType>";


		// The code lookup returns a single type, decoded with createLocalPropertyType rather than
		// the array form.
		message += "<localPropertyType value=\"code\">";
		message += XML.asValue(code);
		message += "</localPropertyType>";
		message += "</fetchType>";
        
		// execute query
		org.w3c.dom.Document response = executeQuery(message);

		// decode result
		localPropertyType = LocalPropertyType.createLocalPropertyType(response);
        
		return localPropertyType;
	}



	public LocalPropertyType getLocalPropertyTypeById(int id)
		throws EltelorException, DTSException
	{
		String message = "";
		LocalPropertyType localPropertyType = null;

		// build query string
		message += XML.createProlog("fetchType", "localproperty.dtd", false);
		message += "<fetchType>";


		message += "<localPropertyType value=\"id\">";
		// The int is appended directly, with no escaping needed.
		message += id;
		message += "</localPropertyType>";
		message += "</fetchType>";
        
		// execute query
		org.w3c.dom.Document response = executeQuery(message);

		// decode result
		localPropertyType = LocalPropertyType.createLocalPropertyType(response);
        
		return localPropertyType;
	}

	public LocalPropertyType getLocalPropertyTypeByName(String name)
		throws EltelorException, DTSException
	{
		String message = "";
		LocalPropertyType localPropertyType = null;

		// build query string
		message += XML.createProlog("fetchType", "localproperty.dtd", false);
		message += "<fetchType>";


		message += "<localPropertyType value=\"name\">";
		message += XML.asValue(name);
		message += "</localPropertyType>";
		message += "</fetchType>";
        
		// execute query
		org.w3c.dom.Document response = executeQuery(message);

		// decode result
		localPropertyType = LocalPropertyType.createLocalPropertyType(response);
        
		return localPropertyType;
	}







	/**
	 * Old and new values go in one message, so the server receives type, value and concept changes
	 * together. Every key is given by code.
	 */
	public boolean updateLocalPropertyConceptByCode(
        String oldPropertyType, 
        String newPropertyType,
		String oldPropertyValue,
        String newPropertyValue,
		String oldConceptCode,
        String newConceptCode)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("updateLocalPropertyConcept", "localproperty.dtd", false);		
		message += "<updateLocalPropertyConcept>";

		// The old fields locate the existing link, and the new fields replace it.
		message += "<oldLocalProperty value = \"code\">" + XML.asValue(oldPropertyType) + "</oldLocalProperty>";
		message += "<newLocalProperty value = \"code\">" + XML.asValue(newPropertyType) + "</newLocalProperty>";

		message += "<oldLocalPropertyValue>" + XML.asValue(oldPropertyValue) + "</oldLocalPropertyValue>";	
		message += "<newLocalPropertyValue>" + XML.asValue(newPropertyValue) + "</newLocalPropertyValue>";	        
		message += "<oldConcept value = \"code\">" + XML.asValue(oldConceptCode) + "</oldConcept>";
		message += "<newConcept value = \"code\">" + XML.asValue(newConceptCode) + "</newConcept>";				
        
		message += "</updateLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}

    

	/**
	 * The id-keyed update. The property values themselves are still strings.
	 */
	public boolean updateLocalPropertyConceptById(
        int oldPropertyType, 
        int newPropertyType,
		String oldPropertyValue,
        String newPropertyValue,
		int oldConceptId,
        int newConceptId)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("updateLocalPropertyConcept", "localproperty.dtd", false);		
		message += "<updateLocalPropertyConcept>";

		message += "<oldLocalProperty value = \"id\">" + oldPropertyType + "</oldLocalProperty>";
		message += "<newLocalProperty value = \"id\">" + newPropertyType + "</newLocalProperty>";

		message += "<oldLocalPropertyValue>" + XML.asValue(oldPropertyValue) + "</oldLocalPropertyValue>";	
		message += "<newLocalPropertyValue>" + XML.asValue(newPropertyValue) + "</newLocalPropertyValue>";	        
		message += "<oldConcept value = \"id\">" + oldConceptId + "</oldConcept>";
		message += "<newConcept value = \"id\">" + newConceptId + "</newConcept>";				
        
		message += "</updateLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}

    

	/**
	 * The name-keyed update. The concept parameters hold names, despite being called Code.
	 */
	public boolean updateLocalPropertyConceptByName(
        String oldPropertyType, 
        String newPropertyType,
		String oldPropertyValue,
        String newPropertyValue,
		String oldConceptCode,
        String newConceptCode)
		throws XMLException, DTSException, EltelorException {			

		String message = "";

		// build query string
		message += XML.createProlog("updateLocalPropertyConcept", "localproperty.dtd", false);		
		message += "<updateLocalPropertyConcept>";

		message += "<oldLocalProperty value = \"name\">" + XML.asValue(oldPropertyType) + "</oldLocalProperty>";
		message += "<newLocalProperty value = \"name\">" + XML.asValue(newPropertyType) + "</newLocalProperty>";

		message += "<oldLocalPropertyValue>" + XML.asValue(oldPropertyValue) + "</oldLocalPropertyValue>";	
		message += "<newLocalPropertyValue>" + XML.asValue(newPropertyValue) + "</newLocalPropertyValue>";	        
        message += "<oldConcept value = \"name\">" + XML.asValue(oldConceptCode) + "</oldConcept>";
		message += "<newConcept value = \"name\">" + XML.asValue(newConceptCode) + "</newConcept>";				
        
		message += "</updateLocalPropertyConcept>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}

    
    
    /**
	 * change name of a local property definition
	 * @param oldName	current name identifying local property type
	 * @param newName	new name to associate with local property type
	 * @return	true if succeed, false if fail
	 */
	public boolean updateLocalPropertyDef(String oldName, String newName)
		throws XMLException, DTSException, EltelorException
	{
		// Renames a property type by its name. The old and new names are both escaped.
		String message = "";

		// build query string
		message += XML.createProlog("updateLocalPropertyDef", "localproperty.dtd", false);
		message += "<updateLocalPropertyDef>";


		// message contains the old and new names of the local property's type 
		message += "<oldname>" + XML.asValue(oldName) + "</oldname>";
		message += "<newname>" + XML.asValue(newName) + "</newname>";

		message += "</updateLocalPropertyDef>";

		String response = executeQueryNoParse(message);

		// decode query
		return XML.createBoolean(response);
	}

    
}
