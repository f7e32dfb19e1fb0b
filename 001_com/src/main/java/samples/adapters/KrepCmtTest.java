/*
 * Reads a host and port from the console, opens the cmt knowledge base through a profile for that
 * address, and runs a fixed query from one starting concept, printing the query text and the
 * concept it returns.
 */
package samples.adapters;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.remkrep.DefinedConcept;
import com.eltelor.dts.remkrep.KBProfile;
import com.eltelor.dts.remkrep.RKrepExc;
import com.eltelor.dts.remkrep.RemoteKB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * KrepCmtTest reads a host and port from the console, runs a built-in
 * concept query against the "cmt" knowledge base and prints the result.
 */

public class KrepCmtTest
{
    public static void main(String argv[]) throws Exception, IOException, DTSException, EltelorException {
	    BufferedReader in  = new BufferedReader(new InputStreamReader(System.in));
        
		System.out.print("Host: ");
		String host = in.readLine();
		System.out.print("Port: ");
		// A non-numeric port throws NumberFormatException, which main declares but does not catch.
		int port = (new Integer(in.readLine())).intValue();

        Vector n = new Vector();
        Vector v = new Vector();

          RemoteKB rkb;
          DefinedConcept dc = null;

          
          // Passed unchanged to findConceptQuery and echoed before the result.
          String where =  "{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $input . FindFacetValues(Synonym) { $c . AsString(); } }";
          String startConceptId = "2.1.75417";
         

          try
          {
              // Initialize Profile and create Remote KB
              KBProfile pf = new KBProfile(host,port);
              rkb = new RemoteKB( "cmt", pf );

              dc = rkb.findConceptQuery( where, startConceptId );

              System.out.println("Input Query1:");
              System.out.println(where + "\n\n");

              System.out.println("Output Result:");

              System.out.println(dc); 

        System.out.println("\n");

          }
          catch(RKrepExc ex){
              // Only RKrepExc is caught; its message is printed and the program still waits below.
              System.err.println(ex.getMessage());

          }
      
        System.out.println("hit return");
    // Each read takes one byte, so a two-character line ending satisfies two of these reads.
    System.in.read();
System.in.read();
System.in.read();

    }
}
