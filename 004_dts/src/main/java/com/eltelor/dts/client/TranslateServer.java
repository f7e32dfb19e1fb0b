/*
 * Looks up concepts by code and translates codes between coding systems by building lookupCode and
 * translateCode XML requests, sending them through executeQuery and parsing the replies into
 * Concept or String arrays. Each operation comes as a direct form, chosen by passing false, and a
 * cached form that probes a registry of LRU tables before delegating to the direct form on a miss.
 * The registry is created with its shared "defaultCache" table by createInstance, grown by the
 * setCache overloads and emptied by deleteCache; each cached form derives its table key the same
 * way the matching setCache does. When no dedicated table exists, genKey builds a composite key
 * for the default table.
 */
package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.util.cache.LruCache;
import com.eltelor.common.xml.XML;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Query/Navigate DTS services interface.
 *
 */
public abstract class TranslateServer extends ConceptServer {

    /**
     * Capacity of the shared default LRU table that both createInstance methods register under
     * "defaultCache".
     */
    private static int DEFAULT_CACHE_SIZE = 1000;

    /**
     * Registry of LRU tables. Keys come in several kinds: a plain coding-system name from
     * setCache(String,int), a Long mixing coding-system and descriptor hashes, a "<h1><h2>" string
     * for a translation pair, and "defaultCache". Each lookup form probes only its own key kind
     * and otherwise falls back to the default table.
     */
    private Hashtable systemnames;

    /**
     * Return concepts of the specified coding system which have an attribute "Code" equal to "code".
     *
     * @param codingSystem
     * @param code
     * @param caching
     * @return Concept[]
     */
    public Concept[] findConceptsWithCode(String codingSystem, String code, boolean caching) throws DTSException, EltelorException {
        // Caching off goes straight to the server with no descriptor. Caching on goes to the
        // two-argument form, which consults the tables and calls back into the direct form with
        // false on a miss.
        if (!caching) {
            return findConceptsWithCode(codingSystem, code, null, false);
        }
        else
            return findConceptsWithCode(codingSystem, code);
    }
    
    
    /**
     * Return concepts of the specified coding system which have an attribute "Code" equal to "code".
     *
     * @param codingSystem
     * @param code
     * @param asd
     * @param caching
     * @return Concept[]
     */
    public Concept[] findConceptsWithCode(String codingSystem, String code, AttributeSetDescriptor asd, boolean caching) throws DTSException, EltelorException {
        // Caching routes to the descriptor-aware cache lookup. The cached methods call this one
        // with false, which is what keeps the delegation from looping back into the cache.
        if (caching) 
            return findConceptsWithCode(codingSystem, code, asd);
        // The request is built by concatenation in a fixed order: prolog, coding system, code
        // value, attribute-set XML, then the closing tag.
        String s = "";

        s = s + XML.createProlog("lookupCode", "query.dtd", false);
        s = s + "<lookupCode>";

        s = s + XML.asTagValue("codingSystem", codingSystem);

        s = s + XML.asTagValue("codeValue", code);

        s = s + asdXML(asd);

        s = s + "</lookupCode>";

        try {
            return Concept.createConcepts(this.executeQuery(s));

        }
        catch (EltelorException ae) {
            // Server failures reach the caller as a DTSException with the EltelorException as
            // cause. The batch and translate variants let EltelorException through unchanged.
            throw new DTSException("failure on server side", ae);
        }

    }

    /**
     * Return concepts of the specified coding system which have an attribute "Code" equal to one of "codes".
     *
     * @param codingSystem
     * @param codes
     * @param caching
     * @return Object[]
     */
    public Object[] findConceptsWithCodes(String codingSystem, String[] codes, boolean caching) throws  DTSException, EltelorException {
        
            // Same split as the single-code form: false queries the server directly without a
            // descriptor, and true goes through the cache tables.
            if (!caching)
                return findConceptsWithCodes(codingSystem, codes, (AttributeSetDescriptor)null, false);
            
            else
                return findConceptsWithCodes(codingSystem, codes);
    }
        
