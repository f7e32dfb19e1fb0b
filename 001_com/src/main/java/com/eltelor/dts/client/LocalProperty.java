/*
 * Local properties are Attributes that hold a name and value attached directly to a concept, built
 * from server result XML by static factories. The Document overloads log the root element and
 * delegate to the Element overloads. A LOCALPROPERTIES root becomes an array with one entry per
 * child, each parsed by createLocalProperty. A root tagged NULL yields null, and an unexpected tag
 * raises DTSException.
 */
package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class allows the user to find an attribute associated directly with a concept.
 */
public class LocalProperty extends Attribute {
  static Category cat = Category.getInstance(LocalProperty.class.getName());

  public LocalProperty(String pName, String pValue) {
    super(pName, pValue);
  } /* End LocalProperty( String pName, String pValue ) */

  protected static LocalProperty[] createLocalProperties(Document pResults) throws DTSException {
    Element lpListElement;

    lpListElement = pResults.getDocumentElement();
    cat.debug("LOCALPROPERTIES: " + lpListElement.getNodeValue());

    return createLocalProperties(lpListElement);
  } /* End createLocalProperties( Document Results ) */

  protected static LocalProperty[] createLocalProperties(Element lpElementList) throws DTSException {
    String tagType;
    int i;
    int numLPProperties;

    // The tag is upper-cased before comparison, so matching ignores case.
    tagType = lpElementList.getTagName().toUpperCase();
    if (tagType.equals("NULL"))
      return (null);
    else if (tagType.equals("LOCALPROPERTIES")) {
      // The array length equals the child node count, and each child is cast to Element before
      // parsing. A child tagged NULL yields a null entry, so callers may see null slots inside a
      // non-null array.
      numLPProperties = lpElementList.getChildNodes().getLength();
      LocalProperty[] lpList = new LocalProperty[numLPProperties];

      for (i = 0; i < numLPProperties; i++)
        lpList[i] = createLocalProperty((Element)lpElementList.getChildNodes().item(i));

      return lpList;
    }
    else
      throw new DTSException("Expected a LocalProperties tag");
  } /* End createLocalProperties( Element LocalPropertyList ) */

  protected static LocalProperty createLocalProperty(Document pResults) throws DTSException {
    Element lpElement;

    lpElement = pResults.getDocumentElement();
    cat.debug("LOCAL PROPERTY: " + lpElement.getNodeValue());

    return createLocalProperty(lpElement);
  } /* End createLocalProperty( Document Results ) */

  protected static LocalProperty createLocalProperty(Element lpElement) throws DTSException {
    String tagType;
    String name;
    String value;

    // A single property uses the same NULL and case-insensitive tag rules as the list form.
    tagType = lpElement.getTagName().toUpperCase();
    if (tagType.equals("NULL"))
      return (null);
    else if (tagType.equals("LOCALPROPERTY")) {
      // The name comes from the first child and the value from the second, each read from the
      // first node inside that child, so their order in the XML matters.
      name = lpElement.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
      value = lpElement.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();

      return (new LocalProperty(name, value));
    }
    else
      throw new DTSException("Expected a LocalProperty tag");
  } /* End createLocalProperty( Element LocalProperty ) */
}
