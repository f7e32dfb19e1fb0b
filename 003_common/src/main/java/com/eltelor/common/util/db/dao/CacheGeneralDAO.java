/*
 * Database-specific DAO that fills its statement map from the "cache" DAO config and changes how
 * drops behave: sequence drops do nothing, while table and index drops run the passed text as SQL
 * and ignore one driver error code each.
 */
package com.eltelor.common.util.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;

import java.sql.Connection;
import java.sql.SQLException;

 public class CacheGeneralDAO extends GeneralDAO {

	public CacheGeneralDAO(DBSystemConfig config) {
		super(config);
		try{
			// A parse failure aborts construction, so DAOFactory never caches this DAO.
			parse(config.getDaoConfig("cache"));
		} catch (Exception e) {
			throw new RuntimeException("cannot parse " + e.getMessage());
		}
	}
	
	public void dropSequence(Connection connection,
			String sequenceName) throws SQLException {
			// Intentionally a no-op.
	}
	
	public void dropTable(Connection connection,
			String tableName) throws SQLException {
					
			/* Error code ignored when the table does not exist. */
			final int TABLE_NOT_EXISTS = 30;
			executeUpdate(connection,tableName, TABLE_NOT_EXISTS);
			
		}

	public void dropIndex(Connection connection,
			String indexName) throws SQLException {
			
		/* SQLException when drop unexisting index */
		final int INDEX_NOT_EXISTS = 324;
		
			executeUpdate(connection, indexName, INDEX_NOT_EXISTS);
	}

	 
	
}
