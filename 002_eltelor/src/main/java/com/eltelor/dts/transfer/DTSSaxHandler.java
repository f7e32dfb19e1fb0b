package com.eltelor.dts.transfer;

import com.eltelor.common.xml.BasicResultParser;
import com.eltelor.common.xml.RedirEntityRes;
import com.eltelor.common.xml.XMLException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// base class for xml sax handlers
public abstract class DTSSaxHandler extends BasicResultParser {
	protected RedirEntityRes resolver;
	/**
	 * A single static stack is shared by all handlers, so nested elements handled by different
	 * handlers pass their results through it. The getObject entry points are synchronized on the
	 * class so that their parses do not interleave on it.
	 */
	protected static Stack stack = new Stack();
	protected DTSObjectEntry dtsObjectEntry;
	protected static final String END = "End";
	protected static final String START = "Start";	
	protected String handlerName;
	protected Object targetObject;
	protected DTSSaxHandler currentHandler;
	
	// registers the common DTDs
	public DTSSaxHandler() {
		// Every handler can resolve the common result and qualifier DTDs; subclasses add their
		// own.
		resolver = new RedirEntityRes("http://eltelor.com/dtd/dts/result/commonresult.dtd",
									  com.eltelor.dts.dtd.result.DTD.class,
									  "commonresult.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/qualifier.dtd",
								com.eltelor.dts.dtd.common.DTD.class,
						  		"qualifier.dtd");	
	}	
	
	public DTSSaxHandler(RedirEntityRes resolver) {
		this.resolver = resolver;
	}
	
	// parses a xml string
	public void parse(String xmlStr) throws Exception {
		// Cleared before each parse so that getObject() reflects only this document.
		targetObject = null;
		stack.clear();
		init();
		parseResult(new InputSource(new StringReader(xmlStr)), resolver);
	}	
	
	// is called at the beginning of xml string
	public void startDocument() throws SAXException {
	}
	
	// must be implemented to reset all internal variables
	// to defaults
	public void reset() throws SAXException {
	
	}
	
	// allows to clean up resources after parsing 
	// completed xml document
	public void endDocument() throws SAXException {
		// Empties the shared stack after every document so leftovers never reach the next parse;
		// trimToSize also drops the spare capacity.
		stack.setSize(0);
		stack.trimToSize();
	}
	
	// submits control to other/self handlers
	public void startElement(String uri, String localName,
										  String qName, Attributes attributes) throws SAXException {
		if (!localName.equals(getHandlerName())) {			
			delegateEvent(uri, localName, qName, attributes);
		} else {
			// start self processing
			processSelf(uri, localName, qName, attributes);
		}
	}	
	
	// submits control to other handlers
	protected void delegateEvent(String uri, String localName,
										  String qName, Attributes attributes) throws SAXException {			
		// Elements without a registered handler are ignored, together with their start event.
		currentHandler = DTSHandlerFactory.getHandler(qName);									  	
		if (currentHandler == null) {			
			return;
		}
		handlerName = localName;
		currentHandler.startElement(uri, localName, qName, attributes);
	}
	
