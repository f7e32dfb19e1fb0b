package com.eltelor.dts.client.namespace;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.common.DTSCommonQuery;
import com.eltelor.dts.client.events.DTSEventMulticaster;
import com.eltelor.dts.client.events.NamespaceEvent;
import com.eltelor.dts.client.events.NamespaceListener;
import com.eltelor.dts.transfer.NamespaceHandler;

/**
 * A wrapper class which provides a client programmatic API to the namespace,
 * authority and content version services of the DTS server (NamespaceServer).
 * Requests follow query/namespace.dtd; NamespaceHandler reads the results;
 * adding, changing and deleting a namespace is told to the registered
 * NamespaceListeners.
 */
public class NamespaceQuery extends DTSCommonQuery
{
    static final String QUERY_DTD = "http://eltelor.com/dtd/dts/query/namespace.dtd";

    /** the namespace a session works in when none is named; shared by all instances */
    private static Namespace defaultNamespace;

    private ServerConnection srvr;
    private NamespaceListener namespaceListener;

    private NamespaceQuery(ServerConnection sc, boolean isValidating)
    {
        super(isValidating);
        srvr = sc;
    }

    /**
     * Provide an instance of the <code>NamespaceQuery</code> class that validates results.
     * @param sc the server connection to use
     */
    public static NamespaceQuery createInstance(ServerConnection sc)
    {
        return createInstance(sc, true);
    }

    /**
     * Provide an instance of the <code>NamespaceQuery</code> class.
     * @param sc the server connection to use
     * @param isValidating whether results are validated against their DTD
     */
    public static NamespaceQuery createInstance(ServerConnection sc, boolean isValidating)
    throws IllegalArgumentException
    {
        if (sc == null)
        {
            throw new IllegalArgumentException("NamespaceQuery.createInstance() called with null argument");
        }
        NamespaceQuery newQuery = new NamespaceQuery(sc, isValidating);
        newQuery.setVersion("DTS:011");
        return newQuery;
    }

    protected ServerConnection getServerConnection()
    {
        return srvr;
    }

    /**
     * Sets the namespace used when none is named.
     */
    public static void setDefaultNamespace(Namespace namespace)
    {
        defaultNamespace = namespace;
    }

    /**
     * @return the namespace set by setDefaultNamespace, or null
     */
    public static Namespace getDefaultNamespace()
    {
        return defaultNamespace;
    }

    /**
     * @return all namespaces, ordered by ID
     */
    public Namespace[] getNamespaces() throws DTSException
    {
        return (Namespace[]) query("getNamespaces", "", "", NAMESPACES);
    }

    /**
     * @return the namespace of the ID, or null if there is none
     */
    public Namespace findNamespaceById(int id) throws DTSException
    {
        return findNamespace(" id=\"" + id + "\"");
    }

    /**
     * @return the namespace of the name, or null if there is none
     */
    public Namespace findNamespaceByName(String name) throws DTSException
    {
        return findNamespace(" name=\"" + XML.asValue(name) + "\"");
    }

    /**
     * @return the namespace of the code, or null if there is none
     */
    public Namespace findNamespaceByCode(String code) throws DTSException
    {
        return findNamespace(" code=\"" + XML.asValue(code) + "\"");
    }

    private Namespace findNamespace(String key) throws DTSException
    {
        return (Namespace) query("findNamespace", key, "", NAMESPACE);
    }

    /**
     * Adds a namespace with the ID, name, code, type, authority, writability and locality
     * it holds.
     * @exception DTSException if the name or the ID is taken
     */
    public boolean addNamespace(Namespace namespace) throws DTSException
    {
        boolean done = queryBoolean("addNamespace", "", namespaceXML(namespace));
        if (done)
            fireNamespaceAction(new NamespaceEvent(this, null, namespace));
        return done;
    }

    /**
     * Replaces the namespace of oldNamespace's ID by newNamespace (ID, name, code, type,
     * authority, writability and locality).
     * @exception DTSException if there is no namespace of that ID
     */
    public boolean updateNamespace(Namespace oldNamespace, Namespace newNamespace) throws DTSException
    {
        boolean done = queryBoolean("updateNamespace", "",
            namespaceXML(oldNamespace) + namespaceXML(newNamespace));
        if (done)
            fireNamespaceAction(new NamespaceEvent(this, oldNamespace, newNamespace));
        return done;
    }

    /**
     * Changes the type of the namespace; the given object stays as it is.
     */
    public boolean updateNamespaceType(Namespace namespace, NamespaceType namespaceType) throws DTSException
    {
        Namespace changed = copy(namespace);
        changed.setNamespaceType(namespaceType);
        return updateNamespace(namespace, changed);
    }

    /**
     * Changes the authority of the namespace; the given object stays as it is.
     */
    public boolean updateNamespaceAuthority(Namespace namespace, Authority authority) throws DTSException
    {
        Namespace changed = copy(namespace);
        changed.setAuthority(authority);
        return updateNamespace(namespace, changed);
    }

    /**
     * Changes the writability of the namespace; the given object stays as it is.
     */
    public boolean updateNamespaceWritability(Namespace namespace, boolean writable) throws DTSException
    {
        Namespace changed = copy(namespace);
        changed.setWritable(writable);
        return updateNamespace(namespace, changed);
    }

    /**
     * @exception DTSException if there is no namespace of the ID
     */
    public boolean deleteNamespaceById(int id) throws DTSException
    {
        Namespace old = (namespaceListener != null) ? findNamespaceById(id) : null;
        return deleteNamespace(" id=\"" + id + "\"", old);
    }

