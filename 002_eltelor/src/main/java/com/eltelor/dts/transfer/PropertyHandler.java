/*
 * Rebuilds DTSProperty objects, each made of a property type, a value string and ordered
 * qualifiers, from property, propertyValue and properties elements. Those three element names get
 * a Start entry on the shared stack. Every other element start goes to delegateEvent, and every
 * other end goes to the handler DTSHandlerFactory returns; the property type and the qualifiers
 * are read back from entries on this same stack. Text is gathered in value until propertyValue
 * closes. When property ends, the entries above the property's own entry are unwound into one
 * DTSProperty, which then replaces that entry's value.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.DTSQualifier;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PropertyHandler extends DTSSaxHandler {


    protected static String HANDLER_NAME = "property";
    protected static String NAMES = "properties";
    protected static String VALUE_HANDLER_NAME = "propertyValue";
    private DTSProperty property;
    private DTSPropertyType propertyType;
    /**
     * Text of the current propertyValue; endElement copies it out and empties it, so the values of
     * consecutive properties don't run together.
     */
    private StringBuffer value = new StringBuffer();
    private Vector qualifierVector = new Vector();

    /**
     * Set through setInternalId and used by the next property that closes, then reset to null so
     * it cannot attach to a later property.
     */
    private String internalId;

    public PropertyHandler() {
        handlerName = HANDLER_NAME;
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", com.eltelor.dts.dtd.common.DTD.class, "property.dtd");
    }

    /**
     * Stores the flag on the top entry; Boolean.valueOf gives true only for "true" in any letter
     * case, so "T" or "yes" give false. endElement reads this value back from the property's entry
     * before overwriting it with the property.
     */
    public void setIsLocalAddition(String val){
        SaxEntry se = (SaxEntry) stack.peek();
        se.value = Boolean.valueOf(val);
    }

    public void characters(char[] chars, int startIndx, int length)
            throws SAXException {
        // Text goes to currentHandler only while handlerName equals the qualifier's value element
        // name; all other text accumulates in value.
        if (handlerName.equals(QualifierHandler.VALUE_HANDLER_NAME)) {
            currentHandler.characters(chars, startIndx, length);
        } else {
            String val = new String(chars, startIndx, length);
            value.append(val);
        }
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        if (localName.equals(HANDLER_NAME) || localName.equals(VALUE_HANDLER_NAME) || localName.equals(NAMES)) {
            SaxEntry se = new SaxEntry(localName, null, "Start");
            stack.push(se);
            processSelf(namespaceURI, localName, qName, attrs);
        } else {
            delegateEvent(namespaceURI, localName, qName, attrs);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        // An element named null sets targetObject to null and returns without touching the stack.
        if (localName.equals("null")) {
            targetObject = null;
            return;
        }
        if (localName.equals(NAMES)) {
            endElements(NAMES, new DTSProperty[0]);
            return;
        }
        if (localName.equals(HANDLER_NAME)) {
            List qualifiers = new ArrayList();

            // The code expects the stack, from the top, to hold zero or more qualifier entries,
            // then the propertyValue entry, then the property type entry, then the property's own
            // entry. Example: Q2, Q1, value, type gives qualifiers [Q2, Q1] and val taken from the
            // value entry.
            SaxEntry se = (SaxEntry) stack.pop();

            while (se.name.equals(QualifierHandler.HANDLER_NAME)) {
                qualifiers.add(se.value);
                se = (SaxEntry) stack.pop();
            }
            String val = (String) se.value;

            // The entry under the value must hold a DTSPropertyType, otherwise the cast throws
            // ClassCastException.
            DTSPropertyType pt = (DTSPropertyType) ((SaxEntry) stack.pop()).value;
            DTSProperty prop = new DTSProperty(pt, val);

            // Long.parseLong throws NumberFormatException for non-numeric text; clearing
            // internalId keeps the id with this property only.
            if (internalId != null) {
                prop.setInternalId(Long.parseLong(internalId));
                internalId = null;
            }

            // qualifiers were popped in reverse order
            int size = qualifiers.size();
            // With qualifiers [Q2, Q1] the loop adds Q1 then Q2, restoring document order.
            for (int i = size - 1; i >= 0; i--) {
                prop.addQualifier((DTSQualifier) qualifiers.get(i));
            }
            targetObject = prop;

            // Peek, not pop: this is the property's own entry, whose value may hold the Boolean
            // from setIsLocalAddition; null there means the flag was never set and counts as
            // false.
            se = (SaxEntry) stack.peek();
            if(se.value==null){
                prop.setLocalAddition(false);
            }else{
                prop.setLocalAddition(((Boolean)se.value).booleanValue());
            }

            // The entry's value changes from the flag to the finished property.
            se.value = prop;
            se.mode = "End";

        } else if (localName.equals(VALUE_HANDLER_NAME)) {
            SaxEntry se = (SaxEntry) stack.peek();
            String toBeReturned = value.toString();
            se.value = toBeReturned;

            se.mode = "End";
            value.setLength(0);
        } else {
            DTSSaxHandler delegatedHandler = DTSHandlerFactory.getHandler(localName);
            delegatedHandler.endElement(namespaceURI, localName, qName);
        }
    }

    /**
     * Prints one line for the property, then each fetched qualifier through QualifierHandler.
     */
    public static void printDTSProperty(DTSProperty prop) {

        System.out.println("property: " + prop + " propertyValue: " + prop.getValue() + " isLocalAddition: " + prop.isLocalAddition());

        DTSQualifier[] quals = prop.getFetchedQualifiers();

        for (int i = 0; i < quals.length; i++) {
            QualifierHandler.printDTSQualifier(quals[i]);
        }
    }

    public static Object getObject(String completeXmlString) throws XMLException {
        return getObject(completeXmlString, HANDLER_NAME);
    }

    /**
     * Same parse as getObject, but a null result becomes an empty DTSProperty array, so callers
     * can loop without a null check.
     */
    public static Object getObjects(String completeXmlString) throws XMLException {
        Object obj = getObject(completeXmlString, HANDLER_NAME);
        if (obj == null) {
            return new DTSProperty[0];
        } else {
            return obj;
        }
    }

    public void setInternalId(String value){
        this.internalId = value;
    }

    /**
     * Command-line check: a file name ending in s.xml is parsed as a list and each property is
     * printed; any other file is parsed as a single property.
     */
    public static void main(String args[]) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
        String valBack = "", str;
        Object obj = null;
        while ((str = in.readLine()) != null) {
            valBack += str + "\n";
        }
        in.close();
        System.out.println(valBack);
        if (args[0].endsWith("s.xml")) {
            long t1 = System.currentTimeMillis();
            obj = getObjects(valBack);
            long t2 = System.currentTimeMillis();
            DTSProperty[] results = (DTSProperty[]) obj;
            for (int i = 0; i < results.length; i++) {
                printDTSProperty(results[i]);
            }

        } else {
            long t1 = System.currentTimeMillis();
            obj = getObject(valBack);
            long t2 = System.currentTimeMillis();
            printDTSProperty((DTSProperty) obj);
        }
    }
}
