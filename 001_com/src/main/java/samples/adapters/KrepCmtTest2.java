/*
 * Runs queries against a remote knowledge base and writes each result as indented text. The
 * constructor opens the RemoteKB link and the two output writers, then fills a fixed table of
 * query strings. findConceptQuery sends one of those strings, chosen by a 1-based number, for a
 * named concept and prints the timed result through the recursive PrintResults.
 * findConceptQueryLoop reads concept names from a database table and repeats that for each name,
 * either with one query or with every query in the table. main reads host and port from the
 * console, builds an instance and runs query 1 once.
 */
package samples.adapters;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.remkrep.CharResult;
import com.eltelor.dts.remkrep.DefinedConcept;
import com.eltelor.dts.remkrep.KBProfile;
import com.eltelor.dts.remkrep.KResult;
import com.eltelor.dts.remkrep.RemoteKB;
import com.eltelor.dts.remkrep.SetResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class KrepCmtTest2 {

  /**
   * Destination for query text, results and timings; the constructor points it at result.txt under
   * the path when logToH is set, otherwise at System.out, with auto-flush in both cases.
   */
  PrintWriter out;
  /**
   * Always a file writer to errlog.txt under the path, so the path must name a writable directory
   * even when results go to the console; it receives only the concept name and stack trace of each
   * failed query.
   */
  PrintWriter errlog;
  /**
   * Query table indexed from 0, while callers pass 1-based query numbers; findConceptQuery reads
   * entry queryno-1.
   */
  String[] queries;
  /**
   * Knowledge-base handle built once in the constructor and shared by every findConceptQuery call.
   */
  RemoteKB rkb;
  /**
   * Set afresh by each findConceptQueryLoop call and closed at the end of that call; nothing else
   * in the class reads it.
   */
  Connection conn;
  // user, password and connect string of the database that findConceptQueryLoop reads names from
  String[] connArgs;

    /**
     * Order matters only in that rkb and the writers must exist before any query method runs; an
     * error opening either log file leaves the constructor by exception, so no half-built instance
     * is returned.
     */
    public KrepCmtTest2(String host, int port, String path, boolean logToH, String kbName, String user, String passwd) throws java.io.IOException,
      EltelorException, DTSException, SQLException, Exception {
      
      // Running position in queries; each assignment below stores at index and then advances it,
      // so the order of the blocks fixes each query's number.
      int index=0;
      // Holds exactly the 25 strings assigned below, indexes 0 to 24; adding a query without
      // enlarging this array fails with ArrayIndexOutOfBoundsException here, and the doAll loop
      // walks queries.length, so an unfilled slot would still be passed to findConceptQuery.
      queries    = new String[25];
      
    KBProfile kbp = new KBProfile(host, port); 
    rkb=new RemoteKB(kbName,kbp);
    connArgs = new String[] {user, passwd, kbName};
    FileOutputStream fos = null;
    FileOutputStream fos2 = null;
    // Only the results writer depends on logToH; the error log below is opened in both branches.
    if (logToH) {
      File logFile = new File(path + "\\result.txt");
      fos = new FileOutputStream(logFile);
      out = new PrintWriter(fos,true);
    } else
      out = new PrintWriter(System.out,true);
    File logFile2 = new File(path + "\\errlog.txt");
    fos2 = new FileOutputStream(logFile2);
    errlog = new PrintWriter(fos2,true);
    

 // Query number 1, the one main runs: basic name, display and flag facets plus each Synonym value
 // as a string.
 queries[index] = "{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $input . FindFacetValues(Synonym) { $c . AsString(); } }";
 index++;
    

 // Query number 2; several lines follow one facet value with First() to a linked concept and ask
 // for that concept's Display_Name.
 queries[index] = "{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Scientific_Name); $input . FindFacetValues(Antigen_Base) . First() . getDefinedConcept() . FindFacetString(Display_Name);"
				    +"$input . FindFacetValues(Antigen_Use) . First() . getDefinedConcept() . FindFacetString(Display_Name);"
				    +"$input . FindFacetString(Antigen_Strength); $input . FindFacetString(Antigen_Subclass); $input . FindFacetString(Product_Code); $input . FindFacetValues(Manufacturer) . First() . getDefinedConcept() . FindFacetString(Display_Name);"
				    +"$input . FindFacetString(Security); }";
 index++;
    

 // Query number 3.
 queries[index] = "{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Security); }";
 index++;
    
 // Query number 4, the same as number 3 without the Security facet.
 queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); }";
 index++;


 // Query number 5; the two ForEach blocks list every Question and Instruction value with their
 // linked concepts' text facets.
 queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Int_Ext); $input . FindFacetString(Security); $input . FindFacetString(Procedure_Cost); $input . FindFacetString(Chart_History_Class); $input . FindFacetString(Referral_Department); $input . FindFacetString(Special_Instruction_Text); "+
				    "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Result);"+
				    "$c . getDefinedConcept() . FindFacetString(Text);"+
				    "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}"+
				    "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Text);}}";

 index++;
    

   // Query number 6, shaped like number 5 but with Scheduled in place of the cost and referral
   // facets.
   queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Security); $input . FindFacetString(Scheduled); "+
     	       "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
	       "$c . getDefinedConcept() . name();"+
	       "$c . getDefinedConcept() . FindFacetString(Result);"+
	       "$c . getDefinedConcept() . FindFacetString(Text);"+
	       "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}"+
     	       "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
	       "$c . getDefinedConcept() . name();"+
	       "$c . getDefinedConcept() . FindFacetString(Text);}}";

   index++;

  
   // Query number 7, which also walks the administers role to its first some-restriction and its
   // value restriction.
   queries[index]
    = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(Order_Form); $input . FindRoleSomeRestrictionsString(administers); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose_Units); $input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "+
        "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Product_Code); $input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Manufacturer); $input . FindRoleSomeRestrictionsString(in_System); $input . FindFacetString(Security); $input . FindFacetString(Referral_Department); $input . FindFacetString(Special_Instruction_Text); "+
				    "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Result);"+
				    "$c . getDefinedConcept() . FindFacetString(Text);"+
				    "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}"+
				    "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Text);}}";
    index++;
    
 // Query number 8.
 queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetValues(Order_Form) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
				    "$input . FindRoleSomeRestrictionsString(in_System); $input . FindFacetString(Security); $input . FindFacetString(Chart_History_Class); $input . FindFacetValues(Referral_Department) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
				    "$input . FindFacetString(Special_Instruction_Text); $input . FindRoleSomeRestrictionsString(administers); $input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "+
        "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Administration_Site) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "+
				    "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Result);"+
				    "$c . getDefinedConcept() . FindFacetString(Text);"+
				    "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}"+
				    "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Text);}}";