    /**
    * Return concepts of the specified coding system which have an attribute "Code" equal to one of "codes".
    *
    * @param codingSystem
    * @param codes
    * @param asd
    * @param caching
    * @return Object[]
    */
   public Object[] findConceptsWithCodes(String codingSystem, String[] codes, AttributeSetDescriptor asd, boolean caching) throws  DTSException, EltelorException {
              
       // Same request shape as the single-code lookup, except the codes are wrapped together in
       // one codeValues element; an empty array sends an empty codeValues.
       if (caching) 
           return findConceptsWithCodes(codingSystem, codes, asd);
       String s = "";

       s = s + XML.createProlog("lookupCode", "query.dtd", false);
       s = s + "<lookupCode>";

       s = s + XML.asTagValue("codingSystem", codingSystem);

       s = s + "<codeValues>";

       for (int i = 0; i < codes.length; i++) {
            s = s + XML.asTagValue("codeValue", codes[i]);
       }

       s = s + "</codeValues>";
       s = s + asdXML(asd);

       s = s + "</lookupCode>";

       
       // The cache paths store element i of this result under codes[i], so they rely on the reply
       // keeping the order of codes.
       return Concept.createConcepts2(this.executeQuery(s));
   
   }
        
    /**
     * @param localCode
     * @param targetSystem
     * @return String[]
     */
    public String[] translateCode(String localCodeSystem, String localCode, String targetSystem, boolean caching) throws  EltelorException, DTSException {
        // Caching routes to the three-argument form, which keys its tables by the hashes of both
        // systems.
        if (caching) 
            return translateCode(localCodeSystem, localCode, targetSystem);
           
            String s = "";

            // Two codingSystem elements go out, the source system before the code value and the
            // target after it; only their position tells them apart in the request.
            s = s + XML.createProlog("translateCode", "query.dtd", false);
            s = s + "<translateCode>";

            s = s + XML.asTagValue("codingSystem", localCodeSystem);

            s = s + XML.asTagValue("codeValue", localCode);

            s = s + XML.asTagValue("codingSystem", targetSystem);

            s = s + "</translateCode>";

            return Concept.createStrings(this.executeQuery(s));
        }
        
        
        /**
         * @param localCodes
         * @param targetSystem
         * @return Object[]
         */
        public Object[] translateCodes(String localCodeSystem, String[] localCodes, String targetSystem, boolean caching) throws DTSException, EltelorException {
            // Same split for batch translation. On the cache path, element i of the reply is
            // stored against localCodes[i].
            if (caching) 
                return translateCodes(localCodeSystem, localCodes, targetSystem);
            
                String s = "";

                s = s + XML.createProlog("translateCode", "query.dtd", false);
                s = s + "<translateCode>";

                s = s + XML.asTagValue("codingSystem", localCodeSystem);

                s = s + "<codeValues>";

                for (int i = 0; i < localCodes.length; i++) {
                    s = s + XML.asTagValue("codeValue", localCodes[i]);

                }

                s = s + "</codeValues>";

                s = s + XML.asTagValue("codingSystem", targetSystem);

                s = s + "</translateCode>";

                return Concept.createStrings2(this.executeQuery(s));
            }

    
    /**
     * to get a TranslateServer @param srvr the connection to be used
     */
    public static TranslateServer createInstance(ServerConnection srvr) throws EltelorException, DTSException {
        // Both factories build the concrete TranslateServerImpl, set its version and create the
        // registry with a default table. Without this step the cached methods would have neither a
        // map nor a default cache to fall back on.
        TranslateServerImpl instance = new TranslateServerImpl(srvr);
        instance.setVersion("DTS:001");
        ((TranslateServer) instance).systemnames = new Hashtable();
        LruCache table  = new LruCache(TranslateServer.DEFAULT_CACHE_SIZE);
        ((TranslateServer) instance).systemnames.put("defaultCache", table);
        return instance;
    }

