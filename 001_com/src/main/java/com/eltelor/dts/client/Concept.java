package com.eltelor.dts.client;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A <code>Concept</code> object holds information about a specific concept
 * that was fetched from the DTS. 
 */
public class Concept extends Form {
    /**
     * Shared log4j category for the debug output of each root element handed to the create
     * methods.
     */
    static Category cat = Category.getInstance(Concept.class.getName());
    /**
     * Roles and properties keep the order in which the server listed them, and repeated names are
     * kept as separate entries.
     */
    Vector roles;
    Vector properties;
    /**
     * These stay false until a HASSUBS or HASSUPS element is parsed. Before that, has_subs and
     * has_sups carry no information and read as false.
     */
    boolean fetched_subs = false;
    boolean fetched_sups = false;
    boolean has_subs;
    boolean has_sups;

    /**
     * Starts with empty role and property lists. Attributes arrive only through addAttribute while
     * the concept's element is parsed.
     */
    protected Concept(String name, String value, String ID) {
       super(name,value,ID);
       roles = new Vector();
       properties = new Vector();     
    }
    /**
     * Dispatches one child of a CONCEPT element by its tag name. Tags are upper-cased first, so
     * "role" and "Role" both match. Any other tag fails the whole concept with DTSException.
     */
    protected void addAttribute(Element e) throws com.eltelor.dts.client.DTSException {
       // This element describes an attribute of the concept.
       String element_name = e.getTagName().toUpperCase();
       
       if (element_name.equals("PROPERTY")) {
          addProperty(e);
       } else if (element_name.equals("ROLE")) {
          addRole(e);
       } else   if (element_name.equals("HASSUBS")) {
          fetched_subs = true; 
          // The flag is carried as the node name of the first child, for example an empty child
          // element named true. Boolean.valueOf ignores case, so only a name equal to "true" in
          // any case gives true. A text child is named "#text" and gives false. With no child at
          // all this throws NullPointerException.
          has_subs = Boolean.valueOf(e.getFirstChild().getNodeName().toUpperCase()).booleanValue();
       } else   if (element_name.equals("HASSUPS")) {
          fetched_sups = true; 
          has_sups = Boolean.valueOf(e.getFirstChild().getNodeName().toUpperCase()).booleanValue();
       } else   {
           throw new DTSException("Expected a PROPERTY, ROLE tag");
       }
    }
    /**
     * Children are read by position: child 0 holds the name text and child 1 the value text.
     * Whitespace text nodes between them would shift these indexes, so the element must arrive
     * without them.
     */
    protected void addProperty(Element element) {
       String name=element.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
       String value = element.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
       Property att = new Property(name,value);
       properties.addElement(att);
    }
    /**
     * Same positional layout as addProperty: name at child 0, value at child 1.
     */
    protected void addRole(Element element) {
       String name=element.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
       String value = element.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
       Role att = new Role(name,value);
       roles.addElement(att);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so callers need not
     * declare it.
     */
    static Class class$(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Each Document overload parses from the root element and delegates to the Element overload of
     * the same name.
     */
    protected static boolean createBoolean(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("BOOLEAN: " + e.getNodeValue());
       return createBoolean(e);
    }

    /**
     * Reads the value the same way as HASSUBS, from the first child's node name, so a text child
     * yields false.
     */
    protected static boolean createBoolean(org.w3c.dom.Element element) throws DTSException {
       boolean result = false;
       if (element.getTagName().toUpperCase().equals("BOOLEAN")) {
          result = Boolean.valueOf(element.getFirstChild().getNodeName().toUpperCase()).booleanValue();
       } else {
          throw new DTSException("Expected a BOOLEAN tag");
       }
       return result;
    }
    protected static boolean[] createBooleans(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("BOOLEANS: " + e.getNodeValue());
       return createBooleans(e);
    }

    /**
     * Every child must be a BOOLEAN element, and a non-element child such as whitespace text fails
     * the cast. No children gives an empty array; three children give a length-3 array in document
     * order.
     */
    protected static boolean[] createBooleans(Element element) throws DTSException {
       boolean[] result;
       if (element.getTagName().toUpperCase().equals("BOOLEANS")) {
          int size = element.getChildNodes().getLength();
          result = new boolean[size];
          for (int i=0; i < size; i++) {
             result[i] = createBoolean((Element)element.getChildNodes().item(i));
          }
       } else {
          throw new DTSException("Expected a BOOLEANS tag");
       }
       return result;
    }
    protected static Concept createConcept(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("CONCEPT: " + e.getNodeValue());
       return createConcept(e);
    }

    /**
     * A NULL root yields null rather than an exception, so the array-building callers may hold
     * null slots.
     */
    protected static Concept createConcept(org.w3c.dom.Element element) throws com.eltelor.dts.client.DTSException {
       Concept result;
       String element_name = element.getTagName().toUpperCase();
       if (element_name.equals("NULL")) {
          return null;
       }
       // The first three children are name, value and ID in that order. Everything after them is
       // an attribute.
       if (element_name.equals("CONCEPT")) {
          String name=element.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
          String value = element.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
          String ID = element.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();

          result = new Concept(name,value,ID);
          
          // Add the attributes.
          int l = element.getChildNodes().getLength();
          // Starts at 3 to skip the name, value and ID children read above. For example, with 5
          // children, items 3 and 4 go to addAttribute.
          for (int i = 3;i < l; i++) {
             result.addAttribute((Element)element.getChildNodes().item(i));
          }
       } else {
          throw new DTSException("Expected a CONCEPT tag");
       }
       return result;
    }
    protected static Concept[] createConcepts(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("CONCEPTS: " + e.getNodeValue());
       return createConcepts(e);
    }

    /**
     * One slot per child, in document order, and a NULL child leaves a null slot. An empty
     * CONCEPTS element returns an empty array, not null.
     */
    protected static Concept[] createConcepts(Element element) throws DTSException {
       Concept[] result;
       if (element.getTagName().toUpperCase().equals("CONCEPTS")) {
          int size = element.getChildNodes().getLength();
          result = new Concept[size];
          for (int i=0; i < size; i++) {
             result[i] = createConcept((Element)element.getChildNodes().item(i));
          }
       } else {
          throw new DTSException("Expected a CONCEPTS tag");
       }
       return result;
    }
    protected static Object[] createConcepts2(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("CONCEPTS2: " + e.getNodeValue());
       return createConcepts2(e);
    }

    /**
     * Each slot holds a Concept[] built from one CONCEPTS child, so callers cast each entry to
     * Concept[].
     */
    protected static Object[] createConcepts2(Element element) throws DTSException {
       Object[] result;
       if (element.getTagName().toUpperCase().equals("CONCEPTS2")) {
          int size = element.getChildNodes().getLength();
          result = new Object[size];
          for (int i=0; i < size; i++) {
             cat.debug("CONCEPTS2i: " + element.getChildNodes().item(i).getNodeValue());
             result[i] = createConcepts((Element)element.getChildNodes().item(i));
          }
       } else {
          throw new DTSException("Expected a CONCEPTS2 tag");
       }
       return result;
    }	
    protected static String createString(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("STRING: " + e.getNodeValue());
       return createString(e);
    }

    /**
     * Returns the text of the first child only. An empty STRING element has no child, and this
     * returns the empty string.
     */
    protected static String createString(org.w3c.dom.Element element) throws DTSException {
       String result;
       if (element.getTagName().toUpperCase().equals("STRING")) {
          result = element.getChildNodes().getLength() == 0 ? "" : element.getChildNodes().item(0).getNodeValue();
       } else {
          throw new DTSException("Expected a STRING tag");
       }
       return result;
    }
    protected static String[] createStrings(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("STRINGS: " + e.getNodeValue());
       return createStrings(e);
    }

    protected static String[] createStrings(Element element) throws DTSException {
       String[] result;
       if (element.getTagName().toUpperCase().equals("STRINGS")) {
          int size = element.getChildNodes().getLength();
          result = new String[size];
          for (int i=0; i < size; i++) {
             result[i] = createString((Element)element.getChildNodes().item(i));
          }
       } else {
          throw new DTSException("Expected a STRINGS tag");
       }
       return result;
    }
    protected static Object[] createStrings2(Document doc) throws DTSException {
       Element e = doc.getDocumentElement();
       cat.debug("STRINGS2: " + e.getNodeValue());
       return createStrings2(e);
    }

    /**
     * Each slot holds a String[] built from one STRINGS child, so callers cast each entry to
     * String[].
     */
    protected static Object[] createStrings2(Element element) throws DTSException {
       Object[] result;
       if (element.getTagName().toUpperCase().equals("STRINGS2")) {
          int size = element.getChildNodes().getLength();
          result = new Object[size];
          for (int i=0; i < size; i++) {
             cat.debug("STRINGS2i: " + element.getChildNodes().item(i).getNodeValue());
             result[i] = createStrings((Element)element.getChildNodes().item(i));
          }
       } else {
          throw new DTSException("Expected a STRINGS2 tag");
       }
       return result;
    }	
    /**
     * Unique names in first-seen order. Vector.contains compares with equals, so names differing
     * only in case stay separate. For example, names A, B, A give [A, B].
     */
    protected String[] getFetchedAttributeNames(Vector atts) throws DTSException {
      String[] result;
      Vector tmp = new Vector();
      Enumeration enum1 = atts.elements();
      while (enum1.hasMoreElements()) {
         Attribute attribute = (Attribute)enum1.nextElement();
         if (!tmp.contains(attribute.getName())) {
            tmp.addElement(attribute.getName());
         }
      }
      result = new String[tmp.size()];
      tmp.copyInto(result);
      return result;
   }
   /**
    * Returns an array containing all property values of the passed property type
    * that were fetched from this concept object.
    *
    * @param propertyType the propertyType to retrieve values for.
    * @return an array containing all property values fetched from this concept
    * object with the passed property name.
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public String[] getFetchedAttributeValues(PropertyType propertyType) throws DTSException {
      // Only the type's name is used for matching against the fetched properties.
      return getFetchedPropertyValues(propertyType.getName());
   }

   /**
    * Returns an array containing all role values of the passed role type
    * that were fetched from this concept object.
    *
    * @param roleType the roleType to retrieve values for.
    * @return an array containing all role values fetched from this concept
    * object with the passed role name.
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public String[] getFetchedAttributeValues(RoleType roleType) throws DTSException {
      // Only the type's name is used for matching against the fetched roles.
      return getFetchedRoleValues(roleType.getName());
   }
   /**
    * Collects the values of every entry whose name equals the given one, keeping order and
    * duplicates. No match gives an empty array. For example, entries (A,1), (B,2), (A,3) with name
    * A give [1, 3].
    */
   protected String[] getFetchedAttributeValues(Vector atts, String name) throws DTSException {
      String[] result;
      Vector tmp = new Vector();
      Enumeration enum1 = atts.elements();
      while (enum1.hasMoreElements()) {
         Attribute attribute = (Attribute)enum1.nextElement();
         if (attribute.getName().equals(name)) {
            tmp.addElement(attribute.getValue());
         }
      }
      result = new String[tmp.size()];
      tmp.copyInto(result);
      return result;
   }
   /**
    * Returns a boolean value indicating whether or not this concept has children
    *
    * @return a boolean value indicating whether or not this concept has children
    */
   public boolean getFetchedHasSubs() {
      // Meaningful only when isFetchedHasSubs() is true; otherwise this is the default false.
      return has_subs;
   }
   /**
    * Returns a boolean value indicating whether or not this concept has parents
    *
    * @return a boolean value indicating whether or not this concept has parents
    */
   public boolean getFetchedHasSups() {
      // Meaningful only when isFetchedHasSups() is true; otherwise this is the default false.
      return has_sups;
   }
   /**
    * Returns an array containing all <code>Property</code> objects that were fetched from this concept object.
    *
    * @return an array containing all <code>Property</code> objects that were fetched from this concept object
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public Property[] getFetchedProperties() throws DTSException {
      // A new array on each call, so changing it does not touch this concept's list. The Property
      // objects themselves are shared.
      Property[] result = new Property[this.properties.size()];
      this.properties.copyInto(result);
      return result;
   }
   /**
    * Returns an array containing all unique property names that were fetched from this concept object.
    *
    * @return an array containing all unique property names that were fetched from this concept object
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public String[] getFetchedPropertyNames() throws DTSException {
      return getFetchedAttributeNames(properties);
   }
   /**
    * Returns an array containing all property values with the passed name that were fetched from this concept object.
    *
    * @param propertyName the name of the property to retrieve values for.
    * @return an array containing all property values fetched from this concept
    * object with the passed property name.
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public String[] getFetchedPropertyValues(String propertyName) throws DTSException {
      return getFetchedAttributeValues(properties,propertyName);
   }
   /**
    * Returns an array containing all unique role names that were fetched from this concept object.
    *
    * @return an array containing all unique role names that were fetched from this concept object
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public String[] getFetchedRoleNames() throws DTSException {
      return getFetchedAttributeNames(roles);
   }
   /**
    * Returns an array containing all role values with the passed name that were fetched from this concept object.
    *
    * @param roleName the name of the role to retrieve values for.
    * @return an array containing all role values fetched from this concept
    * object with the passed role name.
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public String[] getFetchedRoleValues(String roleName) throws DTSException {
      return getFetchedAttributeValues(roles,roleName);
   }
   /**
    * Returns an array containing all <code>Role</code> objects that were fetched from this concept object.
    *
    * @return an array containing all <code>Role</code> objects that were fetched from this concept object
    * @throws <code>DTSException</code> if there is a problem with the operation
    */
   public Role[] getFetchedRoles() throws DTSException {
      // A new array on each call. The Role objects themselves are shared with this concept.
      Role[] result = new Role[this.roles.size()];
      this.roles.copyInto(result);
      return result;
   }
   /**
    * Returns a boolean value indicating whether or not children were fetched for this concept.
    *
    * @return a boolean value indicating whether or not children were fetched for this concept
    */
   public boolean isFetchedHasSubs() {
      return fetched_subs;
   }
   /**
    * Returns a boolean value indicating whether or not parents were fetched for this concept.
    *
    * @return a boolean value indicating whether or not parents were fetched for this concept
    */
   public boolean isFetchedHasSups() {
      return fetched_sups;
   }
}
