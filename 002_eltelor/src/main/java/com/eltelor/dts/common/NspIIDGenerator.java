package com.eltelor.dts.common;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instance Identifier Generator. Generates instance ids from database
 * sequences or SQL select statements, cached per sequence.
 */
public class NspIIDGenerator {
    
    /**
     * This hash map will keep track of all retrieved sequence objects as well
     * as their current values. The key in this map will be the sequence name
     * or the SQL used to retrieve the value and the value is the long integer.
     */
    private HashMap seqMap = new HashMap();
    
    /**
     * Retrieves the database type from the connection. Used to determine if
     * the database is Oracle or Sql2k.
     */
    private String fSqlTarget = "";
    
    /**
     * The connection used.
     */
    private Connection conn = null;
    
    /**
     * DAO that wraps the SQL
     */
    private GeneralDAO dao = null;
    
    /**
     * The statement tag used to look up the sequence of a table.
     */
    private String SEQUENCE_TAG = "GET_SEQUENCE";
    
    /**
     * The name of the GLOBAL_INSTANCE_IDENTIFIER sequence, used when a table
     * has no sequence of its own.
     */
    private String GLOBAL_INST_ID_SEQ = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";
    
    /**
     * Creates a new NspIIDGenerator with a valid connection.
     * @param conn JDBC connection
     * @param dao a valid {@link GeneralDAO}
     */
    public NspIIDGenerator(Connection conn, GeneralDAO dao){
        // The connection and DAO must be set before init(), which reads the database type from
        // this connection.
        this.conn = conn;
        this.dao = dao;
        init();
    }
    
    /**
     * Get info from connection and clear the sequence map.
     */
    private void init(){
        try {
            // If the type cannot be read, fSqlTarget stays empty and getInstanceId reads it
            // again before running a query.
            fSqlTarget = SQL.getConnType(conn);
            seqMap.clear();
        } catch (SQLException ex) {
            Categories.dataDb().error(
                    "Problem querying connection type: " + ex.getMessage());
        }
    }
    
    /**
     * Method that provides the namespaceId and the table/sequence used to point
     * to a sequence for a table.
     * 
     * @param namespaceId namespace id used to produce an IID
     * @param tableName table to point to a sequence used to produce an IID 
     * @return the long IID
     * @throws SQLException if problem occurs
     */
    public long getIID(int namespaceId, String tableName)
            throws SQLException {
        return getTableSeqNextValue(tableName, namespaceId);
    }
    
    /**
     * Gets one IID using an sequence name.
     * @return unique IID
     */
    private long getTableSeqNextValue(String tableName, int namespaceId)
            throws SQLException {
        String seqName = "";
        long iid = -1;
        try {
            
            // The statement registered for the table under GET_SEQUENCE may be a sequence name or
            // a full SELECT statement.
            seqName = this.dao.getStatement(tableName, this.SEQUENCE_TAG);
        } catch (Exception ex) {
            seqName = null;
        }
        if (seqName == null || seqName.trim().equals("")) {
            // seq name not set for table, so use global
            Categories.dataDb().debug(
                    "No sequence found for table[" + tableName
                            + "]. Will use the global sequence.");
            seqName = this.GLOBAL_INST_ID_SEQ;
        }
        // note that the seqName could be a select statement also
        iid = getInstanceId(seqName, namespaceId);
        
        return iid;
    }
    
