/*
 * Turns a navConceptContext SAX stream into a NavChildContext or NavParentContext, shared through
 * the inherited stack and targetObject. startElement keeps the mode attribute and pushes marker
 * entries for the root and for each conceptContext; other elements go to delegated handlers.
 * endElement for a conceptContext pops the entry on top as that context's concept, which must
 * therefore be the last thing pushed inside it. At the root's end all entries above the root
 * marker become the focus followed by the contexts.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.ConceptParent;
import com.eltelor.dts.client.concept.NavChildContext;
import com.eltelor.dts.client.concept.NavParentContext;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogConcept;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a <code>NavChildContext</code> (mode CHILD) or a <code>NavParentContext</code> (mode
 * PARENT) from a <code>navConceptContext</code> element: the focus concept, then a
 * conceptContext per child or parent, whose hasFamily tells whether that concept has children
 * (or parents) of its own.
 */
public class NavContextHandler extends DTSSaxHandler {
    static final String NAV_HANDLER_NAME = "navConceptContext";
    private static final String CONTEXT = "conceptContext";
    /**
     * Read at every context end and at the root end; any value but "CHILD", null included, builds
     * parent objects.
     */
    private String mode;

    public NavContextHandler() {
        handlerName = NAV_HANDLER_NAME;
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/navresult.dtd",
                com.eltelor.dts.dtd.result.DTD.class, "navresult.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
                com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
    }

    public void characters(char ax[], int i, int j) throws SAXException {
        if (currentHandler != null)
            currentHandler.characters(ax, i, j);
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        if (localName.equals(NAV_HANDLER_NAME)) {
            mode = attrs.getValue("mode");
            stack.push(new SaxEntry(localName, null, START));
        } else if (localName.equals(CONTEXT)) {
            // A missing hasFamily attribute gives Boolean.valueOf(null), which is false.
            stack.push(new SaxEntry(localName, Boolean.valueOf(attrs.getValue("hasFamily")), START));
        } else {
            delegateEvent(namespaceURI, localName, qName, attrs);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals(CONTEXT)) {
            // the concept of the context, then the context entry holding hasFamily
            OntylogConcept c = (OntylogConcept) ((SaxEntry) stack.pop()).value;
            SaxEntry context = (SaxEntry) stack.peek();
            // The context entry still holds the Boolean pushed in startElement, so this cast
            // holds.
            boolean family = ((Boolean) context.value).booleanValue();
            if ("CHILD".equals(mode))
                context.value = new ConceptChild(c.getName(), c.getId(), c.getCode(), c.getNamespaceId(), family);
            else
                context.value = new ConceptParent(c.getName(), c.getId(), c.getCode(), c.getNamespaceId(), family);
            NavQuery.copyAttributes(c, (OntylogConcept) context.value);
            context.mode = END;
        } else if (localName.equals(NAV_HANDLER_NAME)) {
            // focus and contexts, in document order
            List items = new ArrayList();
            SaxEntry entry = (SaxEntry) stack.pop();
            while (!entry.name.equals(NAV_HANDLER_NAME)) {
                // Inserting at index 0 undoes the pop order: a stack of root, focus, A, B pops B,
                // A, focus and yields the list focus, A, B.
                items.add(0, entry.value);
                entry = (SaxEntry) stack.pop();
            }
            // The focus is the entry just above the root marker; with no entries at all, remove(0)
            // throws IndexOutOfBoundsException.
            OntylogConcept focus = (OntylogConcept) items.remove(0);
            if ("CHILD".equals(mode))
                targetObject = new NavChildContext(focus, (ConceptChild[]) items.toArray(new ConceptChild[0]));
            else
                targetObject = new NavParentContext(focus, (ConceptParent[]) items.toArray(new ConceptParent[0]));
            entry.value = targetObject;
            entry.mode = END;
            // The root entry goes back onto the stack, now holding the finished result.
            stack.push(entry);
        } else {
            DTSSaxHandler delegatedHandler = DTSHandlerFactory.getHandler(localName);
            // An element with no registered handler is ignored at its end.
            if (delegatedHandler != null)
                delegatedHandler.endElement(namespaceURI, localName, qName);
        }
    }

    public static Object getObject(String completeXmlString) throws XMLException {
        return getObject(completeXmlString, NAV_HANDLER_NAME);
    }
}
