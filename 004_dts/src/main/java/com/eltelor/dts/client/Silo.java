package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * The Silo class is a helper class to retrieve a single silo id / silo name from the wrapper.
 *
 */
public class Silo {

    /**
     * These defaults, -1 and the empty string, remain when the lookup is skipped or fails.
     */
    private int id = -1;
    private String name = "";
    private HashMap siloNameMap = new HashMap();
    private HashMap siloIdMap = new HashMap();
    private MatchServer matchServer;
    
    /**
     * Constructor retrieving the silo set information from the wrapper.
     *
     * @param srvr the ServerConnection to the DTS that is to be used
     * for server requests. See {@link DTSClient#createServerConnection}
     * for information on creating a ServerConnection.
     */
    public Silo(ServerConnection srvr) {
        // A DTSException during loading is logged, not thrown; the maps stay empty in that case.
        setSearchServer(srvr);
        if (matchServer == null) {
            return;
        }
        try {
            loadSiloSet(matchServer.siloSets());
        } catch (DTSException dte) {
            Categories.dataClient().error("Couldn't load silo set");
            Categories.dataClient().error(dte.toString());
        }
    }
    
    /**
     * Constructor retrieving silo information from the wrapper given a name.
     *
     * @param name the name of the silo
     * @param srvr the ServerConnection to the DTS that is to be used
     * for server requests. See {@link DTSClient#createServerConnection}
     * for information on creating a ServerConnection.
     */
    public Silo(String name, ServerConnection srvr) {
        // Id 0 counts as "no id", so only the name selects the silo.
        this(name, 0, srvr);    
    }
    
    /**
     * Constructor retrieving silo information from the wrapper given an id.
     *
     * @param id the id of the silo
     * @param srvr the ServerConnection to the DTS that is to be used
     * for server requests. See {@link DTSClient#createServerConnection}
     * for information on creating a ServerConnection.
     */
    public Silo(int id, ServerConnection srvr) {
        // A null name leaves the id as the only key.
        this(null, id, srvr);
    }
    
    /**
     * Constructor retrieving silo information from the wrapper given an id / name.
     *
     * @param name the name of the silo
     * @param id the id of the silo
     * @param srvr the ServerConnection to the DTS that is to be used
     * for server requests. See {@link DTSClient#createServerConnection}
     * for information on creating a ServerConnection.
     */
    public Silo(String name, int id, ServerConnection srvr) {
        setSearchServer(srvr);
        if (matchServer == null) {
            return;
        }
        try {
            // At least a non-null name or a positive id is required; otherwise the field lookup is
            // skipped and only the silo set is loaded.
            if ((null == name) && (id <= 0)) {
                Categories.dataClient().error("Constructor called " +
                                                "without valid name or id.");        
                
            } else {
                // The id is sent as text, so a name-only lookup sends "0".
                loadFields(matchServer.siloQuery(name, String.valueOf(id)));
            }
        } catch (DTSException e) {
            Categories.dataClient().error(e.toString());
        }
        // The silo set loads whether or not the field lookup succeeded.
        try {
            loadSiloSet(matchServer.siloSets());
        } catch (DTSException dte) {
            Categories.dataClient().error("Couldn't load silo set");
            Categories.dataClient().error(dte.toString());
        }
    }
    
    private void loadFields(Document document) {        
        Element e = document.getDocumentElement();
        // The root tag is compared after trim and lower-casing; any other root leaves the id and
        // name unchanged.
        if (e.getTagName().trim().toLowerCase().equals("silo")) {
            NodeList children = e.getChildNodes().item(0).getChildNodes();
            // The name is lower-cased, while names from loadSiloSet keep their case.
            setName(children.item(0).getFirstChild().getNodeValue().toLowerCase());
            // A non-numeric id throws NumberFormatException, which the DTSException clause does
            // not catch.
            setId(Integer.parseInt(children.item(1).getFirstChild().getNodeValue()));
        }
    }
    
    private void loadSiloSet(Document document) {
        Element e = document.getDocumentElement();
        if (e.getTagName().trim().toLowerCase().equals("silo_sets")) {            
            // Entries are read from the document's first child; each entry holds the id in its
            // first child and the name in the last child of its second.
            NodeList childNodes = 
                document.getChildNodes().item(0).getChildNodes();
            int nElems = childNodes.getLength();
            
            for (int i = 0; i <  nElems; i++) {
                NodeList node = childNodes.item(i).getChildNodes();
                String idString = node.item(0).getFirstChild().getNodeValue();
                String nameString =
                    node.item(1).getLastChild().getNodeValue();
                // If a name or id appears twice, the later entry overwrites the earlier one in
                // each map.
                siloNameMap.put(nameString, idString);
                siloIdMap.put(idString, nameString);
            }
        }
    }
    
    /**
     * A DTSException leaves matchServer null.
     */
    private void setSearchServer(ServerConnection srvr) {
        try {
            matchServer = MatchServer.createInstance(srvr);
        } catch (DTSException dte) {
            Categories.dataClient().error("Couldn't create match server");
            Categories.dataClient().error(dte.toString());
        }
    }
    
   /**
    * Sets the id of this silo.
    *
    * @param id The id of this silo.
    */
    private void setId(int id) {
        this.id = id;
    }
    
   /**
    * Returns the id of this silo.
    *
    * @return the id of this silo.
    */
    public int getId() {
        return this.id;
    }

   /**
    * Sets the name of this silo.
    *
    * @param name The name of this silo.
    */
    private void setName(String name) {
        this.name = name;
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

   /**
    * Returns a HashMap of the names and ids of the silos for this wrapper.
    *
    * @return the HashMap of the names and ids of the silos for this wrapper.
    */
    public HashMap getNameMap() {
        return siloNameMap;
    }
    
    
}
