/*
 * Walks a terminology server's navigation hierarchy depth-first from every root concept and
 * records roughly one concept in a hundred, chosen at random. main builds a JDBC connection from
 * the first three arguments, and the constructor turns it into search and navigation servers.
 * setPrinter then opens the output file named by the fourth argument, and run drives
 * recursiveMethod, which hands each sampled concept to printCon. printCon either writes the
 * concept to the file or, after setUseHash(true), keeps it in a table keyed by name. In file mode
 * setPrinter must run before run, and close follows so the writer is closed.
 */
package samples.performance;

import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.client.ServerConnectionJDBC;
import com.eltelor.common.server.RemoteServerJDBC;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.NavServer;
import com.eltelor.dts.client.SearchServer;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Random;

public class GetNames
{
	private PrintWriter pw = null;
	SearchServer ss = null;
	NavServer ns = null;
	private Random random = new Random ();
	/**
	 * Holds the first concept seen for each name; printCon only writes to it.
	 */
	private Hashtable ht = new Hashtable ();
	private boolean use_hash = false;
	private int cnt = 0;
	static Class queryServerClass;

    //----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public GetNames (ServerConnection svr_conn)
	{
		try
		{
			ss = SearchServer.createInstance (svr_conn);
			ns = NavServer.createInstance (svr_conn);
		}
		catch (Exception e)
		{
			throw new RuntimeException (e);
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void close ()
	{
		try
		{
			pw.close ();
		}
		catch (Exception e)
		{
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static void main (String[] args)
	{
		String url = args[0];
		String user = args[1];
		String pass = args[2];
		try
		{
			// create the JDBC server connection
			RemoteServerJDBC rs = new RemoteServerJDBC (url, user, pass);
			// Loads the query server class once and caches it in the static field, so later calls
			// reuse it.
			rs.setQueryServer (queryServerClass != null ? queryServerClass : (queryServerClass = classForName ("com.eltelor.dts.server.QueryServer")));
			ServerConnectionJDBC sc = new ServerConnectionJDBC (rs);

			GetNames gn = new GetNames (sc);
			gn.setPrinter (args [3]);
			gn.run ();
			gn.close ();
			sc.close ();
		}
		catch (Exception x)
		{
			x.printStackTrace ();
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void printCon (Concept c)
	{
		if (use_hash)
		{
			String n = c.getName ();
			if (ht.get (n) == null)
				ht.put (n, c);
		}
		else
			pw.println (c );

		// The post-increment prints the count before this concept, so the first sampled concept
		// prints 0.
		System.out.println (cnt++);
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void recursiveMethod (Concept c)
	{
		try
		{
			// A draw lands on 3 for about one value in a hundred, so a tree of 10,000 concepts
			// yields around 100 sampled entries.
			if ((Math.abs (random.nextInt()) % 100) == 3)
			{
				printCon (c);
			}

			// There is no visited set, so a concept under two parents is walked, and may be
			// sampled, once per path.
			Concept subs[] = ns.getNavContext (c).getDirectSubs ();

			for (int i = 0; i < subs.length; i++)
			{
				recursiveMethod (subs[i]);
			}
		}
		catch (Exception e)
		{
			// Catching here stops only this subtree; the caller's loop goes on with the next
			// sibling.
			e.printStackTrace ();
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void run ()
	{
		try
		{
			System.out.println ("going after the roots");
			Concept roots[] = ns.getRootConcepts ();

			System.out.println ("The roots are of lintgth " + roots.length);

			for (int i = 0; i < roots.length; i++)
			{
				recursiveMethod (roots[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	public void setPrinter (String fn)
	{
		try
		{
			// Autoflush is on, so each println reaches the file without waiting for close.
			pw = new PrintWriter (new FileOutputStream (fn), true);
		}
		catch (Exception e)
		{
			throw new RuntimeException (e);
		}
	}
	public void setUseHash (boolean b) {this.use_hash = b;}
}
