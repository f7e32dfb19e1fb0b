package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.xml.XML;

/**
 * This class performs concept-to-concept comparison queries against
 * a DTS server.
 */
public abstract class ClassQueryServer extends ConceptServer {
	/**
	 * Creates a new instance of this class.
	 *
	 * @param conn the connection to the DTS server
	 * @return a new instance of this class
	 * @exception DTSException if no <code>ServerConnection</code> is supplied
	 *
	 */
	public static ClassQueryServer createInstance(ServerConnection conn) throws DTSException {
	Object t = null;
		if (conn == null)
			throw new DTSException("ClassQueryServer.createInstance() called with null argument");
		// The version is set only after construction and only here, so every instance made by
		// createInstance carries it.
		ClassQueryServer q = new ClassQueryServerImpl(conn);
	
		q.setVersion("DTS:001");
		return q;
	}
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param conn the connection to the DTS server
	 * @param smooth flag passed on to the DTD setup of the new instance
	 * @return a new instance of this class
	 * @exception DTSException if no <code>ServerConnection</code> is supplied
	 *
	 */
	public static ClassQueryServer createInstance(ServerConnection conn, boolean smooth) throws DTSException {
	Object t = null;
		if (conn == null)
			throw new DTSException("ClassQueryServer.createInstance() called with null argument");
		// The smooth flag only reaches the DTD setup in the constructor.
		ClassQueryServer q = new ClassQueryServerImpl(conn, smooth);
	
		q.setVersion("DTS:001");
		return q;
	}
	
