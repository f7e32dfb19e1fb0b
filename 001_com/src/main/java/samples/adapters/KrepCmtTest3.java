/*
 * Times concept queries against a remote knowledge base and logs their results. The constructor
 * connects a RemoteKB to the "cmtco" base through a KBProfile built from host and port, opens a
 * result writer and an error log, and fills a fixed table of 25 query scripts. findConceptQuery
 * runs one script, numbered from 1, against one concept name several times, prints the formatted
 * result once through the recursive PrintResults, and returns an average time.
 * findConceptQueryLoop reads concept names from a database table and passes each to
 * findConceptQuery, either with one script or with every script in turn. main reads host and port
 * from the console, builds one tester and times query 1 on a single concept into a separate file.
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

/**
 * One instance serves all calls: the query table, remote handle and writers are set up once in the
 * constructor and shared by every method, while conn is replaced by each findConceptQueryLoop
 * call.
 */
public class KrepCmtTest3 {
    
  /**
   * Receives formatted query results and progress lines; it is either result.txt under the output
   * path or standard output, and autoflushes in both cases, so each line appears as soon as
   * println returns.
   */
  PrintWriter out;
  /**
   * Always the file errlog.txt under the output path; findConceptQuery writes the failing concept
   * name and stack trace here as well as to out.
   */
  PrintWriter errlog;
  /**
   * Indexed from 0 but addressed by callers from 1, so query number n is queries[n-1]; the
   * constructor fills all 25 slots, and the all-queries mode of findConceptQueryLoop runs them by
   * looping up to queries.length.
   */
  String[] queries = new String[25];
  /**
   * Remote handle that evaluates a script against a named concept and returns the concept carrying
   * its query results.
   */
  RemoteKB rkb;
  /**
   * Set only inside findConceptQueryLoop, where it holds the connection opened for the current
   * pass.
   */
  Connection conn;
  /**
   * User, password and connect string of the database that findConceptQueryLoop reads concept
   * names from.
   */
  String[] connArgs;

