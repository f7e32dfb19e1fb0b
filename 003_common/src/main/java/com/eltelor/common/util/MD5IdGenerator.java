package com.eltelor.common.util;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out sequential int ids per namespace for string keys. They are stored in the MD5ID table
 * as (namespace_id, code, id) and cached in memory. Rows written elsewhere after a namespace is
 * loaded are not seen by the caches.
 */
public class MD5IdGenerator {

    // from connection
    private boolean fMD5TableExists = false;

    // these two vars should be released with cleanup
    private PreparedStatement writeMD5IDStmt = null;
    /**
     * Both statements are prepared on the first connection that needs them and reused afterwards,
     * whatever connection is passed. cleanup must run before switching connections.
     */
    private PreparedStatement getMaxMD5IDStmt = null;

    // store hashmap between namespace id and id map
    private Map mapMap;
    // store hashmap between namespace id and max id for that namespace
    private Map maxIdMap;

    /**
     * Created lazily without synchronization. Only the first getInstance connection decides
     * whether the table is taken to exist; later calls ignore their connection argument.
     */
    static MD5IdGenerator md5Gen = null;

    /**
     * Create generator for MD5 ID's.
     */
    private MD5IdGenerator(Connection con) {
       
       // check whether the MD5ID table already exists
       fMD5TableExists = SQL.checkTableExists(con,"MD5ID");

       mapMap = new HashMap();
       maxIdMap = new HashMap();
    }

    /**
     * Get an instance of the MD5IdGenerator.
     * @param con The connection to use for database tables.
     * @return The singleton instance
     */
    public static MD5IdGenerator getInstance(Connection con) {
        if (md5Gen == null) {
            md5Gen = new MD5IdGenerator(con);
        }
        return md5Gen;
    }

    /**
     * Get the highest MD5ID currently in the table for the namespace.
     * @param namespaceId
     * @return The max ID.
     */
    private int getMaxMD5ID(Connection con, int namespaceId) throws SQLException {
        // -1 is returned only if the query yields no row. For a namespace with no rows, max(id) is
        // SQL NULL, which getInt reads as 0, and that 0 is cached.
        int id = -1;
        // see if the max exists in the hash
        Object o = maxIdMap.get(new Integer(namespaceId));

        if (o != null) {
           id = ((Integer)o).intValue();
        } else {
           if(getMaxMD5IDStmt == null) {
              getMaxMD5IDStmt = con.prepareStatement("select max(id) from "+ "MD5ID"+" where namespace_id = ?");
           }
           ResultSet rs = null;
           try {
              getMaxMD5IDStmt.setInt(1,namespaceId);
              rs = getMaxMD5IDStmt.executeQuery();
              if (rs != null) {
                 while (rs.next()) {
                    id = rs.getInt(1);

                    Object max_id = new Integer(id);
                    // store max value in hash
                    maxIdMap.put(new Integer(namespaceId),max_id);
                 }
              }
           } finally {
              if(rs != null) {
                 rs.close();
              }
           }
        }

        return id;
    }

    /**
     * Write a (namespace_id, key, id) row into the MD5ID table.
     * @param namespaceId
     * @param key
     * @param id
     */
    private void WriteMD5ID(Connection con, int namespaceId, String key, int id) throws SQLException {
        if(writeMD5IDStmt == null) {
            // This positional insert relies on the column order namespace_id, code, id used in
            // createMD5ID.
            writeMD5IDStmt = con.prepareStatement("insert into MD5ID values (?,?,?)");
        }
        writeMD5IDStmt.setInt(1,namespaceId);
        writeMD5IDStmt.setString(2,key);
        writeMD5IDStmt.setInt(3,id);
        writeMD5IDStmt.executeUpdate();
    }

    /**
     * If MD5 table doesn't exist, create it.
     */
    private void createMD5ID(Connection con) throws SQLException {

        String create_table_sql = "";
        // Only the "oracle" and "sql2k" connection types get a create statement.
        if (SQL.getConnType(con).equals("oracle")) {
            create_table_sql =  "create table " + "MD5ID"+" ("+
                    "namespace_id"+"  number(5)"+","+
                    "code"+"  varchar2(749)"+","+
                    "id"+"  number"+")";
        }
        else if (SQL.getConnType(con).equals("sql2k")) {
            create_table_sql =      "CREATE TABLE [" + "MD5ID"+"] ( " +
                    "[namespace_id] [int]  NOT NULL ," +
                    "[code] [varchar] (749) COLLATE SQL_Latin1_General_CP1_CS_AS NOT NULL, " +
                    "[id] [int]  NOT NULL " +
                    ")";
        }

        // NOTE: This code assumes we do not have multi-threaded access to the Db
        // more than one thread creating the MD5ID table would be bad.

        Statement stmt = null;
        try {
           stmt = con.createStatement();
           stmt.executeUpdate(create_table_sql);

           // Set only after the create succeeds, so a failed create is tried again on the next
           // getID.
           fMD5TableExists = true;
        } finally {
           if(stmt != null) {  stmt.close(); }
        }
    }

