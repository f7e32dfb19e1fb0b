package com.eltelor.dts.db.admin.data.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Job: the foreign keys that reference a table, read from the constraint views of the database
 * (here tables of that name in an H2 database of type oracle).
 */
public class TableForiegnKeyFetcherTest
{
	/** a fetch answers the header row; a fetch whose query fails throws */
	@Test
	public void failedFetchThrows() throws Exception
	{
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:fk;MODE=Oracle");
		conn.createStatement().execute("CREATE TABLE USER_CONSTRAINTS (TABLE_NAME VARCHAR(30), CONSTRAINT_NAME VARCHAR(30),"
			+ " STATUS VARCHAR(8), CONSTRAINT_TYPE VARCHAR(1), OWNER VARCHAR(30), R_CONSTRAINT_NAME VARCHAR(30), DELETE_RULE VARCHAR(9))");
		conn.createStatement().execute("CREATE TABLE USER_CONS_COLUMNS (TABLE_NAME VARCHAR(30), CONSTRAINT_NAME VARCHAR(30),"
			+ " COLUMN_NAME VARCHAR(30), POSITION INT)");
		TableForiegnKeyFetcher fetcher = new TableForiegnKeyFetcher(conn);
		assertEquals(1, fetcher.fetchForiegnKeys("DTS_CONCEPT").size());
		conn.close();
		try {
			fetcher.fetchForiegnKeys("DTS_CONCEPT");
			fail("the connection is closed");
		} catch (SQLException e) {
			// the failure reaches the caller
		}
	}
}
