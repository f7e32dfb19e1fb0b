package com.eltelor.dts.client.concept;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.client.DTSQuery;
import com.eltelor.dts.client.namespace.Authority;
import com.eltelor.dts.client.namespace.Namespace;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * A new H2 database with the concept query servers, reached in the same JVM or through the
 * server program on a free loopback port. Each caller gets its own writable local namespace,
 * made through the namespace query.
 */
public class ConceptDatabase
{
	private static String connectionFile;
	private static Server server;
	private static int port;
	private static int nextNamespaceId = 32900;

	/**
	 * A test class's rule: a temporary folder with the database, the server started on it before
	 * the class's tests and stopped after them.
	 */
	public static TestRule rule()
	{
		final TemporaryFolder tmp = new TemporaryFolder();
		return RuleChain.outerRule(tmp).around(new TestRule() {
			public Statement apply(final Statement base, Description description)
			{
				return new Statement() {
					public void evaluate() throws Throwable
					{
						start(tmp.getRoot());
						try {
							base.evaluate();
						}
						finally {
							stop();
						}
					}
				};
			}
		});
	}

	/**
	 * Creates the database in the folder and starts the server on it.
	 */
	public static synchronized void start(File dir) throws Exception
	{
		connectionFile = CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		server = server(connectionFile);
		port = server.start();
	}

	public static synchronized void stop() throws Exception
	{
		server.stop();
		server = null;
	}

	/**
	 * @return the server program with the query servers of the sample server configuration
	 * server/dtsserver.properties, for the database of the connection file on a free loopback port
	 */
	public static Server server(String connectionFile) throws Exception
	{
		Properties p = new Properties();
		FileInputStream in = new FileInputStream("server/dtsserver.properties");
		p.load(in);
		in.close();
		p.setProperty("server.port", "0");
		p.setProperty("server.connection.config", connectionFile);
		return new Server(p);
	}

	/** @return a connection through the server program */
	public static ServerConnection socket() throws Exception
	{
		return new ServerConnectionSocket("127.0.0.1", port);
	}

	/** @return a connection in the same JVM that hosts the query servers itself */
	public static ServerConnection jdbc() throws Exception
	{
		ServerConnectionJDBC sc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		// DTSQuery registers the query servers on a JDBC connection
		new DTSQuery(sc);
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
