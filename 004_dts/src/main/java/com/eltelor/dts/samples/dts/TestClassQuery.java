/*
 * Runs as a TestCase that exercises class-hierarchy queries on a connection supplied through
 * setConnection, which must be called before run. run pings the connection, creates a SearchServer
 * and a ClassQueryServer on it, pings again including the search server, and then calls runTests.
 * runTests checks isSubConcept for a fixed name against a one-element progenitor array, then lists
 * the subconcepts of every concept whose name matches a pattern. Each step catches its own
 * exceptions, logs them and sets TestFrame.hasError; a failed ping or server setup stops run
 * early.
 */
package com.eltelor.dts.samples.dts;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.ClassQueryServer;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
////This is the class used to test ClassQueryServer						 
////																	
///////////////////////////////////////////////////////////////////////////////////////////////////////////

public class TestClassQuery extends Thread implements TestCase {
	/**
	 * Null until setConnection is called, and ping dereferences it first in run.
	 */
	ServerConnection srvr_conn;
	/**
	 * srvr and crvr stay null until initServers succeeds, so getSubs, isSub and runTests depend on
	 * it having run.
	 */
	SearchServer srvr;
	ClassQueryServer crvr;
	/** 
	 *  Initialize the connection, all the servers must be created with this connection
	 */

	//***Important! this method must be called before the run() method
	public void setConnection(ServerConnection conn)
	{
		srvr_conn = conn;	
	}

	/**
	 * Has no effect; TestDts repeats run() itself instead of passing a count here.
	 */
	public void setIterationCount(int count)
	{		
	}
	/**
	 * Both servers share the one connection. The first failure sets hasError and returns false,
	 * which makes run stop.
	 */
	public boolean initServers()
	{
		try {
			srvr = SearchServer.createInstance(srvr_conn);
			crvr = ClassQueryServer.createInstance(srvr_conn);
			return true;
		}
		catch (Exception e){
			TestFrame.hasError = true;
			Categories.dataClient().error("Error initializing Server: ", e);
			return false;
		}
	}
	// Find all the concepts whose name matches the pattern name/string
	
