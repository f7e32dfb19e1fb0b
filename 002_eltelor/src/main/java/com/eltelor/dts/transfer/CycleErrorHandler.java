/*
 * Builds classifier cycle errors from a SAX stream. A cycleError element's attributes reach
 * setters reflectively, and its children go to handlers from DTSHandlerFactory. Those handlers
 * leave a concept and an optional role type on the stack shared by all DTSSaxHandler instances.
 * Each closing cycleError turns them into a ClassifyCycleError that is pushed back on that stack,
 * and the closing cycleErrors gathers the stacked errors into an array that getObject returns.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.classifier.ClassifyCycleError;
import com.eltelor.dts.client.concept.OntylogConcept;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CycleErrorHandler extends DTSSaxHandler {							
    static final String HANDLER_NAME = "cycleError";
	/**
	 * Set through setValue when the attribute cycleNo reaches setCycleNo, and read when that
	 * cycleError closes.
	 */
	private int cycleNo;

	// registers the DTDs used by cycle error results.
	public CycleErrorHandler() {	
		// resolver already holds the common DTDs from the super constructor, and these calls add
		// to that catalog.
		handlerName = HANDLER_NAME;
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", 
							com.eltelor.dts.dtd.common.DTD.class, 
							"kind.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd",
							com.eltelor.dts.dtd.common.DTD.class,
							"roletype.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
							com.eltelor.dts.dtd.common.DTD.class,
							"dtsconcept.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/result/classifyresult.dtd",
							com.eltelor.dts.dtd.result.DTD.class,
							"classifyresult.dtd");
							 
	}

	// initialization performed before parsing starts
	protected void init() {		
	}

	// processes the own attributes and delegates all other elements
	// to other handlers.
	public void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		if (localName.equals(CycleErrorHandler.HANDLER_NAME)) {
			processSelf(uri, localName, qName, attributes);											
		} else {
			delegateEvent(uri, localName, qName, attributes);			
		}
	}

	// called after the sub-elements of a cycle error are parsed.
	public void endElement(String uri, String localName, String qName) throws SAXException {		
	
		super.endElement(uri, localName, qName);
		int size = stack.size();
		SaxEntry entry = null;
		// take all the obtained results from stack
		DTSRoleType roleType = null;
		if (localName.equals(CycleErrorHandler.HANDLER_NAME)) {
			// get the role type
			entry = (SaxEntry) stack.pop();
			// With a stack ending [concept, roleType], the first pop is the role type and a second
			// pop gives the concept; with only [concept], that first entry is the parent and
			// roleType stays null.
			if (entry.value instanceof DTSRoleType) {
				roleType = (DTSRoleType) entry.value;
			}			
			// if role type exsits
			if (roleType != null) {
				entry = (SaxEntry) stack.pop();
			}
			// parent
			OntylogConcept parent = (OntylogConcept) entry.value;
			// cycle error
			targetObject = new ClassifyCycleError(cycleNo, parent, roleType);
			// The error itself, not a SaxEntry, is pushed, which the casts in the cycleErrors
			// branch rely on.
			stack.push(targetObject);										
		} else if (localName.equals("cycleErrors")) {
			// size was taken before any pop, so the array holds every stack element; filling from
			// the last index keeps document order, e.g. errors A, B, C come back at indexes 0, 1,
			// 2.
			ClassifyCycleError[] cycleErrors = new ClassifyCycleError[size];
			while (size > 0) {				
				cycleErrors[size - 1] = (ClassifyCycleError) stack.pop();				
				size--;								
			}
			targetObject = cycleErrors;
		}		
		else {
			DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
			handler.endElement(uri, localName, qName);
		}		
	}									

	public void setCycleNo(String cycleNo) {		
		// Non-numeric text throws NumberFormatException, which setValue rethrows as
		// IllegalArgumentException.
		this.cycleNo = Integer.parseInt(cycleNo);
	}	
	
	public static Object getObject(String xml) throws XMLException {
		return getObject(xml, CycleErrorHandler.HANDLER_NAME);
	}			
		
	public static void main(String[] args) throws Exception {
		// Reads the file named by the first argument and joins its lines with line breaks.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
		String str = null;
		String xml = "";
		Object conceptObj = null;
		while ((str = reader.readLine()) != null) {			
			xml += str + "\n";
		}
		reader.close();
		System.out.println(xml);
		long tmStart = System.currentTimeMillis();
		conceptObj = CycleErrorHandler.getObject(xml);
		long tmEnd = System.currentTimeMillis();
		ClassifyCycleError[] cycleErrors = (ClassifyCycleError[]) conceptObj;
		for (int i = 0; i < cycleErrors.length; i++) {
			ClassifyCycleError error = cycleErrors[i];
			System.out.println(error.getCycleNumber() + " " + error.getConcept() + " " + error.getRoleType());
		}
	}	
	
}
