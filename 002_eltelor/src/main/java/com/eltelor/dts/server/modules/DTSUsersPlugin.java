package com.eltelor.dts.server.modules;

import java.sql.Connection;

/**
 * Plugins for managing data in the DTS Users table should implement
 * this interface.
 */
public interface DTSUsersPlugin {

    /**
     * Initialize the DTS Users table in the terminology database with
     * any user id information specific to this plugin.  During
     * initialization of the DTS Users database, the plugin loader
     * calls this method for each plugin.  This method should assume
     * autocommit is set to true in the parameter connection.
     *
     * @param theConnection The JDBC connection to the DTS Users
     * database for which to initialize entries.
     */    
    public void initUserInfo(Connection theConnection);
}
