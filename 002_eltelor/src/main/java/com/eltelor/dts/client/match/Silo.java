package com.eltelor.dts.client.match;

import com.eltelor.apelonserver.client.ServerConnection;

import java.util.HashMap;

/**
 * A silo: an indexed term list of the match engine, searched by MatchQuery.
 * The older client's com.eltelor.dts.client.Silo (004_dts) is the same class; its members that
 * callers use are joined here: new Silo(connection) loads the ids and names of all silos.
 */
public class Silo {

    /**
     * The empty string remains for a Silo made by new Silo(connection).
     */
    private String name = "";
    private HashMap siloIdMap = new HashMap();

    /**
     * A silo of the server's silo set (see MatchQuery.getAllSilos).
     */
    Silo(String name) {
        this.name = name;
    }

    /**
     * Constructor retrieving the silo set information from the wrapper.
     * A failure to load is logged, not thrown; the map stays empty in that case.
     *
     * @param srvr the ServerConnection to the DTS that is to be used
     * for server requests.
     */
    public Silo(ServerConnection srvr) {
        siloIdMap = MatchQuery.createInstance(srvr).getIdMap();
    }

   /**
    * Returns the name of this silo.
    *
    * @return the name of this silo.
    */
    public String getName() {
        return this.name;
    }

   /**
    * Returns a HashMap of the ids and names of the silos for this wrapper.
    *
    * @return the HashMap of the ids and names of the silos for this wrapper.
    */
    public HashMap getIdMap() {
        // Returns the live map, so changes made by callers are visible to this Silo.
        return siloIdMap;
    }
}
