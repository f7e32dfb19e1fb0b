package com.eltelor.dts.client;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encapsulates a concept. <br>
 * A <code> Concept </code> has:
 * <UL>
 * <LI>an id
 * <LI>a preferred name
 * <LI>a fully specified name
 * <LI>Fetched role/property names and values
 * <LI>a boolean indicating whether the concept has subconcepts
 * <LI>a boolean indicating whether the concept has superconcepts
 * </UL>
 */
public class Concept extends Form {

    /**
     * A single static logger shared by all instances, used only for debug tracing of parsed roots.
     */
    private static Category cat = Category.getInstance(Concept.class.getName());

    private Vector roles;
    private Vector properties;
    /**
     * Stays false until a HASSUBS child is parsed or the full constructor sets it. Until then
     * has_subs is only its default false and says nothing about the concept.
     */
    private boolean fetched_subs = false;
    private boolean fetched_sups = false;
    private boolean has_subs;
    private boolean has_sups;

    /**
     * Create a <code>Concept</code> from an id, fully specified name, and preferred name.
     *
     * @param id   the id
     * @param name   the fully specified name
     * @param description   the preferred name
     */
    public Concept(String id, String name, String description) {
        super(id, name, description);
        roles = new Vector();
        properties = new Vector();
    }

    /**
     * Create a <code>Concept</code> with all fields specified.
     *
     * @param id the id
     * @param name the fully specified name
     * @param description the preferred name
     * @param roles the vector of roles
     * @param properties the vector of properties
     * @param has_subs the boolean indicating whether this concept has subconcepts
     * @param has_sups the boolean indicating whether this concept has superconcepts
     * @param fetched_subs whether or not we've queried the number of children
     * @param fetched_sups whether or not we've queried the parents count
     */
    public Concept(String id, String name, String description, Vector roles,
                   Vector properties,
                   boolean has_subs, boolean has_sups,boolean fetched_subs,boolean fetched_sups) {
        this(id, name, description);
        // The vectors are stored as given, not copied, so later changes by the caller show up in
        // this concept. They must be non-null, and roles must hold only Role and properties only
        // Property, or the getters below throw.
        this.roles = roles;
        this.properties = properties;
        this.has_subs = has_subs;
        this.has_sups = has_sups;
	this.fetched_subs=fetched_subs;
	this.fetched_sups=fetched_sups;
    }

    /**
     * Creates a <code>Concept</code> from a <code>Document</code>
     *
     * @param d the <code>Document </code> to create from
     * @return the <code> Concept </code> created from the <code> Document </code>
     * @throws DTSException if the node is not a CONCEPT
     */
    static Concept createConcept(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("CONCEPT: " + root.getNodeValue());
        return createConcept(root);
    }

    /**
     * Creates a <code>Concept</code> from a Document <code>Element</code>.
     * @param node the <code>Element</code> to create from
     * @return the <code> Concept </code> created from the <code> Element </code>
     * @throws DTSException if the node is not a CONCEPT
     */
    static Concept createConcept(Element node) throws
            DTSException {
        String tag = node.getTagName().toUpperCase();

        // A NULL tag yields a null Concept rather than an exception. Inside createConcepts this
        // leaves a null entry in the returned array.
        if (tag.equals("NULL")) {
            return null;
        } else if (tag.equals("CONCEPT")) {
          // Children are read by position: child 0 holds the id, 1 the fully specified name and 2
          // the preferred name, each as the first child of that element. Any extra node before
          // them, such as a whitespace text node, shifts these reads onto the wrong children.
          String id = node.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
          String name = node.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
          String description = node.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
          Concept c = new Concept(id, name, description);
          int size = node.getChildNodes().getLength();
          // Starts at 3 because the first three children were consumed above. Every later child
          // must be an Element, or the cast throws ClassCastException. A non-element child would
          // also shift the positional reads above.
          for (int i = 3; i < size; i++) {
              Element e = (Element) node.getChildNodes().item(i);
              c.addAttribute(e);
          }
          return c;
        } else {
            throw new DTSException("Expected a CONCEPT tag");
        }
    }

