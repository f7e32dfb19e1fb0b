package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Tutorial sample that updates a concept's name, then one of its synonyms and one of its
 * properties, inside a writable namespace chosen through Chapter8.
 */
public class Chapter9 {
    private SearchQuery searchQry;
    private ThesaurusConceptQuery thesaurusQry;
    private TermQuery termQry;

    /**
     * All three query objects share the given connection. The caller keeps ownership of it; main
     * closes it in its finally block.
     */
    public Chapter9(ServerConnection srvrConn) {
        searchQry = SearchQuery.createInstance(srvrConn);
        thesaurusQry = ThesaurusConceptQuery.createInstance(srvrConn);
        termQry = TermQuery.createInstance(srvrConn);
    }

    public static void printChapInfo() {
        System.out.println("Chapter Info : ");
        System.out.println("--------------");
        System.out.println("	Updates a concept (and its attributes) in a writable namespace.");
        System.out.println("");
    }

    public static void main(String[] args) {
        printChapInfo();
        Chapter1.initLog4j(); //enable client-side logging
        Chapter1 chap1 = new Chapter1();
        // Starts as null so the finally block only closes a connection that was actually obtained.
        ServerConnection conn = null;
        try {
            conn = chap1.getConnection();
            //use Chapter8 to choose a writable namespace
            Chapter8 chap8 = new Chapter8(conn);
            Namespace namespace = chap8.promptForWritableNamespace();
            Chapter9 chap9 = new Chapter9(conn);
            chap9.updateConcept(namespace.getId());
        }
        catch (Exception ex) {
            Chapter1.getDtsClientLog4jCategory().error("Caught Exception", ex);
        }
        finally {
            // Closing has its own try so a failure here is only logged and never escapes main.
            try {
                if (conn != null) {
                    conn.close();
                }
            }
            catch (Exception ex) {
                Chapter1.getDtsClientLog4jCategory().error("Caught Exception (while closing ServerConnection", ex);
            }
        }
    }