index++;
        
 // Query number 9.
 queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Lab_Class); }";
index++;


// Query number 10, written in terms of $c throughout.
queries[index] = "{ $c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } $c . FindFacetString(Lab_Class); }";

index++;


// Query number 11; the third ForEach lists each Lab_Component value with its own flag and code
// facets.
queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . FindFacetString(CPT_Code); $input . FindFacetString(MA1_Code); $input . FindFacetString(Procedure_Cost); "+
				    "$input . FindFacetString(Int_Ext); $input . FindFacetString(Abbreviation); $input . FindFacetString(Security); $input . FindFacetString(Lab_Department_Code); $input . FindFacetString(Lab_Class); $input . FindFacetString(Specify_Source); $input . FindRoleValueRestrictionString(assays); $input . FindRoleValueRestrictionString(has_Specimen); "+
				    "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Result);"+
				    "$c . getDefinedConcept() . FindFacetString(Text);"+
				    "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}"+
				    "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Text);}"+
				    "ForEach CONCEPT $c $input . FindFacetValues(Lab_Component) {"+
				    "$c . getDefinedConcept() . name(); $c . getDefinedConcept() . FindFacetString(Display_Name); $c . getDefinedConcept() . FindFacetString(Orderable); $c . getDefinedConcept() . FindFacetString(Displayable); "+
				    "$c . getDefinedConcept() . IsDirectSuperConceptOfBottom(); $c . getDefinedConcept() . FindFacetString(MA1_Code); $c . getDefinedConcept() . FindFacetString(Abbreviation);}}";
