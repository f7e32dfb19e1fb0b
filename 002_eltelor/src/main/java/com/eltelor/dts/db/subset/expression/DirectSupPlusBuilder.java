/*
 * Rebuilds the DIRECT_SUPS_PLUS rows for one namespace in the target database, pairing concepts
 * with their direct superconcepts and with ancestors reached through dts_direct_sups. buildSups
 * chooses a path from the connection type. Each path first deletes DIRECT_SUPS_PLUS rows whose CON
 * or SUP lies in the namespace's gid range. It then fills a scratch table of (descendant,
 * ancestor) pairs, indexes it, and calls createDirectSupsPlus to merge those pairs into
 * DIRECT_SUPS_PLUS and drop the scratch table. Oracle walks the hierarchy with one CONNECT BY
 * insert per superconcept, while SQL Server and Caché expand it level by level through numbered
 * tables. The scratch table name is instance state set in buildSups and read by every later step,
 * so buildSups must be called first.
 */
package com.eltelor.dts.db.subset.expression;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Insert direct super plus entries for a namespace.
 */
public class DirectSupPlusBuilder {

    /**
     * Connection every statement runs on; the Oracle path switches its autocommit off while it
     * works and restores it afterwards.
     */
    private Connection targetConn = null;
    /**
     * Namespace being rebuilt; its gid range bounds the deletes and the range filters in
     * createDirectSupsPlus.
     */
    private int nameSpaceId = -1;
    /**
     * Base namespace: SQL Server and Caché may follow its dts_direct_sups rows when climbing
     * levels, and its gid range admits rows to the third branch of createDirectSupsPlus.
     */
    private int baseNamespaceId = -1;
    /**
     * Prefix of the Oracle scratch table name; buildSups appends the millisecond clock value, and
     * the SQL Server and Caché paths replace the whole name with fixed ones.
     */
    private String tempTable = "DSP_";
    /**
     * Ids at or above this value add a namespace_id filter to the first branch of
     * createDirectSupsPlus and to the Oracle queries; smaller ids such as 0 leave those queries
     * reading all of dts_direct_sups, while the deletes and the level-1 loads still use the id as
     * given.
     */
    public static final int NAMESPACE_ID_MIN_THRESHOLD = 1;
    /**
     * Separator placed between the clauses of the statement built in createDirectSupsPlus.
     */
    private static final String ENDLINE = System.getProperty("line.separator");
    /**
     * Connection type from SQL.getConnType, set by buildSups; a value other than oracle, sql2k or
     * cache means no rows are deleted or built.
     */
    private String targetType = "";
    
    /**
     * Constructor takes a connection for the target db, a namespaceId and the base namespaceId
     */
    public DirectSupPlusBuilder(Connection targetConnection, int namespaceIdToUse, int baseNamespaceId) {
        super();
        this.targetConn = targetConnection;
        this.nameSpaceId = namespaceIdToUse;
        this.baseNamespaceId = baseNamespaceId;      
    }

    /**
     * Entry point: runs exactly one of the three dialect paths, each of which ends in
     * createDirectSupsPlus.
     */
    public void buildSups() throws SQLException {

        Categories.dataDb().debug("*** Rebuilding DIRECT_SUPS_PLUS entries for namespace ["+nameSpaceId+"]...");

        targetType = SQL.getConnType(targetConn);

        // The timestamp makes the Oracle scratch name unique per run; the other two branches
        // overwrite the name straight away.
        tempTable += System.currentTimeMillis();
        
        if (targetType.equals("oracle")) {
            buildSupsOracle();
        }
        else if (targetType.equals("sql2k")) {
            // The # prefix makes this a SQL Server local temporary table, visible only to this
            // connection's session.
            tempTable = "#subset_extns_dsp";
            buildSupsSQL2000();
        }
        else if (targetType.equals("cache")) {
            // Fixed name for Caché; buildSupsCache truncates the table if it already exists
            // instead of creating it.
            tempTable = "subset_extns_dsp";
            buildSupsCache();
        }
        
    }