    /**
     * @exception DTSException if there is no namespace of the name
     */
    public boolean deleteNamespaceByName(String name) throws DTSException
    {
        Namespace old = (namespaceListener != null) ? findNamespaceByName(name) : null;
        return deleteNamespace(" name=\"" + XML.asValue(name) + "\"", old);
    }

    /**
     * @exception DTSException if there is no namespace of the code
     */
    public boolean deleteNamespaceByCode(String code) throws DTSException
    {
        Namespace old = (namespaceListener != null) ? findNamespaceByCode(code) : null;
        return deleteNamespace(" code=\"" + XML.asValue(code) + "\"", old);
    }

    private boolean deleteNamespace(String key, Namespace old) throws DTSException
    {
        boolean done = queryBoolean("deleteNamespace", key, "");
        if (done && old != null)
            fireNamespaceAction(new NamespaceEvent(this, old, null));
        return done;
    }

    /**
     * @return the content versions of the namespace, ordered by ID
     */
    public ContentVersion[] getVersions(int namespaceId) throws DTSException
    {
        return (ContentVersion[]) query("getVersions", " namespaceId=\"" + namespaceId + "\"", "", VERSIONS);
    }

    /**
     * @return all authorities, ordered by ID
     */
    public Authority[] getAuthorities() throws DTSException
    {
        return (Authority[]) query("getAuthorities", "", "", AUTHORITIES);
    }

    /**
     * @exception DTSException if the ID is taken
     */
    public boolean addAuthority(Authority authority) throws DTSException
    {
        return queryBoolean("addAuthority", "", "<authority description=\""
            + XML.asValue(authority.getDescription()) + "\" id=\"" + authority.getId() + "\"/>");
    }

    /**
     * Deletes the authority of the ID of the given one.
     */
    public boolean deleteAuthority(Authority authority) throws DTSException
    {
        return deleteAuthorityById(authority.getId());
    }

    /**
     * @exception DTSException if there is no authority of the ID
     */
    public boolean deleteAuthorityById(int id) throws DTSException
    {
        return queryBoolean("deleteAuthority", " id=\"" + id + "\"", "");
    }

    /**
     * @exception DTSException if there is no authority of the description
     */
    public boolean deleteAuthorityByDescription(String description) throws DTSException
    {
        return queryBoolean("deleteAuthority", " description=\"" + XML.asValue(description) + "\"", "");
    }

    /**
     *  Add namespace listener.
     */
    public synchronized void addNamespaceListener(NamespaceListener l)
    {
        namespaceListener = DTSEventMulticaster.add(namespaceListener, l);
    }

    /**
     *  Remove namespace listener.
     */
    public synchronized void removeNamespaceListener(NamespaceListener l)
    {
        namespaceListener = DTSEventMulticaster.remove(namespaceListener, l);
    }

    /**
     *  Notify the listeners that a namespace has been added, changed or deleted.
     */
    protected void fireNamespaceAction(NamespaceEvent evt)
    {
        NamespaceListener listener = namespaceListener;
        if (listener != null)
            listener.namespaceActionOccurred(evt);
    }

    private static final int NAMESPACE = 0;
    private static final int NAMESPACES = 1;
    private static final int VERSIONS = 2;
    private static final int AUTHORITIES = 3;

    /**
     * Sends a request element with the given attributes and content and reads the result
     * with NamespaceHandler as a namespace, or an array of namespaces, versions or authorities.
     */
    private Object query(String request, String attributes, String content, int result) throws DTSException
    {
        try {
            String xml = executeQueryNoParse(requestXML(request, attributes, content));
            if (result == NAMESPACES)
                return NamespaceHandler.getObjects(xml);
            if (result == VERSIONS)
                return NamespaceHandler.getContentVersions(xml);
            if (result == AUTHORITIES)
                return NamespaceHandler.getAuthorities(xml);
            return NamespaceHandler.getObject(xml);
        }
        catch (XMLException ex) {
            throw new DTSException("Unable to create namespace objects from XML result document.", ex);
        }
        catch (EltelorException ex) {
            throw new DTSException("Error executing XML query.", ex);
        }
    }

    private boolean queryBoolean(String request, String attributes, String content) throws DTSException
    {
        return queryBoolean(requestXML(request, attributes, content));
    }

    private static String requestXML(String request, String attributes, String content)
    {
        return XML.createProlog(request, QUERY_DTD, false)
            + "<" + request + attributes + ">" + content + "</" + request + ">";
    }

    private static String namespaceXML(Namespace namespace)
    {
        StringBuffer sb = new StringBuffer("<namespace name=\"");
        sb.append(XML.asValue(namespace.getName())).append("\" id=\"").append(namespace.getId()).append('"');
        if (namespace.getCode() != null)
            sb.append(" code=\"").append(XML.asValue(namespace.getCode())).append('"');
        sb.append(" type=\"").append(getCharCode(namespace.getNamespaceType())).append('"');
        sb.append(" authorityId=\"").append(namespace.getAuthority().getId()).append('"');
        sb.append(" writable=\"").append(namespace.isWritable() ? 'T' : 'F').append('"');
        sb.append(" local=\"").append(namespace.isLocal() ? 'T' : 'F').append("\"/>");
        return sb.toString();
    }

    /**
     * 'O' Ontylog, 'T' thesaurus, 'C' connection, 'E' Ontylog extension.
     */
    private static char getCharCode(NamespaceType type)
    {
        if (type == NamespaceType.ONTYLOG)
            return 'O';
        if (type == NamespaceType.CONNECTION)
            return 'C';
        return type == NamespaceType.ONTYLOG_EXTENSION ? 'E' : 'T';
    }

    private static Namespace copy(Namespace namespace) throws DTSException
    {
        try {
            return (Namespace) namespace.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new DTSException("Unable to copy the namespace.", ex);
        }
    }
}
