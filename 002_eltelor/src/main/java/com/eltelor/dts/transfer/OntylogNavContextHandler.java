/*
 * Turns a navContext XML element into an OntylogNavContext made of a focus concept, its direct
 * superconcepts and its direct subconcepts. The constructor registers the DTD URLs the document
 * may reference. startElement pushes a Start entry only for navContext and passes every other
 * element to delegateEvent. endElement hands other elements' ends to the handler that
 * DTSHandlerFactory returns for their name. When navContext closes, three entries are popped from
 * the shared stack and combined, and the result is written into the entry left on top.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogNavContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds an <code>OntylogNavContext</code> from a <code>navContext</code> element.
 */
public class OntylogNavContextHandler extends DTSSaxHandler {
    /**
     * Element name this handler claims; startElement and endElement compare localName against it,
     * and getObject passes it on to the shared parse.
     */
    static final String HANDLER_NAME = "navContext";

    public OntylogNavContextHandler() {
        handlerName = HANDLER_NAME;

        // Each call pairs a DTD URL that the XML may name with a class and a resource file name in
        // the resolver's catalog.
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/navresult.dtd",
                com.eltelor.dts.dtd.result.DTD.class, "navresult.dtd");

        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd",
                com.eltelor.dts.dtd.common.DTD.class, "property.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd",
                com.eltelor.dts.dtd.common.DTD.class, "roletype.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
                com.eltelor.dts.dtd.common.DTD.class, "dtsconcept.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd",
                com.eltelor.dts.dtd.common.DTD.class, "associationtype.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
                com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");

        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/term.dtd", com.eltelor.dts.dtd.common.DTD.class, "term.dtd");
    }

    protected void init() {
    }

    public void characters(char ax[], int i, int j)
            throws SAXException {
        // Character data is not buffered here; it all goes to currentHandler, so text inside
        // nested elements reaches whichever handler is current.
        currentHandler.characters(ax, i, j);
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
        // The three pops need exactly a subs array, a sups array and a focus concept on top of the
        // stack, in that order from the top; any other value type makes the casts throw
        // ClassCastException.
        if (localName.equals(HANDLER_NAME)) {

            // entries come off the stack in reverse order: subs, sups, focus
            OntylogConcept[] direcctSubArray = (OntylogConcept[]) ((SaxEntry) stack.pop()).value;
            OntylogConcept[] directSupArray = (OntylogConcept[]) ((SaxEntry) stack.pop()).value;
            OntylogConcept focus = (OntylogConcept) ((SaxEntry) stack.pop()).value;

            targetObject = new OntylogNavContext(focus, directSupArray, direcctSubArray);

            ((SaxEntry) stack.peek()).value = targetObject;
        } else {

            // Ends of child elements go to the handler DTSHandlerFactory returns for that name, so
            // that handler can finish its own entry.
            DTSSaxHandler delegatedHandler = DTSHandlerFactory.getHandler(localName);

            delegatedHandler.endElement(namespaceURI, localName, qName);
        }

    }

    /**
     * Parses the whole XML string, passing navContext as the handler name.
     */
    public static Object getObject(String completeXmlString) throws XMLException {
        return getObject(completeXmlString, HANDLER_NAME);
    }


    public static void main(String args[]) throws Exception {
        // Command-line check: reads the file named by the first argument, prints its text, parses
        // it, then prints each direct sub, each direct sup and finally the focus concept.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
        String valBack = "", str;
        Object obj = null;
        try {
            while ((str = in.readLine()) != null) {
                // Lines are joined with a line break, so text spanning lines keeps its separator.
                valBack += str + "\n";
            }
        } finally {
            in.close();
        }
        System.out.println(valBack);

        OntylogNavContext odr = (OntylogNavContext) getObject(valBack);
        OntylogConcept[] subs = odr.getDirectSubs();
        for(int i = 0; i < subs.length;i++){
            System.out.println("Subs: "+subs[i]);
        }
        OntylogConcept[] sups = odr.getDirectSups();
        for(int i = 0; i < sups.length;i++){
            System.out.println("Sups: "+sups[i]);
        }
        OntylogConceptHandler.printConcept(odr.getFocus());


    }
}
