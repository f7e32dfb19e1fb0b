package com.eltelor.dts.server;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.LocalPropertyDb;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * LocalPropertyServer handles XML requests that manipulate
 * Local Properties and Local Property Concepts.
 * Each request is passed on to a LocalPropertyDb.
 *
 * @see LocalPropertyDb
 */
public class LocalPropertyServer
extends com.eltelor.common.server.QueryServer
{

	/**
	 * Set only by setConnection, and it stays null if LocalPropertyDb construction throws. Every
	 * request method dereferences it, so setConnection must succeed before any request is handled.
	 */
	private LocalPropertyDb db = null;

    /** Cached class used to locate the DTD resource. */
    static Class dtdClass = null;



    /**
     * Adds a new Local Property Concept to the data-source.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeAddLocalPropertyConcept
     */
    public String addLocalPropertyConcept(Document requestDoc)
    throws SQLException, XMLException
    {
        // Every request method hands only the root element to the db, and a null requestDoc throws
        // NullPointerException here.
        Element request = requestDoc.getDocumentElement();
        return db.executeAddLocalPropertyConcept(request);
    }


    /**
     * Adds a new Local Property definition to the data-source.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeAddLocalPropertyDef
     */
    public String addLocalPropertyDef(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeAddLocalPropertyDef(request);
    }


    /**
     * Closes the db connection.
     *
     * @throws SQLException if db connection could not be closed.
     *
     * @see LocalPropertyDb#close
     */
    public void close()
    throws Exception
    {
        try
        {
            db.close();
        }
        catch (SQLException sqle)
        {
            // The failure is logged and then rethrown, so the caller still sees it. Only
            // SQLException is logged; other exceptions pass through unlogged.
            log("could not close database ", sqle);
            throw sqle;
        }
    }


    /**
     * Deletes a Local Property Concept from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeDeleteLocalPropertyConcept
     */
    public String deleteLocalPropertyConcept(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeDeleteLocalPropertyConcept(request);
    }


    /**
     * Deletes a Local Property definition from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeDeleteLocalPropertyDef
     */
    public String deleteLocalPropertyDef(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeDeleteLocalPropertyDef(request);
    }


    /**
     * Fetches a concept from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
     * @see LocalPropertyDb#executeFetchConcept
     */
    public String fetchConcept(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeFetchConcept(request);
    }


    /**
     * Fetches a Local Property from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
     * @see LocalPropertyDb#executeFetchLocalProperty
     */
    public String fetchLocalProperty(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeFetchLocalProperty(request);
    }


    /**
     * Fetches by type from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
     * @see LocalPropertyDb#executeFetchType
     */
    public String fetchType(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeFetchType(request);
    }


    /**
	 * Initializes server.
	 * <OL>
	 * <LI> sets the DTD to "localproperty.dtd".
	 * <LI> sets the search limit from the first application argument, if any.
	 * </OL>
	 * Failures are logged.
     */
    public void init()
    {
        try
        {
            // The DTD anchor class is looked up once and cached in dtdClass. If that class is
            // missing, classForName throws NoClassDefFoundError, an Error that the catch below
            // does not intercept, so it leaves init.
            setDtd( dtdClass == null ?
                    (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) : dtdClass,
                    "localproperty.dtd");
            // If app_args is non-null but empty, this throws ArrayIndexOutOfBoundsException, which
            // is caught and only logged, and the search limit is left unchanged.
            if (app_args != null )
                db.setSearchLimit(app_args[0]);
        }
        catch (Exception e)
        {
            // Exceptions are logged, not rethrown, so the server keeps whatever state was set
            // before the failure.
            log("failed to init application object", e);
        }
    }


    /**
     * Returns false if the database connection is closed or its state cannot be read.
     *
     * @return boolean of whether the application server <I>possesses</I> an open database connection.
     */

    public boolean isOpen()
    {
        try
        {
            if (db.isClosed())
                return false;
            return true;
        }
        catch (SQLException sqle)
        {
            // An unreadable connection state is reported as closed instead of propagating the
            // exception.
            log("database connection is no longer open", sqle);
            return false;
        }
    }


    /**
     * Utility method sends a query to the database to assure its availability.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executePing
     */
    public String ping(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executePing(request);
    }


    /**
     * Searches the data-source.
     * If the request has a third child node, its text sets the search limit.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeSearch
     */
    public String search(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        // Reset the search limit if the request supplies one
        NodeList nl = request.getChildNodes();
        // Index 2 counts every child node, including whitespace text nodes. When a third node
        // exists it must be an Element whose first child holds text, or the cast or
        // getFirstChild() throws before the search runs.
        Node node = (Element)nl.item(2);
        // Without a third node setSearchLimit is not called, so the limit last set by init or an
        // earlier search applies.
        if (node != null)
            db.setSearchLimit(node.getFirstChild().getNodeValue());
        // The limit is set before executeSearch, so this request already uses it.
        return db.executeSearch(request);
    }


    /**
     * Creates the database access object for the given connection.
     */
    public void setConnection(Connection conn)
    {
        try
        {
            // Each call replaces the current db object, and the earlier one is not closed here.
            db = new LocalPropertyDb(conn);
        }
        catch (SQLException sqle)
        {
            // failure is logged; db stays unset
            log("could not create database access object", sqle);
        }
    }


    /**
     * Updates a Local Property Concept in the data-source.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeUpdateLocalPropertyConcept
     */
    public String updateLocalPropertyConcept(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeUpdateLocalPropertyConcept(request);
    }


    /**
     * Updates a Local Property definition in the data-source.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
     * @see LocalPropertyDb#executeUpdateLocalPropertyDef
     */

    public String updateLocalPropertyDef(Document requestDoc)
    throws SQLException, XMLException
    {
        Element request = requestDoc.getDocumentElement();
        return db.executeUpdateLocalPropertyDef(request);
    }


    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked Error. Callers need no
     * checked handling, and catch (Exception) blocks do not absorb it.
     */
    static Class classForName(String pClassName)
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch( ClassNotFoundException e)
        {
            throw new NoClassDefFoundError( e.getMessage());
        }
    }
}
