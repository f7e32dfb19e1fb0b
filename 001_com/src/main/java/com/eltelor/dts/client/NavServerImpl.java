/*
 * Concrete NavServer that keeps the connection passed to its constructor for getServerConnection
 * and, at construction, registers the result DTD, forwarding a cache flag when given one.
 */
package com.eltelor.dts.client;

import com.eltelor.common.client.ServerConnection;

/** 
 * Implements the <code>NavServer</code> class.
 * @see NavServer
 */

class NavServerImpl 
	extends NavServer 	
{
	private ServerConnection srvr;

	protected NavServerImpl (ServerConnection s)
        throws DTSException
	
	{
		srvr = s;
		this.setDtdFile(com.eltelor.dts.dtd.DTD.class, "result.dtd");
	}

	protected NavServerImpl (ServerConnection s, boolean useCache)
        throws DTSException

    {
        srvr = s;
        this.setDtdFile(com.eltelor.dts.dtd.DTD.class, "result.dtd", useCache);
    }

	/**
	 * NavServer.createInstance rejects a null connection before constructing, so instances built
	 * through it return a non-null connection here.
	 */
	protected ServerConnection getServerConnection ()
	{
		return srvr;
	}
}
