package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;

/**
 * A <code>LinkServer</code> is accessed on the client side to access the 
 * server side functionality of links.
 */
final class LinkServerImpl extends LinkServer {
    
  /** 
   * The connection to the server.
   */
  private ServerConnection srvr = null;
  
  /**
   * Constructs a <code>LinkServer</code> based on a connection.
   *
   * @param srvr The <code>ServerConnection</code> object.
   * @exception DTSException 
   *      if a problem occurs setting up the DTD
   */
  LinkServerImpl (ServerConnection srvr) throws DTSException {
    super();
    // The connection is stored first. The DTD is then located through the com.eltelor.dts.dtd.DTD
    // class, which is looked up once and cached in dtdClass.
    this.srvr = srvr;
    ((BasicQuery) this).setDtdFile((dtdClass == null? (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) : dtdClass), "result.dtd");
  }
  
  /**
   * Constructs a <code>LinkServer</code> based on a connection.
   *
   * @param srvr The <code>ServerConnection</code> object.
   * @param DtdValidate whether results are validated against the DTD
   * @exception DTSException 
   *      if a problem occurs setting up the DTD
   */
  LinkServerImpl (ServerConnection srvr, boolean DtdValidate) throws DTSException {
    super();
    // Same as the one-argument constructor, except that DtdValidate is passed on to choose whether
    // results are validated against result.dtd.
    this.srvr = srvr;
    ((BasicQuery) this).setDtdFile((dtdClass == null? (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) : dtdClass), "result.dtd", DtdValidate);
  }
  
  /** 
   * Returns the connection object for this LinkServerImpl.
   *
   * @return The server connection object.
   */
  protected ServerConnection getServerConnection () {
    return srvr;
  }

  /**
   *  Cached class object used to locate the DTD resource.
   */
static Class dtdClass;
  /**
   *   Shortcut for handling the exception required to use Class.forName
   *
   *@param  s  The fully qualified name of the class
   *@return    The class object
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      // Turns the checked exception into an Error, so the constructors can call this without a try
      // block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
