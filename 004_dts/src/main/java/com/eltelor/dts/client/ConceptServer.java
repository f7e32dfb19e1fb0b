package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.common.xml.XML;

/**
 * Query object for looking up concepts and role, property and index types on the server.
 *<p>
 * Each lookup builds an XML request and passes it to executeQuery(); the result document is
 * turned into the matching client objects.
 *<p>
 * Concepts can be looked up by name, code or id. The variants without an
 * {@link AttributeSetDescriptor} use AttributeSetDescriptor.ALL_ATTRIBUTES.
 *
 * @see com.eltelor.apelonserver.client.BasicQuery
 */
public abstract class ConceptServer extends BasicQuery
{
  /////////////////////////////////////////////////////////////////////////
  /////////////////////////DTS METHODS/////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////
  /**
   * Fetch the concept with the name of the supplied concept, with all attributes.
   */
  public Concept fetchAttributes(Concept concept) throws EltelorException, DTSException
  {
    // Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES, so every attribute comes back.
    return fetchAttributes(concept,AttributeSetDescriptor.ALL_ATTRIBUTES);
  }
  
  /**
   * Fetch the concepts with the names of the supplied concepts, with all attributes.
   * @param    concepts are concept objects
   * @return   concept objects array with corresponding fetched information.
   */
	public Concept[] fetchAttributes(Concept[] concepts) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES, so every attribute comes back for
		// each concept.
		return fetchAttributes(concepts,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
	/**
	 * Fetch the attributes of concept with identifier <tt>name</tt> on server. 
	 * @param  name is concept identifier string on server.
	 * @return concept having attributes queried on server.
	 */
	public Concept fetchAttributes(String name) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES, so every attribute comes back.
		return fetchAttributes(name,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
	/**
	 * Fetch the attributes of the concepts with the supplied names on server.
	 * @param    names are concept names
	 * @return   concept(s) with corresponding fetched information.
	 */
	public Concept[] fetchAttributes(String[] names) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES, so every attribute comes back for
		// each name.
		return fetchAttributes(names,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
  /**
   * Fetch the concept with the name of the supplied concept.
   * @param asd defines the attributes to fetch
   * @return fetched concept
   */
	public Concept fetchAttributes(Concept concept, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Only the name of the supplied concept is sent. Its id, code and any attributes it
		// already holds play no part in the lookup, and a null concept throws NullPointerException
		// here.
		return findConcept(concept.getName(), asd);
	}

	/**
	 * Fetch the concepts with the names of the supplied concepts.
	 * @param    concepts are concept objects
	 * @param 	asd defines the fetch parameters
	 * @return   concept objects array with corresponding fetched information.
	 */
	public Concept[] fetchAttributes(Concept[] concepts, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// The names array keeps the length and order of the concepts array, so names[i] always
		// comes from concepts[i]. An empty array still produces a request, with an empty concepts
		// element.
		String[] names = new String[concepts.length];
	
		for (int i=0; i<concepts.length; i++)
		{
			names[i] = concepts[i].getName();
		}
	
		// The lookup is by name only, as in the single-concept form.
		return findConcept(names, asd);
	}

	/**
	 * Fetch the queried attributes of concept with identifier <tt>name</tt> on server. 
	 * @param  name is concept identifier string on server.
	 * @return   concept with corresponding fetched information.
	 */
	public Concept fetchAttributes(String name, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Same request as findConcept(name, asd); kept so that fetch and find names both exist.
		return findConcept(name, asd);
	}
	
	/**
	 * Fetch the queried attributes of the concepts with the supplied names on server.
	 * @param    names are concept names
	 * @return   concept(s) with corresponding fetched information.
	 */
	public Concept[] fetchAttributes(String[] names, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Same request as findConcept(names, asd).
		return findConcept(names,asd);
	}
	
	
  /**
   * Find the concept with identifier <tt>name</tt> on server, with all attributes.
   * @param name
   */
	public Concept findConcept(String name) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return findConcept(name,  AttributeSetDescriptor.ALL_ATTRIBUTES);
	}

	/**
	 * Find the concept with identifier <tt>name</tt> on server.
	 * @param name
	 */
	public Concept findConcept(String name,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		String request = "";
		// The first argument to createProlog is the same element name opened on the next line.
		// Every request in this class keeps that pairing: fetch, fetchType or fetchIndex.
		request += XML.createProlog("fetch", "query.dtd", false);
		request += "<fetch>";
		// The value attribute tells the server which key the element text holds: name, code, id or
		// all.
		request += "<concept value=\"name\">";
		request +=   XML.asValue(name);
		request += "</concept>";
		// The attribute set goes after the concept key and before fetch is closed. Every concept
		// fetch in this class uses that order.
		request += asdXML(asd);
		request += "</fetch>";
	
		// The single-concept form parses the result with createConcept, and the array forms use
		// createConcepts. Keep the parser matched to the request shape.
		return Concept.createConcept(executeQuery(request));
	}

	/**
	 * Find the concepts with identifiers <tt>names</tt> on server.
	 * @param names is an array of Concept names
	 */
	public Concept[] findConcept(String[] names, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetch", "query.dtd", false);
		request += "<fetch>";
		// The outer concepts element and each inner concept element carry the same value kind,
		// here name.
		request += "<concepts value=\"name\">";

		// One concept element is added per name, in array order. With an empty names array the
		// request holds an empty concepts list, and what comes back then depends on the server.
		for (int i=0; i<names.length; i++)
		{
			request += "<concept value=\"name\">";
			request +=   XML.asValue(names[i]);
			request += "</concept>";
		}

		request += "</concepts>";
		request += asdXML(asd);
		request += "</fetch>";

		return Concept.createConcepts(executeQuery(request));
	}

  /////////////////////////////////////////////////////////////////////////
//////////////////////////////ROLETYPE///////////////////////////////
/////////////////////////////////////////////////////////////////////////
    /**
   * <b><a name="getAllRoleTypes">getAllRoleTypes()</a></b><br>
   * Find all of the RoleType objects in the database.
   * @return a list of RoleTypes.
   *
   * <pre>
   * USAGE
   *   Fetch and iterate through a list of all roletypes:
   *   RoleType[] role_types = sService.getAllRoleTypes();
   *
   *   for (int i = 0; i &lt role_types.length; i++)
   *      RoleType rtype = role_types[i];
   * </pre>
   * @see    RoleType
   */
	public RoleType[] getAllRoleTypes()  throws EltelorException, DTSException
  {
    String request = "";

  	request += XML.createProlog("fetchType", "query.dtd", false);
  	request += "<fetchType>";
  	// Asking for all role types is a self-closing element with no key text.
  	request +=  "<roleType value=\"all\"/>";
  	request += "</fetchType>";
  
  	return RoleType.createRoleTypes( executeQuery(request) );
  }

  /**
   * <b><a name="getRoleTypeByName">getRoleTypeByName(String role_name)</a></b><br>
   * Return the RoleType with the supplied label.
   *
   * @see    RoleType
   *
   * <pre>
   * USAGE
   *   Get the RoleType with the label "is predicate of."
   *   String label = "is predicate of.";
   *	 RoleType  rtype = sService.getRoleTypeByName(label);
   * </pre>
   */
  public RoleType getRoleTypeByName(String role_name)  throws EltelorException, DTSException
  {
    String request = "";

  	request += XML.createProlog("fetchType", "query.dtd", false);
  	request += "<fetchType>";
  	request +=  "<roleType value=\"name\">";
  	// The label passes through XML.asValue before it becomes element text, like the other string
  	// keys in this class.
  	request +=     XML.asValue(role_name);
  	request +=  "</roleType>";
  	request += "</fetchType>";
  
  	return RoleType.createRoleType( executeQuery(request) );
  }

	/**
	 * Return the RoleType with the supplied <tt>id</tt>.
	 *
	 * @param  id is an integer identifier
	 * @see    RoleType
	 */
	public RoleType getRoleTypeById(int id)  throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetchType", "query.dtd", false);
		request += "<fetchType>";
		request +=   "<roleType value=\"id\">";
		// The int is appended by plain string concatenation, not through XML.asValue. For example,
		// id 42 gives <roleType value="id">42</roleType>.
		request +=     id;
		request +=   "</roleType>";
		request += "</fetchType>";

		return RoleType.createRoleType( executeQuery(request) );
	}

	
	/**
	 * Return the RoleType with the supplied <tt>code</tt>.
	 *
	 * @param  code is a string identifier
	 * @see    RoleType
	 */
	public RoleType getRoleTypeByCode(String code)  throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetchType", "query.dtd", false);
		request += "<fetchType>";
		request +=   "<roleType value=\"code\">";
		// String codes pass through XML.asValue, while int ids do not.
		request +=     XML.asValue(code);
		request +=    "</roleType>";
		request += "</fetchType>";

		return RoleType.createRoleType( executeQuery(request) );
	}

