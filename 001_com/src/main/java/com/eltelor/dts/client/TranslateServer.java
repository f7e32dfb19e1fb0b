package com.eltelor.dts.client;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.util.cache.LruCache;
import com.eltelor.common.xml.XML;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A reference to a DTS server.
 * 
 */
public abstract class TranslateServer extends ConceptServer {
    /**
     * Read only when createInstance runs, so changing it later leaves the default caches of
     * existing servers at their old size.
     */
    public static int DEFAULT_CACHE_SIZE = 1000;

    /**
     * Maps cache keys to LruCache instances. Keys are a coding-system name, a "<hash><hash>"
     * string for a translation pair, or a Long for a coding system plus attribute set. The entry
     * "defaultCache" holds every lookup that has no dedicated cache, and every lookup below
     * assumes that entry exists.
     */
    private Hashtable systemnames;

    /**
     * Creates an instance of the Server using the Server connection specified.
     * @param sc the server connection.
     * @return the TranslateServer.
     * @throws EltelorException
     * @throws DTSException
     */
    public static TranslateServer createInstance(ServerConnection sc)
            throws EltelorException, DTSException {
        TranslateServer server = null;
        server = new TranslateServerImpl(sc);
        server.setVersion("DTS:001");
        // The map and its "defaultCache" entry are set up here rather than in the constructor.
        // Lookups fall back to that entry whenever no dedicated cache matches, so it must be
        // registered before the instance is returned.
        server.systemnames = new Hashtable();
        LruCache m = new LruCache(DEFAULT_CACHE_SIZE);
        server.systemnames.put("defaultCache", m);
        return server;
    }

    /**
    * Creates an instance of the Server using the Server connection specified.
    * @param sc the server connection.
    * @param validateDOCTYPE indicates document validation required or not.
    * @return the TranslateServer.
    * @throws EltelorException
    * @throws DTSException
    */
   public static TranslateServer createInstance(ServerConnection sc, boolean validateDOCTYPE)
           throws EltelorException, DTSException {
       TranslateServer server = null;
       server = new TranslateServerImpl(sc, validateDOCTYPE);
       server.setVersion("DTS:001");
       server.systemnames = new Hashtable();
       LruCache m = new LruCache(DEFAULT_CACHE_SIZE);
       server.systemnames.put("defaultCache", m);
       return server;
   }

    /** Removes everything from the cache. */
    public void deleteCache() throws EltelorException, DTSException {
        // Flushes every registered cache, including the shared default cache.
        Enumeration enumx = systemnames.keys();
        while (enumx.hasMoreElements()) {
            LruCache m = (LruCache) systemnames.get(enumx.nextElement());
            m.flush();
            systemnames.remove(m);
        }
    }

    /** Removes a cache for a specified coding system. */
    public void deleteCache(String codingSystem) throws EltelorException {
        // Throws NullPointerException when no cache was registered for this name with
        // setCache(String, int).
        LruCache m = (LruCache) systemnames.get(codingSystem);
        m.flush();
        systemnames.remove(codingSystem);
    }

    /** Removes a cache for a specified pair of coding systems. */
    public void deleteCache(String codingSystem, String codeValue)
            throws EltelorException, DTSException {
        // Same key format as setCache(String, String, int) and translateCode, so the two names
        // must be passed in the same order, source first.
        String key = "<";
        key += new Integer(codingSystem.hashCode()).toString();
        key += "><";
        key += new Integer(codeValue.hashCode()).toString();
        key += ">";
        LruCache m = (LruCache) systemnames.get(key);
        m.flush();
        systemnames.remove(key);
    }

