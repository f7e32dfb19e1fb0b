package com.eltelor.apelonserver.server;

import java.sql.SQLException;

/**
 * Thrown by a query server when its database connection is lost. The host then drops the query
 * servers and their connection, and opens new ones for the next request.
 */
public class BadConnectionException extends RuntimeException
{
	public BadConnectionException(SQLException cause)
	{
		super(cause.getMessage(), cause);
	}
}
