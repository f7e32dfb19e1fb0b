/*
 * Holds a focus Concept with its direct super- and sub-Concepts, parsed from a server reply. The
 * Document factory passes its root element to the Element factory, which builds all three parts at
 * once; the getters only read those fields.
 */
package com.eltelor.dts.client;

import org.apache.log4j.Category;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A NavContext provides a template for navigating a Terminology Server Concept associative graph.
 * <p> 
 * Given an input Concept, the NavContext object provides minimal, and highly
 * focused knowledge of that Concept's relationships.
 *
 * @see NavServer
 */

public class NavContext {
    private Concept focus;
    private Concept[] sups;
    private Concept[] subs;
    private static Category cat = Category.getInstance(NavContext.class.getName());

    private NavContext(Concept focus, Concept[] sups, Concept[] subs) {
	this.focus = focus;
	this.sups = sups;
	this.subs = subs;
    }

    
    static NavContext createNavContext(Document doc) throws DTSException {

	Element elem = doc.getDocumentElement();
	cat.debug("NAVCONTEXT: " + elem.getNodeValue());

	return createNavContext(elem);

    }


    static NavContext createNavContext(Element elem) throws DTSException {
	String tag = elem.getTagName();
	tag = tag.toUpperCase();
	// The tag match ignores case, so navContext and NAVCONTEXT both qualify; any other root,
	// including a NULL tag, raises DTSException rather than returning null.
	if (tag.equals("NAVCONTEXT")) {
	    // Child nodes are read by position: 0 is the focus, 1 the supers, 2 the subs.
	    NavContext navContext = new NavContext(Concept.createConcept((Element)elem.getChildNodes().item(0)),
						   Concept.createConcepts((Element)elem.getChildNodes().item(1)),
						   Concept.createConcepts((Element)elem.getChildNodes().item(2)) );
	    return navContext;
	} else {
	    throw new DTSException("Expected a NAVCONTEXT tag");
	}
    }


    public Concept getFocus() {
	return focus;
    }

    
    /**
     * Returns the stored array, not a copy.
     */
    public Concept[] getDirectSups() {
	return sups;
    }


    public Concept[] getDirectSubs() {
	return subs;
    }


    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class navContextClass;

}
