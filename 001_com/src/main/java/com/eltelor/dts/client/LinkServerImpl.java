/*
 * A LinkServer bound to the ServerConnection passed in, which getServerConnection hands back. Both
 * constructors register result.dtd, located relative to the DTD class; the second also passes on
 * the query-type logging flag.
 */
package com.eltelor.dts.client;

import com.eltelor.common.client.ServerConnection;

public class LinkServerImpl extends LinkServer {

  private ServerConnection srvr;

  public LinkServerImpl(ServerConnection pSrvr) throws DTSException {
    srvr=pSrvr;
    setDtdFile(com.eltelor.dts.dtd.DTD.class,"result.dtd");
  } /* End LinkServerImpl( ServerConnection pSrvr ) */

  public LinkServerImpl(ServerConnection pSrvr, boolean pLogQueryType) throws DTSException {
    srvr=pSrvr;
    setDtdFile(com.eltelor.dts.dtd.DTD.class,"result.dtd",pLogQueryType);
  }  /* end LinkServerImpl( ServerConnection pSrvr , boolean pLogQueryType) */

 protected ServerConnection getServerConnection() {
    return srvr;
  }

}
