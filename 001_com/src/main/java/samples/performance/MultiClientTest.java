/*
 * Runs a TestCase class in several threads at once and reports the total wall-clock time. The
 * constructor lets the TestFrame base read the arguments, then parseArgs reads the thread count,
 * the per-thread iteration count and the test class name, and asks on the console when either
 * count is missing. run creates one instance of samples.performance.<test> per thread by
 * reflection and gives each its own connection from getConnection plus the iteration count. It
 * starts every instance, then waits until each started thread has ended.
 */
package samples.performance;

import java.io.IOException;

import org.apache.log4j.Category;

import samples.TestCase;
import samples.TestFrame;

public class MultiClientTest extends TestFrame
{
	private int no_threads = 0;
	private int no_iterations = 0;
	private String test_to_run = "PingTest";

	private static Category cat = Category.getInstance(MultiClientTest.class.getName());

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
	public MultiClientTest(String args[])
	{
		super(args);

		// Only a lone "-?" shows help, and it exits with status 1 before any parsing or prompting.
		if ((args.length == 1) && (args[0].equals("-?")))
		{
			displayHelp();
			System.exit(1);
		}
		parseArgs(args);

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
	public void displayHelp()
	{
		super.displayHelp();
		System.out.println("Usage: [ThreadNum]");
		System.out.println("ThreadNum -- The thread number is the number threads are created");
	}

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
	public static void main (String args[])
	{
		MultiClientTest mct = new MultiClientTest (args);
		mct.run ();
	}

	//----------------------------------------------------------------------
    //----------------------------------------------------------------------
	private void parseArgs(String args[])
	{
		// Each flag consumes the argument after it, so "-no_threads 5 -no_iterations 20 -test
		// RandomSearch" gives 5 threads each running RandomSearch with a count of 20; a flag given
		// last, or a non-numeric count, throws.
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (arg.equals("-no_threads"))
			{
				i++;
				no_threads = Integer.parseInt(args[i]);
			}
			if (arg.equals("-no_iterations"))
			{
				i++;
				no_iterations = Integer.parseInt(args[i]);
			}
			if (arg.equals("-test"))
			{
				i++;
				test_to_run = args[i];
			}
		}
		// A zero count, whether given or left at its default, sends both counts to the console
		// prompt.
		if (no_threads == 0 || no_iterations == 0)
		{
			promptArgs();
		}
	}
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
     private void promptArgs()
     {
          //ask the user for the thread and iteration counts using System.in
          try
          {
               System.out.print("Number of Threads: ");
               // An IOException leaves the counts as they were; a non-numeric reply throws
               // NumberFormatException, which is not caught here.
               no_threads = Integer.parseInt(in.readLine());
			   System.out.print("Thread iterations: ");
			   no_iterations = Integer.parseInt(in.readLine());
          }
          catch(IOException e)
          {
               e.printStackTrace();
          }
     }
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	public void run ()
	{
		long lo = System.currentTimeMillis ();
		Thread threads[] = new Thread[no_threads];
		for(int i=0; i<threads.length; i++)
		{
			try
			{
				System.out.println ( "samples.performance." + test_to_run);
				TestCase tc = null;
				// In HL7 mode the class needs a public constructor taking one boolean, as PingTest
				// has; for any other class the lookup throws, the error is logged and that slot
				// stays empty.
				if (isHL7)
				{
					// find a constructor that takes boolean
					Class[] params = { boolean.class};
					tc = (TestCase)((Class.forName("samples.performance." + test_to_run)).getConstructor(params)).newInstance(isHL7);
				}
				else
					tc = (TestCase)Class.forName("samples.performance." + test_to_run).newInstance();

				tc.setConnection (getConnection ());
				tc.setIterationCount (no_iterations);
				Thread thr = new Thread (tc);

				thr.start ();

				// The slot is filled only after a successful start, so failed slots stay null and
				// the wait loop below skips them.
				threads[i] = thr;
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				cat.error ("Could not instantiate test class or establish connection ", e);
			}
		}

		try
		{
			Thread.sleep (100);
			System.out.println ("!!!!!!!!!!!!!!!!!!!!!!! done kicking off!!!!!!!!!!!!!!!!!!!");
			boolean anyrunning = true;
			while (anyrunning)
			{
				anyrunning = false;
				// The check repeats without pausing until no started thread is alive.
				for (int i=0; i<threads.length; i++)
				{
					if (threads[i] != null && threads[i].isAlive ())
						anyrunning = true;
				}
			}
		}
		catch (Exception e)
		{
		}
		// The measured time covers class loading, connection setup and thread start-up as well as
		// the test runs.
		lo = System.currentTimeMillis () - lo;

		System.out.println ("total run time was " + lo);

		try
		{
			System.out.print ("Hit Any Key to End.. ");
			in.readLine ();
			in.close ();
		}
		catch (Exception e)
		{
		}
	}
}
