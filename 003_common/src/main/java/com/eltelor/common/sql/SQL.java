package com.eltelor.common.sql;

import com.eltelor.common.log4j.Categories;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Database helpers: connections built from the supported driver table, table and
 * index creation, and the text forms used in searches.
 * <p>
 * The supported driver table ships as the resource jdbcdrivers.txt beside this
 * class; a file named by the system property eltelor.sql.drivers replaces it.
 * Each line holds a database type, a JDBC driver class and a URL template,
 * separated by blanks; lines starting with # are comments. In a URL template
 * [HOST], [PORT] and [DATABASE] stand for host name, port and instance.
 * The first type of the table is the one used when a caller names no type.
 */
public class SQL
{
	/** system property naming a file that replaces the driver table */
	public static final String DRIVERS_PROPERTY = "eltelor.sql.drivers";
	private static final String DRIVERS_RESOURCE = "jdbcdrivers.txt";

	private static SupportedJDBCDriver[] drivers;
	/** the value of the system property when the table was read */
	private static String driversFile;

	private SQL()
	{
	}

	/**
	 * Returns the supported driver table.
	 */
	public static synchronized SupportedJDBCDriver[] getSupportedDrivers()
	{
		String file = System.getProperty(DRIVERS_PROPERTY);
		if (drivers == null || (file == null ? driversFile != null : !file.equals(driversFile)))
		{
			try
			{
				InputStream in = file != null ? new FileInputStream(file) : SQL.class.getResourceAsStream(DRIVERS_RESOURCE);
				if (in == null)
					throw new IOException("resource not found: " + DRIVERS_RESOURCE);
				List list = new ArrayList();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
					StringTokenizer st = new StringTokenizer(line);
					if (line.trim().startsWith("#") || st.countTokens() < 3)
						continue;
					list.add(new SupportedJDBCDriver(st.nextToken(), st.nextToken(), st.nextToken()));
				}
				reader.close();
				drivers = (SupportedJDBCDriver[]) list.toArray(new SupportedJDBCDriver[list.size()]);
				driversFile = file;
			}
			catch (IOException e)
			{
				throw new IllegalStateException("cannot read the JDBC driver table " + (file != null ? file : DRIVERS_RESOURCE) + ": " + e.getMessage());
			}
		}
		return drivers;
	}

	/**
	 * @return the table entry of the type, or null
	 */
	public static SupportedJDBCDriver getSupportedDriver(String dbType)
	{
		SupportedJDBCDriver[] d = getSupportedDrivers();
		for (int i = 0; i < d.length; i++)
			if (d[i].getDbType().equals(dbType))
				return d[i];
		return null;
	}

	/**
	 * Replaces [HOST], [PORT] and [DATABASE] in a URL template.
	 */
	public static String fillTemplate(String template, String host, String port, String database)
	{
		return template.replace("[HOST]", host == null ? "" : host).replace("[PORT]", port == null ? "" : port)
			.replace("[DATABASE]", database == null ? "" : database);
	}

	/**
	 * Opens a connection. A missing driver or URL template is taken from the
	 * driver table entry of the connection's type.
	 * @return the connection, or null without connection parameters
	 */
	public static Connection getConnection(ConnectionParams params) throws SQLException
	{
		if (params == null)
			return null;
		String driver = params.getJDBCDriver();
		String template = params.getUrlTemplate();
		if (driver == null || template == null)
		{
			SupportedJDBCDriver entry = getSupportedDriver(params.getType());
			if (entry == null)
				throw new SQLException("unknown database type: " + params.getType());
			if (driver == null)
				params.setJDBCDriver(driver = entry.getJDBCDriver());
			if (template == null)
				params.setUrlTemplate(template = entry.getURLTemplate());
		}
		try
		{
			Class.forName(driver);
		}
		catch (ClassNotFoundException e)
		{
			throw new SQLException("JDBC driver not found: " + driver);
		}
		String url = params.getURL();
		Categories.dataDb().debug("SQL.getConnection: " + url + " user " + params.getUserName());
		return DriverManager.getConnection(url, params.getUserName(), params.getPassword());
	}

	/**
	 * Opens a connection of the first type of the driver table.
	 */
	public static Connection getConnection(String user, String password, String host, int port, String instance)
		throws SQLException
	{
		SupportedJDBCDriver entry = getSupportedDrivers()[0];
		return getConnection(new ConnectionParams(entry.getDbType(), user, password, host,
			String.valueOf(port), instance, entry.getJDBCDriver()));
	}

	/**
	 * Opens a connection of the first type of the driver table.
	 * @param connect "host:port:instance"; a value without two colons is taken
	 *        as the instance on localhost with no port
	 */
	public static Connection getConnection(String user, String password, String connect) throws SQLException
	{
		String[] p = splitConnect(connect);
		SupportedJDBCDriver entry = getSupportedDrivers()[0];
		return getConnection(new ConnectionParams(entry.getDbType(), user, password, p[0], p[1], p[2],
			entry.getJDBCDriver()));
	}

	private static String[] splitConnect(String connect)
	{
		int a = connect.indexOf(':');
		int b = a < 0 ? -1 : connect.indexOf(':', a + 1);
		if (b < 0)
			return new String[] { "localhost", "", connect };
		return new String[] { connect.substring(0, a), connect.substring(a + 1, b), connect.substring(b + 1) };
	}

	/**
	 * Returns the type ("oracle", "sql2k", "cache" ...) of a connection: the
	 * driver table type whose URL template starts like the connection's URL.
	 */
	public static String getConnType(Connection conn) throws SQLException
	{
		String url = conn.getMetaData().getURL();
		SupportedJDBCDriver[] d = getSupportedDrivers();
		for (int i = 0; i < d.length; i++)
		{
			String t = d[i].getURLTemplate();
			int cut = t.indexOf('[');
			String prefix = cut < 0 ? t : t.substring(0, cut);
			if (url.toLowerCase().startsWith(prefix.toLowerCase()))
				return d[i].getDbType();
		}
		throw new SQLException("connection of no supported type: " + url);
	}

	/**
	 * Tells whether a table (or view) exists; a failing lookup is logged and
	 * counts as no.
	 */
	public static boolean checkTableExists(Connection conn, String tableName)
	{
		try
		{
			return tableType(conn, tableName) != null;
		}
		catch (SQLException e)
		{
			Categories.dataDb().error("SQL.checkTableExists: " + tableName, e);
			return false;
		}
	}

	/**
	 * Tells whether a temporary table exists; on sql2k it is looked up in tempdb.
	 */
	public static boolean checkTempTableExists(Connection conn, String tableName) throws SQLException
	{
		if (!"sql2k".equals(getConnType(conn)))
			return checkTableExists(conn, tableName);
		PreparedStatement stmt = conn.prepareStatement("SELECT OBJECT_ID(?)");
		try
		{
			stmt.setString(1, "tempdb.." + tableName);
			ResultSet rs = stmt.executeQuery();
			return rs.next() && rs.getObject(1) != null;
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * @return the table type reported by the database (TABLE, VIEW ...), or null
	 */
	private static String tableType(Connection conn, String tableName) throws SQLException
	{
		DatabaseMetaData md = conn.getMetaData();
		String[] names = { tableName, tableName.toUpperCase(), tableName.toLowerCase() };
		for (int i = 0; i < names.length; i++)
		{
			ResultSet rs = md.getTables(null, null, names[i], null);
			try
			{
				if (rs.next())
					return rs.getString("TABLE_TYPE");
			}
			finally
			{
				rs.close();
			}
		}
		return null;
	}

	private static void execute(Connection conn, String sql, boolean verbose) throws SQLException
	{
		long start = System.currentTimeMillis();
		Statement stmt = conn.createStatement();
		try
		{
			stmt.executeUpdate(sql);
		}
		finally
		{
			stmt.close();
		}
		if (verbose)
			System.out.println(sql + " (" + (System.currentTimeMillis() - start) + " ms)");
		Categories.dataDb().debug(sql);
	}

	/**
	 * Drops the table if it exists.
	 */
	public static void dropTable(Connection conn, String tableName) throws SQLException
	{
		String type = tableType(conn, tableName);
		if (type != null && type.toUpperCase().indexOf("VIEW") < 0)
			execute(conn, "DROP TABLE " + tableName, false);
	}

	/**
	 * Drops the view if it exists.
	 */
	public static void dropView(Connection conn, String viewName) throws SQLException
	{
		String type = tableType(conn, viewName);
		if (type != null && type.toUpperCase().indexOf("VIEW") >= 0)
			execute(conn, "DROP VIEW " + viewName, false);
	}

	/**
	 * Creates a table, dropping an existing one of that name first.
	 * @param columns the column definitions, without parentheses
	 * @param verbose whether the statement and its time are printed
	 */
	public static void createTable(Connection conn, String tableName, String columns, boolean verbose)
		throws SQLException
	{
		dropTable(conn, tableName);
		execute(conn, "CREATE TABLE " + tableName + " (" + columns + ")", verbose);
	}

	/**
	 * Creates an index.
	 * @param on table and columns, such as "t(a, b)"
	 * @param verbose whether the statement and its time are printed
	 */
	public static void createIndex(Connection conn, String indexName, String on, boolean verbose)
		throws SQLException
	{
		execute(conn, "CREATE INDEX " + indexName + " ON " + on, verbose);
	}

	/**
	 * Doubles each single quote, as SQL text literals need.
	 */
	public static String escapeSingleQoute(String s)
	{
		return s.replace("'", "''");
	}

	/**
	 * Returns the normal form used by contains searches: upper case, each run of
	 * characters other than letters and digits turned into one blank.
	 * @param asPattern if true, the result is a LIKE pattern that matches the
	 *        words in this order anywhere: blanks become %, * (a wildcard) is
	 *        kept as %, and % is added at both ends
	 */
	public static String toContainsNormalForm(String s, boolean asPattern)
	{
		StringBuffer sb = new StringBuffer();
		boolean gap = false;
		String text = s.toUpperCase();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c))
			{
				if (gap && sb.length() > 0)
					sb.append(asPattern ? '%' : ' ');
				gap = false;
				sb.append(c);
			}
			else if (asPattern && c == '*')
			{
				sb.append('%');
				gap = false;
			}
			else
				gap = true;
		}
		return asPattern ? "%" + sb + "%" : sb.toString();
	}

	/**
	 * Prints the connection arguments (not the password) that a program starts with.
	 */
	public static void printConnectionArgs(Class program, String[] args)
	{
		System.out.println(program.getName() + ": user=" + (args.length > 0 ? args[0] : "")
			+ ", host=" + (args.length > 2 ? args[2] : ""));
	}

	/**
	 * Returns the arguments if they hold user, password and host, else prompts for them.
	 */
	public static String[] promptConnectionArgs(String[] args) throws IOException
	{
		if (args != null && args.length >= 3)
			return args;
		return promptConnectionArgs();
	}

	/**
	 * Prompts for user, password and host ("host:port:instance").
	 */
	public static String[] promptConnectionArgs() throws IOException
	{
		return new String[] { prompt("User: "), prompt("Password: "), prompt("Host (host:port:database): ") };
	}

	/**
	 * Prompts for user, password, host, port and instance.
	 */
	public static String[] promptFullConnectionArgs() throws IOException
	{
		return new String[] { prompt("User: "), prompt("Password: "), prompt("Host: "), prompt("Port: "),
			prompt("Database: ") };
	}

	/**
	 * Prompts for user, password, host, port, instance, database type, JDBC driver
	 * and URL template; an empty driver or template answer takes the one of the
	 * driver table.
	 */
	public static String[] promptFullConnectionArgsMultiPlatform() throws IOException
	{
		String[] args = new String[8];
		System.arraycopy(promptFullConnectionArgs(), 0, args, 0, 5);
		SupportedJDBCDriver[] d = getSupportedDrivers();
		StringBuffer types = new StringBuffer();
		for (int i = 0; i < d.length; i++)
			types.append(i == 0 ? "" : ", ").append(d[i].getDbType());
		args[5] = prompt("Database type (" + types + ") [" + d[0].getDbType() + "]: ");
		if (args[5].length() == 0)
			args[5] = d[0].getDbType();
		SupportedJDBCDriver entry = getSupportedDriver(args[5]);
		args[6] = prompt("JDBC driver" + (entry == null ? "" : " [" + entry.getJDBCDriver() + "]") + ": ");
		if (args[6].length() == 0 && entry != null)
			args[6] = entry.getJDBCDriver();
		args[7] = prompt("URL template" + (entry == null ? "" : " [" + entry.getURLTemplate() + "]") + ": ");
		if (args[7].length() == 0 && entry != null)
			args[7] = entry.getURLTemplate();
		return args;
	}

	/**
	 * Prints the question and reads one line from standard input. Bytes are read
	 * one at a time, so no input meant for later readers is buffered here.
	 */
	private static String prompt(String question) throws IOException
	{
		System.out.print(question);
		System.out.flush();
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		int c;
		while ((c = System.in.read()) >= 0 && c != '\n')
			if (c != '\r')
				sb.write(c);
		return new String(sb.toByteArray()).trim();
	}
}
