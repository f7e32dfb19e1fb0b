package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * A RoleType is an enumerated value that defines
 * the character of the defining attributes of an inter-Concept
 * relationship, known in the DTS as a Role.
 * <p>
 * The attributes available to a Role are defined by the RoleType of the Role.
 * The attributes of a RoleType are defined, in turn, by LocalPropertyType objects.
 * LocalPropertyType objects also play a similar role in defining the
 * character of Property attributes.
 *
 * @see LocalPropertyType
 * @see PropertyType
 */

public class RoleType extends Form {
    private static Category cat = Category.getInstance(RoleType.class.getName());

    private RoleType(String name, String code, String label) {
	super(name, code, label);
    }


    static RoleType createRoleType(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("ROLE TYPE: " + elem.getNodeValue());

	return createRoleType(elem);
    }


    /**
     * Builds one type from its element. The tag is matched case-insensitively, and a NULL tag
     * yields null, not an error.
     */
    static RoleType createRoleType(Element elem) throws DTSException {

	String tag = elem.getTagName();
	tag = tag.toUpperCase();

	if (tag.equals("NULL")) {
	    return null;
	} else if (tag.equals("ROLETYPE")) {
	    // construct a new RoleType object
	    String name = elem.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
	    // Children are read by position: name, code and label at indexes 0, 1 and 2, each with one
	    // text node. Whitespace nodes would shift them.
	    String code = elem.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
	    String label = elem.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
	    return new RoleType(name, code, label);
	} else {
	    throw new DTSException("Expected a roleType tag");
	}

    }


    static RoleType[] createRoleTypes(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("ROLE TYPES: " + elem.getNodeValue());

	return createRoleTypes(elem);

    }


    /**
     * A NULL tag yields an empty array, never null.
     */
    static RoleType[] createRoleTypes(Element elem) throws DTSException {

	String tag = elem.getTagName();
	tag = tag.toUpperCase();

	if (tag.equals("NULL")) {
	    return new RoleType[0];
	} else if (tag.equals("ROLETYPES")) {
	    int length = elem.getChildNodes().getLength();
	    // One slot per child node, so every child must be an element; a text node fails the cast
	    // below.
	    RoleType[] result = new RoleType[length];

	    // construct a new RoleType object for each value
	    for (int i = 0; i < length; i++) {
		Element roleTypeElem = (Element)elem.getChildNodes().item(i);
		result[i] = createRoleType(roleTypeElem);
	    }
	    return result;
	} else {
	    throw new DTSException("Expected a roleTypes tag");
	}
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so callers need not declare
     * it.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class roleTypeClass;

}
