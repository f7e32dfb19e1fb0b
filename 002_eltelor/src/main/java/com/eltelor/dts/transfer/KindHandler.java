package com.eltelor.dts.transfer;

/**
 * Handles the kind element.
 */

public class KindHandler extends DTSSaxHandler {

  final static String HANDLER_NAME = "kind";

  public KindHandler() {
    resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd", com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
  }

  /** 
   * called whenever an start tag is reached.
   */
  public void startElement(String namespaceURI, String localName, String qname,
    org.xml.sax.Attributes atts) throws org.xml.sax.SAXException {

    if (localName.equals(HANDLER_NAME)) {
      // Each kind element gets a fresh DTSKindEntry. setReference casts dtsObjectEntry to
      // DTSKindEntry, so it only works after a kind start tag.
      dtsObjectEntry = new DTSKindEntry();
      SaxEntry se = new SaxEntry(localName, dtsObjectEntry, "Start");
      // The entry is pushed before processSelf, so attribute setters called from there already see
      // it.
      stack.push(se);
      processSelf(namespaceURI, localName, qname, atts);
    }
    else {
      delegateEvent(namespaceURI, localName, qname, atts);
    }
  }  

  public void setReference(String value) {
    DTSKindEntry kind = (DTSKindEntry)dtsObjectEntry;
    kind.reference = value;
  }

  public static class DTSKindEntry extends DTSObjectEntry {
    public String reference;
  }

}
