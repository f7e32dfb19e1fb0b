/*
 * Overrides table creation with two dao updates, both looked up for the given table: the namespace
 * type check is dropped and then added back, so its definition is replaced in place.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.SQLException;

public class TableDTS_NAMESPACE extends DTSBaseTable {
    
    
    public TableDTS_NAMESPACE() throws SQLException {}
    
    
    public void createTable(String tableName) throws SQLException {

        String sql = dao.getStatement(tableName, "DROP_NAMESPACE_TYPE_CHECK");
        dao.executeUpdate(targetConn, sql);

        sql = dao.getStatement(tableName, "ADD_NAMESPACE_TYPE_CHECK");
        dao.executeUpdate(targetConn, sql);

    }
    
}