    /**
     * Associates a value with an attribute.
     * @param e the <code>Element</code> to process
     * @throws DTSException if the element tag is not recognized
     */
    private void addAttribute(Element e) throws DTSException {
        String tag = e.getTagName().toUpperCase();

        if (tag.equals("PROPERTY")) {
            addProperty(e);
        } else if (tag.equals("ROLE")) {
            addRole(e);
        } else if (tag.equals("HASSUBS")) {
	    // Set before parsing, so the flag reads as fetched even if the next line throws. A
	    // repeated HASSUBS element overwrites the earlier value.
	    fetched_subs = true;
            // The flag is encoded as the name of the first child node, not its text. Boolean
            // parsing is case-insensitive, so only a name spelled "true" in any case yields true;
            // any other name yields false. With no child at all, getFirstChild returns null and
            // this throws.
            has_subs = (new Boolean(e.getFirstChild().getNodeName().toUpperCase())).booleanValue();
        } else if (tag.equals("HASSUPS")) {
	    fetched_sups = true;
            has_sups = (new Boolean(e.getFirstChild().getNodeName().toUpperCase())).booleanValue();
        } else {
            // Any unrecognised child aborts building the whole concept, not just this attribute.
            throw new DTSException("Expected a PROPERTY, ROLE tag");
        }
    }

    /**
     * Adds a Role
     * @param e the <code> Element </code> to process
     */
    private void addRole(Element e) {
      String name = e.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
      String value = e.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
      Role role = new Role(name, value);
      roles.addElement(role);
    }

    /**
     * Adds a Property
     * @param e the <code>Element</code> to process
     */

    private void addProperty(Element e) {
      String name = e.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
      String value = e.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
      Property property = new Property(name, value);
      properties.addElement(property);
    }

    /**
        * Creates an array of <code> Concept </code>s from a <code>Document</code>
        *
        * @param d the <code>Document </code> to create from
        *
        * @return the array of <code> Concept </code>
        *         created from the <code> Document </code>
        * @throws DTSException if the <code>Element </code> is not a CONCEPTS
        */
        static Concept[] createConcepts(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("CONCEPTS: " + root.getNodeValue());
        return createConcepts(root);
    }

    /**
        * Creates an array of <code> Concept </code>s from a <code>Element</code>
        *
        * @param node the <code>Element </code> to create from
        *
        * @return the array of <code> Concept </code>
        *         created from the <code> Element </code>
        * @throws DTSException if the <code>Element </code> is not a CONCEPTS
        */
    static Concept[] createConcepts(Element node) throws
            DTSException {
        String tag = node.getTagName().toUpperCase();

        if (tag.equals("NULL")) {
            // An empty array, not null, so callers can iterate without a null check. This differs
            // from createConcept, which returns null for the same tag.
            return new Concept[0];
        } else if (tag.equals("CONCEPTS")) {
            int size = node.getChildNodes().getLength();
            // One slot per child node, so every child must be an Element for the cast below to
            // succeed.
            Concept[] s = new Concept[size];
            for (int i = 0; i < size; i++) {
                Element e = (Element) node.getChildNodes().item(i);
                s[i] = createConcept(e);
            }
            return s;
        } else {
            throw new DTSException("Expected a CONCEPTS tag");
        }
    }

    /**
        * Creates an array of <code> array </code>s from a <code>Document</code>
        *
        * @param d the <code>Document </code> to create from
        *
        * @return the array of <code> Object[] </code>
        *         created from the <code> Document </code>
        * @throws DTSException if the <code>Element </code> is not a CONCEPTS2
        */
        static Object[] createConcepts2(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("CONCEPTS2: " + root.getNodeValue());
        return createConcepts2(root);
    }