    /**
     * to get a TranslateServer @param srvr the connection to be used
     * @param caching turn caching on/off
     */

    public static TranslateServer createInstance(ServerConnection srvr, boolean caching) throws EltelorException, DTSException {
        // Same as the one-argument factory, except the caching flag goes to the implementation's
        // constructor, which passes it on to setDtdFile. The cache tables are created either way.
        TranslateServerImpl instance = new TranslateServerImpl(srvr, caching);
        instance.setVersion("DTS:001");
        ((TranslateServer) instance).systemnames = new Hashtable();
        LruCache table  = new LruCache(TranslateServer.DEFAULT_CACHE_SIZE);
        ((TranslateServer) instance).systemnames.put("defaultCache", table);
        return instance;
    }

    /**
     * Registers a table under the plain system name, which only the descriptor-free lookups
     * consult; descriptor lookups use a Long key instead. Calling again with the same name
     * replaces the table and drops its entries, and passing "defaultCache" replaces the shared
     * default table.
     */
    public void setCache(String codingSystem, int cacheSize) throws EltelorException {
        String systemName = codingSystem;
        LruCache table = new LruCache(cacheSize);
        this.systemnames.put(systemName, table);
    }
        
    /**
     * Packs codingSystem.hashCode() into the high 32 bits and asd.hashCode() into the low 32, the
     * same key the descriptor-aware lookups compute; asd must be non-null here. The mask stops
     * sign extension: with hashes 1 and -1 the key is 0x1FFFFFFFF, whereas an unmasked -1 would
     * widen to all ones and erase the high half.
     */
    public synchronized void setCache(String codingSystem, AttributeSetDescriptor asd, int cacheSize) throws EltelorException {
        int codingSystem_hashcode = codingSystem.hashCode();
        int asd_hashcode = asd.hashCode();
        Long systemName = new Long(((long) codingSystem_hashcode << 32) | (asd_hashcode & 0xFFFFFFFFL));
        LruCache table = new LruCache(cacheSize);
        this.systemnames.put(systemName, table);
    }
        
    /**
     * The pair table is named "<"+hash(from)+"><"+hash(to)+">", the same string translateCode and
     * translateCodes build; from "A" to "B" gives "<65><66>". Direction matters, so registering
     * ("A","B") does not cache translations from B to A.
     */
    public void setCache(String fromSystem, String toSystem, int cacheSize)throws EltelorException, DTSException {
        String systemName = "<";
        systemName += new Integer(fromSystem.hashCode()).toString();
        systemName += "><";
        systemName += new Integer(toSystem.hashCode()).toString();
        systemName += ">";
        LruCache table = new LruCache(cacheSize);
        this.systemnames.put(systemName, table);
    }
    
       
    /**
     * A table under the bare system name is tried first, and on a hit the code alone is the key.
     * Otherwise the shared default table is used with a key that also carries the system, so
     * entries for different systems don't mix. A miss calls the direct form with false and stores
     * the result.
     */
    public Concept[] findConceptsWithCode(String codingSystem, String code)throws EltelorException, DTSException {
        LruCache table = (LruCache)systemnames.get(codingSystem);
       
        if (table != null) {
            String value = code;
            Concept[] item = (Concept[]) table.getItem(value);
            if (item == null) {
                item = findConceptsWithCode(codingSystem, code, false);
                table.putItem(value, item);
            }
            return item;
        }
        
        else {
            LruCache other = (LruCache)this.systemnames.get("defaultCache");
            String key = genKey(codingSystem, code);
            Concept[] item = (Concept[])other.getItem(key);
            if (item == null) {
                item = findConceptsWithCode(codingSystem, code, false);
                other.putItem(key, item);
            }
            return item;
        }
    }
    
