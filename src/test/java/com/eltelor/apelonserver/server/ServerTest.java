package com.eltelor.apelonserver.server;

import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnectionJDBC;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.server.DTSCommonServer;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the server program starts on a loopback port with its configured query servers and
 * answers socket connections; a version it does not host comes back as an error document.
 */
public class ServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * @return the server program's configuration: a free loopback port, the database of the
	 * connection configuration file and the query servers ("class version [arguments]")
	 */
	public static Properties config(String connectionFile, String[] queryServers)
	{
		Properties config = new Properties();
		config.setProperty("server.port", "0");
		config.setProperty("server.connection.config", connectionFile);
		for (int i = 0; i < queryServers.length; i++)
			config.setProperty("server.queryserver." + (i + 1), queryServers[i]);
		return config;
	}

	/**
	 * @return a connection in the same JVM to the database of the connection configuration file,
	 * hosting the query servers ("class version [arguments]") itself
	 */
	public static ServerConnectionJDBC jdbc(String connectionFile, String[] queryServers) throws Exception
	{
		ServerConnectionJDBC sc = new ServerConnectionJDBC(CreateDatabaseTest.params(connectionFile));
		for (int i = 0; i < queryServers.length; i++) {
			String[] words = queryServers[i].split(" ");
			sc.setQueryServer(Class.forName(words[0]), words[1], Arrays.copyOfRange(words, 2, words.length));
		}
		return sc;
	}

	@Test
	public void servesSocketConnections() throws Exception
	{
		String connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		Server server = new Server(config(connectionFile, new String[] {DTSCommonServer.class.getName() + " DTS:019"}));
		int port = server.start();
		try {
			ServerConnectionSocket sc = new ServerConnectionSocket("127.0.0.1", port);
			assertTrue(sc.ping().startsWith("Server on port " + port));
			String answer = sc.executeQuery("DTS:999", "<ping>false</ping>");
			assertTrue(answer, answer.indexOf("<error type=\"java.lang.IllegalArgumentException\">No query server for version DTS:999</error>") > 0);
			sc.close();
		}
		finally {
			server.stop();
		}
	}
}
