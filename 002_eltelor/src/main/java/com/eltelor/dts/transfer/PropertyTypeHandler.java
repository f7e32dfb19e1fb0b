/*
 * Turns propertyType elements into DTSPropertyType objects. Unlike the other handlers here,
 * startElement pushes an entry for every element. For propertyType it also creates a
 * DTSPropertyTypeEntry, installs it as dtsObjectEntry and calls processSelf, and the setters below
 * write one-letter codes into that same entry. When propertyType ends, the entry is popped, its
 * codes are mapped to PropertyValueSize and ModifiesItemType, and the result is pushed back as an
 * End entry for PropertyHandler to pop. A closing propertyTypes element goes to endElements
 * instead.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PropertyTypeHandler extends DTSSaxHandler {
    protected static String HANDLER_NAME = "propertyType";
    protected static String NAMES = "propertyTypes";
    /**
     * Entry of the propertyType currently open; the setters write into it, so they must run after
     * startElement has created it, or typeEntry is null or still belongs to the previous element.
     */
    private DTSPropertyTypeEntry typeEntry;

    public PropertyTypeHandler() {
        handlerName = HANDLER_NAME;
        resolver.addToCatalog("http://eltelor.com/dtd/dts/common/property.dtd", com.eltelor.dts.dtd.common.DTD.class, "property.dtd");

    }

    /**
     * Only the first character counts, e.g. "S" and "SEARCHABLE" both store 'S'; an empty string
     * throws StringIndexOutOfBoundsException.
     */
    public void setValueSize(String val) {
        typeEntry.valueSize = val.charAt(0);
    }

    public void setAttachesTo(String val) {
        typeEntry.attachesTo = val.charAt(0);
    }

    /**
     * Only exact "T" or "F" change the flag; anything else leaves it as it was, which is false for
     * a fresh entry.
     */
    public void setIsWordSearchable(String val){
        if(val.equals("T")){
            typeEntry.isWordSearchable = true;
        }
        if(val.equals("F")){
            typeEntry.isWordSearchable = false;
        }
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        SaxEntry se = new SaxEntry(localName, null, "Start");
        stack.push(se);
        if (localName.equals(HANDLER_NAME)) {
            typeEntry = new DTSPropertyTypeEntry();
            se.value = typeEntry;
            dtsObjectEntry = (DTSObjectEntry) se.value;
            processSelf(namespaceURI, localName, qName, attrs);
        } else {
            delegateEvent(namespaceURI, localName, qName, attrs);
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        if (localName.equals(NAMES)) {
            endElements(NAMES, new DTSPropertyType[0]);
        } else if(localName.equals(HANDLER_NAME)){
            // Assumes the top entry is this propertyType's own; codes are translated here, so an
            // unknown letter throws IllegalArgumentException out of endElement.
            DTSPropertyTypeEntry pte = (DTSPropertyTypeEntry) ((SaxEntry) stack.pop()).value;
            targetObject = new DTSPropertyType(pte.name, pte.id, pte.code,pte.namespaceId, getPropertyValueSize(pte.valueSize), getModifiesItemType(pte.attachesTo), pte.isWordSearchable);
            // Pushing the result back lets PropertyHandler pop it as the entry beneath the
            // property value.
            stack.push(new SaxEntry(HANDLER_NAME, targetObject, "End"));
        }
    }

    /**
     * 'I' gives INDEXABLE, 'S' SEARCHABLE and 'B' BIG; matching is case sensitive, so 'i' is
     * rejected.
     */
    public static PropertyValueSize getPropertyValueSize(char code) throws IllegalArgumentException {
        if (code == 'I') {
            return PropertyValueSize.INDEXABLE;
        }
        if (code == 'S') {
            return PropertyValueSize.SEARCHABLE;
        }
        if (code == 'B') {
            return PropertyValueSize.BIG;
        }

        throw new IllegalArgumentException("Invalid property value size character code:  " + code);
    }

    /**
     * 'C' gives CONCEPT and 'T' gives TERM; e.g. an attachesTo of "Term" is stored as 'T' and maps
     * to TERM.
     */
    public static ModifiesItemType getModifiesItemType(char code) throws IllegalArgumentException {
        if (code == 'C') {
            return ModifiesItemType.CONCEPT;
        }
        if (code == 'T') {
            return ModifiesItemType.TERM;
        }

        throw new IllegalArgumentException("Invalid modifies item type character code:  " + code);
    }

    public static Object getObject(String completeXmlString) throws XMLException {
        return getObject(completeXmlString, HANDLER_NAME);
    }

    /**
     * A null parse result becomes an empty DTSPropertyType array.
     */
    public static Object getObjects(String completeXmlString) throws XMLException {
        Object obj = getObject(completeXmlString, HANDLER_NAME);
        if (obj == null) {
            return new DTSPropertyType[0];
        } else {
            return obj;
        }
    }

    public static void main(String args[]) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0])));
        String valBack = "", str;
        Object obj = null;
        while ((str = in.readLine()) != null) {
            valBack += str + "\n";
        }
        in.close();
        System.out.println(valBack);
        // Both branches parse the same way; the list branch also turns a null result into an empty array.
        if (args[0].endsWith("propertytypes.xml")) {
            long t1 = System.currentTimeMillis();
            obj = getObjects(valBack);
            // The elapsed time printed covers only the parse, not reading or printing the file.
            long t2 = System.currentTimeMillis();
            System.out.println("Time: "+(t2-t1));
            DTSPropertyType[] results = (DTSPropertyType[]) obj;
            for (int i = 0; i < results.length; i++) {
                System.out.println(results[i]);
            }

        } else {
            long t1 = System.currentTimeMillis();
            obj = getObject(valBack);
            long t2 = System.currentTimeMillis();
            System.out.println("Time: "+(t2-t1));
            System.out.println((DTSPropertyType) obj);
        }

    }


    /**
     * Adds the value size, attaches-to code and word-searchable flag to the fields inherited from
     * DTSObjectEntry, which supply name, id, code and namespaceId in endElement.
     */
    static class DTSPropertyTypeEntry extends DTSObjectEntry {
        public char valueSize;
        public char attachesTo;
        public boolean isWordSearchable;
    }
}