    /**
     * Copies the rows of the temp table into DIRECT_SUPS_PLUS and drops the temp table.
     *
     * @throws SQLException
     */
    private void createDirectSupsPlus() throws SQLException {

        String stmt = "";

        // create direct super plus raw table
        // use temptable name
		// Index 0 is the low and index 1 the high gid of the range; both bounds are used
		// inclusively below.
		long [] namespaceSubExprRange = GidGenerator.getNamespaceMaxAndMinGID(this.nameSpaceId, false);
		// The base range is used only by the third branch, to match scratch concepts that belong
		// to the base namespace.
		long [] namespaceBaseRange = GidGenerator.getNamespaceMaxAndMinGID(this.baseNamespaceId, false);
        long start = System.currentTimeMillis();
        Categories.dataDb().debug("Copying data from " + tempTable + " into DIRECT_SUPS_PLUS.. ");
    	// Three SELECTs joined by UNION, which also removes duplicate (con, sup) pairs between the
    	// branches, so one pair found two ways is inserted once.
    	stmt = "insert into DIRECT_SUPS_PLUS (con, sup) " + ENDLINE;
    	stmt += "  SELECT ds.concept_gid, ds.superconcept_gid " + ENDLINE;
    	stmt += "    FROM dts_direct_sups ds " + ENDLINE;
        // First branch: every direct superconcept link, restricted to this namespace only when its
        // id passes the threshold.
        if (this.nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD){
            stmt += " WHERE ds.namespace_id = " + this.nameSpaceId + ENDLINE;
        }
    	stmt += "  UNION " + ENDLINE;
        // Second branch: a concept paired with every ancestor of its direct superconcept. Example:
        // dts_direct_sups holds Blue to Red and the scratch table holds (Red, Green), giving
        // (Blue, Green). This holds only when both scratch gids lie in this namespace's range.
        stmt += "  SELECT ds.concept_gid, ds1.superconcept_gid " + ENDLINE;
        stmt += "    FROM dts_direct_sups ds, "+tempTable+" ds1 " + ENDLINE;
        stmt += "   WHERE ds.superconcept_gid = ds1.concept_gid " + ENDLINE;
        stmt += "   AND ( ds1.concept_gid >= " + namespaceSubExprRange[0] +
                " AND ds1.concept_gid <= " + namespaceSubExprRange[1] +
                " ) " + ENDLINE;
		
        // Bounding the ancestor to this namespace's range keeps ancestors that belong to the base
        // out of this branch.
        stmt += "   AND ( ds1.superconcept_gid >= " + namespaceSubExprRange[0] +
                " AND ds1.superconcept_gid <= " + namespaceSubExprRange[1] +
                " ) " + ENDLINE;
	    //can use namespace range on ds1.superconcept_gid to filter out sups from the base
	    stmt += "  UNION " + ENDLINE;
        // Third branch: extends pairs already in DIRECT_SUPS_PLUS, which after the deletes have
        // CON and SUP outside this namespace's range, when their SUP is a base-range concept whose
        // scratch ancestor lies in this namespace.
        stmt += "  SELECT ds.con, ds1.superconcept_gid " + ENDLINE;
        stmt += "    FROM direct_sups_plus ds, "+tempTable+" ds1 " + ENDLINE;
        stmt += "   WHERE ds.sup = ds1.concept_gid " + ENDLINE;
	    //can use base range on ds1.concept_gid
	        stmt += "   AND ( ds1.concept_gid >= " + namespaceBaseRange[0] +
	                " AND ds1.concept_gid <= " + namespaceBaseRange[1] +
	                " ) " + ENDLINE;
	        stmt += "   AND ( ds1.superconcept_gid >= " + namespaceSubExprRange[0] +
	                " AND ds1.superconcept_gid <= " + namespaceSubExprRange[1] +
	                " ) " + ENDLINE;

			// The whole merge runs as one statement; cnt is the number of rows actually inserted
			// after UNION has removed duplicates.
			int cnt = 0;
			Statement sqlStmt = targetConn.createStatement();
			try {cnt = sqlStmt.executeUpdate(stmt);}
			finally { sqlStmt.close();}
	        Categories.dataDb().debug("Done copying data [rows="+cnt+"] from "+tempTable+" into DIRECT_SUPS_PLUS in " + (System.currentTimeMillis() - start)/1000 + " secs ");


        // drop temptable
        Categories.dataDb().debug("Dropping table "+tempTable+" .. ");

        // The scratch table is only needed for the three joins above, so it is dropped once the
        // insert has finished.
        SQL.dropTable(targetConn, tempTable);

    }