    /**
     * Using the sequence name, retrieve the next value and get an IID.
     * 
     * @param sequenceOrSql either a sequence object or a sql select statement
     *            that has been passed in
     * @param namespaceId namespace id the appended to the table id to make the
     *            IID
     * @return IID as long
     * @throws SQLException if problem occurs retrieving IID
     */
    private long getInstanceId(String sequenceOrSql, int namespaceId)
            throws SQLException {
        long value = 0;
        String kind = "seqName";
        // The SELECT check trims and uppercases, so a leading "select" in any case runs as a
        // statement and is never served from the cache.
        if (sequenceOrSql.trim().toUpperCase().startsWith("SELECT")) {
            kind = "sqlStatement";
        } else {
            // only cache sequence objects
            // if map contains sequence object, then get it's value, increment
            // by 1
            // and update the map. Also, return an IID using this sequence.
            if (this.seqMap.containsKey(sequenceOrSql)) {
                // After the first database fetch, later IIDs for this sequence are counted in
                // memory and the database is not touched. For example, if the database returns
                // 100, the next calls use 101 and 102, and synchronizeAllSequences later writes
                // 103 as the new start.
                value = ((Long) seqMap.get(sequenceOrSql)).longValue();
                value++;
                this.seqMap.put(sequenceOrSql, new Long(value));
                return IIDGenerator.getIID(namespaceId, value);
            }
        }
        
        CallableStatement callStatement = null;
        Statement st = null;
        ResultSet rs = null;
        
        try {
            if (fSqlTarget.equals(""))
                fSqlTarget = SQL.getConnType(conn);
            // Only "sql2k" and "oracle" are handled, compared without regard to case.
            if (fSqlTarget.equalsIgnoreCase("sql2k")) {
                // execute stored procedure
                if (kind.equals("seqName")) {
                    
                    // if the sequence name is a the global inst id, then
                    // just execute the sql and don't use the stored proc.
                    if (!sequenceOrSql.equalsIgnoreCase(this.GLOBAL_INST_ID_SEQ)) {
                        // Named sequences on sql2k advance through the dts_nextval procedure,
                        // whose second parameter returns the new value.
                        callStatement = conn
                                .prepareCall("{call dts_nextval(?,?)}");
                        callStatement.setString(1, sequenceOrSql);
                        callStatement.registerOutParameter(2, Types.NUMERIC);
                        callStatement.executeUpdate();
                        value = callStatement.getLong(2);
                    } else {
                        // The global sequence on sql2k is a table with an id column that is read,
                        // not advanced. Later values come from the in-memory counter until they
                        // are written back.
                        String sql = "SELECT id FROM "
                                + sequenceOrSql;
                        st = conn.createStatement();
                        rs = st.executeQuery(sql);
                        
                        // If several rows come back, the last row's value is kept. If none come
                        // back, the value stays 0.
                        while (rs.next()) {
                            value = rs.getLong(1);
                        }
                        rs.close();
                    }
                    
                    Categories.dataDb().debug(
                            "Caching sequence [" + sequenceOrSql + " ...");
                } else if (kind.equals("sqlStatement")) {
                    st = conn.createStatement();
                    rs = st.executeQuery(sequenceOrSql);
                    
                    while (rs.next()) {
                        value = rs.getLong(1);
                    }
                    rs.close();
                }
            } else if (fSqlTarget.equalsIgnoreCase("oracle")) {
                st = conn.createStatement();
                if (kind.equals("seqName")) {
                    // On Oracle each fetch takes nextval from dual, which advances the database
                    // sequence.
                    rs = st.executeQuery(" select " + sequenceOrSql
                            + ".nextval from dual ");
                    while (rs.next()) {
                        value = rs.getLong(1);
                    }
                    rs.close();
                    Categories.dataDb().debug(
                            "Caching sequence [" + sequenceOrSql + " ...");
                } else if (kind.equals("sqlStatement")) {
                    rs = st.executeQuery(sequenceOrSql);
                    while (rs.next()) {
                        value = rs.getLong(1);
                    }
                    rs.close();
                }
            }
            // Even a value of 0 from an empty result is combined into an IID here.
            long trueId = IIDGenerator.getIID(namespaceId, value);
            // add to map of sequence to value
            if (!this.seqMap.containsKey(sequenceOrSql)) {
                this.seqMap.put(sequenceOrSql, new Long(value));
            }
            return trueId;
        } catch (Exception e) {
            // Any failure, including a failed close, is rethrown as SQLException carrying only the
            // message.
            throw new SQLException("Problem generating IID from sequence["
                    + sequenceOrSql + "] and namespaceId[" + namespaceId + "]: "
                    + e.getMessage());
        } finally {
            if (callStatement != null)
                callStatement.close();
            if (st != null)
                st.close();
        }
    }
    
