package com.eltelor.dts.db.dao;

import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The database specific parts of storing subsets: the expression column differs per database
 * type (a CLOB on oracle, bytes on the others).
 */
public interface SubsetGeneralDAO
{
	/**
	 * @return the id last generated on this connection for the sequence (or identity)
	 */
	public long getCurrentId(Connection conn, String sequenceName) throws SQLException;

	/**
	 * Binds the subset's row to the prepared insert of the SUBSET_DB statement ADD_SUBSET, runs
	 * it and sets the id on the subset.
	 * @return the update count
	 */
	public int addSubset(PreparedStatement ps, int subsetId, Subset subset) throws SQLException;

	/**
	 * Writes the expression of the subset.
	 * @return the subset id, or -1 if there is no such subset
	 */
	public long insertSubsetExpression(Connection conn, int subsetId, String subsetExpression) throws SQLException;

	/**
	 * @return the expression of the subset, or null
	 */
	public String getSubsetExpression(Connection conn, int subsetId) throws SQLException;

	public SubsetExpressionItem getSubsetExpressionByVersion(Connection conn, int subsetId, String version) throws SQLException;

	public void close() throws SQLException;
}
