/*
 * Receives link and local-property definitions, and their assignments to concepts, from the SAX
 * handler and inserts them into the dl_import_* staging tables. It uses prepared statements that
 * the constructor creates once, after which it switches auto-commit off. Each store method
 * therefore commits its own row. storeLocalPropertyDef also files each definition's key (name,
 * code or id, per the static reference mode) in one of three Cons lists chosen by its range.
 * storeLocalPropCon reads those lists, or rows reloaded from dl_local_property_def, to pick the
 * regular, long or real-long table. setCurrentConcept and setCurrentNamespace must run before
 * storeLocalPropCon, since those fields fill its concept and namespace columns.
 */
package com.eltelor.dts.importer;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.Cons;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class to store incoming link concepts, local property concepts into the appropriate import tables
 *
 * @see OntylogTermEditorImpSaxHandler, OntylogTermEditorBuildDB
 */

public class OntylogTermEditorImpDB
{
  /**
   * Reference modes compared with equals() against terms_ref_by; they decide which of name, code
   * or id serves as a property's key.
   */
  public static String REF_BY_NAME       = "N";	// default
  public static String REF_BY_ID         = "I";
  public static String REF_BY_CODE       = "C";

  /**
   * Static, so every instance and getTermsReferencedBy see the last mode set by any instance; the
   * SAX handler sets it from the terminology element's ref_by attribute.
   */
  private static String terms_ref_by     = REF_BY_NAME;

  private String  current_concept_ref    = null;       // set by the sax_handler
  private String  current_namespace_ref  = null;       // set by the sax_handler
  
  private Connection conn                = null;

  /**
   * Indices into the definition form arrays passed in by the sax handler
   */ 
  private final int NAME                 = 0;
  private final int CODE                 = 1;
  private final int ID                   = 2;
  private final int NAMESPACE            = 3;
  private final int RANGE                = 4;
  private final int CONTAINSINDEX        = 5;
  
  private PreparedStatement linkdef_stmt                    = null;
  private PreparedStatement linkconcept_stmt                = null;
  private PreparedStatement localpropertydef_stmt           = null;
  private PreparedStatement localpropertyconcept_stmt       = null; // "string" properties
  private PreparedStatement long_localpropertyconcept_stmt  = null; // "long_string" properties
  private PreparedStatement real_long_localpropertyconcept_stmt  = null; // "real_long_string" properties

  private Statement stmt                    = null;

  /**
   * Keys of known properties grouped by range (string, long_string, real_long_string); nothing
   * shown ever removes entries, and cleanImportTables leaves them as they are.
   */
  private Cons reg_props           = new Cons();
  private Cons long_props          = new Cons();
  private Cons real_long_props     = new Cons();
  
  /**
   * Reset to zero by cleanImportTables; nothing in this class increments it.
   */
  private int fImportErrorCount = 0;
  
  /**
   * The import tables cleanImportTables truncates in this order, including dl_import_errors.
   */
  private String[] table_names = { "dl_import_link_def", 
                    "dl_import_link_concept", 
                    "dl_import_local_property_def", 
                    "dl_import_local_property", 
                    "dl_import_long_local_property",
                    "dl_imp_real_long_local_prop",
                    "dl_import_errors"};

  /**
   * An instance method writing the static field, so the change applies to all instances.
   */
  public void termsReferencedBy (String terms_ref_by){
    OntylogTermEditorImpDB.terms_ref_by = terms_ref_by;
  }
  
  public static String getTermsReferencedBy(){
    return terms_ref_by;
  }

  /**
   * Call with the value of id, code, or name of the concept
   *          in a <concept> element of the import file 
   */
  public void setCurrentConcept(String current_concept_ref){
    this.current_concept_ref = current_concept_ref;
  }
  
  public void setCurrentNamespace(String current_namespace_ref){
    this.current_namespace_ref = current_namespace_ref;
  }

  /**
   * Clean all data from import tables (prior to re-importing)
   */

  public void cleanImportTables() throws SQLException{
    String sql = null;

    // Uses the shared stmt made in initStatements, so it needs a constructed instance.
    for (int i = 0; i < table_names.length; i++){
      sql = new StringBuffer().append("TRUNCATE TABLE ").append(table_names[i]).toString();
      stmt.executeUpdate(sql);
    }
    fImportErrorCount = 0;
  }

  public void storeLinkDef(String[] a) throws SQLException{
    
    // a is the six-slot form filled by the SAX handler; slot 2 (the id) is parsed as an int, so a
    // missing or non-numeric id throws NumberFormatException rather than SQLException; the bind
    // order is id, code, name.
    linkdef_stmt.setInt(1, Integer.parseInt(a[2]));
    linkdef_stmt.setString(2, a[1]);
    linkdef_stmt.setString(3, a[0]);
    linkdef_stmt.executeUpdate();
    // Auto-commit is off (see constructor), so without this commit the row would stay in the open
    // transaction.
    conn.commit();
  }
  
