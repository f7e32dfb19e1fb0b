package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LinkType extends Form {

  /**
   * The class object is looked up once and cached in linkTypeClass. Its name becomes the logger
   * name.
   */
  private static Category cat = Category.getInstance((LinkType.linkTypeClass == null? (LinkType.linkTypeClass = classForName("com.eltelor.dts.client.LinkType")) : LinkType.linkTypeClass).getName());
  /**
   * Construct a link type
   *
   *@param  code    The code of the link type
   *@param  name    The name of the link type
   *@param  description    A description of the link type
   */
  private LinkType(String code, String name, String description) {
    super(code, name, description);
  }


  /**
   *  Create a link type from the XML document.
   *
   *@param  doc                The document to process
   *@return                    The link type described in the XML
   */
  static LinkType createLinkType(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("LINK TYPE: "  + root.getNodeValue());
    return createLinkType(root);
  }


  /**
   *  Create a link type from the XML element.
   *
   *@param  e                  The node to process
   *@return                    The link type described in the XML
   *      node, or null for a NULL tag
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static LinkType createLinkType(Element e) throws DTSException {
    // The tag is upper-cased before the comparisons, so any letter case of "LinkType" matches.
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag yields null, which createLinkTypes stores as a null array entry.
      return null;
    }
    else {
      if(rootName.equals("LINKTYPE")) {
        // Children are read by position. Child 0 is the code, child 1 the name and child 2 the
        // description, each from its first child node. The description element therefore needs a
        // child node of its own.
        String code = e.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
        String name = e.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
        String description = e.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
        return new LinkType(code, name, description);
      }
    else {
        throw new DTSException("Expected a LinkType tag" );
      }
    }
  }


  /**
   *  Create an array of link types from the XML document.
   *
   *@param  doc                The document to process
   *@return                    The array of link types described in the XML
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static LinkType[] createLinkTypes(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("LINK TYPES: "  + root.getNodeValue());
    return createLinkTypes(root);
  }


  /**
   *  Create an array of link types from the XML element.
   *
   *@param  e                  The node to process
   *@return                    The array of link types described in the XML
   *      node
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static LinkType[] createLinkTypes(Element e) throws DTSException {
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag gives an empty array, never null.
      return (new LinkType[0]);
    }
    else {
      if(rootName.equals("LINKTYPES")) {
        int size = e.getChildNodes().getLength();
        LinkType[] lt = new LinkType[size];
        for (int i=0; i<size; i++) {
          // Every child must be an Element, or the cast throws ClassCastException.
          lt[i] = createLinkType((Element)e.getChildNodes().item(i));
        }
        return lt;
      } else {
        throw new DTSException("Expected a LinkTypes tag" );
      }
    }
  }

  /**
   *  Cached class object, used for the logger name.
   */
  static Class linkTypeClass;

  /**
   *   Shortcut for handling the exception required to use Class.forName
   *
   *@param  s  The fully qualified name of the class
   *@return    The class object
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      // Turns the checked exception into an Error, so the static logger initializer can call this
      // without a try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