    /**
     * A table registered for the system holds one entry per code, and the batch is answered from
     * it only if every code hits. One miss stops the scan and the whole batch is fetched again,
     * then each result is stored under its code by position. An empty codes array leaves found
     * true and returns an empty array without a query.
     */
    public Object[] findConceptsWithCodes(String codingSystem, String[] codes)throws EltelorException, DTSException {
        LruCache table = (LruCache)systemnames.get(codingSystem);
     
        if (table != null) {
            int size = codes.length;
            Object[] concepts = new Object[size];
            boolean found = true;
            for (int i = 0; i < size; i++) {
                Concept[] item = (Concept[]) table.getItem(codes[i]);
                if (item == null) {
                    found = false;
                    break;
                }
                
                concepts[i] = item;
            }
            if (!found) {
                concepts = findConceptsWithCodes(codingSystem, codes, false);
                for (int i = 0; i < concepts.length; i++) 
                    table.putItem(codes[i], concepts[i]);
                return concepts;
            }

            return concepts;
        }
        else {
            // Without a dedicated table, the whole result array is cached as one default-table
            // entry keyed by all the codes in order. The same codes in another order, or a subset
            // of them, make separate entries.
            LruCache other = (LruCache)this.systemnames.get("defaultCache");
            String key = genKey(codingSystem, codes);
            Object[] item = (Object[])other.getItem(key);
            if (item == null) {
                item = findConceptsWithCodes(codingSystem, codes, false);
                other.putItem(key, item);
            }
            return item;
        }
    }
    
    
    
    /**
     * A table exists here only if setCache was called for this system with a descriptor of equal
     * hash code. A null descriptor contributes 0 to the Long key.
     */
    public Concept[] findConceptsWithCode(String codingSystem, String code, AttributeSetDescriptor asd)throws EltelorException, DTSException {
        int codingSystem_hashcode = codingSystem.hashCode();
        int asd_hashcode = asd == null ? 0 : asd.hashCode();
        Long systemName = new Long(((long) codingSystem_hashcode << 32) | (asd_hashcode & 0xFFFFFFFFL));
        LruCache table = (LruCache)systemnames.get(systemName);

        if (table != null) {
            String value = code;
            
            Concept[] concept = (Concept[]) table.getItem(value);
            if (concept == null) {
                concept = findConceptsWithCode(codingSystem, code, asd, false);
                table.putItem(value, concept);
            }
            return concept;
        }
        else {
            LruCache other = (LruCache)this.systemnames.get("defaultCache");
            // The default key includes the descriptor hash, so the same code asked with different
            // descriptors gets separate entries.
            String key = genKey(codingSystem, code, asd);
            Concept[] item = (Concept[])other.getItem(key);
            if (item == null) {
                item = findConceptsWithCode(codingSystem, code, asd, false);
                other.putItem(key, item);
            }
            return item;
        }
    }
    
    /**
     * Follows the same all-or-nothing batch rule as the two-argument form, with the table chosen
     * by the Long system/descriptor key.
     */
    public Object[] findConceptsWithCodes(String codingSystem, String[] codes, AttributeSetDescriptor asd)throws EltelorException, DTSException {
        int codingSystem_hashcode = codingSystem.hashCode();
        int asd_hashcode = asd == null ? 0 : asd.hashCode();
        Long systemName = new Long(((long) codingSystem_hashcode << 32) | (asd_hashcode & 0xFFFFFFFFL));
        LruCache table = (LruCache)systemnames.get(systemName);
        
        if (table != null) {
            int size = codes.length;
            Object[] concepts = new Object[size];
            boolean found = true;
            for (int i = 0; i < size; i++) {
                Concept[] item = (Concept[]) table.getItem(codes[i]);
                if (item == null) {
                    found = false;
                    break;
                }
                concepts[i] = item;
            }
            if (!found) {
                concepts = findConceptsWithCodes(codingSystem, codes, asd, false);
                for (int i = 0; i < concepts.length; i++) 
                    table.putItem(codes[i], concepts[i]);
                return concepts;
            }

            return concepts;
        }
        else {
            LruCache other = (LruCache)this.systemnames.get("defaultCache");
            String key = genKey(codingSystem, codes, asd);
            Object[] item = (Object[])other.getItem(key);
            if (item == null) {
                item = findConceptsWithCodes(codingSystem, codes, asd, false);
                other.putItem(key, item);
            }
            return item;
        }
    }
    
