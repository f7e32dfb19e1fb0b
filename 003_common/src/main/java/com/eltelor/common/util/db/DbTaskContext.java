package com.eltelor.common.util.db;

import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * What a database task (such as DefaultDbCreateMgr's creation) works on: the
 * connection, the system configuration and the properties of the run.
 */
public class DbTaskContext
{
	private Connection connection;
	private DBSystemConfig config;
	private Map properties;

	public DbTaskContext(Connection connection, DBSystemConfig config, Map properties)
	{
		this.connection = connection;
		this.config = config;
		this.properties = properties;
	}

	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * @return the database type of the connection ("oracle", "sql2k", "cache")
	 */
	public String getConnType() throws SQLException
	{
		return SQL.getConnType(connection);
	}

	public DBSystemConfig getConfig()
	{
		return config;
	}

	public Map getProperties()
	{
		return properties;
	}
}