    /**
     * Get an ID for the MD5 String passed in as "key"
     */
    public int getID(Connection con, int namespaceId, String key, boolean throwAwayID) {

        // On SQLException the error is logged and -1 is returned. A null key throws
        // NullPointerException at key.length().
        int id = -1;
        try {
           if (!fMD5TableExists) {
                 Categories.dataDb().info("MD5ID table doesn't exist. Will create one.");
                 createMD5ID(con);
           }

            // key should never be too big (should always be MD5 but anyway)
            if (key.length() > 749) {
                Categories.dataDb().info("Key ["+key+"] cannot be longer than 749 characters. It will be truncated to 749 characters.");
                // After truncation, two long keys with the same leading characters get the same
                // id.
                key = key.substring(0,748);
            }

            // get existing id or generate a new one and link it to the key
            id = getMD5ID(con, namespaceId,key);

        } catch(SQLException sex) {
            Categories.dataDb().error("SQLException in IdGenerator.getMD5ID()\n"+sex.getMessage(), sex);
        }
        Categories.dataDb().debug("\"MD5\" generated ID = "+id+" for key = "+key+", namespace id = "+namespaceId);
        return id;
    }

    /**
     * Get the ID for key, name space id.  If the ID already exists, it is returned.
     * If it does not, a NEW on is created and returned.
     * @param namespaceId
     * @param key
     * @return The new ID.
     * @throws java.sql.SQLException
     */
    private int getMD5ID(Connection con, int namespaceId, String key) throws SQLException {
        // A new id is one above the namespace maximum: with ids 1..5 stored, the next new key gets
        // 6, and an empty namespace starts at 1.
        int id = 0;
        int max_id_int = 0;

        Map idMap = null;

        // load map of existing MD5ID's - or reuse cached list
        Object o = mapMap.get(new Integer(namespaceId));
        if (o != null) {
           // use existing map
           idMap = ((Map)o);
           // With a cached map, the maximum comes from maxIdMap or a single query, not from
           // scanning the map.
           max_id_int = getMaxMD5ID(con, namespaceId);
        } else {

           String numSql = "select count(*) from "
              + "MD5ID"
              + " where namespace_id = "+namespaceId;

           // count the namespace rows; only used for logging a new namespace
           Statement numSqlStmt = con.createStatement();
           ResultSet rs1 = null;
           int namespaceCount = 0;
           try {
              rs1 = numSqlStmt.executeQuery(numSql);
              while (rs1.next()) {
                    namespaceCount = rs1.getInt(1);
              }
           } finally {
              if (rs1 != null) { rs1.close(); }
              numSqlStmt.close();
           }

           if (namespaceCount <= 0) {
                 Categories.dataDb().info("Adding namespace ID "+namespaceId+" in MD5ID table for first time.");
           }

           idMap = new HashMap();

           // Ordering by id makes the last row's id the maximum. If a code appears twice, the row
           // with the higher id wins in the map.
           String sql = "select code, id from "
              + "MD5ID"
              + " where namespace_id = "+namespaceId+" order by id";

           Statement stmt = con.createStatement();
           ResultSet rs = null;
           try {
              rs = stmt.executeQuery(sql);
              while(rs.next()) {
                 String existingKey = null;
                 int existingId = -1;

                 existingKey = rs.getString(1);
                 existingId = rs.getInt(2);

                 Integer existingIdInt = new Integer(existingId);
                 // rows are ordered by id, so this will be the max value after the loop
                 max_id_int = existingId;

                 idMap.put(existingKey,existingIdInt);
              }
           } finally {
              if (rs != null) { rs.close(); }
              stmt.close();
           }

           // cache the id map for the namespace Id
           mapMap.put(new Integer(namespaceId),idMap);
        }

        // look up key in hashmap and get the corresponding id
        o = idMap.get(key);
        if (o != null) {
           id = ((Integer)o).intValue();
        } else {
           // Both caches are updated only after the insert succeeds, so if WriteMD5ID throws, the
           // in-memory maps do not hold the new id.
           max_id_int ++;
           id = max_id_int;
           WriteMD5ID(con, namespaceId,key,id);

           // cache max value for namespace id
           maxIdMap.put(new Integer(namespaceId),new Integer(max_id_int));

           idMap.put(key,new Integer(max_id_int));
        }

        return id;

    }

    /**
     * Release resources.
     */
    public void cleanup(Connection con) throws SQLException {
        Categories.dataDb().debug("MD5IdGenerator.cleanup() called.");
        if (writeMD5IDStmt != null) {
           writeMD5IDStmt.close();
           writeMD5IDStmt = null;
        }

        if (getMaxMD5IDStmt != null) {
           getMaxMD5IDStmt.close();
           getMaxMD5IDStmt = null;
        }

        // Clearing the caches makes the next getID reload each namespace from the table; the
        // table-exists flag and the singleton are kept.
        mapMap.clear();
        maxIdMap.clear();

    }
}
