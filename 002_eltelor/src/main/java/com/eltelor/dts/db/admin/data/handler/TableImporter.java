package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.db.admin.DBContext;
import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.admin.DbContentMgr;
import com.eltelor.dts.db.admin.ResumeController;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleResultSet;

/**
 * Takes care of importing data into tables.<p>
 * 
 * Logs at the debug/info level.<p>
 */
public class TableImporter {

  private Statement openCursorStmt = null;
  private String openCursorQueryOracle = "select count(*) cursors, user_name, sql_text from v$open_cursor \n"+
                                         "group by user_name, sql_text order by user_name DESC, sql_text";

  /**
   *  Log4j Configurator
   */
  protected static LogConfigLoader logConfig = null;


  private PreparedStatement ps = null;
  private PreparedStatement psb = null;
  private PreparedStatement psOn = null; // used for SQL Server identity insert on
  private PreparedStatement psOff = null; // used for SQL Server identity insert off
  private PreparedStatement psBaseOn = null;
  private PreparedStatement psBaseOff = null;

  private PreparedStatement psp = null;
  private boolean psBatchAdded = false;
private boolean psbBatchAdded = false;

  public String highestVersionIn = "";
  public String highestVersionNum = "";

  public String subsNamespaceId = "";
  public String subsLatestVersion = "";

  private String CON_TYPE = null;

  private String DATA_CHECK_STATEMENT = "DATA_CHECK";
  private String IDENTITY_INSERT_ON = "IDENTITY_INSERT_ON";
  private String IDENTITY_INSERT_OFF = "IDENTITY_INSERT_OFF";

  private String ARCHIVE_IID_COLUMN_STR = "ARCHIVE_IID";

  private String VERSION_IN_COLUMN_STR = "VERSION_IN";
  private String VERSION_OUT_COLUMN_STR = "VERSION_OUT";

  private String PARENT_GID_COLUMN_STR = "PARENT_GID";

  private String DTS_AUTHORITY_TABLE_STR = "DTS_AUTHORITY";
  private String DTS_NAMESPACE_TABLE_STR = "DTS_NAMESPACE";
  private String DTS_NAMESPACE_LINKAGE_TABLE_STR = "DTS_NAMESPACE_LINKAGE";
  private String DTS_VERSION_TABLE_STR = "DTS_VERSION";
  private String DTS_CONCEPT_ASSN_ARCHIVE_TABLE_STR = "DTS_CONCEPT_ASSN_ARCHIVE";
  private String DTS_QUALIFIED_CON_ASSN_ARCHIVE_TABLE_STR = "DTS_QUALIFIED_CON_ASSN_ARCHIVE";
  private String DTS_ROLE_TYPE_ARCHIVE_TABLE_STR = "DTS_ROLE_TYPE_ARCHIVE";

  protected String delimiter = "";

  private SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.S");

  protected Hashtable headerMap = new Hashtable();
  protected Vector headerVec = new Vector();
  protected Vector baseHeaderVec = new Vector();

  
  protected Reader reader = null;
  private boolean preImportWorkDone = false;

  private GeneralDAO dao;
  private HashMap dataCheckMap = new HashMap();
  private HashMap skipColumnsMap = new HashMap();
  private HashMap recordMap = new HashMap();

  private byte[] graphFile = null;
  FileInputStream fis = null;
  int fileLength = 0;
  private ImportStatusMgr importStatusMgr = null;
  private DTSBaseTable baseTable;
  private DBContext cxt;
  private GraphAdministrator gv = new GraphAdministrator();
  private boolean useBatchUpdate = true;

public TableImporter(){
    init();
  }

  public TableImporter(Reader reader){
    this.reader = reader;
    init();
  }

  public void setReader(Reader r){ this.reader = r;}
  public Reader getReader(){ return reader; }
  public void setDelimiter(String d){
    delimiter = d;
  }
  public String getDelimiter(){ return delimiter;}

  public void setDao(GeneralDAO dao){
    this.dao = dao;
  }

  public void init(){
    dataCheckMap.put(DTS_AUTHORITY_TABLE_STR, DTS_AUTHORITY_TABLE_STR);
    dataCheckMap.put(DTS_NAMESPACE_TABLE_STR, DTS_NAMESPACE_TABLE_STR);
    dataCheckMap.put(DTS_VERSION_TABLE_STR, DTS_VERSION_TABLE_STR);
    dataCheckMap.put(DTS_NAMESPACE_LINKAGE_TABLE_STR, DTS_NAMESPACE_LINKAGE_TABLE_STR);

    // These columns are left out of the data presence check.
    skipColumnsMap.put(ARCHIVE_IID_COLUMN_STR, ARCHIVE_IID_COLUMN_STR);
    skipColumnsMap.put(VERSION_IN_COLUMN_STR, VERSION_IN_COLUMN_STR);
    skipColumnsMap.put(VERSION_OUT_COLUMN_STR, VERSION_OUT_COLUMN_STR);
  }

