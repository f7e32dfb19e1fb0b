package com.eltelor.common.util.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table of a database tool, working through the statements that the
 * configuration's statement file (GeneralDAO) holds under the table's name:
 * CREATE and DROP, and optionally CREATE_INDEX, ENABLE_CONSTRAINTS,
 * DISABLE_CONSTRAINTS, SYNCH_GLOBAL_IDENTIFIER and POST_LOAD. A statement the
 * file does not hold is skipped.
 * <p>
 * Each table made with a connection is registered under its name, so that the
 * static methods can reach it by name; subclasses override the instance steps.
 */
public class BaseTable
{
	/** command-line option and property: create indexes and constraints (yes/no) */
	public static final String CONSTRAINTS_TAG = "-constraints";
	/** command-line option: run the post load processing (yes/no) */
	public static final String POST_LOAD_PROCESSES_TAG = "-postLoadProcesses";

	/** table name (upper case) -> BaseTable, in registration order */
	private static Map tables = new LinkedHashMap();
	/** names of tables whose constraints are disabled */
	private static Set disabled = new HashSet();

	protected Connection targetConn;
	protected DBSystemConfig config;
	protected Map properties;
	protected GeneralDAO dao;
	protected String tableName;

	public BaseTable()
	{
	}

	/**
	 * @param conn connection of the database
	 * @param tableName the table's name in the statement file
	 * @param config the system configuration naming the statement file
	 * @param properties the properties of the run
	 */
	public BaseTable(Connection conn, String tableName, DBSystemConfig config, Map properties) throws SQLException
	{
		this.targetConn = conn;
		this.tableName = tableName;
		this.config = config;
		this.properties = properties;
		this.dao = DAOFactory.getDAOFactory(SQL.getConnType(conn), config);
		register(this);
	}

	protected static synchronized void register(BaseTable table)
	{
		tables.put(table.tableName.toUpperCase(), table);
	}

	private static synchronized BaseTable lookup(String tableName)
	{
		return (BaseTable) tables.get(tableName.toUpperCase());
	}

	private static synchronized List registered()
	{
		return new ArrayList(tables.values());
	}

	/**
	 * @return the named statement of the table, or null if the statement file has none
	 */
	protected String getOptionalStatement(String table, String name)
	{
		try
		{
			return dao.getStatement(table, name);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Executes the named statement of the table if the statement file holds it.
	 */
	protected void executeOptional(String table, String name) throws SQLException
	{
		String sql = getOptionalStatement(table, name);
		if (sql != null)
		{
			Categories.dataDb().debug(table + " " + name + ": " + sql);
			dao.executeUpdate(targetConn, sql);
		}
	}

	/**
	 * @return whether indexes and constraints are left out (the CONSTRAINTS_TAG property is not "yes")
	 */
	protected boolean skipConstraints()
	{
		return properties == null || !"yes".equalsIgnoreCase((String) properties.get(CONSTRAINTS_TAG));
	}

	/**
	 * Drops the table if it exists and creates it anew with its CREATE statement.
	 */
	public void createTable(String table) throws SQLException
	{
		String drop = getOptionalStatement(table, "DROP");
		if (drop != null)
			dao.dropTable(targetConn, drop);
		dao.executeUpdate(targetConn, dao.getStatement(table, "CREATE"));
	}

	/**
	 * Creates the table's indexes.
	 */
	protected void createIndex(boolean verbose) throws SQLException
	{
		executeOptional(tableName, "CREATE_INDEX");
	}

	/**
	 * Enables or disables the table's constraints.
	 */
	protected void setConstraints(boolean enable) throws SQLException
	{
		executeOptional(tableName, enable ? "ENABLE_CONSTRAINTS" : "DISABLE_CONSTRAINTS");
	}

	/**
	 * Drops the table's indexes.
	 */
	protected void dropIndex(String tableName) throws SQLException
	{
	}

	/**
	 * Creates or drops the indexes of the registered table of that name.
	 * @param create true to create them, false to drop them
	 */
	public static void createIndexes(String tableName, Connection conn, boolean create) throws SQLException
	{
		BaseTable t = lookup(tableName);
		if (t == null)
			return;
		if (create)
			t.createIndex(false);
		else
			t.dropIndex(t.tableName);
	}

	/**
	 * Enables or disables the constraints of the registered table of that name.
	 */
	public static void enableConstraints(String tableName, Connection conn, boolean enable) throws SQLException
	{
		BaseTable t = lookup(tableName);
		if (t == null)
			return;
		t.setConstraints(enable);
		synchronized (BaseTable.class)
		{
			if (enable)
				disabled.remove(t.tableName.toUpperCase());
			else
				disabled.add(t.tableName.toUpperCase());
		}
	}

	private static synchronized List disabledTables()
	{
		return new ArrayList(disabled);
	}

	/**
	 * Creates the indexes again of the tables whose constraints are still disabled
	 * (a load stopped before it restored them).
	 */
	public static void checkIndexesTables(Connection conn) throws SQLException
	{
		for (Iterator it = disabledTables().iterator(); it.hasNext(); )
			createIndexes((String) it.next(), conn, true);
	}

	/**
	 * Enables the constraints that are still disabled.
	 */
	public static void checkConstraintsTables(Connection conn) throws SQLException
	{
		for (Iterator it = disabledTables().iterator(); it.hasNext(); )
			enableConstraints((String) it.next(), conn, true);
	}

	/**
	 * Runs the SYNCH_GLOBAL_IDENTIFIER statement of each registered table.
	 */
	public static void synchWithGlobalIdentifier() throws SQLException
	{
		for (Iterator it = registered().iterator(); it.hasNext(); )
		{
			BaseTable t = (BaseTable) it.next();
			t.executeOptional(t.tableName, "SYNCH_GLOBAL_IDENTIFIER");
		}
	}

	/**
	 * Runs the POST_LOAD statement (such as gathering statistics) of each registered table.
	 */
	public static void postDataLoadProcessing(Connection conn) throws SQLException
	{
		for (Iterator it = registered().iterator(); it.hasNext(); )
		{
			BaseTable t = (BaseTable) it.next();
			t.executeOptional(t.tableName, "POST_LOAD");
		}
	}
}