    /**
    * Creates an array of <code> array </code>s from a <code>Element</code>
    *
    * @param node the <code>Element </code> to create from
    *
    * @return the array of <code> Object[] </code>
    *         created from the <code> Element </code>
    * @throws DTSException if the <code>Element </code> is not a CONCEPTS2
    */
    static Object[] createConcepts2(Element node) throws
            DTSException {

        String tag = node.getTagName().toUpperCase();

        // There is no NULL branch here, so a NULL root throws instead of yielding an empty result.
        if (tag.equals("CONCEPTS2")) {
            int size = node.getChildNodes().getLength();
            Object[] s = new Object[size];
            for (int i = 0; i < size; i++) {
                cat.debug("CONCEPTS2i: " + node.getChildNodes().item(i).getNodeValue());
                // Each entry is a Concept[] typed as Object. A NULL child becomes an empty array.
                // Example: CONCEPTS2 with children CONCEPTS (2 items) and NULL gives {Concept[2],
                // Concept[0]}.
                s[i] = createConcepts((Element) node.getChildNodes().item(i));
            }
            return s;
        } else {
            throw new DTSException("Expected a CONCEPTS2 tag");
        }
    }

    /**
     * Creates a <code>String</code> from a <code>Document</code>
     *
     * @param d  the <code>Document </code> to create from
     *
     * @return the <code> String </code>
     *         created from the <code> Document </code>
     * @throws DTSException if the <code>Element </code> is not a STRING
     */
    static String createString(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("STRING: " + root.getNodeValue());
        return createString(root);
    }

    /**
       * Creates a <code>String</code> from a <code>Element</code>
       *
       * @param node  the <code>Element </code> to create from
       *
       * @return the <code> String </code>
       *         created from the <code> Element </code>
       * @throws DTSException if the <code>Element </code> is not a STRING
       */
    static String createString(Element node) throws
            DTSException {
        String tag = node.getTagName().toUpperCase();

        if (tag.equals("STRING")) {
	    // The text is the first child's value. An empty STRING element has no child and gives
	    // the empty string.
	    return node.getChildNodes().getLength() == 0 ? "" : node.getChildNodes().item(0).getNodeValue();
        } else {
            throw new DTSException("Expected a STRING tag");
        }
    }

    /**
     * Creates an array of <code> String </code>s from a <code>Document</code>
     *
     * @param d the <code>Document </code> to create from
     *
     * @return the array of <code> String </code>
     *         created from the <code> Document </code>
     * @throws DTSException if the <code>Element </code> is not a STRINGS
     */
    static String[] createStrings(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("STRINGS: " + root.getNodeValue());
        return createStrings(root);
    }

    /**
        * Creates an array of <code> String </code>s from a <code>Element</code>
        *
        * @param node the <code>Element </code> to create from
        *
        * @return the array of <code> String </code>
        *         created from the <code> Element </code>
        * @throws DTSException if the <code>Element </code> is not a STRINGS
        */

    static String[] createStrings(Element node) throws
            DTSException {
        String tag = node.getTagName().toUpperCase();
        if (tag.equals("STRINGS")) {
            int size = node.getChildNodes().getLength();
            String[] s = new String[size];
            for (int i = 0; i < size; i++) {
                // Each child must itself be a STRING element, or createString throws and the whole
                // array is lost.
                s[i] = createString((Element) node.getChildNodes().item(i));
            }
            return s;
        } else {
            throw new DTSException("Expected a STRINGS tag");
        }
    }

    /**
     * Creates an two dimension array of <code> String </code>s from a <code>Document</code>
     *
     * @param d the <code>Document </code> to create from
     *
     * @return the array of <code> Object[] </code>
     *         created from the <code> Document </code>
     * @throws DTSException if the <code>Element </code> is not a STRINGS2
     */
    static Object[] createStrings2(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("STRINGS2: " + root.getNodeValue());
        return createStrings2(root);
    }