  /**
   * Read the top lines of the file until we reach the
   * lines that contain headers. From there, figure out the highest install version.
   * That is, it is the version that is active and whose version number is highest.
   *
   * @param conn  JDBC connection.
   * @param tableName  Table name that is being imported.
   * @param categoryName  Variant name that is being imported.
   * @exception java.io.IOException Exception connecting to the data file.
   * @exception java.lang.Exception Other exceptions.
   */
  public void getVersionInfo(Connection conn, String tableName, String tableInsertStatement,
      String baseTableName, String baseTableInsertStatement, boolean baseTableImport, DTSBaseTable baseTable,
      String categoryName)
      throws java.io.IOException, Exception{
    // read table data
    BufferedReader readerTable = null;
    boolean headersFound   = false;
    long row               = 0;
    String uniqueVersionNum = "";
    String uniqueVersionIn = "";
    String tableVersionNum = "";
    int uniqueVersionNumValue = -1;
    int curVersionNumValue = -1;

    try{
      if (reader != null){
        readerTable = (BufferedReader)reader;
        while (readerTable.ready()){
          String line = readerTable.readLine();
          if (line == null || line.equals("")) continue;
          row++;
          if (!headersFound){
           if(!getHeaders(line))
            break;
           headersFound = true;
          } else {
            boolean dataPresent = false;
            if(!categoryName.equals(DTSBaseTable.FULL_CONTENT)){
              if (dataCheckMap.containsKey(tableName)){
                // check for data present based on pre-configured sql
                dataPresent = isDataPresent(conn,tableName, line);
              }
            }
            if (!dataPresent){
              // not present, ok to process

              String[] dataVec = parseRow(line);

              for (int i=0; i<dataVec.length; i++) {
                String column = (String)headerVec.elementAt(i);
                String type = (String)headerMap.get(column);

                if (column.equalsIgnoreCase("NAME") &&
                    (!dataVec[i].equalsIgnoreCase("NOT_RETIRED"))){
                  if(curVersionNumValue > uniqueVersionNumValue){
                    uniqueVersionIn = dataVec[i];
                    uniqueVersionNum = tableVersionNum;
                    try{
                      uniqueVersionNumValue = Integer.parseInt(uniqueVersionNum);
                    }
                    catch(NumberFormatException ex){
                      Categories.dataDb().error("Version number has to be an integer.");
                    }
                  }
                }
                if (column.equalsIgnoreCase("ID")){
                  tableVersionNum = dataVec[i];
                  try{
                      curVersionNumValue = Integer.parseInt(tableVersionNum);
                    }
                    catch(NumberFormatException ex){
                      Categories.dataDb().error("Version number has to be an integer.");
                    }
                }

              }

            } else {
              // report indicating the data already present
              notifyDuplicateData(tableName);
            }
          }
        }  // while
        if (uniqueVersionIn.equals("") ||
            uniqueVersionNum.equals("")){
          String verr = "Cannot read newVersionIn name from "+tableName+"."+categoryName;
          Categories.dataDb().error(verr);
        } else {
          this.highestVersionIn = uniqueVersionIn;
          this.highestVersionNum = uniqueVersionNum;
        }
      }
    } catch(java.io.IOException e){
      String verr = "Error occured (IOException) while "+
        " reading line #["+ row +"] of file "+ tableName + "."+ categoryName;
      Categories.dataDb().error(verr, e);
      throw e;
    } catch(Exception e){
      String verr = "Error occured (Exception) while "+
        " reading line #["+ row+"] of file "+ tableName + "."+ categoryName;
      Categories.dataDb().error(verr, e);
      throw e;
    }
  }

  /**
   * Read the top lines of the file until we reach the
   * lines that contain headers. From there, read the subscription namespace id
   * and subscription version the namespace links to.
   *
   * @param conn  JDBC connection.
   * @param tableName  Table name that is being imported.
   * @param categoryName  Variant name that is being imported.
   * @exception java.io.IOException Exception connecting to the data file.
   * @exception java.lang.Exception Other exceptions.
   */
  public void getSubsVersionInfo(Connection conn, String tableName, String tableInsertStatement,
      String baseTableName, String baseTableInsertStatement, boolean baseTableImport, DTSBaseTable baseTable,
      String categoryName)
      throws java.io.IOException, Exception{
    // read table data
    BufferedReader readerTable = null;
    boolean headersFound   = false;
    long row               = 0;
    String subsNamespaceIdVal = "";
    String subsVersionVal = "";

    try{
      if (reader != null){
        readerTable = (BufferedReader)reader;
        while (readerTable.ready()){
          String line = readerTable.readLine();
          if (line == null || line.equals("")) continue;
          row++;
          if (!headersFound){
           if(!getHeaders(line))
            break;
           headersFound = true;
          } else {

              String[] dataVec = parseRow(line);

              for (int i=0; i<dataVec.length; i++) {
                String column = (String)headerVec.elementAt(i);
                String type = (String)headerMap.get(column);

                if (column.equalsIgnoreCase("SUBS_NAMESPACE_ID")) {
                  subsNamespaceIdVal = dataVec[i];
                }

                if (column.equalsIgnoreCase("SUBS_VERSION")) {
                  subsVersionVal = dataVec[i];
                }                

              }


          }
        }  // while
        if (subsNamespaceIdVal.equals("") ||
            subsVersionVal.equals("")) {
          String verr = "This namespace doesn't link to any subscription namespace. ";
          Categories.dataDb().info(verr);
        } else {
          this.subsNamespaceId = subsNamespaceIdVal;
          this.subsLatestVersion = subsVersionVal;
        }
      }
    } catch(java.io.IOException e){
      String verr = "Error occured (IOException) while "+
        " reading line #["+ row +"] of file "+ tableName + "."+ categoryName;
      Categories.dataDb().error(verr, e);
      throw e;
    } catch(Exception e){
      String verr = "Error occured (Exception) while "+
        " reading line #["+ row+"] of file "+ tableName + "."+ categoryName;
      Categories.dataDb().error(verr, e);
      throw e;
    }
  }

  /**
   * Import the file with the given conn and table name. The resume controller
   * is used to skip lines imported by an earlier run and to record the import status.
   *
   * @param conn  JDBC connection.
   * @param tableName  Table name that is being imported.
   * @param categoryName  Variant name that is being imported.
   * @param fileName  Name of the data file, used for logging.
   * @param resumeController  <code>ResumeController</code> for resuming and logging import status.
   * @exception java.io.IOException Exception connecting to the data file.
   * @exception java.lang.Exception Other exceptions.
   * @return    number of rows imported
   */
  public long importTable(Connection conn, String tableName, String tableInsertStatement,
      String baseTableName, String baseTableInsertStatement, boolean baseTableImport, DTSBaseTable baseTable,
      String categoryName, String fileName,int option, ResumeController resumeController)

