/*
 * Command-line tool that connects to a server, asks it to classify one namespace and prints
 * whether that succeeded. The constructor parses the arguments, validates them and only then
 * builds the connection. The argument count picks the connection kind: plain socket, secure socket
 * with user and password, or JDBC with a query server set up in-process from a database connection
 * the user is prompted for.
 */
package com.eltelor.dts.test.batch;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.client.TransientSCSocket;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.client.DTSException;
import com.eltelor.dts.client.classifier.ClassifyQuery;

public class ClassifierBatchTest {
    private static final int SOCKET_MODE = 1;
    private static final int SECURE_SOCKET_MODE = 2;
    private static final int JDBC_MODE = 3;
    private String server;
    private int port;
    private int namespaceId;
    private String user;
    private String password;
    private int connectionMode = SOCKET_MODE;
    private ServerConnection serverConn;
    
    // properties file used by the classify server in JDBC mode; can be overridden with -r
    private String rtcPath = "mc.properties";
    
    String newLine = System.getProperty("line.separator");
    
    public ClassifierBatchTest(String[] args) throws Exception{
        parseArgs(args);
        validate();
        if( connectionMode == SECURE_SOCKET_MODE )
            serverConn = new ServerConnectionSecureSocket(server, port, user, password );
        else if( connectionMode == JDBC_MODE ){
            ServerConnectionJDBC serverConnJDBC = new ServerConnectionJDBC(makeDBConnection() );
            serverConnJDBC.setQueryServer(Class.forName("com.eltelor.dts.server.ClassifyServer"), "DTS:016",
            		new String[] { rtcPath } );
            serverConn = serverConnJDBC;
        }else
            serverConn = new TransientSCSocket(server, port );
    }
    
    private void parseArgs(String[] args) {
        // The mode depends only on how many arguments there are, not on which flags appear: six
        // (-h, -p, -n and their values) means socket, ten adds -u and -w for secure socket, and
        // any other count falls to JDBC, e.g. "-n 5 -r x.properties" is four arguments.
        if( args.length == 6 )
            connectionMode = SOCKET_MODE;
        else if( args.length == 10 )
            connectionMode = SECURE_SOCKET_MODE;
        else
            connectionMode = JDBC_MODE;
        
        // Each recognised flag consumes the following argument via ++i and unknown tokens are
        // ignored. A flag given last with no value throws ArrayIndexOutOfBoundsException, and -p
        // or -n with a non-number throws NumberFormatException.
        for(int i=0; i < args.length; i++) {
            if(args[i].equals("-h")) // server
            server = args[++i];
            else if(args[i].equals("-p")) // Port
            port = Integer.parseInt(args[++i]);
            else if(args[i].equals("-n"))  // namespace id
            namespaceId = Integer.parseInt(args[++i]);
            else if(args[i].equals("-u")) // user
            user = args[++i];
            else if(args[i].equals("-w")) // password
            password = args[++i];
            else if(args[i].equals("-r")) // rtc path
                rtcPath = args[++i];
        }
    }

    private void usage() {
        System.out.println("Usage: java ClassifierBatchTest -h <server> -p <port> -n <namespaceId>  for SocketConnection");
        System.out.println("Usage: java ClassifierBatchTest -h <server> -p <port> -n <namespaceId> -u <username> -w <password> for SecureSocketConnection");
        System.out.println("Usage: java ClassifierBatchTest -n <namespaceId> -r <rtc path> for JDBCConnection");
        // Exits the JVM with status -1, so the constructor never returns after a failed
        // validation.
        System.exit(-1);
    }

    private void validate() {
        // Zero serves as the unset value because int fields default to it, so namespace id 0 and
        // port 0 are rejected. JDBC mode needs only the namespace id, since its connection details
        // are prompted for later.
        if( connectionMode == JDBC_MODE ){
            if( namespaceId == 0 ){
                usage();
            }
            return;
        }
        else if ( server == null || port == 0 || namespaceId == 0  ){
            usage();
        }
        
    }
    
    
    private boolean classify() throws DTSException{
        return ClassifyQuery.createInstance(serverConn).classify(namespaceId);
    }

    private ConnectionParams makeDBConnection() throws Exception{
        // Prompts interactively for the database connection values and echoes each one before
        // wrapping them.
        String[] strings = SQL.promptFullConnectionArgsMultiPlatform();
        for(int i=0;i<strings.length;i++)
            System.out.println("string["+i+"]: "+ strings[i]);
        return new ConnectionParams( strings );
    }
    
    public static void main(String[] args) throws Exception{
        ClassifierBatchTest test = new ClassifierBatchTest(args);
        boolean status = test.classify();
        System.out.print("classification of namespace: "+ test.namespaceId);
        if( status )
            System.out.println(" is successful");
        else
            System.out.println(" is failed");
    }
}
