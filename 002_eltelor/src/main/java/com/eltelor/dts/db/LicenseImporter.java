/*
 * Interactive console tool that stores license text from a file as binary data in the
 * CONTENT_LICENSE table, or creates that table. main sets up logging and instantiates the class by
 * name. The no-argument constructor runs init, which prompts for connection details, connects and
 * enters the menu in getOptions. The menu shows itself again after each choice until Exit calls
 * System.exit. Adding a license prompts for a file and a namespace id, stores the id in a field,
 * then reads the file on a separate thread that inserts the row. The connection, the last prepared
 * statement and the id are instance state shared by these steps.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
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
 * This is the class to import a file to the database tables as BINARY
 */
public class LicenseImporter {

    /**
     * main instantiates this class name by reflection, so it must name a class whose no-argument
     * constructor does the work.
     */
    public static String USER_MANAGER_CLASS = "com.eltelor.dts.db.LicenseImporter";
    private String LICENSE_FILE               = "license.txt";
	public static int ADD_LICENSE_OPTION      = 1;
    public static int CREATE_LICENSE_TABLE_OPTION = 2;
    public static int EXIT_OPTION             = 3;
    public static String TABLE_NAME           = "CONTENT_LICENSE";
    public static String PROMPT               = ">> ";

    /**
     * Written by promptAddLicense and read later by the loader thread, so it carries the namespace
     * id from the prompt to the thread.
     */
    private String id                         = "1"; // default namespace id

	StringBuffer             data = new StringBuffer();
    private Connection       con  = null;
    private PreparedStatement stmt = null;
    private ResultSet        res  = null;

	public LicenseImporter () {
		try {
			init();
		}
		catch (Exception e) {
            Categories.app().error("Caught Exception", e);
		}
	}

	/**
	 * Passing false skips the prompts and the connection, so a caller can supply a connection with
	 * setConnection and then call importLicense or deleteLicense directly.
	 */
	public LicenseImporter (boolean initialize) {
		try {
			if (initialize)
				init();
		}
		catch (Exception e) {
            Categories.app().error("Caught Exception", e);
		}
	}

	public static void main (String[] args) {
      new LogConfigLoader(
        "LicenseImporterLog.xml",
        LicenseImporter.class).loadDefault();

		invoke(USER_MANAGER_CLASS);
	}

	public void setConnection(Connection conn) {
		this.con = conn;
	}

	static void invoke (String str) {
	  try
	  {
		// The new instance is discarded; the constructor's prompts, connection and menu are the
		// whole run.
		Class.forName(str).newInstance();
	  }
	  catch (InstantiationException e) {
        Categories.app().error("Caught InstantiationException", e);
	  }
	  catch (IllegalAccessException e) {
          Categories.app().error("Caught IllegalAccessException", e);
      }
	  catch (Exception e) {
          Categories.app().error("Caught Exception", e);
      }
	}

	private void init () throws Exception {
		try {
            String[] params = SQL.promptFullConnectionArgsMultiPlatform();
            // params[0] = user, params [1] = password, params[2] = host,
            // params[3] = port, params[4] = database, params[5] = connType
            // params[6] = jdbcDriver, params[7] = urlTemplate
            ConnectionParams p = new ConnectionParams();
            p.setUserName(params[0]);
            p.setPassword(params[1]);
            p.setHostName(params[2]);
            p.setPort(params[3]);
            p.setInstance(params[4]);
            p.setType(params[5]);
            p.setJDBCDriver(params[6]);
            p.setUrlTemplate(params[7]);
            con = SQL.getConnection(p);
            // A null connection prints the target as host:port:database and ends the process with
            // status 1.
            if (con != null) {
              System.out.println ("You are connected to " + params[2] + ":" + 
                                   params[3] + ":" + params[4]);
            }
            else {
              System.out.println ("Could not connect to " + params[2] + ":" +
                                   params[3] + ":" + params[4]);
              System.exit(1);
            }
            getOptions();
		}
		catch (Exception e) {
            // Any failure in setup or in the menu lands here. After the user presses Enter, the
            // process exits only if no connection was made; otherwise the constructor returns
            // normally.
            System.out.println ("Exception " + e.getMessage());
            System.out.println ("Press Enter to continue--");
            System.in.read();
			if (con == null)
				System.exit(1);
		}
	}

