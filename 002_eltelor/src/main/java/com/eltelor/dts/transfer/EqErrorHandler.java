package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.classifier.ClassifyEquivError;
import com.eltelor.dts.client.concept.OntylogConcept;

import org.xml.sax.SAXException;

/**
 * Builds ClassifyEquivError objects from eqError elements.
 */
public class EqErrorHandler extends DTSSaxHandler {

  final static String HANDLER_NAME = "eqError";

  public EqErrorHandler() {
    handlerName = HANDLER_NAME;

    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", com.eltelor.dts.dtd.common.DTD.class, "kind.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd", com.eltelor.dts.dtd.common.DTD.class, "roletype.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd", com.eltelor.dts.dtd.common.DTD.class, "dtsconcept.dtd");
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/classifyresult.dtd", com.eltelor.dts.dtd.result.DTD.class,
      "classifyresult.dtd");
  }

  protected void init() {
  }

  public void startElement(String namespaceURI, String localName, String qname,
    org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {

    // Only eqError is built here. Every other element, including the concept elements, goes
    // through delegateEvent.
    if (localName.equals(HANDLER_NAME)) {
      processSelf(namespaceURI, localName, qname, atts);
    }
    else {
      delegateEvent(namespaceURI, localName, qname, atts);
    }
  }

  /** 
   * called whenever an end tag is reached.
   * @param name - name of the element that has ended.
   */
  public void endElement(String namespaceURI, String localName, String name)
    throws SAXException {
      
    super.endElement(namespaceURI, localName, name);

    // Size is read after super.endElement. On eqErrors, every entry left on the stack is taken as
    // one ClassifyEquivError.
    int size = stack.size();

    if (localName.equals(HANDLER_NAME)) {
      //the top two stack entries hold the two equivalent concepts, pop them
      OntylogConcept concept2 = (OntylogConcept)
         ((SaxEntry)stack.pop()).value;
      OntylogConcept concept1 = (OntylogConcept)
         ((SaxEntry)stack.pop()).value;

      //create the error for the concept pair
      //and push it back on the stack
      targetObject = new com.eltelor.dts.client.classifier.ClassifyEquivError(concept1, concept2);
      // The error replaces the two concepts on the stack, so eqErrors later finds one entry per
      // error.
      stack.push(targetObject);
    }
    else if (localName.equals("eqErrors")) {
      ClassifyEquivError[] uciArray =
        new ClassifyEquivError[size];
      // The array is filled from its last slot so document order is kept. With errors A, B and C
      // pushed, size is 3: C goes to [2], B to [1], A to [0].
      while(--size >= 0) {
        uciArray[size] = (ClassifyEquivError)stack.pop();
      }
      targetObject = uciArray;
    }
    else {
      // Other end tags go to the handler that DTSHandlerFactory returns for that element name.
      DTSHandlerFactory.getHandler(localName).endElement(namespaceURI, localName, name);
    }
  }

  public static Object getObject(String xmlString) throws XMLException {
    return getObject(xmlString, HANDLER_NAME);
  }

  public static void main(String[] args) throws Exception {
    java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(args[0])));
    String str = "";
    String tmp = null;
    while((tmp = br.readLine()) != null) {
      str += tmp + "\n";
    }
    br.close();
    System.out.println(str);
    long now = System.currentTimeMillis();
    Object obj = getObject(str);
    long now2 = System.currentTimeMillis();
    ClassifyEquivError[] ul = (ClassifyEquivError[])obj;
    for (int i = 0; i < ul.length; i++) {
      ClassifyEquivError x = ul[i];
      System.out.println(x.getConcept1() + " " + x.getConcept2());
    }
  }

}