      throws java.sql.SQLException, java.io.IOException, Exception{

    // read table data
    int rowsCount          = 0;
    boolean headersFound   = false;
    long currentTime       = System.currentTimeMillis();
    int row          = 0;
    int lastLineImported = 0;

    psBatchAdded = false;
    psbBatchAdded = false;
    this.baseTable = baseTable;
    cxt = resumeController.getDBContext();

    setupOpenCursorStmt(conn);

    // Do not import the tables that have already been successfully imported.
    if (!resumeController.resumeTable()){
      printOpenCursors(conn);
      return 0;
    }

    // set this flag to false only for the big blob table.
    useBatchUpdate = true;
    if(baseTableName.equalsIgnoreCase("DTS_BIG_CONCEPT_PROPERTY")) useBatchUpdate = false;

    lastLineImported = resumeController.getLastImportLineNumber();
    // The header and any lines skipped on resume come before the first batch position.
    int lastGoodImportedLine = lastLineImported + 1;

    try{
      if (reader != null){
          prepareStatements(conn,tableName,tableInsertStatement, baseTableName,baseTableInsertStatement,baseTableImport);
          BufferedReader readerTable = (BufferedReader)reader;
          while (readerTable.ready()){
            String line = readerTable.readLine();
            if (line == null || line.equals("")) continue;
            row++;
            if (!headersFound){
             if(!getHeaders(line))
              break;
             headersFound = true;
            } else {

              if (row > lastLineImported + 1){
                // ready for import only after the checkpoint import row number

                boolean dataPresent = false;
                if(tableName.equalsIgnoreCase(DTS_AUTHORITY_TABLE_STR)){
                  dataPresent = isDataPresent(conn,tableName, line);
                } else if(!categoryName.equals(DTSBaseTable.CATEGORY_FULL) && dataCheckMap.containsKey(tableName)){
                  // check for data present based on pre-configured sql
                  dataPresent = isDataPresent(conn,tableName, line);
                }
                if (!dataPresent){
                  if (ps != null){
                    // not present, ok to process
                    importRow(ps, line, tableName,conn);
                    rowsCount++;
                  }
                  if (psb != null) {
                    if(!categoryName.equalsIgnoreCase(DTSBaseTable.CATEGORY_FULL) &&
                        !categoryName.equalsIgnoreCase(DTSBaseTable.CATEGORY_MAP_FULL)){
                      // delta version
                      importBaseTableRow(psb,line, tableName,conn);
                    } else {
                      // full version
                      // import only non retired rows.
                      String versionOutGid = getColumnData(line, VERSION_OUT_COLUMN_STR);
                      if(versionOutGid != null && !versionOutGid.equals("")
                        && versionOutGid.equals(String.valueOf(DTSBaseTable.getVersionInGid(DTSBaseTable.NOT_RETIRED_STR)))) {
                          importBaseTableRow(psb,line, tableName,conn);
                      }
                    }
                    rowsCount++;
                  }

                  if (rowsCount % 3000 == 0){
                    // log point of import
                      resumeController.updateStatus(row-1);
                    // batch-ed statements execute
                    executeBatch();
                    conn.commit();
                    lastGoodImportedLine = row;
                    String info = "Imported "+ tableName + " + "+ baseTableName + " rows : # "+ rowsCount +" in "+
                        (double)(System.currentTimeMillis() - currentTime)/(double)1000 + " secs";
                    Categories.dataDb().info(info);
                  }

                } else {
                  // report indicating the data already present
                  notifyDuplicateData(tableName);
                }
              }
            }
          }  // while

          // record the last line read so a resumed import does not repeat it
          resumeController.updateStatus(row-1);

          executeBatch();
          conn.commit();

          String info = "Total rows imported into table "+ tableName + " + "+ baseTableName + " : "+ rowsCount +" in "+
            (double)(System.currentTimeMillis() - currentTime)/(double)1000 + " secs";
          Categories.dataDb().info(info);

      }  // reader ready
      printOpenCursors(conn);
    } catch(BatchUpdateException sqle){
      // If there is Batch Update Exception then display specifics of failure.
      // First inform that we are in an error condition.
      // Rethrow the exception to any invoking extension so that tools that use could
      // handle and tell gracefully.
      logBatchUpdateError(sqle, lastGoodImportedLine, fileName);
      rollbackTransaction(conn);
      throw sqle;
    } catch(Exception e){
      printOpenCursors(conn);
      // generic catch exception (not the batch exception)
      logError(e, row, fileName);
      rollbackTransaction(conn);
      throw e;
    }

    return rowsCount;
  }


  /**
   * Execute the batch statements so far.
   */
  private void executeBatch() throws java.sql.SQLException{
    if(ps != null && psBatchAdded) { ps.executeBatch(); psBatchAdded = false;}
    if(psb != null && psbBatchAdded) { psb.executeBatch(); psbBatchAdded = false;}
  }
  /**
   * Log the batch update error.
   */
  private void logBatchUpdateError(java.sql.BatchUpdateException sqle, int lastLineImported, String fileName){
    String verr = "Error occured (BatchUpdateException) while importing file "+ fileName;
    Categories.dataDb().error(verr, sqle);
    int len = sqle.getUpdateCounts().length;
    int errCnt = 0;
    for (int l=0 ; l< len ; l++){
      if (sqle.getUpdateCounts()[l] == -3){
        errCnt++;
      }
    }
    if (errCnt == len){
      String errLine = "Import failed at line #"+ (lastLineImported+1) +"] of file "+ fileName;
      Categories.dataDb().error(errLine);
    } else {
      for (int l=0 ; l< len ; l++){
        if (sqle.getUpdateCounts()[l] == -3){
          String errLine = "Import failed at line #"+ (lastLineImported+l+1) +"] of file "+ fileName;
          Categories.dataDb().error(errLine);
        }
      }
    }
  }

  /**
   * Log generic error.
   */
  private void logError(Exception exc, int lastLineImported, String fileName){
      String verr="";
      verr = "Error occured ("+ exc.getClass().getName() +") while "+
        " importing line #["+ lastLineImported +"] of file "+ fileName;
      Categories.dataDb().error(verr, exc);
  }

  /**
   * Roll back the transaction in current state.
   */
  private void rollbackTransaction(Connection conn) throws java.sql.SQLException{
    if (conn != null){
      conn.rollback();
      Categories.dataDb().info("Rollback on last transaction as exception handled.");
    }
  }

  private void importRow(PreparedStatement ps, String line, String tableName,Connection conn) throws java.sql.SQLException, Exception {
    String categoryName = "";
    boolean parentGidColumnSet = false;

    String[] dataVec =   parseRow(line);

    //check version to ensure proper graph version
    //remove old graph
    String propFileName = (String)cxt.getProperty("fileName");
    long namespaceId = -1;
    long versionOutGid = -1;
    if(tableName.equalsIgnoreCase("DTS_VERSION")){
      namespaceId = Long.parseLong(dataVec[0]);
      versionOutGid = Long.parseLong(dataVec[4]);
      if(gv.isGraphOnly(tableName, namespaceId, versionOutGid, conn, propFileName)){
        return;
      }
    }

    if(tableName.equalsIgnoreCase("DTS_CLASSIFIER_GRAPH")){
      if(gv.isGraphCorrectVersion(dataVec[0], conn, dataVec[2]))
        gv.deleteClassificationGraph(Long.parseLong(dataVec[0]), conn);

      else {
        String error = "DTS and graph versions do not match. Classifier graph NOT loaded.";
        Categories.dataDb().error(error);
        throw new Exception(error);
      }
     }


    for (int i=0; i<dataVec.length; i++) {
      String column = (String)headerVec.elementAt(i);
      String type = (String)headerMap.get(column);

      // general purpose (or) specific pre processing
      if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE") ||
          tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE")
         ){
           if((DbContentMgr.SCHEMA_VERSION.equals("3.2")) &&
             column.equalsIgnoreCase(PARENT_GID_COLUMN_STR)){
               // this column does not exist. so skip it
               continue;
           }
           if (column.equalsIgnoreCase(PARENT_GID_COLUMN_STR))
             parentGidColumnSet = true;
      }

      if(tableName.equalsIgnoreCase("DTS_CLASSIFIER_GRAPH") && type.equals("file")){
        // the graph file sits beside the property file and is named after the preceding column
        String string = propFileName.substring(0, propFileName.indexOf("DTS_CLASSIFIER_GRAPH"));
        dataVec[i] = graphFilePath(propFileName, string, dataVec[i-1]);
        Categories.dataDb().info("Loading graph into KB...");
      }

      if (dataVec[i] != null && !dataVec[i].equals("<<[NULL]>>")) {
        setData(ps, type, i+1, dataVec[i]);
      } else {
        setData(ps, type, i+1, null);
      }
    }

