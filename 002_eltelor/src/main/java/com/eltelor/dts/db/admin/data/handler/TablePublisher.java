/*
 * Exports a table's rows as delimited text through the writer and formatter inherited from
 * TableExporter. For archived tables it also writes each row back into the database with archive
 * bookkeeping. publishTable is the entry point: it stores the base-table bean and namespace id,
 * resets the shared row counter and start time, runs the query, and hands the ResultSet to
 * publishFullNew for full or new content or to publishRetire for retired content. Both publishers
 * read rows with getColData, rewrite them with replaceVar, bind values back with setData, and
 * commit every TRANSACTION_COMMIT_SIZE rows. cleanup closes the insert statement once publishing
 * is done.
 */
package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.HashMap;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

public class TablePublisher extends TableExporter
{

    // = = = = = = = = = = = = = = = = = = = = = = = = = = =
    //  P R O P E R T I E S
    // = = = = = = = = = = = = = = = = = = = = = = = = = = =

	public static int FULL_CONTENT = 0;
	public static int NEW_CONTENT = 1;
	public static int RETIRED_CONTENT = 2;
    
    /**
     * Insert into the table being published, with the data columns followed by archive_iid,
     * version_in and version_out. Each prepareStatements call closes and replaces it, and cleanup
     * closes it.
     */
    private PreparedStatement insertStmt= null;
	/**
	 * A commit happens whenever publishedRows reaches a multiple of this, e.g. after rows 2500 and
	 * 5000, plus one final commit at the end of each publish method.
	 */
	private static int TRANSACTION_COMMIT_SIZE = 2500;
    /**
     * Static, so one counter is shared by every TablePublisher. publishTable zeroes it, and it
     * keeps growing across the repeated passes of a looping full publish, so the value returned by
     * the last pass is the total.
     */
    static long publishedRows = 0;

    /**
     * Start time in milliseconds, set by publishTable and used for the elapsed-seconds progress
     * logs.
     */
    private long beg = 0;
    /**
     * Table names whose full publish runs the query once instead of looping. init fills it, and
     * the lookup is an exact-case containsKey, unlike the case-insensitive name checks elsewhere.
     */
    private HashMap baseWithNoArchiveMap = new HashMap();
	
    private String DTS_AUTHORITY_TABLE_STR = "DTS_AUTHORITY";
    private String DTS_NAMESPACE_TABLE_STR = "DTS_NAMESPACE";
    private String DTS_VERSION_TABLE_STR = "DTS_VERSION";
    private String DTS_CONTENT_LICENSE_TABLE_STR = "CONTENT_LICENSE";
    private String DTS_DIRECT_SUPS_PLUS_TABLE_STR = "DIRECT_SUPS_PLUS";
    private String DTS_NS1_TABLE_STR = "NS1";
    private String DTS_SEARCH_INDEX_TABLE_STR = "SEARCH_INDEX";
    private String DTS_SEARCH_INDEX_SPEC_TABLE_STR = "SEARCH_INDEX_SPEC";
    private String DTS_NAMESPACE_LINKAGE_TABLE_STR = "DTS_NAMESPACE_LINKAGE";
    private String DTS_NAMESPACE_ITEM_SEQUENCE_STR = "DTS_NAMESPACE_ITEM_SEQUENCE";
    private String DTS_NAMESPACE_ITEM_SEQ_STR = "DTS_NAMESPACE_ITEM_SEQ";

    /**
     * This table gets the Oracle BLOB follow-up write, has batching turned off, and uses a fixed
     * three-column header when retired.
     */
    private String DTS_BIG_CON_PROP_ARCH = "DTS_BIG_CON_PROP_ARCH";
    
	/**
	 * Modes for publishFullNew's headonly argument: header only returns before reading rows, data
	 * only skips the header, and header and data does both.
	 */
	private int PRINT_HEADER_ONLY = 0;
	private int PRINT_DATA_ONLY = 1;
	private int PRINT_HEADER_AND_DATA = 2;
	private int NUMBER_OF_COMMITS_PER_QUERY = 5;

    // reference to the DTS-admin base table bean
    private DTSBaseTable baseTableRef = null;

    // namespace id which is getting published
    private int namespaceId = -1;

    // configuration parameter to use batch-update or not
    private boolean useBatchUpdate = true;

    /**
     * init runs here so the no-archive table map is ready before the first publishTable call.
     */
    public TablePublisher()
    {
        super();    // TableExporter
        
        init();
    }
    
    
    
    //==========================
    // Cleanup
    //==========================
    public void cleanup() throws IOException
	{
	        
		// SQL errors while closing are logged rather than propagated.
		try
		{
			if( insertStmt != null )
				insertStmt.close();
		}
		catch (SQLException e)
		{
			Categories.dataDb().error
				("Problem cleaning up TablePublisher (closing statements) - " + e.getMessage());
		}			 
    }    

