package com.eltelor.dts.client;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.xml.XML;

/**
 * Server for class queries, such as validating hierarchical relationships between concepts.
 * <P>
 * <code>ClassQueryServer</code> extends {@link ConceptServer} to provide
 * methods for determining information regarding hierarchical relationships between different concepts.<P>
 * @see ConceptServer ConceptServer
 * @see Concept Concept
*/
public abstract class ClassQueryServer extends ConceptServer {
	/**
	 * Create and return a <code>ClassQueryServer</code> for this connection.
	 * The connection may then be used with <code>ClassQueryServer</code> methods.   This method checks
	 * that the server connection is valid (not <code>null</code>).
	 * @exception DTSException If the connection is null.
	 * @see ServerConnection
  */
	public static ClassQueryServer createInstance(ServerConnection srvr)
	throws DTSException {
		// A null connection is rejected here rather than failing later inside a query.
		ClassQueryServer cqsi = null;
		if (srvr == null)
			throw new DTSException(
							"ClassQueryServer.createInstance() called with null argument");
		cqsi = new ClassQueryServerImpl(srvr);
		// Every instance gets this fixed version string. Both factory methods set the same value.
		cqsi.setVersion("DTS:001");
		return cqsi;
	}

	/**
	 * Create and return a <code>ClassQueryServer</code> for this connection.
	 * The flag is passed on to the DTD file setup of the implementation.
	 * The connection may then be used with <code>ClassQueryServer</code> methods.  This method checks
	 * that the server connection is valid (not <code>null</code>).
	 * @exception DTSException If the connection is null.
	 * @see ServerConnection
	*/
	public static ClassQueryServer createInstance(ServerConnection srvr, boolean concept_id_naming)
	throws DTSException {
		// Same checks as the single-argument factory. Only the DTD naming flag differs.
		ClassQueryServer cqsi = null;
		if (srvr == null)
			throw new DTSException(
							"ClassQueryServer.createInstance() called with null argument");
		cqsi = new ClassQueryServerImpl(srvr, concept_id_naming);
		cqsi.setVersion("DTS:001");
		return cqsi;
	}