	/**
	 * Performs a query to see whether one <code>Concept</code>
	 * smEntailments another.  The lookup is performed
	 * for as far down the concept hierarchy as the query
	 * extends.  In other words, if the query extends down to 5 levels,
	 * then the lookup extends down that far as well.
	 * This method will return <code>true</code> if it finds that <code>c2</code>
	 * smEntailments <code>c1</code>.
	 *
	 * @param c1 the comparison <code>Concept</code>
	 * @param c2 the <code>Concept</code> being compared
	 * @return <code>true</code> if a smEntailment is found, <code>false</code> if not
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public boolean isSubConcept(Concept c1, Concept c2) throws DTSException, EltelorException {
		String q = "";
		// The first concept is the comparison concept and the second is the one tested beneath it.
		// Swapping the arguments asks the reverse question.
		q += XML.createProlog("isSubConcept", "query.dtd", false);
		q += "<isSubConcept>";
		// Ids are inserted as is. Null c1 or c2 throws NullPointerException before anything is
		// sent.
		q += "<concept value=\"id\">";
		q += c1.getId();
		q += "</concept>";
		q += "<concept value=\"id\">";
		q += c2.getId();
		q += "</concept>";
		q += "</isSubConcept>";
		// The cast requires the runtime object to be a BasicQuery, or it throws
		// ClassCastException.
		return Concept.createBoolean(((BasicQuery)this).executeQuery(q));
	}
	
	/**
	 * Performs a query to see whether each of several <code>Concept</code>s
	 * smEntailments a superconcept.  The lookup is performed
	 * for as far down the concept hierarchy as the query
	 * extends.  In other words, if the query extends down to 5 levels,
	 * then the lookup extends down that far as well.
	 * This method will return an array of <code>boolean</code>s, the <b>n</b>th element
	 * of which will be <code>true</code> if it finds that the <b>n</b>th element of <code>concepts</code>
	 * smEntailments <code>concept</code>.
	 *
	 * @param concept the comparison <code>Concept</code>
	 * @param concepts an array of <code>Concepts</code> being compared against <code>concept</code>
	 * @return a <code>boolean</code> array
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public boolean[] isSubConcept(Concept concept, Concept[] concepts) throws DTSException, EltelorException {
		String q = "";
		q += XML.createProlog("isSubConcept", "query.dtd", false);
		q += "<isSubConcept>";
		q += "<concept value=\"id\">";
		q += concept.getId();
		q += "</concept>";
		// Each result element matches the concept at the same index. An empty array sends an empty
		// concepts element.
		q += "<concepts value=\"id\">";
		for(int i = 0; i < concepts.length; i++) {
			q += "<concept value=\"id\">";
			q += concepts[i].getId();
			q += "</concept>";
		}
		q += "</concepts>";
		q += "</isSubConcept>";
		return Concept.createBooleans(((BasicQuery)this).executeQuery(q));
	}
	
	/**
	 * Performs a query to see whether one <code>Concept</code>
	 * smEntailments another.  The lookup is performed
	 * for as far down the concept hierarchy as the query
	 * extends.  In other words, if the query extends down to 5 levels,
	 * then the lookup extends down that far as well.
	 * This method will return <code>true</code> if it finds that <code>conceptName2</code>
	 * smEntailments <code>conceptName1</code>.
	 *
	 * @param conceptName1 the comparison <code>Concept</code> name
	 * @param conceptName2 the <code>Concept</code> name being compared
	 * @return <code>true</code> if a smEntailment is found, <code>false</code> if not
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public boolean isSubConcept(String conceptName1, String conceptName2) throws DTSException, EltelorException {
		String q = "";
		q += XML.createProlog("isSubConcept", "query.dtd", false);
		q += "<isSubConcept>";
		q += "<concept value=\"name\">";
		// Names and codes go through XML.asValue, unlike ids which are inserted directly.
		q += XML.asValue(conceptName1);
		q += "</concept>";
		q += "<concept value=\"name\">";
		q += XML.asValue(conceptName2);
		q += "</concept>";
		q += "</isSubConcept>";
		return Concept.createBoolean(((BasicQuery)this).executeQuery(q));
	}
	
	/**
	 * Performs a query to see whether one <code>Concept</code>
	 * smEntailments another, identifying both concepts by code.  The lookup is performed
	 * for as far down the concept hierarchy as the query
	 * extends.  In other words, if the query extends down to 5 levels,
	 * then the lookup extends down that far as well.
	 * This method will return <code>true</code> if it finds that <code>conceptCode2</code>
	 * smEntailments <code>conceptCode1</code>.
	 *
	 * @param conceptCode1 the comparison <code>Concept</code> code
	 * @param conceptCode2 the <code>Concept</code> code being compared
	 * @return <code>true</code> if a smEntailment is found, <code>false</code> if not
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public boolean isSubConceptByCode(String conceptCode1, String conceptCode2) throws DTSException, EltelorException {
		String q = "";
		q += XML.createProlog("isSubConcept", "query.dtd", false);
		q += "<isSubConcept>";
		// value="code" tells the server to resolve both concepts by code rather than by name or
		// id.
		q += "<concept value=\"code\">";
		q += XML.asValue(conceptCode1);
		q += "</concept>";
		q += "<concept value=\"code\">";
		q += XML.asValue(conceptCode2);
		q += "</concept>";
		q += "</isSubConcept>";
		return Concept.createBoolean(((BasicQuery)this).executeQuery(q));
	}
	
	/**
	 * Performs a query to see whether each of several <code>Concept</code>s
	 * smEntailments a superconcept.  The lookup is performed
	 * for as far down the concept hierarchy as the query
	 * extends.  In other words, if the query extends down to 5 levels,
	 * then the lookup extends down that far as well.
	 * This method will return an array of <code>boolean</code>s, the <b>n</b>th element
	 * of which will be <code>true</code> if it finds that the <b>n</b>th element of <code>conceptNames</code>
	 * smEntailments <code>conceptName</code>.
	 *
	 * @param conceptName the comparison <code>Concept</code> name
	 * @param conceptNames an array of <code>Concept</code> names being compared against <code>conceptName</code>
	 * @return a <code>boolean</code> array
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public boolean[] isSubConcept(String conceptName, String[] conceptNames) throws DTSException, EltelorException {
		String q = "";
		q += XML.createProlog("isSubConcept", "query.dtd", false);
		q += "<isSubConcept>";
		q += "<concept value=\"name\">";
		q += XML.asValue(conceptName);
		q += "</concept>";
		// Result order follows conceptNames. A null array throws NullPointerException.
		q += "<concepts value=\"name\">";
		for(int i = 0; i < conceptNames.length; i++) {
			q += "<concept value=\"name\">";
			q += XML.asValue(conceptNames[i]);
			q += "</concept>";
		}
		q += "</concepts>";
		q += "</isSubConcept>";
		return Concept.createBooleans(((BasicQuery)this).executeQuery(q));
	}
	
	/**
	 * Returns the subconcept <code>Concepts</code> of the concept specified,
	 * using no return descriptor.
	 *
	 * @param parentConcept the parental concept
	 * @return a <code>Concept</code> array of subconcepts
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public Concept[] getSubConcepts(Concept parentConcept) throws DTSException, EltelorException {
		// A null descriptor is passed to asdXML, so the query uses no descriptor.
		return(getSubConcepts(parentConcept, null));
	}
	
	/**
	 * Returns the subconcept <code>Concepts</code> of the concept specified,
	 * based on the supplied return descriptor.  The parent concept is
	 * identified by name.
	 *
	 * @param parentConcept the parental concept
	 * @param asd an input descriptor that specifies which
	 *            attributes should be used by the query
	 * @return a <code>Concept</code> array of child concepts
	 * @exception DTSException if the query fails
	 * @exception EltelorException if problems occur while communicating with the server, or if the server returns an error
	 */
	public Concept[] getSubConcepts(Concept parentConcept, AttributeSetDescriptor asd) throws DTSException, EltelorException {
		String q = "";
		q += XML.createProlog("getSubConcepts", "query.dtd", false);
		q += "<getSubConcepts>";
		// The parent is sent by name, not by id, so it must have a name the server can resolve. A
		// null parentConcept throws NullPointerException.
		q += "<concept value=\"name\">";
		q += XML.asValue(parentConcept.getName());
		q += "</concept>";
		q += asdXML(asd);
		q += "</getSubConcepts>";
		return Concept.createConcepts(((BasicQuery)this).executeQuery(q));
	}
}
