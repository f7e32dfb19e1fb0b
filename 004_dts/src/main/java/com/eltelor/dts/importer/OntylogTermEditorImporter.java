/*
 * Runs one import of the link/local-property file. The constructor sets up a DB handler, a build
 * handler and a SAX handler on one connection. performImport then optionally truncates the import
 * tables and calls the index drop. Next it parses the file into the import tables, calls the index
 * create, and runs the build, failing if the build reports errors or duplicates. Progress and log
 * messages go to the SessionMgr, and prepared statements are closed in a finally block. main runs
 * an import from command-line arguments with a session manager that discards all progress calls.
 */
package com.eltelor.dts.importer;

import com.eltelor.common.SessionMgr;
import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;

import java.net.InetAddress;
import java.sql.Connection;

public class OntylogTermEditorImporter{

  private boolean clean = false;

  private SessionMgr sess_mgr = null;
  private OntylogTermEditorImpSaxHandler sax_handler = null;
  private OntylogTermEditorImpDB db_handler = null;
  private OntylogTermEditorBuildDB build_handler = null;
  
  public OntylogTermEditorImporter(Connection conn, String filename, SessionMgr sess_mgr, boolean clean) throws Exception{
     this.sess_mgr = sess_mgr;
     // With 100 stages the stage numbers read as percentages.
     this.sess_mgr.setNumStages(100);
     this.clean = clean;
     db_handler = new OntylogTermEditorImpDB(conn);
     build_handler = new OntylogTermEditorBuildDB(conn);
     build_handler.setSessionMgr(this.sess_mgr, 65, 35);
     // Created last because it needs the DB handler it feeds; it also reads the file length here.
     sax_handler = new OntylogTermEditorImpSaxHandler(filename, db_handler, sess_mgr);
  }
  
  public void performImport() throws Exception{
     
     long begTime = System.currentTimeMillis();
     long t1 = 0;
     try{
     
     // Truncation happens only when clean is set; a failure is logged to the session and rethrown,
     // so later steps do not run.
     if (clean){ 
        try{
           sess_mgr.setCurStageInfo(2, "Cleaning tables...");
           sess_mgr.addLogEntry("Cleaning tables...");
           db_handler.cleanImportTables();
        }catch(Exception e){
           sess_mgr.addLogEntry("Error cleaning import tables: ");
           sess_mgr.addLogEntry("\t"+e.getMessage());
           throw e;
        }
        sess_mgr.setCurStageInfo(5, "Tables cleaned.");
        sess_mgr.addLogEntry("Tables cleaned.");
     }
     t1 = System.currentTimeMillis ();
     // Integer division, so the elapsed seconds are truncated.
     System.out.println("After cleaning tables elapsed time was "+(t1-begTime)/1000+" secs");
     try{
        sess_mgr.setCurStageInfo(7, "Dropping indices...");
        sess_mgr.addLogEntry("Dropping indices...");
        db_handler.dropImportIndices();
        sess_mgr.setCurStageInfo(10, "Indices dropped.");
        sess_mgr.addLogEntry("Indices dropped.");
     }catch(Exception e){
        sess_mgr.addLogEntry("Error dropping indices:");
        sess_mgr.addLogEntry("\t"+e.getMessage());
        throw e;
     }
     t1 = System.currentTimeMillis ();
     System.out.println("After dropping indices elapsed time was "+(t1-begTime)/1000+" secs");
     // A parse error, or a failed insert passed on by the handler, ends the import before the
     // build.
     try{
        // Stages are not monotonic: 10 is followed by 7 here, and 65 later by 60.
        sess_mgr.setCurStageInfo(7, "Performing import...");
        sess_mgr.addLogEntry("Performing import...");
        sax_handler.importTerminology();
        sess_mgr.setCurStageInfo(60, "Import complete...");
        sess_mgr.addLogEntry("Import complete...");
     }catch(Exception e){
       sess_mgr.addLogEntry("Error in SaxHandler ");
       sess_mgr.addLogEntry("\t"+e.getMessage());
       Categories.dataXml().error("performImport", e);
       throw e;
     }
     t1 = System.currentTimeMillis ();
     System.out.println("After import elapsed time was "+(t1-begTime)/1000+" secs");
     try{
        sess_mgr.setCurStageInfo(61, "Creating indices...");
        sess_mgr.addLogEntry("Creating indices...");
        db_handler.createImportIndices();
        sess_mgr.setCurStageInfo(65, "Indices created...");
     }catch(Exception e){
        sess_mgr.addLogEntry("Error creating indices:");
        sess_mgr.addLogEntry("\t"+e.getMessage());
        throw e;
     }
     
     try{
        sess_mgr.setCurStageInfo(60, "Building...");
        sess_mgr.addLogEntry("Building...");
     
        build_handler.doBuild();
     
       // Either the build's error count or stopImport() throws; the catch below reports stage 100
       // with "Build errors exist" and rethrows.
       if (build_handler.getImportErrorCount() > 0)
           throw new Exception("Data error in import file!");
       if (build_handler.stopImport())
           throw new Exception("Duplicate data error in import file!");

       sess_mgr.setCurStageInfo(100, "Build complete...");
       sess_mgr.addLogEntry("Build complete...");
     }catch(Exception e){
       sess_mgr.setCurStageInfo(100, "Build errors exist...");
       sess_mgr.addLogEntry("Error building:");
       sess_mgr.addLogEntry("\t"+e.getMessage());
       throw e;
     }

     t1 = System.currentTimeMillis ();
     System.out.println("After building elapsed time was "+(t1-begTime)/1000+" secs");

     }finally{
     // Runs whether or not a step above has thrown.
     db_handler.closeAllStatements();
     }
    }     

  public static void main( String[] args )
    { String host = null;         
      String user = null;
      String pw = null;
      String file = null;
      // same_host is false, so args are always used: user, password and host from args[0..2] and
      // the file from args[4]; args[3] is unread, and fewer than five arguments throws an
      // exception that is caught and logged.
      boolean same_host = false;
      Connection conn = null;
      
      try{

         if (same_host) {
              user = "test";
              pw = user;
              host = InetAddress.getLocalHost().getHostName();
              file = "triad2name.xml";
              }
         else {
              user = args[0]; 
              pw = args[1];
              host = args[2];
              file = args[4];
              }
              
         conn = SQL.getConnection(user, pw, host);
         // Every method is empty, so progress and log calls made during the import are discarded.
         SessionMgr sess_mgr = new SessionMgr(){
             public void setNumStages(int num_stages){
	   		  }
   	     	 public void setCurStage(int cur_stage){
	   		  }
		     public void setCurStageInfo(int cur_stage, String cur_stage_title){
	   		  }
		     public void setCurStageText(String cur_stage_title){
	   		  }
             public void addLogEntry(String text){
	   		  }
             public void setPollInterval(int msecs){
               }
             };

          OntylogTermEditorImporter importer = null;

          // clean is false, so this run does not truncate the import tables.
          importer = new OntylogTermEditorImporter(conn, file, sess_mgr, false);
          importer.performImport();
        }                         
      catch(Exception e){         
         Categories.app().error("Exception main", e);
       }
       finally{
         // The connection is closed whether or not the import failed.
         try{ if (conn != null) conn.close(); }catch(Exception e){ Categories.app().error("Exception main", e); }
       }         
      // Runs after the connection is closed, whether or not the import succeeded.
      IO.promptForTerminate();
    }         
}