	/**
	 * Find sub-concepts of a concept.
	 * @param c Concept whose sub-concepts this method will return
	 * @return Array of {@link Concept} objects whose root is concept <code>c</code>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public Concept[] getSubConcepts(Concept c)
	throws DTSException, EltelorException {
		// A null descriptor is passed through to asdXML unchanged.
		return getSubConcepts(c, null);
	}

	/**
	 * Find sub-concepts of a concept.
	 * @param c Concept whose sub-concepts this method will return
	 * @param asd Attribute set descriptor specifying attributes (properties, roles, etc.) to limit which attributes to return
	 * @return Array of {@link Concept} objects whose root is concept <code>c</code>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public Concept[] getSubConcepts(Concept c, AttributeSetDescriptor asd)
	throws DTSException, EltelorException {
		// Request layout is prolog, then a root element named after the query. The concept is sent
		// by name, escaped with XML.asValue. The descriptor's XML goes after it, inside the root.
		String xml = "";
		xml = xml.concat(XML.createProlog("getSubConcepts", "query.dtd", false));
		xml = xml.concat("<getSubConcepts>");
		//add concept name
		xml = xml.concat("<concept value=\"name\">");
		// c must not be null, since its name is read here.
		xml = xml.concat(XML.asValue(c.getName()));
		xml = xml.concat("</concept>");
		//append attribute set descriptor
		xml = xml.concat(asdXML(asd));
		xml = xml.concat("</getSubConcepts>");
		return Concept.createConcepts(executeQuery(xml));
	}

	/**
	 * Check if one concept is a sub-concept of another.
	 * @param c1 The sub-concept
	 * @param c2 The hypothesized super-concept to check
	 * @return Boolean value:<br><code>true</code> : <code>c1</code> is a sub-concept of <code>c2</code><br>
	 * <code>false</code> : <code>c1</code> is not a sub-concept of <code>c2</code>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public boolean isSubConcept(Concept c1, Concept c2)
	throws DTSException, EltelorException {
		// Sends both concepts by id. The first element is the candidate sub-concept and the second
		// the candidate super-concept, so argument order matters.
		String xml = "";
		xml = xml.concat(XML.createProlog("isSubConcept", "query.dtd", false));
		xml = xml.concat("<isSubConcept>");
		//add first concept ID
		xml = xml.concat("<concept value=\"id\">");
		// Ids are written with String.valueOf and not passed through XML.asValue.
		xml = xml.concat(String.valueOf(c1.getId()));
		xml = xml.concat("</concept>");
		//add second concept ID
		xml = xml.concat("<concept value=\"id\">");
		xml = xml.concat(String.valueOf(c2.getId()));
		xml = xml.concat("</concept>");
		xml = xml.concat("</isSubConcept>");
		return Concept.createBoolean(executeQuery(xml));
	}

	/**
	 * Check if one concept is a sub-concept of another.
	 * @param c1 The sub-concept
	 * @param c2 Array of hypothesized super-concepts to check
	 * @return Boolean value:<br><code>true</code> : <code>c1</code> is a sub-concept of <code>c2[i]</code><br>
	 * <code>false</code> : <code>c1</code> is not a sub-concept of <code>c2[i]</code></p>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public boolean[] isSubConcept(Concept c1, Concept[] c2)
	throws DTSException, EltelorException {
		// Sends one concept element per entry of c2, in array order, wrapped in a concepts
		// element. An empty array sends an empty wrapper. No entry of c2 may be null.
		String xml = "";
		xml = xml.concat(XML.createProlog("isSubConcept", "query.dtd", false));
		xml = xml.concat("<isSubConcept>");
		//add first concept ID
		xml = xml.concat("<concept value=\"id\">");
		xml = xml.concat(String.valueOf(c1.getId()));
		xml = xml.concat("</concept>");
		// add second concept IDs
		xml = xml.concat("<concepts value=\"id\">");
		for (int i = 0; i < c2.length; i++) {
			xml = xml.concat("<concept value=\"id\">");
			xml = xml.concat(String.valueOf(c2[i].getId()));
			xml = xml.concat("</concept>");
		}
		xml = xml.concat("</concepts>");
		xml = xml.concat("</isSubConcept>");
		return Concept.createBooleans(executeQuery(xml));
	}

	/**
	 * Check if one concept is a sub-concept of another.
	 * @param c1 Name of the sub-concept
	 * @param c2 Name of the hypothesized super-concept to check
	 * @return Boolean value:<br><code>true</code> : <code>c1</code> is a sub-concept of <code>c2</code><br>
	 * <code>false</code> : <code>c1</code> is not a sub-concept of <code>c2</code>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public boolean isSubConcept(String c1, String c2)
	throws DTSException, EltelorException {
		// Same request as the id form but keyed by name. Both names are escaped.
		String xml = "";
		xml = xml.concat(XML.createProlog("isSubConcept", "query.dtd", false));
		xml = xml.concat("<isSubConcept>");
		//add first concept name
		xml = xml.concat("<concept value=\"name\">");
		xml = xml.concat(XML.asValue(c1));
		xml = xml.concat("</concept>");
		//add second concept name
		xml = xml.concat("<concept value=\"name\">");
		xml = xml.concat(XML.asValue(c2));
		xml = xml.concat("</concept>");
		xml = xml.concat("</isSubConcept>");
		return Concept.createBoolean(executeQuery(xml));
	}

	/**
	 * Check if one concept is a sub-concept of another.
	 * @param c1 Name of the concept to check if a sub-concept
	 * @param c2 Array of concept names to check for super-concepts
	 * @return Boolean value:<br><code>true</code> : <code>c1</code> is a sub-concept of <code>c2[i]</code><br>
	 * <code>false</code> : <code>c1</code> is not a sub-concept of <code>c2[i]</code>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public boolean[] isSubConcept(String c1, String[] c2)
	throws DTSException, EltelorException {
		// Name-keyed batch form. One escaped concept element per entry of c2, in array order.
		String xml = "";
		xml = xml.concat(XML.createProlog("isSubConcept", "query.dtd", false));
		xml = xml.concat("<isSubConcept>");
		//add first concept name
		xml = xml.concat("<concept value=\"name\">");
		xml = xml.concat(XML.asValue(c1));
		xml = xml.concat("</concept>");
		// add second concept names
		xml = xml.concat("<concepts value=\"name\">");
		for (int i = 0; i < c2.length; i++) {
			xml = xml.concat("<concept value=\"name\">");
			xml = xml.concat(XML.asValue(c2[i]));
			xml = xml.concat("</concept>");
		}
		xml = xml.concat("</concepts>");
		xml = xml.concat("</isSubConcept>");
		return Concept.createBooleans(executeQuery(xml));
	}

	/**
	 * Check if one concept is a sub-concept of another.
	 * @param c1 Code of the sub-concept
	 * @param c2 Code of the hypothesized super-concept
	 * @return Boolean value:<br><code>true</code> : <code>c1</code> is a sub-concept of <code>c2</code><br>
	 * <code>false</code> : <code>c1</code> is not a sub-concept of <code>c2</code>
	 * @exception EltelorException If any underlying network or SQL errors occurred
	*/
	public boolean isSubConceptByCode(String c1, String c2)
	throws DTSException, EltelorException {
		// Reuses the isSubConcept request element, with value="code" selecting lookup by code
		// instead of name or id.
		String xml = "";
		xml = xml.concat(XML.createProlog("isSubConcept", "query.dtd", false));
		xml = xml.concat("<isSubConcept>");
		//add first concept code
		xml = xml.concat("<concept value=\"code\">");
		xml = xml.concat(XML.asValue(c1));
		xml = xml.concat("</concept>");
		//add second concept code
		xml = xml.concat("<concept value=\"code\">");
		xml = xml.concat(XML.asValue(c2));
		xml = xml.concat("</concept>");
		xml = xml.concat("</isSubConcept>");
		return Concept.createBoolean(executeQuery(xml));
	}

}