	/**
	 * Returns the count reported by the last publish call, which is the shared publishedRows
	 * total. Statements and ResultSets are closed here after the publisher returns, not inside the
	 * publish methods.
	 */
	public long publishTable(Connection conn, String tableName, String archiveName, String query, long versionIn, long versionOut, int contentType, DTSBaseTable baseTableRef, int namespaceId) throws SQLException, IOException, Exception
	{
		long pubRows = 0;
        
	    this.baseTableRef = baseTableRef;
	    this.namespaceId = namespaceId;

        // Connection type string; only "oracle" turns on the oversized BLOB handling in
        // publishFullNew.
        String dbType = SQL.getConnType(conn);
        publishedRows = 0;
        beg = System.currentTimeMillis();

        // no way to do the bulk-insert for this particular table
        useBatchUpdate = this.canUseBatchUpdate(tableName);
        
		boolean archived = false;

		// The table counts as archived when a non-empty archive name differs from the table name
		// ignoring case. For example, table X with archive X_ARCH is archived, while X with x, or
		// with an empty archive name, is not.
		if(!tableName.equalsIgnoreCase(archiveName)
			&& !archiveName.equals(""))
		{
			archived = true;
		}

		if (contentType == FULL_CONTENT)
		{
            // no archive data for this table
            if (baseWithNoArchiveMap.containsKey(tableName))
            {
                // Tables in the no-archive map are read in one forward-only pass and always
                // published with header and data.
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(query);
                Categories.dataDb().debug
                    ("\tpublish statement (full) - " + query);
                if (rs != null)
                {
                    pubRows = publishFullNew(rs, tableName, archiveName, conn, versionIn, versionOut, archived, contentType, PRINT_HEADER_AND_DATA, dbType);
                    rs.close();
                }
                st.close();
            }
            else
            {
	            // The query is executed again on every pass, each non-empty run is published, and
	            // the loop ends only when a run comes back empty. The header is sent on the first
	            // run only, so the output has one header followed by the data from all runs.
	            boolean hasmoredata = true;
	            boolean hasSentheader = false;
	            
			    while(hasmoredata)
			    {
				    // A scrollable ResultSet is needed because isResultSetEmpty steps forward one
				    // row and then back with previous().
				    Statement st = conn.createStatement(java.sql.ResultSet.TYPE_SCROLL_SENSITIVE, java.sql.ResultSet.CONCUR_UPDATABLE);
				    ResultSet rs = st.executeQuery(query);
				    Categories.dataDb().debug
					    ("\tPublish statement for this table - \n\t" + query);			       
        	       
				    if(rs != null)
				    {
					    if(! isResultSetEmpty(rs, tableName, query))
					    {
						    Categories.dataDb().debug
						    ("ResultSet for table[" + tableName + "] has more data to process..");
        				   
						    boolean printheader = !hasSentheader;
						    if(printheader)
						    {
							    // float out header data first
							    pubRows = publishFullNew(rs, tableName, archiveName, conn, versionIn, versionOut, archived, contentType, PRINT_HEADER_AND_DATA, dbType);
							
							    hasSentheader = true;
						    }
						    else
						    {
    					    
							    pubRows = publishFullNew(rs, tableName, archiveName, conn, versionIn, versionOut, archived, contentType, PRINT_DATA_ONLY, dbType);
						    }
					    }
					    else
					    {
						    Categories.dataDb().debug
						    ("ResultSet for table[" + tableName + "] has no more data to process!");
        				   
						    // in case of no ResultSet, we use the metaData
						    // of this ResultSet to print out the header
						    if(!hasSentheader)
						    {
							    // With no rows, the header still comes from the ResultSet
							    // metadata, so an empty first run yields a header-only output. Its
							    // returned 0 is ignored, so pubRows keeps the value from any
							    // earlier pass.
							    publishFullNew(rs, tableName, archiveName, conn, versionIn, versionOut, archived, contentType, PRINT_HEADER_ONLY, dbType);
							    hasSentheader = true;
						    }

						    // no need to execute the query again..
						    hasmoredata = false;
					    }
					    rs.close();
				    }
				    st.close();        			   
			    }
            }
		}
		else if (contentType == NEW_CONTENT)
		{
		    // New content is read in a single pass with header and data.
		    Statement st = conn.createStatement();
		    ResultSet rs = st.executeQuery(query);
		    Categories.dataDb().debug
            ("\tpublish statement (new) - " + query);
		    if(rs != null) 
		    {
				pubRows = publishFullNew(rs, tableName, archiveName, conn, versionIn, versionOut, archived, contentType, PRINT_HEADER_AND_DATA, dbType);
	            rs.close();
		    }
		    st.close();
		}
		else if (contentType == RETIRED_CONTENT)
		{    
		    // Retired content goes to publishRetire, which always prints its own header.
		    Statement st = conn.createStatement();
		    ResultSet rs = st.executeQuery(query);
		    Categories.dataDb().debug
            ("\tpublish statement (del) - " + query);
		    if(rs != null)
		    {
				pubRows = publishRetire(rs, tableName, archiveName, conn, versionIn, versionOut, archived);
	            rs.close();
		    }
		    st.close();
		}
        
		return pubRows;
	}
	
