/*
 * Defines no behaviour beyond DTSBaseTable: the public constructor is empty and the protected one
 * simply forwards the target connection, product, version config and options to it.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Creates DTS_CLASSIFY_MONITOR table
 */
public class TableDTS_CLASSIFY_MONITOR extends DTSBaseTable {

    protected TableDTS_CLASSIFY_MONITOR(Connection targetConn, String product, DBSystemConfig version, Map options) throws SQLException {
        super(targetConn, product, version, options);
    }

    
    public TableDTS_CLASSIFY_MONITOR() throws SQLException {}
    
}
