package com.eltelor.dts.db.subset.expression.query;

import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.subset.expression.AssociationFilter;

import java.util.HashMap;

/** 
 *AssociationQueryBuilder builds the SELECT query based on the modifier of DTSFilter.
 *The request parameters are tokenized from DTSFilter and passed into the query
 *in AssociationQueryBuilder these parameters are placed in the select query.
 */
 
public class AssociationQueryBuilder extends QueryBuilder
{
    private static String TABLE_KEY = "SUBSET_DB";
    

  /*
   * Build select query based on the modifier attribute of given filter
   * @param helper GeneralDAO
   * @param filter, part of the logical expression
   * @param parameters that passed into SQL statement
   * @return select query
   */
  public static String buildSelectConStmt(GeneralDAO helper, 
                                          AssociationFilter filter, HashMap parameters) {

    String sql = "NO STATEMENT FOUND";
    String selectType = filter.getModifier();
    String attributeType = filter.getOperator();
    String conceptName = (String)parameters.get(CONCEPT_NAME_TAG);                          
    //-- Build the SQL statement type
    if (selectType.equals("HAVING") && !attributeType.equals("NONE"))  {
        if ((conceptName != null) && (!conceptName.equals(""))) {
            sql = helper.getStatement(TABLE_KEY,"SELECT_HAVING_ASSOCIATION_STMT");
        } else {
            sql = helper.getStatement(TABLE_KEY,"SELECT_HAVING_ASSOCIATION_WITHOUT_CONCEPT_STMT");
        }        
    } else if (selectType.equals("HAVING") && (attributeType.equals("NONE"))) {
        if ((conceptName != null) && (!conceptName.equals(""))) {
            sql = helper.getStatement(TABLE_KEY,"SELECT_HAVING_ASSOCIATION_TYPE_STMT");
        } else {
            sql = helper.getStatement(TABLE_KEY,"SELECT_HAVING_ASSOCIATION_TYPE_WITHOUT_CONCEPT_STMT");
        }
    }     
        
    return replaceVariables(sql, parameters); 
  } 

}
