package com.eltelor.dts.samples.dts;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.MatchServer;
import com.eltelor.dts.client.SearchOptions;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.client.match.Silo;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import java.util.Iterator;
import java.util.Map;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
////This is the class used to test MatchServer						 
////																	
///////////////////////////////////////////////////////////////////////////////////////////////////////////

public class TestMatch extends Thread implements TestCase {
	/**
	 * Tests MatchServer against the first silo in the id map. Unlike the other tests, it does no
	 * ping first.
	 */
	ServerConnection srvr_conn;
	MatchServer matchSrvr;
	SearchServer srvr;
	
	/**
	 * Keys and values are cast to String wherever they are read.
	 */
	private Map idMap = null; // maps Silo id to Silo name
	/** 
	 *  Initialize the connection, all the servers must be created with this connection
	 */

	//***Important! this method must be called before the run() method
	public void setConnection(ServerConnection conn)
	{
		srvr_conn = conn;	
	}

	/**
	 * The count is ignored; the caller repeats run() itself.
	 */
	public void setIterationCount(int count)
	{		
	}
	
	public boolean initServers()
	{
		try {
			matchSrvr = MatchServer.createInstance(srvr_conn);
			srvr = SearchServer.createInstance(srvr_conn);
			return true;
		}
		catch (Exception e) {
			TestFrame.hasError = true;
			Categories.dataClient().error("couldn't create search server", e );			
			return false;
		}
		
	}

	public void run()
	{		
		if (!initServers())
		{
			return;
		}		
		runTests();
	}
		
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
	 * Fetches and logs the attributes of each matched concept. The first exception stops the
	 * remaining concepts, sets hasError, and is logged without its cause.
	 */
	public void searchConceptNameWithSilo(SearchOptions options, String pattern)
	{		
		Concept fetchedConcept = null;		
		
		Categories.dataClient().info("searchConceptNameWithSilo with name matching " + pattern.toUpperCase());		
		
		try{
			Concept[] concepts = matchSrvr.findConceptsWithSiloMatching(options, pattern);			
			//now iterate through the concepts
			
			for (int i=0; i < concepts.length; i++)
			{
				Concept concept = concepts[i];
				Categories.dataClient().info("FOUND CONCEPTS: " + concept.getName());	
				
				fetchedConcept = srvr.fetchAttributes(concept);				
				printFetched(fetchedConcept, srvr);																
			}
		}
		catch (Exception e) {
			TestFrame.hasError = true;
			Categories.dataClient().error ("Error in ConceptFetchAttributes: ");	
		}
	}
	
	// Load the silo id map and log each entry
	public void getSilo()
	{
		// A new Silo is created and idMap is replaced on every call, so each run reloads the map.
		idMap = (new Silo(srvr_conn)).getIdMap();
		for (Iterator i = idMap.keySet().iterator(); i.hasNext();) {
					String id = (String)i.next();
					String name = (String)idMap.get(id);
					Categories.dataClient().info(id + " " + name);			
				}		
	}
	

	/**
	 * The silo used is whichever key the map's iterator yields first. If the map is empty or the
	 * first key is empty, it returns without searching and without setting hasError.
	 */
	public void runTests() {
		//SearchOptions needed for member function findConceptsWithSilo()
		SearchOptions options = null;
		//generate all the silo here
		//these silo and their ID can be fixed afterwards so as to avoid the overhead of getting silo every 
		//time the test runs
		getSilo();
		//pick one silo first
		Iterator itr = idMap.keySet().iterator();				String keyString = "";				if (itr.hasNext()) keyString = (String)itr.next();				//get that for testing purpose		
		if (keyString != null && !keyString.equals(""))
		{
			options = new SearchOptions();
			options.setSilo(keyString);
			options.setLimit(3);
			options.setSpellCorrection(false);
			//set shortest match turned on
			options.setShortestMatch(true);			
			// The match mode comes from this options object's own partial-under flag.
			options.setMatch(options.getPartialUnderMatchFlag());
		
		}
		else
			return;				
		
		searchConceptNameWithSilo(options, "attack");		
	}

}
