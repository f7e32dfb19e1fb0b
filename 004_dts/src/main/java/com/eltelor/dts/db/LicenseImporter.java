/*
 * Console tool that connects to a database and stores license text in the CONTENT_LICENSE table.
 * The no-argument constructor, reached from main through reflection, prompts for connection
 * details in init and then loops in getOptions, which dispatches to table creation or to
 * promptAddLicense. promptAddLicense records the namespace id in a shared field and hands the file
 * to a FileLoader thread, which reads it and calls importLicense back on the owning instance.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Add content license.
 */
public class LicenseImporter {
	
	public static String USER_MANAGER_CLASS = "com.eltelor.dts.db.LicenseImporter";

	private String LICENSE_FILE = "license.txt";	 
	/**
	 * The menu accepts numbers from ADD_LICENSE_OPTION to EXIT_OPTION, so the three option codes
	 * must stay contiguous, with EXIT_OPTION the largest.
	 */
	public static int ADD_LICENSE_OPTION = 1;
	public static int CREATE_LICENSE_TABLE_OPTION = 2;
	public static int EXIT_OPTION = 3;
	public static String TABLE_NAME="CONTENT_LICENSE";
	public static String PROMPT = ">> ";
	/**
	 * Namespace id as typed by the user; promptAddLicense writes it and the FileLoader thread
	 * parses it later, with 1 as the default.
	 */
	private String id = "1";

	StringBuffer data = new StringBuffer();
	private Connection con = null;
	/**
	 * Last statement prepared by importLicense or deleteLicense; getOptions closes it after each
	 * menu pass.
	 */
	private PreparedStatement stmt = null;
	private ResultSet res = null;
	
	
    //=========================================================================
    //  constructors
    //=========================================================================
	public LicenseImporter() {
		try {
			init();
		} catch (Exception ex) {
			Categories.app().error("Caught Exception", ex);
		}
	}
	
	/**
	 * Passing false skips the prompts and the connection, leaving con null until setConnection is
	 * called; deleteLicense then does nothing, while the other database methods need con to be
	 * set.
	 */
	public LicenseImporter(boolean ModeIsAdmin) {
		try {
			if (ModeIsAdmin) init();
		} catch (Exception ex) {
			Categories.app().error("Caught Exception", ex);
		}
	}

	
	//=========================================================================
	// Main class for standalone use 
	//=========================================================================
	public static void main(String[] args) {
		LogConfigLoader c = new LogConfigLoader
		("LicenseImporterLog.xml", LicenseImporter.class);
		c.loadDefault();
		invoke(USER_MANAGER_CLASS);
	}
	
	public void setConnection(Connection con){
		this.con = con;
	}
	
	//=========================================================================
	// Instantiates the named class
	//=========================================================================
	static void invoke(String c) {
		try {
			// newInstance runs the no-argument constructor, which performs the whole interactive
			// session, so the created object itself is not kept.
			Class cls = Class.forName(c);
			Object o = cls.newInstance();
		} catch (InstantiationException e) {
			Categories.app().error("Caught InstantiationException", e);
		} catch (IllegalAccessException e) {
			Categories.app().error("Caught IllegalAccessException", e);
		} catch (Exception e) {
			Categories.app().error("Caught Exception", e);
		}
	}


