/*
 * Collects string constants in one class with no methods or state, so callers share exact
 * spellings instead of repeating literals. Names start with P_, R_ or C_; for each P_ and R_
 * constant the value is the name with that prefix removed, while each C_ constant holds a dotted
 * numeric string that does not repeat its name. Every field is static final and holds a
 * compile-time constant, so its value is inlined into code that reads it, and changing one needs
 * those callers rebuilt too.
 */
package com.eltelor.dts.remkrep;

/**
 * Only the implicit public constructor exists, and an instance carries nothing, since every member
 * is static.
 */
public class KrepConstants {

	/**
	 * P_ values keep the capitalization and underscores of their names exactly; String.equals
	 * against them is case-sensitive, so a differently cased key would not match.
	 */
	public static final String	P_Display_Name					= "Display_Name";
	public static final String	P_Orderable							= "Orderable";
	public static final String	P_Displayable						= "Displayable";
	public static final String	P_Synonym								= "Synonym";
	public static final String	P_Scientific_Name				= "Scientific_Name";
	public static final String	P_Antigen_Base					= "Antigen_Base";
	public static final String	P_Antigen_Use						= "Antigen_Use";
	public static final String	P_Antigen_Strength			= "Antigen_Strength";
	public static final String	P_Antigen_Subclass			= "Antigen_Subclass";
	public static final String	P_Product_Code					= "Product_Code";
	public static final String	P_Manufacturer					= "Manufacturer";
	public static final String	P_Security							= "Security";
	public static final String	P_SNOMED_Code						= "SNOMED_Code";
	public static final String	P_Int_Ext								= "Int_Ext";
	public static final String	P_Procedure_Cost				= "Procedure_Cost";
	public static final String	P_Chart_History_Class		= "Chart_History_Class";
	public static final String	P_Referral_Department		= "Referral_Department";
	/**
	 * This and some longer names below break the column alignment but still follow the same
	 * name-equals-value rule.
	 */
	public static final String	P_Special_Instruction_Text = "Special_Instruction_Text";
	public static final String	P_Question							= "Question";
	public static final String	P_Instruction						= "Instruction";
	public static final String	P_Order_Form						= "Order_Form";
	public static final String	P_Lab_Class							= "Lab_Class";
	public static final String	P_CPT_Code							= "CPT_Code";
	public static final String	P_MA1_Code							= "MA1_Code";
	public static final String	P_Abbreviation					= "Abbreviation";
	public static final String	P_Lab_Department_Code		= "Lab_Department_Code";
	public static final String	P_Specify_Source				= "Specify_Source";
	public static final String	P_Lab_Component					= "Lab_Component";
	public static final String	P_NDC_Number						= "NDC_Number";
	public static final String	P_Dispense							= "Dispense";
	public static final String	P_Generic_Name					= "Generic_Name";
	public static final String	P_DEA_Classification		= "DEA_Classification";
	public static final String	P_OP_Formulary					= "OP_Formulary";
	public static final String	P_User_Cost							= "User_Cost";
	public static final String	P_AWP_Cost							= "AWP_Cost";
	public static final String	P_Strength							= "Strength";
	public static final String	P_Default_Sig						= "Default_Sig";
	public static final String	P_Product_Number				= "Product_Number";
	public static final String	P_Product_Name					= "Product_Name";
	public static final String	P_AHFS_Code							= "AHFS_Code";
	public static final String	P_Result								= "Result";
	public static final String	P_Text									= "Text";
	public static final String	P_Text_Abbreviation			= "Text_Abbreviation";
	public static final String	P_RS_Temp_Code					= "RS_Temp_Code";
	public static final String	P_RS_Code								= "RS_Code";
	public static final String	P_RS_Name								= "RS_Name";
	public static final String	P_RS_Cost								= "RS_Cost";
	public static final String	P_No_Formal_Interpretation	= "No_Formal_Interpretation";
	public static final String	P_Scheduled							= "Scheduled";
	public static final String	P_Dose									= "Dose";
	public static final String	P_Dose_Units							= "Dose_Units";
	public static final String	P_Associated_Findings		   = "Associated_Findings";
	public static final String	P_Diagnostic_Specificity	   = "Diagnostic_Specificity";
	/**
	 * R_ values start in lowercase while every P_ value starts in uppercase, so the two groups
	 * differ by their first letter as well as by their prefix.
	 */
	public static final String	R_administers						= "administers";
	public static final String	R_in_System							= "in_System";
	public static final String	R_assays								= "assays";
	public static final String	R_has_Specimen					= "has_Specimen";
	public static final String	R_has_Dosage_Form				= "has_Dosage_Form";
	public static final String	R_has_Route_Of_Administration	= "has_Route_Of_Administration";
	public static final String	R_has_Administration_Site		= "has_Administration_Site";
	public static final String	R_uses_Imaging_Device		   = "uses_Imaging_Device";
	/**
	 * C_ values are strings rather than numbers, each being 2.1 followed by a further dot and
	 * digits, so they compare as text, where "2.1.697" is not equal to "2.1.0697".
	 */
	public static final String	C_Links_G_C00R1					= "2.1.3106";
	public static final String	C_History_Modifiers_G_00R1	= "2.1.45280";
	public static final String	C_Certainty_G_R4001			= "2.1.2486";
	public static final String	C_Attribute_G_R3001			= "2.1.2893";
	public static final String	C_Diagnosis_Types_G_00RRR	= "2.1.7111";
	public static final String	C_Disease_state_G_R5001		= "2.1.3453";
	public static final String	C_Modif_G_1001						   = "2.1.23708";
	public static final String	C_CT_P5_080_7						= "2.1.3867";
	public static final String	C_Ultrasound_Procedures_P5_B00_0	= "2.1.33905";
	public static final String	C_Magnetic_Resonance_Imaging_P5_090_0	= "2.1.28960";
	/**
	 * The last C_ value has the fewest digits after its final dot, which shows these strings are
	 * not padded to equal length.
	 */
	public static final String	C_Diagnostic_radiologic_examination_NOS_P5_00010	= "2.1.697";

}
