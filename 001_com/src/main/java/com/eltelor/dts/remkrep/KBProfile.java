package com.eltelor.dts.remkrep;

import java.util.Vector;

/** a profile consisting of a number of service profiles */

public class KBProfile {
  private Vector connectionEntries; 
  /** constructor 
    * @param sname the name of the server
    * @param port the port number of the server */
  public KBProfile (String sname, int  port) {
    // After construction the profile always holds at least this one entry.
    Connection aConnectionEntry = new Connection( sname, port);
    connectionEntries = new Vector();
    connectionEntries.addElement(aConnectionEntry);
  }

  /** add a connection entry to this profile 
    * @param sname the name of the server
    * @param port the port number of the server */
  public void addConnectionEntry (String sname, int port) {
    Connection aConnectionEntry = new Connection(sname, port);
    // Entries keep insertion order, and duplicates are not rejected.
    connectionEntries.addElement(aConnectionEntry);
  }

  /** @return the list of the connection entries */
  public  Vector getConnectionEntries () {
    // Returns the internal Vector itself, so additions or removals by callers change this profile.
    return connectionEntries;
  }
}