	 private void init() throws Exception {
		 
		 try{
			
			// The returned array is read by position: user, password, host, port, instance, type,
			// JDBC driver and URL template.
			String[] args= SQL.promptFullConnectionArgsMultiPlatform();

			ConnectionParams cp = new ConnectionParams();
			cp.setUserName(args[0]);cp.setPassword(args[1]);
			cp.setHostName(args[2]);cp.setPort(args[3]);cp.setInstance(args[4]);
			cp.setType(args[5]);cp.setJDBCDriver(args[6]);
			cp.setUrlTemplate(args[7]);
			
			con = SQL.getConnection(cp);
			
			if (con!=null) {
				System.out.println("You are connected to " +
						args[2]+":"+args[3]+":"+args[4]);
			}
			else {
				System.out.println("Could not connect to " +
						args[2]+":"+args[3]+":"+args[4]);
				System.exit(1);
			}

			 //show menu options
			 getOptions();

		 }catch(Exception e){
           // Failures after connecting pause for Enter and leave the method; the process exits
           // only if no connection was made.
           System.out.println("Exception " + e.getMessage());
           System.out.println("Press Enter to continue--");
           System.in.read();
           if(con == null)
        	   System.exit(1);
         }
	 }

	 
	 private void getConnection(String userName,
			 String password, String host, String port, String option) throws Exception {
		 // The port text is parsed as a decimal integer, so "1521" becomes 1521 and non-numeric
		 // text throws NumberFormatException.
		 con = SQL.getConnection(userName, password, host, (new Integer(port)).intValue(), option);
	 }
	 
	 
	 /**
	  * Shows the menu, reads one line and acts on it; the finally block calls this method again,
	  * so the menu comes back after every choice until option 3 exits the process.
	  */
	 private void getOptions()throws Exception{
			System.out.println("");
			System.out.println("Do you want to - ");
			System.out.println("["+ADD_LICENSE_OPTION+"] Add License, ");
			System.out.println("["+CREATE_LICENSE_TABLE_OPTION+"] Create license table, ");
			System.out.println("["+EXIT_OPTION+"] Exit");
			System.out.print(PROMPT);
			
			String read=null;
			BufferedReader r=new BufferedReader(new InputStreamReader(System.in));
			read=r.readLine();
			
			try{
			  int opt=((new Integer(read)).intValue());

			  if(opt<ADD_LICENSE_OPTION||opt>EXIT_OPTION)
				  {System.out.println("Enter a valid number ("+ADD_LICENSE_OPTION+
						  			      "-"+EXIT_OPTION+")");
				}
			  else{
			       System.out.println("");
			       if(opt==EXIT_OPTION){
					  //close connection
					  if(con!=null)con.close();
					  //exit.
					  System.out.println("Exiting.");
					  System.exit(0);
			       }
			  	   else
			       if(opt==ADD_LICENSE_OPTION){
			      	  promptAddLicense();
			       }
			  	   else
			       if(opt==CREATE_LICENSE_TABLE_OPTION){
			      	  this.createLicenseTable();
			       }
			      }
			    }
			    catch(Exception e){
			        // Exceptions from the chosen action land here too, so a failed table creation
			        // also prints the valid-number hint.
			        if(!e.getMessage().trim().equals(""))
			      	System.out.println("Exception : "+ e.getMessage());
			        System.out.println("Enter a valid number ("+ADD_LICENSE_OPTION+
			      		      "-"+EXIT_OPTION+")");
			        return;
			    }finally{
			    	if(res!=null)res.close();
			    	if(stmt!=null)stmt.close();
			    	// Runs even after the return above, so invalid input or a failed action simply
			    	// shows the menu again.
			    	getOptions();
			    }
	 	    }

	 
	/**
	 * Prints an error instead of failing when the table already exists; otherwise creates it with
	 * column types chosen for the connection type.
	 */
	public void createLicenseTable()throws Exception{
		Statement stmt = con.createStatement();

		if(SQL.checkTableExists(con, TABLE_NAME))
	    	System.out.println("ERROR: Table '"+TABLE_NAME+"' exists!.");
	    else {
	      String longType="LONG RAW";
	      String numberType="NUMBER";
	      // For "sql2k" connections the columns become numeric(38, 0) and image; any other type
	      // keeps NUMBER and LONG RAW.
	      if(SQL.getConnType(con).equals("sql2k"))
	    	{longType = "image";
	    	 numberType = "numeric(38, 0)";
		    }
	      stmt.executeUpdate("CREATE TABLE "+TABLE_NAME+
		            "("+"\"NAMESPACE_ID\" "+numberType+" NOT NULL, \"LICENSE_TEXT\" "+longType+" NOT NULL)");
	      System.out.println("SUCCESS: TABLE '"+TABLE_NAME+" " +
	      		                  "(NAMESPACE_ID,LICENSE_TEXT "+longType+")' " +
	      		                  "created for users");
	    }
	    	stmt.close();
	}

	 private void promptAddLicense() throws Exception{
			String licenseFile=null;

			if (con!=null)
			{
			  System.out.println("Enter the name of the license file " +
	                  "to import [hit enter to use '"+LICENSE_FILE+"'] - ");
			  System.out.print(PROMPT);

			  String read=null;
			  BufferedReader r=new BufferedReader(new InputStreamReader(System.in));
			  read=r.readLine();
			
			  if(read==null||read.equals("")||read.equals("\n\r"))
					  licenseFile=LICENSE_FILE;
			  else licenseFile=read;
			  
			  System.out.println("Enter Namespace ID for the license [Hit Enter for Default ID]");
			  System.out.print(PROMPT);
			  BufferedReader b=new BufferedReader(new InputStreamReader(System.in));
			  read=b.readLine();
			
			  // Blank input resets the id to 1, so a value typed for an earlier license is not
			  // reused.
			  if(read==null||read.equals("")||read.equals("\n\r"))
					  id = "1";
			  else id = read;
			  
			  try{
				  // The file is read on a separate thread, so this returns before the insert
				  // happens, and read or insert errors are printed by the loader rather than
				  // caught here.
				  this.importLicenseFromFile(new File(licenseFile));
			  }catch(Exception ex){
				  System.out.println("Error: "+ ex.getMessage());}
			}
		}

	 
	 /**
	   * import the license
	   * @param license the string containing the license data
	   */

