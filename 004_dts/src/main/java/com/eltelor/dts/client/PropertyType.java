package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * A PropertyType is an enumerated value that defines
 * the character of the defining attributes of a Concept.
 * <p>
 * Each Concept has a PropertyType and can have a number
 * of attributes that provide additional details about the Concept.
 * The attributes available to a Concept are defined by
 * the PropertyType of the Concept.  The attributes of a PropertyType
 * are defined recursively as a PropertyType itself, and as such the
 * PropertyType also has attributes that define its structure.
 * <p>
 * LocalPropertyType and RoleType objects play a similar role in defining
 * the character of Concept attributes, and they themselves have attributes
 * defined by LocalPropertyTypes and RoleTypes.
 *
 * @see LocalPropertyType
 * @see RoleType
 */

public class PropertyType extends Form {
    /**
     * Logger for the DOM builders below; each logs the root before parsing.
     */
    private static Category cat = Category.getInstance(PropertyType.class.getName());

    private PropertyType(String name, String code, String label) {
	super(name, code, label);
    }


    static PropertyType createPropertyType(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("PROPERTY TYPE: " + elem.getNodeValue());

	return createPropertyType(elem);
    }


    /**
     * Builds one type from its element. The tag is matched case-insensitively, and a NULL tag
     * yields null rather than an error.
     */
    static PropertyType createPropertyType(Element elem) throws DTSException {

	String tag = elem.getTagName();
	tag = tag.toUpperCase();

	if (tag.equals("NULL")) {
	    return null;
	} else if (tag.equals("PROPERTYTYPE")) {
	    // construct a new PropertyType object
	    String name = elem.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
	    // Children are read by position: name, code and label at indexes 0, 1 and 2, each holding
	    // one text node. Whitespace nodes between them would shift the indexes.
	    String code = elem.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
	    String label = elem.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
	    return new PropertyType(name, code, label);
	} else {
	    throw new DTSException("Expected a propertyType tag");
	}

    }


    static PropertyType[] createPropertyTypes(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("PROPERTY TYPES: " + elem.getNodeValue());

	return createPropertyTypes(elem);

    }

    /**
     * A NULL tag yields an empty array, never null, so callers can loop without a check.
     */
    static PropertyType[] createPropertyTypes(Element elem) throws DTSException {

	String tag = elem.getTagName();
	tag = tag.toUpperCase();

	if (tag.equals("NULL")) {
	    return new PropertyType[0];
	} else if (tag.equals("PROPERTYTYPES")) {
	    int length = elem.getChildNodes().getLength();
	    // One slot per child node, so every child must be an element; a text node fails the cast
	    // below.
	    PropertyType[] result = new PropertyType[length];

	    // construct a new PropertyType object for each value
	    for (int i = 0; i < length; i++) {
		Element propertyTypeElem = (Element)elem.getChildNodes().item(i);
		result[i] = createPropertyType(propertyTypeElem);
	    }
	    return result;
	} else {
	    throw new DTSException("Expected a propertyTypes tag");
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

    static Class propertyTypeClass;

}
