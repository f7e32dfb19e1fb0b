/*
 * Deletes or retires database rows listed in a delimited flat file whose first non-empty line is a
 * header of name[type] tokens. deleteTable reads the file, skips lines a ResumeController reports
 * as already done, and sends each data line either through retireArchiveRow and then
 * deleteBaseTableRow, or, when no base table is given, through deleteBaseTableRow on the archive
 * table alone. Those methods bind the row's fields by position using the header types (setData)
 * and either queue them in a JDBC batch or run them at once; the batch is flushed and the
 * transaction committed every 1000 counted operations and at the end. The header state (headerVec,
 * headerMap, baseHeaderVec, cols, coltypes) is shared instance state written by parseHeader, so
 * the header must be read before any row is parsed. A few named tables take their own routes, and
 * subclasses hook in through init, preDeleteWork and postDeleteWork.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.xml.XmlUtilities;
import com.eltelor.dts.db.admin.DBContext;
import com.eltelor.dts.db.admin.DbContentMgr;
import com.eltelor.dts.db.admin.ResumeController;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * Handles deletion and retirement of rows for a given table.
 */

public class TableDeleter {
    /**
     * Holds the stored values read by retireSearchableConProp so they can be logged when none
     * matched; it is cleared at the start of each call.
     */
    private ArrayList debugValueList = new ArrayList();
    /**
     * Static, so one loader is shared by every instance; logCfgLoader creates it on first use.
     */
    protected static LogConfigLoader logConfig=null;
    /**
     * Cache for getConnType: it is filled on the first lookup and then reused for the life of this
     * instance.
     */
    private String CON_TYPE=null;
    /**
     * Parses date and timestamp fields in setData. SimpleDateFormat is not thread-safe, so one
     * instance must not parse on several threads at once.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    /**
     * Column name to type string from the header, e.g. the token "concept_gid[number]" maps
     * concept_gid to number; setData matches these strings exactly.
     */
    protected Hashtable headerMap = new Hashtable();
    /**
     * Column names in file order. Field i of a data line is bound to parameter i+1 with the type
     * of element i.
     */
    protected Vector headerVec = new Vector();
    /**
     * headerVec without version_in and version_out (matched ignoring case), in the same order;
     * parseBaseTableRow sizes its result by it.
     */
    protected Vector baseHeaderVec = new Vector();
    /**
     * Array copies of headerVec and its types, rebuilt by parseHeader, used to build the WHERE
     * clauses in makeAndExecuteQuery.
     */
    protected String[] cols = null;
    protected String[] coltypes = null;
    /**
     * Handed to StringTokenizer, so every character in it counts as a separator. With the empty
     * default a whole line is one token, so setDelimiter is normally called before deleteTable.
     */
    protected String delimiter = "";
    /**
     * deleteTable casts this to BufferedReader, so it must be one.
     */
    protected Reader reader = null;
    /**
     * Built from the retire SQL by prepareStatements when the first data line is reached; stays
     * null when that SQL is empty.
     */
    private PreparedStatement retireStatment = null;
    private PreparedStatement baseDeleteStatement = null;
    /**
     * Prepared on the first call of retireSearchableConProp, reused for later calls and closed in
     * cleanup.
     */
    private PreparedStatement retireSPropConPS = null;
    private final String DTS_BIG_CON_PROP_ARCH = "DTS_BIG_CON_PROP_ARCH";
    private final String DTS_SEARCHABLE_CON_PROP_ARCH = "DTS_SEARCHABLE_CON_PROP_ARCH";
    private final String DTS_BIG_CONCEPT_PROPERTY = "DTS_BIG_CONCEPT_PROPERTY";
    private final String ARCHIVE_IID_COLUMN = "archive_iid";
    private final String VERSION_IN_COLUMN = "version_in";
    private final String VERSION_OUT_COLUMN = "version_out";
    private DBContext cxt;
    /**
     * Reset on each deleteTable call. It is false only for the DTS_SEARCHABLE_CON_PROP base table,
     * where each statement runs at once so its update count can be checked.
     */
    private boolean useBatchUpdate = true;

    /**
     * Without a reader, deleteTable returns 0 until setReader is called.
     */
    public TableDeleter() {
        init();
    }

    /**
     * The reader is set before init runs, so an overriding init can already use it.
     */
    public TableDeleter(Reader reader) {
        this.reader = reader;
        init();
    }

    /**
     * Set the reader that the algorithm will use
     */
    public void setReader(Reader reader) {
        this.reader = reader;
    }

    /**
     * Get the reader that the algorithm will use
     */
    public Reader getReader() {
        return reader;
    }

