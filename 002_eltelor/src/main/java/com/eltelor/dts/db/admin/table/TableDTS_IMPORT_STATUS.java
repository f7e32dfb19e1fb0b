/*
 * Supplies a table class for DTS_IMPORT_STATUS that adds no behaviour to DTSBaseTable. The
 * protected constructor hands connection, table name, config and parameters to the superclass, and
 * the public one relies on DTSBaseTable's no-argument constructor.
 */
package com.eltelor.dts.db.admin.table;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * table class for DTS_IMPORT_STATUS
 */
public class TableDTS_IMPORT_STATUS extends DTSBaseTable {

    protected TableDTS_IMPORT_STATUS(Connection connection, String tableName,
             DBSystemConfig config, Map params) throws SQLException {

        super(connection, tableName, config, params);

    }

    public TableDTS_IMPORT_STATUS() throws SQLException {

    }


}
