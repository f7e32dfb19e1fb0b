package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.db.admin.data.handler.ImportStatusMgr;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.SQLException;

public class ResumeController {
	private GeneralDAO dao;
	private Connection conn;
	private ImportStatusMgr importStatusMgr;
	  private DBContext cxt;  

	public ResumeController(Connection conn, GeneralDAO dao, String tableName, String importType, String fileName, int namespaceId, String[] verInfo) throws Exception {
		this.dao = dao;
		this.conn = conn;
		initDbCxt(tableName, importType, fileName, namespaceId, verInfo);
		initStatusMgr();
	}
	
	/**
	   * Sets up a database context object for use by this controller
	   * 
	   * @param tableName table name
	   * @param importType update type for import
	   * @param fileName name of record file
	   */
	 private void initDbCxt(String tableName, String importType, String fileName, int namespaceId, String[] verInfo) throws Exception {
		 // Defaults used when verInfo is null, does not hold exactly two entries, or holds a
		 // non-numeric id. A bad id still leaves version_name set from verInfo[0].
		 int version_id = -1;
		 String version_name = "";
		 try {
			 if (((verInfo != null)) && (verInfo.length == 2)) {
				 version_name = verInfo[0];
				 version_id = Integer.parseInt(verInfo[1]);
			 }
		 } catch (Exception e) {
			 // Failure is only logged and the -1 / "" defaults stay in place; construction
			 // continues.
			 Categories.dataDb().warn("*** Could not retrieve version info from CDF for table [" + tableName + "]. Resume feature will be disabled... ***");	
		 }
		  cxt = new DBContext(conn);
		  cxt.setDao(dao);
		  cxt.addProperty("versionId", new Integer(version_id));
		  cxt.addProperty("versionName", version_name);
		  cxt.addProperty("namespaceId", new Integer(namespaceId));
		  cxt.addProperty("tableName", tableName);
		  cxt.addProperty("importType", importType);
		  cxt.addProperty("fileName", fileName);
		  // The whole record file is read here at construction, so a missing or unreadable file
		  // fails the constructor with an IOException.
		  cxt.addProperty("totalLines", new Integer(getNumberOfLines(fileName)));  
	  } 
	 
	 /**
	  * Counts line terminators, not lines. For example, "a\nb\n" gives 2, "a\nb" gives 1, and an
	  * empty file gives 0.
	  */
	 private int getNumberOfLines(String fileName) throws IOException {
		 File f = new File(fileName);
			long len = f.length();
		   int lineNumber = 0;
		  
		    LineNumberReader  lnr = new LineNumberReader(new FileReader(f));

		    // skip to the end of the file; the reader counts the lines passed
		    while(lnr.ready()) {
		        // The byte length is passed as a character count. It is at least the number of
		        // characters in most encodings, so one skip usually reaches the end. The loop
		        // repeats while characters remain.
		        lnr.skip(len); //long paramater expected
		        lineNumber = lnr.getLineNumber();
		    }
		  
		    lnr.close();
		    return lineNumber;
	 }

	/**
	   * Initializes the import status manager
	   *
	   * @throws Exception
	   */
	  private void initStatusMgr() throws Exception {
	    Categories.dataDb().debug("---- Initializing import status manager...");
	     
	    importStatusMgr = new ImportStatusMgr(cxt);   
	  }
	  
	  /**
	   * Returns the last import line number
	   *
	   * @return            last import line number
	   * @throws SQLException  if update status table cannot be accessed
	   */
	  public int getLastImportLineNumber() throws SQLException {
	    int lastImportLineNumber = importStatusMgr.getLastImportLineNumber();
	    
	    String version = (String)cxt.getProperty("versionName");
	    String importType = (String)cxt.getProperty("importType");
	    String doing = "imported";
	    // importType must not be null. Any value other than "new", in any case, is reported as
	    // "deleted".
	    if (importType.equalsIgnoreCase("new"))
	    	doing = "imported";
	    else
	    	doing = "deleted";
	    
	    Categories.dataDb().info("#### Found last " + doing + " line [" + lastImportLineNumber + "] for version [" + version + "] and update type [" + importType + "]");

	    return lastImportLineNumber;
	  }
	  
	  /**
	   * Returns the last table imported
	   * 
	   * @return            last table imported
	   * @throws SQLException  if update status table cannot be access
	   */
	  public String getLastTableImported() throws SQLException {
	    String lastTableName = importStatusMgr.getLastTableName();
	    String version = (String)cxt.getProperty("versionName");
	    String importType = (String)cxt.getProperty("importType");
	    String doing = "imported";
	    if (importType.equalsIgnoreCase("new"))
	    	doing = "imported";
	    else
	    	doing = "deleted";
	    Categories.dataDb().info("#### Found last table " + doing + " [" + lastTableName + "] for version [" + version + "] and update type [" + importType + "]");
	    return lastTableName;
	  }

	  /**
	   * Updates the status of the import for the current table and line number
	   *
	   * @param lineNumber            current line number of record file
	   * @throws SQLException  if an error occurs while saving the import status
	   */
	  public void updateStatus(int lineNumber) throws SQLException {
	    if (importStatusMgr != null) {
	      importStatusMgr.updateStatus(lineNumber);
	    }
	  }

	  
	  /**
	   * Accessor method for database context object used by this controller
	   * @return Database context
	   */
	  public DBContext getDBContext() {
	    return cxt;
	  }

	  /**
	   * Deletes the import status and cleans up the status manager
	   * @throws SQLException  if an error occurs while cleaning up the status manager
	   */
	  public void deleteStatus() throws SQLException {
	    if (importStatusMgr != null) {
	      Categories.dataDb().info("---- Cleaning up import status manager...");
	      importStatusMgr.deleteStatus();
	      importStatusMgr.cleanup();
	    }
	  }

	  /**
	   * Returns true if resume functionality is needed for the current table
	   *
	   * @return             true if resume should be used, false otherwise
	   * @throws SQLException  if an error occurs checking for resume 
	   */
	  public boolean resumeTable() throws SQLException {
	    // No recorded table means nothing has been imported yet, so resume applies.
	    String lastTableImported = getLastTableImported();
	    String tableName = (String)cxt.getProperty("tableName");
	    
	    if ((lastTableImported == null) || (lastTableImported.equals(""))) {
	      return true;
	    } else if (!tableName.equalsIgnoreCase(lastTableImported)) {
	      return false;
	    } else if (!importStatusMgr.getImportType().equalsIgnoreCase((String)cxt.getProperty("importType"))) {
	      return false;
	    } else {
	      return true;
	    }
	  }

	  /**
	   * Cleans up this resume controller
	   * @throws SQLException  if an error occurs cleaning up the status manager
	   */
	  public void cleanup() throws SQLException {
	    if (importStatusMgr != null) {
	      importStatusMgr.cleanup();
	    }
	  }


}
