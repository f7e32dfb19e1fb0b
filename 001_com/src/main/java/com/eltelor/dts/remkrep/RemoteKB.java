/*
 * Fetches concepts from a terminology server and turns each one into a DefinedConcept whose value
 * list is a fixed-order row of CharResult strings and nested SetResult lists. The constructor
 * reads every property and role type once, then builds one AttributeSetDescriptor per row shape so
 * later lookups fetch only the attributes that shape reads. The public entry points pick a shape
 * by query number or by exact description text and dispatch to one getConceptQUERYn method per
 * concept. The search and property-match methods first gather matching concept names, then run
 * that dispatch for each. Every getConceptQUERYn opens the shared socket, does its lookups and
 * closes it on its normal path, and many columns hold "" so later positions stay fixed when data
 * is missing.
 */
package com.eltelor.dts.remkrep;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ManagedSCSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.ClassQueryServer;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.NavContext;
import com.eltelor.dts.client.NavServer;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.client.Role;
import com.eltelor.dts.client.RoleType;
import com.eltelor.dts.client.SearchServer;

import java.util.Hashtable;
import java.util.Vector;

/**
*Retrieves DTS API distribution data into
*knowledgeRep (KR) Model format.
*/

public class RemoteKB {

   /**
    * Knowledge base name given to the constructor; no method shown here reads it after it is
    * stored.
    */
   private String name;
   /**
    * Profile given to the constructor; only its first connection entry is read, to get the host
    * and port for the socket.
    */
   private KBProfile profile;

   /**
    * One socket shared by the search, navigation and class-query servers below. Each lookup
    * sequence opens it before the first server call and closes it after the last, so any new
    * server call must sit between an open and a close.
    */
   private ManagedSCSocket sc;
   /**
    * Search server, cast to ConceptServer throughout for single and batched concept lookups and
    * for property and role type lookups.
    */
   private SearchServer ss;
   /**
    * Navigation server; getNavContext on it returns a NavContext whose getDirectSups and
    * getDirectSubs give the neighbouring concepts fetched with the descriptor passed in.
    */
   private NavServer ns;
   /**
    * Class query server, called only from the two IsSuperConcept overloads to produce y/n flag
    * columns.
    */
   private ClassQueryServer cqs;

   /**
    * Descriptor for concepts named by a Question value, and also used by getInstructionQuery for
    * Instruction values; it fetches Result, Text and Text_Abbreviation and asks for no hierarchy
    * data.
    */
   private AttributeSetDescriptor question_asd;
   private AttributeSetDescriptor instruction_asd;
   /**
    * Descriptor for concepts named by Lab_Component values in query 11; it fetches the common
    * display properties plus MA1_Code and Abbreviation.
    */
   private AttributeSetDescriptor lab_component_asd;
   /**
    * Descriptors query1_asd to query25_asd each match one getConceptQUERYn row shape; the ones
    * with a 2 or 3 suffix serve second and third lookups of concepts reached from the main concept
    * through a property or role value.
    */
   private AttributeSetDescriptor query1_asd;
   private AttributeSetDescriptor query2_asd;
   /**
    * Fetches only Display_Name; query 2 uses it to turn the first Antigen_Base, Antigen_Use and
    * Manufacturer values, which are concept names, into display names.
    */
   private AttributeSetDescriptor query2_asd2;
   private AttributeSetDescriptor query3_asd;
   private AttributeSetDescriptor query4_asd;
   private AttributeSetDescriptor query5_asd;
   private AttributeSetDescriptor query6_asd;
   private AttributeSetDescriptor query7_asd;
   /**
    * Used in query 7 on the first administers target to read Dose, Dose_Units, Product_Code and
    * Manufacturer, and again to read the display name of that target's route concept.
    */
   private AttributeSetDescriptor query7_asd2;
   /**
    * Fetches only the has_Route_Of_Administration role, so query 7 can look the administers target
    * up a second time just to follow its route.
    */
   private AttributeSetDescriptor query7_asd3;
   private AttributeSetDescriptor query8_asd;
   /**
    * Fetches only Display_Name; used by query 8 for order form, referral department, route and
    * site names, and by FindRole for every caller.
    */
   private AttributeSetDescriptor query8_asd2;
   /**
    * Fetches the route and site roles of the first administers target in query 8.
    */
   private AttributeSetDescriptor query8_asd3;
   private AttributeSetDescriptor query9_asd;
   private AttributeSetDescriptor query10_asd;
   private AttributeSetDescriptor query11_asd;
   private AttributeSetDescriptor query12_asd;
   private AttributeSetDescriptor query13_asd;
   private AttributeSetDescriptor query14_asd;
   private AttributeSetDescriptor query15_asd;
   private AttributeSetDescriptor query16_asd;
   private AttributeSetDescriptor query17_asd;
   /**
    * Used for every lookup and navigation in query 17 apart from the first fetch of the main
    * concept, which passes no descriptor.
    */
   private AttributeSetDescriptor query17_asd2;
   private AttributeSetDescriptor query18_asd;
   private AttributeSetDescriptor query19_asd;
   private AttributeSetDescriptor query20_asd;
   private AttributeSetDescriptor query21_asd;
   private AttributeSetDescriptor query22_asd;
   private AttributeSetDescriptor query23_asd;
   private AttributeSetDescriptor query24_asd;
   private AttributeSetDescriptor query25_asd;

   /**
    *Constructs a new knowledge base.
    *
    *@param name knowledge base name.
    *@param profile knowledge base profile.
    */

