package com.eltelor.dts.client.attribute;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.common.xml.XML;
import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.events.KBTypeEvent;
import com.eltelor.dts.transfer.CommonResultHandler;
import com.eltelor.dts.transfer.PropertyTypeHandler;
import com.eltelor.dts.util.DTSRequest;
import com.eltelor.dts.util.DTSResponse;
import com.eltelor.dts.util.DTSXMLFactory;

/**
 * Query interface for <code>PropertyType</code> structures.
 */
public abstract class PropertyTypeQuery extends QualifierTypeQuery {

    /**
     * Protected constructor.
     */
    protected PropertyTypeQuery() {
    }

    /**
     * Protected constructor for use by subclasses.
     */
    protected PropertyTypeQuery(boolean isInternalUse) {
        super(isInternalUse);
    }


    /**
     * Add the given property type.
     * @param propType the given property type to add.
     * @return a <code>DTSPropertyType</code> containing the completed PropertType object.
     * @throws DTSException if an error occurs.
     */
    public DTSPropertyType addPropertyType(DTSPropertyType propType) throws DTSException {
        // A null argument is wrapped in a DTSException, so callers only ever need to handle the
        // checked DTSException.
        if (propType == null) {
            throw new DTSException
                (new IllegalArgumentException("DTSPropertyType propType argument is null."));
        }
        String query = "";
        String DTDFileName = "propertytype.dtd";
        // The prolog's root name has to match the element opened and closed below, or the request
        // does not fit its DTD.
        query = query + XML.createProlog("addPropertyType",
                                         "http://dtd.example/dtd/dts/query/" + DTDFileName, false);
        String queryStartXML = "<addPropertyType>";
        query = query + queryStartXML;
        // The full property type XML is nested inside the addPropertyType element.
        query = query + DTSXMLFactory.createPropertyTypeXML(propType);

        String queryCloseXML = "</addPropertyType>";
        query = query + queryCloseXML;
        try {
            DTSPropertyType aType =
                (DTSPropertyType) PropertyTypeHandler.getObject(executeQueryNoParse(query));
            // The listener is notified only after the server reply has been parsed. A null first
            // type marks an addition, in the same way delete passes (type, null) and update passes
            // (old, new).
            fireKBTypeAction(new KBTypeEvent(this, null, aType));
            return aType;
        }
        catch (EltelorException ae) {
            // Both failure kinds become DTSException. No event is fired, because the call never
            // reached the notification.
            throw new DTSException(ae);
        }
        catch (XMLException xe) {
            throw new DTSException(xe);
        }
    }


    /**
     * Delete the <code>DTSPropertyType</code> PropertyType.
     *
     * @param propType the property type to delete.
     * @return true if deleted, false otherwise.
     * @throws DTSException if an error occurs.
     *
     */
    public boolean deletePropertyType(DTSPropertyType propType) throws DTSException {
        if (propType == null) {
            throw new DTSException
                (new IllegalArgumentException("DTSPropertyType propType argument is null."));
        }
        String query = "";
        String DTDFileName = "propertytype.dtd";
        query = query + XML.createProlog("deletePropertyType",
                                         "http://dtd.example/dtd/dts/query/" + DTDFileName, false);
        String queryStartXML = "<deletePropertyType ";
        query = query + queryStartXML;
        // The type is identified by id and namespace. The attachesTo and valueSize enums are sent
        // as the character codes that DTSXMLFactory maps them to.
        query = query + " id= '" + propType.getId() + "'";
        query = query + " namespaceId= '" + propType.getNamespaceId() + "' ";
        query = query + " attachesTo= '" + DTSXMLFactory.getCharCode(propType.getAttachesTo()) + "' ";
        query = query + " valueSize= '" + DTSXMLFactory.getCharCode(propType.getValueSize()) + "' ";
        // A self-closing element, because a delete carries no body.
        String queryCloseXML = " />";
        query = query + queryCloseXML;
        boolean success = processQuery(query);
        // Listeners are told only when the server reports success. A false result returns quietly.
        if (success) {
            fireKBTypeAction(new KBTypeEvent(this, propType, null));
        }
        return success;
    }


