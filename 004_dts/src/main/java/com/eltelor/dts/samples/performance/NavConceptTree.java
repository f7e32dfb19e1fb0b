/*
 * Times full walks of the concept tree through the navigation server, as a TestCase that can run
 * on its own thread. setConnection must come first, since it builds the NavServer that run uses.
 * run repeats the walk count times. Each pass fetches the roots and descends through direct subs
 * by getSubsRecursively, while iterations tallies every concept reached. At the end it logs the
 * tally and the summed time, then closes the connection it was given.
 */
package com.eltelor.dts.samples.performance;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.NavServer;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import org.apache.log4j.NDC;

/**
 * This gets the Concept Tree through the Navigation API
 *
 * 1. get Root Concepts.
 *
 * 2. for each root concept
 *
 *      A. get direct children recursively.
 *
 *
 */

public class NavConceptTree implements TestCase {
    private ServerConnection svr_conn = null;
    private NavServer nvsr = null;
    /**
     * Number of full passes over the tree; both setCount and setIterationCount set it.
     */
    private int count = 0;
    /**
     * Running total of concepts reached over all passes, roots included; it is not reset between
     * passes.
     */
    private int iterations = 0;

    /**
     * default constructor
     * takes no parameter
     */

    public NavConceptTree() {
    }

    /**
     * constructor
     * take integer as parameter
     *
     * @param int c
     */

    public NavConceptTree(int c) {
        count = c;
    }

    /**
     * setConnection
     *
     * @param ServerConnection svr_conn
     */

    public void setConnection(ServerConnection svr_conn) {
        this.svr_conn = svr_conn;
        try {
            this.nvsr = NavServer.createInstance(this.svr_conn);
        }
        catch (Exception e) {
            // On failure nvsr stays null, and each pass in run then fails and is logged.
            Categories.dataClient().error("can't create nav server", e);
        }
    }

    /**
     * setCount
     *
     * @param int c
     */

    public void setCount(int c) {
        count = c;
    }

    /**
     * setIterationCount
     *
     * @param int c
     */

    public void setIterationCount(int c) {
        count = c;
    }

    /**
     * run
     *
     */

    public void run() {
        long total_time = 0;
        // Tags this thread's log lines with a start time so output from parallel copies can be
        // told apart; the tag is popped at the end of run.
        NDC.push("T- " + System.currentTimeMillis());
        for (int i = 0; i < count; i++) {
            long run_time = System.currentTimeMillis();
            try {

                Concept roots[] = null;
                int depth = 1;
                roots = nvsr.getRootConcepts();

                for (int di = 0; di < roots.length; di++) {
                    Concept c = roots[di];
                    iterations++;
                    getSubsRecursively(c, depth);
                }
            }
            catch (Exception e) {
                TestFrame.hasError = true;
                Categories.dataClient().error("Error in GetConceptTree: ", e);
            }
            // Time is added even for a pass that failed, so failed passes still count toward the
            // total.
            total_time += (System.currentTimeMillis() - run_time);
        }
        // Integer division drops the fraction, so 2500 ms of work logs as 2 seconds.
        Categories.dataClient().info("Total time to run " + iterations + " getDirectSubs was " + (total_time / 1000) + " seconds");
        try {
            svr_conn.close();
        }
        catch (Exception e) {
            Categories.dataClient().error("could not close socket ", e);
        }
        NDC.pop();
    }

    /**
     * getSubsRecursively
     *
     * @param Concept c
     * @param int depth
     */

    private void getSubsRecursively(Concept c, int depth) {
        try {

            Concept subs[] = nvsr.getNavContext(c).getDirectSubs();
            for (int i = 0; i < subs.length; i++) {
                iterations++;
                getSubsRecursively(subs[i], depth + 1);

            }
        }
        catch (Exception e) {
            // Setting the shared flag marks the whole multi-thread run as failed, while the walk
            // carries on with the caller's next sub.
            TestFrame.hasError = true;
            Categories.dataClient().error("Error in GetSubsRecursively: ", e);
        }
    }
}
