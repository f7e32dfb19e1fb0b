/*
 * Concrete query built by DTSCommonQuery.createInstance; it passes the validation flag to the
 * parent constructor and keeps the connection that getServerConnection returns.
 */
package com.eltelor.dts.client.common;

import com.eltelor.apelonserver.client.ServerConnection;

final class DTSCommonQueryImpl extends DTSCommonQuery
{
    private ServerConnection srvr;
    
    DTSCommonQueryImpl (ServerConnection sc)
    {
        // Validation defaults to on, matching the parent's no-argument constructor.
        this(sc, true);
    }
    
    DTSCommonQueryImpl (ServerConnection sc, boolean isValidating)
    {
    	super(isValidating);
        srvr = sc;
    }
    
    /**
     * Get the server connection.
     * @return the server connection as a <code>ServerConnection</code>
     */
    protected ServerConnection getServerConnection()
    {
        return srvr;
    }
}
