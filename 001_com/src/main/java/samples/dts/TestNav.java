/*
 * Runs a navigation test with the same steps as the class-query test: local ping, creation of
 * search and navigation servers on the shared connection, remote ping, then runTests. runTests
 * logs the root concepts, the direct parents and children of concepts matching one name, and all
 * fetched attributes of each root. The field results collects counts from getRootAttributes and
 * printFetched. It is never cleared, so running the same instance again appends to it.
 */
package samples.dts;

import com.eltelor.common.client.EltelorException;
import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.dts.client.AttributeSetDescriptor;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.NavContext;
import com.eltelor.dts.client.NavServer;
import com.eltelor.dts.client.SearchServer;

import org.apache.log4j.Category;

import samples.TestCase;

public class TestNav  extends Thread  implements TestCase
{
   SearchServer          srvr;
   NavServer             nrvr;
   ServerConnection srvr_conn;
   String results = "";

   private static Category cat = Category.getInstance(TestNav.class.getName());

   public void setIterationCount(int iters) {}



   public void run()
   {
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
         getRoots();
        getNav("Chemistry-Panel_P3-090R0");
        getRootAttributes();
    }

      public boolean initServers()
      {
         try
         {
            srvr =  SearchServer.createInstance(srvr_conn); 
            // Both servers share srvr_conn, and any exception during creation stops run before the
            // remote ping.
            nrvr =  NavServer.createInstance(srvr_conn);;

            return true;
         }
         catch(Exception e) {cat.error("Search Server Failed to Init: ",e); return false;}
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
                cat.info(  "PING: " + ((BasicQuery)srvr).ping(false)  );   
                cat.info( "PING: " + ((BasicQuery)srvr).ping(true)  );   
            }
            return true;
         }
         catch(Exception e) {cat.error("Error in Ping: ",e); return false;}
      }
      public void getRoots()
      {
         try
         {  
            Concept[] concepts = nrvr.getRootConcepts();
            for (int i = 0; i < concepts.length; i++)
            {
               Concept t = concepts[i];
               
            
               cat.info( "ROOT: "+ t.getName()  );   
            }
         }
         catch(Exception e) {cat.error("Error in GetRoots: ",e); }
      }
      public void getRootAttributes()
      {
         try
         {  
            Concept[] concepts = nrvr.getRootConcepts();
            results+="Roots: "+concepts.length + " ";

            for (int i = 0; i < concepts.length; i++)
            {

               Concept t = concepts[i];
               
              // The concept returned by fetchAttributes replaces t, because printFetched reads the
              // fetched role and property names from that returned object.
              t = ((ConceptServer)nrvr).fetchAttributes (t, AttributeSetDescriptor.ALL_PROPERTIES);
               cat.info( "ROOT: "+ t.getName()  );   

               printFetched(t, nrvr);
            }
            // The logged text holds "Roots: n " followed, for each root, by "Roles: r Properties:
            // p ". Text from earlier runs comes first.
            cat.info(results);
         }
         catch(Exception e) {cat.error("Error in getRootAttributes: ",e); }
      }

      public void getNav(String name)
      {
         try
         {  
            Concept[] focuses=srvr.findConceptsWithNameMatching(name);
            // This local variable hides the field, so the navigation counts are only logged and
            // never join the shared summary. For example, one match with 2 parents and 3 children
            // logs "Concepts: 1 Sups: 2 Subs: 3".
            String results="";
            results+="Concepts: "+focuses.length + " ";

            for (int i = 0; i < focuses.length; i++)
            {
               Concept t = focuses[i];
               // The navigation context supplies the focus concept and its direct parents and
               // children, which the lines below log.
               NavContext ctx = nrvr.getNavContext(t);
               cat.info("NAV: "+ctx.getFocus().getName());

               Concept[] nodes = ctx.getDirectSups();
               results+="Sups: "+nodes.length + " ";

               for (int j = 0; j < nodes.length; j++)
                  cat.info("SUP: "+nodes[j].getName());
            
               nodes = ctx.getDirectSubs();
               results+="Subs: "+nodes.length ;

               for (int j = 0; j < nodes.length; j++)
                  cat.info("SUB: "+nodes[j].getName());
               
            }
            cat.info(results);
         }
         catch(Exception e) {cat.error("Error in GetNav: ",e); }
      }
     
      /**
       * Appends the role and property counts of t to the field results, then logs each value under
       * an RVAL or PVAL prefix. Names are resolved to types through r first, and checked
       * exceptions reach getRootAttributes, which logs them.
       */
      public void printFetched (Concept t, ConceptServer r) throws DTSException, EltelorException
      {
         
         
         {
            String[] atts  =   t.getFetchedRoleNames();
            results+="Roles: "+atts.length + " ";

            for (int i = 0; i < atts.length; i++)
            {
               String[] vals = t.getFetchedAttributeValues(r.getRoleTypeByName( atts[i] ));
               for (int ix = 0; ix < vals.length; ix++)
                  cat.info("RVAL: "+atts[i]+" "+vals[ix]);
               
            }
         
         
         }
         {
            String[] atts  =  t.getFetchedPropertyNames(); 
            results+="Properties: "+atts.length + " ";
            for (int i = 0; i < atts.length; i++)
            {
              String[] vals = t.getFetchedAttributeValues(r.getPropertyTypeByName( atts[i] ));
               for (int ix = 0; ix < vals.length; ix++)
                  cat.info("PVAL: "+atts[i]+" "+vals[ix]);
               
            }
         }
      }
}
