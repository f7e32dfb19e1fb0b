/*
 * Builds TermAssociation objects, with any attached qualifiers, from SAX end-element events over
 * term association XML. When a termAssociation element closes, qualifier entries are popped first.
 * The target term, the association type and, if present, the source term follow, all from the
 * stack shared with the child handlers. The handler's mode decides whether the association runs
 * from source to target or the other way round. A list element ends a typed list, a null element
 * clears the result, and other names are delegated to the handler the factory supplies.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.term.Term;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class TermAssociationHandler extends AssociationHandler {
	protected static String HANDLER_NAME = "termAssociation"; //NOT LOCALIZABLE
	protected static String NAMES = "termAssociations"; //NOT LOCALIZABLE

	public TermAssociationHandler() {
		this.nameForHandler = HANDLER_NAME;
		this.namesForHandler = NAMES;
	}

	/**
	* End element notification
	*/
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("null")) { //NOT LOCALIZABLE
			targetObject = null;
			return;
		}

		if (localName.equals(NAMES)) {

			endElements(NAMES, new TermAssociation[0]);
		} else {
			if (localName.equals(HANDLER_NAME)) {
				// handle Qualifier
				List qualifierList = new ArrayList();
				// Qualifiers sit above the term on the stack and come off in reverse order. The
				// loop stops at the first entry that is not a qualifier, which is then read as the
				// target term.
				DTSSaxHandler.SaxEntry e = (DTSSaxHandler.SaxEntry)stack.pop();
				while (e.name.equals(QualifierHandler.HANDLER_NAME)) {
					qualifierList.add(e.value);
					e = (DTSSaxHandler.SaxEntry)stack.pop();
				}

				Term to = (Term)e.value;
				e = (DTSSaxHandler.SaxEntry)stack.pop();
				AssociationType assocType = (AssociationType)e.value;
				e = (DTSSaxHandler.SaxEntry)stack.peek();

				Term from = null;

				// If the entry under the association type is not the termAssociation entry itself,
				// it holds the source term; otherwise from stays null.
				if(!(e.name.equals(HANDLER_NAME))) {
					e = (DTSSaxHandler.SaxEntry)stack.pop();
					from = (Term)e.value;
					e = (DTSSaxHandler.SaxEntry)stack.peek();
				}

				AssociationHandler.AssociationEntry ae = (AssociationHandler.AssociationEntry)e.value;
				TermAssociation assoc = null;

				// Any mode other than exactly "NORMAL" swaps the ends: the popped target becomes
				// the first argument and the source, null when absent, the third.
				if (this.entry.mode.equals("NORMAL")) { //NOT LOCALIZABLE
					assoc = new TermAssociation(from, assocType, to);
				} else {
					assoc = new TermAssociation(to, assocType, from);
				}

				assoc.setLocalAddition(entry.isLocalAddition);
				targetObject = assoc;
				// Walking the list backwards restores document order: qualifiers q1 then q2 are
				// popped as [q2, q1], so the loop adds q1 first, then q2.
				for(int i=qualifierList.size()-1; i >= 0; --i) {
					assoc.addQualifier((DTSQualifier)qualifierList.get(i));
				}
				ae.assoc = assoc;
				e.mode = "End";

			} else {
				DTSHandlerFactory.getHandler(localName).endElement(uri, localName, qName);
			}
		}
	}

	/**
	* Set the direction mode; "NORMAL" keeps the from/to order, anything else reverses it
	*/
	public void setMode(String s) {
		// A null mode makes the "NORMAL" comparison in endElement throw when the association
		// element closes.
		entry.mode = s;
	}

	public static Object getObject(String xml) throws XMLException {
		return getObject(xml, HANDLER_NAME);
	}

	/**
	* Deserialize string containing <termAssociations></termAssociations>
	*/
	public static TermAssociation[] getTermAssociations(String xml) throws XMLException {
		Object o = getObject(xml, HANDLER_NAME);
		// When nothing is parsed, the caller gets an empty array instead of null.
		if(o == null)
			return new TermAssociation[0];
		else
			return (TermAssociation[])o;
	}

	public static void main(String[] args) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
		String aString = "";
		String line = null;
		while ((line = br.readLine()) != null) {
			aString += line + "\n";
		}
		br.close();
		System.out.println(aString);
		// A file whose name ends in none of the three suffixes only has its text echoed.
		if (args[0].endsWith("termassociations.xml")) { //NOT LOCALIZABLE
			TermAssociation[] termAssociations = TermAssociationHandler.getTermAssociations(aString);
			for (int i = 0; i < termAssociations.length; i++) {
				printTermAssociation(termAssociations[i]);
			}
		} else if (args[0].endsWith("synonyms.xml")) { //NOT LOCALIZABLE
			Synonym[] synonyms = AssociationHandler.getSynonyms(aString);
			for (int i = 0; i < synonyms.length; i++) {
				System.out.println("from: "+synonyms[i].getConcept()+" assocType: "+synonyms[i].getAssociationType()+" to: "+synonyms[i].getTerm());
			}
		} else if (args[0].endsWith("termassociation.xml")) { //NOT LOCALIZABLE
			System.out.println("TermAssociationHandlerName: "+HANDLER_NAME);
			TermAssociation a = (TermAssociation)TermAssociationHandler.getObject(aString);
			printTermAssociation(a);
		}
	}
}