	/**
	 * Writes the header and/or rows for one ResultSet according to headonly, and returns the
	 * shared publishedRows total (0 in header-only mode). For archived tables, each row is first
	 * inserted with a new archive id and the version range, and the archive table's
	 * cur_archive_iid is set on the matching row, before the row is written out.
	 */
	protected long publishFullNew(ResultSet rs, String tableName, String archiveName, Connection conn,
		long versionIn, long versionOut, boolean archived, int contentType, int headonly, String dbType) throws SQLException, IOException, Exception
	{

		// Extra leading output columns: 3 (ARCHIVE_IID, VERSION_IN, VERSION_OUT) for archived full
		// content, 1 (ARCHIVE_IID) for archived new content, 0 otherwise.
		int archiveColCount = 0;
		if(archived)
		{
			if (contentType == FULL_CONTENT)
				archiveColCount = 3;
			else if (contentType == NEW_CONTENT)
				archiveColCount = 1;
		}

		ResultSetMetaData rsMeta = rs.getMetaData();
		int columnCount = rsMeta.getColumnCount();
		String[] metaCols = new String[columnCount];
		int[] sqlTypes = new int[columnCount];
        // metaCols and sqlTypes describe only the query columns and drive reading and binding.
        // headerCols and headerTypes put the archive columns in front for the printed header.
        String[] headerCols = new String[columnCount+archiveColCount];
        int[] headerTypes = new int[columnCount+archiveColCount];

        // Process columns metadata
		int k=0;
        if(archived)
        {
    		headerCols[k] = "ARCHIVE_IID";
    		headerTypes[k] = Types.NUMERIC;
    		if (contentType == FULL_CONTENT)
    		{
                headerCols[k+1] = "VERSION_IN";
                headerTypes[k+1] = Types.NUMERIC;
    		    headerCols[k+2] = "VERSION_OUT";
                headerTypes[k+2] = Types.NUMERIC;
    		}
			if (contentType == FULL_CONTENT)
			{
				// Header slots start after the three archive columns: slot i holds query column
				// i-2 and metaCols index i-3. With 4 query columns, i runs 3..6, reading columns
				// 1..4 into metaCols[0..3] and headerCols[3..6].
				int m = k + 3;
				for (int i=m; i<columnCount + archiveColCount; i++)
				{
					String s = rsMeta.getColumnName(i-2);
					int t = rsMeta.getColumnType(i-2);
					metaCols[i-3] = s;
					sqlTypes[i-3] = t;
					if (i < (columnCount + archiveColCount))
					{
						headerCols[i] = s;
						headerTypes[i] = t;
					}
				}
			}
			else if (contentType == NEW_CONTENT)
			{
				// Only ARCHIVE_IID precedes the data here, so query column i lands in
				// headerCols[i] and metaCols[i-1].
				for (int i=k+1; i<=columnCount; i++)
				{
						String s = rsMeta.getColumnName(i);
						int t = rsMeta.getColumnType(i);
						metaCols[i-1] = s;
						sqlTypes[i-1] = t;
						headerCols[i] = s;
						headerTypes[i] = t;
				}
			}
        }
        else
        {
            // Without archiving, the header is exactly the query columns.
            for (int i=1; i<=columnCount; i++) {
                String s = rsMeta.getColumnName(i);
                int t = rsMeta.getColumnType(i);
                metaCols[i-1] = s;
                sqlTypes[i-1] = t;
                
                headerCols[i-1] = s;
                headerTypes[i-1] = t;
            }
        }
        
        if (headonly == PRINT_HEADER_ONLY || headonly == PRINT_HEADER_AND_DATA)
        {
            printHeader(headerCols, headerTypes);
            writer.write(DataConversion.LINE_SEPERATOR);
            writer.flush();
        }
        if(headonly == PRINT_HEADER_ONLY)
		{
			return 0;
		}
        
        // The insert statement is prepared only for archived publishing, since only that path
        // binds and executes it.
        if (archived)
        {
            prepareStatements(conn, tableName, archiveName, metaCols);
        }
        
		long rowid = 0;
    	
		// data - after processing archive statement
		int bufferSize = 25000;
		StringBuffer sb = new StringBuffer(bufferSize);
    	// colIndex restarts at 1 for every row because the same insert statement is rebound each
    	// time.
    	while(rs.next())
    	{
			int colIndex = 1;
            
            // get the data
    	    String[] rowData = getColData(rs, columnCount, sqlTypes);

            // replaceVar runs before archiving, so the database writes and the text output both
            // use the replaced values.
            replaceVar(rowData, tableName);

    	    // for archived stuff, need to update archives before we write
    	    // data out to the archive files
    	    if(archived)
    	    {
        	    // use this " rowid " to update the archive table
        	    rowid = baseTableRef.getGlobalUniqueInstanceIdentifier(namespaceId, tableName);
                
                boolean foundblob = false;
            	// Binding order matches getInsertStatement's column list: data columns at 1..n,
            	// then archive id, versionIn and versionOut at n+1..n+3. With 4 data columns these
            	// take positions 5, 6 and 7.
            	for(int m=0; m < rowData.length; m++)
            	{
                    // check for BLOB oracle data
                    if( rowData[m] != null && !rowData[m].equals("<<[NULL]>>") &&
                        sqlTypes[m] == Types.BLOB &&
                        rowData[m].length() > 4000 &&
                        dbType.equals("oracle") )
                    {
                        // Oracle BLOB values longer than 4000 characters get an empty LOB
                        // placeholder in the insert. updateRowBlob fills it afterwards, but only
                        // for DTS_BIG_CON_PROP_ARCH.
                        foundblob = true;
                        
                        // handle special blob with oracle
                        insertStmt.setBlob(colIndex, BLOB.empty_lob());
                    }
                    else
                        setData(insertStmt, sqlTypes[m], colIndex, rowData[m]);
        	            
                    // handle next column
                    colIndex++;
            	}
        	
                // write out the archive data
                // (set the current uniqueId for these tables)
                setData( insertStmt, Types.NUMERIC, colIndex++, String.valueOf(rowid) );
                setData( insertStmt, Types.NUMERIC, colIndex++, String.valueOf(versionIn) );
                setData( insertStmt, Types.NUMERIC, colIndex++, String.valueOf(versionOut) );

                // execute the statement for this one row of data
                insertStmt.executeUpdate();
                // The LOB content is written only after executeUpdate, because updateRowBlob locks
                // and fills the row that this insert created.
                if (foundblob)
                {
                    this.updateRowBlob(tableName, rowData, conn);
                }
                
                // The archive row is found by matching every data column through
                // makeAndExecuteQuery, and cur_archive_iid is set to the new archive id on every
                // row that matches.
                String archqs = "update " + archiveName + " set cur_archive_iid = " + String.valueOf(rowid);
                makeAndExecuteQuery(conn,archqs, "", metaCols, sqlTypes, rowData);
    	    }
    	
    	    // format the data
            for(int k2=0; k2 < rowData.length; k2++){
                // Escaping happens only after the database writes, which use the values as read
                // and replaced.
                rowData[k2] = DataConversion.escape(rowData[k2]);
            }
            
            if(archived){
                // For archived rows, the archive id (and, for full content, the version range)
                // leads each line, matching the header layout built above.
                sb.append(String.valueOf(rowid) + ef.getDelimiter());
                if (contentType == FULL_CONTENT)
                {
                    sb.append(String.valueOf(versionIn) + ef.getDelimiter());
                    sb.append(String.valueOf(versionOut) + ef.getDelimiter());
                }
            }
            
            sb.append(ef.getFormattedOutput(rowData, null));
            sb.append(DataConversion.LINE_SEPERATOR); 
    	    
            // write it out
            if(sb.length() > bufferSize){
                writer.write(sb.toString());
                sb.setLength(0);
                writer.flush();
            }
            
    	    publishedRows++;
    	    if(publishedRows % TRANSACTION_COMMIT_SIZE == 0)
		    {
                conn.commit();
                Categories.dataDb().info
                ("Published [" + tableName + "] rows : # " + publishedRows + " in " + ( ((System.currentTimeMillis() - beg) / 1000) )  + " secs");
		    }
    	}

        // The final commit covers the rows since the last multiple of 2500; the rest of the buffer
        // is written after it.
        conn.commit();
        Categories.dataDb().info
        ("Published [" + tableName + "] rows : # " + publishedRows + " in " + ( ((System.currentTimeMillis() - beg) / 1000) )  + " secs");
        writer.write(sb.toString());
        sb.setLength(0);
        writer.flush();

	    return publishedRows;
	}