    /**
        * Creates an two dimension array of <code> String </code>s from a <code>Element</code>
        *
        * @param node the <code>Element </code> to create from
        *
        * @return the array of <code> Object[] </code>
        *         created from the <code> Element </code>
        * @throws DTSException if the <code>Element </code> is not a STRINGS2
        */

    static Object[] createStrings2(Element node) throws
            DTSException {

        String tag = node.getTagName().toUpperCase();

        if (tag.equals("STRINGS2")) {
            int size = node.getChildNodes().getLength();
            Object[] s = new Object[size];
            for (int i = 0; i < size; i++) {
                cat.debug("STRINGS2i: " + node.getChildNodes().item(i).getNodeValue());
                // Each entry is a String[] typed as Object, one per STRINGS child.
                s[i] = createStrings((Element) node.getChildNodes().item(i));
            }
            return s;
        } else {
            throw new DTSException("Expected a STRINGS2 tag");
        }
    }

    /**
     * Creates a <code>boolean</code> from a <code>Document</code>
     *
     * @param d  the <code>Document </code> to create from
     *
     * @return the <code> boolean </code>
     *         created from the <code> Document </code>
     * @throws DTSException if the <code>Element </code> is not a BOOLEAN
     */
    static boolean createBoolean(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("BOOLEAN: " + root.getNodeValue());
        return createBoolean(root);
    }

    /**
        * Creates a <code>boolean</code> from a <code>Element</code>
        *
        * @param node  the <code>Element </code> to create from
        *
        * @return the <code> boolean </code>
        *         created from the <code> Element </code>
        * @throws DTSException if the <code>Element </code> is not a BOOLEAN
        */
    static boolean createBoolean(Element node) throws
            DTSException {
        String tag = node.getTagName().toUpperCase();

        if (tag.equals("BOOLEAN")) {
            // Same encoding as HASSUBS: the first child's node name, where only "true" in any case
            // gives true.
            return (new Boolean(node.getFirstChild().getNodeName().toUpperCase())).booleanValue();
        } else {
            throw new DTSException("Expected a BOOLEAN tag");
        }
    }

    /**
     * Creates an array of <code> boolean </code>s from a <code>Document</code>
     *
     * @param d  the <code>Document </code> to create from
     *
     * @return the array of <code> boolean </code>
     *         created from the <code> Document </code>
     * @throws DTSException if the <code>Element </code> is not a BOOLEANS
     */
    static boolean[] createBooleans(Document d) throws DTSException {
        Element root = d.getDocumentElement();
        cat.debug("BOOLEANS: " + root.getNodeValue());
        return createBooleans(root);
    }

    /**
        * Creates an array of <code> boolean </code>s from a <code>Element</code>
        *
        * @param node the <code>Element </code> object to create from
        *
        * @return the array of <code> boolean </code>
        *         created from the <code> Element </code>
        * @throws DTSException if the <code>Element </code> is not a BOOLEANS
        */
    static boolean[] createBooleans(Element node) throws
            DTSException {
        String tag = node.getTagName().toUpperCase();

        if (tag.equals("BOOLEANS")) {
            int size = node.getChildNodes().getLength();
            boolean[] s = new boolean[size];
            for (int i = 0; i < size; i++) {
                // Any child that is not a BOOLEAN element aborts the whole array.
                s[i] = createBoolean((Element) node.getChildNodes().item(i));
            }
            return s;
        } else {
            throw new DTSException("Expected a BOOLEANS tag");
        }
    }

    /**
     * Returns all fetched values of the property with a specific name.
     *
     * @param property the property
     * @return an array of the values
     */
     public String[] getFetchedAttributeValues(PropertyType property) throws DTSException {
        return getFetchedPropertyValues(property.getName());
    }

    /**
     * Returns all fetched values of the role with a specific name.
     *
     * @param role the role
     * @return an array of the values
     */
    public String[] getFetchedAttributeValues(RoleType role) throws DTSException {
        return getFetchedRoleValues(role.getName());
    }