  /////////////////////////////////////////////////////////////////////////
//////////////////////////////PROPERTYTYPE///////////////////////////////
/////////////////////////////////////////////////////////////////////////
  /**
   * <b><a name="getAllPropertyTypes">getAllPropertyTypes()</a></b><br>
   * Find all of the PropertyType objects in the database.
   * @return a list of PropertyTypes.
   *
   * <pre>
   * USAGE
   *   Fetch and iterate through a list of all property types:
   *   PropertyType[] properties = sService.getAllPropertyTypes();
   *
   *   for (int i = 0; i &lt properties.length; i++)
   *      PropertyType p = properties[i];
   * </pre>
   * @see    PropertyType
   */
  public PropertyType[] getAllPropertyTypes()  throws EltelorException, DTSException
  {
    String request = "";

  	request += XML.createProlog("fetchType", "query.dtd", false);
  	request += "<fetchType>";
  	// Same all-form as role types, with a different element name.
  	request +=   "<propertyType value=\"all\"/>";
  	request += "</fetchType>";

  	return PropertyType.createPropertyTypes( executeQuery(request) );
  }

  /**
   * <b><a name="getPropertyTypeByName">getPropertyTypeByName(String name)</a></b><br>
   * Return the PropertyType with the supplied name.
   *
   * @see    PropertyType
   */
  public PropertyType getPropertyTypeByName(String name)  throws EltelorException, DTSException
  {
    String request = "";

  	request += XML.createProlog("fetchType", "query.dtd", false);
  	request += "<fetchType>";
  	request +=   "<propertyType value=\"name\">";
  	request +=     XML.asValue(name);
  	request +=   "</propertyType>";
  	request += "</fetchType>";
  
  	return PropertyType.createPropertyType( executeQuery(request) );
  }