	  public void importLicense(String license,int nsid) throws Exception{

		  // The insert relies on column order, namespace id then license text, as
		  // createLicenseTable defines it.
		  stmt = con.prepareStatement("INSERT INTO CONTENT_LICENSE VALUES (?,?)");

			stmt.setInt(1,nsid);
			// The text is stored as bytes in the platform default charset.
			stmt.setBytes(2,license.getBytes());
			int i = stmt.executeUpdate();
			if(i==1)
				System.out.println("SUCCESS: License added to the database");
			else System.out.println("SUCCESS: License NOT added to the database");
			}
	  
	  
	  /**
	   * delete the license with a given namespace Id
	   * @param nsid the namespace id of the license
	   */

	  public void deleteLicense(int nsid) throws Exception{
		  
		  if(con!=null){
		   // Only a count of exactly one deleted row is reported as success; zero or several rows
		   // print the not-found message.
		   stmt = con.prepareStatement("DELETE FROM "+TABLE_NAME+" "+
		  			                         "WHERE NAMESPACE_ID = ? ");
		   stmt.setInt(1,nsid);
		   int i = stmt.executeUpdate();
		   if(i==1)
			System.out.println("SUCCESS: License '"+nsid+"' deleted from the database");
		   else System.out.println("ERROR: License '"+nsid+"' not found in database!");
		
		  }
	  }

	 
	  
	  /**
		  * import the license
		  * @param licenseFile the license file to be imported to the database
		 */
	  public void importLicenseFromFile(File licenseFile)
	    {
			// The loader keeps a reference to this importer so it can read the id field and call
			// importLicense once the file is loaded.
			FileLoader l = new FileLoader(this,licenseFile);
			l.start();
		
	    }
	  
	    static Class class$(String s)
	    {
	        try
	        {
	            return Class.forName(s);
	        }
	        catch(ClassNotFoundException classnotfoundexception)
	        {
	            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	        }
	    }

	    
		  /**
		  * Loads the file
		 */
	  static class FileLoader extends Thread
	    {

	        private final LicenseImporter this$0;
	        StringBuffer data;
	        File file;

	        FileLoader(LicenseImporter licenseimporter, File file1){
	        	       
	        	super((new StringBuffer()).append("File Loader Thread - ").append(file1).toString());
	        	
	        	this$0 = licenseimporter;
	            data = null;
	            // Priority 4 is one below Thread.NORM_PRIORITY, so loading yields to
	            // normal-priority work.
	            setPriority(4);
	            file = file1;
	        }
	        
	        public void run(){
	            
	        	int nsid;
	        	Reader file_reader = null;
	            try{
	                data = new StringBuffer();
	                
	     	        file_reader = new FileReader(file);
	     	        
	                int read=0;
	                char buffer[]=new char[4096];
	                // Reads 4096 characters at a time in the platform default charset until read
	                // returns -1.
	                while((read = file_reader.read(buffer,0,buffer.length)) != -1){
	                    String s = new String(buffer, 0, read);
	                    data.append(s);
	                }
	                
	                // The id is read after the file has been loaded, not when the thread started;
	                // a non-numeric id throws NumberFormatException, which the generic catch
	                // prints.
	                nsid = (new Integer(this$0.id)).intValue();
	                this$0.importLicense(data.toString(),nsid);
	            }
	            catch(java.io.FileNotFoundException __exception){
	                System.out.println((new StringBuffer()).append("Error: Cannot read file ").append(file).toString());
	            }catch(Exception e){
	            	System.out.println("Error: "+e.getMessage());
	            }    
	            finally{
	                try{
	                 if(file_reader != null)
	                 file_reader.close();
	                 
	                }
	                catch(IOException ioexception){
	                    System.out.println((new StringBuffer()).append("Error: ").append(ioexception.getMessage()).toString());
	                }
	             }
	            return;
	        }
	  }

}
