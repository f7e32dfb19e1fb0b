/*
 * Turns synonym XML into Synonym objects as SAX end-element events arrive, building on the
 * association handler it extends. Child elements leave entries on a shared stack. When a synonym
 * element closes, its term, association type and optional source concept are popped and combined
 * with the flags held in the association entry beneath them. A synonyms wrapper ends a list, a
 * null element clears the result, and other element names go to the handler the factory returns
 * for them.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.term.Term;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.SAXException;

/**
* Synonym XML marshalling handler
*/
public class SynonymHandler extends AssociationHandler {
	static final String HANDLER_NAME = "synonym"; //NOT LOCALIZABLE
	static final String NAMES = "synonyms"; //NOT LOCALIZABLE

	/**
	 * Sets the element names the superclass matches for this handler's single and list elements.
	 */
	public SynonymHandler() {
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
			endElements(NAMES, new Synonym[0]);
			return;
		}

		if (localName.equals(HANDLER_NAME)) {
			// From the top down, the stack holds the term, the association type, the source
			// concept if one was given, and then the synonym entry. With no concept, the third
			// entry is already named synonym, so nothing more is popped and from stays null.
			DTSSaxHandler.SaxEntry e = (DTSSaxHandler.SaxEntry)stack.pop();
			Term to = (Term)e.value;
			e = (DTSSaxHandler.SaxEntry)stack.pop();
			AssociationType assocType = (AssociationType)e.value;
			e = (DTSSaxHandler.SaxEntry)stack.peek();

			DTSConcept from = null;

			if(!(e.name.equals(HANDLER_NAME))) {

				e = (DTSSaxHandler.SaxEntry)stack.pop();
				from = (DTSConcept)e.value;
				e = (DTSSaxHandler.SaxEntry)stack.peek();

			}

			// The peeked entry carries the preferred and local-addition flags read for this
			// synonym. The built synonym is stored in it and it is marked End, while it stays on
			// the stack.
			AssociationHandler.AssociationEntry ae = (AssociationHandler.AssociationEntry)e.value;
			Synonym assoc = new Synonym(from, assocType, to, ae.preferredFlag);
			assoc.setLocalAddition(ae.isLocalAddition);
			targetObject = assoc;
			ae.assoc = assoc;
			e.mode = "End";
			return;
		}

		DTSHandlerFactory.getHandler(localName).endElement(uri, localName, qName);

	}

	/**
	* Set Association preferred flag ("T" means preferred)
	*/
	public void setPreferredFlag(String s) {
		// Only the exact, case-sensitive "T" sets the flag; "t", "true" or an empty string clear
		// it, and a null argument throws.
		if (s.equals("T")) {
			entry.preferredFlag = true;
		} else {
			entry.preferredFlag = false;
		}
	}

	public static Object getObject(String xml) throws XMLException {
		return getObject(xml, HANDLER_NAME);
	}

	/**
	* Deserialize string containing <synonyms></synonyms>
	*/
	public static Synonym[] getSynonyms(String xml) throws XMLException {
		Object o = getObject(xml, HANDLER_NAME);
		// A parse with no result becomes an empty array, so callers can loop without a null check.
		if(o == null)
			return new Synonym[0];
		else
			return (Synonym[])o;
	}

	public static void printSynonym(Synonym a) {
		if (a == null) {
			return;
		}
		System.out.println("Synonym: from: "+a.getConcept()+" assocType: "+a.getAssociationType()+" to: "+a.getTerm() + " isLocalAddition: " + a.isLocalAddition());
	}

	public static void main(String[] args) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]))); //NOT LOCALIZABLE
		String aString = "";
		String line = null;
		while ((line = br.readLine()) != null) {
			// Lines are joined with a line break, so the file's line breaks are kept for parsing.
			aString += line + "\n";
		}
		br.close();
		System.out.println(aString);
		// The file name picks the parse: names ending in synonyms.xml are read as a list, and any
		// other as a single synonym.
		if (args[0].endsWith("synonyms.xml")) { //NOT LOCALIZABLE
			Synonym[] assocs = SynonymHandler.getSynonyms(aString);
			for (int i = 0; i < assocs.length; i++) {
				printSynonym(assocs[i]);
			}
		} else {
			Synonym a = (Synonym)SynonymHandler.getObject(aString);
			printSynonym(a);
		}
	}

}
