package com.eltelor.dts.transfer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Pushes a START entry holding the name, id, code and namespace id of each subconcept element;
 * OntylogConceptHandler turns it into an OntylogConcept.
 */
public class SubconceptHandler extends DTSSaxHandler {
	static final String HANDLER_NAME = "subconcept";

	/** the element this handler reads */
	private final String element;

	public SubconceptHandler() {
		this(HANDLER_NAME);
	}

	SubconceptHandler(String element) {
		this.element = element;
		resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
							com.eltelor.dts.dtd.result.DTD.class, "dtsconceptresult.dtd");
	}

	public void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		if (localName.equals(element)) {
			dtsObjectEntry = new DTSObjectEntry();
			stack.push(new SaxEntry(localName, dtsObjectEntry, START));
			processSelf(uri, localName, qName, attributes);
		} else {
			delegateEvent(uri, localName, qName, attributes);
		}
	}
}
