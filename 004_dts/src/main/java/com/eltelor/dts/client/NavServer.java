package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;

import org.w3c.dom.Document;

/**
 * <p>
 * The NavServer interface defines methods with which an application 
 * can hierarchically navigate a Terminology Server's Concepts.
 *
 * @see ConceptServer
 */

public abstract class NavServer extends ConceptServer {


    /**
     * Returns information on the user-specified Concept and it's directly
     * connected neighbors in the Terminology Server's associative Concept graph.
     *
     *@param concept is the user-specified focus Concept.
     *@return Information on the user-specified Concept in the form of a NavContext object.
     *The default returns for this object are described in method 
     *{@link #getNavContext(Concept,AttributeSetDescriptor)}
     */

    public NavContext getNavContext(Concept concept) throws EltelorException, DTSException {
	// A null descriptor is passed on to the full overload.
	return getNavContext(concept, null);
    }




    /**
     * Returns information on the user-specified Concept and it's directly
     * connected neighbors in the Terminology Server's associative Concept graph.
     *<p>
     * The returned NavContext object has contents that indicate the focus Concept, the
     * focus Concept's direct super-Concepts, and the direct sub-Concepts of the focus Concept.
     *
     *@param concept is the user-specified focus Concept.
     *@param attributeSetDescriptor is a user-specified set of elements written
     *to this NavContext object.
     *@return Information on the user-specified Concept in the form of a NavContext object.
     */


    public NavContext getNavContext(Concept concept, AttributeSetDescriptor attributeSetDescriptor) throws EltelorException, DTSException {
	// The concept is sent by name only, so this builds the same query as getNavContext(String)
	// with concept.getName(). A null concept fails at that call.
	String query = "";

	query += XML.createProlog("getNavContext", "query.dtd", false);

	query += "<getNavContext>";
	
	query += "<concept value=\"name\">";
	query += XML.asValue(concept.getName());
	query += "</concept>";

	// asdXML comes from ConceptServer and places the descriptor after the concept element.
	query += asdXML(attributeSetDescriptor);

	query += "</getNavContext>";

	Document doc = executeQuery(query);

	// The reply must have a NAVCONTEXT root. Any other root, NULL included, raises DTSException.
	return NavContext.createNavContext(doc);
    }



    /**
     * Returns information on the user-specified Concept and it's directly
     * connected neighbors in the Terminology Server's associative Concept graph.
     *
     *@param name is the name of the user-specified focus Concept.
     *@return Information on the user-specified Concept in the form of a NavContext object.
     *The default returns for this object are described in method 
     *{@link #getNavContext(String,AttributeSetDescriptor)}
     */

    public NavContext getNavContext(String name) throws EltelorException, DTSException {
	return getNavContext(name, null);
    }




    /**
     * Returns information on the user-specified Concept and it's directly
     * connected neighbors in the Terminology Server's associative Concept graph.
     *<p>
     * The returned NavContext object has contents that indicate the focus Concept, the
     * focus Concept's direct super-Concepts, and the direct sub-Concepts of the focus Concept.
     *
     *@param name is the name of the user-specified focus Concept.
     *@param attributeSetDescriptor is a user-specified set of elements written
     *to this NavContext object.
     *@return Information on the user-specified Concept in the form of a NavContext object.
     */


    public NavContext getNavContext(String name, AttributeSetDescriptor attributeSetDescriptor) throws EltelorException, DTSException {
	// Apart from where the name comes from, this body matches the Concept overload. Changes to the
	// query shape belong in both.
	String query = "";

	query += XML.createProlog("getNavContext", "query.dtd", false);

	query += "<getNavContext>";
	
	query += "<concept value=\"name\">";
	query += XML.asValue(name);
	query += "</concept>";

	query += asdXML(attributeSetDescriptor);

	query += "</getNavContext>";

	Document doc = executeQuery(query);

	return NavContext.createNavContext(doc);
    }



    /**
     * Returns an array of the uppermost nodes in the Terminology Server's
     * Concept graph.
     *
     *@return a Concept array of elements found at the root of the Terminology Server's
     *information graph.
     *The default returns for this Concept collection are described in method 
     *{@link #getRootConcepts(AttributeSetDescriptor)}
     */

    public Concept[] getRootConcepts() throws EltelorException, DTSException {

	// A null descriptor is passed on to the full overload.
	return getRootConcepts(null);

    }


    /**
     * Returns an array of the uppermost nodes in the Terminology Server's
     * Concept graph.
     *
     *@param attributeSetDescriptor is a user-specified set of elements written
     *to the returned Concepts.
     *@return a Concept array of elements found at the root of the Terminology Server's
     *information graph.
     */

    public Concept[] getRootConcepts(AttributeSetDescriptor attributeSetDescriptor) throws EltelorException, DTSException {

	// This request carries no concept, only the optional descriptor.
	String query = "";

	query += XML.createProlog("getRootConcepts", "query.dtd", false);

	query += "<getRootConcepts>";
	
	query += asdXML(attributeSetDescriptor);

	query += "</getRootConcepts>";

	Document doc = executeQuery(query);

	Concept[] conceptArray = Concept.createConcepts(doc);

	return conceptArray;
    }


    /**
     * Return an instance of the <code>NavServer</code>.
     *
     * @param connection  the <code>ServerConnection</code> on
     *   which the instance is to be created.
     * @return the instance of the <code>NavServer</code>.
     */
    public static NavServer createInstance(ServerConnection connection)
    throws DTSException {
	ServerConnection cb = null;
	NavServer navServer = null;
	// A null connection is rejected before anything is constructed.
	if (connection != null) {
	    navServer = new NavServerImpl(connection);
	} else {
		throw new DTSException("NavServer.createInstance() called with null argument");
	}
	// Each server sets its own version tag; this one differs from MatchServer's.
	navServer.setVersion("DTS:001");
	return navServer;
    }
    
    /**
     * Return an instance of the <code>NavServer</code>.
     *
     * @param connection the <code>ServerConnection</code> on
     *   which the instance is to be created.
	 * @param messageLogging message logging flag passed on with the DTD file.
     * @return the instance of the <code>NavServer</code>.
     */
    public static NavServer createInstance(ServerConnection connection, boolean messageLogging)
    throws DTSException {
	ServerConnection cb = null;
	NavServer navServer = null;
	if (connection != null) {
	    navServer = new NavServerImpl(connection, messageLogging);
	} else {
		throw new DTSException("NavServer.createInstance() called with null argument");
	}
	// Both factory overloads set the same tag; keep them in step.
	navServer.setVersion("DTS:001");
	return navServer;
    }
}
