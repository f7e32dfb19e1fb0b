/*
 * Skips the inherited creation and runs just the ADD_PARENT_GID statement from dao for the given
 * table; unlike the main role-type class it adds no foreign-key statement.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

/**
 * Modifies DTS_ROLE_TYPE_ARCHIVE table
 */
public class TableDTS_ROLE_TYPE_ARCHIVE extends DTSBaseTable {

    
    public TableDTS_ROLE_TYPE_ARCHIVE() throws SQLException {
    }

    public void createTable(String tableName) throws SQLException {

        // add parent_gid column
        String sql = dao.getStatement(tableName, "ADD_PARENT_GID");
        dao.executeUpdate(targetConn, sql);
        

    }

}
