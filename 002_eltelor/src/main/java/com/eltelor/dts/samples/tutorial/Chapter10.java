/*
 * Walks a user through the life of a subset on a DTS server over one connection. It reads an
 * Ontylog namespace and a concept from the console, builds a subset expression rooted at that
 * concept with an optional property-based exclude, then stores and builds the subset, lists its
 * concepts and navigates them. The built subset is then exported into a new writable thesaurus
 * namespace and deleted. All server work goes through four query objects that the constructor
 * makes from the same connection. The steps in main must run in order, since each later step uses
 * the subset or namespace returned by an earlier one.
 */
package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.ConceptParent;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSSearchOptions;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.SearchQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.subset.SubsetExpressionBuilder;
import com.eltelor.dts.client.subset.SubsetQuery;
import com.eltelor.dts.common.DataTypeFilter;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This tutorial demonstrates how to programmatically construct a subset definition,
 * add this same subset to Eltelor DTS database, build this subset
 * and navigate the subset to retrieve some concept navigation in the subset.
 *
 *
 **/
public class Chapter10 {
    /**
     * Used both for concept name searches and for listing the property types of a namespace.
     */
    private SearchQuery searchQry;
    /**
     * Handles namespace listing, and authority and namespace creation and deletion in
     * createNamespaceForExport.
     */
    private NamespaceQuery nameQry;
    /**
     * Finds, adds, builds, fetches, exports and deletes subsets, all by subset id.
     */
    private SubsetQuery subsetQry;
    private NavQuery navQuery;

    /**
     * All four query objects share srvrConn, so they work only while main keeps that connection
     * open; main closes it in its finally block.
     */
    public Chapter10(ServerConnection srvrConn) {
        nameQry = NamespaceQuery.createInstance(srvrConn);
        searchQry = SearchQuery.createInstance(srvrConn);
        subsetQry = SubsetQuery.createInstance(srvrConn);
        navQuery = NavQuery.createInstance(srvrConn);
    }

    public static void printChapInfo() {
        System.out.println("Chapter Info : ");
        System.out.println("--------------");
        System.out.println("\tShows how to construct a subset definition, add subset, build the subset expression and query for the " +
                                           "concepts in the subset.");
        System.out.println("");
    }


    /**
     * Each step feeds the next: the chosen namespace and concept shape the subset definition, and
     * the subset returned by addSubset carries the id used for navigation, export and deletion.
     * Any exception ends the whole run and is logged, and the connection is still closed.
     */
    public static void main(String[] args) {
        printChapInfo();
        Chapter1.initLog4j();
        Chapter1 tutorial = new Chapter1();
        ServerConnection srvrConn = null;
        try {
            srvrConn = tutorial.getConnection();

            Chapter10 tut10 = new Chapter10(srvrConn);

            // prompt user for an Ontylog namespace from Eltelor DTS
            Namespace nmspc = tut10.promptForOntylogNamespace();
            
            // Prompt user for a concept name, use * for wildcard 
            System.out.print("\nEnter a concept name to be retrieved in namespace selected (use * for wildcard) >>");
            // findConceptByName reads the name typed after this prompt from standard input and
            // returns null when nothing matches.
            DTSConcept concept = tut10.findConceptByName(nmspc);
            
            // With no matching concept every subset step is skipped and the program goes straight
            // to closing the connection.
            if(concept != null) {
                System.out.println("Using concept [" + concept.getName() + "] as the initial filter for the subset");
                // construct a subset definition programmatically.
                Subset subsetToAdd = tut10.constructSubsetDef(nmspc, concept);
                // Add above subset to database, build it and iterate through it.
                Subset addedSubset = tut10.addSubset(subsetToAdd);
                // use NavQuery to navigate the subset.
                tut10.navigateSubset(addedSubset, nmspc);

                // exporting to a new namespace.
                Namespace nmspc1 = tut10.createNamespaceForExport();
                // The export namespace's authority is removed inside exportSubset, but only when
                // the export succeeds.
                tut10.exportSubset(addedSubset, nmspc1);

                // delete above subset from database
                tut10.deleteSubset(addedSubset);
            }

        }
        catch (Exception e) {
            Chapter1.getDtsClientLog4jCategory().error("Caught Exception", e);
        }
        finally {
            // Closing has its own try so that a failure here is logged rather than thrown out of
            // main.
            try {
                if (srvrConn != null) srvrConn.close();
            } catch (Exception e) {
                Chapter1.getDtsClientLog4jCategory().error("Caught Exception (while closing ServerConnection", e);
            }
        }
    }