index++;

		    
// Query number 12, which tests the concept against a list of named super concepts with
// IsSuperConcept.
queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(SNOMED_Code); $input . IsSuperConcept(Links_G-C00R1); $input . IsSuperConcept(History-Modifiers_G-00R1); $input . IsSuperConcept(Certainty_G-R4001); "+
				    "$input . IsSuperConcept(Attribute_G-R3001); $input . IsSuperConcept(Diagnosis-Types_G-00RRR); $input . IsSuperConcept(Disease-state_G-R5001); $input . IsSuperConcept(Modif_G-1001); }";
index++;

 
// Query number 13, a flat list of drug-related facet and role strings.
queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(NDC_Number); $input . FindFacetString(Dispense); $input . FindFacetString(Generic_Name); $input . FindFacetString(Security); $input . FindFacetString(DEA_Classification); "+
        "$input . FindFacetString(OP_Formulary); $input . FindFacetString(User_Cost); $input . FindFacetString(AWP_Cost); $input . FindFacetString(Strength); $input . FindFacetString(Default_Sig); $input . FindRoleValueRestrictionString(has_Dosage_Form); $input . FindFacetString(Product_Number); $input . FindFacetString(Product_Name); $input . FindRoleValueRestrictionString(has_Route_Of_Administration); $input . FindFacetString(AHFS_Code); }";
index++;


// Query number 14, asking only for the Result, Text and Text_Abbreviation facets.
queries[index] = "{ $input . name(); $input . FindFacetString(Result); $input . FindFacetString(Text); $input . FindFacetString(Text_Abbreviation); }";
index++;



// Query number 15; Question and Instruction loops come before the remaining facet lookups and
// super-concept tests.
queries[index] = "{ $input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "+
				    "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Result);"+
				    "$c . getDefinedConcept() . FindFacetString(Text);"+
				    "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);}"+
				    "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
				    "$c . getDefinedConcept() . name();"+
				    "$c . getDefinedConcept() . FindFacetString(Text);}"+
                 "$input . FindFacetString(SNOMED_Code); $input . FindFacetString(RS_Temp_Code); $input . FindFacetString(RS_Code); $input . FindFacetString(RS_Name); $input . FindFacetString(RS_Cost); $input . FindFacetString(Security); $input . FindFacetString(No_Formal_Interpretation); $input . FindFacetString(Scheduled); "+
                 " $input . FindRoleValueRestrictionString(uses_Imaging_Device); "+
                 " $input . isSuperConcept(CT_P5-080_7); $input . isSuperConcept(Ultrasound-Procedures_P5-B00-0); $input . isSuperConcept(Magnetic-Resonance-Imaging_P5-090-0);"+
                 "$input . isSuperConcept(Diagnostic-radiologic-examination-NOS_P5-00010);"+
                 "}";

index++;
		 
// Query number 16, printing the concept and then each direct super concept and direct sub concept
// with the same five items.
queries[index] = 
     "{$input . name();"+
     " $input . FindFacetString(Display_Name);" +
     " $input . FindFacetString(Displayable);" +
     " $input . IsDirectSuperConceptOfBottom();" +
     " $input . FindFacetString(Security);" +
     "ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {"+
     " $c . name();"+
     " $c . FindFacetString(Display_Name);"+
     "  $c . FindFacetString(Displayable);"+
     "  $c . IsDirectSuperConceptOfBottom();"+
     "  $c . FindFacetString(Security); }"+
     "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
     "  $c . name(); $c . FindFacetString(Display_Name);"+
     "  $c . FindFacetString(Displayable);"+
     "  $c . IsDirectSuperConceptOfBottom();"+
     "  $c . FindFacetString(Security);"+
     "}}";

