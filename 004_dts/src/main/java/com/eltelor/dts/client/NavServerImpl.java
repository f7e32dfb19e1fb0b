/*
 * Ties a NavServer to a single ServerConnection, kept for getServerConnection; both constructors
 * register result.dtd with the DTD class, and the second also forwards the messageLogging flag.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;

final class NavServerImpl extends NavServer {
	private ServerConnection srvr;

	NavServerImpl(ServerConnection srvr) throws DTSException {
		this.srvr = srvr;
		// Only the first construction loads the class by name; dtdClass then holds it for later
		// instances.
		setDtdFile((dtdClass == null ? dtdClass = loadClass("com.eltelor.dts.dtd.DTD") : dtdClass), "result.dtd");
	}

	NavServerImpl(ServerConnection srvr, boolean messageLogging) throws DTSException {
		this.srvr = srvr;
		setDtdFile(
			(dtdClass == null ? dtdClass = loadClass("com.eltelor.dts.dtd.DTD") : dtdClass),
			"result.dtd",
			messageLogging);
	}

	protected ServerConnection getServerConnection() {
		return srvr;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class dtdClass;

}