	/**
	 * Return the PropertyType with the supplied <tt>id</tt>.
	 *
	 * @param  id is an integer identifier
	 * @see    PropertyType
	 */
	public PropertyType getPropertyTypeById(int id)  throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetchType", "query.dtd", false);
		request += "<fetchType>";
		request +=   "<propertyType value=\"id\">";
		// The int is appended directly. For example, id 7 gives <propertyType
		// value="id">7</propertyType>.
		request +=     id;
		request +=   "</propertyType>";
		request += "</fetchType>";

		return PropertyType.createPropertyType( executeQuery(request) );
	}

	
	/**
	 * Return the PropertyType with the supplied <tt>code</tt>.
	 *
	 * @param  code is a string identifier
	 * @see    PropertyType
	 */
	public PropertyType getPropertyTypeByCode(String code)  throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetchType", "query.dtd", false);
		request += "<fetchType>";
		request +=   "<propertyType value=\"code\">";
		request +=     XML.asValue(code);
		request +=   "</propertyType>";
		request += "</fetchType>";

		return PropertyType.createPropertyType( executeQuery(request) );
	}

  /////////////////////////////////////////////////////////////////////////
//////////////////////////////INDEX TYPE///////////////////////////////
/////////////////////////////////////////////////////////////////////////

  /**
   * <b><a name="getAllIndices">getAllIndices()</a></b><br>
   * Find all of the available indices in the database.
   * @return an array of indices in this database.
   *
   * <pre>
   * USAGE
   *   Fetch and iterate through a list of all index names:
   *   String[] indices = sService.getAllIndices();
   *
   *   for (int i = 0; i &lt indices.length; i++)
   *      String index = indices[i];
   * </pre>
   */
  public String[] getAllIndices() throws DTSException, EltelorException
  {
    String request = "";

  	// Index names use their own fetchIndex root, not fetchType.
  	request += XML.createProlog("fetchIndex", "query.dtd", false);
  	request += "<fetchIndex>";
  	request +=  "<index value=\"all\"/>";
  	request += "</fetchIndex>";

  	// The result is read as a plain String array through Concept.createStrings, not as IndexType
  	// objects.
  	return Concept.createStrings( executeQuery(request) );
  }

  /**
   * <b><a name="getAllIndexTypes">getAllIndexTypes()</a></b><br>
   * Find all of the indices types in the database.
   * @return an array of index types.
   *
   * <pre>
   * USAGE
   *   Fetch and iterate through a list of all index types:
   *   IndexType[] itypes = sService.getAllIndexTypes();
   *
   *   for (int i = 0; i &lt itypes.length; i++)
   *      IndexType itype = itypes[i];
   * </pre>
   * @see    IndexType
   */
  public IndexType[] getAllIndexTypes() throws DTSException, EltelorException
  {
    String request = "";

  	request += XML.createProlog("fetchType", "query.dtd", false);
  	request += "<fetchType>";
  	// Index types use the fetchType root. This differs from getAllIndices, which uses fetchIndex.
  	request +=  "<indexType value=\"all\"/>";
  	request += "</fetchType>";
  
  	return IndexType.createIndexTypes( executeQuery(request) );
  }

  /**
   * <b><a name="getIndexTypeByName">getIndexTypeByName(String name)</a></b><br>
   * Return the IndexType with the supplied name.
   * @see    IndexType
   */
  public IndexType getIndexTypeByName(String name)  throws EltelorException, DTSException
  {
    String request = "";

  	request += XML.createProlog("fetchType", "query.dtd", false);
  	request += "<fetchType>";
  	request +=   "<indexType value=\"name\">";
  	request +=     XML.asValue(name);
  	request +=   "</indexType>";
  	request += "</fetchType>";
  
  	return IndexType.createIndexType( executeQuery(request) );
  }


	/**
	 * Return the IndexType with the supplied <tt>id</tt>.
	 * @param  id is an integer identifier
	 * @see    IndexType
	 */
	public IndexType getIndexTypeById(int id)  throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetchType", "query.dtd", false);
		request += "<fetchType>";
		request +=   "<indexType value=\"id\">";
		// The int is appended directly, as in the other type lookups by id.
		request +=     id;
		request +=   "</indexType>";
		request += "</fetchType>";

		return IndexType.createIndexType( executeQuery(request) );
	}



  /////////////////////////////////////////////////////////////////////////
  //////////////////////////////// INTERNAL    ////////////////////////////
  /////////////////////////////////////////////////////////////////////////
  
  
  /**
   * Internal method used by this class to translate an
   * AttributeSetDescriptor to an XML request.
   */
  String asdXML(AttributeSetDescriptor asd)
  {
    // All three asdXML overloads are package-private and only delegate to
    // AttributeSetDescriptor.asXML. Only the AttributeSetDescriptor form is used in this class.
    return AttributeSetDescriptor.asXML(asd);
  }

  /**
   * Internal method used by this class to translate role types
   * to an XML request.
   */
  String asdXML(RoleType[] rtypes)
  {
    return AttributeSetDescriptor.asXML(rtypes);
  }

  /**
   * Internal method used by this class to translate property types
   * to an XML request.
   */
  String asdXML(PropertyType[] ptypes)
  {
    return AttributeSetDescriptor.asXML(ptypes);
  }

  /////////////////////////////////////////////////////////////////////////
