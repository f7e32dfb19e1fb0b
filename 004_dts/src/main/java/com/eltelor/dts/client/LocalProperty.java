package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LocalProperty extends Attribute {

  /**
   * The class object is looked up once and cached in localPropertyClass. Its name becomes the
   * logger name.
   */
  private static Category cat = Category.getInstance((LocalProperty.localPropertyClass == null? (LocalProperty.localPropertyClass = classForName("com.eltelor.dts.client.LocalProperty")) : LocalProperty.localPropertyClass).getName());

  /**
   * Construct a Local property
   *
   *@param  name The name of the local property
   *@param  value The value of the local property
   */
  private LocalProperty(String name, String value) {
    super(name, value);
  }


  /**
   *  Create a local property from the XML document.
   *
   *@param  doc                The document to process
   *@return                    The local property described in the XML
   */
  static LocalProperty createLocalProperty(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("LOCAL PROPERTY: "  + root.getNodeValue());
    return createLocalProperty(root);
  }


  /**
   *  Create a local property from the XML element.
   *
   *@param  e                  The element to process
   *@return                    The local property described in the XML
   *      node, or null for a NULL tag
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static LocalProperty createLocalProperty(Element e) throws DTSException {
    // The tag is upper-cased before the comparisons, so any letter case of "LocalProperty"
    // matches.
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag yields null, which createLocalProperties stores as a null array entry.
      return null;
    }
    else {
      if(rootName.equals("LOCALPROPERTY")) {
        // Children are read by position. Child 0 is the name and child 1 the value, each from its
        // first child node. A value element with no child node cannot be read here.
        String name = e.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
        String value = e.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
        return new LocalProperty(name, value);
      }
    else {
        throw new DTSException("Expected a LocalProperty tag" );
      }
    }
  }


  /**
   *  Create an array of local properties from the XML document.
   *
   *@param  doc                The document to process
   *@return                    The array of local properties described in the XML
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static LocalProperty[] createLocalProperties(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("LOCALPROPERTIES: "  + root.getNodeValue());
    return createLocalProperties(root);
  }


  /**
   *  Create an array of local properties from the XML element.
   *
   *@param  e                  The node to process
   *@return                    The array of local properties described in the XML
   *      node
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static LocalProperty[] createLocalProperties(Element e) throws DTSException {
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag gives an empty array, never null.
      return (new LocalProperty[0]);
    }
    else {
      if(rootName.equals("LOCALPROPERTIES")) {
        int size = e.getChildNodes().getLength();
        LocalProperty[] lp = new LocalProperty[size];
        for (int i=0; i<size; i++) {
          // Every child must be an Element, or the cast throws ClassCastException.
          lp[i] = createLocalProperty((Element)e.getChildNodes().item(i));
        }
        return lp;
      } else {
        throw new DTSException("Expected a LocalProperties tag" );
      }
    }
  }

  /**
   *  Cached class object, used for the logger name.
   */
  static Class localPropertyClass;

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