    /**
     * Build direct supers for Oracle dts_direct_sups
     */
    private void buildSupsOracle() throws SQLException {
        // drop tempTable if it exists
        if (SQL.checkTableExists(targetConn, tempTable)) SQL.dropTable(targetConn, tempTable);

        // clear this namespace
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", this.nameSpaceId);
        // Two deletes together remove every row that touches the namespace: first those with CON
        // in its gid range, then those with SUP in it.
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", this.nameSpaceId); 
        
        // create tempTable
        String stmt = "";
        // Only the column list is built here; SQL.createTable receives it together with the table
        // name.
        stmt += " CONCEPT_GID            INTEGER NOT NULL, ";
        stmt += " SUPERCONCEPT_GID       INTEGER NOT NULL  ";

        
        SQL.createTable(targetConn,tempTable,stmt,false);

        Categories.dataDb().debug("Getting all superconcepts for namespace... ");

        // Fills the scratch table, indexes it and performs the final merge.
        computeParentsOracle();

    }

    /**
     * Build direct supers for Cache dts_direct_sups
     */
    private void buildSupsCache() throws SQLException {

  
        // clear this namespace
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", this.nameSpaceId);
        // As in the Oracle path, CON-range rows are deleted first and SUP-range rows second.
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", this.nameSpaceId);

        // create tempTable
        String stmt = "";

        // A global temporary table is the default; the check below replaces this statement with a
        // truncate when the table already exists.
        stmt = "CREATE GLOBAL TEMPORARY TABLE "+tempTable+ 
                " (CONCEPT_GID       NUMERIC(38,0) NOT NULL, " +
                " SUPERCONCEPT_GID  NUMERIC(38,0) NOT NULL)";

        
        // Truncating an existing table keeps pairs from an earlier run out of this build.
        if (SQL.checkTableExists(targetConn,tempTable)){
            stmt = "TRUNCATE TABLE "+tempTable;
        }
        // Whichever statement was chosen, create or truncate, runs here.
        Statement crstmt = targetConn.createStatement();
        try {
        	crstmt.executeUpdate(stmt);
        }
        finally {
        	crstmt.close();
        }

        // Fills the scratch table level by level, indexes it and merges it into DIRECT_SUPS_PLUS.
        computeParentsCache();

    }
    /**
     * Build direct supers for SQL Server dts_direct_sups
     */
    private void buildSupsSQL2000() throws SQLException {
        // drop tempTable if it exists
        if (SQL.checkTempTableExists(targetConn, tempTable)) SQL.dropTable(targetConn, tempTable);

        // clear this namespace
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "CON", this.nameSpaceId);
        // Same two-pass delete as the other paths, removing rows whose CON or SUP falls in the
        // namespace range.
        deleteNamespaceObjects("DIRECT_SUPS_PLUS", "SUP", this.nameSpaceId);
        
        // create tempTable
        String stmt = "";
        // Gid columns use NUMERIC(38,0) here, where the Oracle path declares INTEGER.
        stmt += " CONCEPT_GID       NUMERIC(38,0) NOT NULL, ";
        stmt += " SUPERCONCEPT_GID  NUMERIC(38,0) NOT NULL  ";

        
        // The existence check just above this deletion step guarantees that this create starts
        // from an empty table.
        SQL.createTable(targetConn,tempTable,stmt,false);

