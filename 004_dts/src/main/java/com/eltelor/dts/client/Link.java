package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Link extends Attribute {

  /**
   * The class object is looked up once and cached in linkClass. Its name becomes the logger name.
   */
  static Category cat = Category.getInstance((Link.linkClass == null? (Link.linkClass = classForName("com.eltelor.dts.client.Link")) : Link.linkClass).getName());

  /**
   * The source name for this link; defaults to the empty value.
   */
  private String fConceptSourceName = "";
  /**
   * The target name for this link; defaults to the empty value.
   */
  private String fConceptTargetName = "";

  /**
   *  Builds an instance of this class with a specified
   *  link type and link value.  The source and target names are initialized
   *  to the empty value.
   *
   *@param  ltype  the link type
   *@param  lval   the link value
   */
  public Link(String ltype, String lval) {
    super(ltype, lval);
  }

  /**
   *  Builds an instance of this class with a specified
   *  link type and link value, as well as link source and target names.
   *
   *@param  ltype  the link type
   *@param  lval   the link value
   *@param  src    name of the concept on the source end point of this link
   *@param  trg    name of the concept on the target end point of this link
   */
  public Link(String ltype, String lval, String src, String trg) {
    super(ltype, lval);
    fConceptSourceName = src;
    fConceptTargetName = trg;
  }

  /**
   * Set the name for the source concept for this link.
   *
   * @param name the new name.
   */
  public void setConceptSourceName (String name) {
    fConceptSourceName = name;
  }


  /**
   * Get the name for the source concept for this link.
   *
   * @return the name for the source concept for this link.
   */
  public String getConceptSourceName () {
    return fConceptSourceName;
  }

  /**
   * Set the name for the target concept for this link.
   *
   * @param name the new name.
   */
  public void setConceptTargetName (String name) {
    fConceptTargetName = name;
  }


  /**
   * Get the name for the target concept for this link.
   *
   * @return the name for the target concept for this link.
   */
  public String getConceptTargetName () {
    return fConceptTargetName;
  }

  /**
   *  Create an link from the XML document.
   *
   *@param  doc  the XML document with the Link as root element
   *@return      the link described in the XML
   */
  protected static Link createLink(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("LINK TYPE: "  + root.getNodeValue());
    return createLink(root);
  }


  /**
   *  Create an link from the XML element.
   *
   *@param  e  the XML element
   *@return    The link described in the XML element
   */
  protected static Link createLink(Element e) throws DTSException {
    // The tag is upper-cased before the comparisons, so any letter case of "Link" matches.
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag yields null, which createLinks stores as a null array entry.
      return null;
    }
    else {
      if(rootName.equals("LINK")) {
        // Children are read by position. Child 0 is the source concept name, child 1 the link name
        // and child 2 the target concept name, each taken from its first child node. All three
        // must be present in this order.
        String conceptSourceName = e.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
        String name = e.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
        String conceptTargetName = e.getChildNodes().item(2).getChildNodes().item(0).getNodeValue();
        // The link name becomes the attribute's type. The value is always empty, since no value is
        // read from a LINK element.
        return new Link(name, "", conceptSourceName, conceptTargetName);
      }
    else {
        throw new DTSException("Expected a Link tag" );
      }
    }
  }


  /**
   *  Create an array of links from the XML document.
   *
   *@param  doc  the XML document with the Links as root element
   *@return      the array of links described in the XML
   */
  protected static Link[] createLinks(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("LINKS: "  + root.getNodeValue());
    return createLinks(root);
  }


  /**
   *  Create an array of links from the XML element.
   *
   *@param  e  the XML element
   *@return    The array of Links described in the XML element
   */
  protected static Link[] createLinks(Element e) throws DTSException {
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag gives an empty array, never null.
      return (new Link[0]);
    }
    else {
      if(rootName.equals("LINKS")) {
        int size = e.getChildNodes().getLength();
        Link[] l = new Link[size];
        for (int i=0; i<size; i++) {
          // Every child must be an Element, or the cast throws ClassCastException.
          l[i] = createLink((Element)e.getChildNodes().item(i));
        }
        return l;
      } else {
        throw new DTSException("Expected a Links tag" );
      }
    }
  }


  /**
   * Filled in by the initializer of cat on first use.
   */
  static Class linkClass;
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
