/*
 * Turns a stored SQL template into a runnable statement: each subclass asks a GeneralDAO for a
 * template by statement key, then passes it with a parameter map to replaceVariables. The map's
 * keys are the tag strings below, and each non-null value is written over its tag in the template.
 * Name and value strings also go through replaceMatchOperator, which picks LIKE or = for the
 * operator tag. The attribute-to-operator map is static and filled once when the class loads.
 */
package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.xml.XmlUtilities;
import com.eltelor.dts.db.subset.expression.Utilities;

import java.util.HashMap;

/** 
 *QueryBuilder is the abstract class that is extended by the other specialized 
 *query type such as PropertyQueryBuilder or SynonymQueryBuilder.
 */
 
public abstract class QueryBuilder
{
    
    /**
     * Each tag is both a placeholder inside templates and the key under which replaceVariables
     * looks up its value, so a template tag and its map key must be the same string.
     */
    public static String CONCEPT_NAME_TAG = "?cnam?";
    public static String CONCEPT_ID_TAG = "?cid?";
    public static String CONCEPT_NAMESPACE_TAG = "?cnsp?";
    public static String PROPERTY_NAME_TAG = "?pnam?";
    public static String PROPERTY_ID_TAG = "?pid?";
    public static String PROPERTY_VALUE_TAG = "?pval?";
    public static String PROPERTY_NAMESPACE_TAG = "?pnsp?";
    public static String MATCH_OPERATOR_TAG = "?op?";
    public static String ASSOCIATION_NAME_TAG = "?anam?";
    public static String ASSOCIATION_ID_TAG = "?aid?";
    public static String ASSOCIATION_VALUE_TAG = "?aval?";
    public static String ASSOCIATION_NAMESPACE_TAG = "?ansp?"; 
    public static String ASSOCIATON_TO_NAMESPACE_TAG = "?atonsp?";
    public static String SYNONYM_NAME_TAG = "?snam?";
    public static String SYNONYM_ID_TAG = "?sid?";
    public static String SYNONYM_VALUE_TAG = "?sval?";
    public static String SYNONYM_NAMESPACE_TAG = "?snsp?";
    public static String SYNONYM_TO_NAMESPACE_TAG = "?stonsp?";
    /**
     * Not a template tag: PropertyQueryBuilder reads this key and appends its value to the
     * statement key, for example "SELECT_HAVING_PROPERTY_STMT_" plus "2".
     */
    public static String PROPERTY_SIZE = "propsize";
    public static String INTERSECT_TAG = " INTERSECT ";
    public static String UNION_TAG = " UNION ";
    public static String MINUS_TAG = " MINUS ";
    /**
     * These surrounding spaces let replaceMatchOperator drop the operator straight into "?op?"
     * without touching nearby text.
     */
    public static String EQUALS_TAG = " = ";
    public static String LIKE_TAG = " LIKE ";
    public static String EXCLUDE_TAG = "EXCLUDE";
    /**
     * A user value containing this character is treated as a pattern, and the character is
     * rewritten to the SQL "%" wildcard.
     */
    public static String WILDCARD = "*";  
    
    /**
     * Shared by every subclass through the static lookup below; the static block runs before any
     * lookup can happen.
     */
    private static HashMap attributeSqlMap = new HashMap();
      
    static {    
      
        attributeSqlMap.put("MATCHING", QueryBuilder.LIKE_TAG);
        
    }

    /**
     *Returns the SQL matching operator corresponding to the
     *given DTS attribute. 
     */  
    public static String getAttributeSQLMap(String attribute) {    
                
        // Gives null for any attribute other than "MATCHING", so callers must handle a missing
        // operator.
        return (String)attributeSqlMap.get(attribute);
    }            
  