        // Computes the pairs and then calls createDirectSupsPlus.
        computeParentsSQLServer();

    }

    /**
     * computeParentsSQLServer - compute super concepts for SQL Server
     *
     * Data is stored in temporary table - #subset_extns_dsp.
     * 
     * We build a new table subset_extns_level_x for each level.
     * e.g. Blue -> Red -> Green (level 1 is Red)
     *                     Blue (level 2)
     * 
     * @throws SQLException
     */
    private void computeParentsSQLServer() throws SQLException {
        String stmt ="";
        Statement retrieveStmt, crstmt;

        retrieveStmt = targetConn.createStatement();

        // table names
        String tableName1 = "#subset_extns_ds1";
        // Level L table name is this prefix plus L. It holds concept_gid and parent1 to parentL,
        // where parentL is the Lth ancestor along one path.
        String level_prefix = "#subset_extns_level_";

        try {
            // load root rows from DIRECT_SUPS for this namespace
            Categories.app().info("Processing root concepts");
            // tableName1 gathers every (descendant, ancestor) pair. The default statement
            // truncates it, and a create replaces that statement when the table is absent.
            stmt = "TRUNCATE TABLE "+tableName1;
            if (!SQL.checkTempTableExists(targetConn, tableName1)){
                stmt = "CREATE TABLE "+tableName1 + " (CONCEPT_GID  NUMERIC(38,0) , SUPERCONCEPT_GID  NUMERIC(38,0) )";
            }
            crstmt = targetConn.createStatement();
            try {
            	crstmt.executeUpdate(stmt);
            }
            finally {
            	crstmt.close();
            }
            
            // populate all level tables first iteration
            int level = 1;

            // check to see if any rows were identified
            boolean inserted = false;
            // The level-1 table is reused by truncating it when it exists; a table for level L
            // always has the same L parent columns, so reuse keeps the shape right.
            stmt = "TRUNCATE TABLE "+level_prefix+level;
            if (!SQL.checkTempTableExists(targetConn, level_prefix+level)){
                stmt = "CREATE TABLE "+level_prefix+level+" (concept_gid  NUMERIC(38,0), " +
                		"parent1 NUMERIC(38,0) )";
            }
            crstmt = targetConn.createStatement();
            try {
            	crstmt.executeUpdate(stmt);
            }
            finally {
            	crstmt.close();
            }

            stmt = "INSERT INTO "+level_prefix+level;
            stmt += " select \tconcept_gid, superconcept_gid as parent1";
            stmt += " from \tdts_direct_sups";
            crstmt = targetConn.createStatement();
            try {
                // Level 1 takes this namespace's rows exactly, with no threshold check and no
                // filter on superconcept_gid.
                crstmt.executeUpdate(stmt + " where namespace_id = " + this.nameSpaceId);
            }
            finally {
            	crstmt.close();
            }

            // Counting rows in the table lets the level loop start only when level 1 found
            // something; with no rows, tableName1 stays empty.
            if (getTableCount(level_prefix+level) > 0) {
                crstmt = targetConn.createStatement();
                try {
                    crstmt.executeUpdate("INSERT INTO "+tableName1+
                            " SELECT concept_gid, parent1 from "+level_prefix+level);
                    inserted = true;
                }
                finally {
                	crstmt.close();
                }
            }

            // enable the next table in the series
            level++;

            // Each pass adds one level and stops when a level finds no rows, so it ends only if
            // following parent links from this namespace never revisits a concept.
            while (inserted) {
                    Categories.app().info("Processing "+ level_prefix+level + " concepts");

                    stmt = "TRUNCATE TABLE "+level_prefix+level;

                    // add columns to temp table as necessary
                    if (!SQL.checkTempTableExists(targetConn, level_prefix+level)){
                        // A new level L table gets parent1 to parentL; for level 3 that is
                        // concept_gid, parent1, parent2, parent3.
                        stmt = "CREATE TABLE "+level_prefix+level+" "+
                        		"(concept_gid  NUMERIC(38,0), " +
                        		"parent1 NUMERIC(38,0) ";
                        for (int i = 1; i < level; i++) {
                            stmt += ", parent"+(i + 1)+" NUMERIC(38,0) ";
                        }
                        stmt += ")";

                    }
                    
                    crstmt = targetConn.createStatement();
                    try {
                    	crstmt.executeUpdate(stmt);
                    }
                    finally {
                    	crstmt.close();
                    }

                    // Copies every column of the previous level and appends the superconcept of
                    // its last parent as the new parentL.
                    stmt = "INSERT INTO "+level_prefix+level;
                    stmt += " SELECT t1.concept_gid ";
                    for (int i = 1; i < level; i++) {
                        stmt += ", t1.parent"+i;
                    }
                    stmt += ", ds.superconcept_gid as parent"+level;
                    stmt += " FROM";
                    stmt += "    dts_direct_sups ds, "+level_prefix+(level - 1);
                    stmt += " t1";
                    stmt += " WHERE";
                    stmt += "   ds.concept_gid = t1.parent"+(level - 1);

                    // Climbing may pass through this namespace or the base one; links in any other
                    // namespace end the path.
                    stmt += " AND (" +
                            " ds.namespace_id = " + this.nameSpaceId +
                            " OR ds.namespace_id = " + this.baseNamespaceId +
                            " ) ";
                    int recInserted;
                    crstmt = targetConn.createStatement();
                    try {
                        // Superconcepts of 0 or below are dropped, so those links produce no
                        // further level.
                        recInserted = crstmt.executeUpdate(stmt+" AND ds.superconcept_gid > 0");
                    }
                    finally {
                    	crstmt.close();
                    }
                    Categories.app().debug("Inserted "+recInserted+" concepts for level "+level);
                    inserted = false;
                    // Each row of level L yields pairs of its concept and of every earlier parent
                    // with parentL. For Blue, Red, Green at level 2 this adds (Blue, Green) here
                    // and (Red, Green) in the loop below; level 1 had added (Blue, Red).
                    if (getTableCount(level_prefix+level) > 0) {
                            inserted = true;
                            stmt = "INSERT INTO "+tableName1+
                                " SELECT concept_gid, parent"+level+
                                " FROM "+level_prefix+level;
                            crstmt = targetConn.createStatement();
                            try {
                            	crstmt.executeUpdate(stmt);
                            }
                            finally {
                            	crstmt.close();
                            }

                            // Pairs each intermediate parent with the new top ancestor, so every
                            // concept on the path gets that ancestor.
                            for (int i = 1; i < level; i++) {
                                    crstmt = targetConn.createStatement();
                                    try {
                                    	crstmt.executeUpdate("INSERT INTO "+tableName1+
                                                " SELECT parent"+i+", parent"+level+
                                                " FROM "+level_prefix+level);
                                    }
                                    finally {
                                    	crstmt.close();
                                    }
                            } //end of for
                            // Advances only when rows were found; otherwise inserted is false and
                            // the loop ends.
                            level++;
                  } //end of if
            } //end of while

        
            // copy to tempTable
            crstmt = targetConn.createStatement();
            try {
            	// The same pair can come from several paths or levels, so DISTINCT keeps one copy
            	// of each.
            	crstmt.executeUpdate( "INSERT INTO "+tempTable +" SELECT DISTINCT * FROM "+ tableName1 + "");
            }
            finally {
            	crstmt.close();
            }
        } finally {
            retrieveStmt.close();
        }

        // create index
        Categories.dataDb().debug("Building indexes on temp table ["+tempTable+"]...");
        // Both columns are indexed before createDirectSupsPlus joins the scratch table on
        // concept_gid and filters on superconcept_gid.
        SQL.createIndex(targetConn, "i_"+tempTable+"__con", tempTable+"(concept_gid)",true);
        SQL.createIndex(targetConn, "i_"+tempTable+"__sup", tempTable+"(superconcept_gid)",true);

        // create final direct super plus rows
        createDirectSupsPlus();

    }

    /**
     * computeParentsCache - compute super concepts for CACHE
     *
     * Data is stored in global temporary table - subset_extns_dsp.
     * 
     * We build a new table subset_extns_level_x for each level.
     * e.g. Blue -> Red -> Green (level 1 is Red)
     *                     Blue (level 2)
     * 
     * @throws SQLException
     */
    private void computeParentsCache() throws SQLException {
        String stmt ="";
        Statement retrieveStmt, crstmt;

        retrieveStmt = targetConn.createStatement();

        // table names
        String tableName1 = "subset_extns_ds1";
        // Same scheme as the SQL Server path, but with global temporary tables and no # prefix.
        String level_prefix = "subset_extns_level_";

        try {
            // load root rows from DIRECT_SUPS for this namespace
            Categories.app().info("Processing root concepts");
            stmt = "TRUNCATE TABLE "+tableName1;
            if (!SQL.checkTableExists(targetConn, tableName1)){
                // The pair table is created as a global temporary table only when missing;
                // otherwise it is truncated.
                stmt = "CREATE GLOBAL TEMPORARY TABLE "+tableName1 + " (CONCEPT_GID  NUMERIC(38,0) , SUPERCONCEPT_GID  NUMERIC(38,0) )";
            }
            crstmt = targetConn.createStatement();
            try {
            	crstmt.executeUpdate(stmt);
            }
            finally {
            	crstmt.close();
            }
            
            // populate all level tables first iteration
            int level = 1;

            // check to see if any rows were identified
            boolean inserted = false;
            stmt = "TRUNCATE TABLE "+level_prefix+level;
            // The level-1 table is truncated if present, else created with one parent column.
            if (!SQL.checkTableExists(targetConn, level_prefix+level)){
                stmt = "CREATE GLOBAL TEMPORARY TABLE "+level_prefix+level+" (concept_gid  NUMERIC(38,0), " +
                		"parent1 NUMERIC(38,0) )";
            }
            crstmt = targetConn.createStatement();
            try {
            	crstmt.executeUpdate(stmt);
            }
            finally {
            	crstmt.close();
            }

            stmt = "INSERT INTO "+level_prefix+level;
            stmt += " select \tconcept_gid, superconcept_gid as parent1";
            stmt += " from \tdts_direct_sups";
            crstmt = targetConn.createStatement();
            try {
                // Level 1 reads this namespace's direct links only, with no threshold check.
                crstmt.executeUpdate(stmt + " where namespace_id = " + this.nameSpaceId);
            }
            finally {
            	crstmt.close();
            }

            // The loop starts only when level 1 produced at least one row.
            if (getTableCount(level_prefix+level) > 0) {
                crstmt = targetConn.createStatement();
                try {
                    crstmt.executeUpdate("INSERT INTO "+tableName1+
                            " SELECT concept_gid, parent1 from "+level_prefix+level);
                    inserted = true;
                }
                finally {
                	crstmt.close();
                }
            }

            // enable the next table in the series
            level++;

            // Stops at the first level with no rows, which requires the parent links reached to
            // contain no cycle.
            while (inserted) {
                    Categories.app().info("Processing "+ level_prefix+level + " concepts");

                    stmt = "TRUNCATE TABLE "+level_prefix+level;

                    // add columns to temp table as necessary
                    if (!SQL.checkTableExists(targetConn, level_prefix+level)){
                        // Column count grows with the level: parent1 to parentL for level L.
                        stmt = "CREATE GLOBAL TEMPORARY TABLE "+level_prefix+level+" (concept_gid  NUMERIC(38,0), " +
                        		"parent1 NUMERIC(38,0) ";
                        for (int i = 1; i < level; i++) {
                            stmt += ", parent"+(i + 1)+" NUMERIC(38,0) ";
                        }
                        stmt += ")";

                    }
                    
                    crstmt = targetConn.createStatement();
                    try {
                    	crstmt.executeUpdate(stmt);
                    }
                    finally {
                    	crstmt.close();
                    }

                    stmt = "INSERT INTO "+level_prefix+level;
                    stmt += " SELECT t1.concept_gid ";
                    for (int i = 1; i < level; i++) {
                        stmt += ", t1.parent"+i;
                    }
                    stmt += ", ds.superconcept_gid as parent"+level;
                    stmt += " FROM";
                    stmt += "    dts_direct_sups ds, "+level_prefix+(level - 1);
                    stmt += " t1";
                    stmt += " WHERE";
                    stmt += "   ds.concept_gid = t1.parent"+(level - 1);

                    // Links from this namespace or the base namespace are followed, and
                    // superconcepts of 0 or below are excluded below.
                    stmt += " AND (" +
                            " ds.namespace_id = " + this.nameSpaceId +
                            " OR ds.namespace_id = " + this.baseNamespaceId +
                            " ) ";
                    int recInserted;
                    crstmt = targetConn.createStatement();
                    try {
                        recInserted = crstmt.executeUpdate(stmt+" AND ds.superconcept_gid > 0");
                    }
                    finally {
                    	crstmt.close();
                    }
                    Categories.app().debug("Inserted "+recInserted+" concepts for level "+level);
                    inserted = false;
                    // Adds (concept, parentL) here and (parent i, parentL) for every i below L in
                    // the inner loop.
                    if (getTableCount(level_prefix+level) > 0) {
                            inserted = true;
                            stmt = "INSERT INTO "+tableName1+
                                " SELECT concept_gid, parent"+level+
                                " FROM "+level_prefix+level;
                            crstmt = targetConn.createStatement();
                            try {
                            	crstmt.executeUpdate(stmt);
                            }
                            finally {
                            	crstmt.close();
                            }

                            for (int i = 1; i < level; i++) {
                                    crstmt = targetConn.createStatement();
                                    try {
                                    	crstmt.executeUpdate("INSERT INTO "+tableName1+
                                                " SELECT parent"+i+", parent"+level+
                                                " FROM "+level_prefix+level);
                                    }
                                    finally {
                                    	crstmt.close();
                                    }
                            } //end of for
                            level++;
                  } //end of if
            } //end of while

        
            // copy to tempTable
            crstmt = targetConn.createStatement();
            try {
            	// DISTINCT collapses pairs reached along more than one path.
            	crstmt.executeUpdate( "INSERT INTO "+tempTable +" SELECT DISTINCT * FROM "+ tableName1 + "");
            }
            finally {
            	crstmt.close();
            }
        } finally {
            retrieveStmt.close();
        }

        // create index
        Categories.dataDb().debug("Building indexes on temp table ["+tempTable+"]...");
        // Indexes on both columns serve the joins in createDirectSupsPlus.
        SQL.createIndex(targetConn, "i_"+tempTable+"__con", tempTable+"(concept_gid)",true);
        SQL.createIndex(targetConn, "i_"+tempTable+"__sup", tempTable+"(superconcept_gid)",true);

        // create final direct super plus rows
        createDirectSupsPlus();

    }
    /**
     * computeParentsOracle - compute super concepts for Oracle using a
     * CONNECT BY query per superconcept.
     * 
     * Data is stored in a temporary table - DSP_.
     *   
     * @throws SQLException
     */
    private void computeParentsOracle() throws SQLException {
        String stmt ="";
        Statement retrieveStmt = null;
        PreparedStatement insertStmt = null;
        
        // The caller's autocommit setting is saved so the finally block can restore it, even when
        // a statement fails.
        boolean autoCommitWasEnabled = targetConn.getAutoCommit();
        // With autocommit off, work is committed every 1000 superconcepts and once at the end.
        targetConn.setAutoCommit(false);

        try {
            retrieveStmt = targetConn.createStatement();

            // 1. get all superconcepts in the namespace 
            stmt = "";
            // Lists the distinct superconcepts that drive one hierarchical insert each; gids of 0
            // or below are skipped in both branches.
            stmt += "SELECT DISTINCT superconcept_gid ";
            stmt += "  FROM dts_direct_sups";
            if (this.nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD){
                stmt += " WHERE dts_direct_sups.namespace_id = " + this.nameSpaceId;
                //exclude null sup
                stmt += " and superconcept_gid > 0 ";
            } else {
                //exclude null sup
                stmt += " WHERE superconcept_gid > 0 ";
            }

            // supRs is read while inserts run on a second statement, so the query cursor stays
            // open across the commits below.
            ResultSet supRs = retrieveStmt.executeQuery(stmt);
            
            Categories.dataDb().debug("Done getting all superconcepts for namespace. ");
            Categories.dataDb().debug("Getting subconcepts for each superconcept...");
            
            // 2. prepare insert statement
            stmt = "";
            stmt += "INSERT INTO "+this.tempTable + " "+"\n";
            // The first placeholder is the ancestor gid written beside every descendant found.
            stmt += "SELECT DISTINCT concept_gid, ? \n";
            stmt += "  FROM dts_direct_sups d \n";
            stmt += " WHERE concept_gid \n";
            // Keeps only descendants that are themselves someone's superconcept. Leaf concepts are
            // paired with ancestors later, by the second branch of createDirectSupsPlus. Oracle
            // applies this WHERE after the CONNECT BY walk, so the filter drops rows without
            // cutting the traversal.
            stmt += " IN (SELECT ds.superconcept_gid FROM dts_direct_sups ds) \n";
            if (this.nameSpaceId >= NAMESPACE_ID_MIN_THRESHOLD){
                stmt += " AND ( d.namespace_id = " + this.nameSpaceId + " ) "+"\n";
            }
            // Starts at the direct children of the superconcept and walks down through their
            // children; each row found becomes a (descendant, superconcept) pair.
            stmt += " START WITH superconcept_gid = ? \n";
            stmt += " CONNECT BY PRIOR concept_gid = superconcept_gid \n";

            // The Oracle connection type makes this statement send rows in groups of 1000 instead
            // of one call per executeUpdate.
            insertStmt = getInsertStatement(targetConn,stmt);        

            // 3. for each superconcept, insert parent into tempTable
            int i = 0;
            long start = System.currentTimeMillis();
            int interval = 1000;
            while (supRs.next()) {
                long supGid = supRs.getLong(1);
                // The same gid fills both placeholders: the value written and the START WITH root.
                insertStmt.setLong(1, supGid);
                insertStmt.setLong(2, supGid);
                insertStmt.executeUpdate();
                i++;
                // A commit every 1000 superconcepts logs progress and limits uncommitted work; for
                // example, 2500 superconcepts commit at 1000 and 2000, and the rest at the final
                // commit.
                if  (i % interval == 0) {
                    Categories.dataDb().debug("Working on DTS_DIRECT_SUPS row : # "+ i + " "+(System.currentTimeMillis() - start)/1000+" secs");
                    targetConn.commit();
                }
            }
        	Categories.dataDb().debug("Finished working with DTS_DIRECT_SUPS parent : # "+ i + " "+(System.currentTimeMillis() - start)/1000+" secs");
            // The final commit covers the superconcepts processed after the last multiple of 1000.
            targetConn.commit();
            supRs.close();
            
        } finally {
        	if (insertStmt!=null) insertStmt.close();
        	if (retrieveStmt!=null) retrieveStmt.close();
        	// Restoring autocommit in finally leaves the connection as the caller had it, whether
        	// or not the loop failed.
        	targetConn.setAutoCommit(autoCommitWasEnabled);
        }

        // create index
        Categories.dataDb().debug("Building indexes on temp table ["+tempTable+"]...");
        // Indexes on both scratch columns support the joins in createDirectSupsPlus.
        SQL.createIndex(targetConn, "i_"+tempTable+"__con", tempTable+"(CONCEPT_GID)",true);
        SQL.createIndex(targetConn, "i_"+tempTable+"__sup", tempTable+"(SUPERCONCEPT_GID)",true);

        // create final direct sup plus rows
        createDirectSupsPlus();


    }

    /**
     * getTableCount - get number of rows in the specified table
     *
     * @param  tableName
     * @return  number of rows
     * @throws SQLException
     */
    private int getTableCount(String tableName) throws SQLException {
        int count = 0;
        // The table name is placed directly into the query text.
        String stmt = "select count(*) from " + tableName;

        Statement retrieveStmt;
        retrieveStmt = targetConn.createStatement();
        try {
	        ResultSet rs;
			rs = retrieveStmt.executeQuery( stmt);


            // An empty result leaves count at 0.
            if (rs.next()) {
                count = rs.getInt(1);
            }
	        rs.close();
        }
        finally {
        	retrieveStmt.close();
        }
        return count;
    }

    /**
     * Deletes rows of the given table whose column lies in the namespace's gid range, bounds
     * included, and returns the number of rows deleted. For a range of 100 to 199, a row with
     * value 199 is deleted and one with 200 is kept.
     */
    private int deleteNamespaceObjects(String table, String column, int namespaceId) throws SQLException {
        int rowsDeleted = 0;
    	long [] minAndMaxGid = GidGenerator.getNamespaceMaxAndMinGID(namespaceId,true);
    	// When no range is available, nothing is deleted and 0 is returned.
    	if (minAndMaxGid == null || minAndMaxGid.length < 2){
    		return 0;
    	}
        long min = minAndMaxGid[0];
        long max = minAndMaxGid[1];
        String sql = "delete from " + table+ " where " +
                "("+column+" >= " + min + " ) and ( " +column+ " <= " + max + " )";
        Categories.dataDb().debug("Executing : "+sql);
    	long start = System.currentTimeMillis();
        Statement stmt = targetConn.createStatement();
        try {
            rowsDeleted = stmt.executeUpdate(sql);
        }
        finally {
            stmt.close();
        }
        long elapsed = (System.currentTimeMillis() - start) /1000;
        Categories.dataDb().debug("Number of rows deleted in " + table + " = " + rowsDeleted + " (in "+elapsed+" sec)");
        return rowsDeleted;
    }
    /**
     * Prepares the statement, and on Oracle also sets update batching to 1000 rows per round trip.
     */
    private PreparedStatement getInsertStatement(Connection con, String sql) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        int batchSize = 1000;
        // The cast to OraclePreparedStatement is made only when the connection type is oracle, so
        // other drivers get the plain statement.
        if (SQL.getConnType(targetConn).equals("oracle")){
			((OraclePreparedStatement)ps).setExecuteBatch (batchSize);
        }
        return ps;
    }
    
}
