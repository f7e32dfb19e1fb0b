/*
 * Assembles a DTSRole from a definedRole element. Its opening pushes a DefiningRoleEntry on the
 * shared stack, and child elements are parsed by their registered handlers. Its closing pops their
 * four results, fills the entry and builds the role in targetObject.
 */
package com.eltelor.dts.transfer;

import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.attribute.DTSRoleType;
import com.eltelor.dts.client.attribute.RoleModifier;
import com.eltelor.dts.client.concept.OntylogConcept;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DefinedRoleHandler extends DTSSaxHandler {							
    static final String HANDLER_NAME = "definedRole";
	/**
	 * The entry most recently pushed for an opening definedRole.
	 */
	DefiningRoleEntry fDefRoleEntry;											
				
	// registers the DTDs used by defined roles.
	public DefinedRoleHandler() {	
		handlerName = DefinedRoleHandler.HANDLER_NAME;
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/kind.dtd", 
							com.eltelor.dts.dtd.common.DTD.class, 
							"kind.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/roletype.dtd",
							com.eltelor.dts.dtd.common.DTD.class,
							"roletype.dtd");
	
		resolver.addToCatalog("http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
							com.eltelor.dts.dtd.result.DTD.class,
							"dtsconceptresult.dtd");
	}
	
	// called at the beginning for each element
	public void startElement(String uri, String localName,
								   String qName, Attributes attributes) throws SAXException {
		if (localName.equals(DefinedRoleHandler.HANDLER_NAME)) {
			fDefRoleEntry = new DefiningRoleEntry();	
			SaxEntry entry = new SaxEntry(localName,  
										  fDefRoleEntry, START);
			stack.push(entry);
			// start self processing
			processSelf(uri, localName, qName, attributes);			
		} else {
			delegateEvent(uri, localName, qName, attributes);			
		}
	}

	// called after each element processed
	public void endElement(String uri, String localName, String qName) throws SAXException {		
		super.endElement(uri, localName, qName);
		if (localName.equals(DefinedRoleHandler.HANDLER_NAME)) {
			SaxEntry entry;
			// The pops assume the children left, from the top down, the role group text, the
			// defining concept, the role type and the modifier text, above the DefiningRoleEntry;
			// a different count or order fails with a ClassCastException.
			entry = (SaxEntry) stack.pop();
			// role group
			int roleGroup = Integer.parseInt((String)entry.value);
			// defining concept
			entry = (SaxEntry) stack.pop();
			OntylogConcept definingConcept = (OntylogConcept) entry.value;						
			// role type
			entry = (SaxEntry) stack.pop();
			DTSRoleType roleType = (DTSRoleType) entry.value;			
			// role modifier
			entry = (SaxEntry) stack.pop();
			String roleModifStr = (String) entry.value;
			
			RoleModifier roleModifier = getRoleModifier(roleModifStr.charAt(0));
			// Peeked, not popped, so the completed entry, now in END mode, remains on the stack
			// for the enclosing handler.
			entry = (SaxEntry) stack.peek();
			DefiningRoleEntry defRoleEntry = (DefiningRoleEntry) entry.value;
			defRoleEntry.roleModifier = roleModifier;
			defRoleEntry.roleType = roleType;
			defRoleEntry.concept = definingConcept;
			defRoleEntry.roleGroup = roleGroup;												
			entry.mode = END;
			// assigns role
			targetObject = new DTSRole(roleType, definingConcept, roleModifier, roleGroup);	
		} else {
			DTSSaxHandler handler = DTSHandlerFactory.getHandler(localName);
			handler.endElement(uri, localName, qName);
		}		
	}
	
	/**
	 * Maps '1' to ALL, '2' to SOME and '3' to POSS; any other character is rejected, and only the
	 * first character of the modifier text is passed in.
	 */
	private RoleModifier getRoleModifier(char roleModifStr) throws IllegalArgumentException {
		if (roleModifStr == '1') {
			return RoleModifier.ALL;
		} else if (roleModifStr == '2') {
			return RoleModifier.SOME;
		} else if (roleModifStr == '3') {
			return RoleModifier.POSS;
		} else {
			throw new IllegalArgumentException(new StringBuffer().append("Invalid role modifier ID:  ").append(roleModifStr).toString());
		}	
	}
	
	/**
	 * Mirrors the fields of the built DTSRole so the stacked entry carries them once the element
	 * closes.
	 */
	protected static class DefiningRoleEntry {
		public RoleModifier roleModifier;
		public DTSRoleType roleType;
		public OntylogConcept concept;
		public int roleGroup;
	}

}
