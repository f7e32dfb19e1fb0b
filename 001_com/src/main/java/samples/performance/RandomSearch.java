/*
 * Times lookups of randomly chosen names against a search server and logs the total. setConnection
 * must run first to create the search server. run then repeats count times: it draws a fresh
 * sample of about half the lines of SnomedNames.txt through RandomRetrieve, looks up each name
 * with findConcept, and adds the time of that lookup loop to a running total. It closes the
 * connection once all iterations are done.
 */
package samples.performance;

import com.eltelor.common.client.ServerConnection;
import com.eltelor.dts.client.ConceptServer;
import com.eltelor.dts.client.SearchServer;

import org.apache.log4j.Category;
import org.apache.log4j.NDC;

import samples.TestCase;

public class RandomSearch implements TestCase
{
	private SearchServer ssvr;
	private ServerConnection svr_conn;
	private int count = 1;
	private String[] random_names = null;

	private static Category cat = Category.getInstance(RandomSearch.class.getName());

    //----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public RandomSearch () {}
	public RandomSearch (int i) {count = i;}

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
	public void run ()
	{
		NDC.push ("T- " + System.currentTimeMillis ());
		long best = 0L;
		int goodones = 0;
		for (int i = 0; i < count; i++)
		{
			// The sample is redrawn each iteration, so names and sizes differ between iterations;
			// only the lookups are timed, not the file read.
			random_names = (new RandomRetrieve ("SnomedNames.txt", 2)).getRandomNames ();

			long to = System.currentTimeMillis ();
			for (int j = 0; j < random_names.length; j++)
			{
				try
				{
					((ConceptServer)ssvr).findConcept (random_names[j]);
					// Counts only lookups that returned without throwing, across all iterations.
					goodones ++;
				}
				catch (Exception e)
				{
					cat.error ("findConcept failed for whatever ", e);
				}
			}
			long tn = System.currentTimeMillis ();
			best = best + (tn - to);
		}

		// Integer division drops the remainder, so 2,500 ms is reported as 2 seconds.
		cat.info ("Total time to run " + goodones + " getConcepts was " + (best/1000) + " seconds");

		try
		{
			svr_conn.close();
		}
		catch (Exception e1)
		{
			cat.error ("could not close socket ", e1);
		}
		NDC.remove ();
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void setConnection (ServerConnection svr_conn)
	{
		this.svr_conn = svr_conn;
		try
		{
			ssvr = SearchServer.createInstance (this.svr_conn);
		}
		catch (Exception e)
		{
			cat.error ("can't create seacrh server", e);
		}
	}
	public void setCount (int i) {count = i;}
	/**
	 * Same effect as setCount; this is the setter MultiClientTest calls through TestCase.
	 */
	public void setIterationCount (int i) {count = i;}
}