   public RemoteKB(String name, KBProfile profile) throws Exception, DTSException, EltelorException  {

      this.name = name;
      this.profile = profile;

      // this will crash if there are no
      // ConnectionEntries in the Profile!
      Connection _profile = (Connection)profile.getConnectionEntries().firstElement();
      // Only the first connection entry supplies the server address; any later entries in the
      // profile are not read here.
      String _host = _profile._sname;
      int _port = _profile._port;

      // The three servers are bound to the socket before it is opened; the socket is opened only
      // after every descriptor has been constructed.
      sc = new ManagedSCSocket(_host, _port);
      ss = SearchServer.createInstance(sc);
      ns = NavServer.createInstance(sc);
      cqs = ClassQueryServer.createInstance(sc);

      // Each descriptor is given a label string; the attributes themselves are added after the
      // server has returned the full list of property and role types.
      question_asd = new AttributeSetDescriptor("question");
      instruction_asd = new AttributeSetDescriptor("instruction");
      lab_component_asd = new AttributeSetDescriptor("lab_component");
      query1_asd = new AttributeSetDescriptor("query1");
      query2_asd = new AttributeSetDescriptor("query2");
      query2_asd2 = new AttributeSetDescriptor("query2_2");
      query3_asd = new AttributeSetDescriptor("query3");
      query4_asd = new AttributeSetDescriptor("query4");
      query5_asd = new AttributeSetDescriptor("query5");
      query6_asd = new AttributeSetDescriptor("query6");
      query7_asd = new AttributeSetDescriptor("query7");
      query7_asd2 = new AttributeSetDescriptor("query7_2");
      query7_asd3 = new AttributeSetDescriptor("query7_3");
      query8_asd = new AttributeSetDescriptor("query8");
      query8_asd2 = new AttributeSetDescriptor("query8_2");
      query8_asd3 = new AttributeSetDescriptor("query8_3");
      query9_asd = new AttributeSetDescriptor("query9");
      query10_asd = new AttributeSetDescriptor("query10");
      query11_asd = new AttributeSetDescriptor("query11");
      query12_asd = new AttributeSetDescriptor("query12");
      query13_asd = new AttributeSetDescriptor("query13");
      query14_asd = new AttributeSetDescriptor("query14");
      query15_asd = new AttributeSetDescriptor("query15");
      query16_asd = new AttributeSetDescriptor("query16");
      query17_asd = new AttributeSetDescriptor("query17");
      query17_asd2 = new AttributeSetDescriptor("query17");
      query18_asd = new AttributeSetDescriptor("query18");
      query19_asd = new AttributeSetDescriptor("query19");
      query20_asd = new AttributeSetDescriptor("query20");
      query21_asd = new AttributeSetDescriptor("query21");
      query22_asd = new AttributeSetDescriptor("query22");
      query23_asd = new AttributeSetDescriptor("query23");
      query24_asd = new AttributeSetDescriptor("query24");
      query25_asd = new AttributeSetDescriptor("query25");

      // The connection is held open only while the full lists of property and role types are
      // fetched; afterwards every type is resolved by name from a local table instead of one
      // server call per name.
      sc.open();

      PropertyType[] all_property_types = ((ConceptServer)ss).getAllPropertyTypes();
      RoleType[] all_role_types = ((ConceptServer)ss).getAllRoleTypes();

      ((ServerConnectionSocket)sc).close();

      // Table keyed by type name. Properties go in first and roles second, so a role sharing a
      // name with a property replaces it, and a later cast of that name to PropertyType would
      // throw ClassCastException. A name the server does not know gives null from get.
      Hashtable all_prop_role_types = new Hashtable();

      for(int i = 0; i < all_property_types.length; i++)
         all_prop_role_types.put(all_property_types[i].getName(), all_property_types[i]);

      for(int i = 0; i < all_role_types.length; i++)
         all_prop_role_types.put(all_role_types[i].getName(), all_role_types[i]);

      // These three properties back columns two to four of getCommonPropertyValues, so every
      // descriptor whose rows start with those common columns is seeded with this array.
      PropertyType[] displayables = new PropertyType[3];
      displayables[0] = (PropertyType)all_prop_role_types.get("Display_Name");
      displayables[1] = (PropertyType)all_prop_role_types.get("Orderable");
      displayables[2] = (PropertyType)all_prop_role_types.get("Displayable");

      // getQuestionQuery reads exactly these three facets from each question concept it resolves.
      question_asd.addProperty((PropertyType)all_prop_role_types.get("Result"));
      question_asd.addProperty((PropertyType)all_prop_role_types.get("Text"));
      question_asd.addProperty((PropertyType)all_prop_role_types.get("Text_Abbreviation"));
      // Question concepts are only read for their facets and are not navigated, so both
      // superconcept and subconcept data are turned off.
      question_asd.setQueryHasSups(false);
      question_asd.setQueryHasSubs(false);

      instruction_asd.addProperty((PropertyType)all_prop_role_types.get("Text"));
      instruction_asd.setQueryHasSups(false);
      instruction_asd.setQueryHasSubs(false);

      // Seeded with the common display properties and extended with MA1_Code and Abbreviation,
      // giving the seven columns of each lab component row in query 11.
      lab_component_asd.setProperties(displayables);
      lab_component_asd.addProperty((PropertyType)all_prop_role_types.get("MA1_Code"));
      lab_component_asd.addProperty((PropertyType)all_prop_role_types.get("Abbreviation"));
      // Only superconcepts are turned off; subconcept data stays requested because each lab
      // component row includes IsDirectSuperConceptOfBottom, which reads getFetchedHasSubs.
      lab_component_asd.setQueryHasSups(false);

      // Query 1 reads the common columns plus every Synonym value.
      query1_asd.setProperties(displayables);
      query1_asd.addProperty((PropertyType)all_prop_role_types.get("Synonym"));
      query1_asd.setQueryHasSups(false);

      // Query 2 reads these facets from the main concept; the Antigen_Base, Antigen_Use and
      // Manufacturer values are then resolved to display names with query2_asd2.
      query2_asd.setProperties(displayables);
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Scientific_Name"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Antigen_Base"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Antigen_Use"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Antigen_Strength"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Antigen_Subclass"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Product_Code"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Manufacturer"));
      query2_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query2_asd.setQueryHasSups(false);

      // Resolves a concept name to its display name only; neither hierarchy flag is needed because
      // no leaf flag is read from these concepts.
      query2_asd2.addProperty((PropertyType)all_prop_role_types.get("Display_Name"));
      query2_asd2.setQueryHasSups(false);
      query2_asd2.setQueryHasSubs(false);

      // Query 3 appends SNOMED_Code and Security to the common columns.
      query3_asd.setProperties(displayables);
      query3_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query3_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query3_asd.setQueryHasSups(false);

      // Query 4 appends only SNOMED_Code to the common columns.
      query4_asd.setProperties(displayables);
      query4_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query4_asd.setQueryHasSups(false);

      // Query 5 row facets, in the order the row later lists most of them.
      query5_asd.setProperties(displayables);
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("Int_Ext"));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("Procedure_Cost"));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("Chart_History_Class"));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("Referral_Department"));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get("Special_Instruction_Text"));
      // Question and Instruction values are names of other concepts; getQuestionQuery and
      // getInstructionQuery resolve them with a second batched lookup while the socket is still
      // open.
      query5_asd.addProperty((PropertyType)all_prop_role_types.get(("Question")));
      query5_asd.addProperty((PropertyType)all_prop_role_types.get(("Instruction")));
      query5_asd.setQueryHasSups(false);

      // Query 6 row facets plus the Question and Instruction names.
      query6_asd.setProperties(displayables);
      query6_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query6_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query6_asd.addProperty((PropertyType)all_prop_role_types.get("Scheduled"));
      query6_asd.addProperty((PropertyType)all_prop_role_types.get(("Question")));
      query6_asd.addProperty((PropertyType)all_prop_role_types.get(("Instruction")));
      query6_asd.setQueryHasSups(false);

      // Query 7 mixes properties and roles; the administers and in_System role values are read
      // with FindRole and getFetchedRoleValues.
      query7_asd.setProperties(displayables);
      query7_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query7_asd.addProperty((PropertyType)all_prop_role_types.get("Order_Form"));
      query7_asd.addRole((RoleType)all_prop_role_types.get("administers"));
      query7_asd.addRole((RoleType)all_prop_role_types.get("in_System"));
      query7_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query7_asd.addProperty((PropertyType)all_prop_role_types.get("Referral_Department"));
      query7_asd.addProperty((PropertyType)all_prop_role_types.get("Special_Instruction_Text"));
      query7_asd.addProperty((PropertyType)all_prop_role_types.get(("Question")));
      query7_asd.addProperty((PropertyType)all_prop_role_types.get(("Instruction")));
      query7_asd.setQueryHasSups(false);

      // Facets read from the first administers target in query 7; Display_Name is included because
      // the same descriptor resolves the route concept's display name.
      query7_asd2.addProperty((PropertyType)all_prop_role_types.get("Dose"));
      query7_asd2.addProperty((PropertyType)all_prop_role_types.get("Dose_Units"));
      query7_asd2.addProperty((PropertyType)all_prop_role_types.get("Display_Name"));
      query7_asd2.addProperty((PropertyType)all_prop_role_types.get("Product_Code"));
      query7_asd2.addProperty((PropertyType)all_prop_role_types.get("Manufacturer"));
      query7_asd2.setQueryHasSups(false);
      query7_asd2.setQueryHasSubs(false);

      // A separate descriptor holding only the route role, since query 7 follows that role from
      // the administers target and then resolves the route concept in a third lookup.
      query7_asd3.addRole((RoleType)all_prop_role_types.get("has_Route_Of_Administration"));
      query7_asd3.setQueryHasSups(false);
      query7_asd3.setQueryHasSubs(false);

      // Query 8 main facets and roles; Order_Form and Referral_Department values are concept names
      // resolved to display names with query8_asd2.
      query8_asd.setProperties(displayables);
      query8_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get("Order_Form"));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get("Chart_History_Class"));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get("Referral_Department"));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get("Special_Instruction_Text"));
      query8_asd.addRole((RoleType)all_prop_role_types.get("administers"));
      query8_asd.addRole((RoleType)all_prop_role_types.get("in_System"));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get(("Question")));
      query8_asd.addProperty((PropertyType)all_prop_role_types.get(("Instruction")));
      query8_asd.setQueryHasSups(false);

      // Display-name-only descriptor; FindRole also passes it for every query that resolves a role
      // value.
      query8_asd2.addProperty((PropertyType)all_prop_role_types.get("Display_Name"));
      query8_asd2.setQueryHasSups(false);
      query8_asd2.setQueryHasSubs(false);

      // Holds the route and site roles of the administers target; query 8 looks that target up
      // once and reads both roles from the same result.
      query8_asd3.addRole((RoleType)all_prop_role_types.get("has_Route_Of_Administration"));
      query8_asd3.addRole((RoleType)all_prop_role_types.get("has_Administration_Site"));
      query8_asd3.setQueryHasSups(false);
      query8_asd3.setQueryHasSubs(false);

      // Query 9 appends Lab_Class to the common columns.
      query9_asd.setProperties(displayables);
      query9_asd.addProperty((PropertyType)all_prop_role_types.get("Lab_Class"));
      query9_asd.setQueryHasSups(false);

      // Query 10 reads common columns, synonyms and Lab_Class.
      query10_asd.setProperties(displayables);
      query10_asd.addProperty((PropertyType)all_prop_role_types.get("Synonym"));
      query10_asd.addProperty((PropertyType)all_prop_role_types.get("Lab_Class"));
      query10_asd.setQueryHasSups(false);

      // Query 11 reads ten facets and two roles from the main concept, then resolves Question,
      // Instruction and Lab_Component names in later lookups.
      query11_asd.setProperties(displayables);
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("CPT_Code"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("MA1_Code"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Procedure_Cost"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Int_Ext"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Abbreviation"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Lab_Department_Code"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Lab_Class"));
      query11_asd.addProperty((PropertyType)all_prop_role_types.get("Specify_Source"));
      query11_asd.addRole((RoleType)all_prop_role_types.get("assays"));
      query11_asd.addRole((RoleType)all_prop_role_types.get("has_Specimen"));
      query11_asd.addProperty((PropertyType) all_prop_role_types.get("Question"));
      query11_asd.addProperty((PropertyType) all_prop_role_types.get("Instruction"));
      query11_asd.addProperty((PropertyType) all_prop_role_types.get("Lab_Component"));
      query11_asd.setQueryHasSups(false);

      // Only SNOMED_Code is fetched beyond the common properties; the seven y/n columns of query
      // 12 come from the class query server, not from this descriptor.
      query12_asd.setProperties(displayables);
      query12_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query12_asd.setQueryHasSups(false);

      // Query 13 facets and the two roles it resolves through FindRole.
      query13_asd.setProperties(displayables);
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("NDC_Number"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("Dispense"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("Generic_Name"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("DEA_Classification"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("OP_Formulary"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("User_Cost"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("AWP_Cost"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("Strength"));
      query13_asd.addRole((RoleType)all_prop_role_types.get("has_Dosage_Form"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("Product_Number"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("Product_Name"));
      query13_asd.addRole((RoleType)all_prop_role_types.get("has_Route_Of_Administration"));
      query13_asd.addProperty((PropertyType)all_prop_role_types.get("AHFS_Code"));
      query13_asd.setQueryHasSups(false);

      // Same attribute set as question_asd, because query 14 reads one question-style concept
      // directly.
      query14_asd.addProperty((PropertyType)all_prop_role_types.get("Result"));
      query14_asd.addProperty((PropertyType)all_prop_role_types.get("Text"));
      query14_asd.addProperty((PropertyType)all_prop_role_types.get("Text_Abbreviation"));
      query14_asd.setQueryHasSups(false);
      query14_asd.setQueryHasSubs(false);

      // Query 15 facets, question and instruction names, and the imaging device role.
      query15_asd.setProperties(displayables);
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("Question"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("Instruction"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("SNOMED_Code"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("RS_Temp_Code"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("RS_Code"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("RS_Name"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("RS_Cost"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("Security"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("No_Formal_Interpretation"));
      query15_asd.addProperty((PropertyType)all_prop_role_types.get("Scheduled"));
      query15_asd.addRole((RoleType)all_prop_role_types.get("uses_Imaging_Device"));
      query15_asd.setQueryHasSups(false);

      // Display_Name, Displayable and Security are the facets read by getCruiserQueries. Query 18
      // takes the first two, matching getCruiserQueries2, and query 20 takes the first and third.
      PropertyType[] displayables16 = new PropertyType[3];
      displayables16[0] = (PropertyType)all_prop_role_types.get("Display_Name");
      displayables16[1] = (PropertyType)all_prop_role_types.get("Displayable");
      displayables16[2] = (PropertyType)all_prop_role_types.get("Security");

      // Neither hierarchy flag is turned off: query 16 navigates to direct superconcepts and
      // subconcepts and reads each one's leaf flag.
      query16_asd.setProperties(displayables16);

      // Left with both flags on because query 17 navigates through it and reads leaf flags of role
      // values, role targets, findings and their neighbours.
      query17_asd2.setProperties(displayables16);

      // Query 18 rows come from getCruiserQueries2, which has no Security column, so only
      // Display_Name and Displayable are added.
      query18_asd.addProperty(displayables16[0]);
      query18_asd.addProperty(displayables16[1]);
      query18_asd.setQueryHasSups(false);

      // Query 19 lists direct subconcepts through getCruiserQueries, which needs all three
      // properties.
      query19_asd.setProperties(displayables16);
      query19_asd.setQueryHasSups(false);

      // Query 20 reads only Display_Name and Security and no leaf flag, so both hierarchy flags
      // are off.
      query20_asd.addProperty(displayables16[0]);
      query20_asd.addProperty(displayables16[2]);
      query20_asd.setQueryHasSups(false);
      query20_asd.setQueryHasSubs(false);

      // Query 21 reads only Synonym values.
      query21_asd.addProperty((PropertyType)all_prop_role_types.get("Synonym"));
      query21_asd.setQueryHasSups(false);
      query21_asd.setQueryHasSubs(false);

      // Query 22 navigates up then down, so both flags stay on for the leaf flags of the rows it
      // builds.
      query22_asd.setProperties(displayables16);

      // Query 23 applies this descriptor to the direct subconcepts it navigates to; each of them
      // gives the common columns plus synonyms.
      query23_asd.setProperties(displayables);
      query23_asd.addProperty((PropertyType)all_prop_role_types.get("Synonym"));
      query23_asd.setQueryHasSups(false);

      // Like query23_asd with Lab_Class added for query 24's last column.
      query24_asd.setProperties(displayables);
      query24_asd.addProperty((PropertyType)all_prop_role_types.get("Synonym"));
      query24_asd.addProperty((PropertyType)all_prop_role_types.get("Lab_Class"));
      query24_asd.setQueryHasSups(false);

      // Query 25 reads only Orderable.
      query25_asd.addProperty((PropertyType)all_prop_role_types.get("Orderable"));
      query25_asd.setQueryHasSups(false);
      query25_asd.setQueryHasSubs(false);

   }

   /**
    * Returns the first fetched value of the property, or "" when there is none. For values ["A",
    * "B"] the result wraps "A".
    */
   private CharResult FindFacetString(Concept con, String s) throws DTSException {

      // Reads only values already fetched with the concept; several queries call this after
      // closing the socket, so it must not need the connection.
      String[] prop_values = con.getFetchedPropertyValues(s);
      if(prop_values.length == 0)
         return new CharResult("");
      else
         return new CharResult(prop_values[0]);

   }

   /**
    * Returns one entry per value, each entry a set holding one set that holds the CharResult. For
    * ["x", "y"] the result is a set of two entries, the first being SetResult[SetResult["x"]].
    * With no values the set is empty, which callers test with AsSet().size().
    */
   private SetResult FindFacetValues(Concept con, String s) throws DTSException {

      Vector set_vector = new Vector();

      String[] prop_values = con.getFetchedPropertyValues(s);

      for(int i = 0; i < prop_values.length; i++) {
         Vector row_vector = new Vector();
         Vector prop_vector = new Vector();
         prop_vector.addElement(new CharResult(prop_values[i]));
         row_vector.addElement(new SetResult(prop_vector));
         set_vector.addElement(new SetResult(row_vector));
      }

      return new SetResult(set_vector);

   }

   /**
    * Resolves only the first value of the named role with a server lookup through query8_asd2 and
    * returns that concept's Display_Name; returns "" when the role has no value. The socket must
    * be open when this runs.
    */
   private CharResult FindRole(Concept con, String s) throws DTSException, EltelorException {

      String[] role_values = con.getFetchedRoleValues(s);
      if(role_values.length == 0)
         return new CharResult("");
      else {
         Concept con2 = ((ConceptServer)ss).findConcept(role_values[0], query8_asd2);
         return FindFacetString(con2, "Display_Name");
      }

   }

   /**
    * Returns "y" when the fetched data says the concept has no subconcepts, and "n" otherwise; it
    * depends on the concept having been fetched with subconcept data requested.
    */
   private CharResult IsDirectSuperConceptOfBottom(Concept c) throws DTSException {

      if(c.getFetchedHasSubs())
         return new CharResult("n");
      else
         return new CharResult("y");

   }

   /**
    * Builds the five leading columns shared by many rows: name, Display_Name, Orderable,
    * Displayable and the leaf flag. It returns a new Vector that callers extend in place.
    */
   private Vector getCommonPropertyValues(Concept c) throws DTSException {

      Vector row = new Vector();

      row.addElement(new CharResult(c.getName()));
      row.addElement(FindFacetString(c, "Display_Name"));
      row.addElement(FindFacetString(c, "Orderable"));
      row.addElement(FindFacetString(c, "Displayable"));
      row.addElement(IsDirectSuperConceptOfBottom(c));

      return row;

   }

   /**
    * Row of six columns: the common five, then the synonym set, or "" when the concept has no
    * synonyms.
    */
   private DefinedConcept getConceptQUERY1(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      SetResult synonyms;
      Concept c;

      // The socket is closed right after the single lookup because everything later reads only
      // fetched values.
      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query1_asd);

      ((ServerConnectionSocket)sc).close();

      // A concept the server cannot find gives null, which this method passes on to its caller
      // unchanged.
      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         synonyms = FindFacetValues(c, "Synonym");

         if(synonyms.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(synonyms);

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Row of seven columns: the common five, the synonym set or "", then Lab_Class.
    */
   private DefinedConcept getConceptQUERY10(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      SetResult synonyms;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query10_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         synonyms = FindFacetValues(c, "Synonym");

         if(synonyms.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(synonyms);

         dc_vector.addElement(FindFacetString(c, "Lab_Class"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Row of twenty columns: the common five, twelve facet and role columns, then questions,
    * instructions and lab components. The socket stays open to the end because FindRole and the
    * question, instruction and lab component lookups call the server.
    */
   private DefinedConcept getConceptQUERY11(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;
      SetResult quests;
      SetResult instructs;
      Vector row_vector;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query11_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));
         dc_vector.addElement(FindFacetString(c, "CPT_Code"));
         dc_vector.addElement(FindFacetString(c, "MA1_Code"));
         dc_vector.addElement(FindFacetString(c, "Procedure_Cost"));
         dc_vector.addElement(FindFacetString(c, "Int_Ext"));
         dc_vector.addElement(FindFacetString(c, "Abbreviation"));
         dc_vector.addElement(FindFacetString(c, "Security"));
         dc_vector.addElement(FindFacetString(c, "Lab_Department_Code"));
         dc_vector.addElement(FindFacetString(c, "Lab_Class"));
         dc_vector.addElement(FindFacetString(c, "Specify_Source"));
         dc_vector.addElement(FindRole(c, "assays"));
         dc_vector.addElement(FindRole(c, "has_Specimen"));

         quests = getQuestionQuery(c);

         if(quests.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(quests);

         instructs = getInstructionQuery(c);

         if(instructs.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(instructs);

         // Lab_Component values are concept names; all of them are resolved in one batched call,
         // and the loop pairs cons[i] with lab_comps[i] by index.
         String[] lab_comps = c.getFetchedPropertyValues("Lab_Component");

         if(lab_comps.length != 0) {
            Concept[] cons = ((ConceptServer)ss).findConcept(lab_comps, lab_component_asd);
            Vector set_vector = new Vector();
            // Each lab component row has seven columns, matching the Lab_Component part of the
            // query 11 description.
            for(int i = 0; i < lab_comps.length; i++) {
               row_vector = new Vector();
               row_vector.addElement(new CharResult(lab_comps[i]));
               if(cons != null) { // might produce null pointer exception!
                  row_vector.addElement(FindFacetString(cons[i], "Display_Name"));
                  row_vector.addElement(FindFacetString(cons[i], "Orderable"));
                  row_vector.addElement(FindFacetString(cons[i], "Displayable"));
                  row_vector.addElement(IsDirectSuperConceptOfBottom(cons[i]));
                  row_vector.addElement(FindFacetString(cons[i], "MA1_Code"));
                  row_vector.addElement(FindFacetString(cons[i], "Abbreviation"));
                  set_vector.addElement(new SetResult(row_vector));
               }
            }
            // The lab component column is a set of rows when values exist; when the batched lookup
            // returns null no row is added, and the column is an empty set rather than "".
            dc_vector.addElement(new SetResult(set_vector));
         }
         else
            dc_vector.addElement(new CharResult(""));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of thirteen columns: the common five, SNOMED_Code, then seven y/n flags.
    */
   private DefinedConcept getConceptQUERY12(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;
      CharResult[] ips;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query12_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));

         // Seven concept codes checked in this fixed order; each gives one flag column, so
         // reordering them moves the columns.
         String[] supers = { "2.1.3106", "2.1.45280", "2.1.2486", 
                             "2.1.2893", "2.1.7111", "2.1.3453",
                             "2.1.23708" };

         // IsSuperConcept asks the class query server once for all codes and returns one "y" or
         // "n" per code in the order given.
         ips = IsSuperConcept(con_name, supers);
 
         for(int i = 0; i < ips.length; i++)
            dc_vector.addElement(ips[i]);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of twenty columns: the common five, then fifteen facet and role columns in the order the
    * query 13 description lists them.
    */
   private DefinedConcept getConceptQUERY13(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query13_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "NDC_Number"));
         dc_vector.addElement(FindFacetString(c, "Dispense"));
         dc_vector.addElement(FindFacetString(c, "Generic_Name"));
         dc_vector.addElement(FindFacetString(c, "Security"));
         dc_vector.addElement(FindFacetString(c, "DEA_Classification"));
         dc_vector.addElement(FindFacetString(c, "OP_Formulary"));
         dc_vector.addElement(FindFacetString(c, "User_Cost"));
         dc_vector.addElement(FindFacetString(c, "AWP_Cost"));
         dc_vector.addElement(FindFacetString(c, "Strength"));
         // Holds the position where the query 13 description lists Default_Sig, which this
         // descriptor does not fetch, so the columns after it keep their places.
         dc_vector.addElement(new CharResult(""));
         dc_vector.addElement(FindRole(c, "has_Dosage_Form"));
         dc_vector.addElement(FindFacetString(c, "Product_Number"));
         dc_vector.addElement(FindFacetString(c, "Product_Name"));
         dc_vector.addElement(FindRole(c, "has_Route_Of_Administration"));
         dc_vector.addElement(FindFacetString(c, "AHFS_Code"));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of four columns with no common columns: the name, then Result, Text and
    * Text_Abbreviation.
    */
   private DefinedConcept getConceptQUERY14(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query14_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = new Vector();

         dc_vector.addElement(new CharResult(con_name));
         dc_vector.addElement(FindFacetString(c, "Result"));
         dc_vector.addElement(FindFacetString(c, "Text"));
         dc_vector.addElement(FindFacetString(c, "Text_Abbreviation"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Row of twenty columns: the common five, questions, instructions, nine facet and role columns,
    * then four y/n flags. Here questions and instructions come straight after the common columns,
    * unlike queries 5 to 8 and 11.
    */
   private DefinedConcept getConceptQUERY15(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;
      SetResult quests;
      SetResult instructs;
      CharResult[] ips;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query15_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         quests = getQuestionQuery(c);

         if(quests.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(quests);

         instructs = getInstructionQuery(c);

         if(instructs.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(instructs);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));
         dc_vector.addElement(FindFacetString(c, "RS_Temp_Code"));
         dc_vector.addElement(FindFacetString(c, "RS_Code"));
         dc_vector.addElement(FindFacetString(c, "RS_Name"));
         dc_vector.addElement(FindFacetString(c, "RS_Cost"));
         dc_vector.addElement(FindFacetString(c, "Security"));
         dc_vector.addElement(FindFacetString(c, "No_Formal_Interpretation"));
         dc_vector.addElement(FindFacetString(c, "Scheduled"));
         dc_vector.addElement(FindRole(c, "uses_Imaging_Device"));

         // Four codes, giving the last four flag columns in this order.
         String[] supers = { "2.1.3867", "2.1.33905", "2.1.28960", "2.1.697" };
         ips = IsSuperConcept(con_name, supers);

         for(int i = 0; i < ips.length; i++)
            dc_vector.addElement(ips[i]);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of the concept's five getCruiserQueries columns, then a set of direct superconcept rows
    * and a set of direct subconcept rows. A concept with two parents and no children gives seven
    * columns: the sixth holds two five-column rows and the seventh is an empty set.
    */
   private DefinedConcept getConceptQUERY16(String con_name) throws Exception, DTSException, EltelorException {

      Vector row_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query16_asd);

      if(c != null) {

         row_vector = new Vector();

         // The concept's own five columns are flattened into the row rather than nested as a set.
         SetResult cruise_queries = getCruiserQueries(c);

         for(int i = 0; i < cruise_queries.AsSet().size(); i++)
            row_vector.addElement((CharResult)cruise_queries.AsSet().elementAt(i));

         // A second server call on the same name; the NavContext carries the neighbouring concepts
         // fetched with query16_asd, so their leaf flags can be read.
         NavContext nc = ns.getNavContext(con_name, query16_asd);

         Concept[] cons = nc.getDirectSups();

         Vector set_vector = new Vector(); 
         if(cons.length != 0) {
            for(int i = 0; i < cons.length; i++) {
               SetResult setResult = getCruiserQueries(cons[i]);
               set_vector.addElement(setResult);
            }
         }
         SetResult superSRes = new SetResult(set_vector);
         row_vector.addElement(superSRes);

         cons = nc.getDirectSubs();

         set_vector = new Vector();
         if(cons.length != 0) {
            for(int i = 0; i < cons.length; i++) {
               SetResult setResult = getCruiserQueries(cons[i]);
               set_vector.addElement(setResult);
            }
         }
         SetResult subSRes = new SetResult(set_vector);
         row_vector.addElement(subSRes);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, row_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of nine columns: direct superconcepts, direct subconcepts, a set of role entries, then
    * the concept's name, Display_Name, leaf flag and Security, then the Associated_Findings and
    * Diagnostic_Specificity sets, each "" when the property has no values.
    */
   private DefinedConcept getConceptQUERY17(String con_name) throws Exception, DTSException, EltelorException {

      Vector row_vector, mid_vector;
      Concept c, con;

      sc.open();

      // Fetched with no descriptor; its roles, Display_Name, Security, leaf flag and the two
      // finding properties are all read from this result.
      c = ((ConceptServer)ss).findConcept(con_name);

      if(c != null) {

         row_vector = new Vector();

         // Navigates from the main concept to fill the first two columns.
         NavContext nc = ns.getNavContext(con_name, query17_asd2);

         Concept[] c2 = nc.getDirectSups();
         Vector set_vector = new Vector();
         if(c2.length != 0) {
            for(int i = 0; i < c2.length; i++) {
               SetResult setResult = getCruiserQueries(c2[i]);
               set_vector.addElement(setResult);
            }
         }
         SetResult superSRes = new SetResult(set_vector);
         row_vector.addElement(superSRes);


         c2 = nc.getDirectSubs();
         set_vector = new Vector();
         if(c2.length != 0) {
            for(int i = 0; i < c2.length; i++) {
               SetResult setResult = getCruiserQueries(c2[i]);
               set_vector.addElement(setResult);
            }
         }
         SetResult subSRes = new SetResult(set_vector);
         row_vector.addElement(subSRes);


         // Each role produces a nine-entry set: role name, value concept name, its display name
         // and leaf flag, the targets set, the value's superconcepts, the targets' superconcepts,
         // the value's subconcepts and the targets' subconcepts.
         Role[] rs = c.getFetchedRoles();

         Vector trs, ts, sups_sups, ts2, subs, subs_subs, trs2;
         SetResult ma_targets, tr_sups_sups, tr_subs_subs, c_roles, cR_final;

         Vector vector_name_values = new Vector();
         Vector vector_name_values_rs = new Vector();
         
         if(rs.length != 0) {

            for(int i = 0; i < rs.length; i++) {
               Vector rs_vector = new Vector();

               String name = rs[i].getName();

               rs_vector.addElement(new CharResult(name));

               String value = rs[i].getValue();

               rs_vector.addElement(new CharResult(value));

               // The role value is a concept name; it is looked up again so its display name and
               // leaf flag can be read.
               Concept role_con = ((ConceptServer)ss).findConcept(value, query17_asd2);

               rs_vector.addElement(FindFacetString(role_con, "Display_Name"));
               rs_vector.addElement(IsDirectSuperConceptOfBottom(role_con));

               // Gathers every value of roles with this name, not only this role instance. With
               // two roles X→a and X→b, both entries list a and b as targets.
               String[] rs_values = c.getFetchedRoleValues(name);
               Vector tr = new Vector();
               Vector ma_targets_vector = new Vector();
               if(rs_values.length != 0) {
                  for(int j = 0; j < rs_values.length; j++) {
                     // The resolved targets are kept in tr so the superconcept loop below can
                     // navigate from the Concept objects without another lookup by name.
                     con = ((ConceptServer)ss).findConcept(rs_values[j], query17_asd2);
                     tr.addElement(con);
                     SetResult setResult = getCruiserQueries(con);
                     ma_targets_vector.addElement(setResult);
                  }
                  ma_targets = new SetResult(ma_targets_vector);
                  rs_vector.addElement(ma_targets);
                  }
               else {
                  ma_targets = new SetResult(ma_targets_vector);
                  rs_vector.addElement(ma_targets);
               }

               // This nav context on the role value feeds both the superconcept column here and
               // the subconcept column further down.
               NavContext nc2 = ns.getNavContext(value, query17_asd2);
               c2 = nc2.getDirectSups(); 
               trs = new Vector();
               if(c2.length != 0) {
                  for(int j = 0; j < c2.length; j++) {
                     SetResult setResult = getCruiserQueries(c2[j]);
                     trs.addElement(setResult);
                  }
               }
               SetResult trsSRes = new SetResult(trs);
               rs_vector.addElement(trsSRes);

               // ncArray keeps each target's nav context so the subconcept loop reuses it instead
               // of calling the server again; index j lines up across rs_values, tr and ncArray.
               Vector ncArray = new Vector();
               ts = new Vector();
               if(rs_values.length != 0) {
                  for(int j = 0; j < rs_values.length; j++) {
                     sups_sups = new Vector();
                     Concept conceptt = (Concept)tr.elementAt(j);
                     NavContext nc3 = ns.getNavContext(conceptt, query17_asd2);
                     ncArray.addElement(nc3);
                     c2 = nc3.getDirectSups(); 
                     if(c2.length != 0) {
                        for(int k = 0; k < c2.length; k++) {
                           SetResult setResult = getCruiserQueries(c2[k]);
                           sups_sups.addElement(setResult);
                        }
                     }
                     SetResult sups_sups_h = new SetResult(sups_sups);
                     ts.addElement(sups_sups_h);
                  }
                  // With targets, the list of per-target superconcept sets is wrapped in two more
                  // single-entry sets: SetResult[SetResult[SetResult[ts]]]. Two targets give an
                  // outer set with one entry, whose one entry holds the two per-target sets; with
                  // no targets the column is a plain empty set.
                  ts2 = new Vector();
                  ts2.addElement(new SetResult(ts));
                  mid_vector = new Vector();
                  mid_vector.addElement(new SetResult(ts2));
                  tr_sups_sups = new SetResult(mid_vector); 
                  rs_vector.addElement(tr_sups_sups);
               }
               else {
                  ts = new Vector();
                  tr_sups_sups = new SetResult(ts);
                  rs_vector.addElement(tr_sups_sups);
               }


               c2 = nc2.getDirectSubs(); 
               subs = new Vector();
               if(c2.length != 0) {
                  for(int j = 0; j < c2.length; j++) {
                     SetResult setResult = getCruiserQueries(c2[j]);
                     subs.addElement(setResult);
                  }
               }
               SetResult subsSRes = new SetResult(subs);
               rs_vector.addElement(subsSRes);


               trs2 = new Vector();
               if(rs_values.length != 0) {
                  for(int j = 0; j < rs_values.length; j++) {
                     subs_subs = new Vector();
                     // Reuses the nav context stored for target j in the superconcept loop.
                     NavContext nc3 =(NavContext)ncArray.elementAt(j);
                     c2 = nc3.getDirectSubs();
                     if(c2.length != 0) {
                        for(int k = 0; k < c2.length; k++) {
                           SetResult setResult = getCruiserQueries(c2[k]);
                           subs_subs.addElement(setResult);
                        }
                     }
                     SetResult subs_subs_h = new SetResult(subs_subs);
                     trs2.addElement(subs_subs_h);
                  }
                  // Same triple wrapping as the target superconcept column, so both columns have
                  // the same depth.
                  ts2 = new Vector();
                  ts2.addElement(new SetResult(trs2));
                  mid_vector = new Vector();
                  mid_vector.addElement(new SetResult(ts2));
                  tr_subs_subs = new SetResult(mid_vector);
                  rs_vector.addElement(tr_subs_subs);
               }
               else {
                  trs2 = new Vector();
                  tr_subs_subs = new SetResult(trs2);
                  rs_vector.addElement(tr_subs_subs);
               }


               c_roles = new SetResult(rs_vector);
               vector_name_values.addElement(c_roles);
            }
            cR_final = new SetResult(vector_name_values);
            row_vector.addElement(cR_final);
       
         }
         else {
            cR_final = new SetResult(vector_name_values_rs);
            row_vector.addElement(cR_final);
         }

         row_vector.addElement(new CharResult(con_name));
         row_vector.addElement(FindFacetString(c, "Display_Name"));
         row_vector.addElement(IsDirectSuperConceptOfBottom(c));
         row_vector.addElement(FindFacetString(c, "Security"));

         // Associated_Findings values are concept names resolved in one batched call; each finding
         // gives a seven-entry set: name, Display_Name, Displayable, leaf flag, Security, its
         // direct superconcepts and its direct subconcepts.
         String[] af_values = c.getFetchedPropertyValues("Associated_Findings");
         Vector h = new Vector();
         if(af_values.length != 0) {
            Concept[] cons = ((ConceptServer)ss).findConcept(af_values, query17_asd2);
            for(int i = 0; i < af_values.length; i++) {
               Vector af_vector = new Vector();
               af_vector.addElement(new CharResult(af_values[i]));
               af_vector.addElement(FindFacetString(cons[i], "Display_Name"));
               af_vector.addElement(FindFacetString(cons[i], "Displayable"));
               af_vector.addElement(IsDirectSuperConceptOfBottom(cons[i]));
               af_vector.addElement(FindFacetString(cons[i], "Security"));

               // Navigation is by finding name, one server call per finding, and the resulting
               // context feeds both the superconcept and subconcept sets.
               NavContext nc2 = ns.getNavContext(af_values[i], query17_asd2);
               c2 = nc2.getDirectSups();
               Vector c3 = new Vector();
               if(c2.length != 0) {
                  for(int j = 0; j < c2.length; j++) {
                     SetResult setResult = getCruiserQueries(c2[j]);
                     c3.addElement(setResult);
                  }
               }
               SetResult c3sres = new SetResult(c3);
               af_vector.addElement(c3sres);
               

               c2 = nc2.getDirectSubs();
               Vector c2_vector = new Vector();
               if(c2.length != 0) {
                  for(int j = 0; j < c2.length; j++) {
                     SetResult setResult = getCruiserQueries(c2[j]);
                     c2_vector.addElement(setResult);
                  }
               }
               SetResult c2sres = new SetResult(c2_vector);
               af_vector.addElement(c2sres);

               h.addElement(new SetResult(af_vector));
            }
            row_vector.addElement(new SetResult(h));
         }
         else {
            row_vector.addElement(new CharResult(""));
         }


         // Diagnostic_Specificity values are handled exactly like Associated_Findings and give
         // entries of the same seven-entry shape.
         String[] ds_values = c.getFetchedPropertyValues("Diagnostic_Specificity");

         Vector c_vector = new Vector();
         if(ds_values.length != 0) {
            Concept[] cons = ((ConceptServer)ss).findConcept(ds_values, query17_asd2);
            for(int i = 0; i < ds_values.length; i++) {
               Vector ds_vector = new Vector();
               ds_vector.addElement(new CharResult(ds_values[i]));

               ds_vector.addElement(FindFacetString(cons[i], "Display_Name"));
               ds_vector.addElement(FindFacetString(cons[i], "Displayable"));
               ds_vector.addElement(IsDirectSuperConceptOfBottom(cons[i]));
               ds_vector.addElement(FindFacetString(cons[i], "Security"));

               NavContext nc2 = ns.getNavContext(ds_values[i], query17_asd2);
               c2 = nc2.getDirectSups();
               Vector c3 = new Vector();
               if(c2.length != 0) {
                  for(int j = 0; j < c2.length; j++) {
                     SetResult setResult = getCruiserQueries(c2[j]);
                     c3.addElement(setResult);
                  }
               }
               SetResult c3sres = new SetResult(c3);
               ds_vector.addElement(c3sres);
               
               c2 = nc2.getDirectSubs();
               Vector c2_vector = new Vector();
               if(c2.length != 0) {
                  for(int j = 0; j < c2.length; j++) {
                     SetResult setResult = getCruiserQueries(c2[j]);
                     c2_vector.addElement(setResult);
                  }
               }
               SetResult c2sres = new SetResult(c2_vector);
               ds_vector.addElement(c2sres);

               c_vector.addElement(new SetResult(ds_vector));
            }
            row_vector.addElement(new SetResult(c_vector));
         }
         else {
            row_vector.addElement(new CharResult(""));
         }


         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, row_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Lists direct subconcepts with their own direct subconcepts. Each child row has its four
    * getCruiserQueries2 columns followed by a set of grandchild rows, and the list is wrapped as
    * SetResult[SetResult[children]] inside the value vector.
    */
   private DefinedConcept getConceptQUERY18(String con_name) throws Exception, DTSException, EltelorException {

      Vector final_vector;
      NavContext nc;
      Concept[] direct_subs;
      Vector direct_subs_vector1 = new Vector();

      sc.open();

      // Navigates by name without a separate findConcept; a null nav context gives a null result.
      nc = ns.getNavContext(con_name, query18_asd);

      if(nc != null) {
         direct_subs = nc.getDirectSubs();

         Vector row_vector, lrow_vector;
         if(direct_subs.length != 0) {
            for(int i = 0; i < direct_subs.length; i++) {
               row_vector = new Vector();
               // The child's four columns are flattened into its row; the grandchildren are added
               // as one nested set after them.
               SetResult setResult1 = getCruiserQueries2(direct_subs[i]);
               for(int j = 0; j < setResult1.AsSet().size(); j++)
                  row_vector.addElement((CharResult)setResult1.AsSet().elementAt(j));

               // One more server call per child to reach the grandchildren.
               NavContext nc2 = ns.getNavContext(direct_subs[i], query18_asd);
               Concept[] direct_subs2 = nc2.getDirectSubs();

               lrow_vector = new Vector();
               if(direct_subs2.length != 0) {
                  for(int k = 0; k < direct_subs2.length; k++) {
                     SetResult setResult2 = getCruiserQueries2(direct_subs2[k]);    
                     lrow_vector.addElement(setResult2);
                  }
               }
               SetResult sr = new SetResult(lrow_vector);

               row_vector.addElement(sr);
               SetResult sr2 = new SetResult(row_vector);
               direct_subs_vector1.addElement(sr2);
            }
         }

         // The child rows are wrapped twice so the value vector holds one set that holds one set
         // of rows, even when there are no children.
         row_vector = new Vector();
         row_vector.addElement(new SetResult(direct_subs_vector1));
         final_vector = new Vector();
         final_vector.addElement(new SetResult(row_vector));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, final_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Lists direct subconcepts as getCruiserQueries rows inside SetResult[SetResult[rows]]. When
    * there are no children the inner row is left empty, so the result holds one empty set rather
    * than a set holding an empty set.
    */
   private DefinedConcept getConceptQUERY19(String con_name) throws Exception, DTSException, EltelorException {

      sc.open();

      Vector row_vector, final_vector;
      NavContext nc = ns.getNavContext(con_name, query19_asd);

      if(nc != null) {
         row_vector = new Vector();
         Concept[] direct_subs = nc.getDirectSubs();
         Vector direct_subs_vector1 = new Vector();
         // The child set is added only when children exist, which is why a leaf gives one less
         // level of nesting.
         if(direct_subs.length != 0) {
            for(int i = 0; i < direct_subs.length; i++) 
               direct_subs_vector1.addElement(getCruiserQueries(direct_subs[i]));

            SetResult sr = new SetResult(direct_subs_vector1);
            row_vector.addElement(sr);
         }

         final_vector = new Vector();
         final_vector.addElement(new SetResult(row_vector));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, final_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of thirteen columns: the common five, Scientific_Name, antigen base and use names,
    * Antigen_Strength, Antigen_Subclass, Product_Code, manufacturer name and Security.
    */
   private DefinedConcept getConceptQUERY2(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c, con;
      String[] ant_base, ant_use, manus;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query2_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "Scientific_Name"));

         // Only the first Antigen_Base value is resolved; the column is "" when there is no value
         // or the lookup finds no concept.
         ant_base = c.getFetchedPropertyValues("Antigen_Base");
         if(ant_base.length != 0) {
            con = ((ConceptServer)ss).findConcept(ant_base[0], query2_asd2);
            if(con != null) {
               dc_vector.addElement(FindFacetString(con, "Display_Name"));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         // Same first-value rule for Antigen_Use.
         ant_use = c.getFetchedPropertyValues("Antigen_Use");
         if(ant_use.length != 0) {
            con = ((ConceptServer)ss).findConcept(ant_use[0], query2_asd2);
            if(con != null) {
               dc_vector.addElement(FindFacetString(con, "Display_Name"));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         dc_vector.addElement(FindFacetString(c, "Antigen_Strength"));
         dc_vector.addElement(FindFacetString(c, "Antigen_Subclass"));
         dc_vector.addElement(FindFacetString(c, "Product_Code"));

         // Same first-value rule for Manufacturer.
         manus = c.getFetchedPropertyValues("Manufacturer");
         if(manus.length != 0) {
            con = ((ConceptServer)ss).findConcept(manus[0], query2_asd2);
            if(con != null) {
               dc_vector.addElement(FindFacetString(con, "Display_Name"));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         dc_vector.addElement(FindFacetString(c, "Security"));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of two columns, Display_Name and Security, the same shape search builds for description
    * 20.
    */
   private DefinedConcept getConceptQUERY20(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query20_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = new Vector();

         dc_vector.addElement(FindFacetString(c, "Display_Name"));
         dc_vector.addElement(FindFacetString(c, "Security"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Value vector with one set holding a single column: the synonym set, or "" when there are
    * none.
    */
   private DefinedConcept getConceptQUERY21(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;
      SetResult synonyms;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query21_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = new Vector();

         synonyms = FindFacetValues(c, "Synonym");

         if(synonyms.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else {
            dc_vector.addElement(synonyms);
         }

         Vector final_vector = new Vector();
         final_vector.addElement(new SetResult(dc_vector));

         return (new DefinedConcept(con_name, final_vector));

      }
      else
         return null;


   }

   /**
    * For each direct superconcept of the input, lists that superconcept's direct subconcepts, the
    * input's siblings among them, as getCruiserQueries rows. The per-parent sets are wrapped as
    * SetResult[SetResult[parents]] inside the value vector.
    */
   private DefinedConcept getConceptQUERY22(String con_name) throws Exception, DTSException, EltelorException {

      Vector row_vector, dir_subs_vector, final_vector, mid_vector;
      NavContext nc;
      Concept[] dir_subs, dir_subs2;

      sc.open();

      nc = ns.getNavContext(con_name, query22_asd);

      if(nc != null) {

         dir_subs_vector = new Vector();

         // Despite the variable name, these are the direct superconcepts of the input.
         dir_subs = nc.getDirectSups();

         if(dir_subs.length != 0) {
            for(int i = 0; i < dir_subs.length; i++) {
               row_vector = new Vector();
               // One navigation call per superconcept to reach its direct subconcepts.
               NavContext nc2 = ns.getNavContext(dir_subs[i], query22_asd);
               dir_subs2 = nc2.getDirectSubs();
               Vector row_vector2 = new Vector();
               // A superconcept with no subconcepts gets an empty row set instead of a wrapped
               // list.
               if(dir_subs2.length != 0) {
                  for(int j = 0; j < dir_subs2.length; j++) 
                     row_vector2.addElement(getCruiserQueries(dir_subs2[j]));
                  mid_vector = new Vector();
                  mid_vector.addElement(new SetResult(row_vector2));
                  row_vector.addElement(new SetResult(mid_vector));
               }
               dir_subs_vector.addElement(new SetResult(row_vector));
            }
         }

         mid_vector = new Vector();
         mid_vector.addElement(new SetResult(dir_subs_vector));
         final_vector = new Vector();
         final_vector.addElement(new SetResult(mid_vector));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, final_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * One row per direct subconcept: the common five columns and the synonym set or "". The rows
    * are wrapped as SetResult[SetResult[rows]].
    */
   private DefinedConcept getConceptQUERY23(String con_name) throws Exception, DTSException, EltelorException {

      Vector row_vector, dir_subs_vector, final_vector, mid_vector, dc_vector;
      NavContext nc;
      Concept[] dir_subs;

      sc.open();

      nc = ns.getNavContext(con_name, query23_asd);

      if(nc != null) {

         dir_subs_vector = new Vector();

         dir_subs = nc.getDirectSubs();

         SetResult synonyms;

         if(dir_subs.length != 0) {
            for(int i = 0; i < dir_subs.length; i++) {
               row_vector = new Vector();

               dc_vector = getCommonPropertyValues(dir_subs[i]);

               // The cast holds because getCommonPropertyValues adds only CharResult values.
               for(int j = 0; j < dc_vector.size(); j++)
                  row_vector.addElement((CharResult)dc_vector.elementAt(j));

               synonyms = FindFacetValues(dir_subs[i], "Synonym");

               if(synonyms.AsSet().size() == 0)
                  row_vector.addElement(new CharResult(""));
               else {
                  row_vector.addElement(synonyms);
               }
               dir_subs_vector.addElement(new SetResult(row_vector));
            }
         }

         mid_vector = new Vector();
         mid_vector.addElement(new SetResult(dir_subs_vector));
         final_vector = new Vector();
         final_vector.addElement(new SetResult(mid_vector));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, final_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Same as query 23 with Lab_Class appended to each subconcept row.
    */
   private DefinedConcept getConceptQUERY24(String con_name) throws Exception, DTSException, EltelorException {

      Vector row_vector, dir_subs_vector, final_vector, mid_vector, dc_vector;
      NavContext nc;
      Concept[] dir_subs;

      sc.open();

      nc = ns.getNavContext(con_name, query24_asd);

      if(nc != null) {

         dir_subs_vector = new Vector();

         dir_subs = nc.getDirectSubs();

         if(dir_subs.length != 0) {
            for(int i = 0; i < dir_subs.length; i++) {
               row_vector = new Vector();

               dc_vector = getCommonPropertyValues(dir_subs[i]);

               for(int j = 0; j < dc_vector.size(); j++)
                  row_vector.addElement((CharResult)dc_vector.elementAt(j));

               SetResult synonymsSR = FindFacetValues(dir_subs[i], "Synonym");

               if(synonymsSR.AsSet().size() == 0)
                  row_vector.addElement(new CharResult(""));
               else {
                  row_vector.addElement(synonymsSR);
               }

               row_vector.addElement(FindFacetString(dir_subs[i], "Lab_Class"));

               dir_subs_vector.addElement(new SetResult(row_vector));
            }
         }

         mid_vector = new Vector();
         mid_vector.addElement(new SetResult(dir_subs_vector));
         final_vector = new Vector();
         final_vector.addElement(new SetResult(mid_vector));

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, final_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of one column, the Orderable value or "".
    */
   private DefinedConcept getConceptQUERY25(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query25_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = new Vector();

         dc_vector.addElement(FindFacetString(c, "Orderable"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Row of seven columns: the common five, SNOMED_Code and Security.
    */
   private DefinedConcept getConceptQUERY3(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query3_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));
         dc_vector.addElement(FindFacetString(c, "Security"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Row of six columns: the common five and SNOMED_Code.
    */
   private DefinedConcept getConceptQUERY4(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query4_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }

   /**
    * Row of fourteen columns: the common five, seven facets, then questions and instructions. The
    * socket stays open because the question and instruction lookups call the server.
    */
   private DefinedConcept getConceptQUERY5(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;
      SetResult quest;
      SetResult instruct;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query5_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));
         dc_vector.addElement(FindFacetString(c, "Int_Ext"));
         dc_vector.addElement(FindFacetString(c, "Security"));
         dc_vector.addElement(FindFacetString(c, "Procedure_Cost"));
         dc_vector.addElement(FindFacetString(c, "Chart_History_Class"));
         dc_vector.addElement(FindFacetString(c, "Referral_Department"));
         dc_vector.addElement(FindFacetString(c, "Special_Instruction_Text"));
         
         quest = getQuestionQuery(c);

         if(quest.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(quest);

         instruct = getInstructionQuery(c);

         if(instruct.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(instruct);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of ten columns: the common five, SNOMED_Code, Security, Scheduled, then questions and
    * instructions.
    */
   private DefinedConcept getConceptQUERY6(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;
      SetResult quest;
      SetResult instruct;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query6_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));
         dc_vector.addElement(FindFacetString(c, "Security"));
         dc_vector.addElement(FindFacetString(c, "Scheduled"));
         
         quest = getQuestionQuery(c);

         if(quest.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(quest);

         instruct = getInstructionQuery(c);

         if(instruct.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(instruct);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * The row holds 5 common columns, SNOMED_Code, Order_Form and the administers name. Then come
    * Dose, Dose_Units, route name, Product_Code and Manufacturer from the first administers
    * target. Then in_System name, Security, Referral_Department, Special_Instruction_Text, questions and
    * instructions: 19 columns. Each branch below adds exactly one value, so positions stay fixed
    * when the target is missing.
    */
   private DefinedConcept getConceptQUERY7(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c, ref, rou;
      SetResult quest;
      SetResult instruct;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query7_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));
         dc_vector.addElement(FindFacetString(c, "Order_Form"));

         dc_vector.addElement(FindRole(c, "administers"));

         String[] administers_con = c.getFetchedRoleValues("administers");

         // ref is set once and tested by the Dose, Dose_Units, Product_Code and Manufacturer
         // branches, so all four reuse this single lookup of the first administers target.
         ref = null;
         if(administers_con.length > 0) {
            ref = ((ConceptServer)ss).findConcept(administers_con[0], query7_asd2);
            if(ref != null)
               dc_vector.addElement(FindFacetString(ref, "Dose"));
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         if(administers_con.length > 0)
            if(ref != null)
               dc_vector.addElement(FindFacetString(ref, "Dose_Units"));
            else
               dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(new CharResult(""));

         if(administers_con.length != 0) {
            // The same administers target is looked up again with query7_asd3 to reach its route
            // role.
            rou = ((ConceptServer)ss).findConcept(administers_con[0], query7_asd3);
            if(rou != null) {
               String[] has_rou_con = rou.getFetchedRoleValues("has_Route_Of_Administration");
               if(has_rou_con.length != 0) {
                  // The first route value is a concept name; its Display_Name becomes the route
                  // column.
                  Concept rou_type = ((ConceptServer)ss).findConcept(has_rou_con[0], query7_asd2);
                  if(rou_type != null)
                     dc_vector.addElement(FindFacetString(rou_type, "Display_Name"));
                  else
                     dc_vector.addElement(new CharResult(""));
               }
               else
                  dc_vector.addElement(new CharResult(""));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         if(administers_con.length > 0)
            if(ref != null)
               dc_vector.addElement(FindFacetString(ref, "Product_Code"));
            else
               dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(new CharResult(""));

         if(administers_con.length > 0)
            if(ref != null)
               dc_vector.addElement(FindFacetString(ref, "Manufacturer"));
            else
               dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(new CharResult(""));

         // in_System follows the target columns, matching its place in the query 7 description.
         dc_vector.addElement(FindRole(c, "in_System"));

         dc_vector.addElement(FindFacetString(c, "Security"));
         dc_vector.addElement(FindFacetString(c, "Referral_Department"));
         // Special_Instruction_Text sits where the description string lists it, so
         // questions and instructions keep their positions.
         dc_vector.addElement(FindFacetString(c, "Special_Instruction_Text"));

         quest = getQuestionQuery(c);

         if(quest.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(quest);

         instruct = getInstructionQuery(c);

         if(instruct.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(instruct);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of seventeen columns: the common five, SNOMED_Code, order form name, in_System, Security,
    * Chart_History_Class, referral department name, Special_Instruction_Text, administers, route
    * name, site name, questions and instructions.
    */
   private DefinedConcept getConceptQUERY8(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c, concept, temp_concept;
      SetResult quest;
      SetResult instruct;
      Concept[] cons;
      String[] of_d;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query8_asd);

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "SNOMED_Code"));

         String[] of = c.getFetchedPropertyValues("Order_Form");
         of_d = c.getFetchedPropertyValues("Referral_Department");
         // When both values exist they are resolved in one batched call; cons[0] is the order form
         // and cons[1] the referral department, following the order of of_together.
         if(of.length != 0 && of_d.length != 0) {
            String[] of_together = new String[2];
            of_together[0] = of[0];
            of_together[1] = of_d[0];
            cons = ((ConceptServer)ss).findConcept(of_together, query8_asd2);
            if(cons[0] != null)
               dc_vector.addElement(FindFacetString(cons[0], "Display_Name"));
            else
               dc_vector.addElement(new CharResult(""));
   
            // These three columns sit between the two resolved names in both branches, so the
            // column order is the same whichever branch runs.
            dc_vector.addElement(FindRole(c, "in_System"));

            dc_vector.addElement(FindFacetString(c, "Security"));
            dc_vector.addElement(FindFacetString(c, "Chart_History_Class"));

            if(cons[1] != null)
               dc_vector.addElement(FindFacetString(cons[1], "Display_Name"));
            else
               dc_vector.addElement(new CharResult(""));
         }
         else {
            // When one or both values are missing, each present value is resolved in its own
            // lookup and each missing one becomes "".
            if(of.length != 0) {
               concept = ((ConceptServer)ss).findConcept(of[0], query8_asd2);
               if(concept != null)
                  dc_vector.addElement(FindFacetString(concept, "Display_Name"));
               else
                  dc_vector.addElement(new CharResult(""));
            }
            else
               dc_vector.addElement(new CharResult(""));

            dc_vector.addElement(FindRole(c, "in_System"));

            dc_vector.addElement(FindFacetString(c, "Security"));
            dc_vector.addElement(FindFacetString(c, "Chart_History_Class"));

            // Reads the same Referral_Department values as above before resolving the first one.
            of_d = c.getFetchedPropertyValues("Referral_Department");
            if(of_d.length != 0) {
               concept = ((ConceptServer)ss).findConcept(of_d[0], query8_asd2);
               if(concept != null)
                  dc_vector.addElement(FindFacetString(concept, "Display_Name"));
               else
                  dc_vector.addElement(new CharResult(""));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }

         dc_vector.addElement(FindFacetString(c, "Special_Instruction_Text"));

         dc_vector.addElement(FindRole(c, "administers"));

         String[] administers_con = c.getFetchedRoleValues("administers");

         // temp_concept holds the first administers target so the route and site columns share one
         // lookup.
         temp_concept = null;
         if(administers_con.length != 0) {
            temp_concept = ((ConceptServer)ss).findConcept(administers_con[0], query8_asd3);
            if(temp_concept != null) {
               String[] has_rou_con = temp_concept.getFetchedRoleValues("has_Route_Of_Administration");
               if(has_rou_con.length != 0) {
                  Concept rou_type = ((ConceptServer)ss).findConcept(has_rou_con[0], query8_asd2);
                  if(rou_type != null)
                     dc_vector.addElement(FindFacetString(rou_type, "Display_Name"));
                  else
                     dc_vector.addElement(new CharResult(""));
               }
               else
                  dc_vector.addElement(new CharResult(""));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         // Reuses the target fetched for the route column; query8_asd3 fetched the site role as
         // well.
         if(administers_con.length != 0) {
            if(temp_concept != null) {
               String[] has_rou_con = temp_concept.getFetchedRoleValues("has_Administration_Site");
               if(has_rou_con.length != 0) {
                  Concept rou_type = ((ConceptServer)ss).findConcept(has_rou_con[0], query8_asd2);
                  if(rou_type != null)
                     dc_vector.addElement(FindFacetString(rou_type, "Display_Name"));
                  else
                     dc_vector.addElement(new CharResult(""));
               }
               else
                  dc_vector.addElement(new CharResult(""));
            }
            else
               dc_vector.addElement(new CharResult(""));
         }
         else
            dc_vector.addElement(new CharResult(""));

         quest = getQuestionQuery(c);

         if(quest.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(quest);

         instruct = getInstructionQuery(c);

         if(instruct.AsSet().size() == 0)
            dc_vector.addElement(new CharResult(""));
         else
            dc_vector.addElement(instruct);

         ((ServerConnectionSocket)sc).close();

         return (new DefinedConcept(con_name, dc_vector));

      }
      else {
         ((ServerConnectionSocket)sc).close();
         return null;
      }

   }

   /**
    * Row of six columns: the common five and Lab_Class.
    */
   private DefinedConcept getConceptQUERY9(String con_name) throws Exception, DTSException, EltelorException {

      Vector dc_vector;
      Concept c;

      sc.open();

      c = ((ConceptServer)ss).findConcept(con_name, query9_asd);

      ((ServerConnectionSocket)sc).close();

      if(c != null) {

         dc_vector = getCommonPropertyValues(c);

         dc_vector.addElement(FindFacetString(c, "Lab_Class"));

         return (new DefinedConcept(con_name, dc_vector));

      }
      else
         return null;

   }


   /**
    * Row of five columns: name, Display_Name, Displayable, leaf flag and Security. It differs from
    * getCommonPropertyValues by having Security in place of Orderable, and reads only fetched
    * values.
    */
   private SetResult getCruiserQueries(Concept concept) throws DTSException {

      Vector row_vector = new Vector();

      row_vector.addElement(new CharResult(concept.getName()));
      row_vector.addElement(FindFacetString(concept, "Display_Name"));
      row_vector.addElement(FindFacetString(concept, "Displayable"));
      row_vector.addElement(IsDirectSuperConceptOfBottom(concept));
      row_vector.addElement(FindFacetString(concept, "Security"));

      return new SetResult(row_vector);

   }

   /**
    * Same as getCruiserQueries without the Security column, giving four columns.
    */
   private SetResult getCruiserQueries2(Concept concept) throws DTSException {

      Vector row_vector = new Vector();

      row_vector.addElement(new CharResult(concept.getName()));
      row_vector.addElement(FindFacetString(concept, "Display_Name"));
      row_vector.addElement(FindFacetString(concept, "Displayable"));
      row_vector.addElement(IsDirectSuperConceptOfBottom(concept));

      return new SetResult(row_vector);

   }

   /**
    * Resolves every Instruction value in one batched lookup through question_asd and builds rows
    * of the name and its Text. When the batch returns null each row holds only the name; with no
    * values the set is empty and callers write "".
    */
   private SetResult getInstructionQuery(Concept con) throws Exception, DTSException, EltelorException {

      String[] con_array = con.getFetchedPropertyValues("Instruction");
      Vector row_vector;
      Vector set_vector = new Vector();
      Concept[] c2 = null;

      if(con_array.length != 0) {
         // The batched result is paired with con_array by index.
         c2 = ((ConceptServer)ss).findConcept(con_array, question_asd);
         for(int i = 0; i < con_array.length; i++) {
            row_vector = new Vector();
            row_vector.addElement(new CharResult(con_array[i]));
            if(c2 != null)
               row_vector.addElement(FindFacetString(c2[i], "Text"));
            set_vector.addElement(new SetResult(row_vector));
         }
      }

      return new SetResult(set_vector);

   }

   /**
    * Resolves every Question value in one batched lookup and builds four-column rows: name,
    * Result, Text and Text_Abbreviation. When the batch returns null no rows are added, so the set
    * is empty and callers write "" in its place.
    */
   private SetResult getQuestionQuery(Concept con) throws Exception, DTSException, EltelorException {

      String[] con_array = con.getFetchedPropertyValues("Question");
      Vector row_vector;
      Vector set_vector = new Vector();
      Concept[] c2 = null;

      if(con_array.length != 0) {
         c2 = ((ConceptServer)ss).findConcept(con_array, question_asd);
         for(int i = 0; i < con_array.length; i++) {
            row_vector = new Vector();
            row_vector.addElement(new CharResult(con_array[i]));
            if(c2 != null) {
               row_vector.addElement(FindFacetString(c2[i], "Result"));
               row_vector.addElement(FindFacetString(c2[i], "Text"));
               row_vector.addElement(FindFacetString(c2[i], "Text_Abbreviation"));

               set_vector.addElement(new SetResult(row_vector));
            }
         }
      }

      return new SetResult(set_vector);

   }


   /**
    * One server call for all codes; the result has one "y" or "n" per boolean the server returns,
    * in the same order.
    */
   private CharResult[] IsSuperConcept(String c, String[] conceptCodes) throws Exception, DTSException, EltelorException {

      boolean[] ips = cqs.isSubConcept(c, conceptCodes);
      CharResult[] bool_vector = new CharResult[ips.length];
      for(int i = 0; i < bool_vector.length; i++) {
         if(ips[i])
            bool_vector[i] = new CharResult("y");
         else
            bool_vector[i] = new CharResult("n");
      }

      return bool_vector;

   }

   /**
    * Single-code form of the same check, giving one "y" or "n".
    */
   private CharResult IsSuperConcept(String c, String master) throws Exception, DTSException, EltelorException {

         if(cqs.isSubConcept(c, master))
            return (new CharResult("y"));
         else
            return (new CharResult("n"));

   }

   /**
    *Finds all concepts that are tagged with the specified property value.
    *Returns a vector of DefinedConcept objects.
    *
    *@param queryNumber number of the query to run on each found concept.
    *@param propertyName property name.
    *@param propertyValue property value.
    **/

   public Vector findConLocFacVal(int queryNumber, String propertyName, int propertyValue) throws Exception, RKrepExc {
   
      // The integer is turned into its decimal text, so 42 is matched as "42".
      return findConLocFacVal(queryNumber, propertyName, Integer.toString(propertyValue));
   
   }

   /**
    * Collects the names of every concept whose property matches the value, closes the socket, then
    * runs the numbered query per name; each per-name query opens and closes the socket again.
    */
   public Vector findConLocFacVal(int queryNumber, String propertyName, String propertyValue) throws Exception, EltelorException, RKrepExc {

      Vector con_names = new Vector();
      Concept[] cons;
      PropertyType pt;

      try {

         sc.open();

         // The property type is fetched from the server by name before matching.
         pt = ((ConceptServer)ss).getPropertyTypeByName(propertyName);
         cons = ss.findConceptsWithPropertyMatching(pt, propertyValue);

         ((ServerConnectionSocket)sc).close();

         for(int i = 0; i < cons.length; i++)
            con_names.addElement(cons[i].getName());

         // The result has one entry per matched concept in server order, and an entry can be null.
         return findConceptsQuery(queryNumber, con_names);

      } catch(DTSException dtse) {
         // DTSExceptions are rethrown as RKrepExc with the method name prefixed to the message.
         throw new RKrepExc("findConLocFacVal: " +  dtse.getMessage());
      }

   }

   /**
    *Finds all concepts that are tagged with the specified property value.
    *Returns a vector of DefinedConcept objects.
    *
    *@param metaDataDesc query description to run on each found concept.
    *@param propertyName property name.
    *@param propertyValue property value.
    **/

   public Vector findConLocFacVal(String metaDataDesc, String propertyName, int propertyValue) throws Exception, RKrepExc {
   
      // Same decimal conversion as the numbered overload.
      return findConLocFacVal(metaDataDesc, propertyName, Integer.toString(propertyValue));
   
   }

   /**
    * Same flow as the numbered overload, with the row shape chosen by description text.
    */
   public Vector findConLocFacVal(String metaDataDesc, String propertyName, String propertyValue) throws Exception, DTSException, EltelorException, RKrepExc {

      Vector con_names = new Vector();
      Concept[] cons;
      PropertyType pt;

      try {

         sc.open();

         pt = ((ConceptServer)ss).getPropertyTypeByName(propertyName);
         cons = ss.findConceptsWithPropertyMatching(pt, propertyValue);

         ((ServerConnectionSocket)sc).close();

         for(int i = 0; i < cons.length; i++)
            con_names.addElement(cons[i].getName());

         return findConceptsQuery(metaDataDesc, con_names);

      } catch(DTSException dtse) {
         throw new RKrepExc("findConLocFacVal: " +  dtse.getMessage());
      }

   }

   /**
    *Runs the numbered query on the named concept.
    *Returns the DefinedConcept, or null if nothing matches.
    *
    *@param queryNumber query number.
    *@param conName concept name.
    **/

   public DefinedConcept findConceptQuery(int queryNumber, String conName) throws Exception, DTSException, EltelorException, RKrepExc {

      try {

         // Numbers outside 1 to 25 fall through to null, the same value a concept that is not
         // found gives, so a null alone does not show which case happened.
         if(queryNumber == 1)
            return getConceptQUERY1(conName);
         else if(queryNumber == 2)
            return getConceptQUERY2(conName);
         else if(queryNumber == 3)
            return getConceptQUERY3(conName);
         else if(queryNumber == 4)
            return getConceptQUERY4(conName);
         else if(queryNumber == 5)
            return getConceptQUERY5(conName);
         else if(queryNumber == 6)
            return getConceptQUERY6(conName);
         else if(queryNumber == 7)
            return getConceptQUERY7(conName);
         else if(queryNumber == 8)
            return getConceptQUERY8(conName);
         else if(queryNumber == 9)
            return getConceptQUERY9(conName);
         else if(queryNumber == 10)
            return getConceptQUERY10(conName);
         else if(queryNumber == 11)
            return getConceptQUERY11(conName);
         else if(queryNumber == 12)
            return getConceptQUERY12(conName);
         else if(queryNumber == 13)
            return getConceptQUERY13(conName);
         else if(queryNumber == 14)
            return getConceptQUERY14(conName);
         else if(queryNumber == 15)
            return getConceptQUERY15(conName);
         else if(queryNumber == 16)
            return getConceptQUERY16(conName);
         else if(queryNumber == 17)
            return getConceptQUERY17(conName);
         else if(queryNumber == 18)
            return getConceptQUERY18(conName);
         else if(queryNumber == 19)
            return getConceptQUERY19(conName);
         else if(queryNumber == 20)
            return getConceptQUERY20(conName);
         else if(queryNumber == 21)
            return getConceptQUERY21(conName);
         else if(queryNumber == 22)
            return getConceptQUERY22(conName);
         else if(queryNumber == 23)
            return getConceptQUERY23(conName);
         else if(queryNumber == 24)
            return getConceptQUERY24(conName);
         else if(queryNumber == 25)
            return getConceptQUERY25(conName);

         return null;

      } catch(DTSException dtse) {
         // DTSExceptions from the query methods reach the caller as RKrepExc.
         throw new RKrepExc("findConceptQuery: " +  dtse.getMessage());
      }

   }

   /**
    *Runs the query matching the given description on the named concept.
    *Returns the DefinedConcept, or null if nothing matches.
    *
    *@param metaDataDesc query description.
    *@param conName concept name.
    **/

   public DefinedConcept findConceptQuery(String metaDataDesc, String conName) throws Exception, DTSException, EltelorException, RKrepExc {

      try {

         // Each description is matched by exact text, spaces and braces included. The query 1 text
         // starts "{$input" while query 4 starts "{ $input", so a description differing only in
         // whitespace selects nothing and returns null; the texts for queries 23 to 25 have no
         // outer braces.
         if(metaDataDesc.equals("{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $input . FindFacetValues(Synonym) { $c . AsString(); } }"))
            return getConceptQUERY1(conName);
         else if(metaDataDesc.equals("{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Scientific_Name); $input . FindFacetValues(Antigen_Base) . First() . getDefinedConcept() . FindFacetString(Display_Name);$input . FindFacetValues(Antigen_Use) . First() . getDefinedConcept() . FindFacetString(Display_Name);$input . FindFacetString(Antigen_Strength); $input . FindFacetString(Antigen_Subclass); $input . FindFacetString(Product_Code); $input . FindFacetValues(Manufacturer) . First() . getDefinedConcept() . FindFacetString(Display_Name);$input . FindFacetString(Security); }"))
            return getConceptQUERY2(conName);
         else if(metaDataDesc.equals("{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Security); }"))
            return getConceptQUERY3(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); }"))
            return getConceptQUERY4(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Int_Ext); $input . FindFacetString(Security); $input . FindFacetString(Procedure_Cost); $input . FindFacetString(Chart_History_Class); $input . FindFacetString(Referral_Department); $input . FindFacetString(Special_Instruction_Text); ForEach CONCEPT $c $input . FindFacetValues(Question) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Result);$c . getDefinedConcept() . FindFacetString(Text);$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}ForEach CONCEPT $c $input . FindFacetValues(Instruction) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Text);}}"))
            return getConceptQUERY5(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Security); $input . FindFacetString(Scheduled); ForEach CONCEPT $c $input . FindFacetValues(Question) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Result);$c . getDefinedConcept() . FindFacetString(Text);$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}ForEach CONCEPT $c $input . FindFacetValues(Instruction) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Text);}}"))
            return getConceptQUERY6(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Order_Form); $input . FindRoleSomeRestrictionsString(administers); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose_Units); $input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Product_Code); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Manufacturer); $input . FindRoleSomeRestrictionsString(in_System); $input . FindFacetString(Security); $input . FindFacetString(Referral_Department); $input . FindFacetString(Special_Instruction_Text); ForEach CONCEPT $c $input . FindFacetValues(Question) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Result);$c . getDefinedConcept() . FindFacetString(Text);$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}ForEach CONCEPT $c $input . FindFacetValues(Instruction) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Text);}}"))
            return getConceptQUERY7(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetValues(Order_Form) . First() . getDefinedConcept() . FindFacetString(Display_Name);$input . FindRoleSomeRestrictionsString(in_System); $input . FindFacetString(Security); $input . FindFacetString(Chart_History_Class); $input . FindFacetValues(Referral_Department) . First() . getDefinedConcept() . FindFacetString(Display_Name);$input . FindFacetString(Special_Instruction_Text); $input . FindRoleSomeRestrictionsString(administers); $input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); $input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Administration_Site) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); ForEach CONCEPT $c $input . FindFacetValues(Question) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Result);$c . getDefinedConcept() . FindFacetString(Text);$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}ForEach CONCEPT $c $input . FindFacetValues(Instruction) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Text);}}"))
            return getConceptQUERY8(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Lab_Class); }"))
            return getConceptQUERY9(conName);
         else if(metaDataDesc.equals("{ $c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } $c . FindFacetString(Lab_Class); }"))
            return getConceptQUERY10(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(CPT_Code); $input . FindFacetString(MA1_Code); $input . FindFacetString(Procedure_Cost); $input . FindFacetString(Int_Ext); $input . FindFacetString(Abbreviation); $input . FindFacetString(Security); $input . FindFacetString(Lab_Department_Code); $input . FindFacetString(Lab_Class); $input . FindFacetString(Specify_Source); $input . FindRoleValueRestrictionString(assays); $input . FindRoleValueRestrictionString(has_Specimen); ForEach CONCEPT $c $input . FindFacetValues(Question) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Result);$c . getDefinedConcept() . FindFacetString(Text);$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}ForEach CONCEPT $c $input . FindFacetValues(Instruction) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Text);}ForEach CONCEPT $c $input . FindFacetValues(Lab_Component) {$c . getDefinedConcept() . name(); $c . getDefinedConcept() . FindFacetString(Display_Name); $c . getDefinedConcept() . FindFacetString(Orderable); $c . getDefinedConcept() . FindFacetString(Displayable); $c . getDefinedConcept() . IsDirectSuperConceptOfBottom(); $c . getDefinedConcept() . FindFacetString(MA1_Code); $c . getDefinedConcept() . FindFacetString(Abbreviation);}}"))
            return getConceptQUERY11(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . IsSuperConcept(Links_G-C00R1); $input . IsSuperConcept(History-Modifiers_G-00R1); $input . IsSuperConcept(Certainty_G-R4001); $input . IsSuperConcept(Attribute_G-R3001); $input . IsSuperConcept(Diagnosis-Types_G-00RRR); $input . IsSuperConcept(Disease-state_G-R5001); $input . IsSuperConcept(Modif_G-1001); }"))
            return getConceptQUERY12(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(NDC_Number); $input . FindFacetString(Dispense); $input . FindFacetString(Generic_Name); $input . FindFacetString(Security); $input . FindFacetString(DEA_Classification); $input . FindFacetString(OP_Formulary); $input . FindFacetString(User_Cost); $input . FindFacetString(AWP_Cost); $input . FindFacetString(Strength); $input . FindFacetString(Default_Sig); $input . FindRoleValueRestrictionString(has_Dosage_Form); $input . FindFacetString(Product_Number); $input . FindFacetString(Product_Name); $input . FindRoleValueRestrictionString(has_Route_Of_Administration); $input . FindFacetString(AHFS_Code); }"))
            return getConceptQUERY13(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Result); $input . FindFacetString(Text); $input . FindFacetString(Text_Abbreviation); }"))
            return getConceptQUERY14(conName);
         else if(metaDataDesc.equals("{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $input . FindFacetValues(Question) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Result);$c . getDefinedConcept() . FindFacetString(Text);$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}ForEach CONCEPT $c $input . FindFacetValues(Instruction) {$c . getDefinedConcept() . name();$c . getDefinedConcept() . FindFacetString(Text);}$input . FindFacetString(SNOMED_Code); $input . FindFacetString(RS_Temp_Code); $input . FindFacetString(RS_Code); $input . FindFacetString(RS_Name); $input . FindFacetString(RS_Cost); $input . FindFacetString(Security); $input . FindFacetString(No_Formal_Interpretation); $input . FindFacetString(Scheduled);  $input . FindRoleValueRestrictionString(uses_Imaging_Device);  $input . isSuperConcept(CT_P5-080_7); $input . isSuperConcept(Ultrasound-Procedures_P5-B00-0); $input . isSuperConcept(Magnetic-Resonance-Imaging_P5-090-0);$input . isSuperConcept(Diagnostic-radiologic-examination-NOS_P5-00010);}"))
            return getConceptQUERY15(conName);
         else if(metaDataDesc.equals("{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Security);ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() { $c . name(); $c . FindFacetString(Display_Name);  $c . FindFacetString(Displayable);  $c . IsDirectSuperConceptOfBottom();  $c . FindFacetString(Security); }ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {  $c . name(); $c . FindFacetString(Display_Name);  $c . FindFacetString(Displayable);  $c . IsDirectSuperConceptOfBottom();  $c . FindFacetString(Security);}}"))
            return getConceptQUERY16(conName);
         else if(metaDataDesc.equals("{ ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }ForEach ROLE $r $input.roles() { $r.name(); $r.valueRestriction().getDefinedConcept().name(); $r.valueRestriction().getDefinedConcept().FindFacetString(Display_Name); $r.valueRestriction().getDefinedConcept().IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $r.someRestrictions() {  $c.getDefinedConcept() . name(); $c.getDefinedConcept() . FindFacetString(Display_Name); $c.getDefinedConcept() . FindFacetString(Displayable); $c.getDefinedConcept() . IsDirectSuperConceptOfBottom(); $c.getDefinedConcept() . FindFacetString(Security); }  ForEach DEFINEDCONCEPT $c $r.valueRestriction().getDefinedConcept().directSuperConcepts() {  $c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }  ForEach CONCEPT $c $r.someRestrictions() {  ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } }  ForEach DEFINEDCONCEPT $c$r.valueRestriction().getDefinedConcept().directSubConcepts() {  $c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }  ForEach CONCEPT $c $r.someRestrictions() {  ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } }  }$input . name(); $input . FindFacetString(Display_Name); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Security); ForEach CONCEPT $c $input.FindFacetValues(Associated_Findings) {$c.getDefinedConcept().name();$c.getDefinedConcept().FindFacetString(Display_Name);$c.getDefinedConcept().FindFacetString(Displayable); $c.getDefinedConcept().IsDirectSuperConceptOfBottom();$c.getDefinedConcept() . FindFacetString(Security); ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } }ForEach CONCEPT $c $input.FindFacetValues(Diagnostic_Specificity) {$c.getDefinedConcept().name();$c.getDefinedConcept().FindFacetString(Display_Name);$c.getDefinedConcept().FindFacetString(Displayable); $c.getDefinedConcept().IsDirectSuperConceptOfBottom();$c.getDefinedConcept() . FindFacetString(Security); ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } }}"))
            return getConceptQUERY17(conName);
         else if(metaDataDesc.equals("{ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); ForEach DEFINEDCONCEPT $c2 $c . DirectSubConcepts() {$c2 . name(); $c2 . FindFacetString(Display_Name); $c2 . FindFacetString(Displayable); $c2 . IsDirectSuperConceptOfBottom(); }}}"))
            return getConceptQUERY18(conName);
         else if(metaDataDesc.equals("{ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }}"))
            return getConceptQUERY19(conName);
         else if(metaDataDesc.equals("{$input.FindFacetString(Display_Name); $input.FindFacet(Security).Values().First().AsString();}"))
            return getConceptQUERY20(conName);
         else if(metaDataDesc.equals("{ForEach CONCEPT $c $input.FindFacetValues(Synonym) { $c.AsString(); }}"))
            return getConceptQUERY21(conName);
         else if(metaDataDesc.equals("{ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {ForEach DEFINEDCONCEPT $c1 $c . DirectSubConcepts() {$c1 . name(); $c1 . FindFacetString(Display_Name); $c1 . FindFacetString(Displayable); $c1 . IsDirectSuperConceptOfBottom(); $c1 . FindFacetString(Security); }}}"))
            return getConceptQUERY22(conName);
         else if(metaDataDesc.equals("ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } }"))
            return getConceptQUERY23(conName);
         else if(metaDataDesc.equals("ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } $c . FindFacetString(Lab_Class); }"))
            return getConceptQUERY24(conName);
         else if(metaDataDesc.equals("$input . FindFacetString(Orderable);"))
            return getConceptQUERY25(conName);
         else
            return null;

      } catch(DTSException dtse) {
         // Same wrapping as the numbered overload.
         throw new RKrepExc("findConceptQuery: " +  dtse.getMessage());
      }

   }

   /**
    *Runs the numbered query on each named concept.
    *Returns a vector of DefinedConcept objects.
    *
    *@param queryNumber query number.
    *@param conNames concept names.
    **/

   public Vector findConceptsQuery(int queryNumber, Vector conNames) throws Exception, EltelorException, RKrepExc {

      try {

         Vector return_vector = new Vector();
         DefinedConcept dc;

         // One result per name in input order, null included, so entry i of the result matches
         // entry i of conNames; each call opens and closes the socket.
         for(int i = 0; i < conNames.size(); i++) {
            dc = findConceptQuery(queryNumber, (String)conNames.elementAt(i)); 
            return_vector.addElement(dc);
         }

         return return_vector;

      } catch(DTSException dtse) {
         throw new RKrepExc("findConceptsQuery: " +  dtse.getMessage());
      }

   }

   /**
    *Runs the query matching the given description on each named concept.
    *Returns a vector of DefinedConcept objects.
    *
    *@param metaDataDesc query description.
    *@param conNames concept names.
    **/

   public Vector findConceptsQuery(String metaDataDesc, Vector conNames) throws Exception, DTSException, EltelorException, RKrepExc {

      try {

         Vector return_vector = new Vector();
         DefinedConcept dc;

         // Same one-to-one order as the numbered overload, including null entries for unmatched
         // names or descriptions.
         for(int i = 0; i < conNames.size(); i++) {
            dc = findConceptQuery(metaDataDesc, (String)conNames.elementAt(i)); 
            return_vector.addElement(dc);
         }

         return return_vector;

      } catch(DTSException dtse) {
         throw new RKrepExc("findConceptsQuery: " +  dtse.getMessage());
      }

   }

   /**
    *Searches the index. Returns a vector of DefinedConcept objects.
    *
    *@param index index name.
    *@param query query string describing knowledge base components to match.
    *@param description query number describing the data to return.
    */

   public Vector search(String index, String query, int description) throws Exception, EltelorException, RKrepExc {
   
      Concept[] cons;
      DefinedConcept dc;
      Vector return_vector, row_vector;
   
      return_vector = new Vector();
   
      try {
   
         // Descriptions 1 and 20 are built straight from the index results, which are fetched with
         // query1_asd and query20_asd. Any other number fetches names only and runs findConceptQuery per concept,
         // one more server round trip each.
         if(description == 1) {
   
            sc.open();
            cons = ss.findConceptsWithIndexMatching(index, query, query1_asd);
            ((ServerConnectionSocket)sc).close();
   
            for(int i = 0; i < cons.length; i++) {
   
               // Rows match query 1 except that the synonym set is appended even when empty
               // instead of being replaced with "".
               row_vector = getCommonPropertyValues(cons[i]);
         
               row_vector.addElement(FindFacetValues(cons[i], "Synonym"));
   
               dc = new DefinedConcept(cons[i].getName(), row_vector);
               return_vector.addElement(dc);
   
            }
   
            return return_vector;

         } else if(description == 20) {
   
            sc.open();
            cons = ss.findConceptsWithIndexMatching(index, query, query20_asd);
            ((ServerConnectionSocket)sc).close();
   
            for(int i = 0; i < cons.length; i++) {
   
               // Same two columns as getConceptQUERY20, read from the index results directly.
               row_vector = new Vector();
         
               row_vector.addElement(FindFacetString(cons[i], "Display_Name"));
               row_vector.addElement(FindFacetString(cons[i], "Security"));
   
               dc = new DefinedConcept(cons[i].getName(), row_vector);
               return_vector.addElement(dc);
   
            }
   
            return return_vector;

         } else {

            System.out.println("Searching...  using AttributeSetDescriptor.ALL_ATTRIBUTES");
   
            sc.open();
            // Fetched without a descriptor; only the names are used, to run findConceptQuery per
            // concept.
            cons = ss.findConceptsWithIndexMatching(index, query);
            ((ServerConnectionSocket)sc).close();
   
            for(int i = 0; i < cons.length; i++) {

               // An unknown description number gives a null entry for every found concept.
               dc = findConceptQuery(description, cons[i].getName());
               return_vector.addElement(dc);

            }
   
            return return_vector;

         }
   
      } catch(DTSException dtse) {
         throw new RKrepExc("search: " +  dtse.getMessage());
      }
   
   }

   /**
    *Searches the index. Returns a vector of DefinedConcept objects.
    *
    *@param index index name.
    *@param query query string describing knowledge base components to match.
    *@param description query description describing the data to return.
    */

   public Vector search(String index, String query, String description) throws Exception, EltelorException, RKrepExc {
   
      Concept[] cons;
      DefinedConcept dc;
      Vector return_vector, row_vector;
   
      return_vector = new Vector();
   
      try {
   
         // Exact-text match against the query 1 description; any difference in spacing sends the
         // call to the generic branch below.
         if(description.equals("{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $input . FindFacetValues(Synonym) { $c . AsString(); } }")) {
   
            // Same fast path as description 1 in the numbered overload.
            sc.open();
            cons = ss.findConceptsWithIndexMatching(index, query, query1_asd);
            ((ServerConnectionSocket)sc).close();
   
            for(int i = 0; i < cons.length; i++) {
   
               row_vector = getCommonPropertyValues(cons[i]);
         
               row_vector.addElement(FindFacetValues(cons[i], "Synonym"));
   
               dc = new DefinedConcept(cons[i].getName(), row_vector);
               return_vector.addElement(dc);
   
            }
   
            return return_vector;

         } else if(description.equals("{$input.FindFacetString(Display_Name); $input.FindFacet(Security).Values().First().AsString();}")) {
   
            // Same fast path as description 20 in the numbered overload.
            sc.open();
            cons = ss.findConceptsWithIndexMatching(index, query, query20_asd);
            ((ServerConnectionSocket)sc).close();
   
            for(int i = 0; i < cons.length; i++) {
   
               row_vector = new Vector();
         
               row_vector.addElement(FindFacetString(cons[i], "Display_Name"));
               row_vector.addElement(FindFacetString(cons[i], "Security"));
   
               dc = new DefinedConcept(cons[i].getName(), row_vector);
               return_vector.addElement(dc);
   
            }
   
            return return_vector;

         } else {

            System.out.println("Searching...  using AttributeSetDescriptor.ALL_ATTRIBUTES");
   
            sc.open();
            // Names only; each is passed to the description-based findConceptQuery.
            cons = ss.findConceptsWithIndexMatching(index, query);
            ((ServerConnectionSocket)sc).close();
   
            for(int i = 0; i < cons.length; i++) {

               // An unmatched description gives a null entry for every found concept.
               dc = findConceptQuery(description, cons[i].getName());
               return_vector.addElement(dc);

            }
   
            return return_vector;

         }
   
      } catch(DTSException dtse) {
         throw new RKrepExc("search: " +  dtse.getMessage());
      }
   
   }

}
