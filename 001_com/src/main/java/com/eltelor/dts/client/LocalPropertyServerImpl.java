/*
 * Concrete local-property server that binds a ServerConnection and registers result.dtd; both
 * constructors resolve the DTD class once into a static cache, and getServerConnection exposes the
 * stored connection.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;

/** 
 * Issues queries on the server that pertain to local properties. 
 *
 */
class LocalPropertyServerImpl extends LocalPropertyServer {		
		
	private ServerConnection srvr = null;

	public LocalPropertyServerImpl(ServerConnection srvr) throws DTSException {				
		this.srvr = srvr;		
		// The first construction loads the DTD class and caches it in dtdClass; later instances
		// reuse it.
		setDtdFile((dtdClass != null)?dtdClass:(dtdClass = loadClass("com.eltelor.dts.dtd.DTD")), "result.dtd");
	}

	public LocalPropertyServerImpl(ServerConnection srvr, boolean hier) throws DTSException {				
		this.srvr = srvr;		
		setDtdFile((dtdClass != null)?dtdClass:(dtdClass = loadClass("com.eltelor.dts.dtd.DTD")), "result.dtd", hier);
	}



	static Class dtdClass = null;
	static Class loadClass(String name)
	{
		Class cls = null;
		try {
			cls = Class.forName(name);
		}
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		return cls;
	}


	protected ServerConnection getServerConnection() { return srvr; }
}