  public void storeLocalPropertyDef(String[] a) throws SQLException{

    // Same id/code/name binding as storeLinkDef, then namespace, range and contains-index ("T" or
    // "F" from the handler) go to columns 4 to 6.
    localpropertydef_stmt.setInt                   (1, Integer.parseInt(a[2]));
    localpropertydef_stmt.setString                (2, a[1]);
    localpropertydef_stmt.setString                (3, a[0]);
    localpropertydef_stmt.setString                (4, a[3]);
    localpropertydef_stmt.setString                (5, a[4]);
    localpropertydef_stmt.setString                (6, a[5]);
    localpropertydef_stmt.executeUpdate();

    // The key must be the same kind of value that later <localProperty> names carry; if
    // terms_ref_by matches none of the three modes it stays "".
    String key = "";
    if (terms_ref_by.equals(REF_BY_NAME))
       key = a[NAME];
    if (terms_ref_by.equals(REF_BY_CODE))
       key = a[CODE];
    if (terms_ref_by.equals(REF_BY_ID))
       key = a[ID];
    
    // A range other than the three known strings adds the key to no list, so later values for that
    // property take the undefined branch of storeLocalPropCon; the range must not be null, because
    // equals is called on it.
    if (a[RANGE].equals("string"))
      reg_props.push(key);
    else if (a[RANGE].equals("long_string"))
       long_props.push(key);
    else if (a[RANGE].equals("real_long_string"))
       real_long_props.push(key);

    conn.commit();
  }
  
  public void storeLocalPropCon(String[] lpc) throws SQLException{

    // When the build is not working from clean data, definitions already in dl_local_property_def
    // are appended to the lists; this happens on every call.
    if (!OntylogTermEditorBuildDB.getCleanData()) 
        addLocPropToCons(); // build the temporary cons if they need to be set up

    // The lists are checked in the order regular, long, real long, so a key present in more than
    // one list goes to the first match.
    String prop_id = lpc[NAME];
    if (isRegProp(prop_id)){
       localpropertyconcept_stmt.setString(1, current_concept_ref);
       localpropertyconcept_stmt.setString(2, lpc[NAME]);    // prop_ref
       localpropertyconcept_stmt.setString(3, lpc[1]);    // value_ref
       localpropertyconcept_stmt.setString(4, current_namespace_ref);
       localpropertyconcept_stmt.executeUpdate();
    }
    else if (isLongProp(prop_id)){
       long_localpropertyconcept_stmt.setString(1, current_concept_ref);
       long_localpropertyconcept_stmt.setString(2, lpc[NAME]);    // prop_ref
       long_localpropertyconcept_stmt.setString(3, lpc[1]);    // value_ref
       long_localpropertyconcept_stmt.setString(4, current_namespace_ref);
       long_localpropertyconcept_stmt.executeUpdate();
    }
    else if (isRealLongProp(prop_id)){
       real_long_localpropertyconcept_stmt.setString(1, current_concept_ref);
       real_long_localpropertyconcept_stmt.setString(2, lpc[NAME]);    // prop_ref
       // Real-long values are bound as bytes taken from String.getBytes(), which uses the platform
       // default charset.
       real_long_localpropertyconcept_stmt.setBytes(3, lpc[1].getBytes());    // value_ref
       real_long_localpropertyconcept_stmt.setString(4, current_namespace_ref);
       real_long_localpropertyconcept_stmt.executeUpdate();
    }
    else{
       // property not defined: create a property entry but set the value to the string below.
       localpropertyconcept_stmt.setString(1, current_concept_ref);
       localpropertyconcept_stmt.setString(2, lpc[NAME]);    // prop_ref
       localpropertyconcept_stmt.setString(3, "LOCAL PROPERTY UNDEFINED AT PARSE TIME");
       localpropertyconcept_stmt.setString(4, current_namespace_ref);
       localpropertyconcept_stmt.executeUpdate();
    }

    conn.commit();
  }

  public void storeLinkCon(String[] lc) throws SQLException{
    
    // The handler fills lc as 0 source, 1 link, 2 target; they are bound here in column order
    // link_ref, from_con_ref, to_con_ref.
    linkconcept_stmt.setString(1, lc[1]);  // link_ref
    linkconcept_stmt.setString(2, lc[0]);  // from_con_ref
    linkconcept_stmt.setString(3, lc[2]);  // to_con_ref
    linkconcept_stmt.executeUpdate();
    conn.commit();
  }


  /* these methods determine which table the property belongs in, 
  * determined by the <localPropertyDef> definitions
  * in the input file or the dl_local_property_def table.
  */
 
  private boolean isRegProp(String prop_id){
    // Linear scan comparing with equals; entries are cast to String, and a null prop_id never
    // matches.
    for (int i = 0; i < reg_props.size(); i++){
       if (((String)reg_props.at(i)).equals(prop_id))
          return true;
    }
    return false;
  }

