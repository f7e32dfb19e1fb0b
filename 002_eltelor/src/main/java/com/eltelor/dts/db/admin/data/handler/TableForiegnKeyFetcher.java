/*
 * Lists the foreign keys in other tables that point at a given table, returned as a Vector whose
 * element 0 holds the column headers and whose later elements each hold one row of string values.
 * The caller passes in the JDBC connection, calls fetchForiegnKeys once or more, then calls
 * cleanup. The first fetch picks one query for the connection's type (three are supported) and
 * prepares it once. Later calls reuse that statement and the same header list.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class TableForiegnKeyFetcher {
    /**
     * Header names gathered from result columns. The list lives for the whole object and only
     * grows with names not yet seen, and the same object is put at index 0 of every returned
     * Vector.
     */
    private Vector colHeaders = new Vector ();
    private Connection conn = null;
    private String defaultQuery = "";
    private PreparedStatement ps = null;

    public TableForiegnKeyFetcher (Connection conn) {
        this.conn = conn;
    }

    /**
     * Finds 'R' (referential) constraints owned alongside the given table whose R_CONSTRAINT_NAME
     * points at that table's primary or unique key. It returns the referencing table, constraint
     * name, status and column. The table name is matched through upper(), so mixed-case input
     * still matches.
     */
    private String oracleQuery = "SELECT CON1.TABLE_NAME, " +
        "CON1.CONSTRAINT_NAME, " +
        "CON1.STATUS, " +
        "COL.COLUMN_NAME " +
        "FROM USER_CONSTRAINTS CON, " +
        "USER_CONS_COLUMNS COL, " +
        "USER_CONSTRAINTS CON1 " +
        "WHERE  CON.TABLE_NAME = upper(?) " +
        "AND    ((CON.CONSTRAINT_TYPE = 'P') OR (CON.CONSTRAINT_TYPE = 'U')) " +
        "AND    COL.TABLE_NAME = CON1.TABLE_NAME " +
        "AND    COL.CONSTRAINT_NAME = CON1.CONSTRAINT_NAME " +
        "AND    CON1.OWNER = CON.OWNER " +
        "AND    CON1.R_CONSTRAINT_NAME = CON.CONSTRAINT_NAME " +
        "AND    CON1.CONSTRAINT_TYPE = 'R' " +
        "GROUP BY  CON1.TABLE_NAME, " +
        "CON1.CONSTRAINT_NAME, " +
        "CON1.DELETE_RULE, " +
        "CON1.STATUS, " +
        "CON.TABLE_NAME, " +
        "CON.CONSTRAINT_NAME, " +
        "COL.POSITION, " +
        "COL.COLUMN_NAME " +
        "ORDER BY CON.TABLE_NAME ";

    /**
     * SQL Server's sp_fkeys, given the primary key table, lists the foreign keys that reference
     * it.
     */
    private String sql2kQuery = "EXEC sp_fkeys @pktable_name = ?";


    /**
     * Aliases give the result the same column names that sp_fkeys returns (FKTABLE_NAME,
     * FKCOLUMN_NAME, FK_NAME, DELETE_RULE). It joins each foreign key definition to the referenced
     * table, the property it uses and the table that declares it.
     */
    private String cacheQuery = "SELECT cc1.sqlTableName AS \"FKTABLE_NAME\", cp.sqlFieldName AS \"FKCOLUMN_NAME\", fkd.sqlName AS \"FK_NAME\", fkd.onDelete AS \"DELETE_RULE\" " +
        "FROM %Dictionary.CompiledClass cc, %Dictionary.ForeignKeyDefinition fkd, " + //fk def
        "%Dictionary.CompiledProperty cp, " + //field
        "%Dictionary.CompiledClass cc1 " + //table
        "WHERE fkd.ReferencedClass = cc.id " +
        "AND UPPER(cc.sqlTableName) = UPPER(?) " +
        "AND cp.parent = fkd.parent " +
        "AND cp.name = fkd.properties " +
        "AND fkd.parent = cc1.id";

    /**
     * initPS must run first because fetchTableForeignFeys binds and runs the prepared statement
     * without checking it.
     */
    public Vector fetchForiegnKeys (String tableName) throws SQLException {
        initPS ();
        return fetchTableForeignFeys (tableName);
    }

    /**
     * Closes only the statement. The connection was passed in by the caller and stays open.
     */
    public void cleanup () throws SQLException {
        if (ps != null) {
            ps.close ();
        }
    }

    /**
     * Copies every column of every row as a string and logs each value. For example, on Oracle two
     * foreign keys into the table give a Vector of size 3: the headers (TABLE_NAME,
     * CONSTRAINT_NAME, STATUS, COLUMN_NAME), then row 1, then row 2. When no rows come back on the
     * first call, the result holds only an empty header list.
     */
    private Vector fetchTableForeignFeys (String tableName) throws SQLException {
        String colName = null;
        String colValue = null;
        ResultSetMetaData rsmd = null;
        int colCount = 0;
        ResultSet rs = null;
        Vector v = null;
        Vector vec = new Vector (512);


        try {
            try {
                Categories.dataDb ().debug (new StringBuffer ().append ("Getting foriegn keys for : \n").append (tableName).toString ());
                ps.setString (1, tableName);
                rs = ps.executeQuery ();
                rsmd = rs.getMetaData ();
                colCount = rsmd.getColumnCount ();


                while (rs.next ()) {
                    v = new Vector (10);


                    for (int t = 0; t < colCount; t++) {
                        // JDBC columns are numbered from 1, hence t + 1.
                        colName = rsmd.getColumnName (t + 1);
                        colValue = rs.getString (t + 1);

                        if (!colHeaders.contains (colName)) {
                            colHeaders.add (colName);
                        }

                        Categories.dataDb ().debug (new StringBuffer ()
                            .append ("\tfk: ")
                            .append (colName)
                            .append (":")
                            .append (colValue)
                            .toString ());
                        v.add (colValue);
                    }

                    Categories.dataDb ().debug ("------");
                    vec.add (v);
                    v = null;
                }
            }
            catch (SQLException se) {
                // The message is printed, then the exception is rethrown, so the caller still sees
                // the failure. The finally block closes the result set on either path.
                System.out.println (se.getMessage ());
                throw se;
            }
        }
        finally {
            if (rs != null) {
                rs.close ();
            }
        }

        // the first element holds the column headers
        vec.add (0, colHeaders);
        return vec;
    }


    private Vector fetchSQL2KForeignFeys (String tableName) throws SQLException {
        String colName = null;
        String colValue = null;
        ResultSetMetaData rsmd = null;
        int colCount = 0;
        ResultSet rs = null;
        Vector v = null;
        Vector vec = new Vector (512);


        try {
            try {
                ps.setString (1, tableName);
                rs = ps.executeQuery ();
                rsmd = rs.getMetaData ();
                colCount = rsmd.getColumnCount ();


                while (rs.next ()) {
                    v = new Vector (10);


                    for (int t = 0; t < colCount; t++) {
                        colName = rsmd.getColumnName (t + 1);
                        colValue = rs.getString (t + 1);


                        // Only these four names go into the headers, yet every column value is
                        // still added to the row. Row positions therefore follow the result set's
                        // columns, not the header list.
                        if (colName.toUpperCase ().equalsIgnoreCase ("FKTABLE_NAME") ||
                            colName.toUpperCase ().equalsIgnoreCase ("FKCOLUMN_NAME") ||
                            colName.toUpperCase ().equalsIgnoreCase ("FK_NAME") ||
                            colName.toUpperCase ().equalsIgnoreCase ("DELETE_RULE")) {
                            if (!colHeaders.contains (colName)) {
                                colHeaders.add (colName);
                            }
                        }
                        v.add (colValue);
                    }
                    vec.add (v);
                    v = null;
                }
            }
            catch (SQLException se) {
                System.out.println (se.getMessage ());
                throw se;
            }
        }
        finally {
            if (rs != null) {
                rs.close ();
            }
        }

        // the first element holds the column headers
        vec.add (0, colHeaders);
        return vec;
    }

    private void initPS () throws SQLException {

        // The statement is prepared once, so the query chosen here stays fixed for this object's
        // lifetime.
        if (ps == null) {
            String connType = SQL.getConnType (conn);

            if (connType.equalsIgnoreCase ("oracle")) {
                defaultQuery = oracleQuery;
            }
            else if (connType.equalsIgnoreCase ("sql2k")) {
                defaultQuery = sql2kQuery;
            }
            else if (connType.equalsIgnoreCase ("cache")) {
                defaultQuery = cacheQuery;
            }
            else {
                // Any other connection type stops the fetch before a statement is prepared, so ps
                // stays null.
                throw new UnsupportedOperationException ("Connection Type " + connType + " is not supported.");
            }

            Categories.dataDb ().debug (new StringBuffer ().append ("Executing SQL : \n").append (defaultQuery).toString ());
            ps = conn.prepareStatement (defaultQuery);
        }
    }
}
