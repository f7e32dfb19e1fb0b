/*
 * Exercises a search server over one connection as a thread: run pings the connection, creates the
 * server, pings through it, then calls runTests. The checks look up role and property types by
 * name and by id, search concepts by name, property, property value and role, and fetch attribute
 * sets, logging what each returns. Most type lookups cast the search server to ConceptServer. Each
 * check catches its own exceptions, logs them and sets TestFrame.hasError, so one failure does not
 * stop the next.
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
import com.eltelor.dts.client.Form;
import com.eltelor.dts.client.PropertyType;
import com.eltelor.dts.client.RoleType;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.client.match.Silo;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import java.util.Iterator;
import java.util.Map;

public class TestSearch extends Thread implements TestCase {
    ServerConnection  srvr_conn;
    SearchServer      srvr; 
    
    /**
     * Filled by getProperties or getProperty. runTests reads props[0] only when one of them has
     * succeeded with at least one property type.
     */
    private PropertyType props[] = null;
	
	public TestSearch() {}
	
	public void setConnection(ServerConnection _srvrconn)
	{
		srvr_conn = _srvrconn;
	}
	
	public void setIterationCount(int x) {
	}
	
	public boolean initServers()
	{
		try
		{			
			// Returning false makes run end before any test when the server cannot be created on
			// srvr_conn.
			srvr = SearchServer.createInstance(srvr_conn);
			return true;
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("couldn't create search server", ex);
			return false;
		}
	}
	
	public void searchConceptName(String conceptName)
	{	
		// The name is upper-cased only for this log line; the search receives it unchanged.
		Categories.dataClient().info("SearchConcept with name matching: " + conceptName.toUpperCase());
		
		try
		{
			Concept[] found = srvr.findConceptsWithNameMatching(conceptName);
			
			for(int i=0; i<found.length; i++)
	        {
				Concept c = found[i];
				Categories.dataClient().info("FOUND CONCEPT: " + c.getName());
	        }
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Search Concept has problems", ex);
		}
	}
	
	public void getRoles()
	{
		Categories.dataClient().info("GetALLRoles: ");
		try
		{
			// getAllRoleTypes is reached through a cast to ConceptServer; a ClassCastException is
			// handled by the catch like a server error.
			RoleType[] roles = ((ConceptServer)srvr).getAllRoleTypes();
			for(int i=0; i<roles.length; i++)
	        {
				RoleType role = roles[i];
				Categories.dataClient().info("ROLE: " + role.getName());
	        }
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Get Roles has problems", ex);
		}
	}

	public void getRole()
	{
		try
		{
			RoleType[] roles = ((ConceptServer)srvr).getAllRoleTypes();
			for(int i=0; i<roles.length; i++)
	        {
				// Each listed role is fetched again by name and by id, so the two logged names can
				// be compared against the listing.
				Form role = ((ConceptServer)srvr).getRoleTypeByName(roles[i].getName());
				Categories.dataClient().info("ROLE BY NAME: " + role.getName());
				
				Form role2 = ((ConceptServer)srvr).getRoleTypeById(roles[i].getId());
				Categories.dataClient().info("ROLE BY ID: " + role2.getName());
	        }
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in GetRole ", ex);
		}
	}
	
	
	public void getProperties()
	{
		Categories.dataClient().info("GetALLProperties: ");
		try
		{
		    // props is replaced only when the fetch returns; if it throws, props keeps its earlier
		    // value.
		    props = ((ConceptServer)srvr).getAllPropertyTypes();
			for(int i=0; i<props.length; i++)
	        {
				PropertyType prop = props[i];
				Categories.dataClient().info("PROPERTY: " + prop.getName());
	        }
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in getProperties: ", ex);
		}
	}
	
	public void getProperty()
	{
		try
		{
		    // Assigned before the loop, so props stays filled even if a later by-name or by-id
		    // lookup throws; runTests relies on that.
		    props = ((ConceptServer)srvr).getAllPropertyTypes();
			for(int i=0; i<props.length; i++)
	        {
				Form prop = ((ConceptServer)srvr).getPropertyTypeByName(props[i].getName());
				Categories.dataClient().info("PROPERTY BY NAME: " + prop.getName());
				
				Form prop2 = ((ConceptServer)srvr).getPropertyTypeById(props[i].getId());
				Categories.dataClient().info("PROPERTY BY ID: " + prop2.getName());
	        }
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in getProperty ", ex);
		}
	}
	
	public void searchConceptProperty(String propertyName, String containing, boolean doMatching)
	{
		String start = "SearchConcept with "+propertyName.toUpperCase()+" property ";
		String rest;
		// Both inputs are upper-cased for the log only; the search below gets them as passed.
		if(doMatching)
			rest = start + " matching " + containing.toUpperCase();
		else
			rest = start + "containing "+ containing.toUpperCase();
		
		Categories.dataClient().info(rest);

		try
		{
			Concept[] founds;
			
			// check that property name is valid
			PropertyType propertyType = ((ConceptServer)srvr).getPropertyTypeByName(propertyName);
			// A null result is taken as an unknown name: it is logged as an error and no search
			// runs.
			if(propertyType == null)
			{
				// couldn't find property
				TestFrame.hasError = true;
				Categories.dataClient().error("Error in searchConceptProperty, could not find property: " + propertyName);
			}
			else
			{

				// doMatching picks between the matching and containing searches, with the same
				// property and text.
				if(doMatching)
					founds = srvr.findConceptsWithPropertyMatching(propertyType, containing);
				else
					founds = srvr.findConceptsWithPropertyContaining(propertyType, containing);
				
				for(int i=0; i<founds.length; i++)
				{
					Concept f = founds[i];
					Categories.dataClient().info("SEARCH PROPERTY: " + f.getName());
				}
			
			}
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in searchConceptProperty: ", ex);
		}
	}
	
	public void searchConceptPropertyValue(String propertyName, String containing, boolean doMatching)
	{
		Categories.dataClient().info("SearchConceptPropertyValue with "+propertyName.toUpperCase()+" property ");
		
		if(doMatching)
			Categories.dataClient().info(" matching " + containing.toUpperCase());
		else
			Categories.dataClient().info("containing "+ containing.toUpperCase());

		try
		{
			// get the property object
			PropertyType propertyType = ((ConceptServer)srvr).getPropertyTypeByName(propertyName);
			
			// The descriptor lists only the searched property, so getFetchedPropertyValues can
			// read that property from each found concept below. Unlike searchConceptProperty,
			// there is no null check on propertyType here.
			AttributeSetDescriptor asd = new AttributeSetDescriptor("test");
			asd.addProperty(propertyType);
			
			Concept[] founds;
			if(doMatching)
				founds = srvr.findConceptsWithPropertyMatching(propertyType, containing, asd);
			else
				founds = srvr.findConceptsWithPropertyContaining(propertyType, containing, asd);
				
			for(int i=0; i<founds.length; i++)
			{
				Concept f = founds[i];
				Categories.dataClient().info("FOUND CONCEPT: " + f.getName());
				
				String[] propValues = f.getFetchedPropertyValues(propertyName);
				for(int j=0; j<propValues.length; j++)
					Categories.dataClient().info("       RELATED PROPERTY VALUE: " + propValues[j]);
			}
			
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in SearchConceptPropertyValue: ", ex);
		}
	}

	
	public void searchConceptRole(String roleName, String findValue)
	{
		try
		{
			Categories.dataClient().info("SearchConcept with "+roleName.toUpperCase()+" role matching " + findValue.toUpperCase());
			// The role type goes to the search with no null check; any resulting exception ends in
			// the catch.
			RoleType roleType = ((ConceptServer)srvr).getRoleTypeByName(roleName);
            
			Concept[] found = srvr.findConceptsWithRoleMatching(roleType, findValue);
			
			for(int i=0; i<found.length; i++)
	        {
				Concept f = found[i];
				Categories.dataClient().info("FOUND CONCEPTS: " + f.getName()); 
	        }
			
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in searchConceptRole: ", ex);
		}
	}

    public void conceptFetchAttributes(String expre)
	{
		Categories.dataClient().info("FetchConceptAttributes with name matching "+expre.toUpperCase());
		
		try
		{
			//first find a set of concepts
			Concept[] cons = srvr.findConceptsWithNameMatching(expre);
			
			
			for(int i=0; i<cons.length; i++)
	        {
				Concept c = cons[i];
				Categories.dataClient().info("FOUND CONCEPTS: " + c.getName());
				
				// fetch attributes
				c = ((ConceptServer)srvr).fetchAttributes(c);
				printFetched(c, (ConceptServer)srvr);
	        }
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in ConceptFetchAttributes: ", ex);
		}
	}
	
	public void conceptFetchAttributesDescriptor(String findValue, String roleName, String propertyName)
	{
		try
		{
			// Starts from every role and property type and removes one of each, e.g. 5 roles and 8
			// properties leave 4 and 7 when both names exist.
			AttributeSetDescriptor descriptor = new AttributeSetDescriptor("test"); 
			
			descriptor.setRoles(((ConceptServer)srvr).getAllRoleTypes());			  
			descriptor.setProperties(((ConceptServer)srvr).getAllPropertyTypes());			  

			descriptor.removeRole(((ConceptServer)srvr).getRoleTypeByName(roleName));
			descriptor.removeProperty(((ConceptServer)srvr).getPropertyTypeByName(propertyName));			  
						
			RoleType[] rts = descriptor.getRoles();
			for(int i=0; i<rts.length; i++) Categories.dataClient().info("ASD ROLE: " + rts[i].getName());
			
			PropertyType[] pts = descriptor.getProperties();
			for(int i=0; i<pts.length; i++) Categories.dataClient().info("ASD PROP: " + pts[i].getName());
			
            // Found concepts carry the attributes the descriptor lists, which printFetched then
            // logs for each one.
            Concept[] found = srvr.findConceptsWithNameMatching(findValue, descriptor);
			
            for(int i=0; i<found.length; i++)
			{					
				Concept f = found[i];
				Categories.dataClient().info("CON WITH SUCH ASD: " + f.getName());
				printFetched(f, (ConceptServer)srvr);
			}
		}
		catch(Exception ex)
		{
			TestFrame.hasError = true;
			Categories.dataClient().error("Error in ConceptFetchAttributesDescriptor: ", ex);
		}		
	}

	
	public boolean ping(boolean deep)
	{
		try
		{
			Categories.dataClient().info("PING: " + srvr_conn.ping());
			
			// The server pings need srvr, so run calls this with true before initServers and with
			// false after it.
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
		if(!ping(true)) return;
			
		if(!initServers())
			return;
		
		if(!ping(false)) return;
		runTests();
	}
	
	
    /**
     * Unlike the navigation test's version it records no counts; it throws to the caller, whose
     * catch logs the failure and ends that caller's loop.
     */
    public void printFetched(Concept c, ConceptServer cserv) throws DTSException, EltelorException
    {
    	// log the fetched role values
    	String rolenames[] = c.getFetchedRoleNames();
    	for(int i=0; i<rolenames.length; i++)
    	{
    		String[] vals = c.getFetchedAttributeValues(cserv.getRoleTypeByName(rolenames[i]));
    		for(int j=0; j<vals.length; j++)
    			Categories.dataClient().info("ROLEVAL: " + rolenames[i]+" "+vals[j]);
    	}
    	
    	// log the fetched property values
    	rolenames = c.getFetchedPropertyNames();
    	for(int i=0; i<rolenames.length; i++)
    	{
    		String[] vals = c.getFetchedAttributeValues(cserv.getPropertyTypeByName(rolenames[i]));
    		for(int j=0; j<vals.length; j++)
    			Categories.dataClient().info("PROPVAL: " + rolenames[i]+" "+vals[j]);
    	}	
    }
    
    // admin stuff
    public void getSilo()
    {
    	// Keys and values are cast to String; with no try block, any exception goes to the caller
    	// and hasError is not set.
    	Silo silo = new Silo(this.srvr_conn);
    	Map dts = silo.getIdMap();
    	Iterator keys = dts.keySet().iterator();

    	while(keys.hasNext())
    	{
    		String key = (String)keys.next();
    		String value = (String)dts.get(key);
    		Categories.dataClient().info(key +" "+value);
    	}
    }
	
	public void runTests()
	{ 	
		// getProperty must run before the property search, since it leaves props filled.
		getRole();
		getProperty();
		searchConceptName("*heart*\\\\");
		// The property search is skipped when props is null or empty, so the remaining call
		// still runs.
		if(props != null && props.length > 0)
			searchConceptProperty(props[0].getName(), "*", true);
		// Fetches and logs all attributes of each concept whose name matches the pattern.
		conceptFetchAttributes("*a*");
	
	}
}