    /**
     * Set the delimiter used in the flat files to delineate fields
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Get the the delimiter used in the flat files
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Override for specific handlers that require any initialization
     */
    public void init() {
    }

    /**
     * Main method to handle row-by-row reading from the flat file.
     * Rows are either (1) deleted or (2) retired depending on if there is a corresponding base table.
     * If there is no corresponding base table for a given archive table, then
     * rows in archive table are deleted.  If there is a corresponding base table, the archive
     * row is retired and the base table row is deleted.
     *
     * @param con           The DB connection object
     * @param archiveTable  The name of a "_ARCH" table
     * @param retireSql     The SQL statement to execute on a row to retire it
     * @param baseTable     The corresponding base table to archiveTable.  If null or empty, rows in archiveTable are deleted.
     * @param deleteSql     The SQL statement to execute on the base table
     * @param newVersionIn  The TERMINOLOGY version that new_version_in represents
     * @param versionOut    The version_out value of the rows to retire
     * @param controller    Controls loading and handles the load resume logic
     */
    public long deleteTable(Connection con, String archiveTable, String retireSql, String baseTable, String deleteSql, long newVersionIn, long versionOut, ResumeController controller) throws SQLException, IOException, Exception {
        // Counts statements, not lines: two per line when a base table is given, one otherwise.
        // The 1000-count commit therefore falls every 500 lines with a base table and every 1000
        // lines without.
        long totalDeleted = 0;
        // Stays 0 until the header line has been parsed; the first non-empty line is always
        // treated as the header.
        int firstline = 0;
        long startTime = System.currentTimeMillis();
        // Counts non-empty lines including the header, so data line n has lineNumber n+1.
        int lineNumber = 0;
        // Number of data lines finished by an earlier run, as recorded by updateStatus.
        int dataLoaded = 0;
        // Line of the last commit, used to place the failed statements when a batch fails.
        int commitLine = 0;
        int prepared = 0;
        cxt = controller.getDBContext();
        // When the controller reports that this table is not to be processed, nothing is read and
        // 0 is returned.
        if (!controller.resumeTable()) {
            return 0;
        }

        // Reset here because the field keeps its value from any earlier call on this instance.
        useBatchUpdate = true;
        if ("DTS_SEARCHABLE_CON_PROP".equalsIgnoreCase(baseTable)) {
            useBatchUpdate = false;
        }
        dataLoaded = controller.getLastImportLineNumber();
        // The header and any lines skipped on resume come before the first batch position.
        commitLine = dataLoaded + 1;

        // Every failure below rolls back the open transaction before it is rethrown.
        try {
            // If no reader set just exit
            if (reader == null) {
                // Returns before any status update or commit.
                return totalDeleted;
            }

            // Substitute the new version_in placeholder with the actual version
            retireSql = retireSql.indexOf("[[NEW_VERSION_IN]]") != -1 ? DataConversion.replace(retireSql, "[[NEW_VERSION_IN]]", String.valueOf(newVersionIn)) : retireSql;

            // ready() on a file-backed BufferedReader stays true until everything has been read,
            // which ends the loop.
            while (reader.ready()) {
                // A reader of any other type fails here with ClassCastException, which the general
                // handler logs and rolls back.
                String lineData = ((BufferedReader) reader).readLine();
                // Blank lines are skipped before lineNumber is incremented, so they do not shift
                // the resume positions.
                if (lineData == null || lineData.equals("")) {
                    continue;
                }

                lineNumber++;
                if (firstline == 0) {
                    // When the header yields no name[type] tokens the loop stops, and the final
                    // commit still runs and 0 is returned.
                    if (getHeaders(lineData)) {
                        firstline = 1;
                        continue;
                    } else {
                        break;
                    }
                }

                // Skip any lines that were already loaded (resume load)
                if (lineNumber <= dataLoaded + 1) {
                    continue;
                }
                // Statements are prepared only once a data line needs them, so a header-only file
                // prepares nothing. Any statements left from an earlier call are closed there
                // first.
                if (prepared == 0) {
                    prepareStatements(con, retireSql, baseTable, deleteSql, true);
                    prepared = 1;
                }

                // If the corresponding base table value is empty, we know that we shouldn't use
                // the base table - that is, just delete _ARCH table row - no need to do additional logic
                if (baseTable != null && !baseTable.equals("")) {
                    // Work before retiring the archive row
                    preDeleteWork(con, archiveTable, "");
                    // The archive row is retired before the base row is deleted, and both sit in
                    // the same uncommitted transaction, so a failure rolls back both.
                    retireArchiveRow(con, lineData, archiveTable, newVersionIn, versionOut, retireSql);
                    // Work after retiring the archive row
                    postDeleteWork(con, archiveTable, "");
                    totalDeleted++;
                    // Work before deleting the base table row
                    preDeleteWork(con, "", baseTable);
                    deleteBaseTableRow(con, lineData, baseTable);
                    // Work after deleting the base table row
                    postDeleteWork(con, "", baseTable);
                    totalDeleted++;
                } else {
                    // Work before deleting the row
                    preDeleteWork(con, "", archiveTable);
                    // With no base table the archive row itself is deleted, through the base
                    // delete statement and its SQL.
                    deleteBaseTableRow(con, lineData, archiveTable);
                    // Work after deleting the row
                    postDeleteWork(con, "", archiveTable);
                    totalDeleted++;
                }
                // Commit on 1000 records
                if (totalDeleted % 1000 == 0) {
                    // lineNumber includes the header, so lineNumber - 1 is the count of data lines
                    // done, the value a resumed run reads back as dataLoaded.
                    controller.updateStatus(lineNumber - 1);
                    // Queued statements run before the commit so that they are part of it; the
                    // status update above runs before both.
                    executeBatch();
                    con.commit();
                    // Recorded after the commit so that a later batch failure is reported relative
                    // to this point.
                    commitLine = lineNumber;
                    Categories.dataDb().info("Deleted " + archiveTable + " + " + baseTable + " rows : # " + totalDeleted + " in " + ((System.currentTimeMillis() - startTime) / 1000) + " secs");
                }
            }

            // Final commit in case anything was left over
            controller.updateStatus(lineNumber - 1);
            // Flushes whatever was queued after the last 1000-count commit.
            executeBatch();
            con.commit();

            Categories.dataDb().info("Total rows deleted from table " + archiveTable + " + " + baseTable + " : " + totalDeleted + " in " + ((System.currentTimeMillis() - startTime) / 1000) + " secs");
            return totalDeleted;
        } catch (BatchUpdateException e) {
            // Reported from commitLine, since lineNumber already points past the queued lines when
            // the batch runs.
            logBatchUpdateError(e, commitLine, archiveTable);
            rollbackTransaction(con);
            throw e;
        } catch (IOException e) {
            // Raised while reading the file; lineNumber is the last line counted.
            Categories.dataDb().error("Error occured (IOException) while  deleting line #[" + lineNumber + "] of table " + archiveTable, e);
            rollbackTransaction(con);
            throw e;
        } catch (Exception e) {
            // Covers bad data such as NumberFormatException or ParseException from setData, or a
            // ClassCastException from the reader cast, reported with the line being processed.
            logError(e, lineNumber, archiveTable);
            rollbackTransaction(con);
            throw e;
        }
    }