    /**
     * Interactive steps read standard input in order: pick a concept, rename it, then optionally
     * change one synonym and one property. Any exception is logged and swallowed, so the caller
     * cannot tell success from failure.
     */
    public void updateConcept(int namespaceId) {
        //create class to hold search options
        DTSSearchOptions opts = new DTSSearchOptions();

        //don't fetch any concept attributes during the search
        opts.setAttributeSetDescriptor(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
        // At most five matching concepts are offered for the user to choose from.
        opts.setLimit(5);
        opts.setNamespaceId(namespaceId);
        try {
            //do a search for concepts to find the one we want to update
            System.out.println("\nEnter concept name search string to find concept to update...");
            String searchStr = PromptUtil.promptForString("Enter concept search string >>");
            DTSConcept[] cons = searchQry.findConceptsWithNameMatching(searchStr, opts);
            // chooseObject throws on an empty array, so an empty search result has to be handled
            // here first.
            if (cons.length == 0) {
                System.out.println("No concepts returned for '" + searchStr + "', exiting...");
                return;
            }
            // The search fetched no attributes, so the chosen concept is read again by id with all
            // attributes before its synonyms and properties are used.
            DTSConcept concept = (DTSConcept)chooseObject(cons, "concept");
            //find the concept by ID and fetch all its attributes
            concept = thesaurusQry.findConceptById(concept.getId(),
                    namespaceId,
                    ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
            //print out original concept
            Chapter2.echoConcept(concept);
            //get new concept name
            String newConceptName = PromptUtil.promptForString("Enter new concept name >>");
            // The replacement keeps the original id, code and namespace; only the name differs.
            DTSConcept newConcept = new DTSConcept(newConceptName,
                    concept.getId(), concept.getCode(), concept.getNamespaceId());
            // From here on, the synonym and property steps work on the object returned by
            // updateConcept, not on the one fetched above.
            concept = thesaurusQry.updateConcept(concept, newConcept);
            System.out.println("Concept name '" + concept + "' successfully updated to '" + newConcept + "'.");

            //update a synonym on this concept
            Synonym[] syns = concept.getFetchedSynonyms();
            // This step is skipped when the concept has no synonyms, because chooseObject would
            // throw on an empty array.
            if (syns.length > 0) {
                Synonym synonym = (Synonym)chooseObject(syns, "synonym");
                String newTermName = PromptUtil.promptForString("Enter new synonym term >>");
                Term[] synTerms = termQry.findTermsByName(newTermName, namespaceId,
                    TermAttributeSetDescriptor.ALL_ATTRIBUTES);
                Term synTerm;
                //check if the term already exists
                if (synTerms.length == 0) {
                    //need to add synonym term to the database, since it doesn't exist;
                    //it is inserted with an id of -1 and the added term is
                    //returned from addTerm()
                    Term newTerm = new Term(newTermName, -1, "", namespaceId);
                    synTerm = termQry.addTerm(newTerm);
                }
                else {
                    //use the first found term
                    synTerm = synTerms[0];
                }

                // The new synonym keeps the association type of the one it replaces; only the term
                // changes.
                Synonym newSynonym = new Synonym(synonym.getAssociationType(), synTerm);
                //set the new synonym's parent concept
                newSynonym.setConcept(concept);
                // A success message is printed only on a true result. A false result produces no
                // output.
                if (thesaurusQry.updateSynonym(synonym, newSynonym)) {
                    System.out.println("Synonym '" + synonym + "' successfully updated to '" +
                        newSynonym + "'.");
                }
            }

            //update a property on this concept
            DTSProperty[] props = concept.getFetchedProperties();
            // This step is skipped when there are no properties, for the same reason as the
            // synonym step.
            if (props.length > 0) {
                //choose a property to update
                DTSProperty property = (DTSProperty)chooseObject(props, "property");
                //prompt for new value
                String newPropValue = PromptUtil.promptForString("Enter new property value >>");
                //create new property
                DTSProperty newProperty = new DTSProperty(property.getPropertyType(), newPropValue);
                //copy the qualifiers of the original property onto the new one
                DTSQualifier[] qualifiers = property.getFetchedQualifiers();
                for (int i = 0; i < qualifiers.length; i++) {
                    newProperty.addQualifier(qualifiers[i]);
                }
                thesaurusQry.updateProperty(concept, property,
                        newProperty);
            }

            System.out.println("\nUpdated concept:");
            // The concept is read again so the final echo shows the state after all updates.
            concept = thesaurusQry.findConceptById(concept.getId(),
                    namespaceId,
                    ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
            Chapter2.echoConcept(concept);
        }
        catch (Exception ex) {
            //only log the exception, exit gracefully
            Chapter1.getDtsClientLog4jCategory().error("Caught Exception", ex);
        }
    }

    //method to prompt user to choose an object from the passed-in array
    //returns the chosen object
    private Object chooseObject(Object[] objs, String objName) throws IllegalArgumentException {
        // Precondition: the array must be non-empty. The menu is 1-based and repeats until a
        // number in range is entered.
        if (objs.length == 0) {
            throw new IllegalArgumentException("No objects in array.");
        }

        //prompt user to choose object to update
        Object object = null;
        while (object == null) {
            System.out.println("\nEnter the number of the " + objName +
                               " to update:");
            //loop through them and print them out
            for (int x = 0; x < objs.length; x++) {
                System.out.println("[" + (x+1) + "] " + objs[x]);
            }
            //receive user choice
            System.out.print(">>");
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String option = in.readLine();
                if (option == null) {
                    throw new IllegalArgumentException("Input ended before a " + objName + " was chosen.");
                }
                int value = (new Integer(option.trim())).intValue();
                //if the number is valid, set object to the object chosen.
                //Otherwise, error message and iterate the loop again.
                if (value >= 1 && value <= objs.length) {
                    // Menu entry 1 maps to index 0, so entry n selects objs[n-1].
                    object = objs[value-1];
                }
                else {
                    System.out.println("Please enter a number between 1 and " + objs.length);
                }
            }
            catch (IOException ex) {
                System.out.println("Please enter a number between 1 and " + objs.length);
            }
            catch (NumberFormatException ex) {
                System.out.println("Please enter a number between 1 and " + objs.length);
            }
        }
        return object;
    }

}