    /**
     * Repeats the prompt until the number of a listed Ontylog namespace is read. Non-numeric
     * input is caught and the prompt repeats; end of input throws IllegalStateException.
     */
    public Namespace promptForOntylogNamespace() throws DTSException {
        Namespace nmspc = null;
        // nmspcs holds every namespace, but only Ontylog ones are listed. Each keeps its 1-based
        // array position as its number, so the numbers shown can have gaps.
        Namespace[] nmspcs = nameQry.getNamespaces();
        while (nmspc == null) {
            System.out.println("\nEnter the number of the Ontylog namespace to use for creating subset:");
            for (int i = 0; i < nmspcs.length; i++)
                if (nmspcs[i].getNamespaceType().equals(NamespaceType.ONTYLOG))
                        System.out.println("[" + (i + 1) + "] " + nmspcs[i].getName() + " (" + nmspcs[i].getNamespaceType() + ")");
            System.out.print(">>");
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
                String conceptString = br.readLine();
                if (conceptString == null)
                        throw new IllegalStateException("End of input reached while selecting a namespace");
                // Non-numeric text throws NumberFormatException, which the generic catch below
                // handles.
                int choiceInt = Integer.parseInt(conceptString);
                // A choice is accepted only if it is in range and names an Ontylog namespace. For
                // example, with four namespaces, input 3 selects nmspcs[2] only if that one is
                // Ontylog. Input 0, input 5 or a non-Ontylog number prints the range message and
                // loops.
                if (choiceInt > 0 && choiceInt <= nmspcs.length
                        && nmspcs[choiceInt - 1].getNamespaceType().equals(NamespaceType.ONTYLOG))
                        nmspc = nmspcs[choiceInt - 1];
                else System.out.println("Please enter a number between 1 and " + nmspcs.length);
            }
            catch (IllegalStateException ex) {
                // Rethrown so the end-of-input error is not swallowed by the catch-all below,
                // which would loop the prompt forever.
                throw ex;
            }
            catch (Exception ex) {
                System.out.println("Please enter a number between 1 and " + nmspcs.length);
            }
        }
        return nmspc;
    }

    /**
     * Reads one line from standard input and searches the namespace for concepts whose names match
     * it, with * as a wildcard according to the caller's prompt. Returns the first match, or null
     * when there is none. The caller prints the prompt before calling.
     */
    public DTSConcept findConceptByName(Namespace nmspc) throws DTSException,
            IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String strConcept = br.readLine();
        System.out.println("Searching for concept [" + strConcept + "]");

        DTSSearchOptions searchOpts = new DTSSearchOptions(1, nmspc.getId());
        OntylogConcept concept[] = null;
        OntylogConcept concpt = null;
        concept = searchQry.findConceptsWithNameMatching(strConcept, searchOpts);

        if (concept == null || concept.length == 0) {
            System.out.println("!!!! Concept " + strConcept + " not found in namespace [" + nmspc.getName() + "]. Please retry !!!!!");
        }
        else {
            System.out.println("Concept [" + concept[0].getName() + "] found.");
            // Only the first result is kept; any further matches are ignored.
            concpt = concept[0];
        }

        return concpt;
    }

    /**
     * Builds a SubsetExpressionBuilder tree with the namespace node as the root, the concept
     * filter under it, an exclude node under the concept filter, and the optional property filter
     * under the exclude node. The resulting expression string goes into a new Subset, which exists
     * only locally until addSubset stores it.
     */
    public Subset constructSubsetDef(Namespace nmspc, DTSConcept concept) throws
            Exception {
        String subsetExpr;
        String subsetName = "Tutuorial Test Subset";
        DefaultMutableTreeNode rootNode;

        SubsetExpressionBuilder builder = new SubsetExpressionBuilder();

        // Scenario: Let's construct a subset containing XYZ concept and all its descendants
        // excluding the ones having a property filter
        rootNode = builder.initNamespace(nmspc);
        // add all concepts using subconcepts criteria.
        DefaultMutableTreeNode rlNode = builder.addConceptFilter(rootNode, 
                                                             concept, false); // default is all concepts. if true, then direct children.
        System.out.println("");
        System.out.println("Let's add an exclude criteria having a property filter to above selected "
                           + "concept ...");

        // The exclude node is added even when no property filter follows, so with no property
        // types the expression carries an exclude with nothing under it.
        DefaultMutableTreeNode excludeNode = builder.addExclude(rlNode);

        String propVal = null;
        DTSPropertyType dtsPropertyTypes[] = searchQry.getConceptPropertyTypes(nmspc.getId());
        // With no property types the prompts are skipped and propVal stays null.
        if (dtsPropertyTypes.length == 0) {
            System.out.println(" No property type found!. Skipping property filter... ");
        }
        else {
            // Select the property type
            int dtsPropTypeSelected = PromptUtil.promptForArrayItem("\nSelect PropertyType" 
                                        + " to be used as exclude on the concept filter ...", dtsPropertyTypes);
            // The value returned by promptForArrayItem is used directly as an array index.
            DTSPropertyType dtsPropType = dtsPropertyTypes[dtsPropTypeSelected];

            propVal = PromptUtil.promptForString("Enter property value search string, 'diabetes*' for example... >>");

            if (dtsPropType != null) {
                builder.addPropertyFilter(excludeNode, dtsPropType, propVal);

                System.out.println("-------------------------------------------- ");
                System.out.println("Expression looks like: ");
                System.out.println("\tDTS Concepts");
                System.out.println("\t\tFROM " + nmspc.getName());
                System.out.println("\t\t\tALL " + concept.getName());
                System.out.println("\t\t\tEXCLUDE");
                System.out.println("\t\t\t\t\tHAVING PROPERTY umls_code MATCHING " + propVal);
                System.out.println("-------------------------------------------- ");
            }
        }
        // buildExpression turns the whole node tree built above into the expression text stored in
        // the subset.
        subsetExpr = builder.buildExpression();


        // Construct a new subset programmatically using above expression ...
        System.out.println("Constructing a new subset [" + subsetName + "] with concept [" + 
                           concept.getName() + "] and all its descandants with the property filter as an exclude criteria...");

        Subset sub = new Subset();
        sub.setExpression(subsetExpr);
        sub.setName(subsetName);
        // This id is set only on the local object; addSubset uses the id of the subset returned by
        // the server for every later call.
        sub.setId(10);
        sub.setDescription("This subset is created by tutorial classes");

        return sub;
    }

    /**
     * Removes any stored subset with the same name, then adds the new one, builds it and prints
     * its concepts. Returns the server's subset, or null when adding fails. A failed build still
     * returns the added subset.
     */
    public Subset addSubset(Subset sub) throws DTSException, Exception {
        Subset subset = null;
        System.out.println("\nSearching database for [" + sub.getName() + 
                               "] subset now...");

        DataTypeFilter dataFilter = new DataTypeFilter();
        dataFilter.setFilterBy("Name Matching");
        // The trailing * makes the search catch names that start with the subset name, e.g.
        // "Tutuorial Test Subset" and "Tutuorial Test Subset 2". Only exact matches, ignoring
        // case, are deleted below.
        String namePattern = sub.getName() + "*";
        dataFilter.setNamePattern(namePattern);

        Subset[] sa = subsetQry.find(dataFilter, new SubsetDescriptor(true, 
                                                                      true));
        if(sa == null || sa.length == 0) {
            System.out.println("No subset with name [" +sub.getName() + " found in database!");
        } else {
            for (int i = 0; i < sa.length; i++) {
                System.out.println("\tSubset [" + sa[i].getName() + 
                                   "] retrieved.");
                if (sa[i].getName().equalsIgnoreCase(sub.getName())) {
                    // delete it first.
                    System.out.println("Deleting subset now..");
                    // Deleting a leftover from an earlier run before the add lets the tutorial run
                    // again with the same subset name.
                    deleteSubset(sa[i]);
                }
            }
        }
        subset = subsetQry.add(sub);
        if (subset != null) {
            System.out.println(" Subset [" + sub.getName() + 
                               "] successfully added!");
            System.out.println("\nBuilding subset [" + sub.getName() + 
                               "] now...");
            // Concepts are fetched only after a successful build, since they are read from the
            // built subset.
            boolean buildStatus = subsetQry.build(subset.getId());
            if (buildStatus == true) {
                System.out.println(" Subset [" + sub.getName() + 
                                   "] build successful!");
                // fetch subset concepts
                DTSConcept[] dtsconcepts = subsetQry.fetchConcepts(subset.getId());
                System.out.println("\nSubset [" + sub.getName() + 
                                   "] contains following [" +  dtsconcepts.length + "] concepts: \n");
                    for (int i = 0; i < dtsconcepts.length; i++) {
                        System.out.println("\t" + 
                                           dtsconcepts[i].getName() + 
                                           " (id=" + 
                                           dtsconcepts[i].getId() + 
                                           ", code=" + 
                                           dtsconcepts[i].getCode() +
                                            ")");
                }
            }
            else {
                System.out.println("Could not build subset [" + sub.getName() + "]!");
            }
        }
        else {
            System.out.println(" Could not add subset [" + sub.getName() + 
                               "]!");
        }
        return subset;
    }


    /**
     * Deletes by id, so the subset passed in must be one returned by the server, such as from find
     * or add. A false status is only printed, not thrown.
     */
    public void deleteSubset(Subset subset) throws DTSException, Exception {  
        System.out.println("\nDeleting above subset [" + subset.getName() + 
                               "]...");
        boolean status = subsetQry.delete(subset.getId());
        if(status == true) {
            System.out.println(" Subset [" + subset.getName() + 
                               "] successfully deleted!");
          }
        else {
            System.out.println(" Could not delete subset [" + subset.getName() + 
                               "]!");
            }
    }


    /**
     * Asks for a concept again through findConceptByName and prints its children and parents as
     * returned by the subset navigation queries for this subset id. Returns after the search
     * message if no concept matches.
     */
    public void navigateSubset(Subset subset, Namespace nmspc) throws DTSException, 
    IOException{  
        System.out.println("\nLets pick a concept in subset above and retrieve all its " + 
                           "children and parents that are present in the subset (based on Ontylog hierarchy) ... ");

        // Prompt user for a concept name, use * for wildcard 
        System.out.print("\nEnter a concept name to be retrieved from subset created (use * for wildcard) >>");
        DTSConcept concept = findConceptByName(nmspc);
        if (concept == null) return;
        // get the children present in above subset for the above concept
        ConceptChild[] children = navQuery.getSubsetNavChildContext((OntylogConcept)concept, subset.getId(), 
                                                                          nmspc, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getChildren();
        System.out.println("\nFound [" + children.length + "] children for concept [" + concept.getName() + "].");
        System.out.println("The children (present in subset [" + subset.getName() + "]) are :");
                for (int i = 0; i < children.length; i++) {
                    System.out.println("\t" + children[i].getName());
                }

        // get the parents present in above subset for the above concept
        ConceptParent[] parents = navQuery.getSubsetNavParentContext((OntylogConcept)concept, subset.getId(), 
                                                                             nmspc, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getParents();
        System.out.println("\nFound [" + parents.length + "] parents for concept [" + concept.getName() + "].");
        System.out.println("The parents (present in subset [" + subset.getName() + "]) are :");
                for (int i = 0; i < parents.length; i++) {
                    System.out.println("\t" + parents[i].getName());
                }
    }


    /**
     * Reads a name, a numeric id and a code, and removes any matching authority and any namespace
     * with the same name. It then adds a writable, local thesaurus namespace. The namespace is
     * returned even if addNamespace reports false.
     */
    public Namespace createNamespaceForExport() throws IOException, DTSException {
        System.out.println("\nIn this chapter you will need a writable thesaurus namespace to export all subset concepts.");
        
        String nmspcName = PromptUtil.promptForString("Enter namespace name >>");
            
        // A non-numeric id throws NumberFormatException, which ends the run through main's catch.
        // The same number becomes the authority id, e.g. entering 500 gives namespace 500 under
        // authority 500.
        int nmspcId = Integer.parseInt(PromptUtil.promptForString("Enter namespace ID (will also be used for authority ID)>>"));
        int authorityId = nmspcId;
        String nmspcCode = PromptUtil.promptForString("Enter namespace code >>");
            
        boolean isWritable = true;
        boolean isLocal = true;
        Authority auth = new Authority("Tutorial Authority", authorityId);
            
        Namespace nmspc = 
        new Namespace(nmspcName, nmspcId, nmspcCode, auth, 
                      NamespaceType.THESAURUS, isWritable, isLocal);
        nmspc.setRelativeId(nmspcId);
            
        Authority[] auths = nameQry.getAuthorities();
        Authority ath = null;
            
        // remove any authority left over from an earlier run
        for (int i = 0; i < auths.length; i++) {
            ath = auths[i];
            if (ath.getId() == authorityId || ath.getDescription().equals("Tutorial Authority"))    
                    nameQry.deleteAuthority(ath);
        }
        nameQry.addAuthority(auth);
                
        //Make sure namespace does not exists before adding it. If so, delete it.
        if(nameQry.findNamespaceByName(nmspcName) != null) {
            System.out.println("Found namespace in database. Deleting it...");
            if(nameQry.deleteNamespaceByName(nmspcName) == true)
                    System.out.println("Old subset deleted successfully!");
            }
        if(nameQry.addNamespace(nmspc) == true) {
            System.out.println("Namespace '" + nmspc.getName() + "' added successfully.");
        }
        return nmspc;
    }


    /**
     * Exports the subset's concepts into the given namespace, counts them with a wildcard search,
     * then deletes the namespace's authority. On a false export status nothing is deleted.
     */
    public void exportSubset(Subset subset, Namespace nmspc) throws DTSException, Exception {  
        System.out.println("\nExporting above subset [" + subset.getName() + 
                               "] to a namespace...");
        boolean status = subsetQry.export(subset.getId(), nmspc.getId(), 10000000L);

        if(status == true) {
            System.out.println(" Subset [" + subset.getName() + 
                               "] successfully exported to namespace!");

            // Make sure everything got exported, query the namespace and find * concepts
            OntylogConcept[] concepts = searchQry.findConceptsWithNameMatching("*", new DTSSearchOptions(10000, nmspc.getId())); 
            System.out.println("Total concepts in namespace [" + nmspc.getName() + "] = " + concepts.length);
            
            // delete the namespace and authority now for a clean start.
            System.out.println("\nDeleting namespace [" + nmspc.getName() + "]...");
            // The namespace is removed through its authority rather than by name, and the boolean
            // result decides which message prints.
            boolean stat = nameQry.deleteAuthority(nmspc.getAuthority());
            if(stat == true) {
                System.out.println(" Namespace [" + nmspc.getName() + 
                                   "] successfully deleted!");
            }
            else {
                System.out.println(" Namespace [" + nmspc.getName() + 
                                   "] could not be deleted!");
            }
        }
        else {
            System.out.println(" Could not export subset [" + subset.getName() + 
                               "]!");
            }
    }

}
