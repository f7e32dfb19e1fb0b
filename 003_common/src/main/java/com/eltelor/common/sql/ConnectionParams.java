package com.eltelor.common.sql;

/**
 * The settings of one database connection: type, user, password, host, port,
 * instance, JDBC driver class and URL template.
 */
public class ConnectionParams
{
	private String type;
	private String userName;
	private String password;
	private String hostName;
	private String port;
	private String instance;
	private String jdbcDriver;
	private String urlTemplate;
	private String blockSize;

	public ConnectionParams()
	{
	}

	/**
	 * @param args user, password, host, port, instance, type, driver, URL template
	 *        (the order of SQL.promptFullConnectionArgsMultiPlatform)
	 */
	public ConnectionParams(String[] args)
	{
		this(args[5], args[0], args[1], args[2], args[3], args[4], args[6]);
		urlTemplate = args[7];
	}

	public ConnectionParams(String type, String userName, String password, String hostName,
		String port, String instance, String jdbcDriver)
	{
		this.type = type;
		this.userName = userName;
		this.password = password;
		this.hostName = hostName;
		this.port = port;
		this.instance = instance;
		this.jdbcDriver = jdbcDriver;
	}

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getHostName() { return hostName; }
	public void setHostName(String hostName) { this.hostName = hostName; }
	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public String getInstance() { return instance; }
	public void setInstance(String instance) { this.instance = instance; }
	public String getJDBCDriver() { return jdbcDriver; }
	public void setJDBCDriver(String jdbcDriver) { this.jdbcDriver = jdbcDriver; }
	public String getUrlTemplate() { return urlTemplate; }
	public void setUrlTemplate(String urlTemplate) { this.urlTemplate = urlTemplate; }
	public String getBlockSize() { return blockSize; }
	public void setBlockSize(String blockSize) { this.blockSize = blockSize; }

	/**
	 * Returns the JDBC URL: the URL template with [HOST], [PORT] and [DATABASE]
	 * replaced by host name, port and instance.
	 */
	public String getURL()
	{
		return SQL.fillTemplate(urlTemplate, hostName, port, instance);
	}

	public String toString()
	{
		return "[type=" + type + ", user=" + userName + ", host=" + hostName + ", port=" + port
			+ ", instance=" + instance + ", driver=" + jdbcDriver + ", urlTemplate=" + urlTemplate + "]";
	}
}
