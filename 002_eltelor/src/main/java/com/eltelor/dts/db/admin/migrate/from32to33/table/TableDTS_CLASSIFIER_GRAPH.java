/*
 * Adds no logic of its own, so its work comes entirely from DTSBaseTable; the protected
 * constructor forwards connection, product, version config and options unchanged.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Creates DTS_CLASSIFIER_GRAPH table
 */
public class TableDTS_CLASSIFIER_GRAPH extends DTSBaseTable {

    protected TableDTS_CLASSIFIER_GRAPH(Connection targetConn, String product, DBSystemConfig version, Map options) throws SQLException {
        super(targetConn, product, version, options);
    }

    
    public TableDTS_CLASSIFIER_GRAPH() throws SQLException {}
    
}
