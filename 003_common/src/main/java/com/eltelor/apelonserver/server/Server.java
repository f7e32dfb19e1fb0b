package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.DTSUsers;
import com.eltelor.dts.server.modules.DTSUsersPlugin;
import com.eltelor.dts.server.modules.DTSUsersPluginLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The server program: answers the requests of socket connections (ServerConnectionSocket and its
 * subclasses, which describes the protocol) on a loopback port, with the query servers that its
 * configuration names. Each socket connection gets its own database connection and query
 * servers (a RemoteServerJDBC). A connection that starts with an HL7 message (character 0x0B)
 * is answered by the HL7 query servers (serveHL7).
 * <p>
 * The configuration is the properties file that the system property dtsserver.config names
 * (default server/dtsserver.properties):
 * <pre>
 * server.port              port to listen on (0: any free one)
 * server.connection.config connection configuration file of the database
 * server.authentication    true: a connection must log in with a DTS user first
 * server.queryserver.1     query server class, protocol version and arguments, separated by
 *                          blanks; .2, .3 ... for more
 * </pre>
 */
public class Server implements Runnable
{
	private int port;
	private ConnectionParams params;
	private boolean authentication;

	/** the configured query servers: {Class, version, String[] args} */
	private List queryServers = new ArrayList();

	private ServerSocket serverSocket;

	public Server(Properties config) throws Exception
	{
		port = Integer.parseInt(config.getProperty("server.port", "6666").trim());
		authentication = Boolean.valueOf(config.getProperty("server.authentication", "false").trim()).booleanValue();
		String file = config.getProperty("server.connection.config");
		ParseConfig parser = new ParseConfig(com.eltelor.common.util.db.dtd.DTD.CONNECTION_URL,
			com.eltelor.common.util.db.dtd.DTD.class, com.eltelor.common.util.db.dtd.DTD.CONNECTION_FILE);
		params = (ConnectionParams) parser.parseForConnection(file).get(new Integer(ParseConfig.TARGET_INDEX));
		if (params == null)
			throw new IllegalArgumentException("no connection in " + file);
		for (int i = 1; config.getProperty("server.queryserver." + i) != null; i++) {
			StringTokenizer st = new StringTokenizer(config.getProperty("server.queryserver." + i));
			Class c = Class.forName(st.nextToken());
			String version = st.nextToken();
			String[] args = new String[st.countTokens()];
			for (int j = 0; j < args.length; j++)
				args[j] = st.nextToken();
			queryServers.add(new Object[] { c, version, args });
		}
	}

