/*
 * Offers an interactive menu of four term searches against a DTS server. Each search reads its
 * criteria from the console input, runs one TermSearchQuery call and prints the found terms along
 * with the time that call took. The connection constructor builds the term, term-search and
 * association query objects from one server connection and takes the input helper from
 * DTSMenuTest. It then calls init to create the timer and the default search options. Every search
 * reuses the single TermSearchOptions field and overwrites its limit, namespace and attribute set
 * descriptor first, so the defaults from init apply only until the first search runs.
 */
package com.eltelor.dts.test.interactive;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.util.Timer;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.attribute.DTSPropertyType;
import com.eltelor.dts.client.attribute.ModifiesItemType;
import com.eltelor.dts.client.attribute.PropertyValueSize;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.client.term.TermSearchOptions;
import com.eltelor.dts.client.term.TermSearchQuery;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

public class TermSearchMenuTest extends MenuTest {
   /** Constant for list of menu items for top level. */
   private static final String[] mainItems = {
      "find terms with name matching", 
      "find terms by propertyType",
      "find terms by term assoc",
      "find terms by inv term assoc"
   };

   /**
    * Names of the public methods of this class behind the menu, in the same order as mainItems, so
    * entry i here answers label i there; both arrays hold four entries.
    */
   private static final String[] testMainItems = {
      "findTermsWithNameMatching",
      "findTermsWithPropertyTypeMatching",
      "findTermsByTermAssoc",
      "findTermsByInvTermAssoc"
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

   private static int choice;
   private TermSearchQuery termSearchQuery;
   private TermQuery termQuery;
   private AssociationQuery assocQuery;
   /**
    * Shared by all four searches and changed in place by each one before its server call.
    */
   private TermSearchOptions searchOption;
   private TermAttributeSetDescriptor dtsASD;
   /**
    * Created in init and restarted around each server call, so each printed time covers one search
    * only.
    */
   private Timer timer;
   /**
    * Source of user input, copied from the static DTSMenuTest.di when the connection constructor
    * runs.
    */
   private DTSMenuInput di;

   /** Creates new term search menu test as an empty place holder. */
   public TermSearchMenuTest() {
   }
   
   /** Creates new term search menu test. */
   public TermSearchMenuTest(ServerConnection serverConnection) throws Exception {
      termSearchQuery = TermSearchQuery.createInstance(serverConnection);
      termQuery = TermQuery.createInstance(serverConnection);
      assocQuery = AssociationQuery.createInstance(serverConnection);
      // DTSMenuTest.di is read only here, so it must already be assigned before this object is
      // built.
      di = DTSMenuTest.di;
      // init runs last because it creates the timer and the search options that every test method
      // relies on.
      init();
   }

   /**
    * Called from the connection constructor and must run before any search, since it creates the
    * timer that each search starts and reads.
    */
   protected void init() {
      timer = new Timer();
      TermAttributeSetDescriptor asd = new TermAttributeSetDescriptor("testAttribute");
      DTSPropertyType o = new DTSPropertyType("OVERFLOW", 6, "OVERFLOW", 1052,
                                              PropertyValueSize.INDEXABLE, ModifiesItemType.TERM, false);
      DTSPropertyType p6 = new DTSPropertyType("DOCUMENTATION", 6, "P6", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p7 = new DTSPropertyType("MEDICAL_CODE", 7, "P7", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p8 = new DTSPropertyType("CPMC_CODE", 8, "P8", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p9 = new DTSPropertyType("UMLS_CODE", 9, "P9", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p1 = new DTSPropertyType("DUMMY1", 1, "P1", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p2 = new DTSPropertyType("DUMMY2", 2, "P2", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p3 = new DTSPropertyType("DUMMY3", 3, "P3", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);
      DTSPropertyType p4 = new DTSPropertyType("DUMMY3", 4, "P4", 1,
                                               PropertyValueSize.INDEXABLE, ModifiesItemType.CONCEPT, false);

      asd.addPropertyType(o);
      // These defaults (limit 1, namespace id -1, no attributes) stay in force only until a test
      // method sets its own values.
      searchOption = new TermSearchOptions();
      searchOption.setLimit(1);
      searchOption.setNamespaceId(-1);
      searchOption.setAttributeSetDescriptor(TermAttributeSetDescriptor.NO_ATTRIBUTES);
   }
   
   /**
    * Reads a name, a namespace id and a match limit. Builds a descriptor that requests two named
    * term property types and two association types, then searches for terms whose name matches and
    * prints each term's toString.
    */
   public void findTermsWithNameMatching() throws Exception {   
      String name = di.getName();      
      int namespaceId;
      namespaceId = di.getNamespaceId();
      
      // Integer.parseInt throws NumberFormatException on non-numeric text, which leaves this
      // method before any option is changed; entering 5 passes a limit of 5 into the options.
      int limit = Integer.parseInt(di.getInput("enter the match limit"));
      TermAttributeSetDescriptor asd = new TermAttributeSetDescriptor("termTest");
      DTSPropertyType pt[] = new DTSPropertyType[2];
      // The property and association types are looked up on the server before the timer starts, so
      // these lookups are not part of the printed time.
      pt[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
      pt[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
      asd.setPropertyTypes(pt);
      
      AssociationType at[] = new AssociationType[2];
      at[0] = assocQuery.findAssociationTypeByName("TermAssocType 1", 0x8002);
      at[1] = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 0x8002);
      asd.setTermAssociationTypes(at);
      
      // The same two-entry array serves for both the forward and the inverse term association
      // types.
      asd.setInverseTermAssociationTypes(at);
      asd.setAttributesLimit(4);
      
      searchOption.setLimit(limit);
      searchOption.setNamespaceId(namespaceId);
      searchOption.setAttributeSetDescriptor(asd);
      
      // Only the server search sits between start and stop, so the time excludes the lookups above
      // and the printing below.
      timer.start();
      Term[] terms = termSearchQuery.findTermsWithNameMatching(name, searchOption);
      timer.stop();

      // An empty result prints no terms, only the time line.
      for(int i = 0; i < terms.length; i++) {
         System.out.println(terms[i]);
      }
      
      System.out.println("time for search: " + timer.read());
   }

   /**
    * Lists every term property type for the user to pick from, then searches for terms whose
    * chosen property matches the entered pattern.
    */
   public void findTermsWithPropertyTypeMatching() throws Exception {
      DTSPropertyType[] ptA = termQuery.getAllTermPropertyTypes();
      
      for(int i = 0; i < ptA.length; i++) {
         // Each line shows the 1-based number to enter, the type, its namespace id and the first
         // character of the string form of its value size and of its attaches-to value.
         System.out.println("press " + (i + 1) + " for " + ptA[i] + " namespaceId: " + ptA[i].getNamespaceId() +
            " size: " + ptA[i].getValueSize().toString().charAt(0) + " attach: " + ptA[i].getAttachesTo().toString().charAt(0));
      }
      
      // The numbers start at 1, so a choice of 1 selects ptA[0]; a number outside 1 to ptA.length
      // makes the array access in the search call throw.
      int propertyChoice = Integer.parseInt(getInput("enter choice"));

      // The pattern and the choice come from getInput, while the limit and the namespace id come
      // from di.
      String pattern = getInput("enter pattern");
      int limit = Integer.parseInt(di.getInput("enter the match limit"));
      searchOption.setLimit(limit);
      int namespaceId = di.getNamespaceId();
      searchOption.setNamespaceId(namespaceId);
      TermAttributeSetDescriptor asd = new TermAttributeSetDescriptor("termTest");
      DTSPropertyType pt[] = new DTSPropertyType[2];
      pt[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
      pt[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
      asd.setPropertyTypes(pt);
      AssociationType at[] = new AssociationType[2];
      at[0] = assocQuery.findAssociationTypeByName("TermAssocType 1", 0x8002);
      at[1] = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 0x8002);
      asd.setTermAssociationTypes(at);
      asd.setInverseTermAssociationTypes(at);
      asd.setAttributesLimit(4);

      searchOption.setAttributeSetDescriptor(asd);

      timer.start();
      Term[] terms = termSearchQuery.findTermsWithPropertyMatching(
         ptA[propertyChoice - 1], pattern, searchOption);
      timer.stop();

      for(int i = 0; i < terms.length; i++) {
         // Unlike the name search, results print through TermMenuTest.printTerm.
         TermMenuTest.printTerm(terms[i]);
      }
      
      System.out.println("time for search: " + timer.read());
   }

   /**
    * Searches for terms linked to the entered name by a chosen term association type, using the
    * same descriptor as the other searches.
    */
   public void findTermsByTermAssoc() throws Exception {
      String name = di.getName();         
      int namespaceId = di.getNamespaceId();
      int limit = Integer.parseInt(di.getInput("enter the match limit"));
      searchOption.setLimit(limit);
      searchOption.setNamespaceId(namespaceId);
      TermAttributeSetDescriptor asd = new TermAttributeSetDescriptor("termTest");
      DTSPropertyType pt[] = new DTSPropertyType[2];
      pt[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
      pt[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
      asd.setPropertyTypes(pt);
      AssociationType at[] = new AssociationType[2];
      at[0] = assocQuery.findAssociationTypeByName("TermAssocType 1", 0x8002);
      at[1] = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 0x8002);
      asd.setTermAssociationTypes(at);
      asd.setInverseTermAssociationTypes(at);
      asd.setAttributesLimit(4);
      searchOption.setAttributeSetDescriptor(asd);

      System.out.println("Association Type");
      // The association type picked here, not the types listed in the descriptor, is what the
      // search matches on.
      AssociationType assocType = di.getAssociationTypeByName();     
      timer.start();
      Term[] terms = termSearchQuery.findTermsWithTermAssociationMatching(
         assocType, name, searchOption);
      timer.stop();

      for(int i = 0; i < terms.length; i++) {
         TermMenuTest.printTerm(terms[i]);
      }
      
      System.out.println("time for search: " + timer.read());
   }

   /**
    * Works like findTermsByTermAssoc but matches through the inverse association, and reads the
    * name and namespace id through getInput rather than di.
    */
   public void findTermsByInvTermAssoc() throws Exception {
      String name = getInput("Enter fromTerm name");
      // Non-numeric text throws NumberFormatException here, before any search option is changed.
      int namespaceId = Integer.parseInt(getInput("Enter namespaceId for seach"));
      int limit = Integer.parseInt(di.getInput("enter the match limit"));
      searchOption.setLimit(limit);
      searchOption.setNamespaceId(namespaceId);
      TermAttributeSetDescriptor asd = new TermAttributeSetDescriptor("termTest");
      DTSPropertyType pt[] = new DTSPropertyType[2];
      pt[0] = termQuery.findPropertyTypeByName("UMLS LUI", 1052);
      pt[1] = termQuery.findPropertyTypeByName("Term Code in Source", 1052);
      asd.setPropertyTypes(pt);
      AssociationType at[] = new AssociationType[2];
      at[0] = assocQuery.findAssociationTypeByName("TermAssocType 1", 0x8002);
      at[1] = assocQuery.findAssociationTypeByName("Term-Assoc-Type 1", 0x8002);
      asd.setTermAssociationTypes(at);
      asd.setInverseTermAssociationTypes(at);
      asd.setAttributesLimit(4);
      searchOption.setAttributeSetDescriptor(asd);

      System.out.println("Association Type");
      AssociationType assocType = di.getAssociationTypeByName();    
      
      timer.start();
      Term[] terms = termSearchQuery.findTermsWithInverseTermAssociationMatching(
         assocType, name, searchOption);
      timer.stop();

      for(int i = 0; i < terms.length; i++) {
         TermMenuTest.printTerm(terms[i]);
      }
      
      System.out.println("time for search: " + timer.read());
   }
}