index++;

// Query number 17, the largest: for each role it lists the value restriction, its
// some-restrictions and the direct super and sub concepts of both, then the Associated_Findings
// and Diagnostic_Specificity values with their neighbours.
queries[index] =
      "{ ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {"+
      "$c . name();"+
      " $c . FindFacetString(Display_Name);"+
      " $c . FindFacetString(Displayable);"+
      " $c . IsDirectSuperConceptOfBottom();"+
      " $c . FindFacetString(Security);"+
     " }ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
      "$c . name();"+
      " $c . FindFacetString(Display_Name);"+
      " $c . FindFacetString(Displayable);"+
      " $c . IsDirectSuperConceptOfBottom();"+
      " $c . FindFacetString(Security);"+
     " }ForEach ROLE $r $input.roles() {"+
     " $r.name();"+
     " $r.valueRestriction().getDefinedConcept().name();"+
     " $r.valueRestriction().getDefinedConcept().FindFacetString(Display_Name);"+
     " $r.valueRestriction().getDefinedConcept().IsDirectSuperConceptOfBottom();"+
     " ForEach CONCEPT $c $r.someRestrictions() {"+
     "  $c.getDefinedConcept() . name();"+
     " $c.getDefinedConcept() . FindFacetString(Display_Name);"+
     " $c.getDefinedConcept() . FindFacetString(Displayable);"+
     " $c.getDefinedConcept() . IsDirectSuperConceptOfBottom();"+
     " $c.getDefinedConcept() . FindFacetString(Security); }"+
     "  ForEach DEFINEDCONCEPT $c $r.valueRestriction().getDefinedConcept().directSuperConcepts() {"+
     "  $c . name();"+
     " $c . FindFacetString(Display_Name);"+
     " $c . FindFacetString(Displayable);"+
     " $c . IsDirectSuperConceptOfBottom();"+
     " $c . FindFacetString(Security); }"+
     "  ForEach CONCEPT $c $r.someRestrictions() {"+
     "  ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() {"+
     " $c2. name();"+
     " $c2. FindFacetString(Display_Name);"+
     " $c2. FindFacetString(Displayable);"+
     " $c2. IsDirectSuperConceptOfBottom();"+
     " $c2. FindFacetString(Security); } }"+
     "  ForEach DEFINEDCONCEPT $c"+
     "$r.valueRestriction().getDefinedConcept().directSubConcepts() {"+
     "  $c . name();"+
     " $c . FindFacetString(Display_Name);"+
     " $c . FindFacetString(Displayable);"+
     " $c . IsDirectSuperConceptOfBottom();"+
     " $c . FindFacetString(Security); }"+
     "  ForEach CONCEPT $c $r.someRestrictions() {"+
     "  ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() {"+
     " $c2. name();"+
     " $c2. FindFacetString(Display_Name);"+
     " $c2. FindFacetString(Displayable);"+
     " $c2. IsDirectSuperConceptOfBottom();"+
     " $c2. FindFacetString(Security); } }"+
     "  }"+
     "$input . name(); $input . FindFacetString(Display_Name); $input . IsDirectSuperConceptOfBottom(); $input . FindFacetString(Security);"+
     " ForEach CONCEPT $c"+
     " $input.FindFacetValues(Associated_Findings)"+
     " {$c.getDefinedConcept().name();"+
     "$c.getDefinedConcept().FindFacetString(Display_Name);"+
     "$c.getDefinedConcept().FindFacetString(Displayable);"+
     " $c.getDefinedConcept().IsDirectSuperConceptOfBottom();"+
	"$c.getDefinedConcept() . FindFacetString(Security);"+
     " ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() {"+
     " $c2. name();"+
     " $c2. FindFacetString(Display_Name);"+
     " $c2. FindFacetString(Displayable);"+
     " $c2. IsDirectSuperConceptOfBottom();"+
     " $c2. FindFacetString(Security); }"+
     " ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() {"+
     " $c2. name();"+
     " $c2. FindFacetString(Display_Name);"+
     " $c2. FindFacetString(Displayable);"+
     " $c2. IsDirectSuperConceptOfBottom();"+
     " $c2. FindFacetString(Security); } }"+
     "ForEach CONCEPT $c"+
     " $input.FindFacetValues(Diagnostic_Specificity)"+
     " {$c.getDefinedConcept().name();"+
     "$c.getDefinedConcept().FindFacetString(Display_Name);"+
     "$c.getDefinedConcept().FindFacetString(Displayable);"+
     " $c.getDefinedConcept().IsDirectSuperConceptOfBottom();"+
	"$c.getDefinedConcept() . FindFacetString(Security);"+
     " ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() {"+
     " $c2. name();"+
     " $c2. FindFacetString(Display_Name);"+
     " $c2. FindFacetString(Displayable);"+
     " $c2. IsDirectSuperConceptOfBottom();"+
     " $c2. FindFacetString(Security); }"+
     " ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() {"+
     " $c2. name();"+
     " $c2. FindFacetString(Display_Name);"+
     " $c2. FindFacetString(Displayable);"+
     " $c2. IsDirectSuperConceptOfBottom();"+
     " $c2. FindFacetString(Security); } }"+
     "}";

