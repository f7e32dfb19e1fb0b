package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IndexType extends Form {

  /**
   * The class object is looked up once and cached in indexTypeClass. Its name becomes the logger
   * name.
   */
  private static Category cat = Category.getInstance((IndexType.indexTypeClass == null? (IndexType.indexTypeClass = classForName("com.eltelor.dts.client.IndexType")) : IndexType.indexTypeClass).getName());
  /**
   * Construct an index type
   *
   *@param  code    The code of the index type
   *@param  name    The name of the index type
   */
  private IndexType(String code, String name) {
    // An INDEXTYPE element carries only a code and a name, so the description is passed as empty.
    super(code, name, "");
  }


  /**
   *  Create an index type from the XML document.
   *
   *@param  doc                The document to process
   *@return                    The index type described in the XML
   *      document
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static IndexType createIndexType(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("INDEX TYPE: "  + root.getNodeValue());
    return createIndexType(root);
  }


  /**
   *  Create an index type from the XML element.
   *
   *@param  e                  The node to process
   *@return                    The index type described in the XML
   *      node, or null for a NULL tag
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static IndexType createIndexType(Element e) throws DTSException {
    // The tag is upper-cased before the comparisons, so "IndexType" and "indextype" match as well
    // as "INDEXTYPE".
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      return null;
    }
    else {
      if(rootName.equals("INDEXTYPE")) {
        // Children are read by position. Child 0 holds the code and child 1 the name, each as its
        // first child node. Any extra node before them, such as whitespace text, shifts these
        // positions.
        String code = e.getChildNodes().item(0).getChildNodes().item(0).getNodeValue();
        String name = e.getChildNodes().item(1).getChildNodes().item(0).getNodeValue();
        return new IndexType(code, name);
      }
    else {
        throw new DTSException("Expected a IndexType tag" );
      }
    }
  }


  /**
   *  Create an array of index types from the XML document.
   *
   *@param  doc                The document to process
   *@return                    The array of index types described in the XML
   *      document
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static IndexType[] createIndexTypes(Document doc) throws DTSException {
    Element root = doc.getDocumentElement();
    cat.debug("INDEX TYPES: "  + root.getNodeValue());
    return createIndexTypes(root);
  }


  /**
   *  Create an array of index types from the XML element.
   *
   *@param  e                  The node to process
   *@return                    The array of index types described in the XML
   *      node
   *@exception  DTSException  If an unexpected XML tag is encountered
   */
  static IndexType[] createIndexTypes(Element e) throws DTSException {
    String rootName = e.getTagName().toUpperCase();
    if(rootName.equals("NULL")) {
      // A NULL tag gives an empty array, never null.
      return (new IndexType[0]);
    }
    else {
      if(rootName.equals("INDEXTYPES")) {
        int size = e.getChildNodes().getLength();
        IndexType[] it = new IndexType[size];
        for (int i=0; i<size; i++) {
          // Every child must be an Element, or the cast throws ClassCastException. A NULL child
          // leaves a null entry rather than shortening the array.
          it[i] = createIndexType((Element)e.getChildNodes().item(i));
        }
        return it;
      } else {
        throw new DTSException("Expected a IndexTypes tag" );
      }
    }
  }

  /**
   *  Cached class object, used for the logger name.
   */
  static Class indexTypeClass;

  /**
   *   Shortcut for handling the exception required to use Class.forName
   *
   *@param  className  The fully qualified name of the class
   *@return            The class object
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      // Turns the checked exception into an Error, so the static logger initializer can call this
      // without a try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
