package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.ORACLEGeneralDAO;
import com.eltelor.dts.common.DTSValidationException;

import java.sql.SQLException;

/**
 * DTS data access for oracle connections.
 */
public class DTSOracleGeneralDAO extends ORACLEGeneralDAO implements DTSGeneralDAO
{
	public DTSOracleGeneralDAO(DBSystemConfig dbsc)
	{
		super(dbsc);
	}

	// brackets have no meaning in an oracle LIKE pattern
	public String sqlLeftBracketEscape(String sql)
	{
		return sql;
	}

	// ORA-08177: can't serialize access for this transaction (H2 reports no such error)
	public boolean isSerializationError(SQLException sex)
	{
		return sex.getErrorCode() == 8177;
	}

	public void handleSQLException(SQLException sqle) throws DTSValidationException
	{
		String errorMessage = null;
		// ORA-00001 unique constraint (OWNER.NAME) violated; 23505 on the H2 stand-in
		if(sqle.getErrorCode() == 1 || sqle.getErrorCode() == 23505)
		{
			errorMessage = SQLMessageHandler.handleUniqueConstraint(constraintName(sqle.getMessage()));
		}
		// ORA-02291/02292 foreign key; 23506/23503 on the H2 stand-in
		else if(sqle.getErrorCode() == 2291 || sqle.getErrorCode() == 2292
			|| sqle.getErrorCode() == 23506 || sqle.getErrorCode() == 23503)
		{
			errorMessage = SQLMessageHandler.handleForeignKeyConstraint(constraintName(sqle.getMessage()));
		}
		if(errorMessage != null)
		{
			DTSValidationException dtsve = new DTSValidationException(errorMessage);
			dtsve.setStackTrace(sqle.getStackTrace());
			throw dtsve;
		}
	}

	/**
	 * @return the constraint name between "(OWNER." and ")" in an oracle message, or null
	 */
	private String constraintName(String message)
	{
		int start = message.indexOf('(');
		int end = message.indexOf(')', start + 1);
		if(start < 0 || end < 0)
		{
			return null;
		}
		String name = message.substring(start + 1, end);
		return name.substring(name.indexOf('.') + 1);
	}
}