    /**
     * Returns all fetched values of the property with a specific name.
     *
     * @param name the name of the property
     * @return an array of the values
     */
     public String[] getFetchedPropertyValues(String name) throws DTSException {
        return getFetchedAttributeValues(properties, name);
    }

    /**
     * Returns all fetched values of the role with a specific name.
     *
     * @param name the name of the role
     * @return an array of the values
     */
    public String[] getFetchedRoleValues(String name) throws DTSException {
        return getFetchedAttributeValues(roles, name);
    }

    /**
     * Checks the attributes vector for an attribute with the specified name and return the values
     *
     * @param attributes the vector of Attributes
     * @param name the attribute name
     *
     * @return an array of the values
     */
    protected String[] getFetchedAttributeValues(Vector attributes, String name) throws DTSException {
        Vector v = new Vector();
        for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
            Attribute a = (Attribute) e.nextElement();
            // The match is exact and case-sensitive. Every match is kept in vector order,
            // duplicates included. No match returns an empty array, never null.
            if (a.getName().equals(name)) {
		v.addElement(a.getValue());
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Returns the distinct names of all fetched properties, in order of
     * first occurrence.
     *
     * @return an array of the names
     */
    public String[] getFetchedPropertyNames() throws DTSException {
        return getFetchedAttributeNames(properties);
    }

    /**
     * Returns the distinct names of all fetched roles, in order of
     * first occurrence.
     *
     * @return an array of the names
     */
    public String[] getFetchedRoleNames() throws DTSException {
        return getFetchedAttributeNames(roles);
    }

    /**
    * Returns the distinct names of the given attributes, in order of
    * first occurrence.
    *
    * @param attributes the vector of Attributes
    * @return an array of the names
    */

    protected String[] getFetchedAttributeNames(Vector attributes)
            throws DTSException {
        Vector v = new Vector();
        for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
            Attribute a = (Attribute) e.nextElement();
            // Vector.contains compares with equals, so each name is kept once at its first
            // position. Example: names A, B, A give {A, B}. The scan is quadratic in the number of
            // attributes.
            if (!v.contains(a.getName())) {
                v.addElement(a.getName());
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Returns properties.
     *
     * @return the array of properties
     */
    public Property[] getFetchedProperties() throws DTSException {
        Property[] result = new Property[properties.size()];
        // copyInto throws ArrayStoreException if the vector holds anything other than a Property.
        // The returned array is new, but its elements are the same objects held by this concept.
        properties.copyInto(result);
        return result;
    }

    /**
     * Returns roles.
     *
     * @return the array of roles
     */
    public Role[] getFetchedRoles() throws DTSException {
        Role[] result = new Role[roles.size()];
        // copyInto throws ArrayStoreException if the vector holds anything other than a Role.
        roles.copyInto(result);
        return result;
    }

    /**
     * Returns a boolean indicating whether the concept has subconcepts
     * @return the boolean
     */
    public boolean getFetchedHasSubs() {
        // Meaningful only when isFetchedHasSubs returns true; otherwise this is false by default.
        return has_subs;
    }

    /**
     * Returns a boolean indicating whether the concept has superconcepts
     * @return the boolean
     */
    public boolean getFetchedHasSups() {
        // Meaningful only when isFetchedHasSups returns true; otherwise this is false by default.
        return has_sups;
    }

    /**
     * Returns a boolean indicating whether the subconcept flag has been fetched
     * @return the boolean
     */
    public boolean isFetchedHasSubs() {
        return fetched_subs;
    }

    /**
     * Returns a boolean indicating whether the superconcept flag has been fetched
     * @return the boolean
     */
    public boolean isFetchedHasSups() {
        return fetched_sups;
    }

    /**
     * Returns the live vector, so additions or removals by the caller change this concept's
     * fetched roles.
     */
    public Vector roles() {
        return roles;
    }

    /**
     * Returns the live vector, so changes by the caller alter this concept's fetched properties.
     */
    public Vector properties() {
        return properties;
    }

}