	private void getConnection (String user, String password, String host, String port, String instance) throws Exception {
		// The port must be decimal text; anything else throws NumberFormatException before a
		// connection is attempted.
		con = SQL.getConnection(user, password, host, (new Integer(port)).intValue(), instance);
	}


	private void getOptions () throws Exception {
		System.out.println ("");
		System.out.println ("Do you want to - ");
		System.out.println ("[" + ADD_LICENSE_OPTION + "] Add License, ");
        System.out.println ("[" + CREATE_LICENSE_TABLE_OPTION + "] Create license table, ");
		System.out.println ("[" + EXIT_OPTION + "] Exit"); 
		System.out.print (PROMPT);
		String line = null;
		int choice = 0;
			// Reads one line; non-numeric input makes the parse below throw and falls into the
			// catch.
			line = (new BufferedReader (new InputStreamReader (System.in))).readLine();

			try {
				choice = (new Integer(line)).intValue();
			    
				// Numbers outside 1 to 3 print a hint and fall through to finally, which shows the
				// menu again.
				if (choice < ADD_LICENSE_OPTION || choice > EXIT_OPTION) {
		  			System.out.println("Enter a valid number (" + ADD_LICENSE_OPTION + "-" + EXIT_OPTION + ")"); 
				}
				else {
					System.out.println ("");
				    if (choice == EXIT_OPTION) {
						if (con != null) 
                            con.close();
						System.out.println ("Exiting.");
 						System.exit(0);
					}
					else if (choice == ADD_LICENSE_OPTION)
						promptAddLicense();
                    else if (choice == CREATE_LICENSE_TABLE_OPTION)
                        createLicenseTable();
				}
			}
			catch (Exception e) {
                if (!e.getMessage().trim().equals(""))
				    System.out.println ("Exception : " + e.getMessage());
				System.out.println ("Enter a valid number (" + ADD_LICENSE_OPTION + "-" + EXIT_OPTION + ")"); 
				return;
			}
			finally {
					// Closes whatever importLicense or deleteLicense left in the shared fields,
					// then calls getOptions again. This self-call is the menu loop, and it runs
					// even after the return in the catch above.
					if (res != null) res.close();
					if (stmt != null) stmt.close();
					getOptions();

			}
	}

    public void createLicenseTable() throws Exception {
		Statement partStmt = con.createStatement();
        // An existing table is reported and left unchanged.
        if (SQL.checkTableExists(con, TABLE_NAME)) {
		    System.out.println("ERROR: Table '" + TABLE_NAME + "' exists!.");
		} else {
            // Defaults for every connection type except sql2k; for sql2k these become image and
            // numeric(38, 0).
            String licenseType = "LONG RAW";
            String namespaceType = "NUMBER";

            if (SQL.getConnType(con).equals("sql2k"))  {
                licenseType = "image";
                namespaceType = "numeric(38, 0)";
            }

            // With the defaults this builds: CREATE TABLE CONTENT_LICENSE("NAMESPACE_ID" NUMBER
            // NOT NULL, "LICENSE_TEXT" LONG RAW NOT NULL).
            String tableStmt = "CREATE TABLE " +
                              TABLE_NAME +
                              "(\"NAMESPACE_ID\" " +
                              namespaceType +
                              " NOT NULL, " +
                              "\"LICENSE_TEXT\" " +
                              licenseType +
                              " NOT NULL)";
            partStmt.executeUpdate(tableStmt);
            System.out.println("SUCCESS: TABLE '" +
			                   TABLE_NAME + 
                               " (NAMESPACE_ID,LICENSE_TEXT " +
                               licenseType +
                               ")" +
			                   "' created for users"); 
		}
		// Reached after either branch, but skipped if executeUpdate throws.
		partStmt.close();
	}

