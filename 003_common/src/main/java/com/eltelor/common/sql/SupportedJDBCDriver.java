package com.eltelor.common.sql;

/**
 * One entry of the supported driver table: a database type, its JDBC driver
 * class and its URL template (see SQL).
 */
public class SupportedJDBCDriver
{
	private String dbType;
	private String jdbcDriver;
	private String urlTemplate;

	public SupportedJDBCDriver(String dbType, String jdbcDriver, String urlTemplate)
	{
		this.dbType = dbType;
		this.jdbcDriver = jdbcDriver;
		this.urlTemplate = urlTemplate;
	}

	public String getDbType()
	{
		return dbType;
	}

	public String getJDBCDriver()
	{
		return jdbcDriver;
	}

	public String getURLTemplate()
	{
		return urlTemplate;
	}
}
