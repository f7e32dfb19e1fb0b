/*
 * Base SAX handler for association elements: it registers the DTDs that association documents
 * refer to, opens a stack entry holding a fresh AssociationEntry whenever the configured single or
 * plural element starts, and delegates every other start event. A subclass closes an association
 * by storing the built object in AssociationEntry.assoc. endElements then pops those entries down
 * to the plural element's start entry and replaces that entry's value with a typed array. The
 * static accessors route parsing to the concrete subclasses, and the print helpers write an
 * association and its fetched qualifiers to standard output.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AssociationHandler extends DTSSaxHandler
{
    /**
     * Static fields are not overridden, so the constructor below reads this class's own empty
     * value even when a subclass that declares its own HANDLER_NAME, such as
     * ConceptAssociationHandler, is being constructed.
     */
    protected static String HANDLER_NAME = "";

    final static String TERM_ASSOC_HANDLER_NAME  = "termAssociation";
    final static String SYNONYM_HANDLER_NAME  = "synonym";
    
    private StringBuffer value = new StringBuffer();

    /**
     * The AssociationEntry of the most recently started association element; setMode and
     * setIsLocalAddition write into it, so they apply to whichever association is currently open.
     */
    protected AssociationEntry entry;
    /**
     * Element names that a subclass sets to choose which single and plural elements open entries;
     * startElement compares each element name against both.
     */
    protected String nameForHandler;
    protected String namesForHandler;

    public AssociationHandler()
    {
        handlerName = HANDLER_NAME;
        // Each call pairs a DTD system identifier with a class and a resource name; the ternary
        // loads the class on first use and caches it in the static field, so later calls reuse it.
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/property.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "property.dtd");
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "dtsconcept.dtd");
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/associationtype.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "associationtype.dtd");
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/association.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "association.dtd");
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/dtsconcept.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "dtsconcept.dtd");
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/term.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "term.dtd");
        // The result DTD is tied to a different class, which is cached separately in
        // resultDtdClass.
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/result/dtsconceptresult.dtd",
			resultDtdClass == null ? (resultDtdClass = classForName("com.eltelor.dts.dtd.result.DTD")) : resultDtdClass,    
            "dtsconceptresult.dtd");
    }


    protected void init()
    {
        
    }

    public void characters(char []ch, int start, int length) throws SAXException
    {

        // Character data goes to the current delegate only when this handler's name equals the
        // qualifier value handler's name; otherwise it is appended to the local buffer.
        if (handlerName.equals(QualifierHandler.VALUE_HANDLER_NAME))
        {
            currentHandler.characters(ch, start, length);
        }
        else
        {
            String s = new String(ch, start, length);
            value.append(s);
        }
    }
    
    public void startElement(String namespaceURI, String elemName, String qName, Attributes atts) throws SAXException
    {
        // Both the single and the plural element get a start entry, so endElements can later find
        // the plural entry as the lower boundary of the list.
        if (elemName.equals(nameForHandler) || elemName.equals(namesForHandler))
        {
            SaxEntry entry = new SaxEntry(elemName, null, "Start");

            // One AssociationEntry is shared by the stack entry and the entry field, so values set
            // through setMode land in the same object the end-of-element code reads from the
            // stack.
            entry.value = this.entry = new AssociationEntry();

            stack.push(entry);

            processSelf(namespaceURI, elemName, qName, atts);
        }
        else
        {
            // Any other element, such as a concept, type or qualifier nested inside the
            // association, is delegated.
            delegateEvent(namespaceURI, elemName, qName, atts);
        }
    }

    /**
     * Precondition: every entry above the namesName entry holds an AssociationEntry whose assoc is
     * already built, or the cast fails. emptySet only fixes the runtime type of the returned
     * array.
     */
    protected void endElements(String namesName, Object []emptySet)
    {
        List aList = new ArrayList();

        // put all of the associations on the stack into a list
        SaxEntry entry = (SaxEntry)stack.pop();
        while (!entry.name.equals(namesName))
        {
            AssociationEntry associationEntry = (AssociationEntry)entry.value;
            aList.add(associationEntry.assoc);
            entry = (SaxEntry)stack.pop();
        }
        
        // Popping yields the last association first, and reversing restores document order.
        // Example: the stack [plural start, A1, A2] pops A2 then A1, giving [A2, A1], which
        // reverses to [A1, A2].
        Collections.reverse(aList);
        targetObject = aList.toArray(emptySet);

        // The plural start entry is reused and pushed back with the array as its value and mode
        // End, so it becomes the single result for the whole list.
        entry.value = targetObject;
        entry.mode = "End";
        stack.push(entry);
    }

    public void setMode(String mode)
    {
        entry.mode = mode;
    }

    public void setIsLocalAddition(String isLocalAddition)
    {
        // Boolean.valueOf yields true only for "true" in any letter case; null or any other text
        // gives false.
        entry.isLocalAddition = Boolean.valueOf(isLocalAddition).booleanValue();
    }
    
    // access methods

    public static ConceptAssociation[] getConceptAssociations(String str) throws XMLException
    {
        // Each static accessor hands parsing to the subclass that owns that element name.
        return ConceptAssociationHandler.getConceptAssociations(str);
    }

    public static TermAssociation[] getTermAssociations(String str) throws XMLException
    {
        return TermAssociationHandler.getTermAssociations(str);
    }

    public static Synonym[] getSynonyms(String str) throws XMLException
    {
        return SynonymHandler.getSynonyms(str);
    }

    // utility methods

    public static void printTermAssociation(TermAssociation ta)
    {
        // A null association prints nothing.
        if (ta == null)
        {
            return;
        }
        System.out.println("TermAssociation: " +
                           "from: " + ta.getFromTerm() + " assocType: " +
                           ta.getAssociationType() + " to: " + ta.getToTerm() + " isLocalAddition: " + ta.isLocalAddition());

        // After the association line, each qualifier is printed together with its own value.
        DTSQualifier[] qa = ta.getFetchedQualifiers();

        for(int i=0; i<qa.length; i++)
        {
            System.out.println("qualifier: " + qa[i] + " qualifierValue: " + qa[i].getValue());
        }      
    }

    public static void printConceptAssociation(ConceptAssociation ca)
    {
        if (ca == null)
        {
            return;
        }
        System.out.println("ConceptAssociation: " +
                           "from: " + ca.getFromConcept() + " assocType: " +
                           ca.getAssociationType() + " to: " + ca.getToConcept() + " isLocalAddition: " + ca.isLocalAddition());

        DTSQualifier[] qa = ca.getFetchedQualifiers();

        for(int i=0; i<qa.length; i++)
        {
            System.out.println("qualifier: " + qa[i] + " qualifierValue: " + qa[i].getValue());
        }      
    }

    /**
     * Per-association scratch record: mode and isLocalAddition come from the setters while the
     * element is open, and assoc holds the finished association object once a subclass builds it.
     */
    protected static class AssociationEntry
    {
        String mode;
        boolean preferredFlag;
        boolean isLocalAddition;
        Object assoc;
    }

	// lazily loaded classes used to locate the bundled DTD resources
	static Class commonDtdClass;
	static Class resultDtdClass;
	/**
	 * Turns a missing class into a NoClassDefFoundError with the original exception as its cause,
	 * so the constructors that call this need no checked exception handling.
	 */
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
}
