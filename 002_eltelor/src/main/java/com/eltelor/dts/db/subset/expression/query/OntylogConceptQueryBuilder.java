package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.OntylogConceptFilter;

import java.util.HashMap;

/** 
 *OntylogConceptQueryBuilder builds the SELECT query based on the modifier of DTSFilter.
 *The request parameters are tokenized from DTSFilter and passed into the query
 *in OntylogConceptQueryBuilder these parameters are placed in the select query.
 */
public class OntylogConceptQueryBuilder extends QueryBuilder
{

    private static String TABLE_KEY = "SUBSET_DB";
   /*
   * Build select query based on the modifier attribute of the given filter
   * @param helper GeneralDAO
   * @param filter, part of the logical expression
   * @param parameters that passed into SQL statement
   * @return select query
   */
  public static String buildSelectConStmt(GeneralDAO helper, 
                                          OntylogConceptFilter filter, HashMap parameters) {

    String sql = "NO_STATEMENT FOUND";
    String selectType = filter.getModifier();
               
    //-- Build the SQL statement type
    if (selectType.equals("ALL")) {
         sql = helper.getStatement(TABLE_KEY, "INCLUDE_ALL_CONCEPT_STMT");
    } else if (selectType.equals("ONLY")) {
        sql = helper.getStatement(TABLE_KEY, "INCLUDE_CONCEPT_ONLY_STMT");     
    } else if (selectType.equals("ONLY DESCENDANTS OF"))  {
        sql = helper.getStatement(TABLE_KEY, "INCLUDE_CONCEPT_DESCENDENTS_ONLY_STMT");
    }       
        
    return replaceVariables(sql, parameters); 
  }    
}