    /**
     * Streams the full value of a DTS_BIG_CON_PROP_ARCH row into the LOB placeholder inserted by
     * publishFullNew; other tables are ignored. It takes concept_property_iid from row[0] and the
     * value from row[3].
     */
    private void updateRowBlob
        (
            String tableName,
            String[] row,
            Connection con)
        throws SQLException, Exception
    {
        PreparedStatement selectStmt = null;

        // handle special update for BLOBs
        if (tableName.equalsIgnoreCase(DTS_BIG_CON_PROP_ARCH))
        {
            String value = row[3];
            if (value == null)
                return;
            // The value is unescaped and encoded with the file.encoding charset, the same as
            // setData's BLOB path, so long and short values are stored with the same encoding.
            value = DataConversion.unescape(value);

            // get the data
            byte[] bytes = value.getBytes(System.getProperty("file.encoding"));

            // Autocommit is turned off so the row lock from SELECT ... FOR UPDATE lasts through
            // the LOB write; the commit comes later from publishFullNew.
            con.setAutoCommit(false);
            
            // intiate the blob
            String selectQry = 
                "select value from "+DTS_BIG_CON_PROP_ARCH+
                " where concept_property_iid = ? "+
                " FOR UPDATE";
            
            selectStmt = con.prepareStatement
                (selectQry, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            try
            {
                selectStmt.setLong(1, new Long(row[0]));
                ResultSet rs = selectStmt.executeQuery();
                if(rs.next())
                {
                    // get the lob locator
                    oracle.sql.BLOB lob =
                        ((OracleResultSet) rs).getBLOB(1);
        
                    // The stream writes from the start of the empty LOB, and closing it completes
                    // the write. Write errors are logged, not thrown.
                    OutputStream os = lob.getBinaryOutputStream(0);
            
                    try
                    {
                        os.write(bytes,0,bytes.length);
                        os.close();
            			}
                    catch(IOException e)
                    {
                        Categories.dataDb().error
                            ("Unable to write big property.",e);									
                    }
                    
                    rs.close();
                }
            }
            finally
            {
                // The select statement is closed even if the query fails; the ResultSet is closed
                // only when a row was found.
                selectStmt.close();
            }
        }
    }


    // returns false indicates that this table will not use the batch-execution 
    private boolean canUseBatchUpdate(String tableName)
    {
        // Returns false only for DTS_BIG_CON_PROP_ARCH. updateRowBlob selects the newly inserted
        // row right after executeUpdate, and Oracle update batching could still be holding that
        // insert on the client.
        if (tableName.equalsIgnoreCase(DTS_BIG_CON_PROP_ARCH))
        {
            Categories.dataDb().info("Batch execution is not used for "+
                                     tableName+
                                     " as per internal configuration.");
            return false;
        }
        return true;
    }



    /**
     * Fixed header names and types that replace the metadata header in publishRetire; the data
     * rows are then cut to the same column count.
     */
    protected static final class PredefinedHeader
    {
        final String[] headerName;
        final int[] headerType;
        public PredefinedHeader(String[] hn, int[] ht)
        {
            this.headerName = hn;
            this.headerType = ht;
        }
    }

    /**
     * Returns a header only for DTS_BIG_CON_PROP_ARCH and null for every other table, which keeps
     * the metadata header.
     */
    private PredefinedHeader getPredefinedHeader(String tableName)
    {
        PredefinedHeader sh = null;
        if( tableName.equalsIgnoreCase(DTS_BIG_CON_PROP_ARCH) )
        {
            sh = new PredefinedHeader
                (new String[] {"CONCEPT_GID", "PROPERTY_GID", "VALUE"},
                 new int[]    {Types.NUMERIC, Types.NUMERIC, Types.BLOB});
        }
        return sh;
    }


	/**
	 * Writes retired rows under their metadata or predefined header. When archived, it also closes
	 * each matching row's version range in the table itself. Returns the shared publishedRows
	 * total.
	 */
	protected long publishRetire(ResultSet rs, String tableName, String archiveName, Connection conn,
		long versionIn, long versionOut, boolean archived) throws Exception
	{
	    ResultSetMetaData rsMeta = rs.getMetaData();
	    int columnCount = rsMeta.getColumnCount();
	    String[] metaCols = new String[columnCount];
	    int[] sqlTypes = new int[columnCount];
        for (int i=1; i<=columnCount; i++) {
            String s = rsMeta.getColumnName(i);
            int t = rsMeta.getColumnType(i);
            metaCols[i-1] = s;
            sqlTypes[i-1] = t;
        }
    
        //  At this time, for some tables, we want to print predefined header.
        //  Also, for some tables, we also do not want to print the entire
        //  data stored in the table.
        PredefinedHeader predefinedHeader = getPredefinedHeader(tableName);
        if( predefinedHeader != null )
        {
            Categories.dataDb().info("Publishing predefined header..");
            
            printHeader(predefinedHeader.headerName,
                        predefinedHeader.headerType);
        }
        else
        {
            printHeader(metaCols, sqlTypes);            
        }
        
		writer.write(DataConversion.LINE_SEPERATOR);
        
        // The insert statement is prepared here whether or not the table is archived, though this
        // method never executes it.
        prepareStatements(conn, tableName, archiveName, metaCols);
        
		int bufferSize = 25000;
		StringBuffer sb = new StringBuffer(bufferSize);
		while(rs.next())
		{
    	    // get the data
	        String[] rowData = getColData(rs, columnCount, sqlTypes);

            replaceVar(rowData, tableName);

			if (archived)
			{
	            // A row matching every column, with version_in not equal to versionIn and
	            // version_out equal to versionOut, gets version_out = versionIn. With versionIn 7
	            // and versionOut 9, a matching row spanning 3..9 becomes 3..7, while a row entered
	            // at 7 is left alone.
	            String qry = "update " + tableName + " set version_out = " + String.valueOf(versionIn);			
				String wher = " and version_in != " + String.valueOf(versionIn)
							+ " and  version_out = " + String.valueOf(versionOut);
				makeAndExecuteQuery(conn, qry, wher, metaCols, sqlTypes, rowData);
			}

    	    // format the data
    	    publishedRows++;
                    
            // With a predefined header, only the first headerName.length values are kept (the
            // first 3 for DTS_BIG_CON_PROP_ARCH). The query must return at least that many
            // columns, or arraycopy throws.
            if(predefinedHeader != null)
            {
                String[] data = new String[predefinedHeader.headerName.length];
                System.arraycopy(rowData, 0, data, 0, data.length);
                rowData = data;
            }
            
            for(int k2=0; k2 < rowData.length; k2++){
                rowData[k2] = DataConversion.escape(rowData[k2]);
            }

            sb.append(ef.getFormattedOutput(rowData, null));
            sb.append(DataConversion.LINE_SEPERATOR);
    	        
            // write it out
            if(sb.length() > bufferSize){
                writer.write(sb.toString());
                sb.setLength(0);
                writer.flush();
            }
    	        
    	    if(publishedRows % TRANSACTION_COMMIT_SIZE == 0)
    	    {
                conn.commit();
                Categories.dataDb().info ("Published [" + tableName + "] rows : # " + publishedRows + " in " + ( ((System.currentTimeMillis() - beg) / 1000) )  + " secs");
    	    }
		}

	    // The final commit covers the rows since the last multiple of 2500, before the rest of the
	    // buffer is written.
	    conn.commit();

		writer.write(sb.toString());
	    sb.setLength(0);
		writer.flush();

		Categories.dataDb().info
		("Published [" + tableName + "] rows : # " + publishedRows + " in " + ( ((System.currentTimeMillis() - beg) / 1000) )  + " secs");

    	return publishedRows;
	}


    /**
     * Rewrites each value in place through the base-table bean, so baseTableRef must already be
     * set by publishTable.
     */
    private void replaceVar(String[] rowData, String tableName)
    {
        for(int k2=0; k2 < rowData.length; k2++)
        {
            rowData[k2] =
                baseTableRef.replaceVarPostQuery(rowData[k2], tableName);
        }
    }

	
	/**
	 * Returns true when there is no row; otherwise it steps back so the caller's next() still sees
	 * the first row. Read errors are logged with the query and rethrown.
	 */
	private boolean isResultSetEmpty(ResultSet rs, String tableName, String qry) throws SQLException
	{
		boolean resultset = true;
		try
		{
			if(rs.next())
			{
				// we did find some data (db cursor has moved ahead too)
				// we need to go back to the previous record for it
				resultset = false;
				rs.previous();
			}
		}
		catch (SQLException e)
		{
			Categories.dataDb().error
			("ResultSet not read in table[" + tableName + "] for publish statement \n"  +
			qry);
			throw e;
		}
		return resultset;
	}
	
	/**
	 * Closes any previous insert statement before building a new one for this table's columns.
	 */
	private void prepareStatements(Connection conn, String tableName,
		String archiveName, String[] metaCols) throws SQLException
	{
	    // prepare statements
	    if (insertStmt != null) insertStmt.close();
	    insertStmt = getInsertStatement(conn, tableName, metaCols);
    }	
    /**
     * Builds the archive insert with metaCols.length + 3 placeholders. For table T with metaCols
     * {A, B}, the text is insert into T ( A, B,  archive_iid, version_in, version_out ) values (
     * ?, ?, ?, ?, ? ).
     */
    private PreparedStatement getInsertStatement(Connection conn, String tableName,
            String[] metaCols) throws SQLException{
        String cols = "";
        String qm = "";

        for(int q=0; q < metaCols.length; q++)
        {
            cols = cols + metaCols[q]  + ", ";
        }

        int ac = metaCols.length + 3;
        for(int q=0; q < ac; q++)
        {
            if(q == ac -1)
                qm = qm + "?";
            else
                qm = qm + "?, ";
        }

        cols += " archive_iid, version_in, version_out ";
        
        String ins_qry = "insert into " + tableName + " ( " + cols + ")" +
        " values ( " + qm + " )";

        Categories.dataDb().debug("**** Using insert statement - " + ins_qry);

        return getStatement(conn, ins_qry);
    }
    
	/**
	 * Runs eQ with a WHERE clause that matches every column of the row. SQL nulls use IS NULL,
	 * binary columns compare as always true, and the other values are bound as parameters.
	 */
	private void makeAndExecuteQuery(Connection conn, String eQ, String clause, String[] col, int[] types, String[] values) throws SQLException, ParseException, IOException
	{
		// For columns A (VARCHAR "x"), B (null marker) and C (BLOB), this builds eQ where A = ?
		// and B IS NULL and 0 != 1, followed by clause, and binds only "x" at position 1. The
		// clause must start with its own connector, such as " and ...".
		String cond = eQ + " where ";
    	// for each of these columns...
    	for (int i=0; i<values.length; i++)
    	{
            // handle different way for null, for binaries, and otherwise
	    	if (values[i] != null && !values[i].equals("<<[NULL]>>") )
            {
                if (types[i] == Types.BLOB || types[i] == Types.LONGVARBINARY)
                {
                    // binary columns are not compared; use an always-true condition
                    cond = cond + " 0 != 1 ";
                }
                else
                {
                    cond = cond + col[i] + " = ? ";
                }
            }
            else
            {
                // for null value
				cond = cond + col[i] + " IS NULL ";
            }

	    	if (i < (col.length-1))
	    	{
				cond = cond + " and ";
			}
    	}
    	cond = cond + clause;
    	
    	PreparedStatement updt = conn.prepareStatement(cond);
    	// seq runs separately from i because null and binary values have no placeholder.
    	int seq = 1;
    	for (int i=0; i<values.length; i++)
    	{
	    	if (values[i] != null && !values[i].equals("<<[NULL]>>") &&
	    	    types[i] != Types.BLOB && types[i] != Types.LONGVARBINARY)
	    	{
	    	    setData(updt, types[i], seq++, values[i]);
	    	}
    	}
    	updt.executeUpdate();
    	updt.close();

	}

    /**
     * When batching is allowed and the connection is Oracle, Oracle update batching is set to
     * 1000, so executeUpdate calls are sent to the database in groups of that size.
     */
    private PreparedStatement getStatement(Connection conn, String stmt) throws SQLException
    {
        PreparedStatement pstmt = conn.prepareStatement(stmt);
        
        // use bulk-load for this statement
        if (this.useBatchUpdate)
        {
            // number of statements to be wrapped into a batch execution
            final int NUMBER_OF_STATEMENTS_PER_QUERY = 1000;

            if (SQL.getConnType(conn).equals("oracle") && pstmt instanceof OraclePreparedStatement)
            {
                // use bulk-insert
                ((OraclePreparedStatement) pstmt).
                    setExecuteBatch(NUMBER_OF_STATEMENTS_PER_QUERY);
            }
        }
        
        return pstmt;
    }
		
	/**
	 * Reads one row into strings indexed from 0, with <<[NULL]>> standing for SQL NULL; setData
	 * reverses the conversion when binding. CLOB, BLOB and other binary values are escaped here,
	 * while character and numeric values are not.
	 */
	public String[] getColData(ResultSet rs, int columnCount, int[] sqlT)
		throws SQLException, IOException
	{
		String[] data = new String[columnCount];
		for (int j=0; j<columnCount; j++)
		{
			if (sqlT[j] == Types.DECIMAL ||
				sqlT[j] == Types.FLOAT ||
				sqlT[j] == Types.DOUBLE)
			{
				// Floating types go through double, so 2.5 becomes "2.5" and a whole value 3
				// becomes "3.0".
				double d = rs.getDouble(j+1);
				if(!rs.wasNull())
				{
					String s = String.valueOf(d);
					data[j] = s;
				}
				else
				{
					data[j] = "<<[NULL]>>";
				}
			}
			else if (sqlT[j] == Types.INTEGER ||
						sqlT[j] == Types.NUMERIC)
			{
				// The first getLong only sets up wasNull; the value is read again for the string,
				// so 42 gives "42".
				rs.getLong(j+1);
				if(!rs.wasNull())
					data[j] = String.valueOf(rs.getLong(j+1));
				else
				{
					data[j] = "<<[NULL]>>";
				}
			}
			else if (sqlT[j] == Types.CHAR ||
						sqlT[j] == Types.VARCHAR ||
						sqlT[j] == Types.LONGVARCHAR)
			{
			
				String s = rs.getString(j+1);
				if(s == null)
				{
					data[j] = "<<[NULL]>>";
				}
				else
				{
					data[j] = s;
				}
			}
			else if (sqlT[j] == Types.CLOB)
			{
				Clob cl = rs.getClob(j+1);
				if (cl != null)
				{
					// The whole CLOB is read as one string, with its length cast to int.
					data[j] = cl.getSubString(1, (int) cl.length());
					data[j] = DataConversion.escape(data[j]);
				}
				else
				{
					data[j] = "<<[NULL]>>";
				}
			}
			else if (sqlT[j] == Types.BLOB)
			{
				Blob bl = rs.getBlob(j+1);
				if (bl != null)
				{
					InputStream i = bl.getBinaryStream();
					// The full BLOB is read into a byte array of its length and decoded with the
					// platform default charset.
					byte[] b = new byte[(int) bl.length()];
					int bSize = -1;
					new DataInputStream(i).readFully(b);
					i.close();
				
					data[j] = new String(b);
					data[j] = DataConversion.escape(data[j]);
				}
				else
				{
					data[j] = "<<[NULL]>>";
				}
			}
			else if (sqlT[j] == Types.DATE ||
						sqlT[j] == Types.TIMESTAMP)
			{
				Timestamp ts = rs.getTimestamp(j+1);
				if (ts != null)
				{
					// Dates and timestamps are formatted with the inherited sdf, which setData
					// also uses to parse them back.
					data[j] = sdf.format(new java.sql.Date(ts.getTime()));
				}
				else
				{
					data[j] = "<<[NULL]>>";
				}
			}
            else if (sqlT[j] == Types.LONGVARCHAR)
            {
                String str = rs.getString(j+1);
                if (str != null)
                {
                    data[j] = str;
                }
                else
                {
                    data[j] = "<<[NULL]>>";
                }
            }
			else
			{
				// Any other type is read as raw bytes, decoded with the default charset and
				// escaped. A warning with the 0-based column index is logged for each such value.
				byte[] byt = rs.getBytes(j+1);
				if (byt != null)
					data[j] = DataConversion.escape(new String(byt));
				else
					data[j] = "<<[NULL]>>";
				Categories.dataDb().warn
				("Undefined data-type for column [" + j + "] has a value [" + data[j] + "]");
			}
		}
		
		return data;
	}

	/**
	 * Binds one string value from getColData at colIndex, choosing the setter by type. The null
	 * marker becomes setNull with a matching SQL type. Numeric strings are parsed, so a
	 * non-numeric value throws NumberFormatException.
	 */
	protected void setData(PreparedStatement stmt, int type,
	  int colIndex, String data)
	  throws SQLException, ParseException, IOException
	{
		if(type == Types.INTEGER)
		{
			if(data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.INTEGER);
			}
			else
			{
				stmt.setInt(colIndex, new Integer(data).intValue());
			}
		}
		else if (type == Types.NUMERIC)
		{
			if(data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.NUMERIC);
			}
			else
			{
				// NUMERIC values are parsed as long, which matches getColData's getLong output
				// such as "42".
				stmt.setLong(colIndex, new Long(data).longValue());
			}
		}
		else if (type == Types.DOUBLE || type == Types.DECIMAL || type == Types.FLOAT)
		{
			if(data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.DOUBLE);
			}
			else
			{
				stmt.setDouble(colIndex, new Double(data).doubleValue());
			}
		}
		else if (type == Types.VARCHAR)
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.VARCHAR);
			}
			else
			{
				stmt.setString(colIndex, data);
			}
		}
		else if (type == Types.CHAR)
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.CHAR);
			}
			else
			{
				stmt.setString(colIndex, data);
			}
		}
		else if (type == Types.DATE)
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.DATE);
			}
			else
			{
				// DATE and TIMESTAMP strings are parsed with the same sdf that formatted them.
				java.util.Date datum = sdf.parse (data);
				stmt.setDate(colIndex, new java.sql.Date(datum.getTime()));
			}
		}
        else if (type == Types.CLOB)
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.CLOB);
            }
			else
			{
			    // CLOB text is unescaped and bound as bytes in the default charset.
			    String s = DataConversion.unescape(data);
				stmt.setBytes(colIndex, s.getBytes());
			}
		}
		else if (type == Types.BLOB)
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.BLOB);
            }
			else
			{
			    // BLOB text is unescaped and encoded with file.encoding, and its byte length is
			    // passed to setBinaryStream. Closing a ByteArrayInputStream has no effect, so the
			    // stream stays readable for the later execute.
			    String s = DataConversion.unescape(data);
				ByteArrayInputStream bais =
                    new ByteArrayInputStream
                    (s.getBytes(System.getProperty("file.encoding")));
	            stmt.setBinaryStream(colIndex, bais, bais.available() );
				bais.close();
			}
		}
		else if (type == Types.TIMESTAMP)
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.TIMESTAMP);
			}
			else
			{
				java.util.Date datum = sdf.parse (data);
				stmt.setTimestamp(colIndex, new java.sql.Timestamp(datum.getTime()));
			}
		}
		else
		{
			if (data.equals("<<[NULL]>>"))
			{
				stmt.setNull(colIndex, Types.BINARY);
			}
			else
			{
			    // Any other type, LONGVARCHAR included, is bound as a byte stream of the unescaped
			    // text in the default charset; its null uses BINARY.
			    String s = DataConversion.unescape(data);
				ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes());
	            stmt.setBinaryStream(colIndex, bais, bais.available() );
				bais.close();
				bais = null;
			}
		}
    } 
    
    /**
     * Rebuilds the map of tables whose full publish runs in one pass. The constructor calls it,
     * and calling it again resets the map to exactly these entries. Keys must match the table
     * name's exact case.
     */
    public void init()
    {
        baseWithNoArchiveMap = new HashMap();
        
        baseWithNoArchiveMap.put(DTS_AUTHORITY_TABLE_STR, DTS_AUTHORITY_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_TABLE_STR, DTS_NAMESPACE_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_VERSION_TABLE_STR, DTS_VERSION_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_CONTENT_LICENSE_TABLE_STR, DTS_CONTENT_LICENSE_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_DIRECT_SUPS_PLUS_TABLE_STR, DTS_DIRECT_SUPS_PLUS_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NS1_TABLE_STR, DTS_NS1_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_SEARCH_INDEX_TABLE_STR, DTS_SEARCH_INDEX_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_SEARCH_INDEX_SPEC_TABLE_STR, DTS_SEARCH_INDEX_SPEC_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_LINKAGE_TABLE_STR, DTS_NAMESPACE_LINKAGE_TABLE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_ITEM_SEQUENCE_STR, DTS_NAMESPACE_ITEM_SEQUENCE_STR);
        baseWithNoArchiveMap.put(DTS_NAMESPACE_ITEM_SEQ_STR, DTS_NAMESPACE_ITEM_SEQ_STR);
    }
}
