package com.eltelor.dts.server;

import com.eltelor.common.xml.XMLException;
import com.eltelor.dts.db.DtsDb2_1;

import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the primary application server class for DTS. Handles
 * XML DTS Requests by passing them on to a DtsDb2_1.
 *
 * @see com.eltelor.common.server.QueryServer
 */
public class QueryServer
extends com.eltelor.common.server.QueryServer
{
    /**
     * Set only by setConnection and null if DtsDb2_1 construction throws. All request methods and
     * init dereference it.
     */
    private DtsDb2_1 db = null;

    /** Cached class used to locate the DTD resource. */
    static Class dtdClass = null;

    /**
     * Turns a missing class into NoClassDefFoundError, which catch (Exception) in init does not
     * absorb.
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


	/**
     * Closes the db connection.
     *
     * @see DtsDb2_1#close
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
			// Logged and rethrown so callers still see the close failure.
			log("could not close database ", sqle);
			throw sqle;
		}
	}


	/**
     * Fetches a concept from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
     * @see DtsDb2_1#executeFetch
     */
	public String fetch(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        // Every request method hands only the root element to the db.
        return db.executeFetch(request);
	}


	/**
     * Fetches by type from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
     * @see DtsDb2_1#executeFetchType
     */
	public String fetchType(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeFetchType(request);
	}


    /**
     * Fetches the navigation context of a concept from the data-source.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
	 * @see DtsDb2_1#executeGetNavContext
     */
	public String getNavContext(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeGetNavContext(request);
	}


    /**
     * Fetches the set of root concepts.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
	 * @see DtsDb2_1#executeGetRootConcepts
     */
	public String getRootConcepts(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeGetRootConcepts(request);
	}


	/**
     * Fetches the set of children of a given concept.
     *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
	* @see DtsDb2_1#executeGetSubConcepts
     */
	public String getSubConcepts(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeGetSubConcepts(request);
	}


    /**
     * Initializes server.
     * <OL>
     * <LI> sets the DTD to "query.dtd".
     * <LI> sets the search limit from the first application argument, if any.
     * </OL>
     * Failures are logged.
     */
    public void init()
    {
		try
		{
            // The DTD anchor class is resolved once and reused through dtdClass on later calls.
            setDtd( dtdClass == null ?
                    (dtdClass = classForName("com.eltelor.dts.dtd.DTD")) : dtdClass,
                    "query.dtd");
            // An empty but non-null app_args throws ArrayIndexOutOfBoundsException, which is
            // caught below, and the limit stays unchanged.
            if (app_args != null )
                db.setSearchLimit(app_args[0]);
		}
		catch (Exception e)
		{
			// Failures are logged only, so init never fails outward with an Exception.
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
			// An unreadable state counts as closed.
			log("database connection is no longer open", sqle);
			return false;
		}
    }


    /**
     * Determines whether one concept is a sub-concept of another.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
	 * @see DtsDb2_1#executeIsSubConcept
     */
	public String isSubConcept(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeIsSubConcept(request);
	}


    /**
     * Looks up a concept by code.
	 *
     * @param requestDoc the DOM document that contains an xml ConceptRequest.
	 * @see DtsDb2_1#executeLookupCode
     */
	public String lookupCode(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeLookupCode(request);
	}


    /**
     * Utility method sends a query to the database to assure its availability.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
	 * @see DtsDb2_1#executePing
     */
	public String ping(Document requestDoc)
		throws SQLException, XMLException
	{
        Element request = requestDoc.getDocumentElement();
        return db.executePing(request);
	}


    /**
     * Searches the data-source.
     * If the request has a fourth child node, its text sets the search limit.
     *
     * @param requestDoc DOM Document with single element tree: the xml Request element.
     * @see DtsDb2_1#executeSearch
     */
	public String search(Document requestDoc)
		throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();

		// Child indexes count whitespace text nodes too. The item(1) value is discarded: that line
		// only throws ClassCastException or NullPointerException when the second node is not an
		// Element with a first child. The limit node at index 3 must likewise be an Element with a
		// text first child.
		NodeList nl = request.getChildNodes();

		// the second child must be an element holding a text value
		((Element)nl.item(1)).getFirstChild().getNodeValue();

		// reset the search limit if the request supplies one
		Node node = (Element)nl.item(3);
		if (node != null)
			db.setSearchLimit(node.getFirstChild().getNodeValue());

        // Any limit from this request was applied just above, before the search runs.
        return db.executeSearch(request);
	}


	/**
	 * Creates the database access object for the given connection.
	 */
	public void setConnection(Connection conn)
	{
		try
		{
			// A new DtsDb2_1 replaces the previous one without closing it.
			db = new DtsDb2_1(conn);
		}
		catch (SQLException sqle)
		{
			// Logged and rethrown so the caller sees that no database access object exists.
			log("could not create database access object ", sqle);
			throw new IllegalStateException(sqle.toString());
		}
	}


    /**
     * Translates a code from one source to another.
     *
     * @param requestDoc the DOM document that contains an xml Request object.
	 * @see DtsDb2_1#executeTranslateCode
     */
	public String translateCode(Document requestDoc)
	throws SQLException, XMLException
	{
		Element request = requestDoc.getDocumentElement();
        return db.executeTranslateCode(request);
	}
}