    /**
     * Loops thru all the sequences in the map and syncs them with their actual
     * database values.
     *  
     */
    public void synchronizeAllSequences() throws SQLException {
        Iterator iterator = this.seqMap.keySet().iterator();
        String sequence = "";
        Long value = new Long(0);
        if (seqMap.size() > 0) {
            Categories.dataDb().debug("Synchronizing sequence objects in db...");
        
            while (iterator.hasNext()) {
                sequence = (String) iterator.next();
                value = (Long) this.seqMap.get(sequence);
                // Keys whose trimmed text starts with "SELECT" in any case are skipped. Sequence
                // names are written back one past the last value handed out.
                if (sequence != null && !sequence.trim().equals("")
                        && !sequence.trim().toUpperCase().startsWith("SELECT"))
                    updateSequence(sequence, value.longValue() + 1L, 1);
            }
            Categories.dataDb().debug("All sequences synchronized in db.");
        }
    }
    
    /**
     * Updates a sequence in the database: on Oracle the sequence is dropped
     * and recreated, on Sql2k its stored value is updated.
     * 
     * @param sequenceName the name of the sequence to update
     * @param startValue the beginning value of the sequence
     * @param increment the increment value of the sequence
     * @throws SQLException if error occurs
     */
    public void updateSequence(String sequenceName, long startValue,
            long increment) throws SQLException {
        
        String sql = "";
        if (this.conn != null) {
            // The connection type is queried again here rather than taken from fSqlTarget.
            if (
                    SQL.getConnType(this.conn).equalsIgnoreCase(
                            "oracle")) {
                
                Statement st = null;
                Statement st2 = null;
                try {
                    Categories.dataDb().debug(
                            "Dropping sequence -> [" + sequenceName
                                    + "]");
                    // On Oracle the sequence is dropped and recreated with the new start, so the
                    // drop must come first. Errors are logged and rethrown; a failed create
                    // leaves the sequence dropped.
                    sql = "drop sequence " + sequenceName;
                    
                    st = conn.createStatement();
                    st.executeUpdate(sql);
                    Categories.dataDb().debug(
                            "Executed update query -> " + sql);
                    
                    Categories.dataDb().debug(
                            "Creating sequence -> [" + sequenceName
                                    + "]");
                    sql = "create sequence " + sequenceName
                            + " start with " + startValue + " increment by "
                            + increment;
                    
                    st2 = conn.createStatement();
                    st2.executeUpdate(sql);
                    Categories.dataDb().debug(
                            "Executed update query -> " + sql);
                } catch (Exception ex) {
                    Categories.dataDb().error(
                            "Problem updating sequence[" + sequenceName
                                    + "] with start value of [" + startValue + "]");
                    SQLException sqlEx = new SQLException("Problem updating sequence["
                            + sequenceName + "] with start value of [" + startValue
                            + "]: " + ex.getMessage());
                    sqlEx.initCause(ex);
                    throw sqlEx;
                } finally {
                    if (st != null)
                        st.close();
                    if (st2 != null)
                        st2.close();
                }
            } else if (
                    SQL.getConnType(this.conn).equalsIgnoreCase(
                            "sql2k")) {
                Statement st = null;
                try {
                    // Named sequences are rows of dts_sequences keyed by seq. The global sequence
                    // is its own table, and every row of it gets the new id.
                    if (!sequenceName.equalsIgnoreCase(this.GLOBAL_INST_ID_SEQ)) {
                        sql = "update dts_sequences  set sequence_id = "
                                + (startValue)
                                + " where seq = '" + sequenceName + "'";
                    } else {
                        sql = "update "
                                + this.GLOBAL_INST_ID_SEQ
                                + "  set id = " + (startValue)
                                + "";
                    }
                    st = conn.createStatement();
                    st.executeUpdate(sql);
                    Categories.dataDb().debug(
                            "Executed update query -> " + sql);
                } catch (Exception ex) {
                    Categories.dataDb().error(
                            "Problem updating sequence[" + sequenceName
                                    + "] with start value of [" + startValue + "]");
                } finally {
                    if (st != null)
                        st.close();
                }
            }
        }
    }
    
    /**
     * Replaces the sequence map and synchronizes all its sequences in the
     * database.
     * @param seqMap map of sequence names to their current values
     * @param con JDBC connection
     * @throws SQLException if problem occurs
     */
    public void synchSequences(HashMap seqMap, Connection con) throws SQLException {
    
       // The caller's map replaces the cache and later cache hits will increment it. The sync
       // itself runs on this.conn.
       this.seqMap = seqMap;
        synchronizeAllSequences();
       
    }
    
}
