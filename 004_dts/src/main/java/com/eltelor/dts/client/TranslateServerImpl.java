/*
 * Concrete server bound to one ServerConnection, which it returns from getServerConnection; each
 * constructor registers "result.dtd" from a resource class that is loaded once and shared by all
 * instances.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;

/**
 * Query/Navigate DTS services implementation.
 *
 */
final class TranslateServerImpl extends TranslateServer {

    private ServerConnection srvr;

    TranslateServerImpl(ServerConnection srvr) throws DTSException {
        this.srvr = srvr;

        // dtdClass is loaded on the first construction and reused after that; a missing class
        // surfaces as a NoClassDefFoundError.
        this.setDtdFile(dtdClass == null ? (dtdClass = classForName("com.eltelor.dts.dtd.DTD")): dtdClass, "result.dtd"); 

    }

     TranslateServerImpl(ServerConnection srvr, boolean caching) throws DTSException {
        this.srvr = srvr;

        this.setDtdFile(dtdClass == null ? (dtdClass = classForName("com.eltelor.dts.dtd.DTD")): dtdClass, "result.dtd", caching);
     }

    
    protected final  ServerConnection getServerConnection() {
        return srvr;
    }

    static Class dtdClass;

    static Class classForName(String nm) {
        try {
            return Class.forName(nm);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
