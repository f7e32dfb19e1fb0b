/*
 * Specializes the association handler for associations between two concepts, so that
 * conceptAssociation and conceptAssociations elements open entries. When a conceptAssociation
 * ends, the handler unwinds what the nested elements left on the stack and builds a
 * ConceptAssociation from the two concepts and the association type. It orients the association by
 * the entry's mode, attaches the qualifiers, and stores the result in the open AssociationEntry
 * for the plural element to collect. End events for all other elements go to whatever handler
 * DTSHandlerFactory returns for that name.
 */
package com.eltelor.dts.transfer;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.concept.DTSConcept;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class ConceptAssociationHandler extends AssociationHandler
{
    protected static String HANDLER_NAME = "conceptAssociation";
    protected static String NAMES = "conceptAssociations";

    public ConceptAssociationHandler()
    {
        // The AssociationHandler constructor runs first and registers the DTDs; these names then
        // make startElement open entries for concept associations.
        nameForHandler = HANDLER_NAME;
        namesForHandler = NAMES;
    }


    public void endElement(String namespaceURI, String elemName, String qName) throws SAXException
    {
        super.endElement(namespaceURI, elemName, qName);

        // A null element ends processing with a null result, which getConceptAssociations turns
        // into an empty array.
        if (elemName.equals("null"))
        {
            targetObject = null;
            return;
        }

        if (elemName.equals(NAMES))
        {
            endElements(NAMES, new ConceptAssociation[0]);
        }
        else if (elemName.equals(HANDLER_NAME))
        {
            // put all of the qualifiers on the stack into a list
            Object o;
            List qualifierList = new ArrayList();
            // Expected stack layout, from the top down: qualifier entries, the to concept, the
            // association type, an optional from concept, and then the association's own start
            // entry.
            SaxEntry entry = (SaxEntry)stack.pop();
            while (entry.name.equals(QualifierHandler.HANDLER_NAME))
            {
                qualifierList.add(entry.value);
                entry = (SaxEntry)stack.pop();
            }

            // The first popped entry that is not a qualifier is taken as the to concept.
            DTSConcept toConcept = (DTSConcept)entry.value;

            o = ((SaxEntry)stack.pop()).value;
            AssociationType associationType = (AssociationType)o;

            // This peeks instead of popping: if the top is already the association's start entry,
            // there was no from concept and fromConcept stays null.
            entry = (SaxEntry)stack.peek();
            DTSConcept fromConcept = null;
            if (!entry.name.equals(HANDLER_NAME))
            {
                o = ((SaxEntry)stack.pop()).value;
                fromConcept = (DTSConcept)o;
                entry = (SaxEntry)stack.peek();
            }

            AssociationEntry associationEntry = (AssociationEntry)entry.value;

            ConceptAssociation ta = null;
            // Any mode other than NORMAL swaps the two concepts, so the association runs in the
            // opposite direction. The mode is read from this.entry, the most recently started
            // AssociationEntry.
            if (this.entry.mode.equals("NORMAL"))
            {
                ta = new ConceptAssociation(fromConcept, associationType, toConcept);
            }
            else
            {
                ta = new ConceptAssociation(toConcept, associationType, fromConcept);
            }
            
            ta.setLocalAddition(this.entry.isLocalAddition);
            targetObject = ta;
            // Qualifiers were popped last-first, so adding them in reverse restores document
            // order.
            for(int i=qualifierList.size()-1; i>=0; i--)
            {
                ta.addQualifier((DTSQualifier)qualifierList.get(i));
            }
            // The association entry stays on the stack with its result until the end of
            // conceptAssociations collects it.
            associationEntry.assoc = ta;

            entry.mode = "End";    // marks the association entry as complete so it can be collected
        }
        else
        {
            // Nested elements such as concepts, types and qualifiers are closed by the handler
            // that DTSHandlerFactory returns for their name.
            DTSSaxHandler handler = DTSHandlerFactory.getHandler(elemName);

            handler.endElement(namespaceURI, elemName, qName);
        }
    }

    public void setMode(String mode)
    {
        entry.mode = mode;
    }

    // access methods

    public static Object getObject(String str) throws XMLException
    {
        return getObject(str, HANDLER_NAME);
    }

    public static ConceptAssociation[] getConceptAssociations(String str) throws XMLException
    {
        // A null result becomes an empty array; any other result is cast to a ConceptAssociation
        // array.
        Object result = getObject(str, HANDLER_NAME);
        if (result == null)
        {
            result = new ConceptAssociation[0];
        }

        return (ConceptAssociation[])result;
    }

    public static void main(String []args) throws Exception
    {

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
        // The suffix of the input file name selects which accessor and which printing code to use.
        if (args[0].endsWith("conceptassociations.xml"))
        {
            ConceptAssociation[] a = getConceptAssociations(result);
            for(int i=0; i<a.length; i++)
            {
                printConceptAssociation(a[i]);
            }
        }
        else if (args[0].endsWith("synonyms.xml"))
        {
            Synonym[] b = AssociationHandler.getSynonyms(result);

            for(int i=0; i<b.length; i++)
            {
                System.out.println("from: " + b[i].getConcept() + " assocType: " +
                                   b[i].getAssociationType() + " to: " +
                                   b[i].getTerm());
            }
        }
        else if (args[0].endsWith("conceptassociation.xml"))
        {
            o = getObject(result);
            printConceptAssociation((ConceptAssociation)o);
        }
    }
}