index++;


// Query number 18, two levels of direct sub concepts nested in each other.
queries[index] = "{ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
      "$c . name();"+
      " $c . FindFacetString(Display_Name);"+
      " $c . FindFacetString(Displayable);"+
      " $c . IsDirectSuperConceptOfBottom();"+
      " ForEach DEFINEDCONCEPT $c2 $c . DirectSubConcepts() {"+ 
      "$c2 . name();"+
      " $c2 . FindFacetString(Display_Name);"+
      " $c2 . FindFacetString(Displayable);"+
      " $c2 . IsDirectSuperConceptOfBottom();"+
     " }}}";

index++;


// Query number 19, one level of direct sub concepts with the Security facet.
queries[index] =
 "{ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
 "$c . name();"+
 " $c . FindFacetString(Display_Name);"+
 " $c . FindFacetString(Displayable);"+
 " $c . IsDirectSuperConceptOfBottom();"+
 " $c . FindFacetString(Security); }}";

index++;
    
 // Query number 20.
 queries[index] = "{$input.FindFacetString(Display_Name); $input.FindFacet(Security).Values().First().AsString();}";

index++;
    
// Query number 21, only the Synonym values.
queries[index] = "{ForEach CONCEPT $c $input.FindFacetValues(Synonym) { $c.AsString(); }}";

index++;


// Query number 22, listing the direct sub concepts of each direct super concept.
queries[index] = "{ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {"+
 "ForEach DEFINEDCONCEPT $c1 $c . DirectSubConcepts() {"+
 "$c1 . name(); $c1 . FindFacetString(Display_Name); $c1 . FindFacetString(Displayable); $c1 . IsDirectSuperConceptOfBottom(); $c1 . FindFacetString(Security); }}}";


index++;


// Query number 23.
queries[index] = "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
      "$c . name();"+
      " $c . FindFacetString(Display_Name);"+
      " $c . FindFacetString(Orderable);"+
      " $c . FindFacetString(Displayable);"+
      " $c . IsDirectSuperConceptOfBottom();"+
      " ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } }";

index++;


// Query number 24, number 23 plus the Lab_Class facet.
queries[index] =
      "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
      "$c . name();"+
      " $c . FindFacetString(Display_Name);"+
      " $c . FindFacetString(Orderable);"+
      " $c . FindFacetString(Displayable);"+
      " $c . IsDirectSuperConceptOfBottom();"+
      " ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); }"+
      " $c . FindFacetString(Lab_Class); }";
