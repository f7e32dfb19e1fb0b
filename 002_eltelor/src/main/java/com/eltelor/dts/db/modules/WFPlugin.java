package com.eltelor.dts.db.modules;

import com.eltelor.dts.server.DTSPermission;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work flow extension told of concept and term updates; WFPluginFactory makes
 * the one the server configuration names.
 */
public interface WFPlugin {

    /**
     * Sets the database handle the plugin works with.
     */
    public void initialize(Connection conn) throws SQLException;

    /**
     * Handles a database update for a concept and its cookie.
     */
    public void update(int conceptID, int cookieID, String cookie, char vState, char cState)
            throws SQLException;

    /**
     * Handles a database update for a concept made with the given permission.
     */
    public void update(int conceptID, int cookieID, DTSPermission p, char vState, char cState)
            throws SQLException;

    /**
     * Releases what the plugin holds.
     */
    public void destory() throws SQLException;
}