  private boolean isLongProp(String prop_id){
    for (int i = 0; i < long_props.size(); i++){
       if (((String)long_props.at(i)).equals(prop_id))
          return true;
    }
    return false;
  }

  private boolean isRealLongProp(String prop_id){
    for (int i = 0; i < real_long_props.size(); i++){
       if (((String)real_long_props.at(i)).equals(prop_id))
          return true;
    }
    return false;
  }

  /**
   * Build the short, long, and real_long props Cons with values from the 
   * dl_local_property_def table so we can know the correct routing of the 
   * <localPropertyConcept> properties
   */

  private void addLocPropToCons() throws SQLException{

    String sql = "";
    ResultSet rs = null;
    Statement internal_stmt = null;
    int range = -1;
    String prop_string = "";

    // Selects the same column kind that storeLocalPropertyDef uses as its key, so the lookups
    // compare like with like.
    if (terms_ref_by.equals(REF_BY_NAME))
       sql += " SELECT name, rng_gid ";
    if (terms_ref_by.equals(REF_BY_CODE))
       sql += " SELECT code, rng_gid ";
    if (terms_ref_by.equals(REF_BY_ID))
       sql += " SELECT id, rng_gid ";

    sql += " FROM dl_local_property_def ";    

    internal_stmt = conn.createStatement();
    rs = internal_stmt.executeQuery(sql);

    while(rs.next()){
      prop_string = rs.getString(1);
      // rng_gid is read as a string and parsed; 0 means regular, 1 long, 2 real long, and any
      // other value is skipped.
      range = Integer.parseInt(rs.getString(2));
      
      if (range == 0)
         reg_props.push(prop_string);
      else if (range == 1)
         long_props.push(prop_string);
      else if (range == 2)
         real_long_props.push(prop_string);
    }
    // These closes are reached only when the loop finishes without an exception.
    rs.close();
    internal_stmt.close();
  }


  /**
   * Called once from the constructor; every store method and cleanImportTables depend on the
   * statements made here.
   */
  private void initStatements() throws SQLException{

    String sql = null;

    sql = "INSERT INTO dl_import_link_def "
       +" (id, code, name ) "
       +" VALUES ( ?, ?, ? )";
    linkdef_stmt = conn.prepareStatement(sql);

    sql = "INSERT INTO dl_import_link_concept "
       +" (link_ref, from_con_ref, to_con_ref ) "
       +" VALUES ( ?, ?, ? )";
    linkconcept_stmt = conn.prepareStatement(sql);

    sql = "INSERT INTO dl_import_local_property_def "
       +" (id, code, name, namespace_ref, range_ref, contains_index ) "
       +" VALUES ( ?, ?, ?, ?, ?, ? )";
    localpropertydef_stmt = conn.prepareStatement(sql);

    //store local properties concepts ("regular" properties)
    sql = "INSERT INTO dl_import_local_property "
       +" (con_ref, prop_ref, value_ref, namespace_ref ) "
       +" VALUES (?, ?, ?, ? )";
    localpropertyconcept_stmt = conn.prepareStatement(sql);

    // store "long" local property concepts
    sql =  "INSERT INTO dl_import_long_local_property "
        +" (con_ref, prop_ref, value_ref, namespace_ref ) "
        +" VALUES (?, ?, ?, ? )";
    long_localpropertyconcept_stmt = conn.prepareStatement(sql);

    // store real long properties
    sql =  "INSERT INTO dl_imp_real_long_local_prop "
        +" (con_ref, prop_ref, value_ref, namespace_ref ) "
        +" VALUES (?, ?, ?, ? )";
    real_long_localpropertyconcept_stmt = conn.prepareStatement(sql);

    stmt = conn.createStatement();

  }

  /**
   * Kept for the importer, which calls it between cleaning and parsing.
   */
  public void dropImportIndices(){
    // no-op: there are no import indices to drop
  }

  public void createImportIndices(){
    // no-op: there are no import indices to create
  }

  public int getImportErrorCount(){
    return fImportErrorCount;
  }
 
  /**
   * All closes sit in one try, so if one throws, the statements after it stay open; the error is
   * only logged.
   */
  public void closeAllStatements(){
   try{
   linkdef_stmt.close();
   linkconcept_stmt.close();
   localpropertydef_stmt.close();
   localpropertyconcept_stmt.close();
   long_localpropertyconcept_stmt.close();
   real_long_localpropertyconcept_stmt.close();
   stmt.close();
   }catch (SQLException e){
    Categories.dataDb().error("closeAllStatements", e);
   }

  }

  /**
   * Statements are prepared before auto-commit is switched off; a failure to switch it off is
   * logged and construction still completes.
   */
  public OntylogTermEditorImpDB (Connection conn) throws SQLException{
    this.conn = conn;
    initStatements();
    try{
       this.conn.setAutoCommit(false);
    }catch(SQLException e){
       Categories.dataDb().error("OntylogTermEditorImpDB constructor exception", e);
    }
  }
}