    private void promptAddLicense() throws Exception {
        String fullName = null;

		if (con != null) {
            System.out.println("Enter the name of the license file to import [hit enter to use 'license.txt'] - ");
            System.out.print (PROMPT);
            fullName = (new BufferedReader (new InputStreamReader (System.in))).readLine();
            // Blank input falls back to license.txt, which new File resolves against the working
            // directory.
            if (fullName == null || fullName.equals("") || fullName.equals("\n\r"))
                fullName = LICENSE_FILE;

            System.out.println("Enter Namespace ID for the license [Hit Enter for Default ID]");
            System.out.print (PROMPT);
            id = (new BufferedReader (new InputStreamReader (System.in))).readLine();

            // Blank input keeps namespace id 1. Non-numeric text is accepted here and fails only
            // when the loader thread parses it.
            if (id == null || id.equals("") || id.equals("\n\r"))
                id = "1";
            try {
                // Returns as soon as the thread starts, so this catch sees only failures to start
                // it. Read and insert errors are printed by the thread, possibly after the menu
                // has reappeared.
                importLicenseFromFile(new File(fullName));
            }
            catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
            }
        }
    }

    public void importLicense(String licenseText, int namespaceId) throws Exception {
        // The positional insert relies on NAMESPACE_ID being the first column and LICENSE_TEXT the
        // second, as createLicenseTable builds them. The statement is kept in the shared field so
        // the menu's finally closes it.
        stmt = con.prepareStatement("INSERT INTO CONTENT_LICENSE VALUES (?,?)");
        stmt.setInt(1, namespaceId);
        // Encodes with the platform default charset; the byte count, not the character count, is
        // the stream length given to the driver.
        byte[] bytes = licenseText.getBytes();
        ByteArrayInputStream binaryStream = new ByteArrayInputStream(bytes);
        stmt.setBinaryStream(2, binaryStream, bytes.length);
        // Exactly one inserted row counts as success.
        if (stmt.executeUpdate() == 1) 
            System.out.println("SUCCESS: License added to the database");
        else
            System.out.println("SUCCESS: License NOT added to the database");
        if (binaryStream != null)
            binaryStream.close();
    }

    public void deleteLicense(int namespaceId) throws Exception {


          if (con != null) {
              stmt = con.prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE NAMESPACE_ID = ? ");
              stmt.setInt(1, namespaceId);
              // Only a count of exactly 1 prints success; zero rows or several rows both print the
              // not-found message.
              if (stmt.executeUpdate() == 1)
                  System.out.println("SUCCESS: License '" + namespaceId + "' deleted from the database");
              else
                  System.out.println("ERROR: License '" + namespaceId + "' not found in database!");
          }

     }

    public void importLicenseFromFile(File fileIn) {
          // Each call starts a new thread, so two imports can run at once and both read the shared
          // id field.
          FileLoader loader = new FileLoader(fileIn);
		  loader.start();
    }

	class FileLoader extends Thread {

	  StringBuffer data = null;
	  File f;

	  FileLoader(File file) {
	    super("File Loader Thread - " + file);
	    // Priority 4 is one below Thread.NORM_PRIORITY.
	    setPriority(4);
	    this.f = file;
	  }

	  public void run() {
	      Reader in = null;
	      String zapStr = null;
		  try {
		      data = new StringBuffer();
	          in = new FileReader(f);
	          //make a buffer to read this file
		      char[] buf = new char[4096];
		      int actual;
		      // Reads up to 4096 chars per pass; a 10,000-character file arrives as 4096, 4096 and
		      // 1808 characters, appended in order.
		      while ((actual = in.read(buf, 0, buf.length)) != -1) {
                  zapStr = new String(buf, 0, actual);
		          data.append(zapStr);
              }
		      // The id is parsed only here; a non-numeric value throws NumberFormatException,
		      // which the generic handler below prints.
		      importLicense(data.toString(), new Integer(id).intValue());
		   }
		   catch (FileNotFoundException ex) {
		      System.out.println("Error: Cannot read file " + f);      
		   }
		   catch (Exception e) {
		      System.out.println("Error: " + e.getMessage());      
		   }
           finally {
               // Closes the reader on every path; a failure to close is printed rather than
               // thrown.
               try {
                   if (in != null) 
                       in.close();
               }
               catch (IOException ioe) {
                   System.out.println ("Error: " + ioe.getMessage());   
               }
           }
		}
	}

}
