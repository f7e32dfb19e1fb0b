package com.eltelor.apelonserver.client;

import com.eltelor.apelonserver.server.RemoteServerJDBC;
import com.eltelor.common.sql.ConnectionParams;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection to query servers that run in this JVM on a JDBC connection, without a server
 * program. The query server classes are registered with setQueryServer.
 */
public class ServerConnectionJDBC extends ServerConnection
{
	private RemoteServerJDBC server;

	public ServerConnectionJDBC(RemoteServerJDBC server)
	{
		this.server = server;
	}

	/**
	 * @param params the database connection, opened with the first request
	 */
	public ServerConnectionJDBC(ConnectionParams params)
	{
		this(new RemoteServerJDBC(params));
	}

	/**
	 * Registers a query server under a protocol version.
	 * @exception ClassNotFoundException if the class is not a QueryServer
	 */
	public void setQueryServer(Class queryServerClass, String version) throws ClassNotFoundException
	{
		server.setQueryServer(queryServerClass, version);
	}

	/**
	 * Registers a query server under a protocol version.
	 * @param args arguments of the query server
	 * @exception ClassNotFoundException if the class is not a QueryServer
	 */
	public void setQueryServer(Class queryServerClass, String version, String[] args)
		throws ClassNotFoundException
	{
		server.setQueryServer(queryServerClass, version, args);
	}

	public String executeQuery(String version, String request)
	{
		return server.execute(version, request, null);
	}

	public String ping() throws EltelorException
	{
		try {
			Connection c = server.getConnection();
			if (c == null || c.isClosed())
				throw new EltelorException("JDBC connection is not open");
			return "JDBC connection " + c.getMetaData().getURL();
		}
		catch (SQLException e) {
			throw new EltelorException("JDBC connection failed: " + e.getMessage(), e);
		}
	}

	public void close()
	{
		server.close();
	}
}
