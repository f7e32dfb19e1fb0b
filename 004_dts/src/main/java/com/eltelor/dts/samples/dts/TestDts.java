/*
 * Drives the sample tests from the console. The TestFrame constructor first gathers connection
 * settings, and then the user is asked how many times to run each of the five test classes. run
 * loads each class with a positive count by reflection, gives it a new connection, calls its run()
 * that many times on the current thread while timing each pass, logs the average, and closes the
 * connection. A final log line reports success or failure from TestFrame.hasError.
 */
package com.eltelor.dts.samples.dts;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestDts extends TestFrame {
	
/**
 * The order must match the prompts in NoTestsToBeRun and the test_count indexes 0 to 4. Each name
 * must be a class in com.eltelor.dts.samples.dts.
 */
private String[] all_tests = {
	"TestSearch", 
   "TestTrans", 
   "TestNav", 
	"TestClassQuery",
   "TestMatch" };
/**
 * Parallel to all_tests by index and filled in by NoTestsToBeRun; a count of 0 or less skips that
 * test.
 */
private int[] test_count = new int[all_tests.length];


public TestDts(String[] args) {
// super runs first, so the connection prompts appear before the count prompts.
super(args);
   try {
   NoTestsToBeRun();
   } catch (IOException e) {
   Categories.dataClient().error("Caught IOException", e);
   }
}

public static void main(String args[]) {
// Loads the logging setup from TestDtsLog.xml, resolved through the TestDts class, before anything
// logs; testDtsClass caches that class lookup.
new LogConfigLoader("TestDtsLog.xml", testDtsClass == null ? (testDtsClass = classForName("com.eltelor.dts.samples.dts.TestDts")) : testDtsClass).loadDefault();
   new TestDts(args).run();
   try {
   System.out.println("Hit the ENTER to terminate.");
   System.in.read();
   System.exit(0);
   } catch (Exception e) {
   Categories.dataClient().error("Caught Exception", e);
   }
}

public void run() {
    TestCase tc;
    ServerConnection main_conn;      
    String tests[] = all_tests;
    for (int x = 0; x < tests.length; x++) {
        try {
            if (test_count[x] > 0) {          
                // The class needs a no-argument constructor and must implement TestCase; otherwise
                // the exception is caught below, hasError is set, and the loop moves on to the
                // next test.
                tc =
                    (TestCase)Class.forName("com.eltelor.dts.samples.dts." + tests[x]).newInstance();
                 main_conn = getConnection();   
                 // One connection serves every pass of this test, and finally closes it even when
                 // a pass throws.
                 try {
                tc.setConnection(main_conn);                  
                    
                    Categories.dataClient().info("running test: " + tests[x]);                    
                    Categories.dataClient().info(
                        "The test will be run " + test_count[x] + " times******");                                       
                    long totaltime = 0;
                    for (int co=1; co < test_count[x]+1; co++)
                    {
                      long startime = System.currentTimeMillis();
                      // Calls run() directly rather than start(), so passes and tests run one
                      // after another on this thread.
                      tc.run();
                       Categories.dataClient().info(
                        "finished running No." + co + " test: " );
                      long runtime = System.currentTimeMillis();
                      Categories.dataClient().info("time running was " + (runtime - startime));
                      totaltime += (runtime - startime);
                    } 
                    // Integer division truncates the average: 3 passes totalling 100 ms log 33.
                    if (test_count[x] != 0) Categories.dataClient().info("-----Average running time is " + totaltime/test_count[x]);
                
                } finally {
                main_conn.close();     
                }
            }

        } catch (Exception e) {
        	TestFrame.hasError = true;
            Categories.dataClient().error("Caught Exception", e);
        }
    }
    if (!hasError)
        Categories.dataClient().info("TestDts completed successfully");
    else
        Categories.dataClient().error("TestDts completed unsuccessfully");
    System.out.println("Please view TestDTSLog for activity");
}

/**
 * Each answer is parsed as an int. Non-numeric input or end of input throws NumberFormatException,
 * which is not an IOException, so it escapes the constructor's catch.
 */
public void NoTestsToBeRun() throws IOException {
//to avoid repetively inputting the count of test, we ask the user here
//how many times this test should run
BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
System.out.println("Please specify the number of each kind of test you'd like to run, ");
System.out.println("-----  the average running time will be returned:");
System.out.print("1. No. of tests for the SearchServer: ");
test_count[0] = new Integer(br.readLine()).intValue();
System.out.print("2. No. of tests for the TransServer: ");
test_count[1] = new Integer(br.readLine()).intValue();    
System.out.print("3. No. of tests for the NavServer: ");
test_count[2] = new Integer(br.readLine()).intValue();
System.out.print("4. No. of tests for the ClassQueryServer: ");
test_count[3] = new Integer(br.readLine()).intValue();
System.out.print("5. No. of tests for the MatchServer: ");
test_count[4] = new Integer(br.readLine()).intValue();    

}

static private Class testDtsClass;
/**
 * Turns a ClassNotFoundException into a NoClassDefFoundError so it can be called where checked
 * exceptions are not declared.
 */
static Class classForName(String s) {
try { 
return Class.forName(s); 
} catch (ClassNotFoundException cnfe) {
throw new NoClassDefFoundError(cnfe.getMessage()); 
} 
}
}
