/*
 * Concrete query built by OntylogExtConceptQuery.createInstance; it stores the given connection
 * and returns it from getServerConnection.
 */
package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;

final class OntylogExtConceptQueryImpl extends OntylogExtConceptQuery {

	// connection
	private ServerConnection srvr;

    OntylogExtConceptQueryImpl(ServerConnection sc){
		// Without an explicit flag, validation is turned on.
		this(sc, true);
	}

    OntylogExtConceptQueryImpl(ServerConnection sc, boolean isValidating)
    {
		super(sc, isValidating);
		srvr = sc;
	}

	protected ServerConnection getServerConnection()
	{
		return srvr;
	}
}
