package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * A LocalPropertyType is an enumerated value that defines
 * the character of the defining attributes of a Property.
 * <p>
 * Each Concept is said to have a PropertyType and can have a number
 * of attributes that provide additional details about the Concept.
 * The attributes available to a Concept's LocalProperty is defined
 * by the LocalPropertyType in the manner described for PropertyType objects.
 *
 * @see PropertyType
 */

public class LocalPropertyType extends Form {
    /**
     * Logger for the DOM builders below; each logs the root before parsing.
     */
    private static Category cat = Category.getInstance(LocalPropertyType.class.getName());

    private LocalPropertyType(String name, String code, String label) {
	super(name, code, label);
    }


    static LocalPropertyType createLocalPropertyType(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("LOCAL PROPERTY TYPE: " + elem.getTextContent());

	return createLocalPropertyType(elem);
    }


    /**
     * Builds one type from its element. The tag is matched case-insensitively, and a NULL tag
     * yields null rather than an error.
     */
    static LocalPropertyType createLocalPropertyType(Element elem) throws DTSException {

	String tag = elem.getTagName();
	tag = tag.toUpperCase();

	if (tag.equals("NULL")) {
	    return null;
	} else if (tag.equals("LOCALPROPERTYTYPE")) {
	    // construct a new LocalPropertyType object
	    String name = elem.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
	    // Children are read by position: name, code and label at indexes 0, 1 and 2, each holding
	    // one text node. Whitespace nodes between them would shift the indexes.
	    String code = elem.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
	    String label = elem.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
	    return new LocalPropertyType(name, code, label);
	} else {
	    throw new DTSException("Expected a localPropertyType tag");
	}

    }


    static LocalPropertyType[] createLocalPropertyTypes(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("LOCAL PROPERTY TYPES: " + elem.getNodeValue());

	return createLocalPropertyTypes(elem);

    }

    /**
     * A NULL tag yields an empty array, never null, so callers can loop without a check.
     */
    static LocalPropertyType[] createLocalPropertyTypes(Element elem) throws DTSException {

	String tag = elem.getTagName();
	tag = tag.toUpperCase();

	if (tag.equals("NULL")) {
	    return new LocalPropertyType[0];
	} else if (tag.equals("LOCALPROPERTYTYPES")) {
	    int length = elem.getChildNodes().getLength();
	    // One slot per child node, so every child must be an element; a text node fails the cast
	    // below.
	    LocalPropertyType[] result = new LocalPropertyType[length];

	    // construct a new LocalPropertyType object for each value
	    for (int i = 0; i < length; i++) {
		Element localPropertyTypeElem = (Element)elem.getChildNodes().item(i);
		result[i] = createLocalPropertyType(localPropertyTypeElem);
	    }
	    return result;
	} else {
	    throw new DTSException("Expected a LocalPropertyTypes tag");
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

    static Class localPropertyTypeClass;


}