	/**
	 * Creates the query servers once, which logs their version, and starts listening.
	 * @return the port
	 */
	public int start() throws Exception
	{
		RemoteServerJDBC host = createHost();
		try {
			for (int i = 0; i < queryServers.size(); i++)
				host.getQueryServer((String) ((Object[]) queryServers.get(i))[1]).printQueryServerVersion();
		}
		finally {
			host.close();
		}
		if (authentication) {
			// the users plug-ins put their users into the users table that the logins read
			Connection c = SQL.getConnection(params);
			try {
				DTSUsersPlugin[] plugins = DTSUsersPluginLoader.getInstance().getPlugins();
				for (int i = 0; i < plugins.length; i++)
					plugins[i].initUserInfo(c);
			}
			finally {
				c.close();
			}
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "Server " + serverSocket.getLocalPort());
		t.start();
		Categories.dataServer().info("Server listening on 127.0.0.1:" + serverSocket.getLocalPort()
			+ (authentication ? ", login required" : ""));
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops listening; open connections end when their clients close them.
	 */
	public void stop() throws IOException
	{
		serverSocket.close();
	}

	public void run()
	{
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					public void run()
					{
						serve(socket);
					}
				}).start();
			}
		}
		catch (IOException e) {
			Categories.dataServer().info("Server stopped: " + e.getMessage());
		}
	}

	private RemoteServerJDBC createHost() throws ClassNotFoundException
	{
		RemoteServerJDBC host = new RemoteServerJDBC(params);
		for (int i = 0; i < queryServers.size(); i++) {
			Object[] qs = (Object[]) queryServers.get(i);
			host.setQueryServer((Class) qs[0], (String) qs[1], (String[]) qs[2]);
		}
		return host;
	}

	/**
	 * Answers the requests of one socket connection until the client closes it.
	 */
	private void serve(Socket socket)
	{
		RemoteServerJDBC host = null;
		Permissions permit = null;
		boolean loggedIn = false;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			in.mark(1);
			if (in.read() == HL7_START) {
				if (authentication) {
					Categories.dataServer().warn("HL7 connection refused: login required");
					return;
				}
				in.reset();
				host = createHost();
				serveHL7(host, in, out);
				return;
			}
			in.reset();
			while (true) {
				String command;
				try {
					command = ServerConnectionSocket.read(in, 1)[0];
				}
				catch (EOFException e) {
					break;
				}
				if (ServerConnectionSocket.PING.equals(command)) {
					reply(out, ServerConnectionSocket.OK, "Server on port " + socket.getLocalPort() + " alive at " + new Date());
				}
				else if (ServerConnectionSocket.LOGIN.equals(command)) {
					String[] user = ServerConnectionSocket.read(in, 2);
					permit = null;
					loggedIn = false;
					try {
						permit = login(user[0], user[1]);
					}
					catch (Exception e) {
						Categories.dataServer().error("login failed", e);
					}
					if (permit == null) {
						reply(out, ServerConnectionSocket.ERROR, "Login refused for user " + user[0]);
						break;
					}
					loggedIn = true;
					reply(out, ServerConnectionSocket.OK, "Logged in as " + user[0]);
				}
				else if (ServerConnectionSocket.QUERY.equals(command)) {
					String[] request = ServerConnectionSocket.read(in, 2);
					if (authentication && !loggedIn) {
						reply(out, ServerConnectionSocket.ERROR, "Login required");
						break;
					}
					if (host == null)
						host = createHost();
					reply(out, ServerConnectionSocket.OK, host.execute(request[0], request[1], permit));
				}
				else {
					reply(out, ServerConnectionSocket.ERROR, "Unknown command " + command);
					break;
				}
			}
		}
		catch (Exception e) {
			Categories.dataServer().warn("connection ended", e);
		}
		finally {
			if (host != null)
				host.close();
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	/** first and last character of an HL7 message */
	private static final int HL7_START = 0x0B, HL7_END = 0x1C;

	/**
	 * Answers the HL7 messages of a socket connection (one that starts with character 0x0B)
	 * until the client closes it. A message runs from 0x0B to 0x1C; characters 1 to 7 name the
	 * version of the query server ("HL7:001"), whose execute(String) answers it. The answer is
	 * written as it comes, ending with the message's last character.
	 */
	private static void serveHL7(RemoteServerJDBC host, DataInputStream in, DataOutputStream out)
		throws IOException
	{
		while (true) {
			int c;
			while ((c = in.read()) != HL7_START)
				if (c < 0)
					return;
			java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
			message.write(c);
			do {
				if ((c = in.read()) < 0)
					return;
				message.write(c);
			} while (c != HL7_END);
			String request = message.toString("UTF-8");
			String answer;
			try {
				QueryServer qs = host.getQueryServer(request.length() < 8 ? "" : request.substring(1, 8));
				answer = (String) qs.getClass().getMethod("execute", new Class[] { String.class })
					.invoke(qs, new Object[] { request });
			}
			catch (Exception e) {
				Categories.dataServer().error("HL7 request failed", e);
				answer = "ERR|" + e + (char) HL7_END;
			}
			out.write(answer.getBytes("UTF-8"));
			out.flush();
		}
	}

	private static void reply(DataOutputStream out, String status, String text) throws IOException
	{
		ServerConnectionSocket.write(out, new String[] { status, text });
	}

	/**
	 * Checks a user and password against the users of the database (table USER_INFO, which the
	 * user manager fills).
	 * @return the user's permissions: write access to the namespaces of the table PERMISSION,
	 *         read access without any; or null if the password is wrong
	 */
	public Permissions login(String user, String password) throws SQLException, GeneralSecurityException
	{
		Connection c = SQL.getConnection(params);
		try {
			PreparedStatement ps = c.prepareStatement("SELECT PASSWORD FROM USER_INFO WHERE USER_NAME = ?");
			ps.setString(1, user);
			ResultSet rs = ps.executeQuery();
			boolean ok = rs.next() && password != null
				&& new String(rs.getBytes(1)).equals(ApelEncrypt.encode(password));
			rs.close();
			ps.close();
			if (!ok)
				return null;
			Vector namespaceIds = new Vector();
			ps = c.prepareStatement("SELECT NAMESPACE_ID FROM PERMISSION WHERE USER_NAME = ?");
			ps.setString(1, user);
			rs = ps.executeQuery();
			while (rs.next())
				namespaceIds.add(rs.getString(1));
			rs.close();
			ps.close();
			return new DTSPermission(namespaceIds.isEmpty() ? DTSUsers.READ_ACCESS_TYPE
				: DTSUsers.WRITE_ACCESS_TYPE, namespaceIds, user);
		}
		finally {
			c.close();
		}
	}

	/**
	 * Starts the server with the configuration that the system property dtsserver.config names
	 * (default server/dtsserver.properties); it serves until the process is stopped.
	 */
	public static void main(String[] args) throws Exception
	{
		new LogConfigLoader("server/", "serverlog.xml", Server.class).loadDefault();
		String file = System.getProperty("dtsserver.config", "server/dtsserver.properties");
		Properties config = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			config.load(in);
		}
		finally {
			in.close();
		}
		new Server(config).start();
	}
}
