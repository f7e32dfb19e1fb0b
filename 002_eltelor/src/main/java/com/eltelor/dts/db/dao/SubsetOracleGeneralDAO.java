/*
 * Implements SubsetGeneralDAO for Oracle on top of ORACLEGeneralDAO. addSubset inserts a subset
 * row without its expression. insertSubsetExpression then writes the expression into a CLOB column
 * through an updatable result set and commits on its own. Reads pull the whole CLOB back as a
 * String, and getCurrentId reads the current value of a sequence named after its argument.
 */
package com.eltelor.dts.db.dao;

import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.ORACLEGeneralDAO;
import com.eltelor.dts.common.subset.Subset;
import com.eltelor.dts.common.subset.SubsetExpressionItem;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class SubsetOracleGeneralDAO extends ORACLEGeneralDAO implements SubsetGeneralDAO 
{
    public SubsetOracleGeneralDAO(DBSystemConfig oracleConfig)
    {
        super(oracleConfig);
    }
    
    public long getCurrentId(Connection conn, String sequenceName) throws SQLException
    {
        long currId = 0;
        // For sequenceName "subset" the query is "SELECT subset_seq.currval FROM dual". Oracle
        // only defines currval after nextval in the same session, so this call must follow the
        // insert on the same connection. No row yields 0.
        String sql = new StringBuffer().append("SELECT ").append(sequenceName).append("_seq.currval FROM dual").toString();
        Statement stmt = null;
        try{            
            stmt = conn.createStatement();            
            ResultSet rs =stmt.executeQuery(sql);
            if(rs.next()){                
                currId = rs.getLong(1);     
            }  
        }finally{
            if (stmt != null) {stmt.close();}    
        }  
        return currId;    
    }
    
    public int addSubset(PreparedStatement ps, int subsetId, Subset subset) throws SQLException
    {
        // version_id
        subset.setId(subsetId);
        // Binds only six parameters with no expression column, unlike SubsetCacheGeneralDAO. The
        // id is written into subset first, and the last-edited column gets time 0.
        ps.setLong(1, subsetId);
        // name
        ps.setString(2, subset.getName());
        // created_by
        ps.setString(3, subset.getCreatedBy());        
        // modified_by
        ps.setString(4, subset.getModifiedBy());
        // expression_last_editted
        ps.setTimestamp(5, new Timestamp(0));        
        // description
        ps.setString(6, subset.getDescription());        
        return ps.executeUpdate();
    }    
    
    public long insertSubsetExpression(Connection conn, int versionId, String subSetExpression) throws SQLException
    {
        long currId = -1;
        boolean originalState = conn.getAutoCommit();
        // Auto-commit is off so that the locked row and its CLOB update form one transaction,
        // committed explicitly below. The original mode is restored in finally.
        conn.setAutoCommit(false);

        // update expression
        PreparedStatement ps = null;

        try
        {
            // select the expression clob for update
            ps = conn.prepareStatement(getStatement("SUBSET_DB","SELECT_EXPRESSION_FOR_UPDATE"), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
            ps.setLong(1, versionId);
            ResultSet rs = ps.executeQuery();
            // If versionId matches no row, nothing is written and -1 is returned.
            if(rs.next())
            {
                // A new CLOB replaces the whole old text (java.sql types, which the H2 stand-in runs too).
                Clob clob = conn.createClob();
                // Writing from position 1 into a new CLOB makes its content exactly
                // subSetExpression. The writer is flushed and closed before the CLOB is handed to
                // the row.
                Writer wr = clob.setCharacterStream(1);
                try
                {
                    wr.write(subSetExpression);
                    wr.flush();
                    wr.close();
                    rs.updateClob(1, clob);
                    rs.updateRow();
                    conn.commit();
                    // currId is set only after the commit succeeds, so a returned versionId means
                    // the text was stored.
                    currId = versionId;
                }
                catch (IOException e)
                {
                    // Only the IOException message survives; its stack trace is not chained into
                    // the SQLException.
                    throw new SQLException(new StringBuffer().append("IOException : ").append(e.getMessage()).toString());
                }
            }
        }
        finally
        {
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
            
            while(rs.next()){                                   
                Clob clob = rs.getClob(1);
                if(clob != null){
                    // CLOB positions start at 1, so this reads the whole text. A null CLOB is
                    // skipped, and with several rows the last non-null CLOB wins.
                    expression = clob.getSubString(1, (int) clob.length());
                }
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
        // Stays null when no row matches, so callers must check for null, unlike
        // SubsetCacheGeneralDAO, which returns an empty item.
        SubsetExpressionItem sei = null;
        try{
            ResultSet rs = ps.executeQuery();            
            while(rs.next()){
                sei = new SubsetExpressionItem();
                sei.setVersion(rs.getInt(1));
                sei.setCreatedBy(rs.getString(2));
                sei.setCreatedTime(rs.getTimestamp(3).getTime());
                
                Clob clob = rs.getClob(4);
                if(clob != null){
                    // With a null CLOB the item is returned with no expression set.
                    sei.setExpression(clob.getSubString(1, (int) clob.length()));
                }
            }          
        }finally{
            closeStmt(ps);
        }          
        return sei;
    }
    
	/**
	 * Nothing is held between calls, so there is nothing to release.
	 */
	public void close() throws SQLException
    {
    }   
    
    private void closeStmt(Statement stmt) throws SQLException
    {
        if (stmt != null) {
            stmt.close();
        }        
    }
}
