/*
 * Changes the table instead of building it, skipping the inherited creation: the ADD_PARENT_GID
 * statement runs first and ADD_PARENT_GID_FK second, both read from dao for the given table.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Modifies DTS_ROLE_TYPE table
 */
public class TableDTS_ROLE_TYPE extends DTSBaseTable {

    
    public TableDTS_ROLE_TYPE() throws SQLException {
    }

    public void createTable(String tableName) throws SQLException {

        // add parent_gid column
        String sql = dao.getStatement(tableName, "ADD_PARENT_GID");
        dao.executeUpdate(targetConn, sql);
        
        sql = dao.getStatement(tableName, "ADD_PARENT_GID_FK");
        dao.executeUpdate(targetConn, sql);

    }

}
