package com.eltelor.dts.server.modules;

import static org.junit.Assert.assertEquals;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSecureSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.client.namespace.NamespaceQuery;
import com.eltelor.dts.db.UserManager;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.sql.Connection;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the users plug-ins that the server configuration names (src/test/resources/dtsserver.properties)
 * are loaded, a name that is no class or no users plug-in is left out, and a server that wants
 * logins has each plug-in add its users, who can then log in.
 */
public class DTSUsersPluginLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configuredPluginsAddTheirUsers() throws Exception
	{
		DTSUsersPlugin[] plugins = DTSUsersPluginLoader.getInstance().getPlugins();
		assertEquals(1, plugins.length);
		assertEquals("com.eltelor.modules.dts.server.SampleUsersPlugin", plugins[0].getClass().getName());

		String connectionFile = CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		Connection c = DTSDbUtil.createConnection();
		UserManager users = new UserManager(false);
		users.setConnection(c);
		users.createUserTable();
		users.createPermissionTable();
		c.close();

		Properties config = ServerTest.config(connectionFile, new String[] {
			"com.eltelor.dts.server.NamespaceServer DTS:011"});
		config.setProperty("server.authentication", "true");
		Server server = new Server(config);
		int port = server.start();
		try {
			ServerConnection sc = new ServerConnectionSecureSocket("127.0.0.1", port, "plugin", "plugin");
			assertEquals(0, NamespaceQuery.createInstance(sc).getNamespaces().length);
			sc.close();
		}
		finally {
			server.stop();
		}
	}
}
