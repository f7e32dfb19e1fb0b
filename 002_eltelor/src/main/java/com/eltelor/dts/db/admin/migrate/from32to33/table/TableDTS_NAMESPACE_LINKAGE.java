/*
 * Contains nothing but constructors, leaving all behaviour to DTSBaseTable; the protected one
 * relays the connection, product, version config and options, and the public one is empty.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Creates DTS_NAMESPACE_LINKAGE
 */
public class TableDTS_NAMESPACE_LINKAGE extends DTSBaseTable {
    
    
    protected TableDTS_NAMESPACE_LINKAGE(Connection targetConn, String product, DBSystemConfig version, Map options) throws SQLException {
        super(targetConn, product, version, options);
    }

    
    public TableDTS_NAMESPACE_LINKAGE() throws SQLException {}
    
}
