package com.eltelor.dts.client;

import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;

/** Implementation of {@link SearchServer} over a
	{@link ServerConnection}. */
class SearchServerImpl extends SearchServer {

	/**
	 * The connection this server runs on, set once by the constructor and returned by
	 * getServerConnection.
	 */
	private ServerConnection srvr;
	
	/** Create a new SearchServer over the given ServerConnection. */
	public SearchServerImpl(ServerConnection srvr) throws DTSException {
		// No null check here; SearchServer.createInstance rejects a null connection first.
		this.srvr = srvr;
		setDtdFile(com.eltelor.dts.dtd.DTD.class, "result.dtd");
	}

	/** Create a new SearchServer over the given ServerConnection. */
	public SearchServerImpl(ServerConnection srvr, boolean reuseParser) throws DTSException {
		this.srvr = srvr;
		// The reuseParser flag is passed through to setDtdFile for parsing result.dtd responses.
		setDtdFile(com.eltelor.dts.dtd.DTD.class, "result.dtd", reuseParser);
	}

	protected ServerConnection getServerConnection() { return srvr; }
}