    if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") &&
        !DbContentMgr.SCHEMA_VERSION.equals("3.2") &&
        !parentGidColumnSet){ // version of schema is > 3.2
      // the file has no parent gid column, so set it to null
      int numberOfTotalColumns = dataVec.length+1;
      setData(ps, "number", numberOfTotalColumns, null);
    }

    if(useBatchUpdate){
      ps.addBatch();
      psBatchAdded = true; // batch statements added atleast once
    } else {
      ps.executeUpdate();
    }

  }

  // *************************************
  // Special import routine for the big concept property
  // Should follow very specific format. We are not able to go the setData route
  // Here because of the no select for update option in Oracle.
  // *************************************
  private void importRowBlob(String line, Connection conn) throws java.sql.SQLException, Exception {

    String[] dataVec = parseRow(line);
    if(dataVec.length == 7){

      // import data into the arhcive table
      String insertStatement = "insert into DTS_BIG_CON_PROP_ARCH values (?,?,?,?,?,?,EMPTY_BLOB())";
      PreparedStatement ps = conn.prepareStatement(insertStatement);
      try{
      long archive_iid       = Long.parseLong(dataVec[0]);
      long concept_iid       = Long.parseLong(dataVec[1]);
      long prop_type_iid     = Long.parseLong(dataVec[2]);
      long version_in        = Long.parseLong(dataVec[3]);
      long version_out       = Long.parseLong(dataVec[4]);
      long cur_archive_iid   = Long.parseLong(dataVec[5]);
      String blobData        = dataVec[6];

      if(blobData == null) return;

      ps.setLong(1, archive_iid);
      ps.setLong(2, concept_iid);
      ps.setLong(3, prop_type_iid);
      ps.setLong(4, version_in);
      ps.setLong(5, version_out);
      ps.setLong(6, cur_archive_iid);

      ps.executeUpdate();

      } finally {
        ps.close();
      }
    }

    if(dataVec.length == 5){ // big concept property table

      // import data into the archive table
      String insertStatement = "insert into DTS_BIG_CON_PROP_ARCH values (?,?,?,?,?,?,EMPTY_BLOB())";
      PreparedStatement ps = conn.prepareStatement(insertStatement);
      try{
      long archive_iid       = Long.parseLong(dataVec[0]);
      long version_in        = DTSBaseTable.getVersionInGid(DTSBaseTable.getProperty("newVersionIn"));
      long version_out       = DTSBaseTable.getVersionOutGid();
      long concept_iid       = Long.parseLong(dataVec[1]);
      long prop_type_iid     = Long.parseLong(dataVec[2]);
      long cur_archive_iid   = Long.parseLong(dataVec[3]);
      String blobData        = dataVec[4];

      if(blobData == null) return;

      ps.setLong(1, archive_iid);
      ps.setLong(2, version_in);
      ps.setLong(3, version_out);
      ps.setLong(4, concept_iid);
      ps.setLong(5, prop_type_iid);
      ps.setLong(6, cur_archive_iid);

      ps.executeUpdate();
      } finally{
        ps.close();
      }
    }

    return;
  }

  /**
   * Writes the big property value of an archive row into its blob,
   * selecting the row for update.<p>
   *
   * @param line  Big table record. It' format depends on Export process.
   * @param conn  <code>Connection</code>
   * @exception java.sql.SQLException SQL exception connecting to database.
   * @exception java.lang.Exception   Other exceptions.
   */
  private void updateRowBlob(String line, Connection conn) throws java.sql.SQLException, Exception {

    String[] dataVec = parseRow(line);

    if(dataVec.length == 7){

      long archive_iid = Long.parseLong(dataVec[0]);
      String blobData = dataVec[6];

      if(blobData == null) return;

      // unescape the data and convert encoded strings to native string format.
      blobData = DataConversion.unescape(blobData);

      byte[] lines = blobData.getBytes(System.getProperty("file.encoding"));

      conn.setAutoCommit(false);
      PreparedStatement ps = conn.prepareStatement("select value from DTS_BIG_CON_PROP_ARCH where archive_iid = ?  FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      try {
        ps.setLong(1,archive_iid);
        ResultSet rset = ps.executeQuery();
        if (rset.next())
        {
          OutputStream os = ((OracleResultSet)rset).getBLOB(1).getBinaryOutputStream(0);
          try{
            os.write(lines, 0, lines.length);
            os.close();
          } catch(IOException ioe){
            Categories.dataDb().error("Unable to write big property.", ioe);
          }
          rset.close();
        }
      } finally {
        ps.close();
      }
    }

    if(dataVec.length == 5){

      long cur_archive_iid = Long.parseLong(dataVec[0]);
      String blobData = dataVec[4];

      if(blobData == null) return;

      // unescape the data and convert encoded strings to native string format.
      blobData = DataConversion.unescape(blobData);

      byte[] lines = blobData.getBytes(System.getProperty("file.encoding"));

      conn.setAutoCommit(false);
      PreparedStatement ps = conn.prepareStatement("select value from DTS_BIG_CON_PROP_ARCH where archive_iid = ?  FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      try {
        ps.setLong(1,cur_archive_iid);
        ResultSet rset = ps.executeQuery();
        if (rset.next())
        {
          OutputStream os = ((OracleResultSet)rset).getBLOB(1).getBinaryOutputStream(0);
          try{
            os.write(lines, 0, lines.length);
            os.close();
          } catch(IOException ioe){
            Categories.dataDb().error("Unable to write big property.", ioe);
          }
          rset.close();
        }
      } finally {
        ps.close();
      }
    }

    return;
  }

  /**
   * Replaces the DTS_CLASSIFIER_GRAPH row of a namespace. On Oracle an empty blob
   * is inserted; on SQL Server the graph is streamed in directly.
   *
   * @param vec   namespace id and classifier version of the graph.
   * @param conn  <code>Connection</code> connection.
   * @exception java.lang.Exception   Other exceptions.
   */
  private void importGraphRowBlob(String [] vec, Connection conn) throws java.sql.SQLException, Exception {
    long namespace_id = Long.parseLong(vec[0]);
    String classifier_version = vec[2];

    try{
      gv.deleteClassificationGraph(namespace_id, conn);
    } catch(Exception e){
      String msg = "There may have been a problem deleting the database table DTS_CLASSIFIER_GRAPH.";
      System.out.println(msg);
      Categories.app().info(msg);
    }

    if (SQL.getConnType(conn).equals("oracle")){

    String insertStatement = "insert into DTS_CLASSIFIER_GRAPH values (?, EMPTY_BLOB(), ?)";
      PreparedStatement ps = conn.prepareStatement(insertStatement);
      try{
        ps.setLong(1,namespace_id);
        ps.setString(2,classifier_version);
        ps.executeUpdate();
      } finally {
        ps.close();
      }
    }

    if (SQL.getConnType(conn).equals("sql2k")){
        String insertStatement = "insert into DTS_CLASSIFIER_GRAPH VALUES(?,?,?)";
        PreparedStatement ps = conn.prepareStatement(insertStatement);
        try {
          ps.setLong(1,namespace_id);
          ps.setBinaryStream(2, fis, fileLength);
          ps.setString(3, classifier_version);
          ps.executeUpdate();
        } finally {
          ps.close();
        }
      }

    return;
  }

  /**
   * Writes the classifier graph into the serialized_classifier blob of the
   * DTS_CLASSIFIER_GRAPH row of the namespace (Oracle only).
   * @param vec namespace id and graph data.
   * @param conn Connection
   * @exception java.lang.Exception
   */
  private void updateGraphRowBlob(String [] vec, Connection conn) throws java.sql.SQLException, Exception {
    String blobData;

    long namespace_id = Long.parseLong(vec[0]);
    blobData = vec[1];

    if(blobData == null) return;

      conn.setAutoCommit(false);
            PreparedStatement ps = conn.prepareStatement("select serialized_classifier from DTS_CLASSIFIER_GRAPH where namespace_id = ?  FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            try {
              ps.setLong(1,namespace_id);
              ResultSet rset = ps.executeQuery();
              if (rset.next())
              {
                if(SQL.getConnType(conn).equals("oracle")){
                  OutputStream os = ((OracleResultSet)rset).getBLOB(1).getBinaryOutputStream(0);
                  try{
                    os.write(graphFile, 0, graphFile.length);
                    os.close();
                  } catch(IOException ioe){
                    Categories.dataDb().error("Unable to write serialized_classifier.", ioe);
                  }

                }
                rset.close();
              }
            } finally {
              ps.close();
            }
          }

  /**
   * Sets the base table data. The base table
   *  imported can either be archive or small concept table.
   * @param line line string from the file of the archive.
   * @param conn Connection
   * @exception java.lang.Exception
   */
