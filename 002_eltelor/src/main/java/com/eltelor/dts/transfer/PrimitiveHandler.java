package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles <code>primitive</code> elements.  This Handler returns the object value as a String; depending on
 * the use, the caller must convert the value accordingly.
 * <p>
 * Primitive handler can be part of recursive calls, so this handler is stack wise.
 */
public class PrimitiveHandler extends DTSSaxHandler {
    static final String HANDLER_NAME = "primitive";
    /**
     * Collects element text across calls, because SAX may split one text node into several
     * characters calls.
     */
    private StringBuffer value = new StringBuffer();


    public PrimitiveHandler() {
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
                com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
    }

    public void characters(char ax[], int i, int j)
            throws SAXException {
        // i is the offset into ax and j the length, not an end index.
        String val = new String(ax, i, j);
        value.append(val);
    }


    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        if (localName.equals(HANDLER_NAME)) {
            SaxEntry se = new SaxEntry(localName, null, "Start");
            stack.push(se);
            processSelf(namespaceURI, localName, qName, attrs);
        } else {
            delegateEvent(namespaceURI, localName, qName, attrs);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        if (localName.equals(HANDLER_NAME)) {

            // The start entry stays on the stack with the text as a String, for the enclosing
            // handler to pop.
            SaxEntry se = (SaxEntry) stack.peek();
            String toBeReturned=value.toString();
            se.value = toBeReturned;

            se.mode="End";
            // Cleared so the next primitive element starts empty.
            value.setLength(0);
        } else {
            DTSSaxHandler delegatedHandler = DTSHandlerFactory.getHandler(localName);
            delegatedHandler.endElement(namespaceURI, localName, qName);
        }

    }
}
