/*
 * Runs a class-query test against a server connection that setConnection must supply before run is
 * called. run first pings the bare connection, then creates a search server and a class-query
 * server on that connection, then pings through the search server, and stops at the first step
 * that fails. runTests then checks one subconcept relation and lists the subconcepts of name
 * matches. The fields srvr, crvr and srvr_conn hold this shared state between calls. Each failure
 * is logged through cat and never thrown to the caller.
 */
package samples.dts;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.dts.client.ClassQueryServer;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.SearchServer;

import org.apache.log4j.Category;

import samples.TestCase;

public class TestClassQuery  extends Thread  implements TestCase
{
   SearchServer          srvr;
   ClassQueryServer     crvr;
   ServerConnection srvr_conn;

   private static Category cat = Category.getInstance(TestClassQuery.class.getName());

   public void setIterationCount(int iters) {}



   public void run()
   {
         // The first ping must be local because srvr is still null until initServers has run, and
         // ping(false) casts and calls srvr.
         if(ping(true)==false)
            return;
         if(initServers()==false)
            return;
         if(ping(false)==false)
            return;
         
            runTests();
      }

      public void runTests()
      {
          String[] concepts=new String[1];
          concepts[0] =  "Links_G-C00R1";
          
          try
          {
            // Only failures are observed here. No result of the call is kept, and an exception is
            // logged instead of stopping the test, so getSubs still runs afterwards.
            crvr.isSubConcept
                ("DTP-encephalopathy-q", concepts);
          }
          catch(DTSException e)
          {
            // DTSException is caught ahead of EltelorException so that server-side failures get
            // their own message.
            cat.error("Error in call to isSubConcept: ", e);
         }
        catch(EltelorException ae)
        {
            cat.error("error in client layer? ",ae);
        }

         getSubs("2.1.18462");
    }

      public boolean initServers()
      {
         try
         {
           // Both servers are built on the one connection. Any exception from either creation
           // makes this return false, which ends run before the second ping.
           srvr = SearchServer.createInstance(srvr_conn);
           
           crvr = ClassQueryServer.createInstance(srvr_conn);
            return true;
         }
         catch(Exception e) 
         {
             
          cat.error("Error initializing Server: ",e);
          return false;
         }
      }
    

      public void setConnection(ServerConnection sc)
      {
         srvr_conn = sc;
      }

      public boolean ping(boolean is_local)
      {
         try
         {
            cat.info( "PING: " + srvr_conn.ping()  );   
            
            if (!is_local)
            {
                // If srvr is not a BasicQuery, the cast throws, and the general catch logs it and
                // returns false.
                cat.info(  "PING: " + ((BasicQuery)srvr).ping(false)  );   
                cat.info( "PING: " + ((BasicQuery)srvr).ping(true)  );   
            }
            return true;
         }
         catch(Exception e) {cat.error("Error in Ping: ",e); return false;}
      }


      /**
       * Builds a summary string as it goes: the match count, then the number of subconcepts of
       * each match, each followed by a space. For example, two matches having 3 and 0 subconcepts
       * give "Total Concepts: 2 subconcepts: 3 0 ".
       */
      public String getSubs(String name)
      {
         cat.info("SearchConcept matching '"+name.toUpperCase()+"' and its subConcepts");
         String results="Total Concepts: ";
      	try
         {  
         	Concept[] focuses=srvr.findConceptsWithNameMatching(name);
         	cat.info("Total Concepts: "+Integer.toString(focuses.length));
         	
            results += focuses.length + " subconcepts: ";
            
         	for (int i = 0; i < focuses.length; i++)
         	{
         		Concept t = focuses[i];
         		cat.info("CONCEPT: "+ t.getName());
         	
         		Concept[] subs = crvr.getSubConcepts(t);
         		cat.info("Total subConcepts: "+Integer.toString(subs.length));
               results += subs.length +" ";

         		for (int j = 0; j < subs.length; j++)
         		{
         	      cat.info("SUBCONCEPTS: "+subs[j].getName());
         		}
         	}
 
         	
         	
         	return results;
         	
         }
         catch(Exception e) {cat.error("Error in getSubs: ",e); }
         // After an exception, the text gathered up to the failing concept is returned.
         return results;
      }
      
      /**
       * Logs every fetched role value, then every fetched property value, of t. Each name is first
       * resolved to its role or property type through r before its values are read. Checked
       * exceptions from these calls reach the caller.
       */
      public void printFetched (Concept t, ConceptServer r) throws DTSException, EltelorException
      {
         {
            String[] atts  =   t.getFetchedRoleNames(); 
            for (int i = 0; i < atts.length; i++)
            {
               String[] vals = t.getFetchedAttributeValues(r.getRoleTypeByName( atts[i] ));
               for (int ix = 0; ix < vals.length; ix++)
                  {
                    cat.info("ROLEVAL: "+atts[i]+" "+vals[ix]);
                  }
            }
         }
         {
            String[] atts  =  t.getFetchedPropertyNames(); 
            for (int i = 0; i < atts.length; i++)
            {
               String[] vals = t.getFetchedAttributeValues(r.getPropertyTypeByName( atts[i] ));
               for (int ix = 0; ix < vals.length; ix++)
                  {
                     cat.info("PROPVAL: "+atts[i]+" "+vals[ix]);
                  }
            }
         }
      }
      /**
       * For each concept matching name, calls isSubConcept on every one of its subconcepts in both
       * argument orders. A line is logged only when the first call returns false or the second
       * returns true. The count and elapsed time are logged per matched concept. The returned
       * string is never appended to.
       */
      public String isSub(String name)
      {
         cat.info("Test the isSub() call in both direction: find concepts matching '"+name.toUpperCase()+"' and their subConcepts");
         String results="";
      	try
         {  
         	Concept[] focuses=srvr.findConceptsWithNameMatching(name);
         	cat.info("Total Concepts: "+Integer.toString(focuses.length));
         
         	for (int i = 0; i < focuses.length; i++)
         	{
         		Concept t = focuses[i];
         		cat.info("CONCEPT: "+ t.getName());
         	
         		Concept[] subs = crvr.getSubConcepts(t);
                 int j=0;
                 // The clock starts after getSubConcepts returns, so the logged time covers only
                 // the 2×n isSubConcept calls and their logging.
                 long starttime = System.currentTimeMillis();
         		cat.info("Total subConcepts: "+Integer.toString(subs.length));
         	
         		for (int ii = 0; ii < subs.length; ii++)
         		{
                j++;
                boolean test;
                test =crvr.isSubConcept(subs[ii], t);
                if (!test)
         	         cat.info("SUB1?: "+test);
                test =crvr.isSubConcept(t, subs[ii]);
                if (test)
         	         cat.info("SUB2?: "+test);
                
         		}
               long yendtime = System.currentTimeMillis();
               long finalresults = yendtime - starttime;
               cat.info("Count: "+ j +" "+"running time: "+finalresults );
         	}
 
         	
         	
         	return results;
         	
         }
         catch(Exception e) {cat.error("Error in isSub: ",e); }
         return results;
      }
      

}
