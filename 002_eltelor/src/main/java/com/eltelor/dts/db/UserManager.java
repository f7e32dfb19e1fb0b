/*
 * Maintains two database tables from the console: USER_INFO holds user names with encoded
 * passwords, and PERMISSION pairs user names with namespace ids taken from DTS_Namespace. With no
 * arguments, main builds an instance by reflection; its constructor asks for connection details
 * and then loops over a numbered menu until the exit option calls System.exit. With arguments, the
 * batch constructor reads a connection properties file and an XML user list, creates any missing
 * tables, re-adds every listed user with their permissions, and closes the connection. All
 * operations share the con field and the stmt and res fields, which many finally blocks close. The
 * public operations do nothing while con is null.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.PasswordMaskThread;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;


/**
 * Each instance works over one JDBC connection. An instance made with the boolean constructor and
 * false has no connection, so setConnection must run before any public operation has an effect.
 */
public class UserManager {

    /**
     * invoke() loads this name with Class.forName, so it must stay equal to this class's fully
     * qualified name or interactive start fails with a printed exception.
     */
    public static String USER_MANAGER_CLASS = "com.eltelor.dts.db.UserManager";

    /**
     * getOptions accepts only numbers from ADD_USER_OPTION to EXIT_OPTION, so a new option must
     * fall inside that range or the bounds check must change with it.
     */
    public static int ADD_USER_OPTION = 1;
    public static int EDIT_USER_OPTION = 2;
    public static int DELETE_USER_OPTION = 3;

    public static int ADD_PERMISSION_OPTION = 4;
    public static int EDIT_PERMISSION_OPTION = 5;
    public static int DELETE_PERMISSION_OPTION = 6;

    public static int VIEW_USER_OPTION = 7;
    public static int VIEW_NAMESPACE_OPTION = 8;
    public static int VIEW_USER_NAMESPACE_OPTION = 9;

    public static int CREATE_USER_TABLE_OPTION = 10;
    public static int CREATE_PERMISSION_TABLE_OPTION = 11;

    public static int EXIT_OPTION = 12;

    /**
     * viewUsersList compares the typed number with these two values; any other number still runs
     * the query but prints nothing.
     */
    public static int SHOW_ON_SCREEN = 1;
    public static int SAVE_IN_FILE = 2;


    /**
     * These names feed the CREATE, INSERT, UPDATE and DELETE statements, but isUserExist,
     * isPermissionExist, showUserNamespaces and the permission foreign key spell the tables
     * literally, so renaming here alone does not move those queries.
     */
    public static String TABLE_NAME1 = "USER_INFO";
    public static String TABLE_NAME2 = "PERMISSION";

    public static String PROMPT = ">> ";

    /**
     * Set by init, createConnection, getConnection or setConnection, and closed by the exit option
     * or cleanup.
     */
    private Connection con = null;

    /**
     * stmt holds the prepared statement of the latest add, edit or delete, and res holds the
     * result set of the latest listing query; closing an already closed JDBC statement or result
     * set has no effect, so the repeated closes in finally blocks are harmless.
     */
    private PreparedStatement stmt = null;
    private ResultSet res = null;

    /**
     * Filled by getConnection with one entry per row of TABLE_NAME1: the key is the user name and
     * the value is a two-element array of password text and third-column text. A later row with
     * the same name replaces the earlier one.
     */
    private Hashtable users_info = new Hashtable();

    /**
     * Path given after -cp; createConnection reads it as a java.util.Properties file.
     */
    private String connPropFile;

    /**
     * Path given after -ul; loadUsers reads it as an XStream list of user entries.
     */
    private String userPropFile;

    /**
     * Used by invoke() in interactive mode. init() only leaves through System.exit or an
     * exception, so an exception is the only way back here, and it is reduced to its message.
     */
    public UserManager() {

        try {
            init();
     } catch (Exception e) {
            System.out.println (e.getMessage());
    }

    }

    /**
     * Passing false skips the prompts and the menu and leaves con null for setConnection to fill.
     */
    public UserManager(boolean doInit) {

        try {
            if(doInit) {
               init();
            }
        } catch (Exception e) {
            System.out.println (e.getMessage());
        }

    }

    /**
     * The three steps depend on each other in order: parseArgs sets the file paths that
     * createConnection and loadUsers read, and loadUsers needs the connection. Any failure skips
     * the remaining steps, and cleanup still runs; if no connection was made, the failure of
     * cleanup is caught and printed as well.
     */
    public UserManager(String[] args) {

        try {
               parseArgs(args);
               createConnection();
               loadUsers();
            } catch (Exception e) {
                System.out.println (e.getMessage());
            } finally {
               try {
               cleanup();
           } catch (Exception e) {
               System.out.println (e.getMessage());
           }
        }
    }

    /**
     * main
    **/
    public static void main(String[] args) {
        // No arguments means interactive mode: logging is set up through LogConfigLoader with
        // "LicenseImporterLog.xml", and then the no-argument constructor runs the menu loop.
        if (args.length == 0) {
            // The Class object is looked up once and cached in the static licenseImporterClass
            // field; a missing class surfaces as NoClassDefFoundError from classForName.
            LogConfigLoader loader = new LogConfigLoader("LicenseImporterLog.xml", licenseImporterClass == null ? licenseImporterClass = classForName("com.eltelor.dts.db.LicenseImporter") : licenseImporterClass);
            loader.loadDefault();
            invoke(UserManager.USER_MANAGER_CLASS);
        } else {
            // Any argument at all selects batch mode, even one parseArgs does not recognise.
            new UserManager(args);
        }
    }

    /**
     * Sets the database connection
     * @param newCon
     */
    public void setConnection(Connection newCon) {
        // The previous connection, if any, is replaced without being closed.
        this.con = newCon;
    }

