/*
 * Creates the table through the inherited createTable and then inserts one row naming product dts
 * with version 3.3, using the table's INSERT statement from dao. The insert has to follow
 * creation, since it writes into that same table.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Update the ELTELOR_VERSION entry
 *
 */
public class TableELTELOR_VERSION extends DTSBaseTable {

    private static final String PRODUCT = "dts";

    protected TableELTELOR_VERSION(Connection targetConn, String product, DBSystemConfig version, Map options) throws SQLException {
        super(targetConn, product, version, options);
    }

    
    public TableELTELOR_VERSION() throws SQLException {}

    
    public void createTable(String tableName) throws SQLException {
        super.createTable(tableName);
        insertVersion(tableName);
    }


    private void insertVersion(String tableName) throws SQLException {
        String type = "3.3";
        String insertStatement = dao.getStatement(tableName, "INSERT");
        // The INSERT text must take two parameters, product first and version second, matching the
        // order they are bound below.
        PreparedStatement pstmt = targetConn.prepareStatement(insertStatement);
        try {
            pstmt.setString(1, PRODUCT);
            pstmt.setString(2, type);
            pstmt.executeUpdate();
            Categories.dataDb().info("\n*** Successfully set ELTELOR_VERSION to " + type);
        } finally {
            if (pstmt != null) pstmt.close();
        }
    }

}
