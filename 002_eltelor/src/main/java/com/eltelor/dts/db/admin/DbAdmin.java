/*
 * Command-line tool that reads an XML configuration, connects to a target database and builds the
 * listed tables for one namespace, then optionally runs SQL script files. main parses flags into
 * static fields. The constructor must then run loadProperties, makeConnection(0) and init in that
 * order, because each step fills fields the next one reads. run builds the tables, runs any
 * scripts, then does the index and constraint checks, optional post-load processing and connection
 * close whether or not the build failed. Namespace, namespace id, version and version gid travel
 * between steps through static fields of DTSBaseTable, which are set before buildTables reads
 * them.
 */
package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DbAdmin {

    /**
     * Set by init from the connection made in the constructor; cleanup closes it and sets it back
     * to null.
     */
    Connection targetConn;
    private String targetType = null;
    protected static LogConfigLoader logConfig = null;
	/**
	 * The connection's original autocommit setting, saved in init before autocommit is turned off,
	 * so that run can put it back.
	 */
	private boolean defaultAutoCommit = true;
	private GeneralDAO dao;  

    private static final String PROPERTY_XML = "kbadmin.xml";
    private DTSBaseTable baseTable;
    private Map connectionParamsMap;
    private List tableList; 
    private List synonymList;
    private List mappingList;
    private Map propertyMap; 
    private DBSystemConfig systemConfig;
    
    private static final String DTD_URL = "http://eltelor.com/dtd/dts/dtsconfig.dtd";
    private static final String DTD_FILE = "dtsconfig.dtd";

    /**
     * These static fields are written by main from command-line flags before any DbAdmin is
     * constructed, and are shared by every instance.
     */
    private static String systemClass = null;
    private static String targetConnFileName = null;
    private String prefix = null;
    private List namespaceList;
    /**
     * SQL statements appended by parseForSQLCommands and executed in order by executeSQLCommands.
     */
    private ArrayList commands = new ArrayList();
    /**
     * main adds at most one entry to this list: all the words after -run, joined and stripped of
     * quotes.
     */
    static Vector processes = new java.util.Vector();
    /**
     * Defaults to "no"; init copies it into propertyMap under BaseTable.CONSTRAINTS_TAG.
     */
    private static String constraints = "no";
    /**
     * run performs post-load processing only when this equals "yes", ignoring case.
     */
    private static String postLoadProcesses = "yes";
    
    /**
     * Fills the connection map, table list, prefix, synonyms, mappings, properties and namespaces
     * from the config files. Any exception inside the try becomes an IOException that carries only
     * the original message, not the cause.
     */
    private void loadProperties(String configFile, String tableListFile) throws IOException {
        String file = configFile;

        try { 
        	// systemConfig has to be created first, because logCfgLoader reads it when no loader
        	// is cached yet.
        	systemConfig = (DBSystemConfig) Class.forName("com.eltelor.dts.db.admin.config.DBAdminConfig").newInstance();
            logCfgLoader().loadDefault();
        	DTSParseConfig parserConfig = new DTSParseConfig(DTD_URL, Class.forName("com.eltelor.dts.db.admin.config.DBAdminConfig"), DTD_FILE);
        	connectionParamsMap = parserConfig.parseForConnection(configFile);
        	
        	// Now parse to get the target connection information.
        	DTSParseConfig parseConfig = new DTSParseConfig("http://eltelor.com/dtd/util/db/dtd/connectionconfig.dtd",
                com.eltelor.common.util.db.dtd.DTD.class,
                "connectionconfig.dtd");
      
        	// When -t was given, that file's connections are parsed into the same
        	// connectionParamsMap that makeConnection later reads.
        	if(targetConnFileName != null)
        		parseConfig.parseForConnection(targetConnFileName, connectionParamsMap);
        	    
    	    
	        // A null or empty table-list path falls back to the system config's table lists; main
	        // passes "" when -l is absent.
	        if(tableListFile != null && !tableListFile.equals(""))
	        	tableList = parserConfig.parseForTable(new FileInputStream(new File(tableListFile)));
	        else
	        	tableList = parserConfig.parseForTable(systemConfig.getTableLists());
	        
	        prefix = parserConfig.getPrefix();
	        synonymList = parserConfig.getSynonyms();
	        mappingList = parserConfig.getMappings();
	        propertyMap = parserConfig.getProperties();
	        namespaceList = parserConfig.getNamespaces();

        } catch (Exception ex) {
            throw new IOException("cannot parse " + file + " "+ ex.getMessage());
        }

        // Runs outside the try, so its IllegalArgumentException reaches the constructor without
        // being wrapped in an IOException.
        validateInputFile();
    }
    
    /**
     * Requires a non-empty "namespace" property and publishes it through the static
     * DTSBaseTable.namespace for the later build steps.
     */
    private void validateInputFile(){
        String namespaces = (String)propertyMap.get("namespace");
        if(namespaces == null || namespaces.equals(""))
            throw new IllegalArgumentException(" Invalid namespace provided!");
        else
            DTSBaseTable.namespace = namespaces;

    }

	/**
	 * Returns the gid of the DTS_VERSION row for this namespace with the latest release_date,
	 * ignoring names like 'NOT_RETIRED', or -1 if no row matches. It also sets
	 * DTSBaseTable.version to that row's name. Only a strictly later date replaces the current
	 * pick, so ties keep the first row read. Example: rows (5, d1), (7, d2), (9, d2) with d1 < d2
	 * give 7.
	 */
	private long getLastestVersion(Connection conn, int namespace_id)
		throws SQLException
	{
	    Statement stmt = conn.createStatement();

	    long ret_val = -1;
	    long gid;
	    Date release_date, date = null;

	    try {
	        String querystatement = "select gid, release_date, name from DTS_VERSION "
	            +" where namespace_id = "+namespace_id
	            +" AND name NOT LIKE 'NOT_RETIRED'";
	        ResultSet rs = stmt.executeQuery(querystatement);
	        
	        while(rs.next())
	        {
	            gid = rs.getLong(1);
	            release_date = rs.getDate(2);

	            if(date == null)
	            {
	                ret_val = gid;
	                date = release_date;
	                DTSBaseTable.version = rs.getString(3);
	            }
	            else
	            {
	                if(date.compareTo(release_date) < 0)
	                {
	                    ret_val = gid;
	                    date = release_date;
	                    DTSBaseTable.version = rs.getString(3);
	                }
	            }
	        }
	    }
	    finally {
	        // Closing the statement also closes its ResultSet.
	        stmt.close();
	    }

		Categories.dataDb().info("Found latest version for namespaceId["+namespace_id+"] = "+ret_val);
		return ret_val;
	}

    /**
     * Picks the connection parameters stored under Integer key i. If there is no entry for that
     * key, a NullPointerException is thrown. Also sets targetType, which init needs for
     * DTSBaseTable and DAOFactory.
     */
    private Connection makeConnection(int i) throws IOException, SQLException
    {
        ConnectionParams params = (ConnectionParams)connectionParamsMap.get(new Integer(i));
        targetType = params.getType();
        
        Connection conn = SQL.getConnection(params);

        Categories.dataDb().info("**** Successfully connected to : "+ "[database-user=<" + params.getUserName() + ">, hostname=<" + params.getHostName() + ">, port=<" + params.getPort() + ">]");

        return conn;
    }
    
    /**
     * Creates the loader once from systemConfig and caches it in a static field, so every instance
     * uses the same one.
     */
    protected LogConfigLoader logCfgLoader(){
		if( logConfig == null )	logConfig = systemConfig.logConfigLoader();
		return logConfig;
	}

    /**
     * Order matters here. DTSBaseTable needs the connection type. The autocommit value is saved
     * before it is turned off. The namespace is checked before its version is looked up.
     */
    private void init(Connection conn) throws SQLException
    {
        targetConn = conn;
        baseTable = new DTSBaseTable(conn, targetType, systemConfig, propertyMap);
		defaultAutoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		dao = DAOFactory.getDAOFactory(targetType, systemConfig);                   
              
        // Verify that given namespace exists.
        baseTable.checkIfNamepsaceExists();
        
        // The version lookup runs only for namespace ids at or above the threshold. Below it,
        // versionGId stays as it was.
        if(DTSBaseTable.nameSpaceId >=  DTSBaseTable.NAMESPACE_ID_MIN_THRESHOLD)
        {
			long latest_version = getLastestVersion(conn, DTSBaseTable.nameSpaceId);
			// getLastestVersion returns -1 when no version rows exist, so this makes a namespace
			// with no versions a fatal error.
			if(latest_version <= 0)
			    throw new IllegalArgumentException("---- ERROR ----\n  This namespace does not have any version for this process to continue. \n" +
			        "  Please run Publish on this namespace ["+DTSBaseTable.nameSpaceId+"] and retry \n"+
			        "---- ERROR ----\n");
			
		         DTSBaseTable.versionGId = latest_version;
        }
        
        // Written into the same propertyMap instance that was handed to DTSBaseTable above.
        propertyMap.put(BaseTable.CONSTRAINTS_TAG, constraints);
    }
    
    public DbAdmin(String configFile, String tableListFile) throws IOException, SQLException {
        loadProperties(configFile, tableListFile);
        // This local variable shadows the field; init is what stores the connection in targetConn.
        Connection targetConn = makeConnection(0);
        init(targetConn);
    }

	/**
	 * Main entry.
	 * Usage: shows help text if -c is not given. 
	 */
	public static void main(String[] args) {
		// Defaults: kbadmin.xml as the config and empty strings for the table list and process
		// names.
		String configFile = PROPERTY_XML;
		String tableListFile = "";
		String processFileName = "";
		
		try {
		    boolean processFlag = false;
			// Each value flag reads the next argument through ++i, so a value flag given last
			// throws ArrayIndexOutOfBoundsException, which the outer catch prints. Branches are
			// tested in order, so option flags seen after -run are still treated as options.
			for (int i=0; i<args.length; i++) {
				if (args[i].equals("-p")) {
					configFile = args[++i];
				} else if ( args[i].equals("-c") ) {
					systemClass = args[++i];
				} else if ( args[i].equals("-t") ) {
					targetConnFileName = args[++i];
				} else if ( args[i].equals(BaseTable.CONSTRAINTS_TAG) ) {
					constraints = args[++i];
				} else if ( args[i].equals(BaseTable.POST_LOAD_PROCESSES_TAG) ) {
					postLoadProcesses = args[++i];
				} else if ( args[i].equals("-l") ) {
				    tableListFile = args[++i];
				
				} else if ( args[i].equals("-run") || processFlag ) {
				    // Other Processess working on DTS tables and need to be run after data import.
				    if (processFlag == false && args.length > (i+1)) {
				        // Example: "-run a.sql b" first appends "a.sql " while skipping ahead,
				        // then "b " on the next pass because processFlag is set, giving "a.sql b
				        // ". A -run with nothing after it appends "-run " itself.
				        processFileName += args[++i] + " ";
				    } else {
				        processFileName += args[i]+" ";
				    }
				    processFlag = true;
				
				}
			}

			// All collected words become a single process entry once trimmed and stripped of one
			// surrounding quote pair.
			if ( !processFileName.equals("") ) {
                String pfile = removeQuotes(processFileName);
				processes.addElement(pfile);
			}

			// If system class specified.
			if (systemClass != null) {
				// Work runs only when -c was given; otherwise the help text is printed.
				long start = System.currentTimeMillis();
				DbAdmin dba = new DbAdmin(configFile, tableListFile);
				dba.run();
				long end = System.currentTimeMillis();
				// Integer division reports whole seconds, so 2500 ms prints as 2 secs.
				Categories.dataDb().info("Total time spent = " + ((end - start) / 1000) + " secs");
			} else {
			    // Show help
			    System.out.println("Options: -c <system configuration class name> which is mandatory");
			    System.out.println("-p <user property name>");
			    System.out.println("-t <target connection config file>");
				System.out.println(BaseTable.CONSTRAINTS_TAG + " (yes/no)");
				System.out.println(BaseTable.POST_LOAD_PROCESSES_TAG + " <post load processing (yes/no) {optional}, default=yes>");
				System.out.println("   [e.g. analyze tables in case of Oracle]");
				} 
		} catch (Exception e) {
			IO.printException(e);
		}
	}
    
    /**
     * Any exception from building or scripts is logged. The finally block still runs the
     * identifier sync, index and constraint checks and optional post-load processing, and cleanup
     * runs after that even if those fail.
     */
    public void run(){
        try{
            buildTables();
            
            if(DbAdmin.processes.size() > 0){
                runOtherProcesses();
            }
            
            // Restore autocommit.
            targetConn.setAutoCommit(defaultAutoCommit);
        
        }catch(Exception ex){
            Categories.app().error("Exception running KbAdmin - ", ex);
        
        }finally{
            try{
            	BaseTable.synchWithGlobalIdentifier();
                BaseTable.checkIndexesTables(targetConn);
        		BaseTable.checkConstraintsTables(targetConn);
        		
		        if ( postLoadProcesses != null && postLoadProcesses.equalsIgnoreCase("yes") ) {
			       	BaseTable.postDataLoadProcessing(targetConn);
		        }

            }catch(SQLException ex){
                ex.printStackTrace();
            }finally{
                try{
                    cleanup();
                }catch(SQLException ex){
                    ex.printStackTrace();
                }
            }
        }        
    }
    
    /**
     * Nulling the field makes a second call do nothing.
     */
    public void cleanup() throws SQLException{
        if (targetConn != null)
        {
            Categories.dataDb().info("Closing target connection..");
            targetConn.close();
            targetConn = null;
        }

    }
    
    private void runOtherProcesses() throws Exception {
        String processName;
        
        for(int i=0; i<processes.size(); i++){
            processName = (String)processes.elementAt(i);
            System.out.println("Running process '"+processName+"'");
            // Only names ending in ".sql" are run; any other name is reported and skipped.
            if(processName.endsWith(".sql")){
                parseForSQLCommands(processName);
                executeSQLCommands();
            
            } else
                System.out.println("Unknown process type <"+processName+">");
        }
    }
    
    /**
     * Parse the SQL file into commands terminated by ; or GO.
     */
    private void parseForSQLCommands(String fileName) throws Exception{
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        String line;
        StringBuffer buffer = new StringBuffer();
        
        // Reads until the reader reports it is not ready, then closes the file. An exception
        // thrown before that point leaves the reader open.
        while (br.ready()){
            line = br.readLine();
            System.out.println("Parsing line <"+line+">");
            
            // Lines starting with "--" and whole lines equal to SPOOL, SPOOL OFF or QUIT (any
            // case) are skipped.
            if(line.trim().equals("") && line.equals(System.getProperty("line.separator")) || line.startsWith("--") || line.equalsIgnoreCase("SPOOL OFF") || line.equalsIgnoreCase("SPOOL") || line.equalsIgnoreCase("QUIT"))
            	{
                continue;
            }
            
            // Decide where do we stop for the current command.
            // Since Oracle doesn't like a ; on JDBC commands, don't use it.
            if(line.endsWith(";") || line.endsWith("GO")){
                // The terminator is removed from the statement. Example: "DROP TABLE X;" gives
                // "DROP TABLE X", and the lines "SELECT a" then "FROM t;" give "SELECT a FROM t".
                // Text after the last terminator is never added.
                int terminatorLength = line.endsWith(";") ? 1 : 2;
                buffer.append(line.substring(0, line.length() - terminatorLength));
                
                commands.add(buffer.toString());
                
                // Reset the buffer.
                buffer = new StringBuffer();
            
            } else
                buffer.append(line+" ");
        }
        
        br.close();
    }
    
    /**
     * Reuses one Statement for all commands and skips blank ones. A failing command is printed and
     * the loop carries on with the rest. The statement is closed in finally.
     */
    private void executeSQLCommands() throws Exception{
        Statement stmt = targetConn.createStatement();
        String sqlCmd;
        
        try{
        for(int i=0; i<commands.size(); i++){
            sqlCmd = (String)commands.get(i);
            System.out.println("Executing SQL Command - "+sqlCmd);
            
            try{
                if(sqlCmd.trim().equals(""))
                {
                	// than do nothing
                }
                else
                	stmt.executeUpdate(sqlCmd);
            
            }catch(Exception ex){
                System.out.println("ERROR - Problem executing above SQL command ["+sqlCmd+"] "+ex.getMessage());
            }
        }
        
        }finally{
            stmt.close();
        }
    }
    
    /**
     * Trims, then removes at most one leading and one trailing quote, independently of each other.
     * "'a.sql b'" gives a.sql b, and a lone "'" gives an empty string.
     */
    static String removeQuotes(String inputString){
        String str = inputString.trim();
        if(str.startsWith("'") || str.startsWith("\""))
            str = str.substring(1, str.length());
        if(str.endsWith("'") || str.endsWith("\""))
            str = str.substring(0,str.length() - 1);
        
        return str;
    }
    
    /**
     * Synonyms and mappings are validated and the namespaces registered before any table is built.
     * Each table name is trimmed and built with the config prefix, using the static DTSBaseTable
     * state that init set.
     */
    private void buildTables() throws SQLException
    {
    	// first validate the namespace and synonym and mapping info
    	baseTable.validateSynoymProperties(synonymList);
    	baseTable.validateMapProperties(mappingList);
    	
    	// set the namespaces in the baseTables Hashmap
    	baseTable.setNamespacesList(namespaceList);
    	
    	
        String aTableName;
    	int tableSize = tableList.size();
    	for (int i=0; i<tableSize; i++) {
            aTableName = (String)tableList.get(i);
            DTSBaseTable.build(aTableName.trim(), prefix);
    	}
    }


   
    /**
     * Each namespaceList entry is read as a list whose first three items are the name, the
     * description and a default flag. Only entries whose flag is "true", ignoring case, reset
     * DTSBaseTable and load that namespace's parameters.
     */
    private void runDbAdmin() throws SQLException
    {
        String aTableName, namespace, namespace_desc, default_ns;
        List namespace_group;
       
        int tableSize = tableList.size();
        
        for(int i = 0; i < namespaceList.size(); i++)
        {
            namespace_group = (List)namespaceList.get(i);
            namespace = (String)namespace_group.get(0);
            namespace_desc = (String)namespace_group.get(1);
            default_ns = (String)namespace_group.get(2);
            
            if(default_ns != null && default_ns.equalsIgnoreCase("true"))
            {
                Categories.dataDb().info("############### Working on namespace ["+namespace+"]");
                DTSBaseTable.reset();
                DTSBaseTable.getNamespaceParams(namespace);
                
                for (int j=0; j<tableSize; j++)
                {
                    aTableName = (String)tableList.get(j);

                }
            }
        }
    }
}
