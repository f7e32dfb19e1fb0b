package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The DAO of the sql2k type, reading its statements from the sql2k statement
 * file of the configuration.
 */
public class SQL2KGeneralDAO extends GeneralDAO
{
	/** error 3701: cannot drop, the object does not exist */
	private static final int TABLE_NOT_EXISTS = 3701;
	/** error 3703: cannot drop the index, it does not exist */
	private static final int INDEX_NOT_EXISTS = 3703;

	public SQL2KGeneralDAO(DBSystemConfig config)
	{
		super(config);
		try
		{
			parse(config.getDaoConfig("sql2k"));
		}
		catch (Exception e)
		{
			throw new RuntimeException("cannot parse " + e.getMessage());
		}
	}

	/**
	 * Executes the drop statement; a missing table is no error.
	 */
	public void dropTable(Connection connection, String statement) throws SQLException
	{
		executeUpdate(connection, statement, TABLE_NOT_EXISTS);
	}

	/**
	 * Executes the drop statement; a missing index is no error.
	 */
	public void dropIndex(Connection connection, String statement) throws SQLException
	{
		executeUpdate(connection, statement, INDEX_NOT_EXISTS);
	}
}
