package com.eltelor.dts.db.modules;

import com.eltelor.dts.server.DTSPermission;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides null-implementation of WFPlugin interface.
 */

public class WFPluginNullImpl implements WFPlugin {

    /**
     * currently ignored; use to set any additional database handles you need
     */
    public void initialize(Connection conn) throws SQLException{ return; }

    /**
     * handle a database update for a concept and its cookie.
     *
     * @param conceptID  conceptid
     * @param cookieID  cookieid
     * @param cookie  cookie
     * @param vState vState
     * @param cState cState
     *
     *  @throws java.sql.SQLException
     */
    public void update(int conceptID, int cookieID, String cookie, char vState, char cState)
            throws SQLException{ return; }
    /**
    * handle a database update for a concept and its cookie.
     *
     * @param conceptID  conceptid
     * @param cookieID  cookieid
     * @param p  perm
     * @param vState vState
     * @param cState cState
     *
    *  @throws java.sql.SQLException
    */
    public void update(int conceptID, int cookieID, DTSPermission p, char vState, char cState)
            throws SQLException{ return; }


    /**
      * destroy method - you can undeclare/close any objects here
      *
      * @throws java.sql.SQLException
      */
    public void destory()
        throws SQLException { return; }

}
