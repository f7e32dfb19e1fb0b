/*
 * Records a definedParent element's identity on the shared stack and passes its children to the
 * handlers registered for their tags.
 */
package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DefinedParentHandler extends DTSSaxHandler {														
    static final String HANDLER_NAME = "definedParent";												
				
	// registers the DTD used by concept results.
	public DefinedParentHandler() {			
		resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
							com.eltelor.dts.dtd.result.DTD.class,
							"dtsconceptresult.dtd");					
	}
	
	// called at the beginning for each element
	public void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		if (localName.equals(DefinedParentHandler.HANDLER_NAME)) {
			// Created before processSelf because the inherited setters such as setName and setId
			// write into dtsObjectEntry; the START entry stays on the stack for later handlers.
			dtsObjectEntry = new DTSObjectEntry();
			SaxEntry entry = new SaxEntry(localName,  
										  dtsObjectEntry, START);
			stack.push(entry);
			// start self processing
			processSelf(uri, localName, qName, attributes);			
		} else {
			delegateEvent(uri, localName, qName, attributes);			
		}
	}
}