//////CODE FETCH METHODS///////
/////////////////////////////////////////////////////////////////////////
	/**
	 * Fetch the attributes of concept with code <tt>code</tt> on server, with all attributes.
	 * @param  code is concept identifier string on server.
	 * @return concept having attributes queried on server.
	 */
	public Concept fetchAttributesByCode(String code) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return fetchAttributesByCode(code,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
	/**
	 * Fetch the attributes of concept with code <tt>code</tt> on server against supplied asd parameters.
	 * @param  code is concept identifier string on server.
	 * @param asd defines the attributes to fetch
	 * @return   concept with corresponding fetched information.
	 */
	public Concept fetchAttributesByCode(String code, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Same request as findConceptByCode(code, asd).
		return findConceptByCode(code, asd);
	}

	
  /**
   * Find the concept with code <tt>code</tt> on server, with all attributes.
   * @param code
   */
	public Concept findConceptByCode(String code) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return findConceptByCode(code,  AttributeSetDescriptor.ALL_ATTRIBUTES);
	}

	/**
	 * Find the concept with code <tt>code</tt> on server.
	 * @param code
	 */
	public Concept findConceptByCode(String code,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		String request = "";
		request += XML.createProlog("fetch", "query.dtd", false);
		request += "<fetch>";
		// This is the same request shape as findConcept(name, asd), with the key kind set to code.
		request += "<concept value=\"code\">";
		request +=   XML.asValue(code);
		request += "</concept>";
		request += asdXML(asd);
		request += "</fetch>";
	
		return Concept.createConcept(executeQuery(request));
	}

	/**
	 * Fetch the attributes of array of concepts with codes <tt>codes</tt> on server, with all attributes.
	 * @param  codes is an array of concept identifier strings on server.
	 * @return array of concepts having attributes queried on server.
	 */
	public Concept[] fetchAttributesByCode(String[] codes) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return fetchAttributesByCode(codes,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
	/**
	 * Fetch the attributes of array of concepts with codes <tt>codes</tt> on server against supplied asd parameters.
	 * @param  codes is an array of concept identifier strings on server.
	 * @param asd defines the attributes to fetch
	 * @return   array of concepts having corresponding attributes queried on server.
	 */
	public Concept[] fetchAttributesByCode(String[] codes,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Same request as findConceptByCode(codes, asd).
		return findConceptByCode(codes,asd);
	}

  /**
   * Find the concepts with codes <tt>codes</tt> on server.
   * @param codes
   */
	public Concept[] findConceptByCode(String[] codes,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetch", "query.dtd", false);
		request += "<fetch>";
		// The outer and inner elements both carry value code.
		request += "<concepts value=\"code\">";

		// One element is added per code, in array order. An empty codes array sends an empty
		// concepts list.
		for (int i=0; i<codes.length; i++)
		{
			request += "<concept value=\"code\">";
			request +=   XML.asValue(codes[i]);
			request += "</concept>";
		}

		request += "</concepts>";
		request += asdXML(asd);
		request += "</fetch>";

		return Concept.createConcepts(executeQuery(request));
	}

  /////////////////////////////////////////////////////////////////////////
//////ID FETCH METHODS///////
/////////////////////////////////////////////////////////////////////////
	/**
	 * Fetch the attributes of concept with id <tt>id</tt> on server, with all attributes.
	 * @param  id is concept identifier integer on server.
	 * @return concept having attributes queried on server.
	 */
	public Concept fetchAttributesById(int id) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return fetchAttributesById(id,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
	/**
	 * Fetch the attributes of concept with id <tt>id</tt> on server against supplied asd parameters.
	 * @param  id is concept identifier integer on server.
	 * @param asd defines the attributes to fetch
	 * @return   concept with corresponding fetched information.
	 */
	public Concept fetchAttributesById(int id, AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Same request as findConceptById(id, asd).
		return findConceptById(id, asd);
	}

	
  /**
   * Find the concept with id <tt>id</tt> on server, with all attributes.
   * @param id
   */
	public Concept findConceptById(int id) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return findConceptById(id,  AttributeSetDescriptor.ALL_ATTRIBUTES);
	}

	/**
	 * Find the concept with id <tt>id</tt> on server.
	 * @param id
	 */
	public Concept findConceptById(int id,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		String request = "";
		request += XML.createProlog("fetch", "query.dtd", false);
		request += "<fetch>";
		request += "<concept value=\"id\">";
		// The id is turned into decimal text and then passed through XML.asValue, unlike the type
		// lookups by id. Both give the same text for an int; for example, -3 becomes "-3".
		request +=   XML.asValue(new Integer(id).toString());
		request += "</concept>";
		request += asdXML(asd);
		request += "</fetch>";
	
		return Concept.createConcept(executeQuery(request));
	}

	/**
	 * Fetch the attributes of array of concepts with ids <tt>ids</tt> on server, with all attributes.
	 * @param  ids is an array of concept identifier integers on server.
	 * @return array of concepts having attributes queried on server.
	 */
	public Concept[] fetchAttributesById(int[] ids) throws EltelorException, DTSException
	{
		// Delegates with AttributeSetDescriptor.ALL_ATTRIBUTES.
		return fetchAttributesById(ids,AttributeSetDescriptor.ALL_ATTRIBUTES);
	}
	
	/**
	 * Fetch the attributes of array of concepts with ids <tt>ids</tt> on server against supplied asd parameters.
	 * @param  ids is an array of concept identifier integers on server.
	 * @param asd defines the attributes to fetch
	 * @return   array of concepts having corresponding attributes queried on server.
	 */
	public Concept[] fetchAttributesById(int[] ids,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		// Same request as findConceptById(ids, asd).
		return findConceptById(ids,asd);
	}

  /**
   * Find the concepts with ids <tt>ids</tt> on server.
   * @param ids
   */
	public Concept[] findConceptById(int[] ids,  AttributeSetDescriptor asd) throws EltelorException, DTSException
	{
		String request = "";

		request += XML.createProlog("fetch", "query.dtd", false);
		request += "<fetch>";
		request += "<concepts value=\"id\">";

		// One element is added per id, in array order. Duplicate ids are sent as they are, once
		// each.
		for (int i=0; i<ids.length; i++)
		{
			request += "<concept value=\"id\">";
			request +=   XML.asValue(new Integer(ids[i]).toString());
			request += "</concept>";
		}

		request += "</concepts>";
		request += asdXML(asd);
		request += "</fetch>";

		return Concept.createConcepts(executeQuery(request));
	}
}