index++;


// Query number 25, the last slot of the array, so no index++ follows.
queries[index] = "$input . FindFacetString(Orderable);";
    



}


/**
 * Turns a result vector into text, one line per string token, with each nested set written as
 * {(size)contents} through a recursive call. Example: a vector holding the string a and a set of b
 * and c gives a\n{(2)b\nc\n}; a second set right after starts on a new line because the text then
 * ends in a closing brace.
 */
private String PrintResults(Vector r) {
 int k;
 String ret = "";
 
  // A null vector at any depth gives the fixed message instead of an empty string, so a null
  // nested set prints as {(0) followed by that message and a closing brace.
  if (r != null)  {
     for (int i=0; i<r.size();i++) {
      // Every element is cast to KResult first; elements whose type is neither of the two tokens
      // add nothing.
      if ((((KResult)r.elementAt(i)).type()) == KResult.StrToken) {
       ret = ret + ((CharResult)r.elementAt(i)).AsStr() + "\n";
      }
      if ((((KResult)r.elementAt(i)).type()) == KResult.SetToken) {
       // Keeps sibling sets on separate lines, since a set's text always ends with a closing
       // brace.
       if (ret.endsWith("}")) ret = ret + "\n";
       ret = ret + "{";
       // The count is taken from AsSet() before the recursion, with null counted as 0.
       k = ((SetResult)r.elementAt(i)).AsSet() == null ? 0 : ((SetResult)r.elementAt(i)).AsSet().size();
       // The recursion depth follows the nesting of sets in the result, with no limit.
       ret = ret + "(" + Integer.toString(k) + ")" + this.PrintResults(((SetResult)r.elementAt(i)).AsSet()) + "}";
      }
     }
   } else {
     // Reached only when r itself is null, so this message replaces, not adds to, any text.
     ret = "The concept was there but there were no results";
   }
   return ret; 
}

/**
 * Runs query number queryno (1 to 25) for the concept named s and prints the query, the result and
 * the time taken. Every failure, including a queryno outside 1 to 25 or a null DefinedConcept, is
 * caught below, so callers such as the loop continue with the next call.
 */
public void findConceptQuery(int queryno, String s) {
  try {
    // The timer covers only the remote query call; the printing and the PrintResults formatting
    // after it are outside the measured time.
    long startTime = System.currentTimeMillis();
    // queryno 0 or 26 and above throws ArrayIndexOutOfBoundsException here, which ends up in the
    // catch below.
    String query = queries[queryno-1];  
    DefinedConcept dc = rkb.findConceptQuery(query,s);
    long endTime = System.currentTimeMillis();  
    
    out.println("Input Query "+ queryno +":");
    out.println(query + "\n");
    
    out.println("Output Result:");
    out.println("DefinedConcept:");    
    out.print("Name:   ");
    out.println(s);
    out.println("Result:");
    out.println("{");
    // queryResults() may be null, which PrintResults prints as its fixed message rather than
    // failing.
    String r = PrintResults(dc.queryResults());
    out.println(r);
    out.println("};");

    // Elapsed time is in milliseconds.
    out.println("Elapsed: " + (endTime - startTime)+"\n");
  } catch (Exception e) {
        // The failure is written twice: in full to out, and with the concept name prefixed by CON:
        // to errlog, so the error log alone identifies which concept failed.
        out.println("Exception in FCQ: " + e.getMessage());
        e.printStackTrace(out);
        errlog.println("CON: "+s);
        errlog.println("Exception in FCQ: " + e.getMessage());
        e.printStackTrace(errlog);       
  }
}


/**
 * Shorthand for the single-query form of the loop.
 */
public void findConceptQueryLoop(int queryno, int num){
  findConceptQueryLoop(queryno, num, false);
}
  
