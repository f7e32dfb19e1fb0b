/*
 * A Link is an Attribute that also records source and target concept names, and its static
 * factories build Links from server result XML. Each Document overload takes the root element,
 * logs it, and passes it to the matching Element overload. A root tagged NULL yields null, and a
 * LINKS root yields an array built by calling createLink on each child. Any other tag raises
 * DTSException.
 */
package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A typed link from a source concept to a target concept.
 */
public class Link extends Attribute {
  /**
   * Source and target stay empty strings when the two-argument constructor is used.
   */
  private String fConceptSourceName = "";
  private String fConceptTargetName = "";
  static Category cat = Category.getInstance(Link.class.getName());

  public Link(String pName, String pValue) {
    super(pName, pValue);
  } /* End Link( String pName, String pValue ) */

  public Link(String pName, String pValue, String pSourceName, String pTargetName) {
    super(pName, pValue);
    fConceptSourceName = pSourceName;
    fConceptTargetName = pTargetName;
  } /* End Link( String pName, String pValue, String pSourceName, String pTargetName ) */

  protected static Link createLink(Document pResults) throws DTSException {
    Element listElement;

    listElement = pResults.getDocumentElement();
    cat.debug("LINK TYPE: " + listElement.getNodeValue());

    return createLink(listElement);
  } /* End createLink( Document Results ) */

  protected static Link createLink(Element linkElement) throws DTSException {
    String tagType;
    String linkType;
    String conceptSource;
    String conceptTarget;

    // Upper-casing the tag makes the match ignore case, so "link", "Link" and "LINK" are all
    // accepted.
    tagType = linkElement.getTagName().toUpperCase();
    if (tagType.equals("NULL"))
      return (null);
    else if (tagType.equals("LINK")) {
      // Children are read by position: the first child's text is the source, the second is the
      // link type and the third is the target. The first node inside each of these children holds
      // the value.
      conceptSource = linkElement.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
      linkType = linkElement.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
      conceptTarget = linkElement.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
      // The link type becomes the attribute name, and the attribute value is left empty.
      return (new Link(linkType, "", conceptSource, conceptTarget));
    }
    else
      throw new DTSException("Expected a Link tag");
  } /* End createLink( Element LinkElement ) */

  protected static Link[] createLinks(Document pResults) throws DTSException {
    Element listElement;

    listElement = pResults.getDocumentElement();
    cat.debug("LINKS: " + listElement.getNodeValue());

    return createLinks(listElement);
  } /* End createLinks( Document Results ) */

  protected static Link[] createLinks(Element linkElementList) throws DTSException {
    String tagType;
    int i;
    int numLinks;

    tagType = linkElementList.getTagName().toUpperCase();
    if (tagType.equals("NULL"))
      return (null);
    else if (tagType.equals("LINKS")) {
      // The array has one slot per child node, and each child is cast to Element before it is
      // parsed. A child tagged NULL leaves a null entry in its slot.
      numLinks = linkElementList.getChildNodes().getLength();
      Link[] linkList = new Link[numLinks];

      for (i = 0; i < numLinks; i++)
        linkList[i] = createLink((Element)linkElementList.getChildNodes().item(i));

      return linkList;
    }
    else
      throw new DTSException("Expected a Links tag");
  } /* End createLinks( Element LinkElementList ) */

  public String getConceptSourceName() {
    return fConceptSourceName;
  }
  public String getConceptTargetName() {
    return fConceptTargetName;
  }

  public void setConceptSourceName(String pConceptSourceName) {
    fConceptSourceName = pConceptSourceName;
  }
  public void setConceptTargetName(String pConceptTargetName) {
    fConceptTargetName = pConceptTargetName;
  }

}
