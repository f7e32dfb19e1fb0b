/*
 * Turns SAX events for "term" and "terms" elements into Term objects, sharing the inherited parse
 * stack with the handlers that it delegates child elements to. startElement pushes a SaxEntry
 * holding a fresh TermEntry and hands every other element to delegateEvent. When a term closes,
 * endElement pops the entries that child handlers left above it, sorts them through addAttribute,
 * and has TermEntry.buildTerm assemble the Term, which becomes targetObject. The static getObject
 * and getObjects methods parse a whole string, and main with printTerm dumps the parsed content of
 * a file.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.term.Term;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TermHandler extends DTSSaxHandler {

    static final String HANDLER_NAME = "term";
    static final String NAMES = "terms";

    private TermEntry entry;

	static Class commonDtdClass;

	static Class resultDtdClass;

	public TermHandler() {
		handlerName = HANDLER_NAME;
        // Each DTD system id is registered with the resolver along with a class and a resource
        // name. The ternary loads the class on first use and caches it in the static field, so the
        // two common DTDs share one loaded class.
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd",
			(commonDtdClass != null) 
			? commonDtdClass 
			: (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")),
			"property.dtd");
		resolver.addToCatalog("http://eltelor.com/dtd/dts/common/associationtype.dtd",
			(commonDtdClass != null) 
			? commonDtdClass 
			: (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")),
			"associationtype.dtd");
        resolver.addToCatalog("http://eltelor.com/dtd/dts/result/termresult.dtd",
			(resultDtdClass != null) 
			? resultDtdClass 
			: (resultDtdClass = classForName("com.eltelor.dts.dtd.result.DTD")), 
			"termresult.dtd");
    }

    public void characters(char[] ary, int start, int length) throws SAXException {
        currentHandler.characters(ary, start, length);
    }

    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
        // Both the list element and each term element start a new TermEntry. It is kept in
        // dtsObjectEntry for processSelf, and also in entry, which the count setters below write
        // to.
        if(sName.equals(HANDLER_NAME) || sName.equals(NAMES)) {
            SaxEntry saxEntry = new SaxEntry(sName, null, "Start");
            entry = new TermEntry();
            dtsObjectEntry = entry;
            saxEntry.value = entry;
            stack.push(saxEntry);
            processSelf(namespaceURI, sName, qName, attrs);
        } else {
            delegateEvent(namespaceURI, sName, qName, attrs);
        } 
    }

    public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
        // The superclass runs first for every element. The branches below then close the list,
        // build a finished term, or pass the end event to the handler registered for qName.
        super.endElement(namespaceURI, sName, qName);
        if(sName.equals(NAMES)) {
            endElements(NAMES, new Term[0]);
        } else if(sName.equals(HANDLER_NAME)) {
            List termAssociations = new ArrayList();
            List inverseTermAssociations = new ArrayList();
            List properties = new ArrayList();
            List synonyms = new ArrayList();
            SaxEntry saxEntry = (SaxEntry)stack.pop();
            // Pops entries until the one named "term" appears; everything above it was pushed by
            // child handlers after this term started. The loop relies on the matching start event
            // having pushed that entry.
            do {
                if(saxEntry.name.equals(HANDLER_NAME))
                    break;
                addAttribute(saxEntry, properties, termAssociations, inverseTermAssociations, synonyms);
                saxEntry = (SaxEntry)stack.pop();
            } while(true);
            // The term's own entry is reused: its TermEntry value is replaced by the built Term,
            // and it is pushed back marked "End" in place of the removed children.
            saxEntry.value = ((TermEntry)saxEntry.value).buildTerm(properties, termAssociations, inverseTermAssociations, synonyms);
            targetObject = saxEntry.value;
            saxEntry.mode = "End";
            stack.push(saxEntry);
        } else {
            DTSHandlerFactory.getHandler(qName).endElement(namespaceURI, sName, qName);
        } 
    }

    /**
     * Entries are sorted by element name, and a name that is not a property, a term association or
     * "synonym" is dropped. Associations whose mode is exactly "NORMAL" go to the forward list,
     * and any other mode goes to the inverse list. Because entries arrive in pop order, each list
     * is in reverse document order.
     */
    private void addAttribute(SaxEntry saxEntry, List properties, List termAssociations, List inverseTermAssociations, List synonyms) {
        String name = saxEntry.name;
        if(name.equals(PropertyHandler.HANDLER_NAME)) {
            properties.add((DTSProperty)saxEntry.value);
        } else if(name.equals(TermAssociationHandler.HANDLER_NAME)) {
            AssociationHandler.AssociationEntry entry = (AssociationHandler.AssociationEntry)saxEntry.value;
            if(entry.mode.equals("NORMAL"))
                termAssociations.add((TermAssociation)entry.assoc);
            else
                inverseTermAssociations.add((TermAssociation)entry.assoc);
        } else if(name.equals("synonym")) {
            synonyms.add((Synonym)((AssociationHandler.AssociationEntry)saxEntry.value).assoc);
        } 
    }

    /**
     * The count setters parse attribute text with Integer.parseInt, so non-numeric text throws
     * NumberFormatException. They write to the TermEntry made by the latest startElement and need
     * that call first.
     */
    public void setTermAssocCount(String value) {
        entry.termAssocCount = Integer.parseInt(value);
    }

    public void setInverseTermAssocCount(String value) {
        entry.inverseTermAssocCount = Integer.parseInt(value);
    }

    public void setSynonymCount(String value) {
        entry.synonymCount = Integer.parseInt(value);
    }

    public static Object getObject(String xmlString) throws XMLException {
        return getObject(xmlString, HANDLER_NAME);
    }

    /**
     * Unlike getObject, a null parse result comes back as an empty Term array.
     */
    public static Object getObjects(String xmlString) throws XMLException {
        Object obj = getObject(xmlString, HANDLER_NAME);
        if(obj == null)
            return new Term[0];
        else
            return obj;
    }

    public static void printTerm(Term term) {
        System.out.println(term);
        System.out.println("termAssocCount: " + term.getNumberOfSpecifiedTermAssociations());
        System.out.println("inverseTermAssocCount: " + term.getNumberOfSpecifiedInverseTermAssociations());
        System.out.println("synonymCount: " + term.getNumberOfSpecifiedSynonyms());
        DTSProperty attributes[] = term.getFetchedProperties();
        for(int i = 0; i < attributes.length; i++)
            PropertyHandler.printDTSProperty(attributes[i]);

        TermAssociation termAssociations[] = term.getFetchedTermAssociations();
        System.out.println("Term Association: ");
        for(int i = 0; i < termAssociations.length; i++)
            AssociationHandler.printTermAssociation(termAssociations[i]);

        TermAssociation inverseTermAssociations[] = term.getFetchedInverseTermAssociations();
        System.out.println("Inverse Term Association: ");
        for(int i = 0; i < inverseTermAssociations.length; i++)
            AssociationHandler.printTermAssociation(inverseTermAssociations[i]);

        Synonym synonyms[] = term.getFetchedSynonyms();
        System.out.println("Synonyms: ");
        for(int i = 0; i < synonyms.length; i++)
            SynonymHandler.printSynonym(synonyms[i]);

    }

    public static void main(String args[]) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
        String input = "";
        String input2 = null;
        // Lines are joined with no separator, so the file's line breaks are dropped before
        // parsing.
        for(; (input2 = br.readLine()) != null; input = input + input2);
        System.out.println(input);
        // A file named "...terms.xml" is cast to Term[], and any other file to a single Term, so a
        // mismatch fails with ClassCastException. The printed time covers parsing only, in
        // milliseconds.
        if(args[0].endsWith("terms.xml")) {
            long start = System.currentTimeMillis();
            Term term[] = (Term[])getObject(input);
            long end = System.currentTimeMillis();
            System.out.println("Time: " + (end - start));
            for(int i = 0; i < term.length; i++)
                printTerm(term[i]);

        } else {
            long start = System.currentTimeMillis();
            Term term = (Term)getObject(input);
            long end = System.currentTimeMillis();
            System.out.println("Time: " + (end - start));
            printTerm(term);
        } 
    }

    // Loads a class by name, turning a missing class into an error.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Holds a term element's parsed counts until endElement has collected the child objects; a
     * count that is never set stays 0.
     */
    protected static class TermEntry extends DTSObjectEntry {

        public Term buildTerm(List properties, List termAssociations, List inverseTermAssociations, List synonyms) {
            Term term = new Term(name, id, code, namespaceId);
            term.setNumberOfSpecifiedTermAssociations(termAssocCount);
            term.setNumberOfSpecifiedInverseTermAssociations(inverseTermAssocCount);
            term.setNumberOfSpecifiedSynonyms(synonymCount);
            // Each list is reversed, so walking from the last index to 0 adds objects in document
            // order. Children A then B are popped as B, A, giving [B, A], and i = 1 adds A first.
            for(int i = properties.size() - 1; i >= 0; i--)
                term.addProperty((DTSProperty)properties.get(i));

            for(int i = termAssociations.size() - 1; i >= 0; i--) {
                TermAssociation value = (TermAssociation)termAssociations.get(i);
                // Forward associations get the new term as their source and inverse ones as their
                // target, linking each association back to the term that holds it.
                value.setFromTerm(term);
                term.addTermAssociation(value);
            }

            for(int i = inverseTermAssociations.size() - 1; i >= 0; i--) {
                TermAssociation value = (TermAssociation)inverseTermAssociations.get(i);
                value.setToTerm(term);
                term.addInverseTermAssociation(value);
            }

            for(int i = synonyms.size() - 1; i >= 0; i--)
                term.addSynonym((Synonym)synonyms.get(i));

            return term;
        }

        private int termAssocCount;
        private int inverseTermAssocCount;
        private int synonymCount;

        protected TermEntry() {
        }
    }
}