/**
 * Reads up to numtimes concept names from the database and runs query queryno for each, or all 25
 * queries when doAll is set, in which case queryno is ignored. A numtimes of 0 or below yields no
 * rows and no queries.
 */
public void findConceptQueryLoop(int queryno, int numtimes, boolean doAll) {  

  try {
   String t = "";
   int count=0;

   
   // rownum is the Oracle row-number pseudo-column, so the limit is on rows returned, in whatever
   // order the table gives them.
   t = t + "SELECT name ";
   t = t + "  FROM concept_name ";
   t = t + " WHERE rownum <= " + numtimes;
   // A new connection is opened on every call with the stored connArgs and assigned to the conn
   // field.
   conn = SQL.getConnection(connArgs[0], connArgs[1], connArgs[2]);
   Statement stmt = conn.createStatement();

   ResultSet rset = stmt.executeQuery(t);


   // One timer covers the whole loop, so each Done line shows time since the first row in whole
   // seconds, through the integer division by 1000.
   long startTime = System.currentTimeMillis();

   while(rset.next()) {
     String s = rset.getString(1);
        if(doAll) {
          // run every query against this concept
          for (int j = 1; j <= queries.length; j++) {
            findConceptQuery(j, s);
            // Printed after each of the 25 queries with count not yet advanced, so for the first
            // concept these lines all read Done 0.
            out.println("Done " + count + " total time " + ((System.currentTimeMillis()-startTime)/1000));
          }
        }
        else {
          findConceptQuery(queryno, s);
        }
        // Counts concepts, not queries, so with doAll it rises by one per 25 queries.
        count++;
           
        // Example: after the third concept this prints Done 3, followed by the seconds elapsed
        // since the loop started.
        out.println("Done " + count + " total time " + ((System.currentTimeMillis()-startTime)/1000));
   }
   // Closed only on the normal path; an exception from the query or row reads skips to the catch,
   // which prints the trace to standard error.
   stmt.close();
   conn.close();
  } catch (Exception e) { e.printStackTrace(); }
 }


   /**
    * @param args - not used
    */
   public static void main(String[] args) throws java.io.IOException {
      try {   
	Vector servers = new Vector();
	Vector users = new Vector();

    String host;
    int port;
    String dbName;
    String userName;
    String passWord;
    String path;
    // Always false, so main takes the console branch and the first branch's values are not used.
    boolean useSavedVar = false;

    if (useSavedVar) {
	path = "d:\\";
     host = "kbserver.example";
     port = 4331;

    dbName = "kpco";
    userName =  dbName;
    passWord = "PASSWORD";
    }
    else {
      
      // Only host and port come from the console; database name, user, password and path are fixed
      // in this branch.
      BufferedReader dataIn = new BufferedReader(new InputStreamReader(System.in));
       System.out.print("Host: ");
       host = dataIn.readLine();
       System.out.print("Port: ");
       // A non-numeric or missing port line throws NumberFormatException, which the outer catch
       // prints.
       port = new Integer(dataIn.readLine()).intValue();
       
       dbName = "cmt";
       userName =  dbName;
       passWord = "xxx";
       path = "c:\\";
    } 

    long startTime = System.currentTimeMillis();
                       
    // Passing false for logToH sends results to System.out, while errlog.txt is still created
    // under the path.
    KrepCmtTest2 fcq2 = new KrepCmtTest2(host,port, path+"\\",
                                                false,dbName,
                                                userName,passWord);

    long endTime = System.currentTimeMillis();
    // Covers building the KBProfile, the RemoteKB, both writers and the query table.
    System.out.println("Constructor Time: " + (endTime - startTime));    

    System.currentTimeMillis();
    // Runs query number 1 once, for the single concept name given here.
    fcq2.findConceptQuery(1, "2.1.75417");
  } catch (Exception e) {
    e.printStackTrace();
  }
  // Reached after the run or after any caught exception, since it sits outside the try.
  IO.promptForTerminate();
  }
}
