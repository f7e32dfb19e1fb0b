/*
 * Ties the class queries to one ServerConnection, which getServerConnection hands back. Each
 * constructor points the instance at "result.dtd" within the DTD class, which is loaded on first
 * use and then cached.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * An implementation of the <code>ClassQueryServer</code> 
 * that runs its queries over a given <code>ServerConnection</code>.
 */
final class ClassQueryServerImpl extends ClassQueryServer {
	private ServerConnection srvr;
	
	ClassQueryServerImpl(ServerConnection conn) throws DTSException {
		srvr = conn;
		// The lookup runs only while the static dtdClass is null, so later instances reuse the
		// cached class.
		setDtdFile(dtdClass == null ? (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) : dtdClass, "result.dtd");
	}
	
	ClassQueryServerImpl(ServerConnection conn, boolean smooth) throws DTSException {
		srvr = conn;
		setDtdFile(dtdClass == null ? (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) : dtdClass, "result.dtd", smooth);
	}
	
	protected ServerConnection getServerConnection() {
		return srvr;
	}
	
    static Class classForName(String className) {
        try {
            return (Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked Error, so constructors need no extra throws
            // clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
	static Class dtdClass;
}