    /**
     * Executes the batch if batch update is turned on and if the statements are not null (some tables
     * may not have a corresponding base table)
     */
    private void executeBatch() throws SQLException {
        // In non-batch mode updateRow has already executed each statement, so there is nothing to
        // flush. Statements built in makeAndExecuteQuery and retireSearchableConProp run on their
        // own and are not part of this batch.
        if (useBatchUpdate) {
            if (retireStatment != null) {
                retireStatment.executeBatch();
            }
            if (baseDeleteStatement != null) {
                baseDeleteStatement.executeBatch();
            }
        }
    }

    private void logBatchUpdateError(BatchUpdateException e, int lineNumber, String archiveTable) {
        Categories.dataDb().error("Error occured (BatchUpdateException) while deleting table " + archiveTable, e);
        int[] updateCounts = e.getUpdateCounts();
        int numUpdateStmtsFailed = 0;
        for (int i = 0; i < updateCounts.length; i++) {
            if (updateCounts[i] == Statement.EXECUTE_FAILED) {
                numUpdateStmtsFailed++;
            }
        }
        if (numUpdateStmtsFailed == updateCounts.length) {
            // Cannot determine which update statement in the batch failed so just print the line
            Categories.dataDb().error("Delete failed at line #" + (lineNumber + 1) + "] of table " + archiveTable);
        } else {
            for (int i = 0; i < updateCounts.length; i++) {
                if (updateCounts[i] == Statement.EXECUTE_FAILED) {
                    Categories.dataDb().error("Delete failed at line #" + (lineNumber + i + 1) + "] of table " + archiveTable);
                }
            }
        }
    }

    private void logError(Exception e, int lineNumber, String archiveTable) {
        Categories.dataDb().error("Error occured (" + e.getClass().getName() + ") while  " + "deleting line #[" + lineNumber + "] of table " + archiveTable, e);
    }

    /**
     * A null connection is passed over; after a rollback the caller rethrows the original
     * exception.
     */
    private void rollbackTransaction(Connection con) throws SQLException {
        if (con != null) {
            con.rollback();
            Categories.dataDb().info("Rollback on last transaction as exception handled.");
        }
    }

