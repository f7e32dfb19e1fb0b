/*
 * Pings a server a set number of times on its own thread and logs each reply. setConnection must
 * run first: it stores the connection and builds the query object used for application and
 * database pings. That object is either a SearchServer or, in HL7 mode, an anonymous BasicQuery
 * bound to the same connection. run then repeats the ping chosen by ping_type count times and
 * closes the connection when done.
 */
package samples.performance;

import com.eltelor.common.client.BasicQuery;
import com.eltelor.common.client.ServerConnection;
import com.eltelor.dts.client.SearchServer;

import org.apache.log4j.Category;
import org.apache.log4j.NDC;

import samples.TestCase;

public class PingTest implements TestCase
{
	private BasicQuery ssvr;
	private ServerConnection svr_conn;
	private int count = 1;
	/**
	 * Defaults to all three pings; the boolean constructor keeps this default and a count of 1.
	 */
	private int ping_type = ALLPING;
	public static final int PING = 0;
	public static final int PINGAPP = 1;
	public static final int PINGDB = 2;
	public static final int NOPING = 3;
	public static final int ALLPING = 4;

	private static Category cat = Category.getInstance(PingTest.class.getName());

	private boolean isHL7;

    //----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public PingTest () {cat.debug ("a new Ping");}
	public PingTest (int icount, int iping_type)
	{
		count = icount;
		ping_type = iping_type;
	}
	public PingTest (boolean isHL7)
	{
		cat.debug ("a new Ping for IE");
		this.isHL7 = isHL7;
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
	public void run ()
	{
		NDC.push ("T-PingTest" + System.currentTimeMillis ());
		// NOPING matches no branch, so each iteration does nothing and only the close below has an
		// effect.
		for (int i = 0; i < count; i++)
		{
			try
			{
				if (ping_type == PING) {cat.info (svr_conn.ping ());}
				if (ping_type == PINGAPP) {cat.info (ssvr.ping (false));}
				if (ping_type == PINGDB) {cat.info (ssvr.ping (true));}
				if (ping_type == ALLPING)
				{
					cat.info (svr_conn.ping ());
					cat.info (ssvr.ping (false));
					cat.info (ssvr.ping (true));
				}
			}
			catch (Exception e)
			{
				// A failure is logged and the loop moves on; if setConnection could not build
				// ssvr, the application and database pings fail this way on every iteration.
				cat.error ("ping choked somewhere ", e);
			}
		}

		try
		{
			svr_conn.close();
		}
		catch (Exception e1)
		{
			cat.error ("could not close socket ", e1);
		}
		NDC.pop ();
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void setConnection (ServerConnection svr_conn)
	{
		this.svr_conn = svr_conn;
		try
		{
			if (isHL7)
			{
				ssvr = new BasicQuery ()
				{
					{setDtdFile (dtdClass != null ? dtdClass : (dtdClass = classForName ("com.eltelor.dts.dtd.DTD")), "result.dtd");}
					// Returns the connection given to setConnection, so this query object shares
					// it with the plain pings.
					protected ServerConnection getServerConnection() {return svr_conn;}
				};
			}
			else
				ssvr = SearchServer.createInstance (this.svr_conn);
		}
		catch (Exception e)
		{
			cat.error ("can't create seacrh server", e);
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	static Class dtdClass;
	public void setIterationCount (int i) {count = i;}
	public void setPingType (int i) {ping_type = i;}
}