    /**
     * Update the PropertyType specified by <code>oldPropertyType</code> to
     * <code>newPropertyType</code>.
     *
     * @param oldPropertyType the property type to update.
     * @param newPropertyType the updated property type.
     * @return the updated <code>DTSPropertyType</code> returned by the server.
     * @throws DTSException if an error occurs.
     */
    public DTSPropertyType updatePropertyType(
            DTSPropertyType oldPropertyType,
            DTSPropertyType newPropertyType) throws DTSException {

        if (oldPropertyType == null) {
            throw new DTSException
                (new IllegalArgumentException("DTSPropertyType oldPropertyType argument is null."));
        }
        if (newPropertyType == null) {
            throw new DTSException
                (new IllegalArgumentException("DTSPropertyType newPropertyType argument is null."));
        }
        String query = "";
        String DTDFileName = "propertytype.dtd";
        query = query + XML.createProlog("updatePropertyType",
                                         "http://dtd.example/dtd/dts/query/" + DTDFileName, false);
        String queryStartXML = "<updatePropertyType";
        query = query + queryStartXML;
        // The record is located through the old type's id and namespace. The new type's XML nested
        // inside supplies the replacement values.
        query = query + " id= '" + oldPropertyType.getId() + "'";
        query = query + " namespaceId= '" + oldPropertyType.getNamespaceId() + "' ";
        query = query + ">";
        query = query + DTSXMLFactory.createPropertyTypeXML(newPropertyType);
        String queryCloseXML = "</updatePropertyType>";
        query = query + queryCloseXML;
        try {
            DTSPropertyType aType =
                (DTSPropertyType) PropertyTypeHandler.getObject(executeQueryNoParse(query));
            // The event carries the server's returned type, not the newPropertyType that was
            // passed in.
            fireKBTypeAction(new KBTypeEvent(this, oldPropertyType, aType));
            return aType;
        }
        catch (EltelorException ae) {
            throw new DTSException(ae);
        }
        catch (XMLException xe) {
            throw new DTSException(xe);
        }
    }


    /**
     * Get the <code>DTSPropertyType</code> PropertyType by the given name and namespace id, if any.
     *
     * @param name the PropertyType name.
     * @param namespaceId the namespace id.
     * @return the <code>DTSPropertyType</code> PropertyType if found, null otherwise.
     * @throws DTSException if an error occurs.
     */
    public DTSPropertyType findPropertyTypeByName(String name, int namespaceId) throws DTSException {
        if (name == null) {
            throw new DTSException
                (new IllegalArgumentException("String name argument is null."));
        }
        String query = "";
        String DTDFileName = "propertytype.dtd";
        query = query + XML.createProlog("findPropertyType",
                                         "http://dtd.example/dtd/dts/query/" + DTDFileName, false);
        String queryStartXML = "<findPropertyType";
        query = query + queryStartXML;
        // column selects the field the server matches on: name here, id and code in the sibling
        // finders.
        query = query + " column= \"name\" ";
        // The name is free text placed in a single-quoted attribute, so it is escaped. The id
        // finder needs no escaping because its value is an int.
        query = query + " value= '" + escapeAttribute(name) + "' ";
        query = query + " namespaceId = '" + namespaceId + "' ";
        String queryCloseXML = "/>";
        query = query + queryCloseXML;
        return findPropertyType(query);
    }


    /**
     * Get the <code>DTSPropertyType</code> PropertyType by the given id.
     *
     * @param id the PropertyType id.
     * @return the <code>DTSPropertyType</code> PropertyType if found, null otherwise.
     * @throws DTSException if an error occurs.
     */
    public DTSPropertyType findPropertyTypeById(int id, int namespaceId) throws DTSException {
        String query = "";
        String DTDFileName = "propertytype.dtd";
        query = query + XML
            .createProlog("findPropertyType",
                          "http://dtd.example/dtd/dts/query/" + DTDFileName, false);
        String queryStartXML = "<findPropertyType";
        query = query + queryStartXML;
        query = query + " column= \"id\" ";
        query = query + " value= '" + id + "' ";
        query = query + " namespaceId = '" + namespaceId + "' ";
        String queryCloseXML = "/>";
        query = query + queryCloseXML;
        return findPropertyType(query);
    }


    /**
     * Get the <code>DTSPropertyType</code> PropertyType by the given code.
     *
     * @param code the PropertyType code.
     * @return the <code>DTSPropertyType</code> PropertyType if found, null otherwise.
     * @throws DTSException if an error occurs.
     */
    public DTSPropertyType findPropertyTypeByCode(String code, int namespaceId) throws DTSException {
        if (code == null) {
            throw new DTSException
                (new IllegalArgumentException("String code argument is null."));
        }
        String query = "";
        String DTDFileName = "propertytype.dtd";
        query = query + XML
            .createProlog("findPropertyType",
                          "http://dtd.example/dtd/dts/query/" + DTDFileName, false);
        String queryStartXML = "<findPropertyType";
        query = query + queryStartXML;
        query = query + " column= \"code\" ";
        // The code is free text like the name, so it gets the same escaping.
        query = query + " value= '" + escapeAttribute(code) + "' ";
        query = query + " namespaceId = '" + namespaceId + "' ";
        String queryCloseXML = "/>";
        query = query + queryCloseXML;
        return findPropertyType(query);
    }


