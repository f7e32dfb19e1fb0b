/*
 * Table class that inherits everything from DTSBaseTable except table creation, which goes through
 * createTableWithSequence.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class TableDTS_SUBSET_HIERARCHY extends DTSBaseTable {
    /**
     * Passes the connection, table name, config and map unchanged to the base constructor.
     */
    protected TableDTS_SUBSET_HIERARCHY(Connection connection, String tableName, DBSystemConfig dbc, Map iacInfo) throws SQLException {
	super(connection, tableName, dbc, iacInfo);
    }
    public TableDTS_SUBSET_HIERARCHY() throws SQLException
    {

    }
    public void createTable(String table) throws SQLException
    {
        createTableWithSequence(table);
    }
}