    /**
     * Returns the concepts identified by the given code value in the
     * specified coding system.
     * @param codingSystem
     *            identifies a unique
     *            Coding System.
     * @param codeValue
     *            the code, or primary key in the
     *            coding subsystem.
     * @return the concepts specified by the code value.
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException
     *            if the lookup fails.
     */
    public Concept[] findConceptsWithCode(String codingSystem, String codeValue)
            throws EltelorException, DTSException {
        // A dedicated cache for the coding system is keyed by code value alone. The shared default
        // cache needs the coding system in the key as well.
        LruCache m = (LruCache) systemnames.get(codingSystem);
        Concept[] response = null;
        if (m != null) {
            response = (Concept[]) m.getItem(codeValue);
            if (response == null) {
                // Passing false sends the query to the server. Passing true would route back into
                // this cached method.
                response = this
                        .findConceptsWithCode(codingSystem, codeValue, false);
                m.putItem(codeValue, response);
            }
        } else {
            LruCache m1 = (LruCache) systemnames.get("defaultCache");
            // genKey("A", "B") gives "<1:A><1:B>", each segment holding the length and the text.
            String key = genKey(codingSystem, codeValue);
            response = (Concept[]) m1.getItem(key);
            if (response == null) {
                response = this.findConceptsWithCode(codingSystem, codeValue,
                        false);
                m1.putItem(key, response);
            }
        }
        return response;
    }

    /**
     * Returns the Concepts for code value in the speciﬁed coding System, using the attributes speciﬁed by a <i>LookupCriteria.</i>
     * @param codingSystem
     *            identiﬁes a unique Coding System.
     * @param codeValue
     *            the code, or primary key in the coding subsystem.
     * @param attribute
     *            Set modifies the response's attributes, including attributes ﬁrst speciﬁed using
     *            LookupCriteria.
     * @return Concept[]
     * @see AttributeSetDescriptor
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException
     *            if the lookup fails.
     */
    public Concept[] findConceptsWithCode(String codingSystem,
            String codeValue, AttributeSetDescriptor attribute)
            throws EltelorException, DTSException {
        LruCache m = null;
        Concept[] response = null;
        int hash1 = codingSystem.hashCode();
        // A null attribute counts as hash 0, as the uncached path accepts it.
        int hash2 = attribute == null ? 0 : attribute.hashCode();
        // Must be computed exactly as in setCache(String, AttributeSetDescriptor, int), or lookups
        // will not find the cache registered there. Both hashes keep their own 32 bits of the key.
        Long hash = new Long(((long) hash1 << 32) | (hash2 & 0xFFFFFFFFL));
        m = (LruCache) systemnames.get(hash);
        if (m != null) {
            response = (Concept[]) m.getItem(codeValue);
            if (response == null) {
                response = this.findConceptsWithCode(codingSystem, codeValue,
                        attribute, false);
                m.putItem(codeValue, response);
            }
        } else {
            LruCache m1 = (LruCache) systemnames.get("defaultCache");
            String key = genKey(codingSystem, codeValue, attribute);
            response = (Concept[]) m1.getItem(key);
            if (response == null) {
                response = this.findConceptsWithCode(codingSystem, codeValue,
                        attribute, false);
                m1.putItem(key, response);
            }
        }
        return response;
    }

    /**
     * Returns the Concepts for code value in the speciﬁed coding System,
     * using the attributes speciﬁed by a <i>LookupCriteria.</i>
     * @param codingSystem
     *            identiﬁes a unique Coding System.
     * @param codeValue
     *            the code, or primary key in the coding subsystem.
     * @param attribute
     *            Set modifies the response's attributes, including attributes
     *            ﬁrst speciﬁed using LookupCriteria.
     * @param directConnect
     *            when <i>false</i>, query the server directly. when
     *            <i>true</i>, go through the local client cache
     * @return Concept[]
     * @see AttributeSetDescriptor
     * @exception EltelorException
     *                if there is an error accessing the server.
     * @exception DTSException
     *                if the server side fails.
     */
    public Concept[] findConceptsWithCode(String codingSystem,
            String codeValue, AttributeSetDescriptor attribute,
            boolean directConnect) throws DTSException, EltelorException {
        // True routes through the client cache and false builds the XML query. The cached
        // overloads always pass false on a miss, which ends the recursion.
        if (directConnect)
            return findConceptsWithCode(codingSystem, codeValue, attribute);
        // Builds a lookupCode document with the coding system, the code value and the
        // attribute-set XML, in that order.
        String find = "";
        find += XML.createProlog("lookupCode", "query.dtd", false);
        find += "<lookupCode>";
        find += XML.asTagValue("codingSystem", codingSystem);
        find += XML.asTagValue("codeValue", codeValue);
        find += asdXML(attribute);
        find += "</lookupCode>";
        try {
            return Concept.createConcepts(executeQuery(find));
        } catch (EltelorException e) {
            // Server errors reach the caller as DTSException, with the server's error document
            // appended to the message.
            throw new DTSException(
                    "failure on server side" + e.getDocument());
        }
    }