  /**
   * Builds the remote handle first, then the writers, then the query table; if opening either
   * output file fails, the exception leaves the constructor and no instance is made. out_path is
   * treated as a directory and joined to each file name with a backslash, a Windows-style
   * separator. FileOutputStream without an append flag truncates existing result.txt and
   * errlog.txt files on every construction.
   */
  public KrepCmtTest3(String host, int port, String out_path, boolean use_filelog, String oracle_user, String oracle_password, String oracle_tns) throws Exception, DTSException, IOException, SQLException, EltelorException {
  
    // The profile carries only host and port; the base name passed to RemoteKB on the next line
    // selects which base on that server is queried.
    KBProfile profile = new KBProfile(host, port);
    rkb = new RemoteKB("cmtco", profile);
    // The database credentials are only stored here; no database connection is opened until
    // findConceptQueryLoop runs.
    connArgs = new String[] {oracle_user, oracle_password, oracle_tns};
    
    // When use_filelog is false results go to the console, but the error log below is still
    // written to a file.
    if (use_filelog) {
      FileOutputStream fop = new FileOutputStream(new File(out_path+"\\result.txt"));
      out = new PrintWriter(fop, true);
    } else {
      out = new PrintWriter(System.out, true);
    }
    
    // Created regardless of use_filelog, so every run needs a writable output directory even when
    // results are printed to the console.
    FileOutputStream fop2 = new FileOutputStream(new File(out_path+"\\errlog.txt"));
    errlog = new PrintWriter(fop2, true);
    
    // Query 1. Each script is a braced block of statements evaluated against $input, the concept
    // named in the call; PrintResults later prints string results line by line and set results as
    // braced, counted groups. This one reads the name, four standard fields and each Synonym
    // value.
    queries[0] = "{"+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "ForEach CONCEPT $c $input . FindFacetValues(Synonym) {"+ 
                 " $c . AsString(); "+
                 "} "+
                 "}";
    // Query 2. Each First() . getDefinedConcept() chain takes the first value of a facet, treats
    // it as a concept and reads that concept's Display_Name, so Antigen_Base, Antigen_Use and
    // Manufacturer are shown by their linked concept's display name.
    queries[1] = "{"+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(Scientific_Name); "+
                 "$input . FindFacetValues(Antigen_Base) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
                 "$input . FindFacetValues(Antigen_Use) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
                 "$input . FindFacetString(Antigen_Strength); "+
                 "$input . FindFacetString(Antigen_Subclass); "+
                 "$input . FindFacetString(Product_Code); "+
                 "$input . FindFacetValues(Manufacturer) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
                 "$input . FindFacetString(Security); "+
                 "}";
    // Query 3. Queries 3 and 4 share their first six statements; 3 also reads Security, so its
    // output has one more line.
    queries[2] = "{"+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(SNOMED_Code); "+
                 "$input . FindFacetString(Security); "+
				 "}";
	queries[3] = "{ "+
				 "$input . name(); "+
				 "$input . FindFacetString(Display_Name); "+
				 "$input . FindFacetString(Orderable); "+
				 "$input . FindFacetString(Displayable); "+
				 "$input . IsDirectSuperConceptOfBottom(); "+
				 "$input . FindFacetString(SNOMED_Code); "+
				 "}";	 
	// Query 4 adds code, cost and department facets, then the Question and Instruction loops that
	// queries 5, 6, 7, 8, 11 and 15 repeat; each loop reads fields of the concept behind every
	// Question or Instruction value.
	queries[4] = "{ "+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(SNOMED_Code); "+
                 "$input . FindFacetString(Int_Ext); "+
                 "$input . FindFacetString(Security); "+
                 "$input . FindFacetString(Procedure_Cost); "+
                 "$input . FindFacetString(Chart_History_Class); "+
                 "$input . FindFacetString(Referral_Department); "+
                 "$input . FindFacetString(Special_Instruction_Text); "+
                 "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Result);"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"+
                 "}"+
                 "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "}"+
                 "}";
    // Query 5 keeps the standard fields and SNOMED_Code, adds Security and Scheduled, and ends
    // with the same Question and Instruction loops.
    queries[5] = "{ "+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(SNOMED_Code); "+
                 "$input . FindFacetString(Security); "+
                 "$input . FindFacetString(Scheduled); "+
                 "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Result);"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"+
                 "}"+
                 "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "}"+
                 "}";
    // Query 6 reaches through the administers role: someRestrictions() . First() takes its first
    // some-restriction and ValueRestriction() its value restriction before facets of the concept
    // behind it are read, including a second hop through has_Route_Of_Administration.
    queries[6] = "{ "+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(SNOMED_Code); "+
                 "$input . FindFacetString(Order_Form); "+
                 "$input . FindRoleSomeRestrictionsString(administers); "+
                 "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose); "+
                 "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose_Units); "+
                 "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "+
                 "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Product_Code); "+
                 "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Manufacturer); "+
                 "$input . FindRoleSomeRestrictionsString(in_System); "+
                 "$input . FindFacetString(Security); "+
                 "$input . FindFacetString(Referral_Department); "+
                 "$input . FindFacetString(Special_Instruction_Text); "+
                 "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Result);"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"+
                 "}"+
                 "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "}"+
                 "}";
    // Query 7 is like query 6, but Order_Form and Referral_Department are shown through their
    // linked concept's Display_Name, and a second ValueRestriction chain reaches
    // has_Administration_Site.
    queries[7] = "{ "+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(SNOMED_Code); "+
                 "$input . FindFacetValues(Order_Form) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
                 "$input . FindRoleSomeRestrictionsString(in_System); "+
                 "$input . FindFacetString(Security); "+
                 "$input . FindFacetString(Chart_History_Class); "+
                 "$input . FindFacetValues(Referral_Department) . First() . getDefinedConcept() . FindFacetString(Display_Name);"+
                 "$input . FindFacetString(Special_Instruction_Text); "+
                 "$input . FindRoleSomeRestrictionsString(administers); "+
                 "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "+
                 "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Administration_Site) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "+
                 "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Result);"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"+
                 "}"+
                 "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
                 "$c . getDefinedConcept() . name();"+
                 "$c . getDefinedConcept() . FindFacetString(Text);"+
                 "}"+
                 "}";
    // Query 8 reads the standard five fields plus Lab_Class.
    queries[8] = "{ "+
                 "$input . name(); "+
                 "$input . FindFacetString(Display_Name); "+
                 "$input . FindFacetString(Orderable); "+
                 "$input . FindFacetString(Displayable); "+
                 "$input . IsDirectSuperConceptOfBottom(); "+
                 "$input . FindFacetString(Lab_Class); "+
                 "}";
    queries[9] = "{ "+
                 "$c . name(); "+
                 "$c . FindFacetString(Display_Name); "+
                 "$c . FindFacetString(Orderable); "+
                 "$c . FindFacetString(Displayable); "+
                 "$c . IsDirectSuperConceptOfBottom(); "+
                 "ForEach CONCEPT $b $c . FindFacetValues(Synonym) {"+
                 " $b . AsString(); "+
                 "} "+
                 "$c . FindFacetString(Lab_Class); "+
                 "}";
    // Query 9 reads code, cost and lab facets, two role value restrictions as strings, and three
    // loops; the third repeats the standard five fields plus MA1_Code and Abbreviation for each
    // Lab_Component value.
    queries[10] = "{ "+
                  "$input . name(); "+
                  "$input . FindFacetString(Display_Name); "+
                  "$input . FindFacetString(Orderable); "+
                  "$input . FindFacetString(Displayable); "+
                  "$input . IsDirectSuperConceptOfBottom(); "+
                  "$input . FindFacetString(SNOMED_Code); "+
                  "$input . FindFacetString(CPT_Code); "+
                  "$input . FindFacetString(MA1_Code); "+
                  "$input . FindFacetString(Procedure_Cost); "+
                  "$input . FindFacetString(Int_Ext); "+
                  "$input . FindFacetString(Abbreviation); "+
                  "$input . FindFacetString(Security); "+
                  "$input . FindFacetString(Lab_Department_Code); "+
                  "$input . FindFacetString(Lab_Class); "+
                  "$input . FindFacetString(Specify_Source); "+
                  "$input . FindRoleValueRestrictionString(assays); "+
                  "$input . FindRoleValueRestrictionString(has_Specimen); "+
                  "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
                  "$c . getDefinedConcept() . name();"+
                  "$c . getDefinedConcept() . FindFacetString(Result);"+
                  "$c . getDefinedConcept() . FindFacetString(Text);"+
                  "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"+
                  "}"+
                  "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
                  "$c . getDefinedConcept() . name();"+
                  "$c . getDefinedConcept() . FindFacetString(Text);"+
                  "}"+
                  "ForEach CONCEPT $c $input . FindFacetValues(Lab_Component) {"+
                  "$c . getDefinedConcept() . name(); "+
                  "$c . getDefinedConcept() . FindFacetString(Display_Name); "+
                  "$c . getDefinedConcept() . FindFacetString(Orderable); "+
                  "$c . getDefinedConcept() . FindFacetString(Displayable); "+
                  "$c . getDefinedConcept() . IsDirectSuperConceptOfBottom(); "+
                  "$c . getDefinedConcept() . FindFacetString(MA1_Code); "+
                  "$c . getDefinedConcept() . FindFacetString(Abbreviation);"+
                  "}"+
                  "}";
    // Query 11. Each IsSuperConcept statement tests the concept against a fixed concept name taken
    // exactly as written, adding one result per test.
    queries[11] = "{ "+
                  "$input . name(); "+
                  "$input . FindFacetString(Display_Name); "+
                  "$input . FindFacetString(Orderable); "+
                  "$input . FindFacetString(Displayable); "+
                  "$input . IsDirectSuperConceptOfBottom(); "+
                  "$input . FindFacetString(SNOMED_Code); "+
                  "$input . IsSuperConcept(Links_G-C00R1); "+
                  "$input . IsSuperConcept(History-Modifiers_G-00R1); "+
                  "$input . IsSuperConcept(Certainty_G-R4001); "+
                  "$input . IsSuperConcept(Attribute_G-R3001); "+
                  "$input . IsSuperConcept(Diagnosis-Types_G-00RRR); "+
                  "$input . IsSuperConcept(Disease-state_G-R5001); "+
                  "$input . IsSuperConcept(Modif_G-1001); "+
                  "}";
    // Query 12 has no ForEach loops: it reads scalar pharmacy facets and two role value
    // restrictions as strings, so its output is flat.
    queries[12] = "{ "+
                  "$input . name(); "+
                  "$input . FindFacetString(Display_Name); "+
                  "$input . FindFacetString(Orderable); "+
                  "$input . FindFacetString(Displayable); "+
                  "$input . IsDirectSuperConceptOfBottom(); "+
                  "$input . FindFacetString(NDC_Number); "+
                  "$input . FindFacetString(Dispense); "+
                  "$input . FindFacetString(Generic_Name); "+
                  "$input . FindFacetString(Security); "+
                  "$input . FindFacetString(DEA_Classification); "+
                  "$input . FindFacetString(OP_Formulary); "+
                  "$input . FindFacetString(User_Cost); "+
                  "$input . FindFacetString(AWP_Cost); "+
                  "$input . FindFacetString(Strength); "+
                  "$input . FindFacetString(Default_Sig); "+
                  "$input . FindRoleValueRestrictionString(has_Dosage_Form); "+
                  "$input . FindFacetString(Product_Number); "+
                  "$input . FindFacetString(Product_Name); "+
                  "$input . FindRoleValueRestrictionString(has_Route_Of_Administration); "+
                  "$input . FindFacetString(AHFS_Code); "+
                  "}";
    // Query 13 suits a Question concept itself, reading Result, Text and Text_Abbreviation
    // directly, the same facets the Question loops reach through getDefinedConcept().
    queries[13] = "{ "+
                  "$input . name(); "+
                  "$input . FindFacetString(Result); "+
                  "$input . FindFacetString(Text); "+
                  "$input . FindFacetString(Text_Abbreviation); "+
                  "}";
    // Query 14 puts its loops before the remaining scalar facets, so the nested groups appear in
    // the middle of the output rather than at the end.
    queries[14] = "{ "+
                  "$input . name(); "+
                  "$input . FindFacetString(Display_Name); "+
                  "$input . FindFacetString(Orderable); "+
                  "$input . FindFacetString(Displayable); "+
                  "$input . IsDirectSuperConceptOfBottom(); "+
                  "ForEach CONCEPT $c $input . FindFacetValues(Question) {"+
                  "$c . getDefinedConcept() . name();"+
                  "$c . getDefinedConcept() . FindFacetString(Result);"+
                  "$c . getDefinedConcept() . FindFacetString(Text);"+
                  "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"+
                  "}"+
                  "ForEach CONCEPT $c $input . FindFacetValues(Instruction) {"+
                  "$c . getDefinedConcept() . name();"+
                  "$c . getDefinedConcept() . FindFacetString(Text);"+
                  "}"+
                  "$input . FindFacetString(SNOMED_Code); "+
                  "$input . FindFacetString(RS_Temp_Code); "+
                  "$input . FindFacetString(RS_Code); "+
                  "$input . FindFacetString(RS_Name); "+
                  "$input . FindFacetString(RS_Cost); "+
                  "$input . FindFacetString(Security); "+
                  "$input . FindFacetString(No_Formal_Interpretation); "+
                  "$input . FindFacetString(Scheduled); "+
                  " $input . FindRoleValueRestrictionString(uses_Imaging_Device); "+
                  " $input . isSuperConcept(CT_P5-080_7); "+
                  "$input . isSuperConcept(Ultrasound-Procedures_P5-B00-0); "+
                  "$input . isSuperConcept(Magnetic-Resonance-Imaging_P5-090-0);"+
                  "$input . isSuperConcept(Diagnostic-radiologic-examination-NOS_P5-00010);"+
                  "}";
    // Query 15 reads the concept and then each direct superconcept and subconcept with the same
    // five fields, giving one step of the hierarchy in a single call.
    queries[15] = "{"+ 
                  "$input . name(); "+
                  "$input . FindFacetString(Display_Name); "+
                  "$input . FindFacetString(Displayable); "+
                  "$input . IsDirectSuperConceptOfBottom(); "+
                  "$input . FindFacetString(Security);"+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() { "+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name);  "+
                  "$c . FindFacetString(Displayable);  "+
                  "$c . IsDirectSuperConceptOfBottom();  "+
                  "$c . FindFacetString(Security); "+
                  "}"+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() { "+
                  " $c . name(); "+
                  "$c . FindFacetString(Display_Name);  "+
                  "$c . FindFacetString(Displayable);  "+
                  "$c . IsDirectSuperConceptOfBottom();  "+
                  "$c . FindFacetString(Security);"+
                  "}"+
                  "}";
    // Query 16 is the heaviest script: for each role it reads the value restriction and every
    // some-restriction, then their direct super- and subconcepts, and for each Associated_Findings
    // and Diagnostic_Specificity value it reads the linked concept with its direct neighbours. Its
    // nested loops multiply, so the output grows with the product of roles, restrictions and
    // neighbours.
    queries[16] = "{ "+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {"+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "$c . FindFacetString(Security); "+
                  "}"+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "$c . FindFacetString(Security); "+
                  "}"+
                  "ForEach ROLE $r $input.roles() { "+
                  "$r.name(); "+
                  "$r.valueRestriction().getDefinedConcept().name(); "+
                  "$r.valueRestriction().getDefinedConcept().FindFacetString(Display_Name); "+
                  "$r.valueRestriction().getDefinedConcept().IsDirectSuperConceptOfBottom(); "+
                  "ForEach CONCEPT $c $r.someRestrictions() { "+
                  " $c.getDefinedConcept() . name(); "+
                  "$c.getDefinedConcept() . FindFacetString(Display_Name); "+
                  "$c.getDefinedConcept() . FindFacetString(Displayable); "+
                  "$c.getDefinedConcept() . IsDirectSuperConceptOfBottom(); "+
                  "$c.getDefinedConcept() . FindFacetString(Security); "+ 
                  "} "+
                  " ForEach DEFINEDCONCEPT $c $r.valueRestriction().getDefinedConcept().directSuperConcepts() { "+
                  " $c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "$c . FindFacetString(Security); "+
                  "} "+
                  " ForEach CONCEPT $c $r.someRestrictions() { "+
                  " ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { "+
                  "$c2. name(); "+
                  "$c2. FindFacetString(Display_Name); "+
                  "$c2. FindFacetString(Displayable); "+
                  "$c2. IsDirectSuperConceptOfBottom(); "+
                  "$c2. FindFacetString(Security); "+ 
				  "} "+
                  "} "+
                  " ForEach DEFINEDCONCEPT $c$r.valueRestriction().getDefinedConcept().directSubConcepts() { "+
                  " $c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "$c . FindFacetString(Security); "+
                  "} "+
                  " ForEach CONCEPT $c $r.someRestrictions() { "+
                  " ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { "+
                  "$c2. name(); "+
                  "$c2. FindFacetString(Display_Name); "+
                  "$c2. FindFacetString(Displayable); "+
                  "$c2. IsDirectSuperConceptOfBottom(); "+
                  "$c2. FindFacetString(Security); "+
				  "} "+
                  "} "+
                  " }"+					
                  "$input . name(); "+
                  "$input . FindFacetString(Display_Name); "+
                  "$input . IsDirectSuperConceptOfBottom(); "+
                  "$input . FindFacetString(Security); "+
                  "ForEach CONCEPT $c $input.FindFacetValues(Associated_Findings) {"+
                  "$c.getDefinedConcept().name();"+
                  "$c.getDefinedConcept().FindFacetString(Display_Name);"+
                  "$c.getDefinedConcept().FindFacetString(Displayable); "+
                  "$c.getDefinedConcept().IsDirectSuperConceptOfBottom();"+
                  "$c.getDefinedConcept() . FindFacetString(Security); "+
                  "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { "+
                  "$c2. name(); "+
                  "$c2. FindFacetString(Display_Name); "+
                  "$c2. FindFacetString(Displayable); "+
                  "$c2. IsDirectSuperConceptOfBottom(); "+
                  "$c2. FindFacetString(Security); "+
 				  "} "+
                  "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { "+
                  "$c2. name(); "+
                  "$c2. FindFacetString(Display_Name); "+
                  "$c2. FindFacetString(Displayable); "+
                  "$c2. IsDirectSuperConceptOfBottom(); "+
                  "$c2. FindFacetString(Security); "+
                  "} "+
                  "}"+
                  "ForEach CONCEPT $c $input.FindFacetValues(Diagnostic_Specificity) {"+
                  "$c.getDefinedConcept().name();"+
                  "$c.getDefinedConcept().FindFacetString(Display_Name);"+
                  "$c.getDefinedConcept().FindFacetString(Displayable); "+
                  "$c.getDefinedConcept().IsDirectSuperConceptOfBottom();"+
                  "$c.getDefinedConcept() . FindFacetString(Security); "+
                  "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { "+
                  "$c2. name(); "+
                  "$c2. FindFacetString(Display_Name); "+
                  "$c2. FindFacetString(Displayable); "+
                  "$c2. IsDirectSuperConceptOfBottom(); "+
                  "$c2. FindFacetString(Security); "+
                  "} "+
                  "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { "+
                  "$c2. name(); "+
                  "$c2. FindFacetString(Display_Name); "+
                  "$c2. FindFacetString(Displayable); "+
                  "$c2. IsDirectSuperConceptOfBottom(); "+
                  "$c2. FindFacetString(Security); "+
                  "} "+
                  "}"+
                  "}";
    // Query 17 walks two levels down: each direct subconcept and, nested inside it, each of that
    // subconcept's direct subconcepts.
    queries[17] = "{"+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "ForEach DEFINEDCONCEPT $c2 $c . DirectSubConcepts() {"+
                  "$c2 . name(); "+
                  "$c2 . FindFacetString(Display_Name); "+
                  "$c2 . FindFacetString(Displayable); "+
                  "$c2 . IsDirectSuperConceptOfBottom(); "+
                  "}"+
                  "}"+
                  "}";
    // Query 18 walks one level down, adding Security to each subconcept's fields.
    queries[18] = "{"+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "$c . FindFacetString(Security); "+
                  "}"+
                  "}";
    // Query 19 reads the display name and only the first value of the Security facet, through the
    // facet object.
    queries[19] = "{"+
                  "$input.FindFacetString(Display_Name); "+
                  "$input.FindFacet(Security).Values().First().AsString();"+
                  "}";
    // Query 20 reads only the Synonym values.
    queries[20] = "{"+
                  "ForEach CONCEPT $c $input.FindFacetValues(Synonym) { $c.AsString(); }"+
                  "}";
    // Query 21 visits the subconcepts of each direct superconcept, so it lists the concept's
    // siblings and the concept itself, once per parent.
    queries[21] = "{"+
                  "ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() {"+
                  "ForEach DEFINEDCONCEPT $c1 $c . DirectSubConcepts() {"+
                  "$c1 . name(); "+
                  "$c1 . FindFacetString(Display_Name); "+
                  "$c1 . FindFacetString(Displayable); "+
                  "$c1 . IsDirectSuperConceptOfBottom(); "+
                  "$c1 . FindFacetString(Security); "+
                  "}"+
                  "}"+
                  "}";
    // Queries 22 to 25 are a bare ForEach or statement with no enclosing braces; 22 lists each
    // direct subconcept with its synonyms.
    queries[22] = "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Orderable); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "ForEach CONCEPT $b $c . FindFacetValues(Synonym) {"+
                  " $b . AsString(); "+
                  "} "+
                  "}";
    // Query 23 is query 22 with Lab_Class added for each subconcept.
    queries[23] = "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() {"+
                  "$c . name(); "+
                  "$c . FindFacetString(Display_Name); "+
                  "$c . FindFacetString(Orderable); "+
                  "$c . FindFacetString(Displayable); "+
                  "$c . IsDirectSuperConceptOfBottom(); "+
                  "ForEach CONCEPT $b $c . FindFacetValues(Synonym) {"+
                  " $b . AsString(); "+
                  "} "+
                  "$c . FindFacetString(Lab_Class); "+
                  "}";
    // Query 24, the smallest script, reads a single facet.
    queries[24] = "$input . FindFacetString(Orderable);";           
  }

  /**
   * Flattens a result list into text by recursion: string entries become one line each, and set
   * entries become {(n)...}, where n is the set's size and ... is the same rendering applied to
   * its contents. Example: a list holding string A and a set of strings B and C gives
   * A\n{(2)B\nC\n}. A null set prints (0) and recurses with null, putting the no-results message
   * inside its braces.
   */
  private String PrintResults(Vector vec_results){
    String s = "";
    if (vec_results != null) {
      // An entry whose type matches neither token adds nothing to the text.
      for (int i = 0; i < vec_results.size(); i++) {
        // type 0: character result, type 1: nested set result
        if (((KResult)vec_results.elementAt(i)).type() == KResult.StrToken) {
          s += ((CharResult)vec_results.elementAt(i)).AsStr();
          s += "\n";
        }
        if (((KResult)vec_results.elementAt(i)).type() == KResult.SetToken) {
          // Two sets in a row would otherwise print as }{ on one line; a set after a string needs
          // no break because each string already ends with a newline.
          if (s.endsWith("}")) {
            s += "\n";
          }
          s += "{";
          // The size is read before recursing so the count precedes the contents; a null set
          // counts as 0.
          int size = ((SetResult)vec_results.elementAt(i)).AsSet() == null ? 0 : ((SetResult)vec_results.elementAt(i)).AsSet().size();
          s += "(";
          s += Integer.toString(size);
          s += ")";
          s += PrintResults(((SetResult)vec_results.elementAt(i)).AsSet());
          s += "}";
        }
      }
    } else {
      // Replaces rather than appends, since nothing has been built when the list is null.
      s = "The concept was there but there were no results";
    }
    return s;
  }
  
  // Runs the query six times; the first run is not timed, the second is printed,
  // and the average of the last five runs is returned.
  public int findConceptQuery(int qNum, String conName){
    int sum = 0;
    try {
      // qNum is 1-based; 0 or a value above 25 throws ArrayIndexOutOfBoundsException, which the
      // catch below logs, and the method returns 0.
      String qry = queries[qNum-1];
      for (int cnt = 0; cnt < 6; cnt++) {
        long begElapsed = System.currentTimeMillis();
        // Each run is a full remote round trip that resolves conName and evaluates the script;
        // timing wraps only this call, so printing in the branch below is not counted.
        DefinedConcept rc = rkb.findConceptQuery(qry, conName);
        long endElapsed = System.currentTimeMillis();
        // Printing on one run only keeps the output to one block per query and concept, and the
        // block shown comes from a run that is also in the average.
        if (cnt == 1) {
          out.println("Input Query " + qNum + ":");
          out.println(qry + "\n");
          out.println("Output Result:");
          out.println("DefinedConcept:");
          out.print("Name:   ");
          out.println(conName);
          out.println("Result:");
          out.println("{");
          // queryResults() supplies the Vector PrintResults walks; a null Vector prints the
          // no-results message.
          out.println(PrintResults(rc.queryResults()));
          out.println("};");
          out.println("Elapsed: " + (endElapsed - begElapsed) + "\n");
        }
        if (cnt != 0) {
          sum += (endElapsed - begElapsed);
        }
      }
    } catch (Exception e) {
      // A failure is reported to both writers, with the concept name only in errlog; the loop
      // stops at the failing run, so the return covers only the runs summed before it. A failure
      // on run 3 returns the sum of runs 1 and 2 divided by 5.
      out.println("Exception in FCQ: " + e.getMessage());
      e.printStackTrace(out);
      errlog.println("CON: " + conName);
      errlog.println("Exception in FCQ: " + e.getMessage());
      e.printStackTrace(errlog);
    }
    // Integer division by the fixed count 5 truncates: runs totalling 1234 ms return 246.
    return sum/5;
  }
  
  /**
   * Single-query form: runs query qNum once for each concept row.
   */
  public void findConceptQueryLoop(int qNum, int rows){
    findConceptQueryLoop(qNum, rows, false);
  }
  
  /**
   * Reads up to rows concept names and runs findConceptQuery on each; with loopQuery false only
   * query qNum runs, with it true every query from 1 to queries.length runs and qNum is not read.
   * The averages findConceptQuery returns are discarded here, so only results and progress lines
   * reach out.
   */
  public void findConceptQueryLoop(int qNum, int rows, boolean loopQuery) {
    try {
      String conceptQuery = "";
      conceptQuery += "SELECT name ";
      conceptQuery += "  FROM concept_name ";
      // rownum limits the row count in the database's own SQL dialect; rows is joined as a number,
      // and with rows 0 or less no rows come back and nothing runs.
      conceptQuery += " WHERE rownum <= " + rows;
      // A new connection is made on every call and stored in conn, replacing any earlier one.
      conn = SQL.getConnection(connArgs[0], connArgs[1], connArgs[2]);
      Statement conSt = conn.createStatement();
      ResultSet rsCon = conSt.executeQuery(conceptQuery);
      int cnt = 0;
      // Marks the start of the pass; progress lines report whole seconds since then, truncated by
      // integer division.
      long tenTime = System.currentTimeMillis();
      while (rsCon.next()) {
        String name = rsCon.getString(1);
        if (loopQuery) {
          for (int i = 1; i <= queries.length; i++) {
            findConceptQuery(i, name);
            // In all-queries mode a progress line follows each query, with cnt still the number of
            // concepts finished before this one; another follows once the concept is done.
            out.println("Done " + cnt + " total time " + ((System.currentTimeMillis() - tenTime) / 1000));
          }
        } else {
          findConceptQuery(qNum, name);
        }
        cnt++;
        // cnt counts concepts, so with rows 3 the last line reads Done 3.
        out.println("Done " + cnt + " total time " + ((System.currentTimeMillis() - tenTime) / 1000));
      }
      // Closing the statement also closes its ResultSet, as JDBC specifies.
      conSt.close();
      // The connection opened for this pass is closed after it.
      conn.close();
    } catch (Exception e) {
      // Query failures are caught per run inside findConceptQuery, so what reaches here comes from
      // opening the connection or reading rows, and it goes to standard error rather than out or
      // errlog.
      e.printStackTrace();
    }
  }
  
  /**
   * Interactive entry point: reads host and port from the console, fills the other settings from
   * fixed values, builds one tester, and writes the average time of query 1 for one fixed concept
   * name to a separate time file.
   */
  public static void main(String a[]) throws IOException {
  
    try {
    
      Vector data = new Vector();
      Vector times = new Vector();
      // Console input is read line by line; the Port line must parse as an integer, or a
      // NumberFormatException ends the run through the catch below.
      BufferedReader d = new BufferedReader(new InputStreamReader(System.in));
      
      String host;
      int port;
      boolean cl;
      String oidl;
      String oidp;
      String oids;
      String p;
      
      boolean lab = true;
      
      // With lab set, host and port come from the console; the other branch holds fixed connection
      // settings instead.
      if (lab) {
        System.out.print("Host: ");
        host = d.readLine();
        System.out.print("Port: ");
        // The parsed Integer is unboxed into the int port.
        port = new Integer(d.readLine());
        // cl false sends results to the console instead of result.txt.
        cl = false;
        oidl = "cocmt2";
        oidp = "CHANGE_ME";
        oids = "kbdb.example";
        p = "d:\\";
      } else {
        host = "kbserver.example";
        port = 4331;
        cl = false;
        oidl = "cocmt2";
        oidp = "CHANGE_ME";
        oids = "kbdb.example";
        p = "d:\\";
      }
      
      // Times construction, which covers creating the remote handle, opening both output files and
      // filling the query table.
      long beg = System.currentTimeMillis();
      
      KrepCmtTest3 kt = new KrepCmtTest3(host, port, p + "\\", cl, oidl, oidp, oids);
  
      long end = System.currentTimeMillis();
      
      System.out.println("Constructor Time: " + (end - beg));
      
      long dtst = System.currentTimeMillis();
      
      // The time file is separate from result.txt and errlog.txt and is truncated on each run.
      PrintWriter out2 = new PrintWriter(new FileOutputStream(new File("d:\\time_result.txt")), true);
      // The loop bound limits the run to query 1; a bound of n would time queries 1 to n, at most
      // 25, on the same concept.
      for (int i = 1; i <= 1; i++) {
        // Each line reads like Q1_C1: 246, holding the truncated average from findConceptQuery, or
        // 0 if a run failed before any time was summed.
        out2.println("Q" + i + "_C1: " + kt.findConceptQuery(i, "2.1.75417")); 
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
	
	// Reached after success and after any caught exception alike, since it follows the try block.
	IO.promptForTerminate();
  };
}
