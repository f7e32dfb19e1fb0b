package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Pushes a START entry holding the name, id, code and namespace id of each superconcept element;
 * OntylogConceptHandler turns it into an OntylogConcept.
 */
public class SuperconceptHandler extends DTSSaxHandler {
	static final String HANDLER_NAME = "superconcept";

	public SuperconceptHandler() {
		resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
							com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
	}

	public void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		if (localName.equals(HANDLER_NAME)) {
			dtsObjectEntry = new DTSObjectEntry();
			stack.push(new SaxEntry(localName, dtsObjectEntry, START));
			processSelf(uri, localName, qName, attributes);
		} else {
			delegateEvent(uri, localName, qName, attributes);
		}
	}
}