    /**
     * Uses the per-pair table named as in setCache(from,to,size); each cached value is the
     * translated code array for one source code.
     */
    public String[] translateCode(String fromSystem, String localCode, String toSystem)throws EltelorException, DTSException {
        String systemName = "<";
        systemName += new Integer(fromSystem.hashCode()).toString();
        systemName += "><";
        systemName += new Integer(toSystem.hashCode()).toString();
        systemName += ">";
        LruCache table = (LruCache)systemnames.get(systemName);

        if (table != null) {
            String conceptCode = localCode;
            String[] item = (String[]) table.getItem(conceptCode);
            if (item == null) {
                item = translateCode(fromSystem, localCode, toSystem, false);
                table.putItem(conceptCode, item);
            }
            return item;
        }
        else {
            LruCache other = (LruCache)this.systemnames.get("defaultCache");
            // The default key is "<hash(from)><len:code><hash(to)>"; from "A", code "x", to "B"
            // gives "<65><1:x><66>".
            String key = genKey(fromSystem, localCode, toSystem);
            String[] item = (String[])other.getItem(key);
            if (item == null) {
                item = translateCode(fromSystem, localCode, toSystem, false);
                other.putItem(key, item);
            }
            return item;
        }
    }
    
    /**
     * Batch translation follows the same rules as findConceptsWithCodes: full hits are served from
     * the pair table, any miss refetches everything, and the default path keys the whole batch as
     * one entry.
     */
    public Object[] translateCodes(String fromSystem, String[] localCodes, String toSystem)throws EltelorException, DTSException {
        String systemName = "<";
        systemName += new Integer(fromSystem.hashCode()).toString();
        systemName += "><";
        systemName += new Integer(toSystem.hashCode()).toString();
        systemName += ">";
        LruCache table = (LruCache)systemnames.get(systemName);
        
        if (table != null) {
            int size = localCodes.length;
            Object[] concepts = new Object[size];
            boolean found = true;
            for (int i = 0; i < size; i++) {
                String[] item = (String[]) table.getItem(localCodes[i]);
                if (item == null) {
                    found = false;
                    break;
                }
                concepts[i] = item;
            }
            if (!found) {
                concepts = translateCodes(fromSystem, localCodes, toSystem, false);
                for (int i = 0; i < concepts.length; i++) 
                    table.putItem(localCodes[i], concepts[i]);
                return concepts;
            }

            return concepts;
        }
        else {
            LruCache other = (LruCache)this.systemnames.get("defaultCache");
            String key = genKey(fromSystem, localCodes, toSystem);
            Object[] item = (Object[])other.getItem(key);
            if (item == null) {
                item = translateCodes(fromSystem, localCodes, toSystem, false);
                other.putItem(key, item);
            }
            return item;
        }    
    }

        
    /**
     * Flushes the table registered under this plain name, then unregisters it; the name must have
     * a table, since table is used without a check. Descriptor tables, which sit under Long keys,
     * can't be reached through this method.
     */
    public void deleteCache(String codingSystem) throws EltelorException {
        LruCache table = (LruCache)this.systemnames.get(codingSystem);
        table.flush();
        this.systemnames.remove(codingSystem);
    }
    
    /**
     * Rebuilds the pair name exactly as setCache(from,to,size) does, so it removes the table for
     * that direction only.
     */
    public void deleteCache(String fromSystem, String toSystem) throws EltelorException, DTSException {
        String systemName = "<";
        systemName += new Integer(fromSystem.hashCode()).toString();
        systemName += "><";
        systemName += new Integer(toSystem.hashCode()).toString();
        systemName += ">";
        LruCache table = (LruCache)systemnames.get(systemName);
        table.flush();
        systemnames.remove(systemName);
    }
        
