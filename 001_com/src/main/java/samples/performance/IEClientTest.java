package samples.performance;

import com.eltelor.common.util.IO;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Vector;

public class IEClientTest implements Runnable
{
	final static String mess_beg = "\u000BHL7:001Q01|^~\\&|0000001234567890^appsrv.example^client.example|20000615120000|";
	final static String mess_end = "||\u001c";
	static int iterations = 0;

	Socket socket = null;
    PrintWriter out = null;
    BufferedReader in = null;
	Vector queries_to_execute;
	int query_iterations = 1;

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
	public IEClientTest(String host, int port) throws Exception
	{
		this.socket = new Socket(host, port);
        this.out = new PrintWriter(socket.getOutputStream(), true);
        this.in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		System.out.println ("Connected to Server: " + host + " " + port);
	}

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
    public void close() throws Exception
	{
		out.close(); in.close(); socket.close();
	}

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
    public long executeQueries(Vector queries, IEClientTest rClient) throws Exception
	{
		long totalms = 0L;
		long total_interval_ms = 0L;

		for (int i=0; i<queries.size(); i++)
		{
			String mess = mess_beg +(String)queries.elementAt(i)+mess_end;
			long before = System.currentTimeMillis();

			String res = executeQuery(mess);

			long after = System.currentTimeMillis ();

			int ii = incrementIteration ();

			totalms = totalms + (after - before);
			total_interval_ms = total_interval_ms + (after - before);
			int lim = 100;
			if ((ii % lim) == 0)
			{
				System.out.println ("R: " + ii + " " + totalms + " " + ((totalms/ii)) + " " + (total_interval_ms/lim));
				total_interval_ms = 0L;
			}

			if (rClient != null)
			{
				String rres = rClient.executeQuery (mess);
				if (!(res.equals (rres)))
				{
					System.out.println ("--");
					System.out.println ("Q:" + mess);
					System.out.println ("R:" + res);
					System.out.println ("RR:" + rres);
				}
			}
		}
		return totalms;
	}

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
    public String executeQuery(String query) throws Exception
	{
		out.println(query);
		String result = "";
		StringBuffer input = new StringBuffer(200);
		int c;

		// read the reply up to the file separator character that ends it
        while ((c = in.read()) != 28)
        {
        	if (c == -1) throw new IOException ("Connection closed before end of reply");
        	input.append((char)c);
        }
        result = input.toString ();

		return result;
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static synchronized int getIteration ()
	{
		return iterations;
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static synchronized int incrementIteration ()
	{
		iterations ++;
		return iterations;
	}


	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static void main (String args[]) throws IOException
	{
		Vector clients = new Vector ();
		try
		{
			String line = "";
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

			System.out.print ("Host: ");
			String host = in.readLine ();
			System.out.print ("Port: ");
			int port = (new Integer (in.readLine ())).intValue();

			IEClientTest rClient = null;

			int nt = 0;

			Vector t0 = readLines ("t0.txt");
			Vector t1 = readLines ("t1.txt");
			Vector t2a = readLines ("t2a.txt");
			Vector t2b1 = readLines ("t2b1.txt");
			Vector t2b2 = readLines ("t2b2.txt");
			Vector t3 = readLines ("t3.txt");

			resetIteration ();
			long toktim = 0L;

			long beg = System.currentTimeMillis ();

			int nof_t1 = 1;
			int nof_t2 = 4;
			int nof_t3 = 0;

			Vector thvec = new Vector ();
			IEClientTest pgc = null;

			Vector tv = null;

			for (int ee = 0; ee <= 4; ee++)
			{
				switch (ee)
				{
					case 0 : tv = t0; break;
					case 1 : tv = t1; break;
					case 2 : tv = t2a; break;
					case 3 : tv = t2b1; break;
					case 4 : tv = t2b2; break;
				}

				int buk = 0;

				System.out.println ("Test set " + ee + " " + tv.size ());

				Vector smp = new Vector ();

				// the first tenth of the set is the sample
				for (int z = 0; z < (tv.size ()/10); z++) {smp.addElement (tv.elementAt (z));}
				System.out.println ("Test set sample" + ee + " " + smp.size ());

				for (int i = 0; i < (nof_t1 + nof_t2 + nof_t3); i++)
				{
					pgc = new IEClientTest (host, port);

					Vector usetv = smp;
					if (i == 0)
					{
						usetv = tv;
					}

					pgc.setQueriesToExecute (usetv);
					clients.addElement (pgc);

					if (i != 0)
					{
						pgc.setQueryIterations (10);
					}

					Thread th = new Thread (pgc);
					thvec.addElement (th);

					th.start ();
				}
			}

			long starttime = System.currentTimeMillis ();

			boolean anyrunning = true;
			int therit_last = 0;
			long toktim_last = 0L;
			while (anyrunning)
			{
				int theritt = getIteration ();
				if (theritt > 0)
				{
					toktim = System.currentTimeMillis() - starttime;

					System.out.println ("RRRRR: " + theritt + " " + toktim + " " + (toktim/theritt) + " " + (1000.0/toktim*theritt));

					int itdif = theritt - therit_last;
					long timdif = toktim - toktim_last;

					System.out.println ("QQQQQ: " + itdif + " " + timdif + " " + (itdif != 0 ? String.valueOf (timdif/itdif) : "-") + " " + (1000.0/timdif*itdif));
				}
				else
				{
					System.out.println ("IIIII: " + theritt);
				}

				anyrunning = false;

				int anycnt = 0;
				for (int i = 0; i<thvec.size (); i++)
				{
					Object obj = thvec.elementAt (i);
					if (obj instanceof Thread)
					{
						Thread th = (Thread)obj;
						if (th.isAlive ())
						{
							anyrunning = true;
							anycnt ++;
						}
					}
				}

				System.out.println ("TTTTT: " + anycnt + " of " + thvec.size ());

				therit_last = theritt;
				toktim_last = toktim;

				Thread.sleep (10000);
			}

			for (int i = 0; i<clients.size (); i++)
			{
				Object obj = clients.elementAt (i);
				if (obj instanceof IEClientTest)
				{
					IEClientTest pgci = (IEClientTest)obj;
					pgci.close ();
				}
			}
			if (rClient != null)
				rClient.close ();
		}
		catch (Exception e)
		{
			IO.printException(e);
			closeClients (clients);
		}
		finally
		{
			IO.promptForTerminate ();
		}
		IO.promptForTerminate ();
	}
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	private static void closeClients (Vector clients)
	{
		for (int i = 0; i < clients.size (); i++)
		{
			try { ((IEClientTest)clients.elementAt (i)).close (); }
			catch (Exception e) { IO.printException (e); }
		}
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static Vector readLines (String fn) throws IOException
	{
		Vector vec = new Vector (1000);
		BufferedReader in = new BufferedReader (new FileReader (fn));
		String line = "";

		while ((line = in.readLine ()) != null)
		{
			vec.addElement (line);
		}
		in.close ();
		return vec;
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public static synchronized int resetIteration ()
	{
		iterations = 0;
		return iterations;
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void run ()
	{
		System.out.println ("Executing " + queries_to_execute.size () + " queries " + query_iterations + " iterations ");
		try
		{
			for (int i = 0; i < query_iterations; i++)
			{
				executeQueries (queries_to_execute, null);
			}
		}
		catch (Exception e)
		{
			IO.printException (e);
		}
	}
	public void setQueriesToExecute (Vector v) {queries_to_execute = v;}
	public void setQueryIterations (int i) {query_iterations = i;}
}