    /**
     * Used when the plain retire UPDATE matched no row. It selects the archive rows for the gids
     * that still have version_out equal to versionOut, compares each stored value with value in
     * Java by exact string equality, and for each match writes newVersionIn into version_out
     * through the updatable ResultSet. Returns the number of rows changed; duplicates that match
     * are all changed.
     */
    private int retireSearchableConProp(Connection con, long conceptGid, long propertyGid, String value, long newVersionIn, long versionOut) throws SQLException {
        int numUpdated = 0;
        // Initializes the prepared statement
        if (retireSPropConPS == null) {
            String query = "SELECT archive_iid, value, version_out" +
                    " FROM dts_searchable_con_prop_arch" +
                    " WHERE concept_gid = ?" +
                    " AND property_gid = ?" +
                    " AND version_out = ?";

            Categories.dataDb().debug("Retire Searchable Con Prop SQL Query: " + query);
            // A scroll-sensitive, updatable result set is needed for updateLong and updateRow
            // below.
            retireSPropConPS = con.prepareStatement(query, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        }

        debugValueList.clear();
        int foundRecordsToUpdate = 0;
        retireSPropConPS.setLong(1, conceptGid);
        retireSPropConPS.setLong(2, propertyGid);
        retireSPropConPS.setLong(3, versionOut);
        ResultSet rs = retireSPropConPS.executeQuery();
        // Any returned row sets the flag, even when its value does not match.
        while (rs.next()) {
            foundRecordsToUpdate = 1;
            String dbValue = rs.getString(2);
            debugValueList.add(dbValue);
            if (dbValue.equals(value)) {
                // Column 3 of the select list is version_out.
                rs.updateLong(3, newVersionIn);
                rs.updateRow();
                numUpdated++;
            }
        }
        rs.close();
        if (foundRecordsToUpdate == 0) {
            Categories.dataDb().debug("No results returned for Retire Searchable Con Prop SQL Query.");
        }

        // The stored values are logged only when rows came back but none matched, to show how they
        // differ from the value sought.
        if (numUpdated == 0) {
            if (debugValueList.size() > 0) {
                Categories.dataDb().debug("No update done.");
                Categories.dataDb().debug("Value to update -> " + value);
                for (int i = 0; i < debugValueList.size(); i++) {
                    String dbValue = (String) debugValueList.get(i);
                    Categories.dataDb().debug("Value in DB -> " + dbValue);
                }
            }
        }
        return numUpdated;
    }

    private void retireArchiveRow(Connection con, String lineData, String archiveTable, long newVersionIn, long versionOut, String retireSql) throws Exception {
        // At this point, all we need to do is update the version_out
        // to new_version_in for the _arch row
        if (archiveTable.equalsIgnoreCase(DTS_SEARCHABLE_CON_PROP_ARCH)) {
            updateRow(retireStatment, lineData, archiveTable, con);
            if (!useBatchUpdate) {
                // getUpdateCount reports the executeUpdate just run by updateRow; 0 means no row
                // matched the bound fields.
                if (retireStatment.getUpdateCount() == 0) {
                    Categories.dataDb().debug("Using updatable ResultSet method to retire row: " + lineData);
                    // parseBaseTableRow leaves out the version columns, so val[0], val[1] and
                    // val[2] are the first three other columns, read as the concept gid, property
                    // gid and value.
                    String[] val = parseBaseTableRow(lineData);
                    long conceptGid = Long.parseLong(val[0]);
                    long propertyGid = Long.parseLong(val[1]);
                    String value = DataConversion.escape(val[2]);
                    int numUpdated = retireSearchableConProp(con, conceptGid, propertyGid, value, newVersionIn, versionOut);
                    if (numUpdated == 0) {
                        Categories.dataDb().warn("Unable to retire row: " + lineData);
                        Categories.dataDb().debug("conGid=[" + conceptGid + "]");
                        Categories.dataDb().debug("propGid=[" + propertyGid + "]");
                        Categories.dataDb().debug("value=[" + value + "]");
                        Categories.dataDb().debug("newVersionIn=[" + newVersionIn + "]");
                        Categories.dataDb().debug("versionOut=[" + versionOut + "]");
                    }
                } else {
                    Categories.dataDb().debug("Retired row using UPDATE SQL: " + lineData);
                }
            }
        } else if (archiveTable.equalsIgnoreCase(DTS_BIG_CON_PROP_ARCH)) {
            String connType = "";
            try {
                // When the lookup fails connType stays empty, and neither insert branch below runs
                // for this line.
                connType = SQL.getConnType(con);
            } catch (SQLException e) {
                Categories.dataDb().error("Cannot get connection type");
            }

            String[] data = parseRow(lineData);
            // parseRow returns one slot per header column, so this tests the header: only a
            // three-column file is copied.
            if (data.length == 3) {
                long concept_gid = Long.parseLong(data[0]);
                long property_gid = Long.parseLong(data[1]);
                String stringData = DataConversion.unescape(data[2]);
                // Bytes in the platform default charset; the file.encoding property, when set,
                // decides the charset below.
                byte[] b = stringData.getBytes();
                // Use the configured file encoding if one is set
                String fileEnc = System.getProperty("file.encoding", null);
                if (fileEnc != null) {
                    b = stringData.getBytes(fileEnc);
                }
                //insert the data into a temp table
                if (connType.equals("oracle")) {

                    // Oracle path: the row is inserted with an empty BLOB, and its content is then
                    // written through the BLOB locator.
                    PreparedStatement psI = con.prepareStatement("insert into TEMP_DELETED_BIG_CON_PROP values (?,?,EMPTY_BLOB())");
                    try {
                        psI.setLong(1, concept_gid);
                        psI.setLong(2, property_gid);
                        psI.executeUpdate();
                    } finally {
                        psI.close();
                    }
                    // The insert above stays in the current transaction, which deleteTable commits
                    // or rolls back.
                    con.setAutoCommit(false);
                    // The row just inserted is found by its gids and its still-empty BLOB, and its
                    // locator is taken FOR UPDATE and written through a stream.
                    PreparedStatement ps = con.prepareStatement("select value from TEMP_DELETED_BIG_CON_PROP where concept_gid = ? and property_gid = ? and DBMS_LOB.GETLENGTH(value) = 0 FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    try {
                        ps.setLong(1, concept_gid);
                        ps.setLong(2, property_gid);
                        ResultSet rs = ps.executeQuery();
                        // When no matching row with an empty BLOB is found, no bytes are written.
                        if (rs.next()) {
                            BLOB blob = ((OracleResultSet) rs).getBLOB(1);
                            OutputStream os = blob.getBinaryOutputStream(0);
                            try {
                                os.write(b, 0, b.length);
                                os.close();
                            } catch (IOException ioe) {
                                Categories.dataDb().error("Unable to write big property.", ioe);
                            }
                            rs.close();
                        }
                    } finally {
                        ps.close();
                    }

                } else if (connType.equals("sql2k") || connType.equals("cache")) {
                    PreparedStatement ps = con.prepareStatement("insert into TEMP_DELETED_BIG_CON_PROP values (?,?,?)");
                    try {
                        ps.setLong(1, concept_gid);
                        ps.setLong(2, property_gid);
                        ByteArrayInputStream inr = new ByteArrayInputStream(b);
                        ps.setBinaryStream(3, inr, b.length);
                        ps.executeUpdate();
                        inr.close();
                    } finally {
                        ps.close();
                    }
                }
            }
        } else if (archiveTable.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) {

            String[] data = parseRow(lineData);
            String selStmt = "";
            // newVersionIn is written into the SQL text, so a new statement is prepared for each
            // line.
            String updateStmt = "update " + archiveTable + " set " + VERSION_OUT_COLUMN + " = " + String.valueOf(newVersionIn);

            String[] vals = null;
            if (data.length == 9) {
                vals = new String[data.length - 1];
                for (int i = 0; i < vals.length; i++) {
                    vals[i] = data[i];
                }
            }
            if (vals != null) {
                makeAndExecuteQuery(con, updateStmt, selStmt, cols, coltypes, vals);
            }

        } else {
            // Every other archive table goes through the prepared retire statement, bound field by
            // field in header order.
            updateRow(retireStatment, lineData, archiveTable, con);
        }
    }

    /**
     * Deletes the base row matching a data line. DTS_BIG_CONCEPT_PROPERTY takes no action here,
     * and DTS_ROLE_TYPE with schema 3.2 builds its own delete.
     */
    private void deleteBaseTableRow(Connection con, String lineData, String baseTable) throws Exception {
        if (!baseTable.equalsIgnoreCase(DTS_BIG_CONCEPT_PROPERTY)) {
            if (baseTable.equalsIgnoreCase("DTS_ROLE_TYPE") && DbContentMgr.SCHEMA_VERSION.equals("3.2")) {
                // Version columns are removed first, so the nine-value check counts only the other
                // columns; the first eight form the WHERE clause.
                String[] vals = parseBaseTableRow(lineData);
                String selStmt = "delete from " + baseTable + " ";
                String arg = "";
                String[] nvals = null;
                if (vals.length == 9) {
                    nvals = new String[vals.length - 1];
                    for (int i = 0; i < nvals.length; i++) {
                        nvals[i] = vals[i];
                    }
                }
                if (nvals != null) {
                    makeAndExecuteQuery(con, selStmt, arg, cols, coltypes, nvals);
                }
            } else {
                // The base delete statement is bound with every field of the line, including any
                // version columns, in header order.
                updateRow(baseDeleteStatement, lineData, baseTable, con);
            }
        }
    }

    /**
     * Binds every field of the line to parameters 1..n with its header type. A field of
     * "<<[NULL]>>", or a slot left null because the line had fewer fields than the header, is
     * bound as SQL NULL. The statement's placeholders must therefore match the header's columns in
     * count and order. The statement is then queued in batch mode or executed at once.
     */
    private void updateRow(PreparedStatement ps, String row, String table, Connection con) throws SQLException, Exception {
        String[] values = parseRow(row);
        for (int i = 0; i < values.length; i++) {
            // Set each value on the PreparedStatement using the
            // column type taken from the header
            String columnName = (String) headerVec.elementAt(i);
            String ctype = (String) headerMap.get(columnName);
            if (values[i] != null && !values[i].equals("<<[NULL]>>")) {
                setData(ps, ctype, i + 1, values[i]);
            } else {
                setData(ps, ctype, i + 1, null);
            }
        }
        if (useBatchUpdate) {
            ps.addBatch();
        } else {
            ps.executeUpdate();
        }
    }

    /**
     * Builds "stmt where col = ? and ..." from the values, using "col IS NULL" where a value is
     * null or the "<<[NULL]>>" token, appends extendS, and binds only the non-null values.
     * Example: values {"5", "<<[NULL]>>", "x"} give "a = ?  and b IS NULL  and c = ?" with 5 bound
     * to parameter 1 and x to parameter 2. It always runs immediately, whatever useBatchUpdate
     * says.
     */
    private void makeAndExecuteQuery(Connection con, String stmt, String extendS, String[] columnNames, String[] columnTypes, String[] vals) throws SQLException {
        String query = "";
        query = stmt + " where ";

        for (int i = 0; i < vals.length; i++) {
            if (vals[i] != null && !vals[i].equals("<<[NULL]>>")) {
                query = query + columnNames[i] + " = ? ";
            } else {
                query = query + columnNames[i] + " IS NULL ";
            }
            if (i < vals.length - 1) {
                query += " and ";
            }
        }

        query = query + extendS;

        Categories.dataDb().debug("Executing: [" + query + "]");

        PreparedStatement stmnt = con.prepareStatement(query);
        try {
            // Counts placeholders separately from i because NULL columns add none.
            int seq = 1;
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] != null && !vals[i].equals("<<[NULL]>>")) {
                    // Turns any casing of "string" into lowercase, since setData compares type
                    // names exactly; other types pass through unchanged.
                    String ctype = columnTypes[i].equalsIgnoreCase("string") ? "string" : columnTypes[i];
                    setData(stmnt, ctype, seq++, vals[i]);
                }
            }
            stmnt.executeUpdate();
        } catch (ParseException e) {
            SQLException se = new SQLException("Unable to parse value: " + e.getMessage());
            se.initCause(e);
            throw se;
        } finally {
            stmnt.close();
        }
    }

    /**
     * Initialize the headers from the header row; baseHeaderVec holds the
     * columns without version_in/version_out
     */
    private boolean getHeaders(String row) throws Exception {
        // parseHeader replaces any earlier header state, so this must run on the header line and
        // no other.
        parseHeader(row);

        // Check to see if there was no header information for this table
        if (headerVec.size() == 0) {
            Categories.dataDb().error("No header information present in the data file!. Cannot delete without headers.");
            return false;
        }

        // Get the headers w/o version_in/version_out
        baseHeaderVec = new Vector();
        for (int i = 0; i < headerVec.size(); i++) {
            String columnName = (String) headerVec.elementAt(i);
            if (columnName.equalsIgnoreCase(VERSION_IN_COLUMN) || columnName.equalsIgnoreCase(VERSION_OUT_COLUMN)) {
                continue;
            }
            baseHeaderVec.addElement(columnName);
        }
        return true;
    }

    /**
     * Doubles each single quote for use in an SQL literal, e.g. it's becomes it''s.
     */
    private String replaceChars(String value) {
        return XmlUtilities.replace(value, '\'', "''");
    }

    /**
     * Binds val as parameter seq by the header type name, matched exactly in lowercase; null binds
     * SQL NULL of the matching JDBC type. Any unlisted type is bound as the bytes of the unescaped
     * value, or as NULL BINARY.
     */
    protected void setData(PreparedStatement ps, String ctype, int seq, String val) throws SQLException, ParseException {
        if (ctype.equals("number")) {
            if (val == null) {
                ps.setNull(seq, Types.NUMERIC);
            } else {
                // Text that is not a whole number throws NumberFormatException here.
                ps.setLong(seq, new Long(val).longValue());
            }
        } else if (ctype.equals("double")) {
            if (val == null) {
                ps.setNull(seq, Types.DOUBLE);
            } else {
                ps.setDouble(seq, new Double(val).doubleValue());
            }
        } else if (ctype.equals("string")) {
            if (val == null) {
                ps.setNull(seq, Types.VARCHAR);
            } else {
                // Only string and unlisted types pass through DataConversion.unescape; clob and
                // blob bind the raw text.
                ps.setString(seq, DataConversion.unescape(val));
            }
        } else if (ctype.equals("date")) {
            Date d = null;
            if (val == null) {
                ps.setNull(seq, Types.DATE);
            } else {
                // Uses the pattern yyyy-MM-dd HH:mm:ss.S from sdf; text in another form throws
                // ParseException.
                d = sdf.parse(val);
                ps.setDate(seq, new java.sql.Date(d.getTime()));
            }
        } else if (ctype.equals("clob")) {
            if (val == null) {
                ps.setNull(seq, Types.CLOB);
            } else {
                // Bound as the bytes of the raw text in the platform default charset, not as a
                // character stream.
                ps.setBytes(seq, val.getBytes());
            }
        } else if (ctype.equals("blob")) {
            if (val == null) {
                ps.setNull(seq, Types.BLOB);
            } else {
                ps.setBytes(seq, val.getBytes());
            }
        } else if (ctype.equals("timestamp")) {
            Date d = null;
            if (val == null) {
                ps.setNull(seq, Types.TIMESTAMP);
            } else {
                d = sdf.parse(val);
                ps.setTimestamp(seq, new Timestamp(d.getTime()));
            }
        } else {
            if (val == null) {
                ps.setNull(seq, Types.BINARY);
            } else {
                ps.setBytes(seq, DataConversion.unescape(val).getBytes());
            }
        }
    }

    /**
     * Override for specific handlers to do work before row has been deleted
     */
    protected void preDeleteWork(Connection con, String arch, String base) throws Exception {
    }

    /**
     * Override for specific handlers to do work after row has been deleted
     */
    protected void postDeleteWork(Connection con, String arch, String base) throws Exception {
    }

    /**
     * Asks SQL.getConnType once per instance and then returns the cached answer.
     */
    private String getConnType(Connection con) throws Exception {
        if (CON_TYPE == null) {
            CON_TYPE = SQL.getConnType(con);
        }
        return CON_TYPE;
    }

    /**
     * Splits the header on the delimiter; each token name[type] gives a name up to the first "["
     * and a type from after it up to, but not including, the last character. Example:
     * "concept_gid[number]" gives concept_gid and number. Tokens without "[" are dropped, and
     * earlier header state is cleared first.
     */
    protected void parseHeader(String row) throws Exception {
        StringTokenizer val = new StringTokenizer(row, delimiter);
        headerMap.clear();
        headerVec.removeAllElements();
        Categories.dataDb().debug("Retreiving Table Header Information :");
        for (; val.hasMoreTokens(); ) {
            String valItem = val.nextToken();
            int lbracket = valItem.indexOf("[");
            if (lbracket != -1) {
                String headerName = valItem.substring(0, lbracket);
                // Assumes each token ends with "]"; whatever its last character is, it is dropped.
                String headerType = valItem.substring(lbracket + 1, valItem.length() - 1);
                headerMap.put(headerName, headerType);
                headerVec.addElement(headerName);
                Categories.dataDb().debug("Found header - " + headerName + " with type " + headerType);
            }
        }
        // cols and coltypes are rebuilt so makeAndExecuteQuery sees the same order as headerVec.
        int i = headerVec.size();
        cols = new String[i];
        coltypes = new String[i];
        for (int k = 0; k < i; k++) {
            String header = (String) headerVec.elementAt(k);
            cols[k] = header;
            String headerType = (String) headerMap.get(header);
            coltypes[k] = headerType;
        }
    }

    /**
     * Returns one slot per header column, filled with tokens in order; missing trailing fields
     * stay null. StringTokenizer skips empty tokens, so an empty field between two delimiters is
     * not seen and the fields after it move one place left. More tokens than header columns throw
     * ArrayIndexOutOfBoundsException.
     */
    protected String[] parseRow(String row) throws Exception {
        String[] rowVec = new String[headerVec.size()];
        StringTokenizer val = new StringTokenizer(row, delimiter);
        int i = 0;
        for (; val.hasMoreTokens();) {
            String valItem = val.nextToken();
            rowVec[i++] = valItem;
        }
        return rowVec;
    }

    /**
     * Walks the header alongside the tokens and drops those at version_in or version_out
     * positions. Example: header a, version_in, version_out, b with line "1 3 4 2" gives {"1",
     * "2"}.
     */
    protected String[] parseBaseTableRow(String row) throws Exception {
        String[] rowVec = new String[baseHeaderVec.size()];
        StringTokenizer val = new StringTokenizer(row, delimiter);
        int i = 0;
        int index = 0;
        for (; val.hasMoreTokens();) {
            String valItem = val.nextToken();
            String columnName = (String) headerVec.elementAt(index++);
            if (columnName.equalsIgnoreCase(VERSION_IN_COLUMN) || columnName.equalsIgnoreCase(VERSION_OUT_COLUMN)) {
                continue;
            }
            rowVec[i++] = valItem;
        }
        return rowVec;
    }

    /**
     * Closes statements left from an earlier call before preparing new ones. Null or empty SQL
     * leaves the matching field null, which executeBatch allows for.
     */
    private void prepareStatements(Connection con, String retireStmt, String baseTable, String baseTableStmt, boolean hard) throws SQLException {
        if (retireStatment != null) {
            retireStatment.close();
            retireStatment = null;
        }
        if (baseDeleteStatement != null) {
            baseDeleteStatement.close();
            baseDeleteStatement = null;
        }
        if (retireStmt != null && !retireStmt.equals("")) {
            retireStatment = con.prepareStatement(retireStmt);
        }
        if (baseTableStmt != null && !baseTableStmt.equals("")) {
            baseDeleteStatement = con.prepareStatement(baseTableStmt);
        }
    }

    /**
     * Returns the uppercased tokens after the first WHERE, leaving out AND, "?" and "="; e.g.
     * "delete from t where a = ? and b = ?" gives [A, B]. Without WHERE, indexOf gives -1, so
     * reading starts at index 4 of the statement.
     */
    private List getFieldsFromStatement(String stmt) {
        List fields = new ArrayList();
        String str = stmt.toUpperCase();
        str = str.substring(str.indexOf("WHERE") + 5, str.length());
        StringTokenizer tok = new StringTokenizer(str);
        while (tok.hasMoreTokens()) {
            String cur = tok.nextToken();
            if (!cur.equalsIgnoreCase("AND") && !cur.equalsIgnoreCase("?") && !cur.equalsIgnoreCase("=")) {
                fields.add(cur.trim());
            }
        }
        return fields;
    }

    /**
     * Closes the three prepared statements; meant to run once this instance has no more
     * deleteTable calls to make.
     */
    public void cleanup() throws SQLException, IOException {
        if (retireStatment != null) {
            retireStatment.close();
        }
        if (baseDeleteStatement != null) {
            baseDeleteStatement.close();
        }
        if (retireSPropConPS != null) {
            retireSPropConPS.close();
        }
    }

    /**
     * Opens a connection with fixed settings, sets up a tab-delimited deleter on a file named
     * after the table, then closes the reader and connection.
     */
    public static void main(String[] args) {
        try {
            String user = "dts30";
            String password = "<password>";
            String host = "localhost";
            int port = 1521;
            String DBName = "ORCL";
            String test = "DTS_INDEXABLE_CON_PROP_ARCHIVE";
            String stmt = "insert into " + test + " values (?,?,?,?,?,?,?)";

            Connection con = SQL.getConnection(user, password, host, port, DBName);
            if (con != null) {
                // Auto-commit is off so that the commits and rollbacks in deleteTable decide what
                // is kept.
                con.setAutoCommit(false);
                BufferedReader reader = new BufferedReader(new FileReader(test + ".txt"));
                TableDeleter th = new TableDeleter();
                th.initLogger();
                th.setReader(reader);
                th.setDelimiter("\t");
                reader.close();
                con.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Finished importing table.");
    }
    /**
     * Loads the default logging setup through the shared loader.
     */
    public void initLogger() {
        logCfgLoader().loadDefault();
    }
    /**
     * Creates the static loader on first use with "dbloadlog.xml" and this class, then returns the
     * same one on every later call.
     */
    protected LogConfigLoader logCfgLoader() {
        if (logConfig != null) return logConfig;
        // handlerClass is looked up by name once and cached in the static field.
        logConfig = new LogConfigLoader("dbloadlog.xml", handlerClass != null? handlerClass : (handlerClass = loadClass("com.eltelor.dts.db.admin.data.handler.TableDeleter")));
        return logConfig;
    }
    static Class handlerClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping the original as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