    /**
     * Returns the Concepts for code value in the speciﬁed coding System.
     * @param codingSystem
     *            identiﬁes a unique Coding System.
     * @param codeValue
     *            the code, or primary key in the coding subsystem.
     * @param directConnect
     *            when <i>false</i>, query the server directly. when
     *            <i>true</i>, go through the local client cache
     * @return Concept[]
     * @exception EltelorException
     *                if there is an error accessing the server.
     * @exception DTSException
     *                if the server side fails.
     */
    public Concept[] findConceptsWithCode(String codingSystem,
            String codeValue, boolean directConnect) throws DTSException,
            EltelorException {
        // False queries the server with no attribute set. True uses the per-coding-system cache or
        // the default cache.
        if (!directConnect)
            return findConceptsWithCode(codingSystem, codeValue, null, false);
        return findConceptsWithCode(codingSystem, codeValue);
    }

    /**
     * Returns the Concept[s] identified by these lookup codes. Provides
     * a more efficient way of obtaining many Concepts simultaneously, rather
     * than calling lookupCode multiple times. Each code value is searched in
     * the specified coding system. The concepts are returned in same order as
     * the corresponding code values are supplied. (In Concept[] terms,
     * <code>Concepts[i]</code> corresponds to code value
     * <code>codeValues[i]</code>.)
     * @param codingSystem
     *            identifies a unique
     *            Coding System.
     * @param codeValues
     *            the codes, or primary keys in the
     *            coding subsystem.
     * @return concepts specified by the code values.
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException
     *            if the lookup fails.
     */
    public Object[] findConceptsWithCodes(String codingSystem,
            String codeValues[]) throws EltelorException, DTSException {
        LruCache m = (LruCache) systemnames.get(codingSystem);
        boolean doLook1 = false;
        Object[] response = null;
        Object[] retrieve = null;
        if (m != null) {
            int l = codeValues.length;
            response = new Object[l];
            // Scanning stops at the first miss. A single miss refetches the whole batch rather
            // than only the missing codes.
            for (int i = 0; i < l; i++) {
                retrieve = (Concept[]) m.getItem(codeValues[i]);
                if (retrieve == null) {
                    doLook1 = true;
                    break;
                } else {
                    response[i] = retrieve;
                }
            }
            if (doLook1) {
                response = this.findConceptsWithCodes(codingSystem,
                        codeValues, false);
                // Results are stored per code value by position, so this relies on the server
                // answering in request order.
                for (int j = 0; j < response.length; j++)
                    m.putItem(codeValues[j], response[j]);
            }
        } else {
            LruCache m1 = (LruCache) systemnames.get("defaultCache");
            // This key is built from the array contents, so an equal array hits the same entry.
            String key = genKey(codingSystem, codeValues);
            response = (Object[]) m1.getItem(key);
            if (response == null) {
                response = this.findConceptsWithCodes(codingSystem,
                        codeValues, false);
                m1.putItem(key, response);
            }
        }
        return response;
    }

