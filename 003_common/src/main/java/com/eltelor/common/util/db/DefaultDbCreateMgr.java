package com.eltelor.common.util.db;

import com.eltelor.common.log4j.Categories;

import java.sql.Connection;
import java.util.List;

/**
 * Creates a database: every table of the configuration's table list, in list
 * order, from the statements of the configuration (see BaseTable.createTable),
 * in one transaction. Subclasses add steps before and after.
 */
public class DefaultDbCreateMgr
{
	public DefaultDbCreateMgr()
	{
	}

	/**
	 * Runs preDatabaseCreation, createTables and postDatabaseCreation; on failure
	 * the transaction is rolled back.
	 */
	public void createDatabase(DbTaskContext context) throws Exception
	{
		Connection conn = context.getConnection();
		boolean autoCommit = conn.getAutoCommit();
		try
		{
			preDatabaseCreation(context);
			createTables(context);
			postDatabaseCreation(context);
		}
		catch (Exception e)
		{
			conn.rollback();
			throw e;
		}
		finally
		{
			conn.setAutoCommit(autoCommit);
		}
	}

	/**
	 * Turns auto-commit off, so that the creation is one transaction where the
	 * database allows.
	 */
	public void preDatabaseCreation(DbTaskContext context) throws Exception
	{
		Categories.dataDb().info("Creating a " + context.getConnType() + " database");
		context.getConnection().setAutoCommit(false);
	}

	/**
	 * Creates each table of the table list.
	 */
	public void createTables(DbTaskContext context) throws Exception
	{
		DBSystemConfig config = context.getConfig();
		ParseConfig parser = new ParseConfig(config.getDaoDTDURL(), config.getDaoDTDClass(), config.getDaoDTDFileName());
		List tables = parser.parseForTable(config.getTableLists());
		for (int i = 0; i < tables.size(); i++)
		{
			String name = (String) tables.get(i);
			new BaseTable(context.getConnection(), name, config, context.getProperties()).createTable(name);
			Categories.dataDb().info("Created table " + name);
		}
	}

	/**
	 * Commits the creation.
	 */
	public void postDatabaseCreation(DbTaskContext context) throws Exception
	{
		context.getConnection().commit();
		Categories.dataDb().info("Database created");
	}
}