    /**
     * Flushes every registered table, including the default one.
     */
    public void deleteCache()throws EltelorException, DTSException {
        Enumeration enumeration = systemnames.keys();
        while (enumeration.hasMoreElements()) {
            LruCache table = (LruCache)systemnames.get(enumeration.nextElement());
            table.flush();
            systemnames.remove(table);
        }   
    }
        
    /**
     * Default-cache key built from the length-prefixed strings. System "A" with code "B" gives "<1:A><1:B>".
     */
    protected String genKey(String codingSystem, String key) throws EltelorException, DTSException {
        // Unlike the other overloads, the system is written length-prefixed here rather than as
        // its hash code.
        String systemName = "<";
        systemName += keyPart(codingSystem);
        systemName += "><";
        systemName += keyPart(key);
        systemName += ">";
        
        return systemName;
    }
    
    /**
     * Batch default key: the system hash, then each code as keyPart followed by ';'. For hash 65
     * and codes {"a","bc"} the key is "<65><1:a;2:bc;>".
     */
    protected String genKey(String codingSystem, String[] key) throws EltelorException, DTSException {
        String systemName = "<";
        systemName += new Integer(codingSystem.hashCode()).toString();
        systemName += "><";
        systemName += keyParts(key);
        systemName += ">";
        return systemName;
    }
    
    /**
     * A null descriptor writes 0, the same value it contributes to the Long table key.
     */
    protected String genKey(String codingSystem, String key, AttributeSetDescriptor asd)throws EltelorException {
        String systemName = "<";
        systemName += new Integer(codingSystem.hashCode()).toString();
        systemName += "><";
        systemName += keyPart(key);
        systemName += "><";
        systemName += new Integer(asd == null ? 0 : asd.hashCode()).toString();
        systemName += ">";
        
        return systemName;
    }
    
    /**
     * Batch form of the previous key, with the descriptor hash appended as a third part.
     */
    protected String genKey(String codingSystem, String[] key, AttributeSetDescriptor asd) throws  EltelorException, DTSException {
        String systemName = "<";
        systemName += new Integer(codingSystem.hashCode()).toString();
        systemName += "><";
        systemName += keyParts(key);
        systemName += "><";
        systemName += new Integer(asd == null ? 0 : asd.hashCode()).toString();
        systemName += ">";
        
        return systemName;
    }	
    
    /**
     * The target hash goes last, so swapping source and target gives a different key.
     */
    protected String genKey(String fromSystem, String key, String toSystem) throws EltelorException, DTSException{

        String systemName = "<";
        systemName += new Integer(fromSystem.hashCode()).toString();
        systemName += "><";
        systemName += keyPart(key);
        systemName += "><";
        systemName += new Integer(toSystem.hashCode()).toString();
        systemName += ">";
        
        return systemName;
    }
    
    protected String genKey(String fromSystem, String[] key, String toSystem) throws EltelorException, DTSException{
        String systemName = "<";
        systemName += new Integer(fromSystem.hashCode()).toString();
        systemName += "><";
        systemName += keyParts(key);
        systemName += "><";
        systemName += new Integer(toSystem.hashCode()).toString();
        systemName += ">";
        
        return systemName;
    }

    /**
     * The length prefix shows where a code ends even if the code contains '<', '>' or ';': "a>"
     * becomes "2:a>". A null code becomes "-", which no length-prefixed part can equal because
     * those start with a digit.
     */
    private static String keyPart(String s) {
        return s == null ? "-" : s.length() + ":" + s;
    }

    /**
     * Each part is followed by ';', so {"a","b"} gives "1:a;1:b;".
     */
    private static String keyParts(String[] codes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < codes.length; i++) {
            sb.append(keyPart(codes[i])).append(';');
        }
        return sb.toString();
    }
}
