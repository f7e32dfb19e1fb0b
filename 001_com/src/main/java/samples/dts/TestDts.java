/*
 * Console driver for the sample tests. The constructor asks on standard input how many times to
 * run each test kind and stores the answers in test_count. run then loads each named test class by
 * reflection, gives it a fresh connection, runs it the requested number of times, logs each
 * duration and the average, and closes the connection. all_tests and test_count are parallel
 * arrays matched by index.
 */
package samples.dts;

import com.eltelor.common.client.ServerConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Category;

import samples.TestCase;
import samples.TestFrame;

public class TestDts  extends TestFrame
{
   private static Category cat = Category.getInstance(TestDts.class.getName());
   private String[] all_tests = { "TestSearch", "TestTrans", "TestNav", "TestClassQuery"};
   /**
    * Entry i is the run count for all_tests[i], so the prompt order in NoTestsToBeRun must match
    * the order of all_tests.
    */
   private int[]    test_count = new int[4];

   public TestDts(String[] parms)
   {
      super(parms);

      // If reading input throws an IOException, every count not yet read keeps its default of 0,
      // and that test is skipped in run.
      try{NoTestsToBeRun();}
      catch(IOException e){}
   }

   /*
    * Now determine how many of each test the user wants run.
    */
   public void NoTestsToBeRun() throws IOException
   {
      BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

      System.out.println("Please specify the number of each kind of test you'd like to run, ");
      System.out.println("-----  the average running time will be returned:");
      System.out.print("1. No. of tests for the SearchServer: ");
      test_count[0] = new Integer(stdin.readLine()).intValue();
      System.out.print("2. No. of tests for the TransServer: ");
      test_count[1] = new Integer(stdin.readLine()).intValue();
      System.out.print("3. No. of tests for the NavServer: ");
      test_count[2] = new Integer(stdin.readLine()).intValue();
      System.out.print("4. No. of tests for the ClassQueryServer: ");
      test_count[3] = new Integer(stdin.readLine()).intValue();
   }

   public static void main(String[] parms)
   {
      new TestDts(parms).run();
      // Waits for one key press before System.exit.
      try{System.out.println("Hit the ENTER to terminate."); System.in.read(); System.exit(0);}
      catch (Exception e) {}
   }

  /*
   * Run the tests, logging the time of each run and
   * the average running time per kind of test.
   */
   public void run()
   {
      String[] tests = all_tests;

       for (int ii=0; ii<tests.length; ii++)
      {
        try
        {
           if (test_count[ii] > 0)
           {
              // The class must sit in samples.dts, have a public no-argument constructor and
              // implement TestCase. If not, the outer catch prints the stack trace and the loop
              // moves on to the next test.
              TestCase tc = (TestCase)Class.forName( "samples.dts."+tests[ii] ).newInstance();
              ServerConnection conn = getConnection();
              try
              {
              tc.setConnection(conn);
              
              cat.info("running test: "+tests[ii]);
              cat.info("The test will be run "+test_count[ii]+" times******");
              
              long results = 0;
              // The same instance is run count times, and run is called directly, not through
              // start, so each pass is timed synchronously on this thread. The average uses
              // integer division: 3 runs totalling 1000 ms log 333.
              for (int jj=1; jj<test_count[ii]+1; jj++)
              {
                 long starttime = System.currentTimeMillis();
                 tc.run();
                 cat.info("finished running No."+jj+" test: ");
                  long yendtime = System.currentTimeMillis();
                  long finalresults = yendtime - starttime;
                 cat.info("time running was "+finalresults );
                 results = results + finalresults;
              }
              
              if (test_count[ii] != 0)
              {
                 cat.info("-----Average running time is "+ (results/test_count[ii]));
              }
              }
              finally
              {
              // The connection is closed even when a run or setConnection throws.
              conn.close();
              }
           }
        } 
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
}