    /**
     * Returns the Concept[s] identified by these lookup codes. Provides
     * a more efficient way of obtaining many Concepts simultaneously, rather
     * than calling lookupCode multiple times. Each code value is searched in
     * the specified coding system, using the attributes specified by a
     * LookupCriteria. The concepts are returned in same order as the
     * corresponding code values are supplied. (In Concept[] terms, Concepts[i]
     * corresponds to code value codeValues[i].)
     * @param codingSystem
     *            identifies a unique
     *            Coding System.
     * @param codeValue
     *            the codes, or primary keys in the
     *            coding subsystem.
     * @param attribute SET
     * @return concepts specified by the code values.
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException
     *            if the lookup fails.
     */
    public Object[] findConceptsWithCodes(String codingSystem,
            String[] codeValue, AttributeSetDescriptor attribute)
            throws EltelorException, DTSException {
        LruCache m = null;
        Object[] response = null;
        Object[] retrieve = null;
        int hash1 = codingSystem.hashCode();
        int hash2 = attribute == null ? 0 : attribute.hashCode();
        // Must match the key built in setCache(String, AttributeSetDescriptor, int) exactly.
        Long hash = new Long(((long) hash1 << 32) | (hash2 & 0xFFFFFFFFL));
        boolean look2 = false;
        m = (LruCache) systemnames.get(hash);
        if (m != null) {
            int l = codeValue.length;
            response = new Object[l];
            // Same first-miss rule as the plain batch lookup: any miss refetches every code.
            for (int i = 0; i < l; i++) {
                retrieve = (Concept[]) m.getItem(codeValue[i]);
                if (retrieve == null) {
                    look2 = true;
                    break;
                } else {
                    response[i] = retrieve;
                }
            }
            if (look2) {
                response = this.findConceptsWithCodes(codingSystem, codeValue,
                        attribute, false);
                // Each result is cached under the code at the same index.
                for (int j = 0; j < response.length; j++)
                    m.putItem(codeValue[j], response[j]);
            }
        } else {
            LruCache m1 = (LruCache) systemnames.get("defaultCache");
            String key = genKey(codingSystem, codeValue, attribute);
            response = (Object[]) m1.getItem(key);
            if (response == null) {
                response = this.findConceptsWithCodes(codingSystem, codeValue,
                        attribute, false);
                m1.putItem(key, response);
            }
        }
        return response;
    }

    /**
     * Returns the Concept[s] identified by these lookup codes. Provides
     * a more efficient way of obtaining many Concepts simultaneously, rather
     * than calling lookupCode multiple times. Each code value is searched in
     * the specified coding system. The concepts are returned in same order as
     * the corresponding code values are supplied. (In object[] terms,
     * <code>Concepts[i]</code> corresponds to code value
     * <code>codeValues[i].</code>)
     * @param coding_system
     *            identifies a unique
     *            Coding System.
     * @param code_value
     *            the codes, or primary keys in the
     *            coding subsystem.
     * @param attribute SET
     * @param directConnect
     *            when <i>false</i>, query the server directly. when
     *            <i>true</i>, go through the local client cache
     * @return concepts specified by the code values.
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException
     *            if the lookup fails.
     */
    public Object[] findConceptsWithCodes(String coding_system,
            String[] code_value, AttributeSetDescriptor attribute,
            boolean directConnect) throws DTSException, EltelorException {
        if (directConnect)
            return findConceptsWithCodes(coding_system, code_value, attribute);
        String find = "";
        find += XML.createProlog("lookupCode", "query.dtd", false);
        find += "<lookupCode>";
        find += XML.asTagValue("codingSystem", coding_system);
        find += "<codeValues>";
        // Writes one codeValue element per input, in input order. An empty array sends an empty
        // codeValues element.
        for (int i = 0; i < code_value.length; i++) {
            find += XML.asTagValue("codeValue", code_value[i]);
        }
        find += "</codeValues>";
        find += asdXML(attribute);
        find += "</lookupCode>";
        // Unlike the single-code overload, server errors propagate here as EltelorException without
        // being wrapped.
        return Concept.createConcepts2(executeQuery(find));
    }

