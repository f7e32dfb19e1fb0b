/*
 * Concrete SearchServer that stores the given connection, returned by getServerConnection, and on
 * construction points the BasicQuery DTD lookup at "result.dtd", found through a DTD class loaded
 * once and cached in a static field for all instances.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;

final class SearchServerImpl extends SearchServer {

    private ServerConnection srvr;

    SearchServerImpl(ServerConnection srvr) throws DTSException {
        this.srvr = srvr;
        ((BasicQuery) this).setDtdFile(dtdClass == null ? 
                   (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) :
                   dtdClass, 
                   "result.dtd");
    }

    /**
     * Same as the one-argument constructor, except that loggingFlag is also passed to setDtdFile.
     */
    SearchServerImpl(ServerConnection srvr, boolean loggingFlag) 
    throws DTSException {
        this.srvr = srvr;
        ((BasicQuery) this).setDtdFile(dtdClass == null ? 
                   (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) :
                   dtdClass, 
                   "result.dtd",
                   loggingFlag);
    }

    protected ServerConnection getServerConnection() {
        return srvr;
    }

    /**************************/
    /*     class support      */
    /**************************/
    static Class dtdClass;
    static Class classForName(String cn) {
	try {
	    return Class.forName(cn);
	} 
	catch (ClassNotFoundException x) {
	    // A missing class surfaces as an unchecked Error, not a DTSException.
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }
}
