/*
 * Holds only constructors, so everything it does comes from DTSBaseTable; the protected
 * constructor hands the target connection, product name, version config and options on untouched.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Creates DTS_CLASSIFY_EQ_ERROR table
 */
public class TableDTS_CLASSIFY_EQ_ERROR extends DTSBaseTable {

    protected TableDTS_CLASSIFY_EQ_ERROR(Connection targetConn, String product, DBSystemConfig version, Map options) throws SQLException {
        super(targetConn, product, version, options);
    }

    
    public TableDTS_CLASSIFY_EQ_ERROR() throws SQLException {}
    
}