	// control to self
	protected void processSelf(String uri, String localName,
										  String qName, Attributes attributes) {
		// Each attribute becomes a setter call; for example id="12" calls setId("12").
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {			
				setValue(attributes.getQName(i), attributes.getValue(i));
			}
		}		
	}

	/**
	 * These setters require dtsObjectEntry to be created before attributes are processed.
	 */
	public void setName(String name) {
		dtsObjectEntry.name = name;
	}
	
	/**
	 * id and namespaceId must be decimal integers.
	 */
	public void setId(String id) {
		dtsObjectEntry.id = Integer.parseInt(id);
	}
	
	public void setCode(String code) {
		dtsObjectEntry.code = code;
	}
	
	public void setNamespaceId(String namespaceId) {
		dtsObjectEntry.namespaceId = Integer.parseInt(namespaceId);
	}
	
	// sets value to the attribute by calling the matching setter
	public void setValue(String qName, String value) {		
		Class[] args = {String.class};
		// For example, "namespaceId" becomes "setNamespaceId". getMethod finds only public setters
		// that take a single String.
		String firstChar = new StringBuffer().append(qName.charAt(0)).toString().toUpperCase();
		String setQName = new StringBuffer().append("set").append(firstChar).append(qName.substring(1)).toString();
		try {			
			Method method = getClass().getMethod(setQName, args);
			method.invoke(this, value);
		} catch (Exception e) {
			// A missing setter or a failure inside one, which is reported as the cause, is
			// rethrown as IllegalArgumentException.
			String errMsg = new StringBuffer().append("Unable to invoke ").append(setQName).append("(").append(value).append(") due to ").append(e.toString()).toString();
			if (e.getCause() != null) {
				errMsg = new StringBuffer().append(errMsg).append(" due to ").append(e.getCause().toString()).toString();
			}
			throw new IllegalArgumentException(errMsg);
		}
	}
	
	// is called after sub-fields of pojo parsed.
	public void endElement(String uri, String localName, String qName) throws SAXException {		
	}
	
	// common public static method to obtain objects
	public static synchronized Object getObject(String xml, String handlerName) throws XMLException {		
		// handlerName selects the root handler, and an unregistered name fails before any parsing.
		DTSSaxHandler handler = DTSHandlerFactory.getHandler(handlerName);
		// if handler does not exist					
		if (handler == null) {
			throw new XMLException(new StringBuffer().append("the handler for ").append(handlerName).append(" is not registered").toString());
		}
		try {
			handler.parse(xml);
			return handler.getObject();						
		} catch (Exception e) {
			// Any parse failure is wrapped in XMLException naming the handler.
			throw new XMLException(new StringBuffer().append("SAXHandler error processing ").append(handler.getHandlerName()).toString(), e);
		}		
	}	
	
	// common public static method to obtain objects
	public static synchronized Object getObject(String xml) throws XMLException {		
		// Without a name, the navContext handler parses the document.
		DTSSaxHandler handler = DTSHandlerFactory.getHandler("navContext");
		try {
			// if handler does not exist					
			if (handler == null) {
				throw new XMLException(new StringBuffer().append("the handler for ").append("navContext").append(" is not registered").toString());
			}
			handler.parse(xml);		
			return handler.getObject();
		} catch (Exception e) {
			throw new XMLException(new StringBuffer().append("SAXHandler error processing ").append(handler.getHandlerName()).toString(), e);
		}		
	}
	
	// returns storage for sax elements
	protected List getStorage() {
		return stack;
	}
	
	// returns object 
	protected Object getObject() {
		return targetObject;
	}
	
	// returns handler name
	protected String getHandlerName() {
		return handlerName;
	}
	
	// removes all elements from storage until 
	// new element with name = fullElName will not occur
	// and specific array of elements will be converted to new object.
	protected void endElements(String fullElName, Object[] objects) {
		// Pops until the entry named fullElName. That entry is reused as the holder of the
		// collected values and pushed back marked END. If no entry has that name, the bottom entry
		// is both collected and reused as the holder.
		List elements = new ArrayList();
		SaxEntry element = (SaxEntry) stack.pop();
		while (true) {
			if (element.name.equals(fullElName)) {
				break;
			}
			// add objects into collection and reverse it				
			elements.add(element.value);
			if (stack.size() <= 0) {
				break;
			}
			element = (SaxEntry) stack.pop();			
		}
		// Pops yield the last child first, so reversing restores document order.
		Collections.reverse(elements);
		// The array's type comes from objects; for example, passing new OntylogConcept[0] gives an
		// OntylogConcept[].
		targetObject = elements.toArray(objects);
		element.value = targetObject;
		element.mode = END;
		stack.push(element);
	}

	// initialization performed before parsing starts
	protected void init() {
	}
	
	public static void main(String[] args) throws Exception {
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
		conceptObj = DTSSaxHandler.getObject(xml);
		long tmEnd = System.currentTimeMillis();		
	}	
	
	// prints out storage with entries
	protected void printStorage() {
		printStorage(stack);
	}
	
	// prints out storage with entries
	protected void printStorage(List storage) {
		Iterator iter = storage.iterator();
		System.out.println("stack: ");	
		while (iter.hasNext()) {
			SaxEntry entry = (SaxEntry) iter.next();
			System.out.print(new StringBuffer().append(entry.mode).append(entry.name).append("-->").toString());
		}
		System.out.println();
	}

	/**
	 * A named stack item whose mode is START while children are collected and END once its value
	 * is complete.
	 */
	static class SaxEntry {
		public SaxEntry(String name, Object value, String mode) {
			this.name = name;
			this.value = value;
			this.mode = mode;
		}		
	
		public String toString() {
			return new StringBuffer().append(mode).append(" ").append(name).append(" ").append(value).toString();
		}
	
		// name of the tag
		public String name;
		// value of the tag
		public Object value;
		// start or end mode
		public String mode;
	}
	
	/**
	 * Mutable holder that the attribute setters fill while an element's start tag is processed.
	 */
	static class DTSObjectEntry {
		
		public String name;
		public int id;
		public String code;
		public int namespaceId;
	}		
}
