/*
 * Pings the server a set number of times as a TestCase, logging each reply, and closes its
 * connection when done. setConnection must be called before run, because it builds the
 * SearchServer used for the application and database pings. ping_type picks what each round does.
 * PING pings the connection, PINGAPP calls ping(false) on the search server, and PINGDB calls
 * ping(true). ALLPING does all three in that order, and NOPING matches no branch, so its rounds do
 * nothing.
 */
package com.eltelor.dts.samples.performance;

import com.eltelor.apelonserver.client.BasicQuery;
import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.samples.TestCase;
import com.eltelor.dts.samples.TestFrame;

import org.apache.log4j.NDC;

/**
 *
 * This class runs ping test
 *
 */

public class PingTest implements TestCase {

    private BasicQuery ssvr;
    private ServerConnection svr_conn;
    private int count = 1;
    /**
     * Defaults to ALLPING, so an instance made with the no-argument constructor runs all three
     * pings once.
     */
    private int ping_type = ALLPING;

    public static final int PING = 0;
    public static final int PINGAPP = 1;
    public static final int PINGDB = 2;
    public static final int NOPING = 3;
    public static final int ALLPING = 4;

    /**
     * The ServerConnection is passed in from the TestFrame.  The Server Connections are
     * maintained by the TestFrame
     *
     * @param ServerConnection svr_conn
     */

    public void setConnection(ServerConnection svr_conn) {
        this.svr_conn = svr_conn;
        try {
            // ssvr is held as BasicQuery, the type its ping methods are called through. If
            // creation fails it stays null, and every round that uses it fails and is logged.
            this.ssvr = SearchServer.createInstance(this.svr_conn);
        }
        catch (Exception e) {
            Categories.dataClient().error("can't create search server", e);
        }
    }

    public PingTest(int c, int ping_type) {
        count = c;
        this.ping_type = ping_type;
    }

    /**
     * default constructor
     */

    public PingTest() {
        Categories.dataClient().debug("a new Ping");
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
     * setPingType
     *
     * @param int type
     */

    public void setPingType(int type) {
        this.ping_type = type;
    }

    /**
     * run
     *
     */

    public void run() {
        NDC.push("T-PingTest" + System.currentTimeMillis());
        for (int i = 0; i < count; i++) {
            try {
                if (ping_type == PING) {
                    Categories.dataClient().info(svr_conn.ping());
                }
                if (ping_type == PINGAPP) {
                    Categories.dataClient().info(ssvr.ping(false));
                }
                if (ping_type == PINGDB) {
                    Categories.dataClient().info(ssvr.ping(true));
                }
                if (ping_type == ALLPING) {
                    Categories.dataClient().info(svr_conn.ping());
                    Categories.dataClient().info(ssvr.ping(false));
                    Categories.dataClient().info(ssvr.ping(true));
                }
            }
            catch (Exception e) {
                // A failed round flags the whole run as failed, but the loop continues with the
                // next round.
                TestFrame.hasError = true;
                Categories.dataClient().error("ping choked somewhere ", e);
            }
        }
        try {
            // The test closes the connection it was handed once the last round is done.
            svr_conn.close();
        }
        catch (Exception e) {
            Categories.dataClient().error("could not close socket ", e);
        }
        NDC.pop();
    }
}
