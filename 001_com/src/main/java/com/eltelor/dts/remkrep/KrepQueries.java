/*
 * Holds query scripts as string constants, written in a small language of concept reads, and does
 * nothing else: nothing in this class parses or runs them. Most scripts are a braced block of
 * semicolon-ended statements on the concept bound to $input. They read its name and chosen facets,
 * follow role restrictions, and use ForEach loops whose bodies repeat the reads for each item.
 * Many begin with the same five reads (name, Display_Name, Orderable, Displayable,
 * IsDirectSuperConceptOfBottom) and then add facets for one kind of concept.
 */
package com.eltelor.dts.remkrep;

/**
 * Every field is a compile-time constant built only from string literals, so Java joins the
 * fragments at compile time and may inline the finished string into classes that use it; those
 * classes need recompiling when a query changes. The joins add no separators, so each fragment
 * must end with a space, semicolon or brace. For example, in QUERY2 "Display_Name);" + "$input"
 * becomes ");$input", which still divides two statements at the semicolon. In all these strings,
 * items of a DEFINEDCONCEPT loop are read directly, while items of a CONCEPT loop go through
 * getDefinedConcept() or AsString().
 */
public class KrepQueries {
    /**
     * After the five common reads, loops over the Synonym facet values, binds each value to $c in
     * turn and reads it with AsString(); the closing " }" ends the outer block.
     */
    public static final String QUERY1 = "{$input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Synonym) { $c . AsString(); }" 
    + " }";
    
    /**
     * Reads Antigen_Base, Antigen_Use and Manufacturer differently from the plain facets. Each
     * takes First() of the facet values and follows getDefinedConcept() to that concept's
     * Display_Name, so it yields a display name instead of the raw facet string. Fragments such as
     * "Display_Name);" have no trailing space, and the statements still split at the semicolons.
     */
    public static final String QUERY2 = "{$input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); " 
    + "$input . FindFacetString(Scientific_Name); $input . FindFacetValues(Antigen_Base) . " 
    + "First() . getDefinedConcept() . FindFacetString(Display_Name);"
    + "$input . FindFacetValues(Antigen_Use) . " 
    + "First() . getDefinedConcept() . FindFacetString(Display_Name);"
    + "$input . FindFacetString(Antigen_Strength); "
    + "$input . FindFacetString(Antigen_Subclass); " 
    + "$input . FindFacetString(Product_Code); "         
    + "$input . FindFacetValues(Manufacturer) . " 
    + "First() . getDefinedConcept() . FindFacetString(Display_Name);"
    + "$input . FindFacetString(Security); }"; 
    
    /**
     * Five common reads plus SNOMED_Code and Security, with no loops.
     */
    public static final String QUERY3 = "{$input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "         
    + "$input . FindFacetString(SNOMED_Code); $input . FindFacetString(Security); }";
    
    /**
     * Same as QUERY3 without the Security read; the space after the opening brace is only
     * whitespace.
     */
    public static final String QUERY4 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "         
    + "$input . FindFacetString(SNOMED_Code); }"; 
    