    /** 
     *Replaces the DTS tags in the statement with the given parameter values
     */     
    protected static String replaceVariables(String sql, HashMap parameters) {
        // Works on a copy of the reference; each step below returns a new string that replaces
        // _sql, and the template passed in is never changed.
        String _sql = sql;
                            
        Object conceptName = parameters.get(CONCEPT_NAME_TAG);
        Object conceptID = parameters.get(CONCEPT_ID_TAG);
        Object propertyName = parameters.get(PROPERTY_NAME_TAG);
        Object propertyID = parameters.get(PROPERTY_ID_TAG);
        Object propertyValue = parameters.get(PROPERTY_VALUE_TAG);
        Object conceptNamespace = parameters.get(CONCEPT_NAMESPACE_TAG);
        Object propertyNamespace = parameters.get(PROPERTY_NAMESPACE_TAG);

        Object associationName = parameters.get(ASSOCIATION_NAME_TAG);
        Object associationID = parameters.get(ASSOCIATION_ID_TAG);
        Object associationValue = parameters.get(ASSOCIATION_VALUE_TAG);
        Object associationNamespace = parameters.get(ASSOCIATION_NAMESPACE_TAG);
        Object associationToParameter = parameters.get(ASSOCIATON_TO_NAMESPACE_TAG);
        Object synonymName = parameters.get(SYNONYM_NAME_TAG);
        Object synonymID = parameters.get(SYNONYM_ID_TAG);
        Object synonymValue = parameters.get(SYNONYM_VALUE_TAG);
        Object synonymNamespace = parameters.get(SYNONYM_NAMESPACE_TAG);
        Object synonymToParameter = parameters.get(SYNONYM_TO_NAMESPACE_TAG);
        
        //-- Escape the statement template
        _sql = Utilities.escapeSQL(_sql);

        //-- Extract and check property values
        if (propertyName != null) {
            // Name and value strings are passed with the flag true and numeric ids with false.
            // Casts mean names and values must be String and ids and namespaces Integer, or a
            // ClassCastException is thrown.
            _sql = Utilities.replaceSQLWith( (String) propertyName,
                PROPERTY_NAME_TAG, _sql, true);
        }
        if (propertyID != null) {
            // Ids are turned into their decimal text, so an Integer 42 replaces "?pid?" with "42".
            _sql = Utilities.replaceSQLWith( ( (Integer) propertyID).toString(),
                                            PROPERTY_ID_TAG, _sql, false);
        }
        if (propertyValue != null) {
            _sql = Utilities.replaceSQLWith( (String) propertyValue,
                                            PROPERTY_VALUE_TAG, _sql, true);
            // Runs after the value is inserted, so a "*" the value brought into the statement is
            // itself rewritten to "%". For example "asp*" makes "asp%" and the operator becomes
            // LIKE.
            _sql = replaceMatchOperator( (String) propertyValue, _sql);
        }
        //-- Extract and check association values
        if (associationName != null) {
            _sql = Utilities.replaceSQLWith( (String) associationName,
                ASSOCIATION_NAME_TAG, _sql, true);
        }
        if (associationID != null) {
            // Same Integer-to-text rule as the property id; a non-Integer here fails the cast.
            _sql = Utilities.replaceSQLWith( ( (Integer) associationID).
                                            toString(),
                                            ASSOCIATION_ID_TAG, _sql, false);
        }
        if (associationValue != null) {
            _sql = Utilities.replaceSQLWith( (String) associationValue,
                                            ASSOCIATION_VALUE_TAG, _sql, true);
            // Property, association, synonym and concept values can each reach
            // replaceMatchOperator, so the block order decides which value is seen first when
            // "?op?" is replaced.
            _sql = replaceMatchOperator( (String) associationValue, _sql);
        }
        if (associationNamespace != null)  {
            _sql = Utilities.replaceSQLWith( ( (Integer) associationNamespace).
                                            toString(),
                                            ASSOCIATION_NAMESPACE_TAG, _sql, false);
        }
        if (associationToParameter != null)  {
            _sql = Utilities.replaceSQLWith( ( (Integer) associationToParameter).
                                            toString(),
                                            ASSOCIATON_TO_NAMESPACE_TAG, _sql, false);
        }
        //-- Extract and check synonym values
        if (synonymName != null) {
            _sql = Utilities.replaceSQLWith( (String) synonymName,
                SYNONYM_NAME_TAG, _sql, true);
        }
        if (synonymID != null) {
            _sql = Utilities.replaceSQLWith( ( (Integer) synonymID).toString(),
                                            SYNONYM_ID_TAG, _sql, false);
        }
        if (synonymValue != null) {
            _sql = Utilities.replaceSQLWith( (String) synonymValue,
                                            SYNONYM_VALUE_TAG, _sql, true);
            _sql = replaceMatchOperator( (String) synonymValue, _sql);
        }
        if (synonymNamespace != null)  {
            _sql = Utilities.replaceSQLWith( ( (Integer) synonymNamespace).
                                            toString(),
                                            SYNONYM_NAMESPACE_TAG, _sql, false);
        }
        if (synonymToParameter != null)  {
            _sql = Utilities.replaceSQLWith( ( (Integer) synonymToParameter).
                                            toString(),
                                            SYNONYM_TO_NAMESPACE_TAG, _sql, false);
        }
        //--Extract and check concept values
        if ( (conceptName != null) && (!conceptName.equals(""))) {          
            // An empty concept name is skipped, leaving "?cnam?" in place; the subclasses choose a
            // WITHOUT_CONCEPT template in that same case.
            _sql = Utilities.replaceSQLWith( (String) conceptName,
                CONCEPT_NAME_TAG, _sql, true);
            _sql = replaceMatchOperator( (String) conceptName, _sql);
        }

        // Concept id and both namespaces are filled last, with no match operator step, since they
        // are plain numbers.
        if (conceptID != null) {
            _sql = Utilities.replaceSQLWith( ( (Integer) conceptID).toString(),
                                            CONCEPT_ID_TAG, _sql, false);
        }

        if (conceptNamespace != null)  {
            _sql = Utilities.replaceSQLWith( ( (Integer) conceptNamespace).toString(),
                                            CONCEPT_NAMESPACE_TAG, _sql, false);
        }

        if (propertyNamespace != null)  {
            _sql = Utilities.replaceSQLWith( ( (Integer) propertyNamespace).toString(),
                                            PROPERTY_NAMESPACE_TAG, _sql, false);
        }
      
        // Any tag whose parameter was null stays in the returned text unchanged.
        return _sql;
    }
  
