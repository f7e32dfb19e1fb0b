/*
 * Implements SubsetGeneralDAO for the "cache" vendor on top of CacheGeneralDAO. Subset expressions
 * are kept as raw bytes: strings become bytes in the platform default charset on write and are
 * rebuilt the same way on read, so both sides must run with the same charset. SQL text comes from
 * getStatement under the SUBSET_DB group, and statements are closed in finally blocks through
 * closeStmt.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.CacheGeneralDAO;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class SubsetCacheGeneralDAO extends CacheGeneralDAO implements SubsetGeneralDAO
{
    public SubsetCacheGeneralDAO(DBSystemConfig cacheConfig)
    {
        super(cacheConfig);
    }    
    
    public long getCurrentId(Connection conn, String sequenceName) throws SQLException
    {
        long currId = 0;
        // The id is read from @@identity on this connection rather than from the named sequence.
        // If the query returns no row, the result is 0.
        String sql = "SELECT @@identity";
        Statement stmt = null;
        try{            
            stmt = conn.createStatement();            
            ResultSet rs =stmt.executeQuery(sql);
            if(rs.next()){                
                currId = rs.getLong(1);     
            }  
        }finally{
            closeStmt(stmt);    
        }  
        return currId;    
    }
    
    public int addSubset(PreparedStatement ps, int subsetId, Subset subset) throws SQLException
    {
        // version_id
        subset.setId(subsetId);
        // The id is also written into subset before binding. Seven parameters are bound in order.
        // The expression goes in as default-charset bytes, so getExpression must not return null,
        // and the last-edited column gets time 0 rather than the current time.
        ps.setLong(1, subsetId);
        // name
        ps.setString(2, subset.getName());      
        // subset_expression
        ps.setBytes(3, subset.getExpression().getBytes());        
        // created_by
        ps.setString(4, subset.getCreatedBy());                
        // modified_by
        ps.setString(5, subset.getModifiedBy());
        // expression_last_editted
        ps.setTimestamp(6, new Timestamp(0));        
        // description
        ps.setString(7, subset.getDescription());        
        return ps.executeUpdate();
    }    
    
    public long insertSubsetExpression(Connection conn, int versionId, String subSetExpression) throws SQLException
    {
        // Auto-commit is switched off for the update and restored in finally. Under JDBC,
        // switching it back on commits the pending update, while a connection that was already in
        // manual mode leaves the commit to the caller.
        boolean originalState = conn.getAutoCommit();
        
        // start a transaction
        conn.setAutoCommit(false);
        
        PreparedStatement ps = null;
        long currId = -1;
        try{            
           // update expression
            ps = conn.prepareStatement(getStatement("SUBSET_DB","UPDATE_SUBSET_EXPRESSION"));

            byte[] expression = subSetExpression.getBytes();
            ps.setBytes(1, expression);               
            ps.setLong(2, versionId);
            // The update count is not checked, so versionId is returned even when no row matched.
            // On an SQLException the exception escapes instead, and -1 is not returned.
            ps.executeUpdate();
            // Closing here and again in finally is harmless, because closing an already closed
            // JDBC statement does nothing.
            ps.close();            
            currId = versionId;
        }finally{
            closeStmt(ps);
            conn.setAutoCommit(originalState);  
        }
        return currId;
    }   
    
    public String getSubsetExpression(Connection conn, int subsetId) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getStatement("SUBSET_DB","SELECT_EXPRESSION"));
        ps.setLong(1, subsetId);
        
        String expression = null;            
        try{
            ResultSet rs = ps.executeQuery();            
            // If several rows match, the last row's bytes win; with no row the result stays null.
            while(rs.next()){                                   
                expression = new String(rs.getBytes(1));
            }          
        }finally{
            closeStmt(ps);
        }          
        return expression;
    }       
    
    public SubsetExpressionItem getSubsetExpressionByVersion(Connection conn, int subsetId, String version) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(getStatement("SUBSET_DB","SELECT_EXPRESSION_BY_VERSION"));
        ps.setInt(1, subsetId);
        ps.setString(2, version);        
        
        // The item is created before the query, so a missing version returns an empty item rather
        // than null, unlike SubsetOracleGeneralDAO.
        SubsetExpressionItem sei = new SubsetExpressionItem();
        try{
            ResultSet rs = ps.executeQuery();            
            while(rs.next()){
                sei.setVersion(rs.getInt(1));
                sei.setCreatedBy(rs.getString(2));
                sei.setCreatedTime(rs.getTimestamp(3).getTime());
                sei.setExpression(new String(rs.getBytes(4)));
            }          
        }finally{
            closeStmt(ps);
        }          
        return sei;
    }
    
	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	public void close() throws SQLException
    {
    }      
    
    /**
     * Accepts null, so finally blocks can call it even when the statement was never created.
     */
    private void closeStmt(Statement stmt) throws SQLException
    {
        if (stmt != null) {
            stmt.close();
        }        
    }       
}
