package com.eltelor.dts.samples.tutorial;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceType;

/**
 * This tutorial demonstrates the use of AttributeSetDescriptors.
 * Similar to Chapter2, except that instead of using all attributes for
 * fetched concepts, it retrieves concepts (ie, knowledgebase roots) using
 * ConceptAttributeSetDescriptor.NO_ATTRIBUTES and echoes the concept
 * information (which should be very sparse).
 *
 **/
public class Chapter3 {

    public static void printChapInfo() {
        System.out.println("Chapter Info : ");
        System.out.println("--------------");
        System.out.println("\tDemostrates the use of AttributeSetDescriptors.");
        System.out.println("");
    }


  /**
   * Fetches the roots twice with one Chapter2 instance, first with all attributes and then with
   * none, so the two echoes can be compared.
   */
  public static void main(String[] args) {

        printChapInfo();
        Chapter1.initLog4j();
        Chapter1 tutorial = new Chapter1();
        ServerConnection srvrConn = null;
        try {
            srvrConn = tutorial.getConnection();

            Namespace srcNmSpc = tutorial.promptForNamespace(srvrConn);
            while (!srcNmSpc.getNamespaceType().equals(NamespaceType.ONTYLOG) && 
                   !srcNmSpc.getNamespaceType().equals(NamespaceType.ONTYLOG_EXTENSION)) {
                System.out.println("*** Please select an Ontylog or Ontylog Extension Namespace ***");
                srcNmSpc = tutorial.promptForNamespace(srvrConn);
            }

            Chapter2 tut2 = new Chapter2(srvrConn);

            // First, get all knowledgebase roots.
            OntylogConcept[] dtsKbRoots = tut2.fetchRootConcepts(srcNmSpc.getId());
            System.out.println("\nRoot Concepts fetched with ALL attributes:");
            for (int i = 0; i < dtsKbRoots.length; i++) {
                tut2.echoConcept(dtsKbRoots[i]);
            }

            // Now - change the AttributeSetDescriptor attribute of tut2
            // to the NO_ATTRIBUTES attribute set descriptor.
            tut2.setConceptAttrSetDesc(ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
            // This second fetch uses NO_ATTRIBUTES because fetchRootConcepts reads the descriptor
            // on every call.
            dtsKbRoots = tut2.fetchRootConcepts(srcNmSpc.getId());
            System.out.println("\nRoot Concepts fetched with NO attributes:");
            for (int i = 0; i < dtsKbRoots.length; i++) {
                tut2.echoConcept(dtsKbRoots[i]);
            }

            // Closes the connection shared with srvrConn. The finally block below still calls
            // close on it, and logs any exception that raises.
            tut2.close();
        }

        catch (Exception e) {
              Chapter1.getDtsClientLog4jCategory().error("Caught Exception", e);
        }
        finally {
            try {
              // srvrConn stays null when getConnection threw.
              if (srvrConn != null) srvrConn.close();
            } catch (Exception e) {
                 Chapter1.getDtsClientLog4jCategory().error("Caught Exception (while closing ServerConnection", e);
            }
        }

  }
}