    /**
     * Returns the Concept[s] identified by these lookup codes. Provides
     * a more efficient way of obtaining many Concepts simultaneously, rather
     * than calling lookupCode multiple times. Each code value is searched in
     * the specified coding system. The concepts are returned in same order as
     * the corresponding code values are supplied. (In Concept[] terms,
     * <code>Concepts[i]</code> corresponds to code value
     * <code>codeValues[i].</code>)
     * @param codingSystem
     *            identifies a unique
     *            Coding System.
     * @param codeValue
     *            the codes, or primary keys in the
     *            coding subsystem.
     * @param directConnect
     *            when <i>false</i>, query the server directly. when
     *            <i>true</i>, go through the local client cache
     * @return concepts specified by the code values.
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException
     *            if the lookup fails.
     */
    public Object[] findConceptsWithCodes(String codingSystem,
            String[] codeValue, boolean directConnect) throws DTSException,
            EltelorException {
        // False queries the server with no attribute set. True uses the per-coding-system cache or
        // the default cache.
        if (!directConnect)
            return findConceptsWithCodes(codingSystem, codeValue, null, false);
        return findConceptsWithCodes(codingSystem, codeValue);
    }

    // This method generates the key for the hashTable
    protected String genKey(String coding_system, String code_value)
            throws EltelorException, DTSException {
        // genKey("A", "B") gives "<1:A><1:B>". Each segment holds the length and the text, so
        // distinct inputs give distinct keys.
        String key = "<";
        key += coding_system.length() + ":" + coding_system;
        key += "><";
        key += code_value.length() + ":" + code_value;
        key += ">";
        return key;

    }

    // This method generates the key for the hashTable
    protected String genKey(String coding_system, String code_value,
            AttributeSetDescriptor attrib) throws EltelorException {
        // Adds the attribute set's hash as a third segment, so the same code looked up with
        // different attribute sets is cached separately.
        String key = "<";
        key += new Integer(coding_system.hashCode()).toString();
        key += "><";
        key += code_value.length() + ":" + code_value;
        key += "><";
        key += new Integer(attrib == null ? 0 : attrib.hashCode()).toString();
        key += ">";
        return key;

    }

    // This method generates the key for the hashTable
    protected String genKey(String source, String c, String target)
            throws EltelorException, DTSException {
        // Segment order is source, code, target. Callers must keep that order to find existing
        // entries.
        String key = "<";
        key += new Integer(source.hashCode()).toString();
        key += "><";
        key += c.length() + ":" + c;
        key += "><";
        key += new Integer(target.hashCode()).toString();
        key += ">";
        return key;
    }

    // This method generates the key for the hashTable
    protected String genKey(String coding_system, String[] code_value)
            throws EltelorException, DTSException {
        String key = "<";
        key += new Integer(coding_system.hashCode()).toString();
        key += "><";
        // Built from the array contents, so an equal array built anew yields the same key.
        for (int i = 0; i < code_value.length; i++) {
            key += (code_value[i] == null) ? "n;" : code_value[i].length() + ":" + code_value[i];
        }
        key += ">";
        return key;

    }

    // This method generates the key for the hashTable
    protected String genKey(String coding_system, String[] code_value,
            AttributeSetDescriptor attribute) throws EltelorException,
            DTSException {
        String key = "<";
        key += new Integer(coding_system.hashCode()).toString();
        key += "><";
        // Built from the array contents as well, so an equal array yields the same key.
        for (int i = 0; i < code_value.length; i++) {
            key += (code_value[i] == null) ? "n;" : code_value[i].length() + ":" + code_value[i];
        }
        key += "><";
        key += new Integer(attribute == null ? 0 : attribute.hashCode()).toString();
        key += ">";
        return key;

    }

    // This method generates the key for the hashTable
    protected String genKey(String source, String[] c, String target)
            throws EltelorException, DTSException {
        String key = "<";
        key += new Integer(source.hashCode()).toString();
        key += "><";
        // Built from the array contents as well, so an equal array yields the same key.
        for (int i = 0; i < c.length; i++) {
            key += (c[i] == null) ? "n;" : c[i].length() + ":" + c[i];
        }
        key += "><";
        key += new Integer(target.hashCode()).toString();
        key += ">";
        return key;
    }

