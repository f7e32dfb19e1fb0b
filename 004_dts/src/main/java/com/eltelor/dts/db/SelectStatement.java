package com.eltelor.dts.db;

/**
 * Class used to create a a database query statement.  User of this API needs
 * to know that no effort is made to validate the requests structure.
 * Fully qualified expressions are the responsibility of the client code.
 * This class only joins limited pieces of statements together.
 * No validation is performed.
 */
public class SelectStatement {
    // data elements
    protected boolean fIsDistinct;
    /**
     * Null WHERE and ORDER BY values are read as absent. Selected and source data have no such
     * default and are appended as given.
     */
    protected String fSelectedData;
    protected String fSourceData;
    protected String fOrderByExpr;
    protected String fWhereExpression;


    /**
     * Constructor with minimum data required for a select statement.
     */
    public SelectStatement(String selectData,
                           String sourceTable) {
        setSelectedData(selectData);
        setSourceData(sourceTable);
    } // constructor

    /**
     * Constructor designed to handle subselects.
     */
    public SelectStatement(String selectData,
                           SelectStatement sourceTable,
                           String aWhereExpr) {
        // The inner query is wrapped in parentheses and used as the FROM source. Unlike the
        // three-string constructor, the third argument here is a WHERE expression, not an ORDER
        // BY.
        this(selectData,
             new StringBuffer().append("( ").append(sourceTable.queryString())
                     .append(" )").toString());
        setWhereExpression(aWhereExpr);

    } // constructor

    /**
     * Construct a statement with an orderBy expression.
     */
    public SelectStatement(String selectData,
                           String sourceTable,
                           String orderByExpr) {
        // The third string is the ORDER BY expression. A WHERE expression needs the four-string
        // form or setWhereExpression.
        this(selectData, sourceTable);
        setOrderByExpr(orderByExpr);
    } // constructor

    /**
     * Constructor with expanded parameters on which data to select,
     * where to qery from.
     */
    public SelectStatement(boolean isDistinct,
                           String selectedData,
                           String sourceData,
                           String whereExpression) {
        this(selectedData, sourceData);
        setWhereExpression(whereExpression);
        setIsDistinct(isDistinct);
    } // constructor

    /**
     * Constructor handling a distinct designation.
     */
    public SelectStatement(boolean isDistinct,
                           String selectData,
                           String sourceData,
                           String whereExpression,
                           String orderByExpr) {
        // This delegates to the four-string constructor, so the argument order is select, source,
        // where, order by.
        this(selectData, sourceData, whereExpression, orderByExpr);
        setIsDistinct(isDistinct);
    } // constructor

    /**
     * Expanded standard constructor to handle statements with an orderBy
     * expresion.
     */
    public SelectStatement(String selectData,
                           String sourceData,
                           String whereExpression,
                           String orderByExpr) {
        this(selectData, sourceData, orderByExpr);
        setWhereExpression(whereExpression);
    } // constructor


    /**
     * queryString omits WHERE and ORDER BY whenever the expression equals this value.
     * whereExpression() and orderByExpr() substitute it for null.
     */
    protected String emptyExprFlag() {
        return "";
    }


    /**
     * The requested select
     * SQL expression is returned.
     */
    public String queryString() {
        // Clauses follow SQL order: SELECT [DISTINCT] data FROM source [WHERE expr] [ORDER BY
        // expr]. For example, new SelectStatement("a", "t", "x = ?", "a") gives "SELECT a FROM t
        // WHERE x = ? ORDER BY a".
        String ret = "SELECT ";
        if (isDistinct()) {
            ret = new StringBuffer().append(ret).append("DISTINCT ").toString();
        }

        ret =
                new StringBuffer().append(ret).append(selectedData())
                        .append(" FROM ").append(sourceData()).toString();

        if (!whereExpression().equals(emptyExprFlag()))
            ret =
                    new StringBuffer().append(ret).append(" WHERE ")
                            .append(whereExpression()).toString();


        if (!orderByExpr().equals(emptyExprFlag()))
            ret =
                    new StringBuffer().append(ret).append(" ORDER BY ")
                            .append(orderByExpr()).toString();

        return ret;
    } // method


    /**
     * Access method indicating whether this particular statement is distinct or not.
     */
    protected boolean isDistinct() {
        return fIsDistinct;
    } // method

    /**
     * Accessor for the fIsDistinct flag data
     */
    protected void setIsDistinct(boolean val) {
        fIsDistinct = val;
    } // method

    /**
     * Accessor for the selected data
     */
    protected String selectedData() {
        return fSelectedData;
    } // method

    /**
     * Accessor for the selected data
     */
    protected void setSelectedData(String val) {
        fSelectedData = val;
    } // method

    /**
     * Accessor for the table to select from
     */
    protected String sourceData() {
        return fSourceData;
    } // method

    /**
     * Accessor for the table to select from
     */
    protected void setSourceData(String val) {
        fSourceData = val;
    } // method

    /**
     * Accessor for the SQL WHERE expr
     */
    protected String whereExpression() {
        // A null field is replaced with the flag on first read, so later reads and comparisons see
        // a non-null value.
        if (fWhereExpression == null)
            fWhereExpression = emptyExprFlag();
        return fWhereExpression;
    } // method

    /**
     * when the associated SQL statement includes a WHERE clause, this method allows
     * user interface to create a complete approved SQL expression to place between
     * the WHERE and any other key word associated with the statement.  Otherwise user
     * does not need to call method, and the method has no impact on object being populated.
     *
     * @param expr <I>WHERE_clause</I>:= WHERE_clause <I>WHERE</I> <I>sql_expr</I> <BR>
     *             <I>SQL_expr</I> defined by SQL API supported by project, client application, implementing persistence solution
     */
    public void setWhereExpression(String expr) {
        fWhereExpression = expr;
    } // method

    /**
     * Accessor method
     */
    protected String orderByExpr() {
        // This follows the same null-to-flag rule as whereExpression().
        if (fOrderByExpr == null)
            fOrderByExpr = emptyExprFlag();
        return fOrderByExpr;
    } // method

    /**
     * Accessor for the SQL orderBy expr
     */
    public void setOrderByExpr(String expr) {
        fOrderByExpr = expr;
    } // method

} // class