	public String getSubs(String pattern)
	{
		Concept concept = null;
		Concept[] concepts = null;
		Concept[] subConcepts = null;

		// A null pattern throws here, outside the try, so the exception reaches the caller without
		// setting hasError.
		Categories.dataClient().info("SearchConcept matching '" + 
									pattern.toUpperCase() + "'" + " and its subConcepts");
		// The summary grows to "Total Concepts: N subconcepts: " followed by one count per match;
		// for example, 2 matches with 3 and 0 children give "Total Concepts: 2 subconcepts: 3 0 ".
		// After an exception, the text built so far is returned.
		String result = "Total Concepts: ";
		try
		{
			concepts = srvr.findConceptsWithNameMatching(pattern);
			Categories.dataClient().info
						("Total Concepts: " + Integer.toString(concepts.length));
			
			result += String.valueOf(concepts.length) + " subconcepts: ";
			//step down and find all the subConcepts
			for (int i=0; i < concepts.length; i++)
			{				
				concept = concepts[i];
				Categories.dataClient().info("CONCEPT: " + concept.getName());
				// One server call is made per matched concept, so the number of round trips grows
				// with the number of matches.
				subConcepts = crvr.getSubConcepts(concept);
				Categories.dataClient().info("Total subConcepts: " 
														+ Integer.toString(subConcepts.length));
				result += String.valueOf(subConcepts.length) + " ";
				for (int j=0; j < subConcepts.length; j++)
				{	
					Categories.dataClient().info("SUBCONCEPTS: " + subConcepts[j].getName());
				
				}

			}
			return result;
		}
		catch (Exception e){
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in getSubs: ", e);
		}
		return result;
		
	}
	//In this routine, we will test the isSub method in both direction: find all the concepts
	//whose name matches the string pattern, then find their subconcepts, then issue the isSub
	//call back and forth to test
	public String isSub(String pattern)
	{
		Concept concept = null;
		Concept[] concepts = null;
		Concept[] subConcepts = null;
		int count = 0;

		Categories.dataClient().info("Test the isSub() call in both direction: find concepts matching '" + 
									pattern.toUpperCase() + "'" + " and their subConcepts");
		String result = "";
		try
		{
			concepts = srvr.findConceptsWithNameMatching(pattern);
			Categories.dataClient().info
						("Total Concepts: " + Integer.toString(concepts.length));
			//step down and find all the subConcepts
			for (int i=0; i < concepts.length; i++)
			{				
				concept = concepts[i];
				Categories.dataClient().info("CONCEPT: " + concept.getName());
				subConcepts = crvr.getSubConcepts(concept);
				// count is reset for each parent and ends equal to the number of its subconcepts.
				// The timing covers only the two isSubConcept calls per child, not getSubConcepts.
				count = 0;
				long starttime = System.currentTimeMillis();
				Categories.dataClient().info("Total subConcepts: " 
														+ Integer.toString(subConcepts.length));
				for (int j=0; j < subConcepts.length; j++)
				{	
					count++;
					// Only results that disagree with getSubConcepts are logged: a child not
					// reported as a sub of its parent, or the parent reported as a sub of its
					// child.
					boolean direct = crvr.isSubConcept(subConcepts[j], concept);
					if (!direct)
						Categories.dataClient().info("SUB1?: " + direct);
					direct = crvr.isSubConcept(concept, subConcepts[j]);
					if (direct)
						Categories.dataClient().info("SUB2?: " + direct);
				}
				long endtime= System.currentTimeMillis();
				Categories.dataClient().info("Count: " + count + " " + "running time: " + (endtime-starttime));
			}
			// result is never filled in, so the outcome is seen only through the log and hasError.
			return result;
		}
		catch (Exception e){
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in isSub: ", e);
		}
		return result;
	}
	/**
	 * When isPre is true, only the connection is pinged, because srvr is still null before
	 * initServers. Otherwise the search server is also pinged through BasicQuery with both flag
	 * values.
	 */
	public boolean ping(boolean isPre)
	{		
		/** Test ping on connection and the search server **/

		try{
			Categories.dataClient().info("PING: " + srvr_conn.ping());
			if (!isPre)
			{
				Categories.dataClient().info("PING: " + ((BasicQuery)srvr).ping(false));
				Categories.dataClient().info("PING: " + ((BasicQuery)srvr).ping(true));
			}
			return true;
		}
		catch (Exception e)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in Ping: ", e);
		}
		return false;
		
	}

	/**
	 * Order matters here: ping the connection, create the servers, ping the search server, and
	 * only then query.
	 */
	public void run()
	{	
		if (!ping(true))
		{
			return;		
		}
		//initialization
		if (!initServers())
		{
			return;
		}
		if (!ping(false))
		{
			return;
		}

		//actually query against servers
		runTests();
	}

	/**
	 * For each fetched role name and then each fetched property name, resolves the attribute type
	 * by name on cs and logs every value; exceptions go to the caller.
	 */
	public void printFetched(Concept fetchedConcept, ConceptServer cs) throws DTSException, EltelorException
	{
		String[] a;
		String[] vals;

		a = fetchedConcept.getFetchedRoleNames();
		

		for (int i = 0; i < a.length; i++)
		{
			vals = fetchedConcept.getFetchedAttributeValues(cs.getRoleTypeByName(a[i]));
			for (int j = 0; j < vals.length; j++)
			{
				Categories.dataClient().info("ROLEVAL: " + a[i] + " " + vals[j]);
			}
			
		}

		a = fetchedConcept.getFetchedPropertyNames();
		

		for (int i = 0; i < a.length; i++)
		{
			vals = fetchedConcept.getFetchedAttributeValues(cs.getPropertyTypeByName(a[i]));
			for (int j = 0; j < vals.length; j++)
			{
				Categories.dataClient().info("PROPVAL: " + a[i] + " " + vals[j]);
			}
			
		}		

	}

	/**
	 * The isSubConcept call counts as passing unless it throws. DTSException and EltelorException
	 * are logged with different messages, and the getSubs summary string is not checked.
	 */
	public void runTests() {
		String[] progenitors = new String[1];
		progenitors[0] = "Links_G-C00R1";
		
		try{
			crvr.isSubConcept("DTP-encephalopathy-q", progenitors);

		}
		catch (DTSException e) {
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in call to isSubConcept: ", e);
		}		
		catch (EltelorException e) {
			TestFrame.hasError = true;
			Categories.dataClient().error ("error in client layer? ", e);
		}
		//find all the subConcepts of the concepts matching '2.1.18462'
		getSubs("2.1.18462");		
	}

}
