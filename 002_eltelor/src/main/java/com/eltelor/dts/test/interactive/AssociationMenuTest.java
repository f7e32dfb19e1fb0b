/*
 * Interactive menu of association and association-type operations against a server, built on
 * MenuTest. Two parallel arrays pair each menu label with the name of the public no-argument
 * method that carries it out, at the same index. Each action reads input from the shared
 * DTSMenuInput helper or from getInput prompts, then calls AssociationQuery, first fetching a
 * concept or term through DTSConceptQuery or TermQuery where needed, and prints what comes back.
 * Actions need an object made by the connection constructor, since the no-argument constructor
 * leaves every query field and the input helper null.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.Association;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.association.TermAssociation;
import com.eltelor.dts.client.attribute.DTSQualifier;
import com.eltelor.dts.client.attribute.QualifierType;
import com.eltelor.dts.client.attribute.QualifiesItemType;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.term.DTSTerm;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

import java.io.IOException;

public class AssociationMenuTest extends MenuTest {
    /**
     * Labels shown to the user; entry i describes the method named at entry i of testMainItems, so
     * the two arrays must keep the same length and order.
     */
    private static final String[] mainItems = {
            "get All association types", 
            "get conassocs type",
            "get term assocs type",
            "get conassocs type by nmsp",
            "get termassoctype by nmsp",
            "get SynonymTypes",
            "get SynonymType by nmsp",
            "add assoc type",
            "delete assoc type",
            "update assoc type",
            "get assoc type by name",
            "get assoc type by id",
            "get assoc type by code",
            "add concept assoc",
            "delete concept assoc",
            "add term assoc",
            "delete term assoc",
            "update concept assoc",
            "update term assoc"};
    
    /**
     * Each string names a public method of this class taking no arguments; renaming one of those
     * methods without updating its entry here breaks the pairing.
     */
    private static final String[] testMainItems = {
        "getAllAssociationTypes", 
        "getConceptAssociationTypes",
        "getTermAssociationTypes",
        "getConceptAssociationTypesInNamespace",
        "getTermAssociationTypesInNamespace",
        "getAllSynonymTypes",
        "getSynonymTypesByNamespaceId",
        "addAssociationType",
        "deleteAssociationType",
        "updateAssociationType",
        "getAssociationTypeByName",
        "getAssociationTypeById",
        "getAssociationTypeByCode",
        "addConceptAssociation",
        "deleteConceptAssociation",
        "addTermAssociation",
        "deleteTermAssociation",
        "updateConceptAssociation",
        "updateTermAssociation"};

    private static int choice;
    private AssociationQuery server;
    private DTSConceptQuery conceptServer;
    private TermQuery termQuery;
    /**
     * Input helper for names, ids, codes and whole associations; set only by the connection
     * constructor.
     */
    private DTSMenuInput di;

    public String[] getDisplayItems(){
        return mainItems;
    }
    
    public String[] getTestItems(){
        return testMainItems;
    }
    
    /**
     * This constructor is necessary for reflection
     */
    public AssociationMenuTest() {
    }
    
    public AssociationMenuTest(ServerConnection conn) {
        // The input helper is taken from the static field of DTSMenuTest, so it is shared with
        // that class rather than created here.
        di = DTSMenuTest.di;
        server = AssociationQuery.createInstance(conn);
        conceptServer = DTSConceptQuery.createInstance(conn);
        termQuery = TermQuery.createInstance(conn);
        init();
    }
    
    protected void init() {
    }
    
    /**
     * Attaches three qualifiers of one user-chosen type to a concept or term association before it
     * is sent. Their values are baseName with 1, 2 and 3 appended; for baseName
     * "conceptAssociationQualifier" they are conceptAssociationQualifier1 to
     * conceptAssociationQualifier3.
     */
    private void addQualifier(Association conAssoc, String baseName) throws Exception{
        String baseQualifierName = "qualifier";
        int start = 1;
        String qualifierCodePrefix = "Q";
        QualifiesItemType qualifiesItemType = QualifiesItemType.CONCEPT_ASSOCIATION;
        String qualifierBaseName = baseName;
        
        QualifierType qualifierType;
        
        System.out.println("qualifierType");
        qualifierType = di.getQualifierType();
        // A null type from the input helper leaves the association without any qualifiers.
        if( qualifierType == null )
            return;
        
        for(int i = 0; i<3; i++){
            int index = start + i;
            String qualifierName = baseQualifierName + index;
            String qualifierCode = qualifierCodePrefix + index;
            String qualifierValue = qualifierBaseName + index;
            DTSQualifier qualifier = new DTSQualifier(qualifierType, qualifierValue);
            // The instanceof check repeats on each pass; an association of neither subtype returns
            // on the first pass, so nothing is added.
            if( conAssoc instanceof ConceptAssociation )
                ((ConceptAssociation)conAssoc).addQualifier(qualifier);
            else if( conAssoc instanceof TermAssociation ){
                ((TermAssociation)conAssoc).addQualifier(qualifier);
            }else
                return;
         }
    }
    /**
     * Prints each type in its toString form; an empty array prints nothing.
     */
    public void getAllAssociationTypes() throws Exception{
        AssociationType[] ss  = server.getAllAssociationTypes();
        for (int i = 0; i < ss.length; i++) {
            System.out.println(ss[i]);
        }
    }
    public void getConceptAssociationTypes() throws Exception{
        AssociationType[] conAssocTypes = server.getAllConceptAssociationTypes();
        for (int i = 0; i < conAssocTypes.length; i++) 
            System.out.println(conAssocTypes[i]);
    }
    public void getTermAssociationTypes() throws Exception{
        AssociationType[] termAssocTypes = server.getAllTermAssociationTypes();
        for (int i = 0; i < termAssocTypes.length; i++) 
            System.out.println(termAssocTypes[i]);
    }
    /**
     * Reads the namespace id first, then lists only the concept association types the server
     * returns for it.
     */
    public void getConceptAssociationTypesInNamespace() throws Exception{
        int namespaceId = di.getNamespaceId();
        AssociationType[] conAssocTypes = server.getConceptAssociationTypes(namespaceId);
        for (int i = 0; i < conAssocTypes.length; i++)
            System.out.println(conAssocTypes[i]);
    }
    public void getTermAssociationTypesInNamespace() throws Exception{
        int namespaceId = di.getNamespaceId();
        AssociationType[] termAssocTypes = server.getTermAssociationTypes(namespaceId);
        for (int i = 0; i < termAssocTypes.length; i++) 
            System.out.println(termAssocTypes[i]);
    }
    public void getAllSynonymTypes() throws Exception{
        // Synonym types come back as AssociationType values and print the same way.
        AssociationType[] synonyms  = server.getAllSynonymTypes();
        for (int i = 0; i < synonyms.length; i++) {
            System.out.println(synonyms[i]);
        }
    }
    public void getSynonymTypesByNamespaceId() throws Exception{
        int namespaceId = di.getNamespaceId();
        AssociationType[] synonyms = server.getSynonymTypes(namespaceId);
        for (int i = 0; i < synonyms.length; i++) {
            System.out.println(synonyms[i]);
        }
    }
    public void addAssociationType() throws Exception{
        AssociationType newType = askAssociationType();
        // The type printed is the one in the server's reply, not the one typed in, so its name and
        // id come from the server.
        AssociationType testType = server.addAssociationType(newType);
        System.out.println("New Association Type: " +testType.getName()  + ": id = " + testType.getId());
    }
    public void deleteAssociationType() throws Exception{
        // The list is numbered from 1 for the user, so choice n selects index n-1: entering 2
        // deletes associationTypes[1]. Entering 0 or a number beyond the list throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        AssociationType[] associationTypes  = server.getAllAssociationTypes();
        for (int i = 0; i < associationTypes.length; i++) 
            System.out.println("press "+ (i+1) + " for " + associationTypes[i]);
        int  itemChoice = Integer.parseInt(getInput("enter choice"));
        boolean testType = server.deleteAssociationType(associationTypes[itemChoice -1]);
        printResult(testType);
    }
    
    public void updateAssociationType() throws Exception{
        // The existing type is picked from a 1-based list as in deleteAssociationType, then every
        // field of the replacement, including its id and namespace, is typed in afresh by
        // askAssociationType.
        AssociationType[]  associationTypes = server.getAllAssociationTypes();
        for (int i = 0; i < associationTypes.length; i++) 
            System.out.println("press "+ (i+1) +" for " + associationTypes[i]);
        int associationTypeChoice = Integer.parseInt(getInput("enter choice for source type"));
        AssociationType fromType = associationTypes[associationTypeChoice-1];
        AssociationType toType = askAssociationType();
        AssociationType  testType = server.updateAssociationType(fromType, toType);
        System.out.println("Updated AssociationType: " + testType.getName());
    }
    public void getAssociationTypeByName()throws Exception{
        // Prints whatever the lookup returns; println shows the text null when the result is null.
        AssociationType type = null;
        int namespaceId = di.getNamespaceId();
        String associationName = di.getName();
        type = server.findAssociationTypeByName(associationName,namespaceId);
        System.out.println(type);
    }
    public void  getAssociationTypeById()throws Exception{
        AssociationType type = null;
        int namespaceId = di.getNamespaceId();
        int id = di.getId();
        type = server.findAssociationTypeById(id,namespaceId);
        System.out.println(type);
    }
    public void  getAssociationTypeByCode()throws Exception{
        AssociationType type = null;
        int namespaceId = di.getNamespaceId();
        String code = di.getCode();
        type = server.findAssociationTypeByCode(code,namespaceId);
        System.out.println(type);
    }
    public void addConceptAssociation() throws Exception{
        // Qualifiers are attached before the add call so they are part of the association passed
        // to the server.
        ConceptAssociation cAssociation = di.getConceptAssociation();
        addQualifier(cAssociation, "conceptAssociationQualifier");
        boolean testType = server.addConceptAssociation(cAssociation);
        printResult(testType);
    }
    public void deleteConceptAssociation() throws Exception{
        // The association to delete is picked by the user from those fetched for a concept by
        // findConceptAssociation.
        ConceptAssociation cAssociation = findConceptAssociation();
        boolean testType = server.deleteConceptAssociation(cAssociation);
        printResult(testType);
    }
    public void addTermAssociation() throws Exception{
        TermAssociation termAssociation  = di.getTermAssociation();
        addQualifier(termAssociation, "termAssociationQualifier");
        boolean testType = server.addTermAssociation(termAssociation);
        printResult(testType);
    }
    public void deleteTermAssociation() throws Exception{
        // The association to delete is entered field by field through the input helper rather than
        // chosen from fetched ones.
        TermAssociation toDeleteTA = di.getTermAssociation();
        boolean testType = server.deleteTermAssociation(toDeleteTA);
        printResult(testType);
    }
    public void updateTermAssociation() throws Exception{
        // Source is read before target; only the target, which holds the new state, gets fresh
        // qualifiers.
        System.out.println("source: (to be updated)");
        TermAssociation sourceTA = di.getTermAssociation();
        System.out.println("target");
        TermAssociation targetTA = di.getTermAssociation();
        addQualifier(targetTA, "updateTermAssociationQualifier");
        boolean testType = server.updateTermAssociation(sourceTA, targetTA);
        printResult(testType);
    }
    public void updateConceptAssociation() throws Exception{
        // Same order as updateTermAssociation: read the source, then the target, and qualify only
        // the target.
        System.out.println("source: (to be updated)");
        ConceptAssociation sourceCA = di.getConceptAssociation();
        System.out.println("target");
        ConceptAssociation targetCA = di.getConceptAssociation();
        addQualifier(targetCA, "updateConceptAssociationQualifier");
        boolean testType = server.updateConceptAssociation(sourceCA, targetCA);
        printResult(testType);
    }
    
    public void findConceptByName() throws Exception{
        String name = di.getName();
        int namespaceId = di.getNamespaceId();
        ConceptAttributeSetDescriptor conAsd = new ConceptAttributeSetDescriptor("Test");
        // The descriptor's inverse concept association types are set to every concept association
        // type of that namespace before the lookup, and the found concept is printed with the
        // DTSConceptMenuTest helper.
        conAsd.setInverseConceptAssociationTypes(server.getConceptAssociationTypes(namespaceId));
        
        DTSConcept concept = conceptServer.findConceptByName(name, namespaceId, conAsd);
        DTSConceptMenuTest.printConcept(concept);
    }
    

    /**
     * Prompts in a fixed order: name, id, code, namespace id, connect type, purpose, inverse name.
     * The id and namespace id must be integers, or NumberFormatException is thrown before any
     * server call.
     */
    private AssociationType askAssociationType() throws IOException{
        String name = getInput("enter name");
        int id = Integer.parseInt(getInput("enter id"));
        String code = getInput("enter code");
        int namespaceId = Integer.parseInt(getInput("enter namespaceId"));
        ItemsConnected itemsConnected =  getItemsConnected();
        Purpose purpose = getPurpose();
        String inverseName = getInput("enter inverseName");
        return new AssociationType(name, id, code, namespaceId, itemsConnected, purpose, inverseName);
    }
    /**
     * Matching is exact and case-sensitive: C gives CONCEPTS, S gives
     * CONCEPT_WITH_SYNONYMOUS_TERM, and any other input, including lowercase c or an empty line,
     * gives TERMS.
     */
    private ItemsConnected getItemsConnected( ) throws IOException{
        ItemsConnected retValue;
        String input =  getInput("enter connect type(C/S/T)");
        if( input.equals("C") ) 
            retValue = ItemsConnected.CONCEPTS;
        else if( input.equals("S") ) 
            retValue = ItemsConnected.CONCEPT_WITH_SYNONYMOUS_TERM;
        else
            retValue = ItemsConnected.TERMS;
        return retValue; 
    }
    /**
     * As in getItemsConnected, only exact A and M are recognised; any other input, for example
     * lowercase a, yields HISTORY.
     */
    private Purpose getPurpose( ) throws IOException{
        Purpose retValue;
        String input =  getInput("enter purpose(A/M/H)");
        if( input.equals("A") ) 
            retValue = Purpose.ARBITRARY;
        else if( input.equals("M") ) 
            retValue = Purpose.MAPPING;
        else
            retValue = Purpose.HISTORY;
        return retValue; 
    }

    /**
     * Finds a concept by name and namespace, then lets the user pick one of its fetched concept
     * associations. The descriptor is given only the association type looked up by name. The user
     * is therefore asked for two name and namespace pairs: the concept's, then the type's.
     */
    private ConceptAssociation findConceptAssociation() throws Exception{
        System.out.println("From DTSConcept: ");
        String name = di.getName();
        int namespaceId = di.getNamespaceId();
        System.out.println("Association Type");
        String associationTypeName = di.getName();
        int associationTypeNamespaceId = di.getNamespaceId();
        AssociationType type = server.findAssociationTypeByName(associationTypeName,associationTypeNamespaceId);
        ConceptAttributeSetDescriptor conAsd = new ConceptAttributeSetDescriptor("test");
        conAsd.addConceptAssociationType(type);
        DTSConcept concept = conceptServer.findConceptByName(name, namespaceId, conAsd);
        ConceptAssociation[] conAssocs = concept.getFetchedConceptAssociations();
        // An empty result throws IllegalArgumentException instead of showing an empty menu; a
        // valid choice n returns conAssocs[n-1].
        if( conAssocs.length == 0 )
            throw new IllegalArgumentException("cannot find conceptAssociation");
        for (int i = 0; i < conAssocs.length; i++) {
            System.out.println("press "+ (i+1) + " for ToConcept " + conAssocs[i].getToConcept());
        }
        int itemChoice = Integer.parseInt(getInput("enter the choice"));
        return conAssocs[itemChoice -1];
    }
    private TermAssociation findTermAssociation() throws Exception{
        String code = getInput("enter code");
        int termNamespaceId = Integer.parseInt(getInput("enter namespaceId"));
        int associationTypeNamespaceId = Integer.parseInt(getInput("enter the namespaceID for association"));
        String name = getInput("enter the name for association type");
        AssociationType type = server.findAssociationTypeByName(name,associationTypeNamespaceId);
        TermAttributeSetDescriptor  tasd =  new TermAttributeSetDescriptor("test");
        tasd.addTermAssociationType(type);
        DTSTerm term = termQuery.findTermByCode(code, termNamespaceId, tasd);
        TermAssociation[] termAssociations = term.getFetchedTermAssociations();
        if( termAssociations.length == 0 )
            throw new IllegalArgumentException("cannot find conceptAssociation");
        for (int i = 0; i < termAssociations.length; i++) {
            System.out.println("press "+ (i+1) + " for toTerm " + termAssociations[i].getToTerm());
        }
        int itemChoice = Integer.parseInt(getInput("enter the choice"));
        return termAssociations[itemChoice-1];
    }
    /**
     * Prints updated for true and NO CHANGE for false whatever the operation was, so an add or
     * delete that succeeds also reports updated.
     */
    private void printResult(boolean status)
    {
        if( status )
            System.out.println("updated");
        else
            System.out.println("NO CHANGE");
    }
    
}
