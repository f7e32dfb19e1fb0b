package com.eltelor.dts.remkrep;

/** a class for connection info */

public class Connection {
  /** the name of the server */
  public  String _sname;
  /** the port number of the server */
  public  	int _port;

  /**
   * Stored as given; the port range is not checked.
   */
  public Connection (String sname, int port) {
    _sname = sname;
    _port = port;
  }
}
