package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.common.util.db.dtd.DTD;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;

import java.io.File;
import java.util.Properties;

/**
 * A new H2 database with the concept query servers, reached in the same JVM or through the
 * server program on a free loopback port. Each caller gets its own writable local namespace,
 * made through the namespace query.
 */
public class ConceptDatabase
{
	/** query servers: class name and protocol version, as the sample server configuration */
	private static final String[][] SERVERS = {
		{"com.eltelor.dts.server.NamespaceServer", "DTS:011"},
		{"com.eltelor.dts.server.TermServer", "DTS:012"},
		{"com.eltelor.dts.server.AssociationServer", "DTS:010"},
		{"com.eltelor.dts.server.SubConceptServer", "DTS:005"},
		{"com.eltelor.dts.server.ThesaurusConceptServer", "DTS:009"},
		{"com.eltelor.dts.server.DTSConceptServer", "DTS:014"},
		{"com.eltelor.dts.server.OntylogConceptServer", "DTS:015"},
		{"com.eltelor.dts.server.OntylogExtConceptServer", "DTS:017"},
		{"com.eltelor.dts.server.PropertyTypeServer", "DTS:013"},
		{"com.eltelor.dts.server.QualifierTypeServer", "DTS:008"}};

	private static String connectionFile;
	private static Server server;
	private static int port;
	private static int nextNamespaceId = 32900;

	/**
	 * Creates the database in the folder and starts the server on it; stops the server of an
	 * earlier call.
	 */
	public static synchronized void start(File dir) throws Exception
	{
		if (server != null)
			server.stop();
		connectionFile = CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		Properties p = new Properties();
		p.setProperty("server.port", "0");
		p.setProperty("server.connection.config", connectionFile);
		p.setProperty("server.authentication", "false");
		for (int i = 0; i < SERVERS.length; i++)
			p.setProperty("server.queryserver." + (i + 1), SERVERS[i][0] + " " + SERVERS[i][1]);
		server = new Server(p);
		port = server.start();
	}

	public static synchronized void stop() throws Exception
	{
		server.stop();
		server = null;
	}

	/** @return a connection through the server program */
	public static ServerConnection socket() throws Exception
	{
		return new ServerConnectionSocket("127.0.0.1", port);
	}

	/** @return a connection in the same JVM that hosts the query servers itself */
	public static ServerConnection jdbc() throws Exception
	{
		ConnectionParams params = (ConnectionParams) new ParseConfig(DTD.CONNECTION_URL, DTD.class, DTD.CONNECTION_FILE)
			.parseForConnection(connectionFile).get(new Integer(ParseConfig.TARGET_INDEX));
		ServerConnectionJDBC sc = new ServerConnectionJDBC(params);
		for (int i = 0; i < SERVERS.length; i++)
			sc.setQueryServer(Class.forName(SERVERS[i][0]), SERVERS[i][1], new String[0]);
		return sc;
	}

	/**
	 * Adds a new writable local namespace of the type.
	 * @return its id
	 */
	public static synchronized int newNamespace(ServerConnection sc, NamespaceType type) throws Exception
	{
		int id = nextNamespaceId++;
		NamespaceQuery.createInstance(sc).addNamespace(new Namespace("Concepts " + id, id, "C" + id,
			new Authority("Concepts", 1), type, true, true));
		return id;
	}
}