    /** 
     *If the value contains "*", assumes it to be a wildcard, replaces "*"
     *with "%" and the match operator with LIKE; otherwise with "=". 
     */ 
    private static String replaceMatchOperator(String stmtParameter, String _sql) {

        String matchReplacedSQL = _sql;
        
        // Any "*" in the parameter selects the pattern path; "heart" gives "=", while "heart*"
        // gives LIKE.
        if (stmtParameter.indexOf(WILDCARD) >= 0) {            
            // Rewrites "*" in the whole statement built so far, not only in this parameter.
            matchReplacedSQL = Utilities.replaceSQLWith("%", WILDCARD, matchReplacedSQL, false);
            matchReplacedSQL = Utilities.replaceSQLWith(LIKE_TAG,
                                                        MATCH_OPERATOR_TAG, matchReplacedSQL, false);
        } else {
            // Without a wildcard the match is exact, so "?op?" becomes " = ".
            matchReplacedSQL = Utilities.replaceSQLWith(EQUALS_TAG,
                                                        MATCH_OPERATOR_TAG, matchReplacedSQL, false);
        }

        return matchReplacedSQL;
  }
  /** 
   *Returns the given string unchanged; the result of the quote replacement is not used
   */  
  protected static String escapeSQL(String sql) {
      // replaceVariables calls Utilities.escapeSQL, not this method.
      XmlUtilities.replace(sql, '\'', "'");

      return sql;
    }
}
