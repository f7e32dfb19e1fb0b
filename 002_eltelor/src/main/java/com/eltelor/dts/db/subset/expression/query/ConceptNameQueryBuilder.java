package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.ConceptNameFilter;

import java.util.HashMap;

/** 
 *ConceptNameQueryBuilder builds the SELECT query based on the attribute of DTSFilter.
 *The request parameters are tokenized from DTSFilter and passed into the query
 *in ConceptNameQueryBuilder these parameters are placed in the select query.
 */
 
public class ConceptNameQueryBuilder extends QueryBuilder
{
    private static String TABLE_KEY = "SUBSET_DB";

    /*
   * Build select query based on the attribute of the given filter
   * @param helper GeneralDAO
   * @param filter, part of the logical expression
   * @param parameters that passed into SQL statement
   * @return select query
   */
  public static String buildSelectConStmt(GeneralDAO helper, 
                                          ConceptNameFilter filter, HashMap parameters) {
    String sql = "NO STATEMENT FOUND";
    String attributeType = filter.getAttribute().toString();
   
    //-- Build the SQL statement type
    if (attributeType.equals("CONCEPT NAME")) {
        sql = helper.getStatement(TABLE_KEY, "ATTRIBUTE_CONCEPT_NAME_STMT");        
    } else if (attributeType.equals("CONCEPT NAME OR SYNONYM")) {
        sql = helper.getStatement(TABLE_KEY, "ATTRIBUTE_CONCEPT_NAME_OR_SYNONYM_STMT");
    }      
        
    return replaceVariables(sql, parameters); 
  }
    
}
