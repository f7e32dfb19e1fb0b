package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.SQL2KGeneralDAO;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * <p>This is specific for Subset DB. You need to declare all Subset specific methods here instead of
 * SQL2KGeneralDAO</p>
 */
public class SubsetSql2kGeneralDAO extends SQL2KGeneralDAO implements SubsetGeneralDAO{

  public SubsetSql2kGeneralDAO(DBSystemConfig dbConfig) {
    super(dbConfig);
  }

  /**
   * <p>Retrieves the current value of the identity column for the current connection. If an
   * insert takes place via a Statement on the current connection, the value of the
   * identity column will be set to the inserted row ID. This should be called immediately
   * after an insert statement.</p>
   *
   * <p>NOTE: This is specific to Microsoft SQL Server.</p>
   * @param conn - DB connection
   * @param tableName - table name
   * @return last Id after inserting
   * @throws SQLException
   */
  public long getCurrentId(Connection conn, String tableName) throws SQLException{

    // Stays 0 when the query returns no row.
    long lastId = 0L;
    String selectLastId = "SELECT @@identity";
    Statement queryStmt = null;
    try{
      queryStmt = conn.createStatement();
      ResultSet rs = queryStmt.executeQuery(selectLastId);
      if (rs.next())
      {
        lastId = rs.getLong(1);
      }
      return lastId;
    }finally{
      closeStmt(queryStmt);
    }
  }

  public int addSubset(PreparedStatement pstmt, int id, Subset aSubset) throws SQLException{

    // The id is set on aSubset before the insert runs, so it stays set even if executeUpdate
    // throws.
    aSubset.setId(id);
    // Bind positions 1 to 7 must match the placeholder order of the statement pstmt was prepared
    // from.
    pstmt.setLong(1, id);
    pstmt.setString(2, aSubset.getName());
    // Encoded with the platform default charset; the readers below decode with new String(bytes),
    // which uses the same default.
    pstmt.setBytes(3, aSubset.getExpression().getBytes());
    pstmt.setString(4, aSubset.getCreatedBy());
    pstmt.setString(5, aSubset.getModifiedBy());
    // Timestamp(0) is the epoch, 1970-01-01 00:00:00 GMT.
    pstmt.setTimestamp(6, new Timestamp(0));
    pstmt.setString(7, aSubset.getDescription());

    return pstmt.executeUpdate();
  }

  public long insertSubsetExpression(Connection conn, int subsetId, String exp) throws SQLException{

    // The caller's auto-commit mode is saved here and put back in the finally block, whether or
    // not the update succeeds.
    boolean restoreAutoCommit = conn.getAutoCommit();
    conn.setAutoCommit(false);

    PreparedStatement pStmt = null;
    long dbNewVersionNum = -1L;

    try{
      pStmt = conn.prepareStatement(getStatement("SUBSET_DB", "UPDATE_SUBSET_EXPRESSION"));
      //set args
      pStmt.setBytes(1, exp.getBytes());
      pStmt.setLong(2, subsetId);
      // The value returned is subsetId itself, not a number read from the database.
      dbNewVersionNum = subsetId;
      //exec
      pStmt.executeUpdate();

      pStmt.close();
      return dbNewVersionNum;
    }finally{
      closeStmt(pStmt);
      conn.setAutoCommit(restoreAutoCommit);
    }
  }

  public String getSubsetExpression(Connection conn, int mappingVersion) throws SQLException{
    PreparedStatement pStmt = conn.prepareStatement(getStatement("SUBSET_DB", "SELECT_EXPRESSION"));
    pStmt.setLong(1, mappingVersion);
    String exp = null;
    try
    {
      ResultSet rs = pStmt.executeQuery();
      // If several rows match, the last one wins; with no row the result is null.
      while( rs.next() )
      {
        byte[] bytes = rs.getBytes(1);
        exp = new String(bytes);

      }
    }finally{
      closeStmt(pStmt);
    }
    return exp;
  }

  public SubsetExpressionItem getSubsetExpressionByVersion(Connection conn, int id,  String dataset)
    throws SQLException{
    PreparedStatement pStmt = conn.prepareStatement(getStatement("SUBSET_DB", "SELECT_EXPRESSION_BY_VERSION"));
    pStmt.setInt(1, id);
    pStmt.setString(2, dataset);
    SubsetExpressionItem item = new SubsetExpressionItem();
    try
    {
      ResultSet rs = pStmt.executeQuery();
      // With no matching row an empty SubsetExpressionItem is returned, never null; with several
      // rows, the last row's values win.
      while( rs.next() )
      {
        item.setVersion(rs.getInt(1));
        item.setCreatedBy(rs.getString(2));
        Timestamp ts = rs.getTimestamp(3);
        item.setCreatedTime(ts.getTime());
        byte[] bytes = rs.getBytes(4);
        item.setExpression(new String(bytes));

      }
    }finally{
      closeStmt(pStmt);
    }
    return item;
  }


  public void close() throws SQLException{

  }

  /**
   * Accepts null so finally blocks can call it when statement creation failed before assignment.
   */
  private void closeStmt(Statement stmt) throws SQLException{
    if (stmt != null) stmt.close();
  }

}
