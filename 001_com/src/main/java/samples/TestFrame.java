/*
 * Sets up a client connection to a DTS query server for sample test suites, using command-line
 * options and console input. The constructor parses the options, or shows help and exits. It then
 * configures log4j from the config file and reads the connection parameters: database arguments
 * for the local type, host and port otherwise. Each call to getConnection builds a fresh
 * connection from those stored fields.
 */
package samples;

import com.eltelor.common.client.ServerConnection;
import com.eltelor.common.client.ServerConnectionJDBC;
import com.eltelor.common.client.ServerConnectionSocket;
import com.eltelor.common.client.TransientSCSocket;
import com.eltelor.common.server.RemoteServer;
import com.eltelor.common.server.RemoteServerJDBC;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Category;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * The base class for other Test suites.
 * In order to run a TestSuite with one of the connection types, a test suite
 * should extend TestFrame
 */
public abstract class TestFrame
{

        /** connection type names */
    protected static final String LOCAL = "local";
        protected static final String SOCKET = "socket";
        /**
         * getConnection checks only LOCAL and SOCKET; any other type value, this one included,
         * yields a transient socket connection.
         */
        protected static final String TRANSSOCKET = "tsocket";

    /** vars to control the connection */
    protected BufferedReader in;
        private int port;
        private String host;
        /**
         * Database connection arguments read at the console; positions 0 to 2 build the local
         * server, and they are set only for the local type.
         */
        private String[] uph;

        /** Session vars */
    protected String type = LOCAL;
    protected boolean isHL7 = false;
    /**
     * Loaded by name in the local case; the -qs option replaces it.
     */
    protected String qs_name = "com.eltelor.dts.server.QueryServer";

    private ServerConnection srvr_conn = null;

    // config file
    private String config_file_name = "TestFrame.xml";

    // logger
        static Class testFrameClass;
        private static Category cat = Category.getInstance((testFrameClass == null ?
                (testFrameClass = classForName("samples.TestFrame")) : testFrameClass).getName());

    /** Parses the arguments, then sets up logging and the connection parameters. */
    public TestFrame(String[] args)
    {
                // set params
                if (args.length == 0 || args[0].equals("-?"))
                    displayHelp();
                else
                    parseBaseArgs(args);

        // initialize the server connection
        initConfig();
        // Must follow option parsing, because the connection type chosen there decides which
        // parameters are prompted for.
        initServerConnection();

    }


        static Class classForName(String pClassName)
        {
                try
                {
                        return Class.forName(pClassName);
                }
                catch( ClassNotFoundException e)
                {
                        // Turns the checked lookup failure into an error so it can be raised from
                        // the static initializer of cat.
                        throw new NoClassDefFoundError( e.getMessage());
                }

        }


    /**
     * Displays syntax and options.
     */
    public void displayHelp()
    {
        System.out.println("Usage: [-type connection_type] [-config file_name] [-qs query_server] [-HL7]");
        System.out.println("type is either " + LOCAL + " or " + SOCKET
		+ " or transient socket and refers to connection" );
        System.out.println("config is the file name that configures the logs");
        System.out.println(" and qs is the QueryServer class name to run in the local case");
        System.out.println("-HL7 flag indicates that ping will be sent to HL7Queryserver");
        try
        {
            System.out.println("-----");
            System.out.println("Hit enter to terminate.");
            // Blocks until a byte arrives; exit status 1 keeps a help request from reaching
            // connection setup, but if reading fails the constructor goes on with default options.
            System.in.read();
            System.exit(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
    }


    /** Returns a new connection of the configured type, or null on failure. */
    public ServerConnection getConnection()
    {
	try
	{
	   if (type.equals(LOCAL))
	    {
	        RemoteServerJDBC rs = new RemoteServerJDBC(uph[0],uph[1],uph[2]);
	        ((RemoteServer) rs).setQueryServer(Class.forName(qs_name));
	        return new ServerConnectionJDBC(rs);
	    }
	   else if (type.equals(SOCKET))
	     return new ServerConnectionSocket(host, port, true /* PING */, isHL7 /*isHL7*/);
	   else
	     return new TransientSCSocket(host, port);
	}
	catch (Exception e)
	{
	   cat.error("could not make a connection", e);
	   // Callers get null instead of an exception and must check the result.
	   return null;
	}
     }


	/**
	 * Initializes the configuration structure of the log services.
	 */
	private void initConfig()
	{
		DOMConfigurator.configure(config_file_name);
	}


    /** Options according to socket or jdbc. */
    private void initServerConnection()
    {
	try
	{

	    if (type.equals(LOCAL))
	    {
		uph = SQL.promptConnectionArgs();
	    }
	    else
	    {
		in = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("Host: ");
		host = in.readLine();
		System.out.print("Port: ");
		// A non-numeric port throws NumberFormatException, which the catch below handles by
		// printing the trace and exiting with status 1.
		port = (new Integer(in.readLine())).intValue();
	    }

	}
	catch (Exception e)
	{
		e.printStackTrace();
	    System.exit(1);
	}

    }


    /** Parses the command-line options. */
    private void parseBaseArgs(String args[])
    {
        // The index advances inside the loop: options taking a value skip two slots, so -type
        // socket moves i from 0 to 2, and each expects a value after it; unrecognized tokens
        // advance by one.
        for(int i = 0; i < args.length;)
        {
            String opt = args[i];
            if(opt.equals("-type"))
            {
                type = args[++i];
                i++;
                continue;  // next loop
            }
            if(opt.equals("-config"))
            {
                config_file_name = args[++i];
                i++;
                continue;  // next loop
            }
            if(opt.equalsIgnoreCase("-HL7"))
            {
                // Matched case-insensitively and takes no value; with no continue it falls through
                // the -qs check, and the final increment moves on by one.
                isHL7 = true;
            }
            if(opt.equals("-qs"))
            {
                qs_name = args[++i];
                i++;
                continue;  // next loop
            }
            i++;
        }
    }

}
