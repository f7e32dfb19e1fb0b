package com.eltelor.common.sql;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether an SQLException means the database connection is lost: its
 * SQL state is of class 08 (connection exception) or its vendor error code
 * is one of the codes added by the configuration.
 */
public class DbConnExceptionVerifier
{
	private static DbConnExceptionVerifier instance = new DbConnExceptionVerifier();

	private Set errorCodes = new HashSet();

	private DbConnExceptionVerifier()
	{
	}

	public static DbConnExceptionVerifier getInstance()
	{
		return instance;
	}

	/**
	 * @param code a vendor error code that means a bad connection
	 */
	public synchronized void addBadConnnectionErrorCode(String code)
	{
		errorCodes.add(code.trim());
	}

	public synchronized boolean isBadConnectionException(SQLException e)
	{
		String state = e.getSQLState();
		if (state != null && state.startsWith("08"))
			return true;
		return errorCodes.contains(String.valueOf(e.getErrorCode()));
	}
}
