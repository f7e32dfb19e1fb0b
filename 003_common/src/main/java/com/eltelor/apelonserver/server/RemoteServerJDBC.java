package com.eltelor.apelonserver.server;

import com.eltelor.apelonserver.ErrorMarshaller;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Hosts query servers on one JDBC connection in this JVM. Each query server is registered under
 * a protocol version ("DTS:019"); a query server registered without a version answers every
 * version that has none of its own. Query servers are created on their first request.
 */
public class RemoteServerJDBC implements RemoteServer
{
	private Connection conn;

	/** how to open the connection again, or null if it was given */
	private ConnectionParams params;

	/** the connection arguments handed to the query servers (QueryServer.getODLArgs) */
	private String[] odlArgs;

	/** registrations: version -> {class, args} */
	private Map registered = new HashMap();

	/** created query servers: version -> QueryServer */
	private Map servers = new HashMap();

	public RemoteServerJDBC(Connection conn)
	{
		this.conn = conn;
	}

	/**
	 * @param params connection to open with the first query server and, when it is lost, again
	 */
	public RemoteServerJDBC(ConnectionParams params)
	{
		this.params = params;
		odlArgs = new String[] { params.getUserName(), params.getPassword(), params.getHostName(),
			params.getPort(), params.getInstance(), params.getType(), params.getJDBCDriver(),
			params.getUrlTemplate() };
	}

	/**
	 * @param connect "host:port:instance" (see SQL.getConnection(String, String, String))
	 */
	public RemoteServerJDBC(String user, String password, String connect) throws SQLException
	{
		odlArgs = new String[] { user, password, connect };
		conn = SQL.getConnection(user, password, connect);
	}

	/**
	 * @param args user, password and "host:port:instance", or the eight values of
	 *        ConnectionParams(String[])
	 */
	public RemoteServerJDBC(String[] args) throws SQLException
	{
		this(args.length >= 8 ? new ConnectionParams(args) : null, args);
	}

	private RemoteServerJDBC(ConnectionParams params, String[] args) throws SQLException
	{
		this.params = params;
		odlArgs = args;
		conn = params != null ? SQL.getConnection(params) : SQL.getConnection(args[0], args[1], args[2]);
	}

	/**
	 * @return the connection, opened if it is not open yet and can be
	 */
	public synchronized Connection getConnection() throws SQLException
	{
		if (conn == null && params != null)
			conn = SQL.getConnection(params);
		return conn;
	}

	public void setQueryServer(Class queryServerClass) throws ClassNotFoundException
	{
		setQueryServer(queryServerClass, null, null);
	}

	public void setQueryServer(Class queryServerClass, String version) throws ClassNotFoundException
	{
		setQueryServer(queryServerClass, version, null);
	}

	/**
	 * Registers a query server; it replaces one registered before under the same version.
	 * @param args arguments of the query server (QueryServer.app_args), may be null
	 * @exception ClassNotFoundException if the class is not a QueryServer
	 */
	public synchronized void setQueryServer(Class queryServerClass, String version, String[] args)
		throws ClassNotFoundException
	{
		if (!QueryServer.class.isAssignableFrom(queryServerClass))
			throw new ClassNotFoundException(queryServerClass.getName() + " is not a QueryServer");
		registered.put(version, new Object[] { queryServerClass, args });
		servers.remove(version);
	}

	/**
	 * Returns the query server of a version, creating it if needed.
	 * @exception IllegalArgumentException if no query server is registered for the version
	 */
	public synchronized QueryServer getQueryServer(String version) throws Exception
	{
		String key = registered.containsKey(version) ? version : null;
		QueryServer server = (QueryServer) servers.get(key);
		if (server != null)
			return server;
		Object[] entry = (Object[]) registered.get(key);
		if (entry == null)
			throw new IllegalArgumentException("No query server for version " + version);
		server = (QueryServer) ((Class) entry[0]).newInstance();
		server.setApplicationArgs((String[]) entry[1]);
		server.setODLArgs(odlArgs);
		server.loadResource();
		server.setConnection(getConnection());
		server.init();
		servers.put(key, server);
		return server;
	}

	/**
	 * Answers a request with the query server of its version. Failures come back as an error
	 * document (ErrorMarshaller). When the database connection is lost, the query servers and
	 * the connection are dropped; if the connection can be opened again, the next request
	 * creates new ones.
	 */
	public synchronized String execute(String version, String request, Permissions permit)
	{
		try {
			QueryServer server = getQueryServer(version);
			Document doc = server.parse(request);
			return server.execute(doc, permit);
		}
		catch (BadConnectionException e) {
			Categories.dataServer().error("database connection lost", e);
			if (params != null)
				close();
			return new ErrorMarshaller().marshal(e);
		}
		catch (Exception e) {
			return new ErrorMarshaller().marshal(e);
		}
	}

	/**
	 * Closes the query servers and the connection.
	 */
	public synchronized void close()
	{
		for (Iterator it = servers.values().iterator(); it.hasNext(); ) {
			try {
				((QueryServer) it.next()).close();
			}
			catch (Exception e) {
				Categories.dataServer().warn("could not close query server", e);
			}
		}
		servers.clear();
		try {
			if (conn != null)
				conn.close();
		}
		catch (SQLException e) {
			Categories.dataServer().warn("could not close connection", e);
		}
		conn = null;
	}
}