    /**
     * All the work happens inside the constructor that newInstance calls, so the created object is
     * discarded. Errors are printed and never rethrown, so main returns normally after a failed
     * start.
     */
    static void invoke(String classname) {

        try {
            Class cl = Class.forName(classname);
            cl.newInstance();

        } catch (InstantiationException e) {
            System.out.println("InstantiationException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            System.out.println("IllegalAccessException: " + e.getMessage());
        } catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Intializes the connection and gets option that the user wants to perform
     * @throws Exception
     */
    private void init() throws Exception{
        try {
          // The prompt returns eight strings in a fixed order: user name, password, host, port,
          // instance, database type, JDBC driver and URL template; the setters below depend on
          // that order.
          String[] args = SQL.promptFullConnectionArgsMultiPlatform();
           ConnectionParams param = new ConnectionParams();
           param.setUserName(args[0]);
           param.setPassword(args[1]);
           param.setHostName(args[2]);
           param.setPort(args[3]);
           param.setInstance(args[4]);
           param.setType(args[5]);
           param.setJDBCDriver(args[6]);
           param.setUrlTemplate(args[7]);
           // Success is reported only when a connection object comes back; a null result falls
           // through to the menu with con still null.
           con = SQL.getConnection(param);
           if(con != null)
               System.out.println("You are connected to " + args[2] + ":" + args[3]
                                + ":" + args[4]);
        } catch(Exception e) {
            System.out.println("Exception " + e.getMessage());
            System.out.println("Press Enter to continue --");
            // Waits for one byte of input so the error stays visible. The process then exits with
            // status 1 only if no connection exists; otherwise it goes on to the menu.
            System.in.read();
            if(con == null)
                System.exit(1);
        }

        // The menu repeats after every choice, including invalid input, and the process ends only
        // through System.exit (end of input counts as the exit option).
        while (true) {
            getOptions();
        }
    }

  /**
   * gets a connuction to the database
   * @param dbType
   * @param userName
   * @param hostName
   * @param portStr
   * @param sid
   * @throws Exception
   */
  private void getConnection(String dbType, String userName, String hostName, String portStr, String sid) throws Exception {

      // The port text goes through new Integer, so a non-numeric port throws NumberFormatException
      // before any connection attempt. A null connection ends the process with status 0.
      con = SQL.getConnection(dbType, userName, hostName, (new Integer(portStr)).intValue(), sid);
      if(con != null) {
          Statement s = con.createStatement();
          // Every row of TABLE_NAME1 is read into users_info, using columns 1, 2 and 3 by
          // position.
          ResultSet rs = s.executeQuery("SELECT * FROM "+ TABLE_NAME1);
          System.out.println("");
          System.out.println("You are connected to " + hostName + ":" + portStr
                            + ":" + sid);
          while(rs.next())
          {
              String userName1 = rs.getString(1);
              // The password column is fetched as raw bytes and turned into text with the platform
              // default charset, which matches how addUser stores it.
              String pwd = (new String(rs.getBytes(2)));
              String pwd_life_str = rs.getString(3);

              String[] what = new String[2];
              what[0] = pwd;
              what[1] = pwd_life_str;
              users_info.put(userName1, what);
          }

          // The result set is closed before its statement, and both are closed only after the loop
          // finishes normally.
          if(rs != null)
              rs.close();
          if(s != null)
              s.close();
      } else
          System.exit(0);

  }

  /**
   * Run by init(). It displays supported operation on users
   * @throws Exception
   */
  private void getOptions() throws Exception {

      // The menu is reprinted on every call, because init calls this method in an endless loop.
      System.out.println("");
      System.out.println("Do you want to - ");

      System.out.println("[" + ADD_USER_OPTION + "]" + " Add DTS user, ");
      System.out.println("[" + EDIT_USER_OPTION + "]" + " Edit DTS user, ");
      System.out.println("[" + DELETE_USER_OPTION + "]" + " Delete DTS user, ");

      System.out.println("[" + ADD_PERMISSION_OPTION + "]" + " Add permission, ");
      System.out.println("[" + EDIT_PERMISSION_OPTION + "]" + " Edit permission, ");
      System.out.println("[" + DELETE_PERMISSION_OPTION + "]" + " Delete permission, ");
      System.out.println("[" + VIEW_USER_OPTION + "]" + " View all DTS users, ");
      System.out.println("[" + VIEW_NAMESPACE_OPTION + "]" + " View all writeable namespaces, ");
      System.out.println("[" + VIEW_USER_NAMESPACE_OPTION + "]" + " View the writeable namespaces for the specified DTS user, ");
      System.out.println("[" + CREATE_USER_TABLE_OPTION + "]" + " Create DTS users table, ");
      System.out.println("[" + CREATE_PERMISSION_TABLE_OPTION + "]" + " Create permission table, ");

      System.out.println("[" + EXIT_OPTION + "]" + " Exit");

      System.out.print(PROMPT);
      // A reader is built for this one line; the operation methods each build their own reader for
      // their prompts.
      BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
      String str = console.readLine();
      // End of input (readLine returns null) is treated as choosing EXIT_OPTION, so piping a
      // closed stream ends the loop cleanly.
      if (str == null) str = String.valueOf(EXIT_OPTION);
      int i;

      try {
          // new Integer does not trim, so "7" selects the user list while " 7" throws
          // NumberFormatException and lands in the catch below with the range hint.
          i = (new Integer(str)).intValue();

          // Both table checks run for any parsed number, including out-of-range ones such as 99,
          // before the range test below rejects it.
          boolean hasTable1 = SQL.checkTableExists(con,TABLE_NAME1);
          boolean hasTable2 = SQL.checkTableExists(con,TABLE_NAME2);

          if(i < ADD_USER_OPTION || i > EXIT_OPTION)
              System.out.println ("Enter a valid number (" + ADD_USER_OPTION + "-" + EXIT_OPTION + ")");
          else {
              System.out.println("");
              // Every option that reads or writes a table first checks that the table exists and
              // otherwise points to the create option, so the operations below can assume their
              // tables are present.
              if( i== VIEW_USER_OPTION) {
                  if(!hasTable1)
                      System.out.println("User table doesn't exist. Enter " + CREATE_USER_TABLE_OPTION + " to create user table.");
                  else
                      viewUsersList();
              } else if( i== VIEW_NAMESPACE_OPTION)
                  viewNamespacesList();
              else if( i== EXIT_OPTION) {
                  // System.exit stops the JVM here, so the finally block below does not run for
                  // this choice.
                  if(con != null)
                      con.close();
                  System.out.println("Exiting.");
                  System.exit(0);
              } else if( i== ADD_USER_OPTION) {
                  if(!hasTable1)
                      System.out.println("User table doesn't exist. Enter " + CREATE_USER_TABLE_OPTION + " to create user table.");
                  else
                      promptAddUser();
              } else if( i== EDIT_USER_OPTION) {
                  if(!hasTable1)
                      System.out.println("User table doesn't exist. Enter " + CREATE_USER_TABLE_OPTION + " to create user table.");
                  else
                      promptEditUser();
             } else if( i== DELETE_USER_OPTION) {
                  if(!hasTable1)
                      System.out.println("User table doesn't exist. Enter " + CREATE_USER_TABLE_OPTION + " to create user table.");
                  else
                      promptDeleteUser();
             } else if( i== ADD_PERMISSION_OPTION) {
                  if(!hasTable2)
                      System.out.println("Permission table doesn't exist. Enter " + CREATE_PERMISSION_TABLE_OPTION + " to create permission table.");
                  else
                      promptAddPermission();
             } else if( i== EDIT_PERMISSION_OPTION) {
                  if(!hasTable2)
                      System.out.println("Permission table doesn't exist. Enter " + CREATE_PERMISSION_TABLE_OPTION + " to create permission table.");
                  else
                      promptEditPermission();
             } else if( i== DELETE_PERMISSION_OPTION)  {
                  if(!hasTable2)
                      System.out.println("Permission table doesn't exist. Enter " + CREATE_PERMISSION_TABLE_OPTION + " to create permission table.");
                  else
                      promptDeletePermission();
             } else if( i== VIEW_USER_NAMESPACE_OPTION) {
                 if(!hasTable1)
                     System.out.println("User table doesn't exist. Enter " + CREATE_USER_TABLE_OPTION + " to create user table.");
                 else if(!hasTable2)
                     System.out.println("Permission table doesn't exist. Enter " + CREATE_PERMISSION_TABLE_OPTION + " to create permission table.");
                 else
                     promptShowUserNamespace();


             } else if( i== CREATE_USER_TABLE_OPTION) {
                     // No existence check is needed here, because both create methods check for
                     // the table themselves and print an error if it is already there.
                     createUserTable();
             } else if( i== CREATE_PERMISSION_TABLE_OPTION) {
                     createPermissionTable();
            }
        }
      } catch(Exception ne) {
              // Exceptions from the chosen operation, such as SQL errors or unparsable namespace
              // ids, also end up here. A non-blank message is printed, followed by the range hint
              // whatever the cause.
              if(ne.getMessage() != null && !ne.getMessage().trim().equals(""))
                  System.out.println("Exception : " + ne.getMessage());
              System.out.println ("Enter a valid number (" + ADD_USER_OPTION + "-" + EXIT_OPTION + ")");
      } finally {
          // Closes whatever shared statement or result set the chosen operation left in the
          // fields.
          if(res != null)
              res.close();
          if(stmt != null)
              stmt.close();
      }

   }


  //*** Method to view table
  public void viewUsersList() throws Exception {

      // Asks whether to print or save, then lists USER_NAME values from TABLE_NAME1 numbered from
      // (1). The choice is parsed with Integer.parseInt, so non-numeric text throws to getOptions.
      if(con != null) {
          Statement queryStmt = null;
          try {
              System.out.println("The user list will be very long if the number of user is large.");
              System.out.println("Do you want to view the list - ");
              System.out.println("[" + SHOW_ON_SCREEN + "]" + " on the screen? ");
              System.out.println("[" + SAVE_IN_FILE + "]" + " from a file? ");
              System.out.print(PROMPT);

              BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
              int i = Integer.parseInt(console.readLine());

              PrintWriter out = null;
              String file = null;
              if(i == SHOW_ON_SCREEN)
                  System.out.println("*** List of DTS Users *** ");
              else if(i== SAVE_IN_FILE) {
                  System.out.println("Enter the file name (Hit Enter to use \"userList.txt\"), the file will be at Eltelor DTS\\bin\\admin");
                  System.out.print(PROMPT);
                  file = console.readLine();
                  // End of input or an empty line selects "admin/userList.txt", which is resolved
                  // against the working directory. That directory must exist, and FileWriter
                  // replaces any existing file of the same name.
                  if(file == null || file.equals(""))
                      file = "admin/userList.txt";
                  out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                  out.println("*** List of DTS Users *** ");

              }

              queryStmt = con.createStatement();
              // The result set goes into the shared res field, so the finally block here and the
              // one in getOptions both close it.
              res= queryStmt.executeQuery("SELECT USER_NAME FROM " + TABLE_NAME1);
              int number =0;
              while(res.next()) {
                  if( i== SHOW_ON_SCREEN)
                      System.out.println("(" + (++number) + ") " + (new String(res.getBytes(1))));
                  else if(i== SAVE_IN_FILE)
                      out.println("(" + (++number) + ") " + (new String(res.getBytes(1))));
                  }
              // number is still 0 only when the query returned no rows, and in that case the
              // placeholder line goes to the chosen target.
              if(number == 0) {
                  if( i== SHOW_ON_SCREEN)
                      System.out.println("  No DTS Users in database");
                  else if(i== SAVE_IN_FILE)
                      out.println("  No DTS Users in database");
              }

              if(i == SHOW_ON_SCREEN)
                  System.out.println("********************* ");
              else if(i== SAVE_IN_FILE) {
                  out.println("********************* ");
                  // The writer is flushed and closed before the confirmation message, so the file
                  // is complete when the message appears.
                  out.flush();
                  out.close();
                  System.out.println("The user list has been written in the file '" + file + "' ");
                  }

          } catch(Exception e) { throw e; }
          finally {

              if(res != null)
                res.close();
              if(stmt != null)
                stmt.close();
              if(queryStmt != null)
                queryStmt.close();

          }
      }

 }


  //*** Method to view Namespaces
  public void viewNamespacesList() throws Exception {

      if(con != null) {
          Statement queryStmt = null;
          try {
              System.out.println("*** List of All Writeable Namespaces *** ");
              queryStmt = con.createStatement();
              res= queryStmt.executeQuery("SELECT name, id FROM DTS_Namespace WHERE is_writeable = 'T'");
              int number =0;
              while(res.next()) {
                  String name = res.getString(1);
                  int id = res.getInt(2);
                  System.out.println("(" + (++number) + ") Name - " + name + ",\t Id - " + id);
                  }
              if(number == 0)
                  System.out.println("  No Namespace is writeable in database");

              System.out.println("********************* ");

          } catch(Exception e) { throw e; }
          finally {

              if(res != null)
                res.close();
              if(stmt != null)
                stmt.close();
              if(queryStmt != null)
                queryStmt.close();

         }
      }

 }


 //*** Method to display namespaces that a user has write permission on
  private void promptShowUserNamespace()throws Exception {

      // Checking the user first means an unknown name gets a "isn't in the database" message
      // rather than an empty namespace list.
      if(con != null) {
          System.out.println("Enter the user name ");
          System.out.print(PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = console.readLine();

          if(!isUserExist( userName))
              System.out.println("User '" + userName + "' isn't in the database.");

          else
              showUserNamespaces(userName);
      }

  }



 /**
  * Joins DTS_Namespace to permission on id = namespace_id for one user name. DISTINCT keeps each
  * namespace once. The name is passed through SQL.escapeSingleQoute before it is placed inside the
  * quoted literal. Called directly with an unknown user, it reports that the user has no
  * permissions.
  */
 public void showUserNamespaces(String userName) throws Exception {

     if(con != null) {
        Statement queryStmt = null;
        try {
           System.out.println("*** List of Writeable Namespaces for '" + userName + "' *** ");
           queryStmt = con.createStatement();
           res= queryStmt.executeQuery(" SELECT DISTINCT name, id FROM DTS_Namespace, permission " +
                                  " WHERE id = namespace_id and user_name = '" + SQL.escapeSingleQoute(userName) + "' ");

           int number =0;
           while(res.next())
           {
               String name = res.getString(1);
               int id = res.getInt(2);
               System.out.println("(" + (++number) + ") Name - " + name + ",\t Id - " + id);
           }
           if(number == 0)
               System.out.println("User '" + userName + "' doesn't have permission to edit any namespace.");

           System.out.println("********************* ");

       } catch(Exception e) { throw e; }
       finally {

           if(res != null)
             res.close();
           if(stmt != null)
             stmt.close();
           if(queryStmt != null)
             queryStmt.close();

      }
    }
 }


  //*** Method to add a User
  private void promptAddUser()throws Exception {

      // The name comes from getUsername, which re-prompts on '~', and the password comes from
      // getPassword on the same reader. The 32-character limit in the prompts is not checked here;
      // any limit comes from the column definitions.
      if(con != null) {

          System.out.println("What is the DTS user's name? (Maximum 32 characters)");
          System.out.print(PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = getUsername(console);
          System.out.println("What is the password for '" + userName + "' ? (Maximum 32 characters)");
          System.out.print(PROMPT);
          addUser(userName,getPassword(console));
      }

  }


  /**
   * The password is passed through ApelEncrypt.encode, and the result's bytes in the platform
   * default charset are stored. The INSERT lists no columns, so it depends on the table having
   * exactly USER_NAME then PASSWORD, as createUserTable defines it.
   */
  public void addUser(String userName, String pwd) throws Exception {

     if(con != null) {

        try {
          //encode pwd
           String encoded = ApelEncrypt.encode(pwd);

           // With the table from createUserTable, a duplicate name breaks the primary key, so the
           // driver throws and the exception propagates instead of the ERROR line being printed.
           stmt =con.prepareStatement("INSERT INTO " + TABLE_NAME1 + " VALUES (?,?)");
           stmt.setString(1, userName);

           stmt.setBytes(2,encoded.getBytes());

           // Only an update count of exactly 1 counts as success.
           boolean result = (stmt.executeUpdate() == 1);
           if(result)
               System.out.println("SUCCESS: User '" + userName + "' added to the database");
           else
              System.out.println("ERROR: User '" + userName + "' NOT added to the database. Try again");

      } catch(Exception e){ throw e; }
      finally {
          if (stmt != null)
              stmt.close();
      }
    }
 }


  //*** Method to change a user's password
  private void promptEditUser()throws Exception {

      // The password is requested only after the user has been found, so an unknown name returns
      // without prompting.
      if(con != null) {
          System.out.println("Which DTS user's password do you want to change?");
          System.out.print(PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = console.readLine();
          if(!isUserExist( userName)) {
                System.out.println("User '" + userName + "' isn't in the database. ");
                return;
          } else {
              System.out.println("What is the new password for '" + userName + "' ? (Maximum 32 characters)");
              System.out.print(PROMPT);
              editUser(userName, getPassword(console));
          }
      }

 }


  /**
   * Placeholder indexes follow their position in the SQL, not the order of the calls: 1 is the new
   * PASSWORD value and 2 is the USER_NAME in the WHERE clause. An update count of 0 means no row
   * matched.
   */
  public void editUser(String userName, String password) throws Exception {
      if(con != null) {
          try {
              //encode pwd
              String encoded = ApelEncrypt.encode(password);

              stmt = con.prepareStatement("UPDATE " + TABLE_NAME1 + " SET PASSWORD = ? " + "WHERE USER_NAME = ? ");
              stmt.setString(2, userName);

              stmt.setBytes(1,encoded.getBytes());

              boolean result = (stmt.executeUpdate() == 1);
              if(result)
                  System.out.println("SUCCESS: User '" + userName + "' updated in the database");
              else
                 System.out.println("ERROR: User '" + userName + "' not found in database!");

         } catch(Exception e){ throw e; }
         finally {
             if (stmt != null)
                 stmt.close();
         }
      }
 }



  //*** Method to delete a User
  private void promptDeleteUser()throws Exception {

      // Asks for confirmation after the existence check; only exactly "y" or "yes" deletes, so
      // "Y", "YES" or anything else cancels without a message.
      if(con != null) {
          System.out.println("Which DTS user needs to be deleted?");
          System.out.print(PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = console.readLine();

          if(!isUserExist( userName)) {
                System.out.println("User '" + userName + "' isn't in the database. ");
                return;
          
          } else {
              System.out.println("Are you sure, you want to delete DTS user '" + userName +"'? (yes/no)");
              System.out.print(PROMPT);
              String answer = console.readLine();
              if(answer.equals("y") || answer.equals("yes"))
                  deleteUser(userName);
          }
      }

 }



  /**
   * With the permission table from createPermissionTable, its ON DELETE CASCADE foreign key makes
   * this delete also remove every permission row for the user.
   */
  public void deleteUser(String userName) throws Exception {

     if(con != null) {

         try {

              stmt =con.prepareStatement("DELETE FROM " + TABLE_NAME1 + " WHERE USER_NAME = ? ");
              stmt.setString(1, userName);

              boolean result = (stmt.executeUpdate() == 1);
              if(result)
                  System.out.println("SUCCESS: User '" + userName + "' deleted from the database");
              else
                 System.out.println("ERROR: User '" + userName + "' wasn't deleted from the database!");

         } catch(Exception e){ throw e; }
         finally {
             if (stmt != null)
                 stmt.close();
         }

     }
 }



  /**
   * The count is parsed with Integer.parseInt, so non-numeric text throws to getOptions, and zero
   * or a negative number assigns nothing. For each id, an unknown namespace or an existing pair is
   * reported and skipped; entering 2 and then "5" twice adds the first and reports the second as
   * already present.
   */
  private void promptAddPermission()throws Exception {

      if(con != null) {
          System.out.println("Enter the user name ");
          System.out.print(PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = console.readLine();

          if(!isUserExist( userName))
              System.out.println("User '" + userName + "' isn't in the database. Please add user first, then add permission.");
          else {
              System.out.println("How many namespaces can this user update?");
              System.out.print(PROMPT);
              int a = Integer.parseInt(console.readLine());
              if(a > 0)
              {
                  for(int j=0; j< a; j++) {
                      System.out.println("Enter a permitted namespace id for the user '" + userName + "'");
                      System.out.print(PROMPT);
                      String namespaceId = console.readLine();

                      if( !isNamespaceExist( namespaceId))
                          System.out.println("Namespace id '" + namespaceId + "' doesn't exist in the database." );
                      else if (isPermissionExist(userName, namespaceId))
                          System.out.println("This permission is already in database.");
                      else
                          addPermission(userName, namespaceId);
                  }
              }
              else
                  System.out.println("No permission is assigned to the user '" + userName + "'");
              }

      }
 }




  /**
   * The namespace id text is parsed with Integer.parseInt, so non-numeric text throws
   * NumberFormatException before the INSERT. Values bind in column order USER_NAME, NAMESPACE_ID.
   */
  public void addPermission(String userName, String namespaceId) throws Exception {

     if(con != null) {

        try {

           stmt =con.prepareStatement("INSERT INTO " + TABLE_NAME2 + " VALUES (?,?)");
           stmt.setString(1, userName);
           stmt.setInt(2, Integer.parseInt(namespaceId));

           boolean result = (stmt.executeUpdate() == 1);
           if(result)
              System.out.println("SUCCESS: Permission for user '" + userName + "' updating the namespace '" + namespaceId + "' added to the database.");
           else
              System.out.println("ERROR: Permission NOT added to the database. Try again");

      } catch(Exception e){ throw e; }
      finally {
          if (stmt != null)
             stmt.close();
      }
   }
 }


  //*** Method to change a user's permission
  private void promptEditPermission()throws Exception {

      // Four checks run in order (user, old namespace, existing pair, new namespace), and the
      // first failure prints a message and returns. The new pair is not checked, so if the user
      // already holds the new id, the composite primary key rejects the update and the driver's
      // exception propagates.
      if(con != null) {
          System.out.println("Which DTS user's permission do you want to change?");
          System.out.print(PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = console.readLine();
          if(!isUserExist( userName)) {
                System.out.println("User '" + userName + "' doesn't exist in the database.");
                return;              
          } else {
              System.out.println("What is the old permission? (old namespace_id)");
              System.out.print(PROMPT);
              String old_id = console.readLine();

              if( !isNamespaceExist( old_id)) {
                  System.out.println("Namespace id '" + old_id + "' doesn't exist in the database." );
                  return;
              
              } else if ( !isPermissionExist(userName, old_id)) {
                  System.out.println("Permission for user '" + userName + "' and namespace '" + old_id + "' doesn't exist in the database.");
                  return;
              }else {
                  System.out.println("What is the new permission? (new namespace_id)");
                  System.out.print(PROMPT);
                  String new_id = console.readLine();
                  if( !isNamespaceExist( new_id)) {
                      System.out.println("Namespace id '" + new_id + "' doesn't exist in the database." );
                      return;
                  }else
                      editPermission(userName, old_id, new_id);

              }
          }
      }
 }


  /**
   * Moves one row to a new namespace: for user "u1" with old "3" and new "7", the row (u1, 3)
   * becomes (u1, 7). Both ids are parsed with Integer.parseInt before binding; placeholder 1 is
   * the new id, 2 the user and 3 the old id.
   */
  public void editPermission(String userName, String old_id, String new_id) throws Exception {
      if(con != null) {
          try {
              stmt = con.prepareStatement("UPDATE " + TABLE_NAME2 + " SET NAMESPACE_ID = ? " +
                                          "WHERE USER_NAME = ? AND NAMESPACE_ID = ? ");
              stmt.setInt(1, Integer.parseInt(new_id));
              stmt.setString(2, userName);
              stmt.setInt(3, Integer.parseInt(old_id));

              boolean result = (stmt.executeUpdate() == 1);
              if(result)
                  System.out.println("SUCCESS: Permission for '" + userName + "' on '" + new_id + "' updated in the database");
              else
                 System.out.println("ERROR: Permission for '" + userName + "' not updated in database!");

         } catch(Exception e){ throw e; }
         finally {
             if (stmt != null)
                 stmt.close();
         }
      }
 }


  //*** Method to delete permission
  private void promptDeletePermission()throws Exception {

      // Follows the same check order as promptEditPermission, then asks for confirmation, and only
      // exactly "y" or "yes" deletes.
      if(con != null) {
          System.out.println("Which DTS user's permission needs to be deleted?");
          System.out.print("username " + PROMPT);
          BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
          String userName = console.readLine();

          if(!isUserExist( userName)) {
              System.out.println("User '" + userName + "' doesn't exist in the database.");
              return;
          } else {
              System.out.print("namespace_id " + PROMPT);
              String namespaceId = console.readLine();

              if( !isNamespaceExist( namespaceId)) {
                  System.out.println("Namespace id '" + namespaceId + "' doesn't exist in the database." );
                  return;
              
              } else if ( !isPermissionExist(userName, namespaceId)) {
                  System.out.println("Permission for user '" + userName + "' and namespace '" + namespaceId + "' doesn't exist in the database.");
                  return;
              
              } else {

                  System.out.println("Are you sure, you want to delete permission for user '" + userName  +"' on namespace '" + namespaceId + "'? (yes/no)");
                  System.out.print(PROMPT);
                  String answer = console.readLine();
                  if(answer.equals("y") || answer.equals("yes"))
                      deletePermission(userName, namespaceId);
                }
            }
       }

 }


  /**
   * The pair is matched on both columns, so at most one row is removed under the composite primary
   * key; a count other than 1 prints the ERROR line.
   */
  public void deletePermission(String userName, String namespaceId) throws Exception {

      if(con != null) {

          try {

              stmt =con.prepareStatement("DELETE FROM " + TABLE_NAME2 + " WHERE USER_NAME = ? AND NAMESPACE_ID = ?");
              stmt.setString(1, userName);
              stmt.setInt(2, Integer.parseInt(namespaceId));

              boolean result = (stmt.executeUpdate() == 1);
              if(result)
                  System.out.println("SUCCESS: Permission for user '" + userName + "' on namespace '" + namespaceId + "' deleted from the database");
              else
                 System.out.println("ERROR: Permission for user '" + userName + "' on namespace '" + namespaceId +"' wasn't deleted from the database!");

          } catch(Exception e){ throw e; }
          finally {
              if (stmt != null)
                  stmt.close();
          }

     }
  }

  //*** Method to create user table
  public void createUserTable() throws Exception {
      // Column types depend on SQL.getConnType: for "sql2k" the name is VARCHAR(32) and the
      // password IMAGE, otherwise VARCHAR2(32) and RAW(64). The column names are quoted in upper
      // case, matching the unquoted names the other queries use.
      if(con != null) {
          Statement createstmt = null;
          try {
             createstmt = con.createStatement();
             // The existence check runs on the same connection just before CREATE, so calling this
             // with the table present prints an error instead of failing in the database.
             boolean hasTable1 = SQL.checkTableExists(con,TABLE_NAME1);
             if(hasTable1)
                     System.out.println("ERROR: Table '" + TABLE_NAME1 + "' exists!.");
             else {
                 String pwd_type = "RAW(64)";
                 String username_type = "VARCHAR2(32)";
                 if(SQL.getConnType(con).equals("sql2k"))
                 {
                     pwd_type = "IMAGE";
                     username_type = "VARCHAR(32)";
                 }
                 createstmt.executeUpdate("CREATE TABLE " + TABLE_NAME1 + "(\"USER_NAME\" " +
                     username_type + " NOT NULL, \"PASSWORD\" " + pwd_type + " NOT NULL, " +
                     "PRIMARY KEY(\"USER_NAME\"))");
                 System.out.println("SUCCESS: TABLE '" + TABLE_NAME1 +" (USER_NAME VARCHAR2(32),PASSWORD " +pwd_type + ")' created for users");
             }

         } catch (Exception e){ throw e; }
            finally {
               if (stmt != null)
                   stmt.close();
               if (createstmt != null)
                   createstmt.close();
         }
      }

  }


  //*** Method to create permission table
  public void createPermissionTable() throws Exception {
     // The user table must exist first, because the new table's foreign key references USER_INFO.
     // DTS_NAMESPACE is referenced as well and is not checked, so if it is missing, CREATE fails
     // and the exception propagates.
     if(con != null) {
        Statement createstmt = null;
        try {
            createstmt = con.createStatement();
            boolean hasTable2 = SQL.checkTableExists(con,TABLE_NAME2);
            boolean hasTable1 = SQL.checkTableExists(con,TABLE_NAME1);

            if(hasTable2)
                System.out.println("ERROR: Table '" + TABLE_NAME2 + "' exists!.");
            else if(!hasTable1)
                System.out.println("Permission table is based on user table. Enter " + CREATE_USER_TABLE_OPTION + " to create user table first.");
            else{

                String username_type = "VARCHAR2(32)";
                String namespaceid_type = "NUMBER(5)";
                // For "sql2k" the types become VARCHAR(32) and INTEGER; otherwise VARCHAR2(32) and
                // NUMBER(5).
                if(SQL.getConnType(con).equals("sql2k"))
                {
                    username_type = "VARCHAR(32)";
                    namespaceid_type = "INTEGER";
                }
                // The composite primary key on USER_NAME and NAMESPACE_ID rejects duplicate pairs,
                // and both foreign keys cascade deletes, so removing a user or a namespace also
                // removes its permission rows.
                createstmt.executeUpdate("CREATE TABLE " + TABLE_NAME2 + "(\"USER_NAME\" " +
                     username_type + " NOT NULL, \"NAMESPACE_ID\" " + namespaceid_type + " NOT NULL, " +
                     "CONSTRAINT PERMISSION_USERNAME_FK FOREIGN KEY(\"USER_NAME\") " +
                     " REFERENCES USER_INFO ON DELETE CASCADE, CONSTRAINT " +
                     " PERMISSION_NAMESPACE_FK FOREIGN KEY(\"NAMESPACE_ID\") REFERENCES " +
                     " DTS_NAMESPACE ON DELETE CASCADE , " +
                     " CONSTRAINT USER_NAMESPACE_PK PRIMARY KEY(\"USER_NAME\", \"NAMESPACE_ID\"))");


                System.out.println("SUCCESS: TABLE '" + TABLE_NAME2 +" (USER_NAME VARCHAR2(32),NAMESPACE_ID " + namespaceid_type + ")' created for users");
           }

        } catch (Exception e){ throw e; }
           finally {
              if (stmt != null)
                  stmt.close();
              if (createstmt != null)
                  createstmt.close();
        }
     }

 }


  /**
   * The PasswordMaskThread is started before the read and stopped through its stop field
   * afterwards. The typed text is returned as plain text, and encoding happens later in addUser or
   * editUser.
   */
  private String getPassword(BufferedReader console) throws Exception {
      int ch;
      String pass = "";
      PasswordMaskThread et = new PasswordMaskThread();
      et.start();
      // Input is read one character at a time while PasswordMaskThread runs, and ends at the first
      // '\n' or '\r' or at end of input. With "\r\n" the '\n' stays in this reader, which the caller discards.
      while ((ch = console.read()) != '\n' && ch != '\r' && ch != -1) {
        pass += (char)ch;
      }
      et.stop = true;

      // A password containing '~' is rejected and requested again by recursion, which reads
      // through a new reader on System.in rather than the caller's reader. For example, "ab~c"
      // prints the message and prompts again.
      if (pass.indexOf('~') >= 0) {
          System.out.println("Passwords cannot contain the ~ character.  Please enter the password again.");
          System.out.print(PROMPT);
          pass = getPassword(new BufferedReader(new InputStreamReader(System.in)));
      }

      return pass;
  }


  /**
   * Reads one whole line. A name containing '~' is requested again by recursion on the same
   * reader, so "a~b" prompts until a name without '~' is entered.
   */
  private String getUsername(BufferedReader console) throws Exception {
      String username = console.readLine();

      if (username.indexOf('~') >= 0) {
          System.out.println("DTS user names cannot contain the ~ character.  Please enter the user name again.");
          System.out.print(PROMPT);
          username = getUsername(console);
      }

      return username;
  }


  /**
   * Builds a literal query, with the name passed through SQL.escapeSingleQoute, and returns
   * whether at least one row came back. Closing its local statement also closes rst, as JDBC
   * closes a statement's current result set.
   */
  private boolean isUserExist(String userName)throws Exception {
      Statement stmt = null;
      try
      {
          stmt = con.createStatement();
          String query = "SELECT user_name FROM user_info WHERE user_name = '"+SQL.escapeSingleQoute(userName)+"'";
          ResultSet rst = stmt.executeQuery(query);
          if(rst.next())
             return true;
          else return false;
      } catch (Exception e){ throw e; }
         finally {
            if (res != null)
                res.close();
            if (stmt != null)
                stmt.close();
      }
  }


  /**
   * The id text is placed inside quotes, so "5" becomes WHERE id = '5', and turning the quoted
   * text into a number is left to the database.
   */
  private boolean isNamespaceExist(String namesapceId)throws Exception {
      Statement stmt = null;
      try
      {
          stmt = con.createStatement();
          String query = "SELECT id FROM DTS_Namespace WHERE id = '" + SQL.escapeSingleQoute(namesapceId) + "'";
          ResultSet rst = stmt.executeQuery(query);
          if(rst.next())
             return true;
          else return false;
      } catch (Exception e){ throw e; }
         finally {
            if (res != null)
                res.close();
            if (stmt != null)
                stmt.close();
      }
  }


  /**
   * The query is built in two pieces: the first ends just after the namespace id, and the second
   * closes the quote and adds the user clause. For id "5" and user "u1" the result is WHERE
   * namespace_id = '5' AND user_name = 'u1'.
   */
  private boolean isPermissionExist(String userName, String namesapceId)throws Exception {
      Statement stmt = null;
      try
      {
          stmt = con.createStatement();
          String query = " SELECT user_name FROM permission "+
                         " WHERE namespace_id = '" + SQL.escapeSingleQoute(namesapceId);
          ResultSet rst = stmt.executeQuery(query+ "' AND user_name = '" + SQL.escapeSingleQoute(userName) + "' ");
          if(rst.next())
             return true;
          else return false;
      } catch (Exception e){ throw e; }
         finally {
            if (res != null)
                res.close();
            if (stmt != null)
                stmt.close();
      }
  }


/**
 * Printed only for the -? switch, just before parseArgs exits with status 1.
 */
private void displayHelp () {
          System.out.println ("Usage: -cp <connFile> -ul <userList>\n");
          System.out.println ("Connects to an DTS database and adds users from the given list\n");
          System.out.println ("-? this message ");
      }

      /**
       * parseArgs
       */
      private void parseArgs (String[] args) {
          // Each of -cp and -ul consumes the next argument as its value, and unknown arguments are
          // skipped one at a time. A flag given as the last argument makes args[i] throw
          // ArrayIndexOutOfBoundsException, which the batch constructor catches and prints.
          int i = 0;
          while (i < args.length) {
              String s = args[i];
              if(s.equals("-cp")) {
                  i++;
                  connPropFile = args[i];
                  i++;
              } else if(s.equals("-ul")) {
                  i++;
                  userPropFile = args[i];
                  i++;
              } else if (s.equals("-?")) {
                  displayHelp();
                  System.exit(1);
              } else {
                  i++;
              }
          }
          // A missing path only prints a warning here; the later step that needs the file then
          // fails and the constructor prints that failure.
          if(connPropFile == null)
              System.out.println("Database connection file not set. Please set via switch " + "-cp");
          if(userPropFile == null)
              System.out.println("User permissions file not set. Please set via switch " + "-ul");
      }

     /**
      * Create connection.
      * @throws Exception
      */
     private void createConnection() throws Exception {
        // db.type chooses the key prefix for the remaining settings: with db.type=x, the keys read
        // are x.jdbc.driver, x.url_template, x.username, x.password, x.hostname, x.instance and
        // x.port. Missing keys come back as null and are passed on unchanged.
        Properties connectionProps;
        InputStream stream = null;
        try {
           stream = new BufferedInputStream(new FileInputStream(connPropFile));
           connectionProps = new Properties();
           connectionProps.load(stream);
           // Closing here and again in finally is harmless, because closing a closed stream has no
           // effect. An IOException is replaced by a plain Exception naming the file.
           stream.close();
        } catch(IOException ioe) {
           String errorMessage =
              "Properties could not be loaded from file " + connPropFile;
           throw new Exception(errorMessage);
        } finally {
           try {
              if(stream != null) stream.close();
           } catch(IOException ioe) {
              System.out.println(ioe.getMessage());
           }
        }
        String dbType = connectionProps.getProperty("db.type");

        // Establish the connection
          String driver = connectionProps.getProperty(dbType +
                                                            ".jdbc.driver");
          String urlTemplate = connectionProps.getProperty(dbType +
                                                           ".url_template");
          String dbUsername = connectionProps.getProperty(dbType +
                                                          ".username");
          String dbPassword = connectionProps.getProperty(dbType +
                                                          ".password");
          String serverName = connectionProps.getProperty(dbType +
                                                        ".hostname");
          String sid = connectionProps.getProperty(dbType +
                                                                   ".instance");
          String portNo = connectionProps.getProperty(dbType +
                                                                  ".port");

          // The constructor takes type, user name, password, host, port, instance and driver in
          // that order; the URL template is set separately.
          ConnectionParams params =
              new ConnectionParams(dbType, dbUsername, dbPassword, serverName,
                                   portNo, sid, driver);
          params.setUrlTemplate(urlTemplate);

        con = SQL.getConnection(params);
    }

    /**
     * Loads users.
     * @throws Exception
     */
    private void loadUsers() throws Exception {
         // Tables are created in dependency order, because the permission table's foreign key
         // needs USER_INFO. Each listed user that already exists is deleted first; with cascading
         // deletes this also drops the old permissions, so the file fully replaces a user's
         // password and namespaces. Null list entries are skipped, and any exception stops the
         // rest of the list.
         if(!SQL.checkTableExists(con,TABLE_NAME1))
             createUserTable();
         if(!SQL.checkTableExists(con,TABLE_NAME2))
             createPermissionTable();
         ArrayList userAttributeList = readUserAttributesXML(userPropFile);
         UserAttribute userAttr;
         for (int i = 0; i < userAttributeList.size(); i++)
         {
           userAttr = (UserAttribute)userAttributeList.get(i);
           if(userAttr != null) {
              String userName = userAttr.getUsername();
              String pwd = userAttr.getPassword();
              ArrayList namespaceArray = userAttr.getNamespaces();
              if(isUserExist(userName))
                  deleteUser(userName);
              addUser(userName, pwd);

               for (int k = 0; k < namespaceArray.size(); k++) {
                   // Each namespace element is turned into text for the existence check and
                   // addPermission, which parses it back, so the Integer 5 becomes "5" and then 5
                   // again.
                   String nmspaceId = String.valueOf(namespaceArray.get(k));
                   if(isNamespaceExist(nmspaceId))
                   addPermission(userName, nmspaceId);
                   else
                       System.out.println("!!! Cannot give permission to user ["+userName+"] on a non-existent namespace["+nmspaceId+"]");
               }

           }
         }

    }


    /**
     * The alias maps the element name "dtsuser" to UserAttribute, and allowTypesByWildcard lets
     * XStream create classes under com.eltelor packages. The document's root must deserialize to
     * an ArrayList, or the cast throws ClassCastException. The reader is closed in finally whether
     * parsing succeeds or not.
     */
    private ArrayList readUserAttributesXML(String file) throws IOException
    {
        XStream xstream = new XStream(new XppDriver());
        xstream.alias("dtsuser", userAttributeClass == null ? userAttributeClass = classForName("com.eltelor.dts.db.UserAttribute") : userAttributeClass);
        xstream.allowTypesByWildcard(new String[] {"com.eltelor.**"});
        FileReader reader = new FileReader((file));
        try {
            ArrayList aList = (ArrayList) xstream.fromXML(reader);
            return aList;
        } finally {
            reader.close();
        }
    }

    /**
     * Uses the same "dtsuser" alias, so readUserAttributesXML can read the output back. FileWriter
     * with false replaces the file, and an IOException is printed rather than thrown.
     */
    private void persistXML(ArrayList arl, String file) {

        XStream xstream = new XStream(new XppDriver());
        xstream.alias("dtsuser", userAttributeClass == null ? userAttributeClass = classForName("com.eltelor.dts.db.UserAttribute") : userAttributeClass);
          // Use the XStream::toXML method to persist to the file
        try {
            FileWriter fw = new FileWriter(file, false);
            xstream.toXML(arl, fw);
            fw.flush();
            fw.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads lines of the form name|password|id|id..., so "u1|pw|3|7" gives user u1, password pw
     * and namespaces 3 and 7. Lines whose trimmed text starts with '#' are skipped and not
     * counted, so the line number in the error message counts only non-comment lines.
     */
    private ArrayList readUserAttributesDelimited(String file) throws IOException
    {
        StringTokenizer st = null;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        int count = 0;
        String currLine = null;
        ArrayList alist = new ArrayList();

        while(reader.ready()) {
           currLine = reader.readLine();
           if (!currLine.trim().startsWith("#")) {
              st= new java.util.StringTokenizer(currLine, "|");
              count++;
              // StringTokenizer drops empty fields, so "u1||3" yields only two tokens and is
              // rejected here.
              if (st.countTokens() < 3) {
                  throw new IllegalArgumentException(
                      "Atleast three tokens expected on line: " + count);
              } else {
                 boolean setUserName  = false;
                 boolean setPwd = false;
                 UserAttribute userAttr = new UserAttribute();
                 String aToken = null;

                 while(st.hasMoreTokens()) {
                    aToken= st.nextToken();
                    if (!setUserName) {
                      userAttr.setUsername(aToken);
                      setUserName = true;
                    } else if (!setPwd) {
                      userAttr.setPassword(aToken);
                      setPwd = true;
                    } else {
                      // Every token after the password goes through new Integer, so non-numeric
                      // ids throw NumberFormatException.
                      userAttr.addNamespaceId(new Integer (aToken));
                    }
                 }
                 alist.add(userAttr);
              }
         }
      }
      reader.close();
      return alist;
   }

    /**
     * Called from the batch constructor's finally block; the field keeps the closed connection
     * afterwards.
     */
    public void cleanup() throws Exception {
        con.close();
    }

   /**
    * Cached Class objects, filled on first use by the conditional expressions in main,
    * readUserAttributesXML and persistXML.
    */
   static Class licenseImporterClass;
   static Class userAttributeClass;
   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
    * the original as its cause, so it can be called inside the field-caching expressions.
    */
   static Class classForName(String x0) {
       try {
           return Class.forName(x0);
       } catch (ClassNotFoundException x1) {
           throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
       }
   }
}