    /**
     * Determine if the given property type is currently being used.
     * @return true if this <code>DTSPropertyType</code> is being used, false otherwise.
     * @throws DTSException if an error occurs.
     */
    public boolean isPropertyTypeUsed
        (DTSPropertyType propType) throws DTSException {
        // This method throws the unchecked IllegalArgumentException directly rather than wrapping
        // it in a DTSException.
        if (propType == null) {
            throw new IllegalArgumentException("DTSPropertyType cannot be null.");
        }

        int namespaceId = propType.getNamespaceId();
        int id = propType.getId();
        // The enum values are sent as one-character strings built from DTSXMLFactory's character
        // codes.
        String attachesTo = String.valueOf(DTSXMLFactory.getCharCode(propType.getAttachesTo()));
        String valueSize = String.valueOf(DTSXMLFactory.getCharCode(propType.getValueSize()));
        DTSRequest xmlReq = new DTSRequest();
        xmlReq.setRequestType("isPropertyTypeUsed");
        xmlReq.setParameter("namespaceId", new Integer(namespaceId));
        xmlReq.setParameter("id", new Integer(id));
        xmlReq.setParameter("attachesTo", attachesTo);
        xmlReq.setParameter("valueSize", valueSize);
        try {
            // This request is built through DTSRequest and read through DTSResponse, unlike the
            // hand-built queries above.
            String inXML = executeQueryNoParse(xmlReq.toXML());
            DTSResponse response = DTSResponse.getResponse(inXML);
            // Any failure in this step, including a value that is null or not a Boolean, is caught
            // below and reported as a DTSException.
            Boolean bool = (Boolean) response.getValue();
            return bool.booleanValue();
        }
        catch (Exception e) {
            throw new DTSException("Error executing request.", e);
        }
    }


    /**
     * Process the given query, returning an boolean if the query results in
     * an element whose result we are interested in.
     *
     * @param query the XML formatted query.
     * @return true if successful, false otherwise.
     * @throws DTSException if an error occurs.
     */
    private boolean processQuery(String query) throws DTSException {
        boolean success = false;
        try {
            // The server's reply is expected to parse into a Boolean success flag.
            success = ((Boolean) CommonResultHandler.getObject(executeQueryNoParse(query))).booleanValue();
        }
        catch (XMLException xe) {
            throw new DTSException
                ("Unable to create boolean from XML result document.", xe);
        }
        catch (EltelorException ae) {
            throw new DTSException
                ("Error executing XML query.", ae);
        }
        return success;
    }


    /**
     * Process the given query, returning a property type if the query results in
     * an property type that we are interested in.
     *
     * @param query the XML formatted query.
     * @return an property type if successful, null otherwise.
     * @throws DTSException if an error occurs.
     */
    private DTSPropertyType findPropertyType(String query) throws DTSException {
        try {
            return (DTSPropertyType) PropertyTypeHandler.getObject(executeQueryNoParse(query));
        }
        catch (XMLException xe) {
            throw new DTSException
                ("Unable to create propertyType from XML result document.", xe);
        }
        catch (EltelorException ae) {
            throw new DTSException
                ("Error executing XML query.", ae);
        }
    }


    /**
     * Process the given query, returning an property type if the query results in
     * an property type that we are interested in.
     *
     * @param query the XML formatted query.
     * @return an property type if successful, null otherwise.
     * @throws DTSException if an error occurs.
     */
    protected DTSPropertyType[] buildPropertyTypes(String query) throws DTSException {
        try {
            // The handler's result is cast to an array, so the reply may hold any number of
            // property types. Subclasses use this to build their list queries.
            return (DTSPropertyType[]) PropertyTypeHandler.getObjects(executeQueryNoParse(query));
        }
        catch (XMLException xe) {
            throw new DTSException
                ("Unable to create PropertyTypes from XML result document.", xe);
        }
        catch (EltelorException ae) {
            throw new DTSException
                ("Error executing XML query.", ae);
        }
    }


    /**
     * Escape a value so it can be placed inside a quoted XML attribute.
     */
    private static String escapeAttribute(String value) {
        // "&" is replaced first so the entities added afterwards are not escaped twice. For
        // example, "a<b" becomes "a&lt;b"; if "&" were replaced last, the result would be
        // "a&amp;lt;b". Both quote kinds are escaped, so either delimiter is safe.
        return value.replace("&", "&amp;").replace("<", "&lt;")
            .replace("'", "&apos;").replace("\"", "&quot;");
    }

}
