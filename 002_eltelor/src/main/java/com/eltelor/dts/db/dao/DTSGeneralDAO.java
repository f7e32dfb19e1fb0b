package com.eltelor.dts.db.dao;

import com.eltelor.dts.common.DTSValidationException;

import java.sql.SQLException;

/**
 * The database specific parts of the DTS data access that the servers
 * call beside the named statements of GeneralDAO.
 */
public interface DTSGeneralDAO
{
	/**
	 * Escapes the characters that a LIKE pattern of this database reads as a set.
	 */
	public String sqlLeftBracketEscape(String sql);

	/**
	 * @return true if the exception reports that the transaction could not be serialized
	 */
	public boolean isSerializationError(SQLException sex);

	/**
	 * Turns a constraint violation into a DTSValidationException with a readable
	 * message; returns normally for any other exception.
	 */
	public void handleSQLException(SQLException sqle) throws DTSValidationException;
}
