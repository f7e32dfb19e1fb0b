/*
 * Overrides table creation without calling the base version: it runs the table's CHECK_ROLEGROUP
 * query and, when that returns nothing, runs UPDATE_ROLEGROUP through dao on the same connection.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableDTS_COMPLETE_ROLE_CON_ARCHIVE extends DTSBaseTable {
    
    public TableDTS_COMPLETE_ROLE_CON_ARCHIVE() throws SQLException {}
    
    
    public void createTable(String tableName) throws SQLException {

        // set the role group only when the check query returns no rows
        String checkForRoleGroup = dao.getStatement(tableName, "CHECK_ROLEGROUP");
        Statement checkStmt = targetConn.createStatement();
        try {
            ResultSet rs = checkStmt.executeQuery(checkForRoleGroup);
            boolean hasRows = false;
            // The loop only flips hasRows to true when any row comes back; row contents are never
            // looked at.
            while (rs.next()) {
                hasRows = true;
            }
            if (!hasRows) {
                String updateRoleGroup = dao.getStatement(tableName, "UPDATE_ROLEGROUP");
                dao.executeUpdate(targetConn, updateRoleGroup);
            }

        } finally {
            // Closing the statement releases its result set as well.
            if (checkStmt != null) checkStmt.close();
        }
    }
    
}
