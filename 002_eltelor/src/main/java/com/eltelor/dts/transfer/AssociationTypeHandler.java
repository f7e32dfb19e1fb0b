/*
 * Turns associationType elements into AssociationType objects on the shared parse stack. For
 * either the single or the plural element, a start entry holding a fresh AssociationTypeEntry is
 * pushed, and the setters fill in its connect code, purpose code and inverse name while it is
 * open. When a single element ends, its entry is popped and its one-letter codes are mapped to
 * ItemsConnected and Purpose constants. An End entry carrying the built AssociationType then takes
 * its place, and the end of the plural element gathers these entries into an AssociationType
 * array.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AssociationTypeHandler extends DTSSaxHandler
{
    // Handles both a single <associationType> element and an
    // <associationTypes> element holding an array of them.
    
    final static String HANDLER_NAME = "associationType";
    final static String NAMES = "associationTypes";
        
    private char connectionType;
    private char purpose;
    private String inverseName;

    /**
     * The entry of the element currently open; every setter writes into it.
     */
    private AssociationTypeEntry entry;

    public AssociationTypeHandler()
    {
        handlerName = HANDLER_NAME;
        resolver.addToCatalog(
            "http://eltelor.com/dtd/dts/common/associationtype.dtd",
			commonDtdClass == null ? (commonDtdClass = classForName("com.eltelor.dts.dtd.common.DTD")) : commonDtdClass,    
            "associationtype.dtd");
    }
    
    public void setConnectType(String value)
    {
        // Only the first character is kept; an empty value makes charAt throw
        // StringIndexOutOfBoundsException.
        entry.connectionType = value.charAt(0);
    }

    public void setPurpose(String value)
    {
        entry.purpose = value.charAt(0);
    }

    public void setInverseName(String name)
    {
        entry.inverseName = name;
    }

    public void startElement(String namespaceURI, String elemName, String qName, Attributes atts) throws SAXException
    {
        if (elemName.equals(AssociationTypeHandler.HANDLER_NAME) || elemName.equals(NAMES))
        {
            SaxEntry entry = new SaxEntry(elemName, null, "Start");

            // The same entry goes into the inherited dtsObjectEntry field, into this handler's own
            // field and into the stack entry. The name, id, code and namespaceId read at the end
            // are its inherited DTSObjectEntry fields.
            dtsObjectEntry = this.entry = new AssociationTypeEntry();
            entry.value = this.entry;

            stack.push(entry);

            processSelf(namespaceURI, elemName, qName, atts);
        }
        else
        {
            delegateEvent(namespaceURI, elemName, qName, atts);
        }
    }        

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // The superclass handles the end event first, before the stack is reshaped here.
        super.endElement(namespaceURI, localName, qName);

        if (localName.equals(NAMES))
        {
            // The empty array only sets the element type of the collected array.
            endElements(NAMES, new AssociationType[0]);
        }
        else if (localName.equals(AssociationTypeHandler.HANDLER_NAME))
        {
            // Assumes the top of the stack is the start entry pushed for this element; it is
            // replaced by an End entry that holds the result.
            SaxEntry entry = (SaxEntry)stack.pop();

            AssociationTypeEntry ate = (AssociationTypeEntry)entry.value;

            // A code that was never set stays '\0', which both mapping methods reject, so a type
            // without connect and purpose values fails here with IllegalArgumentException.
            targetObject = new AssociationType(ate.name, ate.id, ate.code,
                                               ate.namespaceId, getItemsConnected(ate.connectionType),
                                               getPurpose(ate.purpose),
                                               ate.inverseName);

            stack.push(new SaxEntry(AssociationTypeHandler.HANDLER_NAME, targetObject, "End"));
        }
    }

    /**
     * Maps the connect code: 'C' to CONCEPTS, 'S' to CONCEPT_WITH_SYNONYMOUS_TERM and 'T' to
     * TERMS. Any other character, lowercase letters included, is rejected.
     */
    private ItemsConnected getItemsConnected(char code)
        throws IllegalArgumentException
    {
        ItemsConnected ic = null;
        if (code == 'C')
        {
            ic = ItemsConnected.CONCEPTS;
        }
        else if (code == 'S')
        {
            ic = ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM;
        }
        else if (code == 'T')
        {
            ic = ItemsConnected.TERMS;
        }
        else
        {
            throw new IllegalArgumentException("Invalid connects character code:  " + code);
        }

        return ic;
    }

    /**
     * Maps the purpose code: 'A' to ARBITRARY, 'M' to MAPPING and 'H' to HISTORY. Any other
     * character throws.
     */
    private Purpose getPurpose(char code)
        throws IllegalArgumentException
    {
        Purpose p = null;
        if (code == 'A')
        {
            p = Purpose.ARBITRARY;
        }
        else if (code == 'M')
        {
            p = Purpose.MAPPING;
        }
        else if (code == 'H')
        {
            p = Purpose.HISTORY;
        }
        else
        {
            throw new IllegalArgumentException("Invalid purpose character code:  " + code);
        }

        return p;
    }

    // access methods

    public static Object getObject(String str) throws XMLException
    {
        return getObject(str, HANDLER_NAME);
    }

    public static Object getObjects(String str) throws XMLException
    {
        // Runs the same parse as getObject, but a null result becomes an empty AssociationType
        // array, so callers can cast and iterate without a null check.
        Object result = getObject(str, HANDLER_NAME);
        if (result == null)
        {
            result = new AssociationType[0];
        }

        return result;
    }


    /**
     * Adds the three association-type values to the common fields inherited from DTSObjectEntry.
     */
    protected static class AssociationTypeEntry extends DTSObjectEntry
    {
        public char connectionType;
        public char purpose;
        public String inverseName;
    }

    public static void main(String []args) throws Exception
    {

        // Test driver. Lines are joined with line breaks, and the result is cast to
        // AssociationType[], so the file must hold the plural element.
        BufferedReader reader = new BufferedReader (new InputStreamReader(new FileInputStream(args[0])));
        
        String result = "";
        String line = null;
        Object o = null;
        while ((line = reader.readLine()) != null)
        {
            result += line + "\n";
        }
        reader.close();
        System.out.println(result);
        long start = System.currentTimeMillis();
        o = getObjects(result);
        long end = System.currentTimeMillis();

        // The cast holds when the document holds the plural element, or when a null result has
        // been turned into an empty array.
        AssociationType[] a = (AssociationType[])o;

        for(int i=0; i<a.length; i++)
        {
            System.out.println(a[i]);
        }
    }


	// lazily loaded class used to locate the bundled DTD resources
	static Class commonDtdClass;
	/**
	 * Rethrows a missing class as NoClassDefFoundError and keeps the ClassNotFoundException as its
	 * cause.
	 */
	static Class classForName(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
}