private void importBaseTableRow(PreparedStatement psb,String line,String tableName,Connection conn) throws java.lang.Exception {
    String categoryName = "";
    boolean parentGidColumnSet = false;

    // parse the data into string array
    String[] dataVec = parseBaseTableRow(line);
    String propFileName = (String)cxt.getProperty("fileName");
    long namespaceId = -1;
    long versionOutGid = -1;
    if(tableName.equalsIgnoreCase("DTS_VERSION")){
      namespaceId = Long.parseLong(dataVec[0]);
      versionOutGid = Long.parseLong(dataVec[4]);
      if(gv.isGraphOnly(tableName, namespaceId, versionOutGid, conn, propFileName)){
        return;
      }
    }


    for (int i=0; i<dataVec.length; i++) {
      String column = (String)baseHeaderVec.elementAt(i);
      String type = (String)headerMap.get(column);

      // general purpose (or) specific pre processing
      if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE") ||
          tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE")
         ){
           if((DbContentMgr.SCHEMA_VERSION.equals("3.2")) &&
             column.equalsIgnoreCase(PARENT_GID_COLUMN_STR)){
               // this column does not exist. so skip it
               continue;
           }
           if (column.equalsIgnoreCase(PARENT_GID_COLUMN_STR))
             parentGidColumnSet = true;
      }

      // persisting graph
      if(tableName.equalsIgnoreCase("DTS_CLASSIFIER_GRAPH") && type.equals("file")){

        String string = propFileName.substring(0, propFileName.indexOf("DTS_CLASSIFIER_GRAPH"));

        dataVec[i] = graphFilePath(propFileName, string, dataVec[i-1]);
        Categories.dataDb().info("Loading graph into KB...");

      }

      if (dataVec[i] != null && !dataVec[i].equals("<<[NULL]>>")) {
        setData(psb, type, i+1, dataVec[i]);
      } else {
        setData(psb, type, i+1, null);
      }
    }

    if (tableName.equalsIgnoreCase("DTS_ROLE_TYPE_ARCHIVE") &&
        !DbContentMgr.SCHEMA_VERSION.equals("3.2") &&
        !parentGidColumnSet){ // version of schema is > 3.2
      // the file has no parent gid column, so set it to null
      int numberOfTotalColumns = dataVec.length+1;
      setData(psb, "number", numberOfTotalColumns, null);
    }

    if(useBatchUpdate){
      psb.addBatch();
      psbBatchAdded = true; // batch statements added atleast once
    } else {
      psb.executeUpdate();
    }

}

  // *******************************
  // like import row but the blob gets a current_archive_iid blob
  // not an archive_iid
  // *******************************
  private void importBaseTableRowBlob(String line, Connection conn) throws java.sql.SQLException, Exception {

    // parse the data into string array
    String[] dataVec = parseRow(line);
    if(dataVec.length == 7){

      String insertStatement = "insert into DTS_BIG_CONCEPT_PROPERTY values (?,?,?,EMPTY_BLOB(),?)";
      PreparedStatement ps = conn.prepareStatement(insertStatement);
      try{

        long archive_iid       = Long.parseLong(dataVec[0]);
        long concept_iid       = Long.parseLong(dataVec[3]);
        long prop_type_iid     = Long.parseLong(dataVec[4]);
        long cur_archive_iid   = Long.parseLong(dataVec[5]);
        String blobData        = dataVec[6];

        if(blobData == null) return;

        ps.setLong(1, concept_iid);
        ps.setLong(2, prop_type_iid);
        ps.setLong(3, cur_archive_iid);
        ps.setLong(4, archive_iid);

        ps.executeUpdate();
      } finally {
        ps.close();
      }
    }

    if(dataVec.length == 5){

      String insertStatement = "insert into DTS_BIG_CONCEPT_PROPERTY values (?,?,?,EMPTY_BLOB(),?)";
      PreparedStatement ps = conn.prepareStatement(insertStatement);
      try{

      long archive_iid       = Long.parseLong(dataVec[0]);
      long concept_iid       = Long.parseLong(dataVec[1]);
      long prop_type_iid     = Long.parseLong(dataVec[2]);
      long version_in        = Long.parseLong(dataVec[3]);

      long current_archive_iid = archive_iid;

      String blobData        = dataVec[4];

      if(blobData == null) return;

      ps.setLong(1, concept_iid);
      ps.setLong(2, prop_type_iid);
      ps.setLong(3, version_in);
      ps.setLong(4, current_archive_iid);

      ps.executeUpdate();

      } finally {
        ps.close();
      }
    }

    return;

  }


  // *******************************
  // This is the same as the archive updateRowBlob
  // but the row is looked up by its cur_archive_iid.
  // *******************************
  private void updateBaseTableRowBlob(String line, Connection conn) throws java.sql.SQLException, Exception {
    String[] dataVec = parseRow(line);
    if(dataVec.length == 7){

      long archive_iid = Long.parseLong(dataVec[0]);
      String blobData = dataVec[6];

      if(blobData == null) return;

      // unescape the data and convert encoded strings to native string format.
      blobData = DataConversion.unescape(blobData);

      byte[] lines = blobData.getBytes(System.getProperty("file.encoding"));

      conn.setAutoCommit(false);
      PreparedStatement ps = conn.prepareStatement("select value from DTS_BIG_CONCEPT_PROPERTY where cur_archive_iid = ?  FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      try {
        ps.setLong(1,archive_iid);
        ResultSet rset = ps.executeQuery();
        if (rset.next())
        {
          OutputStream os = ((OracleResultSet)rset).getBLOB(1).getBinaryOutputStream(0);
          try{
            os.write(lines, 0, lines.length);
            os.close();
          } catch(IOException ioe){
            Categories.dataDb().error("Unable to write big property.", ioe);
          }
          rset.close();
        }
      } finally {
        ps.close();
      }
    }

    if(dataVec.length == 5){

      long cur_archive_iid = Long.parseLong(dataVec[0]);
      String blobData = dataVec[4];

      if(blobData == null) return;

      // unescape the data and convert encoded strings to native string format.
      blobData = DataConversion.unescape(blobData);

      byte[] lines = blobData.getBytes(System.getProperty("file.encoding"));

      conn.setAutoCommit(false);
      PreparedStatement ps = conn.prepareStatement("select value from DTS_BIG_CONCEPT_PROPERTY where cur_archive_iid = ? FOR UPDATE", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
      try {
        ps.setLong(1,cur_archive_iid);
        ResultSet rset = ps.executeQuery();
        if (rset.next())
        {
          OutputStream os = ((OracleResultSet)rset).getBLOB(1).getBinaryOutputStream(0);
          try{
            os.write(lines, 0, lines.length);
            os.close();
          } catch(IOException ioe){
            Categories.dataDb().error("Unable to write big property.", ioe);
          }
          rset.close();
        }
      } finally {
        ps.close();
      }
    }

    return;
  }


  /**
   * Returns whether the data is already present in the table
   *
   * @param conn Connection.
   * @param tableName  Table name that is being imported.
   * @param line     Data row.
   *
   * @return boolean
   */
  private boolean isDataPresent(Connection conn, String tableName, String line) throws java.sql.SQLException, Exception {
    boolean result = false;
    if (psp != null){
      //pre-conditiosn have been set
      String[] dataVec = parseRow(line);
      int cnt = 1;
      for (int i=0; i<dataVec.length; i++){
        // ignore archive_iid, version_in and version_out columns
        String column = (String)headerVec.elementAt(i);
        String type = (String)headerMap.get(column);
        if (skipColumnsMap.containsKey(column.toUpperCase())) {
          continue;
        }
        if (dataVec[i] != null && !dataVec[i].equals("<<[NULL]>>")) {
          setData(psp, type, cnt++, dataVec[i]);
        } else setData(psp, type, cnt++, null);
      } // for
      ResultSet rset = psp.executeQuery();
      if (rset != null)
      {
        while(rset.next()){
          result = true;
        }
        rset.close();
      }
    }
    return result;
  }

  /**
   * Reports an error for duplicate DTS_NAMESPACE and DTS_VERSION rows.
   *
   * @param tableName
   */
  private void notifyDuplicateData(String tableName){
    if (tableName.equals("DTS_NAMESPACE")){
      Categories.dataDb().error("\n*************** ERROR *************************  ");
      Categories.dataDb().error("Namespace already exists in the target database");
      Categories.dataDb().error("*********************************************** \n");
      throw new IllegalArgumentException("Namespace already exists in the target database");
    }
    if (tableName.equals("DTS_VERSION")){
      Categories.dataDb().error("\n*************** ERROR *************************  ");
      Categories.dataDb().error("Version already exists in the target database");
      Categories.dataDb().error("*********************************************** \n");
      throw new IllegalArgumentException("Version already exists in the target database");

    }

  }

  /**
   * One time activity of setting up prepared statements.
   */
  private void prepareStatements(Connection conn, String tableName, String tableInsertStatement, String baseTableName, String baseTableInsertStatement, boolean baseTableImport) throws java.sql.SQLException {
    if (ps != null) { ps.close(); ps = null; }
    if (psb != null) { psb.close(); psb = null; }
    if (psp != null) { psp.close(); psp = null; }

    if (tableInsertStatement != null && !tableInsertStatement.equals("")){
        ps = conn.prepareStatement(tableInsertStatement);
    }

    if ((baseTableName != null && !baseTableName.equals("")) && (baseTableInsertStatement != null && !baseTableInsertStatement.equals(""))){
      psb = conn.prepareStatement(baseTableInsertStatement);
    }
    if (dataCheckMap.containsKey(tableName)) {
      String stmt = dao.getStatement(tableName,DATA_CHECK_STATEMENT);
      if (stmt != null){
        psp = conn.prepareStatement(stmt);
      }
    }

    return;
  }
  /**
   * Get the line headers.
   * @param line String
   * @exception Exception
   */
  private boolean getHeaders(String line) throws Exception {
    parseHeader(line);
    if (headerVec.size() == 0){
      String error = "No header information present in the data file!. Cannot import without headers.";
      Categories.dataDb().error(error);
      return false;
    }
    this.baseHeaderVec = new Vector();
    for (int i=0; i<headerVec.size(); i++) {
      String column = (String)headerVec.elementAt(i);
      if (column.equalsIgnoreCase(VERSION_IN_COLUMN_STR) ||
          column.equalsIgnoreCase(VERSION_OUT_COLUMN_STR)){
        continue;
      } else {
        this.baseHeaderVec.addElement(column);
      }
    }
    return true;
  }
  /**
   * Executes each line of the reader as an update statement.
   * Used for updates on the table only.
   * @param conn Connection
   * @param tableName String
   * @exception IOException
   * @exception Exception
   * @return long numberOfRows updated.
   */
  public long updateTable(Connection conn, String tableName) throws java.sql.SQLException, java.io.IOException, Exception{
     // read table data
     String tableData = "";
     long rowsUpdated = 0;

     if (reader != null){
       Statement s = conn.createStatement();
       try{
         long currentTime = System.currentTimeMillis();
         while (((BufferedReader)reader).ready()) {
           tableData = ((BufferedReader)reader).readLine();
           s.executeUpdate(tableData);
           rowsUpdated++;
           if (rowsUpdated%1000 == 0 ){
             Categories.dataDb().info("Imported ["+ tableName +"] rows : # "+ rowsUpdated +" in "+
             (System.currentTimeMillis() - currentTime)/1000 + " secs");
             conn.commit();
           }
         }
         Categories.dataDb().info("Total rows imported into table ["+ tableName +"] : "+ rowsUpdated +" in "+
         (System.currentTimeMillis() - currentTime)/1000 + " secs");

         conn.commit();
       } finally {
        s.close();
       }
    }
    return rowsUpdated;
  }
  /**
   * Set the data into the column.
   * based on the type pre set, call the appropriate prepared statement
   * method to set the value.
   *
   * @param ps PreparedStatement
   * @param type String
   * @param index int
   * @param data String
   */
  protected void setData(PreparedStatement ps, String type, int index, String data) throws java.sql.SQLException, java.text.ParseException, java.io.IOException{
      byte[] bytes;
      if (type.equals("number")){
	    if (data == null){
          ps.setNull(index, java.sql.Types.NUMERIC);
		} else{   
          ps.setLong(index, (new Long(data)).longValue());
        }
      } else if (type.equals("double")){
                if (data == null){
                    ps.setNull(index, java.sql.Types.DOUBLE);
                } else {
                    ps.setDouble(index, (new Double(data)).doubleValue());
                }
            } else if (type.equals("string")){
                  if (data == null){
                    ps.setNull(index, java.sql.Types.VARCHAR);
                  } else {
                    data = DataConversion.unescape(data);
                    ps.setString(index, data);
                  }
                } else if (type.equals("date")){
                      if (data == null){
                        ps.setNull(index, java.sql.Types.DATE);
                      } else {
                        java.util.Date d = sdf.parse(data);
                        ps.setTimestamp(index, new java.sql.Timestamp(d.getTime()));
                      }
               } else if (type.equals("clob")){

                  if (data == null){
                    ps.setNull(index, java.sql.Types.CLOB);
                  } else {
                    data = DataConversion.unescape(data);
                    byte[] buf = data.getBytes(System.getProperty("file.encoding"));
                    ps.setBytes(index, buf);
                  }

                } else if (type.equals("blob")){

                  if (data == null){
                    ps.setNull(index, java.sql.Types.BLOB);
                  } else {
                    data = DataConversion.unescape(data);
                    bytes = data.getBytes(System.getProperty("file.encoding"));
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

                    ps.setBinaryStream(index, bais, bytes.length);
                    bais.close();
                  }

                } else if (type.equals("file")){

                        if (data == null){
                            ps.setNull(index, java.sql.Types.BLOB);
                        } else {
                            // data holds the path of the file to store
                            bytes = getBytesFromFile(new File(data));
                            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                            ps.setBinaryStream(index, bais, bytes.length);
                            bais.close();

                        }

                    } else if (type.equals("timestamp")){
                            if (data == null){
                                ps.setNull(index, java.sql.Types.TIMESTAMP);
                            } else {
                                java.util.Date d = sdf.parse(data);
                                ps.setTimestamp(index, new java.sql.Timestamp(d.getTime()));
                            }
                    } else {

                            if (data == null){
                                ps.setNull(index, java.sql.Types.BINARY);
                            } else {
                                data = DataConversion.unescape(data);
                                bytes = data.getBytes(System.getProperty("file.encoding"));
                                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                                ps.setBinaryStream(index, bais, bytes.length);
                                bais.close();
                            }
                    }
    }

    /**
     * Do one time pre import work if any.
     *
     * @param conn Connection
     * @exception java.lang.Exception
     */
    protected void preImportWork(Connection conn, String tableName, String baseTableName) throws Exception {
      if (getConnType(conn).equals("sql2k")){
        // check for pre import work to be done
        if (tableName != null && !tableName.equals("")){
          try {
            psOn = conn.prepareStatement("set identity_insert " + tableName + " on");
            psOn.executeUpdate();
          } catch(SQLException e){
            Categories.dataDb().debug("Problem executing set identity_insert on "+tableName);
          }
        }

        if (baseTableName != null && !baseTableName.equals("")){
          try {
            psBaseOn = conn.prepareStatement("set identity_insert " + baseTableName + " on");
            psBaseOn.executeUpdate();
          } catch(SQLException e){
            Categories.dataDb().debug("Problem executing set identity_insert on "+baseTableName);
          }
        }
      }
    }

    /**
     * Do one time post import work if any.
     *
     * @param conn Connection
     * @exception java.lang.Exception
     */
    protected void postImportWork(Connection conn, String tableName, String baseTableName) throws Exception {
      if (getConnType(conn).equals("sql2k")){
        // check for post import work to be done
        if (tableName != null && !tableName.equals("")){
          try {
            psOff = conn.prepareStatement("set identity_insert " + tableName + " off");
            psOff.executeUpdate();
          } catch(SQLException e){
            Categories.dataDb().debug("Problem executing set identity_insert on "+tableName);
          }
        }

        if (baseTableName != null && !baseTableName.equals("")){
          try {
            psBaseOff = conn.prepareStatement("set identity_insert " + baseTableName + " off");
            psBaseOff.executeUpdate();
          } catch(SQLException e){
            Categories.dataDb().debug("Problem executing set identity_insert on "+baseTableName);
          }
        }
      }
    }

    /**
     * Get the connection type if it is Oracle, SQLServer etc..
     * @param conn Connection
     * @exception Exception
     * @return String
     */
    private String getConnType(Connection conn) throws Exception {
      if (CON_TYPE == null){
        CON_TYPE = SQL.getConnType(conn);
      }
      return CON_TYPE;

    }

    /**
     * Get all headers for the table, along with its type.
     * @param line String headers line of the file.
     * @exception Exception
     */
    protected void parseHeader(String line) throws Exception {

       StringTokenizer st = new StringTokenizer (line, delimiter);
       headerMap.clear();
       headerVec.removeAllElements();

       Categories.dataDb().debug("Retreiving Table Header Information :");

       while( st.hasMoreTokens() ) {
           String x= st.nextToken();
           int ind = x.indexOf("[");
           if (ind != -1){
             String header = x.substring(0, ind); // Column name
             String type = x.substring(ind+1, x.length()-1);  // Data type
             headerMap.put(header, type);
             headerVec.addElement(header);
             Categories.dataDb().debug("Found header - "+ header +" with type "+ type);
          }
        }
     }


    /**
     * Parse a single row in the flat file and sets all of the fields in the row into an array.
     * @param line String row from the file.
     * @exception Exception
     * @return String[]
     */
    protected String[] parseRow(String line) throws Exception {

       String[] row = new String[headerVec.size()];
       StringTokenizer st = new StringTokenizer (line, delimiter);
       int k = 0;

       while( st.hasMoreTokens() ) {
           String key= st.nextToken();
           // Only values of columns are needed
           row[k++] = key;
       }
       return row;
    }

    /**
     * Parse a single row in the flat file and sets all of the fields in the row into an array.
     * Ignore the version_in/_out columns this only sets the vector/array of base columns excluding
     * the version specific ones.
     * @param line String row from the file.
     * @exception Exception
     * @return String[]
     */
    protected String[] parseBaseTableRow(String line) throws Exception {

       String[] row = new String[baseHeaderVec.size()];
       StringTokenizer st = new StringTokenizer (line, delimiter);
       int k = 0;
       int l = 0;

       while( st.hasMoreTokens() ) {
           String key= st.nextToken();
           String column = (String)headerVec.elementAt(l++);
           if (column.equalsIgnoreCase(VERSION_IN_COLUMN_STR) ||
               column.equalsIgnoreCase(VERSION_OUT_COLUMN_STR)){
               continue;
           } else {
            // Only values of columns are needed
            row[k++] = key;
          }
       }
       return row;
    }

  private String getColumnData(String line, String columnName) throws Exception {
    String result = null;
    String[] columnNames  = null;

    columnNames = parseRow(line);

    if (columnNames != null) {
      int columnPosition = getColumnPosition(columnName);
      if (columnPosition < columnNames.length) {
        result = columnNames[columnPosition];
      }
    }
    return result;
  }

  private String graphFilePath(String propFileName, String prefix, String name) throws IOException {
    String path = prefix + name + ".graph";
    File baseDir = new File(propFileName).getAbsoluteFile().getParentFile();
    if (baseDir != null) {
      String basePath = baseDir.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) basePath += File.separator;
      String graphPath = new File(path).getCanonicalPath();
      if (!graphPath.startsWith(basePath)) {
        throw new IOException("Graph file " + name + " is outside the folder " + baseDir);
      }
    }
    return path;
  }

  private int getColumnPosition(String columnName) {
    int position = headerVec.indexOf(columnName);
    if (position == -1) position = headerVec.indexOf(columnName.toUpperCase());
    if (position == -1) position = headerVec.indexOf(columnName.toLowerCase());
    return position;
  }


    /**
     * Closes open JDBC statements that has been used for the import
     * @exception java.sql.SQLException
     * @exception IOException
     */
    public void cleanup() throws java.sql.SQLException, java.io.IOException{
      if (ps != null) ps.close();
      if (psb != null) psb.close();
      if (psOn != null) psOn.close();
      if (psOff != null) psOff.close();
      if (psBaseOn != null) psBaseOn.close();
      if (psBaseOff != null) psBaseOff.close();
      if (psp != null) psp.close();
      if (openCursorStmt != null) openCursorStmt.close();
    }
    /**
     * Creates the statement used to list open cursors and prints them,
     * when debug logging is on and the database is Oracle.
     */
    private void setupOpenCursorStmt(Connection con) throws SQLException{
      if (con == null) return;
      if ((Categories.systemLogging().isDebugEnabled()) ){
        ResultSet rset = null;
        if (SQL.getConnType(con).equalsIgnoreCase("oracle")){
          try{
            this.openCursorStmt = con.createStatement();
            rset = openCursorStmt.executeQuery(this.openCursorQueryOracle);
            while(rset.next()){
              int count = rset.getInt(1);
              String userName = rset.getString(2);
              String text = rset.getString(3);
              System.out.println("#_of_cursors("+count+"), user_name("+userName+"), sql("+text+")");
              Categories.dataDb().debug("#_of_cursors("+count+"), user_name("+userName+"), sql("+text+")");
            }
          } catch(Exception e){
            Categories.dataDb().error("Error running the cursor count statement for Oracle: "+ e.getMessage());
          } finally{
            if (rset != null) rset.close();
          }

        }

      } // isDebugEnabled

    }
    private void printOpenCursors(Connection con) throws SQLException{
      if (this.openCursorStmt == null) return;
      if ((Categories.systemLogging().isDebugEnabled()) ){
        ResultSet rset = null;
        if (SQL.getConnType(con).equalsIgnoreCase("oracle")){
          try{
            rset = openCursorStmt.executeQuery(this.openCursorQueryOracle);
            while(rset.next()){
              int count = rset.getInt(1);
              String userName = rset.getString(2);
              String text = rset.getString(3);
              System.out.println("#_of_cursors("+count+"), user_name("+userName+"), sql("+text+")");
              Categories.dataDb().debug("#_of_cursors("+count+"), user_name("+userName+"), sql("+text+")");
            }
          } catch(Exception e){
            Categories.dataDb().error("Error running the cursor count statement for Oracle: "+ e.getMessage());
          } finally{
            if (rset != null) rset.close();
          }

        }

      } // isDebugEnabled
    }


    public static void main(String args[]){
      try {
        int port=1521;
        String host="localhost";
        String user = "dts30";
        String password = "<password>";
        String SID = "ORCL";
        String tableName = "DTS_INDEXABLE_CON_PROP_ARCHIVE";
        String insertStatement = "insert into "+tableName+" values (?,?,?,?,?,?,?)";
        Connection conn = SQL.getConnection(user, password, host, port, SID);
        if (conn != null){
          conn.setAutoCommit(false);
          BufferedReader reader = new BufferedReader(new FileReader(tableName+".txt"));
          TableImporter t = new TableImporter();
          t.initLogger();
          t.setReader(reader);
          t.setDelimiter("\t");
          reader.close();
          conn.close();
        }
      } catch (Exception e){
        e.printStackTrace();
      }
      System.out.println("Finished importing table.");
    }

    public void initLogger(){
      logCfgLoader().loadDefault();

    }
    /**
     *  Return's instance of the Log4j configuration loader
     */
    protected LogConfigLoader logCfgLoader(){
        if(logConfig == null){
           logConfig = new LogConfigLoader("dbloadlog.xml", TableImporter.class);
        }
        return logConfig;
    }

    // Returns the contents of the file in a byte array.
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        Categories.dataDb().info("Read ["+ length +"] bytes from the file "+ file.getName());

        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            // File is too large
            throw new IOException("Unexpected file length "+ length+" ; expected upto "+ Integer.MAX_VALUE);
        }

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }



}