    /**
     * Creates a cache for a coding system
     * @param cs
     *            Coding system to be cached
     * @param size
     *            Number of entries to save in cache
     * @throws EltelorException
     */
    public void setCache(String cs, int size) throws EltelorException {
        // Replaces any existing cache for this name and drops its entries. Passing "defaultCache"
        // replaces the shared fallback cache itself.
        String key = cs;
        LruCache m = new LruCache(size);
        systemnames.put(key, m);
    }

    // Creates a cache for a coding system combined with an attribute set
    public synchronized void setCache(String cs, AttributeSetDescriptor a,
            int size) throws EltelorException {
        int hash1 = cs.hashCode();
        int hash2 = a.hashCode();
        // Must stay identical to the key computed in both findConceptsWithCode(s) overloads that
        // take an attribute set.
        Long hash = new Long(((long) hash1 << 32) | (hash2 & 0xFFFFFFFFL));
        LruCache m = new LruCache(size);
        systemnames.put(hash, m);
    }

    /**
     * Creates a cache for translations between two coding systems
     * @param cs
     *            source coding system to be cached
     * @param codeValue
     *            target coding system of the translations
     * @param size
     *            Number of entries to save in cache
     * @throws EltelorException
     * @throws DTSException
     */
    public void setCache(String cs, String codeValue, int size)
            throws EltelorException, DTSException {
        // The key matches the one used by translateCode, translateCodes and deleteCache(String,
        // String) for this source and target pair.
        String key = "<";
        key += new Integer(cs.hashCode()).toString();
        key += "><";
        key += new Integer(codeValue.hashCode()).toString();
        key += ">";
        LruCache m = new LruCache(size);
        systemnames.put(key, m);
    }

    /**
     * Return the <i>code values</i> of the <i>target coding system</i>
     * that correspond to the given <i>code value</i> of the source coding system.
     * @param sourceCodingSystem
     *            identifies a unique Coding
     *            System.
     * @param codeValue
     *            the code, or primary key in the
     *            coding subsystem.
     * @param targetCodingSystem
     *            identifies a unique Coding
     *            System.
     * @return the <i>code values</i> as strings
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException DTSException
     */
    public String[] translateCode(String sourceCodingSystem, String codeValue,
            String targetCodingSystem) throws EltelorException, DTSException {
        // Same format as setCache(String, String, int). The code value is not part of this key,
        // because a dedicated cache is keyed by code value.
        String key = "<";
        key += new Integer(sourceCodingSystem.hashCode()).toString();
        key += "><";
        key += new Integer(targetCodingSystem.hashCode()).toString();
        key += ">";
        String[] response = null;
        LruCache m = (LruCache) systemnames.get(key);
        if (m != null) {
            response = (String[]) m.getItem(codeValue);
            if (response == null) {
                // False sends the query to the server. True would route back into this cached
                // method.
                response = this.translateCode(sourceCodingSystem, codeValue,
                        targetCodingSystem, false);
                m.putItem(codeValue, response);
            }
        } else {
            LruCache m1 = (LruCache) systemnames.get("defaultCache");
            // The three-string genKey includes the code value, because the default cache is shared
            // by all lookups.
            String k = genKey(sourceCodingSystem, codeValue, targetCodingSystem);
            response = (String[]) m1.getItem(k);
            if (response == null) {
                response = this.translateCode(sourceCodingSystem, codeValue,
                        targetCodingSystem, false);
                m1.putItem(k, response);
            }
        }
        return response;
    }