    /**
     * After the flat facet reads come two loops. Each Question value is resolved through
     * getDefinedConcept() and read for name, Result, Text and Text_Abbreviation; each Instruction
     * value is read for name and Text. The "}ForEach" fragment closes the first loop and opens the
     * second, and the final "}}" closes the second loop and then the outer block.
     */
    public static final String QUERY5 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(SNOMED_Code); $input . FindFacetString(Int_Ext); "
    + "$input . FindFacetString(Security); $input . FindFacetString(Procedure_Cost); "
    + "$input . FindFacetString(Chart_History_Class); "
    + "$input . FindFacetString(Referral_Department); "
    + "$input . FindFacetString(Special_Instruction_Text); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Question) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Result);"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Instruction) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "}}";
    
    /**
     * Has the same Question and Instruction loops as QUERY5, but its flat reads are SNOMED_Code,
     * Security and Scheduled instead of the cost, class and department facets.
     */
    public static final String QUERY6 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(SNOMED_Code); $input . FindFacetString(Security); "
    + "$input . FindFacetString(Scheduled); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Question) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Result);"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Instruction) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "}}";
    
    /**
     * Reaches the administers role by two different paths. Dose, Dose_Units, Product_Code and
     * Manufacturer come from the defined concept of the role's first some-restriction. The route
     * comes from its ValueRestriction(), then the has_Route_Of_Administration role's first
     * some-restriction, then that concept's Display_Name. Order_Form is read here as a plain facet
     * string. After the role reads, the same Question and Instruction loops as QUERY5 follow.
     */
    public static final String QUERY7 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(SNOMED_Code); $input . FindFacetString(Order_Form); "
    + "$input . FindRoleSomeRestrictionsString(administers); "
    
    + "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose); "
    + "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Dose_Units); "
    + "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "
    + "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Product_Code); "
    + "$input . FindRole(administers) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Manufacturer); "
    + "$input . FindRoleSomeRestrictionsString(in_System); "
    
    + "$input . FindFacetString(Security); "
    + "$input . FindFacetString(Referral_Department); "
    + "$input . FindFacetString(Special_Instruction_Text); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Question) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Result);"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Instruction) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "}}";
    
    /**
     * Unlike QUERY7, reads Order_Form and Referral_Department as the Display_Name of the first
     * facet value's defined concept. It reaches both the route and the administration site through
     * the administers value restriction and the first some-restriction of the matching role.
     */
    public static final String QUERY8 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(SNOMED_Code); $input . FindFacetValues(Order_Form) . " 
    + "First() . getDefinedConcept() . FindFacetString(Display_Name);"
    + "$input . FindRoleSomeRestrictionsString(in_System); "
    + "$input . FindFacetString(Security); $input . FindFacetString(Chart_History_Class); "
    + "$input . FindFacetValues(Referral_Department) . " 
    + "First() . getDefinedConcept() . FindFacetString(Display_Name);"
    + "$input . FindFacetString(Special_Instruction_Text); "
    + "$input . FindRoleSomeRestrictionsString(administers); "
    + "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Route_Of_Administration) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "
    + "$input . FindRole(administers) . ValueRestriction()  . getDefinedConcept() . FindRole(has_Administration_Site) . someRestrictions() . First() . getDefinedConcept() . FindFacetString(Display_Name); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Question) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Result);"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Instruction) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "}}";
    
    /**
     * Five common reads plus Lab_Class, with no loops.
     */
    public static final String QUERY9 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(Lab_Class); }";
    
    /**
     * Its statements address $c, not $input, and bind $b for synonyms. The body matches the
     * per-child body of QUERY24, but it has an outer brace and no surrounding loop.
     */
    public static final String QUERY10 = "{ $c . name(); "
    + "$c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); "
    + "$c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); "
    + "ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } "          
    + "$c . FindFacetString(Lab_Class); }";
    
    /**
     * Besides the Question and Instruction loops, a third loop over Lab_Component repeats the five
     * common reads on each component's defined concept and adds MA1_Code and Abbreviation. The
     * assays and has_Specimen roles are read as value-restriction strings. The two "}ForEach"
     * joins chain the three loops, and "}}" closes the last loop and the block.
     */
    public static final String QUERY11 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(SNOMED_Code); $input . FindFacetString(CPT_Code); "
    + "$input . FindFacetString(MA1_Code); $input . FindFacetString(Procedure_Cost); "
    + "$input . FindFacetString(Int_Ext); $input . FindFacetString(Abbreviation); "
    + "$input . FindFacetString(Security); $input . FindFacetString(Lab_Department_Code); "
    + "$input . FindFacetString(Lab_Class); $input . FindFacetString(Specify_Source); "
    + "$input . FindRoleValueRestrictionString(assays); "
    + "$input . FindRoleValueRestrictionString(has_Specimen); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Question) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Result);"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Instruction) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Lab_Component) "
    + "{$c . getDefinedConcept() . name(); "
    + "$c . getDefinedConcept() . FindFacetString(Display_Name); "
    + "$c . getDefinedConcept() . FindFacetString(Orderable); "
    + "$c . getDefinedConcept() . FindFacetString(Displayable); "
    + "$c . getDefinedConcept() . IsDirectSuperConceptOfBottom(); "
    + "$c . getDefinedConcept() . FindFacetString(MA1_Code); "
    + "$c . getDefinedConcept() . FindFacetString(Abbreviation);"
    + "}}";
    
    /**
     * Seven IsSuperConcept tests name concepts as literal identifiers in the string, with hyphens
     * and underscores as written. Any change to those names must match the target concept's name
     * character for character, because the string is not checked at compile time.
     */
    public static final String QUERY12 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(SNOMED_Code); $input . IsSuperConcept(Links_G-C00R1); "
    + "$input . IsSuperConcept(History-Modifiers_G-00R1); $input . IsSuperConcept(Certainty_G-R4001); "
    + "$input . IsSuperConcept(Attribute_G-R3001); "
    + "$input . IsSuperConcept(Diagnosis-Types_G-00RRR); $input . IsSuperConcept(Disease-state_G-R5001); "
    + "$input . IsSuperConcept(Modif_G-1001); }";
    
    /**
     * Five common reads, a run of plain medication facets, and two role value-restriction strings
     * (has_Dosage_Form, has_Route_Of_Administration), with no loops.
     */
    public static final String QUERY13 = "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(NDC_Number); $input . FindFacetString(Dispense); "
    + "$input . FindFacetString(Generic_Name); $input . FindFacetString(Security); "
    + "$input . FindFacetString(DEA_Classification); $input . FindFacetString(OP_Formulary); "
    + "$input . FindFacetString(User_Cost); $input . FindFacetString(AWP_Cost); "
    + "$input . FindFacetString(Strength); $input . FindFacetString(Default_Sig); "
    + "$input . FindRoleValueRestrictionString(has_Dosage_Form); $input . FindFacetString(Product_Number); "
    + "$input . FindFacetString(Product_Name); $input . FindRoleValueRestrictionString(has_Route_Of_Administration); "
    + "$input . FindFacetString(AHFS_Code); }";
    
    /**
     * Applies to $input itself the same four reads (name, Result, Text, Text_Abbreviation) that
     * the Question loops in other queries apply to each question's defined concept.
     */
    public static final String QUERY14 = "{ $input . name(); "
    + "$input . FindFacetString(Result); $input . FindFacetString(Text); "
    + "$input . FindFacetString(Text_Abbreviation); }";
    
    /**
     * The Question and Instruction loops come before the remaining facets. The "}$input" join
     * closes the Instruction loop and continues the outer block. The last reads are a
     * uses_Imaging_Device value-restriction string and four isSuperConcept tests on literal
     * concept names.
     */
    public static final String QUERY15= "{ $input . name(); "
    + "$input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "ForEach CONCEPT $c $input . FindFacetValues(Question) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Result);"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "$c . getDefinedConcept() . FindFacetString(Text_Abbreviation);"
    + "}ForEach CONCEPT $c $input . FindFacetValues(Instruction) "
    + "{$c . getDefinedConcept() . name();"
    + "$c . getDefinedConcept() . FindFacetString(Text);"
    + "}$input . FindFacetString(SNOMED_Code); $input . FindFacetString(RS_Temp_Code); "
    + "$input . FindFacetString(RS_Code); $input . FindFacetString(RS_Name); "
    + "$input . FindFacetString(RS_Cost); $input . FindFacetString(Security); "
    + "$input . FindFacetString(No_Formal_Interpretation); $input . FindFacetString(Scheduled);  "
    + "$input . FindRoleValueRestrictionString(uses_Imaging_Device);  "
    + "$input . isSuperConcept(CT_P5-080_7); "
    + "$input . isSuperConcept(Ultrasound-Procedures_P5-B00-0); "
    + "$input . isSuperConcept(Magnetic-Resonance-Imaging_P5-090-0);"
    + "$input . isSuperConcept(Diagnostic-radiologic-examination-NOS_P5-00010);"
    + "}";
    
    /**
     * Leaves out Orderable and adds Security. It reads $input, then each direct superconcept, then
     * each direct subconcept, with the same four reads plus IsDirectSuperConceptOfBottom on each.
     * These are DEFINEDCONCEPT loops, so $c is read without getDefinedConcept().
     */
    public static final String QUERY16 = "{" 
    + "$input . name(); $input . FindFacetString(Display_Name); "
    + "$input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(Security);"
    + "ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() "
    + "{ $c . name(); $c . FindFacetString(Display_Name); " 
    + " $c . FindFacetString(Displayable); "
    + " $c . IsDirectSuperConceptOfBottom(); "
    + " $c . FindFacetString(Security); }"
    + "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() "
    + "{  $c . name(); $c . FindFacetString(Display_Name); " 
    + " $c . FindFacetString(Displayable); "
    + " $c . IsDirectSuperConceptOfBottom(); "
    + " $c . FindFacetString(Security);"
    + "}"
    + "}";
    
    /**
     * Reads the neighbourhood of $input in this order: direct super- and subconcepts; then a
     * ForEach ROLE over $input.roles(); then the concept's own fields; then the
     * Associated_Findings and Diagnostic_Specificity facet values. For each role it reads the name
     * and the value-restriction concept, then the direct super- and subconcepts of both the value
     * restriction and every some-restriction, using nested loops that bind $c2. Each facet value
     * gets the same treatment: its own reads plus its direct super- and subconcepts. The final
     * "}}" closes the Diagnostic_Specificity loop and the outer block.
     */
    public static final String QUERY17 = "{" 
    + " ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() "
    + "{$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); "
    + "$c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }"
    + "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() "
    + "{$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); "
    + "$c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }"
    + "ForEach ROLE $r $input.roles() "
    + "{ $r.name(); $r.valueRestriction().getDefinedConcept().name(); $r.valueRestriction().getDefinedConcept().FindFacetString(Display_Name); $r.valueRestriction().getDefinedConcept().IsDirectSuperConceptOfBottom();"
    + " ForEach CONCEPT $c $r.someRestrictions() {  $c.getDefinedConcept() . name(); $c.getDefinedConcept() . FindFacetString(Display_Name); $c.getDefinedConcept() . FindFacetString(Displayable); $c.getDefinedConcept() . IsDirectSuperConceptOfBottom(); $c.getDefinedConcept() . FindFacetString(Security); } "
    + " ForEach DEFINEDCONCEPT $c $r.valueRestriction().getDefinedConcept().directSuperConcepts() {  $c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); } "
    + " ForEach CONCEPT $c $r.someRestrictions() {  ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } } "
    + " ForEach DEFINEDCONCEPT $c$r.valueRestriction().getDefinedConcept().directSubConcepts() {  $c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); } "
    + " ForEach CONCEPT $c $r.someRestrictions() {  ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } } "
    + " }"
    + "$input . name(); $input . FindFacetString(Display_Name); "
    + "$input . IsDirectSuperConceptOfBottom(); "
    + "$input . FindFacetString(Security); "
    + "ForEach CONCEPT $c $input.FindFacetValues(Associated_Findings) "
    + "{$c.getDefinedConcept().name();$c.getDefinedConcept().FindFacetString(Display_Name);$c.getDefinedConcept().FindFacetString(Displayable); "
    + "$c.getDefinedConcept().IsDirectSuperConceptOfBottom();$c.getDefinedConcept() . FindFacetString(Security); "
    + "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } "
    + "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } }"
    + "ForEach CONCEPT $c $input.FindFacetValues(Diagnostic_Specificity) "
    + "{$c.getDefinedConcept().name();$c.getDefinedConcept().FindFacetString(Display_Name);$c.getDefinedConcept().FindFacetString(Displayable); "
    + "$c.getDefinedConcept().IsDirectSuperConceptOfBottom();$c.getDefinedConcept() . FindFacetString(Security); "
    + "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSuperConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } "
    + "ForEach DEFINEDCONCEPT $c2 $c.getDefinedConcept().directSubConcepts() { $c2. name(); $c2. FindFacetString(Display_Name); $c2. FindFacetString(Displayable); $c2. IsDirectSuperConceptOfBottom(); $c2. FindFacetString(Security); } }}";
    
    /**
     * Walks two levels down. For each direct subconcept $c it reads four values, then loops over
     * that child's own direct subconcepts as $c2. The three closing braces end the inner loop, the
     * outer loop and the block, in that order.
     */
    public static final String QUERY18 = "{"
    + "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() "
    + "{$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); "
    + "$c . IsDirectSuperConceptOfBottom(); ForEach DEFINEDCONCEPT $c2 $c . DirectSubConcepts() "
    + "{$c2 . name(); $c2 . FindFacetString(Display_Name); $c2 . FindFacetString(Displayable); "
    + "$c2 . IsDirectSuperConceptOfBottom(); }}}";
    
    /**
     * One level of direct subconcepts with Security included, the same as the second loop of
     * QUERY16 without reading $input itself.
     */
    public static final String QUERY19 = "{"
    + "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() "
    + "{$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Displayable); "
    + "$c . IsDirectSuperConceptOfBottom(); $c . FindFacetString(Security); }"
    + "}";
   
    /**
     * Reads Security through FindFacet(Security).Values().First().AsString(), which takes the
     * first value of the facet, where other queries use FindFacetString. Only Display_Name and
     * Security are read; there is no name() read.
     */
    public static final String QUERY20 = "{"
    + "$input.FindFacetString(Display_Name); $input.FindFacet(Security).Values().First().AsString();}";
    
    /**
     * Only the Synonym loop from QUERY1, with no reads of $input itself.
     */
    public static final String QUERY21 = "{ForEach CONCEPT $c $input.FindFacetValues(Synonym) { $c.AsString(); }}";
    
    /**
     * Goes up one level and then down one. For each direct superconcept $c it reads every direct
     * subconcept $c1. If $input has several direct superconcepts, a concept under more than one of
     * them is visited once for each.
     */
    public static final String QUERY22 = "{"
    + "ForEach DEFINEDCONCEPT $c $input . DirectSuperConcepts() "
    + "{"
    + "ForEach DEFINEDCONCEPT $c1 $c . DirectSubConcepts() "
    + "{$c1 . name(); $c1 . FindFacetString(Display_Name); $c1 . FindFacetString(Displayable); "
    + "$c1 . IsDirectSuperConceptOfBottom(); $c1 . FindFacetString(Security); "
    + "}}}";
        
    /**
     * Has no outer braces, so the whole script is one ForEach over direct subconcepts. Each child
     * gets the five common reads and a Synonym loop bound to $b; the last " }" closes the child
     * loop.
     */
    public static final String QUERY23 = "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() "
    + "{$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); "
    + "$c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); "  
    + "ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } }";
    
    /**
     * Same as QUERY23 with a Lab_Class read after the Synonym loop, so the closing brace of that
     * loop and the Lab_Class statement both sit inside the child loop.
     */
    public static final String QUERY24 = "ForEach DEFINEDCONCEPT $c $input . DirectSubConcepts() "
    + "{$c . name(); $c . FindFacetString(Display_Name); $c . FindFacetString(Orderable); "
    + "$c . FindFacetString(Displayable); $c . IsDirectSuperConceptOfBottom(); "          
    + "ForEach CONCEPT $b $c . FindFacetValues(Synonym) { $b . AsString(); } "          
    + "$c . FindFacetString(Lab_Class); }";
    
    /**
     * A single statement with no braces that reads only the Orderable facet of $input.
     */
    public static final String QUERY25 = "$input . FindFacetString(Orderable);";
}
