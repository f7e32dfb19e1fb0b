package com.eltelor.dts.client;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.xml.XML;

import org.w3c.dom.Document;

/**
 * A <code>ConceptServer</code> builds DTS queries for concepts, property types
 * and role types and executes them through <code>BasicQuery</code>.
 */

public abstract class ConceptServer extends BasicQuery {
   /**
    * Builds the attributeSetDescriptor element. The roleSet always comes first, then propertySet,
    * then optional hasSups and hasSubs. ALL_ATTRIBUTES sets all="true" on both sets, ALL_ROLES
    * only on roleSet, and ALL_PROPERTIES only on propertySet. A null descriptor gives empty sets
    * and no flags:
    * "<attributeSetDescriptor><roleSet></roleSet><propertySet></propertySet></attributeSetDescriptor>".
    */
   protected String asdXML(AttributeSetDescriptor asd) {
      String query = "";
      query = query + "<attributeSetDescriptor>";
      // Compared by reference, so only the predefined constants take the all="true" branch. Any
      // other descriptor lists its roles by id.
      if (asd == AttributeSetDescriptor.ALL_ATTRIBUTES ||
          asd == AttributeSetDescriptor.ALL_ROLES) {
         query = query + "<roleSet all=\"true\">";
      } else {
         if (asd == null) {
            query = query + "<roleSet>";
         } else {
            // For ALL_PROPERTIES this branch still runs, so the roles come from that descriptor's
            // getRoles().
            query = query + "<roleSet>" + asdXML(asd.getRoles());
         }
      }
      query = query + "</roleSet>";
      if (asd == AttributeSetDescriptor.ALL_ATTRIBUTES ||
          asd == AttributeSetDescriptor.ALL_PROPERTIES) {
         query = query + "<propertySet all=\"true\">";
      } else {
         if (asd == null) {
            query = query + "<propertySet>";
         } else {
            // For ALL_ROLES this branch still runs, so the properties come from that descriptor's
            // getProperties().
            query = query + "<propertySet>" + asdXML(asd.getProperties());
         }
      }
      query = query + "</propertySet>";
      // The hasSups and hasSubs flags are written only for a non-null descriptor, including the
      // predefined ones.
      if (asd != null) {
         if (asd.getQueryHasSups()) {
            query = query + XML.asEmptyTag("hasSups");
         }
         if (asd.getQueryHasSubs()) {
            query = query + XML.asEmptyTag("hasSubs");
         }
      }
      query = query + "</attributeSetDescriptor>";
      return query;
   }
   /**
    * One property element per type, by id, in array order. For example, ids 3 and 7 give
    * "<property value=\"id\">3</property><property value=\"id\">7</property>". An empty array adds
    * nothing, and a null array throws NullPointerException.
    */
   protected String asdXML(PropertyType[] at) {
      String query = "";
      for (int i=0; i < at.length; i++) {
         query = query + "<property value=\"id\">";
         query = query + at[i].getId();
         query = query + "</property>";
      }
      return query;
   }
   /**
    * Same layout as the property overload, one role element per type in array order.
    */
   protected String asdXML(RoleType[] at) {
      String query = "";
      for (int i=0; i < at.length; i++) {
         query = query + "<role value=\"id\">";
         query = query + at[i].getId();
         query = query + "</role>";
      }
      return query;
   }
   /**
    * Returns all attribute data associated with this concept from the DTS.
    *
    * @return a concept object containing all of the attribute data associated
    * with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept fetchAttributes(Concept concept) throws EltelorException, DTSException {
      // Defaults to every property and role.
      return fetchAttributes(concept, AttributeSetDescriptor.ALL_ATTRIBUTES);
   }
   /**
    * Returns specified set of attributes associated with this concept from the DTS.
    *
    * @param concept the concept for which fetching all attributes
    * @param asd an AttributeSetDescriptor specifying those
    * attributes to return.
    * @return a concept object containing all attributes specified by the
    *         attribute descriptor set associated with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept fetchAttributes(Concept concept, AttributeSetDescriptor asd) throws EltelorException, DTSException {
      // Only the concept's name is sent. The passed object is left unchanged, and a new Concept,
      // or null, is returned.
      return findConcept(concept.getName(),asd);
   }
   /**
    * Returns all attribute data for the concept specified by <code>name</code>
    *
    * @param name the concept for which fetching all attributes
    * @return a concept object containing all of the attribute data associated
    * with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept fetchAttributes(String name) throws EltelorException, DTSException {
      return fetchAttributes(name,AttributeSetDescriptor.ALL_ATTRIBUTES);
   }
   /**
    * Returns specified set of attributes for the concept specified by <code>name</code>
    *
    * @param name the concept for which fetching all attributes
    * @param asd an AttributeSetDescriptor specifying those
    * attributes to return.
    * @return a concept object containing all attributes specified by the
    *         attribute descriptor set associated with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept fetchAttributes(String name, AttributeSetDescriptor asd) throws EltelorException, DTSException {
      return findConcept(name,asd);
   }
   /**
    * Returns specified set of attributes associated with this concept from the DTS.
    *
    * @param concepts the concepts for which fetching all attributes
    * @return an array of concepts containing all of the attribute data associated
    * with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept[] fetchAttributes(Concept[] concepts) throws EltelorException, DTSException {
      return fetchAttributes(concepts,AttributeSetDescriptor.ALL_ATTRIBUTES);
   }
   /**
    * Returns specified set of attributes associated with this concept from the DTS.
    *
    * @param concepts the concepts for which fetching all attributes
    * @param asd an AttributeSetDescriptor specifying those
    * attributes to return.
    * @return an array of concepts containing all of the attribute data associated
    * with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept[] fetchAttributes(Concept[] concepts, AttributeSetDescriptor asd) throws EltelorException, DTSException {
      // Names are collected in array order. A null entry throws NullPointerException before any
      // query is sent.
      String[] names = new String[concepts.length];
      for (int i=0; i < concepts.length; i++) {
         names[i] = concepts[i].getName();
      }
      return findConcept(names,asd);
   }
   /**
    * Returns specified set of attributes associated with this concept from the DTS.
    *
    * @param names the names of the concepts for which fetching all attributes
    * @return an array of concepts containing all of the attribute data associated
    * with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept[] fetchAttributes(String[] names) throws EltelorException, DTSException {
      return fetchAttributes(names,AttributeSetDescriptor.ALL_ATTRIBUTES);
   }
   /**
    * Returns specified set of attributes associated with this concept from the DTS.
    *
    * @param names the names of the concepts for which fetching all attributes
    * @param asd an AttributeSetDescriptor specifying those
    * attributes to return.
    * @return an array of concepts containing all of the attribute data associated
    * with this concept
    * @throws <code>EltelorException</code> if there is a problem fetching down from the server
    * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> object
    */
   public Concept[] fetchAttributes(String[] names, AttributeSetDescriptor asd) throws EltelorException, DTSException {
      return findConcept(names,asd);
   }
  /**
    * Finds a concept by its name.  If the concept exists, a <code>Concept</code>
    * is constructed and returned, otherwise <code>null</code> is returned.
    *
    * @param name the concept to find
    * @return a <code>Concept</code> object holding information about a specific concept
    * that was fetched from the DTS.
    */
  public Concept findConcept(String name) throws EltelorException, DTSException {
     return findConcept(name,AttributeSetDescriptor.ALL_ATTRIBUTES);
  }
  /**
    * Finds a concept by its name.  If the concept exists, a <code>Concept</code>
    * is constructed and returned, otherwise <code>null</code> is returned.
    *
    * @param name the concept to find
    * @param asd an AttributeSetDescriptor specifying those
    * attributes to return.  One of the predefined states can be used:
    *      <ul><li><code>AttributeSetDescriptor.ALL_ATTRIBUTES</code> - Specifies that all values for all Properties and Roles should be returned.</li>
    *          <li><code>AttributeSetDescriptor.ALL_PROPERTIES</code> - Specifies that all values for all Properties should be returned.</li>
    *          <li><code>AttributeSetDescriptor.ALL_ROLES</code> - Specifies that all values for all Roles should be returned.</li>
    *      </ul>
    * @return a <code>Concept</code> object holding information about a specific concept
    * that was fetched from the DTS.
  */
  public Concept findConcept(String name, AttributeSetDescriptor asd) throws EltelorException, DTSException {
     // The query is assembled as fetch, then concept, then the descriptor. The name goes through
     // XML.asValue before it is placed in the element text.
     String query = "";
  	  // The prolog's first argument names the same root element as the tag written next.
  	  query = query + (XML.createProlog("fetch", "query.dtd", false));
     query = query + "<fetch>";
     query = query + "<concept value=\"name\">";
     query = query + XML.asValue(name);
     query = query + "</concept>";
     query = query + asdXML(asd);
     query = query + "</fetch>";
     Document doc = this.executeQuery(query);
     // Returns null when the server answers with a NULL root. Any other unexpected root raises
     // DTSException.
     return Concept.createConcept(doc);
  }
  	/**
  	 * Finds a set of concepts by their names.  An array of Concepts is
  	 * constructed and returned.
  	 *
  	 * @param names an array of names of concepts to find
     * @param asd an AttributeSetDescriptor specifying those
     * attributes to return.  One of the predefined states can be used:
     *      <ul><li><code>AttributeSetDescriptor.ALL_ATTRIBUTES</code> - Specifies that all values for all Properties and Roles should be returned.</li>
     *          <li><code>AttributeSetDescriptor.ALL_PROPERTIES</code> - Specifies that all values for all Properties should be returned.</li>
     *          <li><code>AttributeSetDescriptor.ALL_ROLES</code> - Specifies that all values for all Roles should be returned.</li>
     *      </ul>
  	 * @return an array of concepts with the passed names
     * @throws <code>EltelorException</code> if there is a problem fetching down from the server
     * @throws <code>DTSException</code> if there is a problem with building the <code>Concept</code> objects
  	 */
  public Concept[] findConcept(String[] names, AttributeSetDescriptor asd) throws EltelorException, DTSException {
     String query = "";
  	  query = query + (XML.createProlog("fetch", "query.dtd", false));
     query = query + "<fetch>";
     // An empty names array still sends an empty concepts element.
     query = query + "<concepts value=\"name\">";
     for (int i=0; i < names.length; i++) {
        query = query + "<concept value=\"name\">";
        query = query + XML.asValue(names[i]);
        query = query + "</concept>";
     }
     query = query + "</concepts>";
     query = query + asdXML(asd);
 	  query = query + "</fetch>";
     Document doc = this.executeQuery(query);
     // One result slot per CONCEPT or NULL child of the reply, and NULL children leave null slots.
     return Concept.createConcepts(doc);
  }
   /**
    * Returns an array of all property types.
    *
    * @return an array of property types
    */
   public PropertyType[] getAllPropertyTypes() throws EltelorException, DTSException {
     String query = "";
    	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     // Uses the literal "all" selector, so no value text is needed.
     query = query + "<propertyType value=\"all\"/>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return PropertyType.createPropertyTypes(doc);
   }
   /**
    * Returns an array of all role types.
    *
    * @return an array of role types
    */
   public RoleType[] getAllRoleTypes() throws EltelorException, DTSException {
     String query = "";
    	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     query = query + "<roleType value=\"all\"/>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return RoleType.createRoleTypes(doc);
   }
    /**
     * Gets the property type with the specified code if it exists.
     *
     * @param code get the property with this code
     * @return property type with the specified code, if it exists
     */
   public PropertyType getPropertyTypeByCode(String code) throws EltelorException, DTSException {
   // Code and name lookups go through XML.asValue. Id lookups append the int directly, which
   // always renders as plain decimal digits.
   String query = "";
 	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     query = query + "<propertyType value=\"code\">";
     query = query + XML.asValue(code);
     query = query + "</propertyType>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return PropertyType.createPropertyType(doc);
   }
    /**
     * Gets the property type with the specified id if it exists.
     *
     * @param id get the property with this id
     * @return property type with the specified id, if it exists
     */
   public PropertyType getPropertyTypeById(int id) throws EltelorException, DTSException {
   String query = "";
 	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     query = query + "<propertyType value=\"id\">";
     // An int is written as its decimal form, for example 42 becomes "42".
     query = query + id;
     query = query + "</propertyType>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return PropertyType.createPropertyType(doc);
   }
    /**
     * Gets the property type with the specified name if it exists.
     *
     * @param name get the property type with this name
     * @return property type with the specified name, if it exists
     */
   public PropertyType getPropertyTypeByName(String name) throws EltelorException, DTSException {
   String query = "";
 	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     query = query + "<propertyType value=\"name\">";
     query = query + XML.asValue(name);
     query = query + "</propertyType>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return PropertyType.createPropertyType(doc);
   }
    /**
     * Gets the role type with the specified code if it exists.
     *
     * @param code get the role with this code
     * @return role type with the specified code, if it exists
     */
  public RoleType getRoleTypeByCode(String code) throws EltelorException, DTSException {
  String query = "";
	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
    query = query + "<fetchType>";
    query = query + "<roleType value=\"code\">";
    query = query + XML.asValue(code);
    query = query + "</roleType>";
    query = query + "</fetchType>";
    Document doc = this.executeQuery(query);
    return RoleType.createRoleType(doc);
  }
    /**
     * Gets the role type with the specified id if it exists.
     *
     * @param id get the role with this id
     * @return role type with the specified id, if it exists
     */
   public RoleType getRoleTypeById(int id) throws EltelorException, DTSException {
   String query = "";
 	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     query = query + "<roleType value=\"id\">";
     query = query + id;
     query = query + "</roleType>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return RoleType.createRoleType(doc);
   }
    /**
     * Gets the role type with the specified name if it exists.
     *
     * @param name get the role type with this name
     * @return role type with the specified name, if it exists
     */
   public RoleType getRoleTypeByName(String name) throws EltelorException, DTSException {
   String query = "";
 	  query = query + (XML.createProlog("fetchType", "query.dtd", false));
     query = query + "<fetchType>";
     query = query + "<roleType value=\"name\">";
     query = query + XML.asValue(name);
     query = query + "</roleType>";
     query = query + "</fetchType>";
     Document doc = this.executeQuery(query);
     return RoleType.createRoleType(doc);
   }
}
