/*
 * Replaces the inherited table creation with a series of updates on the target connection, each
 * SQL text looked up from dao by table name and statement key. It drops and recreates the table's
 * sequence, on sql2k connections also runs the DTS_SEQUENCES drop and add statements, and finally
 * runs the role-group update only when the check query finds nothing.
 */
package com.eltelor.dts.db.admin.migrate.from32to33.table;

import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableDTS_COMPLETE_ROLE_CON extends DTSBaseTable {
    
    public TableDTS_COMPLETE_ROLE_CON() throws SQLException {}
    
    
    public void createTable(String tableName) throws SQLException {

        String dropSequence = dao.getStatement(tableName, "DROP_SEQUENCE");
        dao.dropSequence(targetConn, dropSequence);

        String createSequence = dao.getStatement(tableName, "CREATE_SEQUENCE");
        dao.executeUpdate(targetConn, createSequence);

        String connType = SQL.getConnType(targetConn);
        if (connType.equals("sql2k")) {
            dropSequence = dao.getStatement("DTS_SEQUENCES", "DROP_SEQUENCE1");
            dao.executeUpdate(targetConn, dropSequence);

            createSequence = dao.getStatement("DTS_SEQUENCES", "ADD_SEQUENCE1");
            dao.executeUpdate(targetConn, createSequence);	
        }

        // set the role group only when the check query returns no rows
        String checkForRoleGroup = dao.getStatement(tableName, "CHECK_ROLEGROUP");
        Statement checkStmt = targetConn.createStatement();
        try {
            ResultSet rs = checkStmt.executeQuery(checkForRoleGroup);
            boolean hasRows = false;
            // The loop serves only to set hasRows once at least one row exists; no column values
            // are read.
            while (rs.next()) {
                hasRows = true;
            }
            if (!hasRows) {
                String updateRoleGroup = dao.getStatement(tableName, "UPDATE_ROLEGROUP");
                dao.executeUpdate(targetConn, updateRoleGroup);
            }

        } finally {
            // Closing the statement also closes the result set opened from it, which is not closed
            // separately.
            if (checkStmt != null) checkStmt.close();
        }
    }
    
}
