/*
 * Gathers connection settings from command-line flags and console prompts, then builds a
 * ServerConnection to the DTS server on request. The constructor runs the steps in order: it
 * either shows help or parses `-type` and `-qs`, and then it prompts for the settings that type
 * needs. getConnection reads the fields those steps filled in to pick a connection class: JDBC for
 * local, a plain or secure socket for socket, and a transient socket for any other type. Failures
 * are logged, and the static hasError flag is shared with the test cases as the overall pass/fail
 * signal.
 */
package com.eltelor.dts.samples;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.client.TransientSCSocket;
import com.eltelor.apelonserver.server.RemoteServerJDBC;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public abstract class TestFrame {
    /**
     * Static and shared by every test case and thread. Any caught exception in a test sets it to
     * true, and TestDts reads it once at the end to choose its final message.
     */
    public static boolean hasError = false;

    /**
     * The three type values compared in initServerConnection and getConnection.
     */
    protected static final String LOCAL = "local";
    protected static final String SOCKET = "socket";
    protected static final String TRANSSOCKET = "tsocket";

    /**
     * Created only for the socket types, so it stays null in the local case.
     */
    protected BufferedReader in;
    private int port;
    private String host;
    private String username;
    private String password;
    /**
     * Filled by SQL.promptConnectionArgs in the local case only; getConnection passes elements 0
     * to 2 as the three RemoteServerJDBC constructor arguments.
     */
    private String[] uph;
    /**
     * Becomes true only when the user answers yes to the authentication prompt, which selects
     * ServerConnectionSecureSocket.
     */
    private boolean secureSocket = false;
    protected String type = LOCAL;
    /**
     * Loaded with Class.forName in the local case; `-qs` overrides it.
     */
    protected String qs_name = "com.eltelor.dts.server.QueryServer";

    private ServerConnection srvr_conn = null;

    /**
     * Each recognised flag consumes the argument after it, and unknown arguments are skipped one
     * at a time; for example `-type socket -x -qs Foo` gives type=socket and qs_name=Foo, ignoring
     * `-x`.
     */
    private void parseBaseArgs(String args[]) {
        int cur_argnum = 0;
        String arg = null;
        while (cur_argnum < args.length) {
            arg = args[cur_argnum];

            if (arg.equals("-type")) {
                type = args[++cur_argnum];
                ++cur_argnum;
            } else if (arg.equals("-qs")) {
                qs_name = args[++cur_argnum];
                ++cur_argnum;
            } else {
                ++cur_argnum;
            }
        }
    }

    /**
     * With no arguments or `-?`, displayHelp ends in waitForExit, which exits the process after
     * Enter, so the prompts are reached only after parsing.
     */
    public TestFrame(String args[]) {
        if (args.length == 0 || args[0].equals("-?")) {
            displayHelp();
        } else {
            parseBaseArgs(args);
        }

        initServerConnection();
    }

    /**
     * Get all the connection info ready
     */
    private void initServerConnection() {
        // Any failure here, such as a non-numeric port throwing NumberFormatException, is logged
        // and then waitForExit ends the program.
        try {
            if (type.equals(LOCAL)) {
                uph = SQL.promptConnectionArgs();
            } else if (type.equals(SOCKET) || type.equals(TRANSSOCKET)) {

                in = new BufferedReader(new InputStreamReader(System.in));

                System.out.print("Host: ");
                host = in.readLine();
                System.out.print("Port: ");
                port = new Integer(in.readLine()).intValue();
                String privilegeType = "";
                System.out.println(
                    "Is authentication turned on for the server? (yes/no) ");
                privilegeType = in.readLine();
                // The null check covers end of input. Only "yes" or "y", in any case, turns
                // authentication on; any other answer leaves username and password unset.
                if (privilegeType != null
                    && (privilegeType.equalsIgnoreCase("yes")
                        || privilegeType.equalsIgnoreCase("y"))) {
                    System.out.print("DTS Username: ");
                    username = in.readLine();
                    System.out.print("Password: ");
                    password = in.readLine();
                    secureSocket = true;
                }
            }
        } catch (Exception e) {
            Categories.dataClient().error("Caught Exception", e);
            waitForExit();
        }
    }

    /**
     * Builds a new connection on each call. If creation throws, it logs and returns null, so
     * callers must expect null.
     */
    public ServerConnection getConnection() {
        try {
            if (type.equals(LOCAL)) {
                RemoteServerJDBC rs =
                    new RemoteServerJDBC(uph[0], uph[1], uph[2]);
                // An unknown class name throws ClassNotFoundException, which the catch below turns
                // into a null return.
                rs.setQueryServer(Class.forName(qs_name));
                return new ServerConnectionJDBC(rs);
                // Below are created types of connections
                // you may test against whichever you choose
                // the connection types can be changed by
                // making changes here or using
                // additional command line parametes
            } else if (type.equals(SOCKET)) {
                if (!secureSocket) {
                    System.out.println(
                        "Trying to connect to non-secure socket ["
                            + host
                            + ":"
                            + port
                            + "]");
                    return new ServerConnectionSocket(host, port);
                } else {
                    System.out.println(
                        "Trying to connect to secure socket ["
                            + host
                            + ":"
                            + port
                            + "]");
                    return new ServerConnectionSecureSocket(
                        host,
                        port,
                        username,
                        password);
                }
            } else {
                // Reached for tsocket and for any type string that is neither local nor socket.
                return new TransientSCSocket(host, port);
            }
        } catch (Exception e) {
            Categories.dataClient().error(
                "could not make a connection",
                e);
        }

        return null;
    }

    public void displayHelp() {
        System.out.println(
            "Usage: [-type connection_type] [-qs query_server]");
        System.out.println(
            "type is either 'local' or 'socket' or 'tsocket' and refers to connection\n and qs is the QueryServer class name to run in the local case");
        waitForExit();
    }

    /**
     * Blocks until one byte is read and then exits with status 1; if the read throws, it only logs
     * and returns to the caller.
     */
    public void waitForExit() {
        try {
            System.out.println("-----");
            System.out.println("Hit enter to terminate.");
            System.in.read();
            System.exit(1);
        } catch (Exception e) {
            Categories.dataClient().error("Caught Exception", e);
        }
    }
}
