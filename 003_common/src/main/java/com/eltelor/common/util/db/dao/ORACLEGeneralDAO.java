package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The DAO of the oracle type, reading its statements from the oracle
 * statement file of the configuration. The oracle type also runs on the H2
 * stand-in (README), so a drop of a missing object is recognised by the
 * Oracle error code or by H2's.
 */
public class ORACLEGeneralDAO extends GeneralDAO
{
	/** ORA-00942 and H2 42102: table or view does not exist */
	private static final int[] TABLE_NOT_EXISTS = { 942, 42102 };
	/** ORA-01418 and H2 42112: index does not exist */
	private static final int[] INDEX_NOT_EXISTS = { 1418, 42112 };
	/** ORA-02289 and H2 90036: sequence does not exist */
	private static final int[] SEQUENCE_NOT_EXISTS = { 2289, 90036 };

	public ORACLEGeneralDAO(DBSystemConfig config)
	{
		super(config);
		try
		{
			parse(config.getDaoConfig("oracle"));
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
		executeIgnoring(connection, statement, TABLE_NOT_EXISTS);
	}

	/**
	 * Executes the drop statement; a missing index is no error.
	 */
	public void dropIndex(Connection connection, String statement) throws SQLException
	{
		executeIgnoring(connection, statement, INDEX_NOT_EXISTS);
	}

	/**
	 * Executes the drop statement; a missing sequence is no error.
	 */
	public void dropSequence(Connection connection, String statement) throws SQLException
	{
		executeIgnoring(connection, statement, SEQUENCE_NOT_EXISTS);
	}

	private void executeIgnoring(Connection connection, String statement, int[] codes) throws SQLException
	{
		try
		{
			executeUpdate(connection, statement, codes[0]);
		}
		catch (SQLException e)
		{
			if (e.getErrorCode() != codes[1])
				throw e;
		}
	}
}
