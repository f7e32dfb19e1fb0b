/*
 * Provides an interactive menu for adding, updating and deleting thesaurus concepts, singly or as
 * a numbered batch, through a ThesaurusConceptQuery built from the server connection. Each action
 * reads its values from the shared DTSMenuInput, calls the server and prints the outcome. The
 * batch add and the batch delete build the same names from a prefix and a number range, so a
 * delete run with the same inputs finds the concepts the add created.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSProperty;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

public class ThesaurusConceptMenuTest extends MenuTest {
   /** Constant for list of menu items for top level. */
   private static final String[] mainItems = {
      "add concept", 
      "update concept",
      "delete concept",
      "add multiple concepts",
      "delete multiple concepts",
   };

   /**
    * Method names behind the labels in mainItems, matched by position; both arrays hold five
    * entries.
    */
   private static final String[] testMainItems = {
      "addConcept",
      "updateConcept",
      "deleteConcept",
      "addMultipleConcepts",
      "deleteMultipleConcepts"
   };
   
   /**
    * Get menu display items.
    * @return display menu list for this test
   */
   public String[] getDisplayItems()
   {
      return mainItems;
   }

   /**
    * Get menu test items.
    * @return corresponding menu test list for this test
   */
   public String[] getTestItems()
   {
      return testMainItems;
   }

   private ThesaurusConceptQuery server;
   private DTSMenuInput di;

   /** Creates new thesaurus concept menu test as an empty place holder. */
   public ThesaurusConceptMenuTest() {
   }
   
   /** Creates new thesaurus concept menu test. */
   public ThesaurusConceptMenuTest(ServerConnection serverConnection) throws Exception {
      // Taken from the static DTSMenuTest.di, which must be assigned before this constructor runs.
      di = DTSMenuTest.di;
      server = ThesaurusConceptQuery.createInstance(serverConnection);
      init();
   }

   /**
    * Nothing to prepare here, because the constructor already creates the query object.
    */
   protected void init() {
   }
   
   /** Add concept. @throws Exception */
   public void addConcept() throws Exception {
      String name = di.getName();
      int id = di.getId();
      String code = di.getCode();
      int namespaceId = di.getNamespaceId();
      // The user supplies the id and code as well as the name; the printed values come from the
      // concept the server returns.
      DTSConcept con = new DTSConcept(name, id, code, namespaceId);
      DTSConcept retCon = server.addConcept(con);
      // print resulting concept
      System.out.println(retCon.getName() + " [" + retCon.getId() + ": " + retCon.getCode() + "]");
   }
   
   /** Add multiple concepts. @throws Exception */
   public void addMultipleConcepts() throws Exception {
      int namespaceId = di.getNamespaceId();
      String pName = di.getPrependName();
      int start = di.getStartNum();
      int end = di.getEndNum();
      int i;
      
      // Start is inclusive and end exclusive: prefix C with start 1 and end 4 adds C-1, C-2 and
      // C-3, and a start not below end adds nothing.
      for(i = start; i < end; i++) {
         try {
            DTSConcept con = new DTSConcept(pName + "-" + i, namespaceId);
            DTSConcept retCon = server.addConcept(con);
            // print resulting concept
            System.out.println(retCon.getName() + " [" + retCon.getId() + ": " + retCon.getCode() + "]");
         }
         catch (Exception e) {
            // A failure is printed and the loop goes on, so one bad concept does not stop the rest
            // of the batch.
            e.printStackTrace();
         }
      }
   }
   
   /** Delete multiple concepts. @throws Exception */
   public void deleteMultipleConcepts() throws Exception {
        int namespaceId = di.getNamespaceId();
      String pName = di.getPrependName();
      int start = di.getStartNum();
      int end = di.getEndNum();
      int i;
      
      for(i = start; i < end; i++) {
         try {
            String name = pName + "-" + i;
            // Looked up with no attributes, since afterwards only the name, id and code are
            // printed.
            DTSConcept con = server.findConceptByName(name, namespaceId,
               ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
            // A null result means no concept of that name exists in the namespace; it is reported
            // and skipped.
            if(con != null) {
               // The boolean from deleteConcept chooses between the Deleted and NOT deleted
               // messages.
               if(server.deleteConcept(con)) {
                  // print result
                  System.out.println("Deleted: " + con.getName() + " [" + con.getId() + ": " +
                     con.getCode() + "]");
               }
               else {
                  System.out.println("NOT deleted: " + con.getName() + " [" + con.getId() + ": " +
                     con.getCode() + "]");
               }
            }
            else {
               System.out.println("Concept not found: " + name);
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
   
   /** Update a concept. @throws Exception */
   public void updateConcept() throws Exception {
      System.out.println("oldConcept");
      DTSConcept oldCon = di.getDTSConceptByName();
      System.out.println("newConcept");
      String name = di.getName();
      // The new concept keeps the old id and code; only the name and the namespace come from fresh
      // input.
      int id = oldCon.getId();
      String code = oldCon.getCode();
      int namespaceId = di.getNamespaceId();
      DTSConcept newCon = new DTSConcept(name, id, code, namespaceId);
      
      // attach all relationships and properties of old concept
      ConceptAssociation assocFetch[] = oldCon.getFetchedConceptAssociations();
      // Copies the associations, inverse associations, synonyms and properties fetched with the
      // old concept, so only what that lookup fetched is carried into the update.
      for(int i = 0; i < assocFetch.length; i++) {
         newCon.addConceptAssociation(assocFetch[i]);
      }
      assocFetch = oldCon.getFetchedInverseConceptAssociations();
      for(int i = 0; i < assocFetch.length; i++) {
         newCon.addInverseConceptAssociation(assocFetch[i]);
      }
      Synonym synFetch[] = oldCon.getFetchedSynonyms();
      for(int i = 0; i < synFetch.length; i++) {
         newCon.addSynonym(synFetch[i]);
      }
      DTSProperty propFetch[] = oldCon.getFetchedProperties();
      for(int i = 0; i < propFetch.length; i++) {
         newCon.addProperty(propFetch[i]);
      }
    
      // update concept with new attributes
      DTSConcept retCon = server.updateConcept(oldCon, newCon);
      // print result
      System.out.println("Concept name '" + oldCon + "' successfully updated to '" +
         retCon + "'.");
   }
   
   /** Delete a concept. @throws Exception */
   public void deleteConcept() throws Exception {
      String name = di.getName();
      int namespaceId = di.getNamespaceId();
      DTSConcept con = server.findConceptByName(name, namespaceId,
         ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
      // printResult prints updated when deleteConcept returns true and NO CHANGE otherwise.
      printResult(server.deleteConcept(con));
   }

   /** Print result. @param update true if an update occurred. */
   private void printResult(boolean update) {
      if(update == true) {
         System.out.println("updated");
      }
      else {
         System.out.println("NO CHANGE");
      }
   }
}
