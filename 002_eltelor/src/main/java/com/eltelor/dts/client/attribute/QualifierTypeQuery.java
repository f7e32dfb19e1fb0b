/*
 * Builds qualifier type requests as XML strings headed by the qualifiertype DTD prolog, sends them
 * through executeQueryNoParse from DTSCommonQuery, and turns the raw result into QualifierType
 * objects with QualifierTypeHandler. All finds and lists use one findQualifierType element that
 * differs only in its column, value and namespaceId attributes. Add, update and successful delete
 * then pass a KBTypeEvent to the listener kept in kbTypeListener, which only the synchronized add
 * and remove methods change.
 */
package com.eltelor.dts.client.attribute;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.common.DTSCommonQuery;
import com.eltelor.dts.client.events.DTSEventMulticaster;
import com.eltelor.dts.client.events.KBTypeEvent;
import com.eltelor.dts.client.events.KBTypeListener;
import com.eltelor.dts.transfer.QualifierTypeHandler;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Query interface for <code>QualifierType</code> structures: add, update, delete
 * and find qualifier types, and list them by the kind of item they qualify.
 * The requests are answered by every query server built on QualifierTypeServer.
 */
public abstract class QualifierTypeQuery extends DTSCommonQuery {

    /**
     * System id of the request DTD, placed in the prolog of every request this class builds.
     */
    private static final String DTD = "http://eltelor.com/dtd/dts/query/qualifiertype.dtd";

    /** KB type listener (one or a multicaster). */
    protected transient KBTypeListener kbTypeListener = null;

    protected QualifierTypeQuery() {
    }

    protected QualifierTypeQuery(boolean isValidating) {
        super(isValidating);
    }

    /**
     * Add the given qualifier type.
     * @return the qualifier type as stored by the server.
     */
    public QualifierType addQualifierType(QualifierType type) throws DTSException {
        if (type == null) {
            throw new DTSException(new IllegalArgumentException("QualifierType type argument is null."));
        }
        // The body is the type flattened by asXML, and the answer is parsed as a single type, so
        // the caller gets the server's stored form rather than the argument back.
        String query = XML.createProlog("addQualifierType", DTD, false)
            + "<addQualifierType>" + asXML(type) + "</addQualifierType>";
        QualifierType aType = findQualifierType(query);
        // Sent only after the server call returned without an exception; the event gets null in
        // the place where updates pass the old type, followed by the stored type.
        fireKBTypeAction(new KBTypeEvent(this, null, aType));
        return aType;
    }

    /**
     * Delete the given qualifier type.
     * @return true if deleted, false otherwise.
     */
    public boolean deleteQualifierType(QualifierType type) throws DTSException {
        if (type == null) {
            throw new DTSException(new IllegalArgumentException("QualifierType type argument is null."));
        }
        String query = XML.createProlog("deleteQualifierType", DTD, false)
            + "<deleteQualifierType id='" + type.getId() + "' namespaceId='" + type.getNamespaceId() + "'/>";
        // A false answer sends no event, and a failed call throws before any event is fired.
        boolean success = queryBoolean(query);
        if (success) {
            fireKBTypeAction(new KBTypeEvent(this, type, null));
        }
        return success;
    }

    /**
     * Update <code>oldType</code> to <code>newType</code> (name and qualified item type).
     * @return the qualifier type as stored by the server.
     */
    public QualifierType updateQualifierType(QualifierType oldType, QualifierType newType) throws DTSException {
        if (oldType == null || newType == null) {
            throw new DTSException(new IllegalArgumentException("QualifierType argument is null."));
        }
        // The attributes name the type to change by oldType's id and namespace, while the body
        // carries the fields of newType.
        String query = XML.createProlog("updateQualifierType", DTD, false)
            + "<updateQualifierType id='" + oldType.getId() + "' namespaceId='" + oldType.getNamespaceId() + "'>"
            + asXML(newType) + "</updateQualifierType>";
        QualifierType aType = findQualifierType(query);
        // Carries both the caller's old type and the type the server returned.
        fireKBTypeAction(new KBTypeEvent(this, oldType, aType));
        return aType;
    }

    public QualifierType findQualifierTypeByName(String name, int namespaceId) throws DTSException {
        // A null name is rejected before any request is built; the name itself is escaped later in
        // findXML because it can hold quotes or ampersands.
        if (name == null) {
            throw new DTSException(new IllegalArgumentException("String name argument is null."));
        }
        return findQualifierType(findXML("name", name, String.valueOf(namespaceId)));
    }

    public QualifierType findQualifierTypeById(int id, int namespaceId) throws DTSException {
        return findQualifierType(findXML("id", String.valueOf(id), String.valueOf(namespaceId)));
    }

    public QualifierType findQualifierTypeByCode(String code, int namespaceId) throws DTSException {
        if (code == null) {
            throw new DTSException(new IllegalArgumentException("String code argument is null."));
        }
        return findQualifierType(findXML("code", code, String.valueOf(namespaceId)));
    }

    /** @return the qualifier types of all namespaces. */
    public QualifierType[] getAllQualifierTypes() throws DTSException {
        // Sends column ALL with an empty value and an empty namespaceId attribute.
        return findQualifierTypes(findXML("ALL", "", ""));
    }

