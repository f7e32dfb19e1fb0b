/*
 * Exercises a navigation service as a thread: run pings the connection, creates a search server
 * and a navigation server on it, pings again through the search server, then calls runTests. Each
 * check logs what the servers return, and on failure it logs the exception and sets the shared
 * TestFrame.hasError flag instead of stopping the thread. A failed ping or setup ends run early.
 */
package com.eltelor.dts.samples.dts;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.NavContext;
import com.eltelor.dts.client.NavServer;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

public class TestNav extends Thread implements TestCase {
    ServerConnection  srvr_conn;
    SearchServer      srvr; 
    NavServer         nrvr;
    /**
     * Counts text appended by getRootAttributes and printFetched; nothing clears it, so each call
     * adds to what earlier calls left.
     */
    String            results = "";
	
	public TestNav() {}
	
	public void setConnection(ServerConnection _srvrconn)
	{
		// Must be set before run starts; with a null connection the first ping throws, returns
		// false and run stops.
		srvr_conn = _srvrconn;
	}
	
	public void setIterationCount(int x) {
	}
	
	public boolean initServers()
	{
		try
		{
			// instantiate the different servers
			srvr = SearchServer.createInstance(srvr_conn);
			// Both servers share one connection; if either creation throws, false is returned and
			// run ends before any test.
			nrvr = NavServer.createInstance(srvr_conn);
			return true;
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Search Server Failed to Init: ", ex);
			return false;
		}
	}

	public void getRoots()
	{
		try
		{			
			Concept[] roots = nrvr.getRootConcepts();
			
			for(int i=0; i<roots.length; i++)
			{
				Concept c = roots[i];
				Categories.dataClient().info("ROOT: " + c.getName());
			}
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in GetRoots: ", ex);
		}
	}

	public void getNav(String name)
	{
		try
		{	
			Concept[] founds = srvr.findConceptsWithNameMatching(name);

			// Builds one summary line, e.g. one match with 2 parents and 3 children gives
			// "Concepts: 1 Sups: 2 Subs: 3".
			String data = "";
			data += "Concepts: " + String.valueOf(founds.length)+" ";
			for(int i=0; i<founds.length; i++)
			{
				Concept f = founds[i];
				
				// The context is centred on f, so getFocus names the matched concept and the two
				// arrays hold its direct neighbours.
				NavContext ctx = nrvr.getNavContext(f);
				Categories.dataClient().info("NAV: " + ctx.getFocus().getName());
				
				Concept[] sups = ctx.getDirectSups();
				data += "Sups: " + String.valueOf(sups.length)+" ";
				for(int j=0; j<sups.length; j++)
					Categories.dataClient().info("SUP: " + sups[j].getName());	
				
				Concept[] subs = ctx.getDirectSubs();
				data += "Subs: " + String.valueOf(subs.length);
				for(int j=0; j<subs.length; j++)
					Categories.dataClient().info("SUB: " + subs[j].getName());
			}
			Categories.dataClient().info(data);
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in GetNav: ", ex);
		}
	}

	
	public void getRootAttributes()
	{
		try
		{			
			Concept[] roots = nrvr.getRootConcepts();
			results += "Roots: " + String.valueOf(roots.length)+" ";
			// The index-7 skip only takes effect with eight or more roots; with fewer, every root
			// is fetched.
			for(int i=0; i<roots.length; i++)
			{
				// skips the root at index 7
				if(i==7)
					continue;
				
				// The navigation server is cast to ConceptServer; a ClassCastException lands in
				// the catch below. The returned concept, not the array entry, goes to
				// printFetched.
				Concept c = ((ConceptServer)nrvr).fetchAttributes(roots[i], AttributeSetDescriptor.ALL_PROPERTIES);
				Categories.dataClient().info("ROOT: " + c.getName());
			
				printFetched(c, (ConceptServer)nrvr);				
			}
			
			Categories.dataClient().info(results);
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in getRootAttributes: ", ex);
		}
	}
	

	public boolean ping(boolean deep)
	{
		try
		{
			// The server pings run only when deep is false, because srvr is null until initServers
			// and run calls ping(true) first.
			Categories.dataClient().info("PING: " + srvr_conn.ping());
			
			if(!deep)
			{
				Categories.dataClient().info("PING: " + ((BasicQuery)srvr).ping(false));
				Categories.dataClient().info("PING: " + ((BasicQuery)srvr).ping(true));
			}
			
			return true;
		}
		catch(Exception e)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in Ping: ", e);
			return false;
		}
	}
	
	public void run() 
	{
		// test ping
		if(!ping(true)) return;
		
		if(!initServers())
			return;
		
		// test ping
		if(!ping(false)) return;
		
		runTests();
	}
	
	
	/**
	 * Throws rather than catching, so one failed lookup ends the caller's loop in its catch. Each
	 * fetched name is turned back into a type to read its values.
	 */
	public void printFetched(Concept c, ConceptServer cserv) throws DTSException, EltelorException
	{
    	// log the fetched role values
    	String rolenames[] = c.getFetchedRoleNames();
    	results += "Roles: " + String.valueOf(rolenames.length)+" ";
    	for(int i=0; i<rolenames.length; i++)
    	{
    		String[] vals = c.getFetchedAttributeValues(cserv.getRoleTypeByName(rolenames[i]));
    		for(int j=0; j<vals.length; j++)
    			Categories.dataClient().info("RVAL: " + rolenames[i]+" "+vals[j]);
    	}
    	
    	// log the fetched property values
    	rolenames = c.getFetchedPropertyNames();
    	results += "Properties: " + String.valueOf(rolenames.length)+" ";
    	for(int i=0; i<rolenames.length; i++)
    	{
    		String[] vals = c.getFetchedAttributeValues(cserv.getPropertyTypeByName(rolenames[i]));
    		for(int j=0; j<vals.length; j++)
    			Categories.dataClient().info("PVAL: " + rolenames[i]+" "+vals[j]);
    	}	
    }

	
	public void runTests()
	{ 	
		getRoots();
		getNav("Chemistry-Panel_P3-090R0");
		getRootAttributes();
	}
}
