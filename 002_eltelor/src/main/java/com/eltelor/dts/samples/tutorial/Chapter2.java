/*
 * Fetches the child roots of a chosen Ontylog or Ontylog extension namespace and prints each
 * root's name, code and id, along with its fetched synonyms, properties, roles, associations and
 * inverse associations. The attribute set descriptor held by an instance decides which attributes
 * come back with the fetched concepts, so setConceptAttrSetDesc changes what the next fetch
 * prints. main picks the namespace, fetches the roots, echoes each one and closes the connection.
 */
package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.NavQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceType;

/**
 * This tutorial demonstrates how to get knowledgebase roots from the 
 * selected namespace, and display information about each
 * knowledgebase root concept, including the name, code, identifier, and lists of
 * Eltelor DTS-assigned properties. Each set of properties will show an intermediate
 * data structure (array) then iterate through it. 
 *
 *
 **/
public class Chapter2 {

  private ServerConnection srvrConn = null;
  /**
   * Starts as ALL_ATTRIBUTES and is passed to the server on every fetchRootConcepts call.
   */
  private ConceptAttributeSetDescriptor asdToUse;

  public Chapter2(ServerConnection srvrConn) {
    this.srvrConn = srvrConn;
    asdToUse = ConceptAttributeSetDescriptor.ALL_ATTRIBUTES;
  }

  /**
   * Affects only later calls to fetchRootConcepts; concepts already fetched keep the attributes
   * they came with.
   */
  public void setConceptAttrSetDesc(ConceptAttributeSetDescriptor asd) {
    this.asdToUse = asd;
  }

  /**
   * Creates a new NavQuery on the stored connection for each call, so close must not have been
   * called first. The array is returned by a cast, which succeeds at run time only if the array
   * built by the server call is an OntylogConcept array.
   */
  public OntylogConcept[] fetchRootConcepts(int namespaceId) throws DTSException {
    ConceptChild[] childRoots = NavQuery.createInstance(srvrConn).getConceptChildRoots(asdToUse, namespaceId);

    OntylogConcept[] retList = null;
    return ((OntylogConcept[])childRoots);
  }

  public void close() throws Exception {
    srvrConn.close();
    // Nulling the field marks the instance as closed; fetchRootConcepts needs the connection.
    srvrConn = null;
  }

  /**
   * Prints only the attributes already fetched with the concept, so with a sparse descriptor the
   * lists can be empty. A null concept prints nothing.
   */
  public static void echoConcept(DTSConcept concept) {
    int j = 0;

    if (concept == null) return;

    System.out.println("\n******* General Concept info *******");
    System.out.println("Name: " + concept.getName());
    System.out.println("Code: " + concept.getCode());
    System.out.println("Id: " + concept.getId());

    System.out.println("Fetched Concept Synonyms:");
    String strPref = "";
    Synonym[] synonyms = concept.getFetchedSynonyms();
    for (int i = 0; i < synonyms.length; i++) {
      strPref = (synonyms[i].isPreferred()) ? " (Preferred)" : "";
      System.out.println("\t" 
        + synonyms[i].getAssociationType() + strPref + ": " + synonyms[i].getTerm());
    }

    System.out.println("Fetched Concept Properties:");
    DTSProperty[] props = concept.getFetchedProperties();
    for (int i = 0; i < props.length; i++) {
      System.out.println("\t" + props[i].getName() + ": " 
        + props[i].getValue());
    }

    // Roles exist only on Ontylog concepts, so plain DTS concepts skip this section.
    if (concept instanceof OntylogConcept) {
      OntylogConcept ontylogConcept = (OntylogConcept) (concept);
  
      System.out.println("Fetched Concept Roles:");
      DTSRole[] roles = ontylogConcept.getFetchedRoles();
      for (int i = 0; i < roles.length; i++) {
        System.out.println("\t" + roles[i].getName() + ": " 
          + roles[i].getValue());
      }
    }
    System.out.println("Fetched Concept Associations:");
    ConceptAssociation[] conceptAssociations = 
      concept.getFetchedConceptAssociations();
    for (int i = 0; i < conceptAssociations.length; i++) {
      System.out.println("\t" + conceptAssociations[i].getAssociationType()
        + ": " + conceptAssociations[i].getToConcept());
    }
    System.out.println("Fetched Inverse Concept Associations:");
    ConceptAssociation[] invAssociations =
      concept.getFetchedInverseConceptAssociations();
    for (int i = 0; i < invAssociations.length; i++) {
      System.out.println("\t[Inv] " + invAssociations[i].getAssociationType()
        + ": " + invAssociations[i].getFromConcept());
    }
    
  }

    public static void printChapInfo() {
        System.out.println("Chapter Info : ");
        System.out.println("--------------");
        System.out.println("\tUses ServerConnections to get knowledgebase root concepts, " +
                " and display root concept information with various attributes (properties, associations, roles).");
        System.out.println("");
    }

  /**
   * The connection is closed through tut2.close when every step succeeds, else in the finally block.
   */
  public static void main(String[] args) {

        printChapInfo();
        Chapter1.initLog4j();
        Chapter1 tutorial = new Chapter1();
        ServerConnection srvrConn = null;
        try {
            srvrConn = tutorial.getConnection();
            Namespace srcNmSpc = tutorial.promptForNamespace(srvrConn);
            // Prompts again until an Ontylog or Ontylog extension namespace is picked.
            while (!srcNmSpc.getNamespaceType().equals(NamespaceType.ONTYLOG) && 
                   !srcNmSpc.getNamespaceType().equals(NamespaceType.ONTYLOG_EXTENSION)) {
                System.out.println("*** Please select an Ontylog or Ontylog Extension Namespace ***");
                srcNmSpc = tutorial.promptForNamespace(srvrConn);
            }

            Chapter2 tut2 = new Chapter2(srvrConn);
            // The chosen namespace's id scopes the root lookup, and the current descriptor,
            // ALL_ATTRIBUTES here, sets what each echoed root shows.
            OntylogConcept[] dtsKbRoots = tut2.fetchRootConcepts(srcNmSpc.getId());
            for (int i = 0; i < dtsKbRoots.length; i++) {
                echoConcept(dtsKbRoots[i]);
            }
            tut2.close();
            srvrConn = null;
        }
        catch (Exception e) {
            Chapter1.getDtsClientLog4jCategory().error("Caught Exception", e);
        }
        finally {
            try {
                if (srvrConn != null) srvrConn.close();
            } catch (Exception e) {
                Chapter1.getDtsClientLog4jCategory().error("Caught Exception (while closing ServerConnection", e);
            }
        }

  }
}
