/*
 * Runs one test case class in many threads at once and reports the total wall-clock time. Options
 * come from the command line, or from the console when the thread or iteration count is missing.
 * run loads the class named by test_to_run from this package by reflection. It gives each instance
 * its own connection from getConnection and the iteration count, starts it on a thread, then polls
 * until no started thread is alive. The shared hasError flag, which the test cases also set,
 * decides whether the run is logged as a success or a failure.
 */
package com.eltelor.dts.samples.performance;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

/**
 * This class runs multiple test by running multiple threads
 *
 */

public class MultiClientTest extends TestFrame {
    private int no_threads = 0;
    private int no_iterations = 0;
    /**
     * Simple class name of the TestCase to run, resolved in this package; it defaults to PingTest.
     */
    private String test_to_run = "PingTest";

    /**
     * constructor
     * takes String args as parameters
     *
     * @param String[] args
     */

    public MultiClientTest(String args[]) {
        super(args);
        // Only a lone -? shows help; the process then exits with status 1 before any argument is
        // parsed.
        if (args.length == 1 && args[0].equals("-?")) {
            this.displayHelp();
            System.exit(1);
        }
        parseArgs(args);
    }


    public static void main(String[] args) {
        new LogConfigLoader ("PerformanceLog.xml", MultiClientTest.class).loadDefault();
        MultiClientTest mct = new MultiClientTest(args);
        mct.run();
    }

    /**
     * run
     *
     */

    public void run() {
        long start_time = System.currentTimeMillis();
        boolean done = false;
        boolean threads_completed[] = null;
        Thread threads[] = new Thread[no_threads];
        for (int i = 0; i < threads.length; i++) {
            try {
                // The class must have a public no-argument constructor and implement TestCase. A
                // failure leaves threads[i] null and marks the run as failed, and the remaining
                // threads are still created.
                TestCase test_case = (TestCase) Class.forName("com.eltelor.dts.samples.performance." + test_to_run).newInstance();
                test_case.setConnection(getConnection());
                test_case.setIterationCount(no_iterations);
                Thread t = new Thread(test_case);
                t.start();
                threads[i] = t;
            }
            catch (Exception e) {
                Categories.dataClient().error("Could not instantiate test class or establish connection ", e);
                hasError = true;
            }
        }
        try {
            Thread.sleep(100);
            int cnt = 0;
            Categories.dataClient().info("!!!!!!!!!!!!!!!!!!!!!!! processing " + threads.length + " thread !!!!!!!!!!!!!!!!!!!");
            threads_completed = new boolean[threads.length];
            int alive_cnt = 0;
            // Polls without sleeping until a full pass finds no live thread. Null slots from
            // failed creations are skipped, so they never hold the loop open.
            while (!done) {
                done = true;
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] == null) {
                        continue;
                    }
                    if (threads[i].isAlive()) {
                        done = false;
                    }
                    else if (!threads_completed[i]) {
                        threads_completed[i] = true;
                        alive_cnt++;
                    }
                }
                // Logs only when the finished count changes, not on every pass.
                if (cnt != alive_cnt) {
                    cnt = alive_cnt;
                    Categories.dataClient().info(cnt + " threads are completed");
                }
            }
        }
        catch (Exception e) {
            hasError = true;
        }

        Categories.dataClient().info("total run time was " + (System.currentTimeMillis() - start_time) + " milliseconds");
        if (!hasError) {
            Categories.dataClient().info(test_to_run + " has completed successfully");
        }
        else {
            Categories.dataClient().error(test_to_run + " has completed unsuccessfully");
        }
        System.out.println("Please view PerformanceLog for activity");
        try {
            System.out.print("Hit Any Key to End.. ");
            // Waits for a line on the inherited reader before returning, so the console stays open
            // until the user responds.
            in.readLine();
            in.close();
        }
        catch (Exception e) {
        }

    }

    /**
     * displayHelp
     *
     */

    public void displayHelp() {
        super.displayHelp();
        System.out.println("Usage: [ThreadNum]");
        System.out.println("ThreadNum -- The thread number is the number threads are created");
    }

    /**
     * parseArgs
     *
     * @param String[] args
     */

    private void parseArgs(String[] args) {
        for (int i = 0; i < args.length; ) {
            String arg = args[i];

            // Each recognised flag consumes its value from the next argument; anything else is
            // skipped one argument at a time.
            if (arg.equals("-no_threads")) {
                i++;
                no_threads = Integer.parseInt(args[i]);
                i++;
                continue;
            }

            if (arg.equals("-no_iterations")) {
                i++;
                no_iterations = Integer.parseInt(args[i]);
                i++;
                continue;
            }

            if (arg.equals("-test")) {
                i++;
                test_to_run = args[i];
                i++;
                continue;
            }
            // unknown argument
            i++;
        }
        // A zero thread or iteration count, whether missing or given as 0, falls back to asking on
        // the console.
        if (no_threads == 0 || no_iterations == 0) {
            promptArgs();
        }
    }

    /**
     * promptArgs
     *
     */

    private void promptArgs() {
        try {
            System.out.print("Number of Threads: ");
            no_threads = Integer.parseInt(in.readLine());
            System.out.print("Thread iterations: ");
            no_iterations = Integer.parseInt(in.readLine());
        }
        catch (Exception e) {
            Categories.dataClient().error("Caught Exception", e);
            // Non-numeric console input is logged and then handed to waitForExit.
            waitForExit();
        }
    }


}