    /**
     * Translates a code value from the source to the target coding system.
     * When <code>directConnect</code> is <i>true</i> the lookup goes through
     * the local client cache, otherwise the server is queried directly.
     * @throws EltelorException
     * @throws DTSException
     */
    public String[] translateCode(String sourceCodingSystem, String codeValue,
            String targetCodingSystem, boolean directConnect)
            throws EltelorException, DTSException {
        if (directConnect)
            return translateCode(sourceCodingSystem, codeValue,
                    targetCodingSystem);
        String find = "";
        // Builds a translateCode document: source coding system, code value, then target coding
        // system.
        find += XML.createProlog("translateCode", "query.dtd", false);
        find += "<translateCode>";
        find += XML.asTagValue("codingSystem", sourceCodingSystem);
        find += XML.asTagValue("codeValue", codeValue);
        // Source and target share the tag name "codingSystem" and differ only by position, so this
        // element must stay after the code value.
        find += XML.asTagValue("codingSystem", targetCodingSystem);
        find += "</translateCode>";
        return Concept.createStrings(executeQuery(find));
    }

    /**
     * Return the <i>code values</i> of the <i>target coding system</i>
     * that correspond to each given <i>code value</i> of the source coding system.
     * @param sourceCodingSystem
     *            identifies a unique Coding
     *            System.
     * @param codeValues
     *            the codes, or primary keys in the
     *            coding subsystem.
     * @param targetCodingSystem
     *            identifies a unique Coding
     *            System.
     * @return the translated <i>code values</i>
     * @exception EltelorException
     *            if there is an error accessing the server.
     * @exception DTSException DTSException
     */
    public Object[] translateCodes(String sourceCodingSystem,
            String codeValues[], String targetCodingSystem)
            throws EltelorException, DTSException {
        String key = "<";
        key += new Integer(sourceCodingSystem.hashCode()).toString();
        key += "><";
        key += new Integer(targetCodingSystem.hashCode()).toString();
        key += ">";
        // Here this flag only marks a cache miss. It is not the routing flag of the four-argument
        // overload.
        boolean directConnect = false;
        Object[] response = null;
        Object[] retrieve = null;
        LruCache m = (LruCache) systemnames.get(key);
        if (m != null) {
            int l = codeValues.length;
            response = new Object[l];
            for (int i = 0; i < l; i++) {
                retrieve = (Object[]) m.getItem(codeValues[i]);
                if (retrieve == null) {
                    directConnect = true;
                    break;
                } else {
                    response[i] = retrieve;
                }
            }
            // One miss refetches every code, and the results are then cached per code by position.
            if (directConnect) {
                response = this.translateCodes(sourceCodingSystem,
                        codeValues, targetCodingSystem, false);
                for (int i = 0; i < response.length; i++) {
                    m.putItem(codeValues[i], response[i]);
                }
            }
        } else {
            LruCache m1 = (LruCache) systemnames.get("defaultCache");
            // This key is built from the codeValues contents, so an equal array hits the same entry.
            String k = genKey(sourceCodingSystem, codeValues, targetCodingSystem);
            response = (Object[]) m1.getItem(k);
            if (response == null) {
                response = this.translateCodes(sourceCodingSystem,
                        codeValues, targetCodingSystem, false);
                m1.putItem(k, response);
            }
        }
        return response;
    }

    /**
     * Translates code values from the source to the target coding system.
     * When <code>directConnect</code> is <i>true</i> the lookup goes through
     * the local client cache, otherwise the server is queried directly.
     * @throws EltelorException
     * @throws DTSException
     */
    public Object[] translateCodes(String sourceCodingSystem,
            String[] codeValues, String targetCodingSystem, boolean directConnect)
            throws DTSException, EltelorException {
        if (directConnect)
            return translateCodes(sourceCodingSystem, codeValues,
                    targetCodingSystem);
        String find = "";
        find += XML.createProlog("translateCode", "query.dtd", false);
        find += "<translateCode>";
        find += XML.asTagValue("codingSystem", sourceCodingSystem);
        find += "<codeValues>";
        // Writes one codeValue element per input, in input order.
        for (int i = 0; i < codeValues.length; i++) {
            find += XML.asTagValue("codeValue", codeValues[i]);
        }
        find += "</codeValues>";
        // The target coding system must follow the codeValues element, since it shares its tag
        // with the source.
        find += XML.asTagValue("codingSystem", targetCodingSystem);
        find += "</translateCode>";
        return Concept.createStrings2(executeQuery(find));
    }
}
