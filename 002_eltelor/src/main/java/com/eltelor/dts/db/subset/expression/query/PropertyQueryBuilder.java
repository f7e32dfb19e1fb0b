package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.PropertyFilter;

import java.util.HashMap;

/** 
 *PropertyQueryBuilder builds the SELECT query based on the modifier of DTSFilter.
 *The request parameters are tokenized from DTSFilter and passed into the query
 *in PropertyQueryBuilder these parameters are placed in the select query.
 */
 
public class PropertyQueryBuilder extends QueryBuilder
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
                                          PropertyFilter filter, HashMap parameters) {

    String sql = "NO STATEMENT FOUND";
    String selectType = filter.getModifier();
    String attributeType = filter.getOperator();
    String conceptName = (String)parameters.get(CONCEPT_NAME_TAG);
    String propSize = (String)parameters.get(PROPERTY_SIZE);
               
    //-- Build the SQL statement type
    if (selectType.equals("HAVING") && !attributeType.equals("NONE"))  {
        
        if ((conceptName != null) && (!conceptName.equals(""))) {
            sql = helper.getStatement(TABLE_KEY, "SELECT_HAVING_PROPERTY_STMT_"+propSize);
        } else {
            sql = helper.getStatement(TABLE_KEY, "SELECT_HAVING_PROPERTY_WITHOUT_CONCEPT_STMT_"+propSize);
        }        
    } else if (selectType.equals("HAVING") && (attributeType.equals("NONE"))) {        
        //-- Same as the HAVING but only match the property type        
        if ((conceptName != null) && (!conceptName.equals(""))) {
            sql = helper.getStatement(TABLE_KEY, "SELECT_HAVING_PROPERTY_TYPE_STMT_"+propSize);            
        } else {
            sql = helper.getStatement(TABLE_KEY, "SELECT_HAVING_PROPERTY_TYPE_WITHOUT_CONCEPT_STMT_"+propSize);
        }
    }     
        
    return replaceVariables(sql, parameters); 
  } 

    
}