    public QualifierType[] getAllConceptPropertyQualifierTypes() throws DTSException {
        return getAll(QualifiesItemType.CONCEPT_PROPERTY, "");
    }

    public QualifierType[] getAllTermPropertyQualifierTypes() throws DTSException {
        return getAll(QualifiesItemType.TERM_PROPERTY, "");
    }

    public QualifierType[] getAllConceptAssociationQualifierTypes() throws DTSException {
        return getAll(QualifiesItemType.CONCEPT_ASSOCIATION, "");
    }

    public QualifierType[] getAllTermAssociationQualifierTypes() throws DTSException {
        return getAll(QualifiesItemType.TERM_ASSOCIATION, "");
    }

    public QualifierType[] getConceptPropertyQualifierTypes(int namespaceId) throws DTSException {
        return getAll(QualifiesItemType.CONCEPT_PROPERTY, String.valueOf(namespaceId));
    }

    public QualifierType[] getTermPropertyQualifierTypes(int namespaceId) throws DTSException {
        return getAll(QualifiesItemType.TERM_PROPERTY, String.valueOf(namespaceId));
    }

    public QualifierType[] getConceptAssociationQualifierTypes(int namespaceId) throws DTSException {
        return getAll(QualifiesItemType.CONCEPT_ASSOCIATION, String.valueOf(namespaceId));
    }

    public QualifierType[] getTermAssociationQualifierTypes(int namespaceId) throws DTSException {
        return getAll(QualifiesItemType.TERM_ASSOCIATION, String.valueOf(namespaceId));
    }

    /**
     * Lists by qualified item type; an empty namespace id means all namespaces.
     */
    private QualifierType[] getAll(QualifiesItemType qualifies, String namespaceId) throws DTSException {
        // An empty namespace id picks the all-namespaces column; for example
        // getConceptPropertyQualifierTypes(5) sends column ALL_QUALIFIES_IN_NAMESPACE, value CP
        // and namespaceId 5.
        String column = namespaceId.length() == 0 ? "ALL_QUALIFIES" : "ALL_QUALIFIES_IN_NAMESPACE";
        return findQualifierTypes(findXML(column, qualifies.getCode(), namespaceId));
    }

    /**
     * Only value is escaped: column is always one of this class's literal names, and namespaceId
     * is either a decimal int or empty.
     */
    private static String findXML(String column, String value, String namespaceId) {
        return XML.createProlog("findQualifierType", DTD, false)
            + "<findQualifierType column='" + column + "' value='" + DTSXMLFactory.escapeXMLAttribute(value)
            + "' namespaceId='" + namespaceId + "'/>";
    }

    /**
     * Flattens the type into the separate fields createQualifierTypeXML takes, sending the
     * qualified item type as its two-letter code, such as TP.
     */
    private static String asXML(QualifierType type) {
        return DTSXMLFactory.createQualifierTypeXML(type.getName(), type.getId(), type.getCode(),
            type.getNamespaceId(), type.getQualifies().getCode());
    }

    /**
     * Parse errors and execution errors are both rewrapped as DTSException with different
     * messages, so callers only ever catch one exception type.
     */
    private QualifierType findQualifierType(String query) throws DTSException {
        try {
            return (QualifierType) QualifierTypeHandler.getObject(executeQueryNoParse(query));
        }
        catch (XMLException xe) {
            throw new DTSException("Unable to create QualifierType from XML result document.", xe);
        }
        catch (EltelorException ae) {
            throw new DTSException("Error executing XML query.", ae);
        }
    }

    private QualifierType[] findQualifierTypes(String query) throws DTSException {
        try {
            // getObjects returns a plain Object, so the result is checked before the cast and
            // callers get an array in both cases.
            Object o = QualifierTypeHandler.getObjects(executeQueryNoParse(query));
            // one type comes back as the object itself
            if (o instanceof QualifierType) {
                return new QualifierType[] {(QualifierType) o};
            }
            return (QualifierType[]) o;
        }
        catch (XMLException xe) {
            throw new DTSException("Unable to create QualifierTypes from XML result document.", xe);
        }
        catch (EltelorException ae) {
            throw new DTSException("Error executing XML query.", ae);
        }
    }

    /** Add a KB type listener. */
    public synchronized void addKBTypeListener(KBTypeListener l) {
        // Synchronized so that concurrent add and remove calls each build on the latest listener
        // chain and no change is lost.
        kbTypeListener = DTSEventMulticaster.add(kbTypeListener, l);
    }

    /** Remove a KB type listener. */
    public synchronized void removeKBTypeListener(KBTypeListener l) {
        kbTypeListener = DTSEventMulticaster.remove(kbTypeListener, l);
    }

    /** Notify the listeners that a KB type was added, updated or deleted. */
    protected void fireKBTypeAction(KBTypeEvent evt) {
        // Reads the field once, so the null check and the call use the same listener even if
        // another thread removes listeners meanwhile.
        KBTypeListener listener = kbTypeListener;
        if (listener == null) {
            return;
        }
        listener.kbtypeActionOccurred(evt);
    }
}
