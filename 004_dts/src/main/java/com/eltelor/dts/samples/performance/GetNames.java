/*
 * Walks every concept reachable from the terminology's roots through the navigation server and
 * picks out roughly one in a hundred of them. main opens a JDBC server connection from the host,
 * user and password arguments, builds the search and navigation servers on it, points output at
 * the file named by the fourth argument and starts run. run fetches the roots and hands each one
 * to recursiveMethod, which descends depth first through direct subs and passes sampled concepts
 * to printCon. printCon either writes the concept to the file or, when use_hash is set, keeps it
 * in a table keyed by name.
 */
package com.eltelor.dts.samples.performance;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.server.RemoteServerJDBC;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.dts.client.Concept;
import com.eltelor.dts.client.NavServer;
import com.eltelor.dts.client.SearchServer;
import com.eltelor.dts.server.QueryServer;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Random;

/**
 * This code walks the concept tree of a terminology
 * and prints a random sample of its Concepts
 *
 */

public class GetNames {
    private PrintWriter pw = null;
    SearchServer ss = null;
    NavServer ns = null;
    private Random random = new Random();
    /**
     * Holds sampled concepts by name when use_hash is on; only the first concept seen for a name
     * is stored, and later ones with the same name are dropped.
     */
    private Hashtable ht = new Hashtable();
    private boolean use_hash = false;
    private int cnt = 0;

    /**
     * setUseHash
     *
     * @param boolean use_hash
     */

    public void setUseHash(boolean use_hash) {
        this.use_hash = use_hash;
    }

    /**
     * setPrinter
     *
     * @param String file_name
     */

    public void setPrinter(String file_name) {
        try {
            // The second argument turns on auto-flush, so each println reaches the file at once.
            // If opening fails, pw stays null and printCon writes nothing.
            pw = new PrintWriter(new FileOutputStream(file_name), true);
        }
        catch (Exception e) {
            Categories.dataClient().error("Caught Exception", e);
        }
    }

    /**
     * printCon
     *
     * @param Concept con
     */

    public void printCon(Concept con) {
        if (use_hash) {
            String name = con.getName();
            if (ht.get(name) == null) {
                ht.put(name, con);
            }
        }
        else if (pw != null) {
            pw.println(con);
        }
        // cnt counts every sampled concept, whether it was printed, stored in the table or
        // neither.
        Categories.dataClient().debug("" + (cnt++));
    }

    /**
     * run
     *
     */

    public void run() {
        try {
            Categories.dataClient().info("going after the roots");
            Concept roots[] = ns.getRootConcepts();
            Categories.dataClient().info("The roots are of lintgth " + roots.length);
            for (int i = 0; i < roots.length; i++) {
                recursiveMethod(roots[i]);
            }
        }
        catch (Exception e) {
            Categories.dataClient().error("Caught Exception", e);
        }

    }

    /**
     * constructor
     * takes ServerConnection as parameter
     *
     * @param ServerConnection conn
     */

    public GetNames(ServerConnection conn) {
        try {
            // Both servers share the one connection. A failure here is rethrown as an unchecked
            // exception, so no half-built object is returned.
            ss = SearchServer.createInstance(conn);
            ns = NavServer.createInstance(conn);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String args[]) {

        new LogConfigLoader ("PerformanceLog.xml", GetNames.class).loadDefault();
        String hostname = args[0];
        String user_name = args[1];
        String password = args[2];
        ServerConnection conn = null;
        GetNames gn = null;
        try {
            RemoteServerJDBC remote_server = new RemoteServerJDBC(hostname, user_name, password);
            remote_server.setQueryServer(QueryServer.class);
            conn = new ServerConnectionJDBC(remote_server);
            gn = new GetNames(conn);
            gn.setPrinter(args[3]);
            gn.run();
        }
        catch (Exception e) {
            Categories.dataClient().error("Caught Exception", e);
        }
        finally {
            // Cleanup runs even when setup or the walk fails. Each object is checked for null
            // because the failure may come before it was created.
            if (gn != null) {
                gn.close();
            }
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Exception e) {
                    Categories.dataClient().error("Caught Exception", e);
                }
            }
        }
    }

    /**
     * close
     *
     */

    public void close() {
        try {
            // Any exception from closing the writer is ignored.
            pw.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * recursiveMethod
     *
     * @param Concept c
     */

    public void recursiveMethod(Concept c) {
        try {
            // About one concept in a hundred is sampled. For example, a draw of -1203 gives abs
            // 1203, and 1203 % 100 is 3, so that concept is passed to printCon.
            if ((Math.abs(random.nextInt()) % 100) == 3) {
                printCon(c);
            }
            Concept subs[] = ns.getNavContext(c).getDirectSubs();
            for (int i = 0; i < subs.length; i++) {
                recursiveMethod(subs[i]);
            }
        }
        catch (Exception e) {
            // Errors are caught per concept, so a failure below one sub is logged and the caller's
            // loop goes on with that sub's siblings.
            Categories.dataClient().error("Caught Exception", e);
        }
    }

}
