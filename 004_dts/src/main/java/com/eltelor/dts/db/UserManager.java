/*
 * Runs a console tool that connects to a database using prompted connection arguments, then loops
 * on a numbered menu to add, re-password, delete or list rows of USER_INFO, or to create that
 * table. Building an instance with the no-argument constructor, as main does through invoke, runs
 * init, which connects and then calls getOptions forever, so the process ends through System.exit.
 * Passwords are read behind a masking thread, then split into 16-character halves; each half is
 * padded and MD5-digested, and the two digests are joined and Base64-encoded before being stored
 * as bytes. The public add, edit and delete methods can instead be driven by code that passes
 * false to the constructor and calls setConnection first.
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import sun.misc.BASE64Encoder;

/**
 * UserManager administration utility class.
 *
 */
public class UserManager {
	/**
	 * invoke instantiates the class named here by reflection, so its no-argument constructor
	 * starts the interactive session.
	 */
	public static String USER_MANAGER_CLASS = "com.eltelor.dts.db.UserManager";
	/**
	 * getOptions accepts a number only if it lies from ADD_OPTION to EXIT_OPTION inclusive, so
	 * these values must stay contiguous with EXIT_OPTION as the largest.
	 */
	public static int ADD_OPTION		= 1;
	public static int EDIT_OPTION	= 2;
	public static int DELETE_OPTION 	= 3;
	public static int VIEW_OPTION 	= 4;
	public static int CREATE_TABLE_OPTION = 5;
    public static int EXIT_OPTION = 6;
	public static String TABLE_NAME = "USER_INFO";
		
	public static String PROMPT = ">> ";
	/**
	 * Used as the maximum shown in prompts and as the user name column width; doubled, it gives
	 * the RAW(64) width of the password column in createUserTable.
	 */
	public static final int PASSWORD_LENGTH = 32;
	/**
	 * Serves as the split point in computeHash, the padded length in getMD5Hash and the MD5 digest
	 * size in bytes.
	 */
	public static final int MD5_HASH_LENGTH = 16;
	public static final String DIGEST_ALGORITHM = "MD5";
	/**
	 * Fills short inputs up to 16 characters before hashing; because getMD5Hash converts with the
	 * platform default charset, a padded string may produce more than 16 bytes.
	 */
	public static final char PAD_CHARACTER = 169;	
		
	/**
	 * Created lazily by encode and reused by getMD5Hash, which resets it before each digest, so
	 * getMD5Hash relies on encode having run first.
	 */
	private transient MessageDigest md5 = null;
	private Connection con = null;
	private PreparedStatement stmt = null;
	private ResultSet res = null;
	/**
	 * Filled only by getConnection, mapping each user name to its stored encoded password text.
	 */
	private Hashtable users_info = new Hashtable();

    /**
     * Caches the class found by lookupClass so the lookup runs once.
     */
    static Class licenseImporterClass;
	/**
	 * Loads the logging configuration keyed to the LicenseImporter class, then starts the session;
	 * a missing class surfaces as NoClassDefFoundError.
	 */
	public static void main(String args[]) {
        (new LogConfigLoader("LicenseImporterLog.xml", licenseImporterClass==null?(licenseImporterClass=lookupClass("com.eltelor.dts.db.LicenseImporter")):licenseImporterClass)).loadDefault();
		invoke(USER_MANAGER_CLASS);
	}

	/**
	 * Because init loops until System.exit, this constructor does not return normally once a
	 * connection succeeds.
	 */
	public UserManager() {
		try {
			init();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * With false no prompting happens and con stays null, so addUser, editUser and deleteUser do
	 * nothing until setConnection is called.
	 */
	public UserManager(boolean enableUtility) {
		try {
			if (enableUtility) {
				init();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void setConnection(Connection conn) {
		this.con = conn;
	}

	/**
	 * The created instance is discarded because all the work happens inside its constructor.
	 */
	static void invoke(String app_name) {
		try {
			Class c = Class.forName(app_name);
			Object o = c.newInstance();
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
	 * Connects, then serves the menu; the prompt result is indexed as user, password, host, port,
	 * instance, type, driver and URL template, in that order.
	 */
	private void init() throws Exception {
		try {
			// first prompt user for user name, driver, host, port, instance

        	String[] result = SQL.promptFullConnectionArgsMultiPlatform();
        	ConnectionParams params = new ConnectionParams();
        	params.setUserName(result[0]);
        	params.setPassword(result[1]);
        	params.setHostName(result[2]);
        	params.setPort(result[3]);
        	params.setInstance(result[4]);
        	params.setType(result[5]);
        	params.setJDBCDriver(result[6]);
        	params.setUrlTemplate(result[7]);
			con = SQL.getConnection(params);

			if (con != null) {
				System.out.println("You are connected to " + result[2] +":" + result[3] +
					":" + result[4]);
			}
		} catch(Exception e) {
						
            System.out.println("Exception " + e.getMessage());
            System.out.println("Press Enter to continue --");
            // Blocks on one byte so the error stays visible; the process then exits with status 1
            // only if no connection was made.
            System.in.read();
         	if(con == null) System.exit(1);
		}
		// Leaves only through System.exit in getOptions.
		while (true) {
			getOptions();
		}
	}

	/**
	 * Parses port with Integer, so a non-numeric port throws NumberFormatException; a null
	 * connection exits with status 0.
	 */
	private void getConnection(String userName, String password, String host, String port, String instance) throws Exception {
		// create connection and display connection info
		con = SQL.getConnection(userName, password, host, new Integer(port).intValue(), instance);			
			
		if (con != null) {
			Statement stmt = con.createStatement();
			
			ResultSet tables = stmt.executeQuery("SELECT * FROM " + TABLE_NAME);

			System.out.println("");
			System.out.println("You are connected to " + host +":" + port +
					":" + instance);

			// read all users into a hashtable locally			
			while (tables.next()) {
				String name = tables.getString(1);
				// Column 2 holds raw bytes, turned into text with the platform default charset.
				String password_encoded = new String(tables.getBytes(2));
				users_info.put(name, password_encoded);
			}
			tables.close();
			stmt.close();
		} else {
			System.exit(0);
		}		
	}

	private void getOptions() throws Exception {
		String option = "";
		
		// ask user what he needs now.
		System.out.println("");
		System.out.println("Do you want to - ");
		System.out.println("[" + ADD_OPTION + "] Add DTS user, ");
		System.out.println("[" + EDIT_OPTION + "] Edit DTS user, ");
		System.out.println("[" + DELETE_OPTION + "] Delete DTS user, ");
		System.out.println("[" + VIEW_OPTION + "] View all DTS users, ");
		System.out.println("[" + CREATE_TABLE_OPTION + "] Create DTS users table, ");
		System.out.println("[" + EXIT_OPTION + "] Exit");
		System.out.print(PROMPT);
		// A null readLine means input ended, and it is mapped to the exit option so a closed stdin
		// ends the tool.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		option = in.readLine();
		if (option == null) option = String.valueOf(EXIT_OPTION);
		
		try {
			// Non-numeric text throws NumberFormatException, which the catch below reports with
			// the valid range; exceptions from the chosen operation land there too.
			int req = new Integer(option).intValue();
			if (!(req < ADD_OPTION || req > EXIT_OPTION)) {
				System.out.println("");
				if (req == VIEW_OPTION) {
					viewUsersList();
				} else if (req == EXIT_OPTION) {
					// close connection and exit
					if (con != null) {
						con.close();
					}
					System.out.println("Exiting.");
					System.exit(0);
				} else if (req == ADD_OPTION) {
					promptAddUser();
				} else if (req == EDIT_OPTION) {
					promptEditUser();
				} else if (req == DELETE_OPTION) {
					promptDeleteUser();
				} else if (req == CREATE_TABLE_OPTION) {
					createUserTable();
				}
			} else {
				System.out.println("Enter a valid number (" + ADD_OPTION + "-" + EXIT_OPTION + ")");
			}
		} catch (Exception e) {
			if (e.getMessage() != null && !e.getMessage().trim().equals("")) {
				System.out.println("Exception : " + e.getMessage());
			}
			System.out.println("Enter a valid number (" + ADD_OPTION + "-" + EXIT_OPTION + ")");
		} finally {
			// Closes the prepared statement left by add, edit or delete and the result set left by
			// viewUsersList.
			if (res != null) {
				res.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	public void viewUsersList() throws Exception {
		System.out.println("*** List of DTS Users *** ");
		
		// This local Statement hides the stmt field; the result set goes into the res field, which
		// getOptions also closes afterwards.
		Statement stmt = con.createStatement();
		res = stmt.executeQuery("SELECT USER_NAME FROM " + TABLE_NAME);
		
		int counter = 0;
		while(res.next()) {
			System.out.println("(" + ++counter + ") " + new String(res.getBytes(1)));
		}
		
		if (counter == 0) {
			System.out.println("  No DTS Users in database");
		}
		System.out.println("********************* ");
		res.close();				
		stmt.close();
	}
		
	private void promptAddUser() throws Exception {
		if (con != null) {
			System.out.println("What is the DTS user's name? (Maximum " + PASSWORD_LENGTH + " characters)");
			System.out.print(PROMPT);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String user_name = in.readLine();
			System.out.println("What is the password for '" + user_name + "' ? (Maximum " + PASSWORD_LENGTH + " characters)");
			System.out.print(PROMPT);
						
			String password = getPassword();
			addUser(user_name, password);
		}
	}

	/**
	 * Inserts positionally, so the table must have exactly two columns, name then password; a
	 * duplicate name breaks the primary key and the driver's exception reaches getOptions.
	 */
	public void addUser(String user_name, String password) throws Exception {
		if (con != null) {
			// encode password
			String encoded_password = encode(password);
			
			stmt = con.prepareStatement("INSERT INTO " + TABLE_NAME + " VALUES (?,?)");
			stmt.setString(1, user_name);
			stmt.setBytes(2, encoded_password.getBytes());
			
			int res = stmt.executeUpdate();
			if (res == 1) {
				System.out.println("SUCCESS: User '" + user_name + "' added to the database");
			} else {
				System.out.println("ERROR: User '" + user_name + "' NOT added to the database. Try again");
			}
		}
	}

	private void promptEditUser() throws Exception {
		if (con != null) {
			System.out.println("Which DTS user's password do you want to change?");
			System.out.print(PROMPT);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String user_name = in.readLine();

			System.out.println("What is the new password for '" + user_name + "' ? (Maximum " + PASSWORD_LENGTH + " characters)");
			System.out.print(PROMPT);			
			String password = getPassword();
			editUser(user_name, password);	
		}
	}

	public void editUser(String user_name, String new_password) throws Exception {
		if (con != null) {
			// get the new password & encode
			String encoded_password = encode(new_password);
			stmt = con.prepareStatement("UPDATE " + TABLE_NAME + " SET PASSWORD = ? WHERE USER_NAME = ? ");
			// Parameter 2 is the user name and 1 is the password, matching the placeholder order
			// in the SQL.
			stmt.setString(2, user_name);
			stmt.setBytes(1, encoded_password.getBytes());
					
			int res = stmt.executeUpdate();
		
			// Zero updated rows means no row has that name.
			if (res == 1) {
				System.out.println("SUCCESS: User '" + user_name + "' updated in the database");
			} else {
				System.out.println("ERROR: User '" + user_name + "' not found in database!");
			}		
		}
	}

	private void promptDeleteUser() throws Exception {
		if (con != null) {
			System.out.println("Which DTS user needs to be deleted?");
			System.out.print(PROMPT);
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String user_name = in.readLine();
			// verify that admin wants to delete 
			System.out.println("Are you sure, you want be delete DTS user '" + user_name + "'? (yes/no)");
			System.out.print(PROMPT);
			String res = in.readLine();
			// Only the exact lowercase answers "y" or "yes" confirm; anything else cancels
			// silently.
			if (res.equals("y") || res.equals("yes")) {
				deleteUser(user_name);
			} 
		}
	}

	public void deleteUser(String user_name) throws Exception {
		if (con != null) {
			stmt = con.prepareStatement("DELETE FROM " + TABLE_NAME + " WHERE USER_NAME = ? ");
			stmt.setString(1, user_name);
			if ((stmt.executeUpdate()) == 1) {
				System.out.println("SUCCESS: User '" + user_name + "' deleted from the database");
			} else {
				System.out.println("ERROR: User '" + user_name + "' not found in database!");
			}
		}		
	}

	/**
	 * Leaves an existing table alone; otherwise it uses VARCHAR2 and RAW types, or VARCHAR and
	 * IMAGE when the connection type is "sql2k".
	 */
	public void createUserTable() throws Exception {
		Statement stmt = con.createStatement();
		try {

		// check to see if table exists
		if (SQL.checkTableExists(con, TABLE_NAME)) {
			System.out.println("ERROR: Table '" + TABLE_NAME +"' exists!.");
		} else {
		    String passwdEncodedType = "RAW(" + (PASSWORD_LENGTH+PASSWORD_LENGTH) + ")";
            String typeUserName = "VARCHAR2(" + PASSWORD_LENGTH + ")";
            if (SQL.getConnType(con).equals("sql2k")) {
                passwdEncodedType = "IMAGE";
                typeUserName = "VARCHAR(" + PASSWORD_LENGTH + ")";
            }

            stmt.executeUpdate("CREATE TABLE " + TABLE_NAME +
                        "(\"USER_NAME\" " + typeUserName + " NOT NULL, " +
                        "\"PASSWORD\" " + passwdEncodedType + " NOT NULL, " +
                        "PRIMARY KEY(\"USER_NAME\"), UNIQUE(\"USER_NAME\"))");

            System.out.println("SUCCESS: TABLE '" + TABLE_NAME +
                    " (USER_NAME VARCHAR2(" + PASSWORD_LENGTH +
                    "),PASSWORD " + passwdEncodedType +
                    ")' created for users");
		}
		} finally {
			stmt.close();
		}
	}
			
	/**
	 * Reads raw bytes from System.in, casting each one to char, until end of stream, '\n' or '\r';
	 * the first byte sets stop, which ends the mask thread after its current 100 ms sleep.
	 */
	private String getPassword() throws Exception {
		// mask the password at prompt
		PasswordMaskThread masked = new PasswordMaskThread();
		masked.start();
		String password = "";
		int read = 0;

		while (true) {			
			read = System.in.read();
			masked.stop = true;		
			// End of stream returns whatever was collected, which may be empty.
			if (read == -1 || ((char)read == '\n') || (char)read == '\r') {
				return password;
			} else {
				password = password + (char)read;
			}
		}		
	}

	/**
	 * The digest text is turned back into bytes with the default charset before Base64 encoding;
	 * any digest failure becomes a RuntimeException.
	 */
	private String encode(String pass) {
		try {
			// create MessageDigest
			if (md5 == null) md5 = MessageDigest.getInstance(DIGEST_ALGORITHM);		
			pass = computeHash(pass);		
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(pass.getBytes());
	}

	/**
	 * Always yields two digests joined together: a 20-character input hashes chars 0–15, then
	 * chars 16–19 padded with twelve PAD_CHARACTERs; a 10-character input hashes itself padded,
	 * then a digest of 16 pad characters. An empty input gives two identical pad digests, and
	 * input beyond 32 characters leaves the second half unpadded.
	 */
	private String computeHash(String original) throws Exception {
		String hash = "";
		if ((original.length()) > MD5_HASH_LENGTH) {
			String firstHalf = original.substring(0, MD5_HASH_LENGTH);
			String lastHalf = original.substring(MD5_HASH_LENGTH, original.length());
			hash = getMD5Hash(firstHalf) + getMD5Hash(lastHalf);
		} else if ((original.length()) <= MD5_HASH_LENGTH) {
			String hashLastHalf = getMD5Hash("");	
			hash = getMD5Hash(original) + hashLastHalf;
		} else {
			hash = getMD5Hash(original);
		}
		return hash;		
	}

	/**
	 * Pads input shorter than 16 characters with PAD_CHARACTER, converts it to bytes and digests
	 * them into 16 bytes, returned as a String in the default charset.
	 */
	private String getMD5Hash(String input) throws Exception {
		char[] input2 = input.toCharArray();
		String str;

		if (input2.length < MD5_HASH_LENGTH) {
			char[] array = new char[MD5_HASH_LENGTH];
			for (int i=0; i<input2.length; i++) {
				array[i] = input2[i];
			}
			for (int j=input2.length; j<array.length; j++) {
				array[j] = PAD_CHARACTER;
			}
			str = new String(array);
		} else {
			str = input;
		}
		
		byte b2[] = str.getBytes();
		// Makes the buffer at least 16 bytes long; any bytes past the copied data stay zero.
		byte b[] = new byte[Math.max(MD5_HASH_LENGTH, b2.length)];
		// format all characters into array of bytes
		for (int i=0; i<b2.length; i++) b[i] = b2[i];

        // compute hash
		md5.reset();
		md5.update(b, 0, b.length);
		// This array is replaced by the one digest() returns.
		byte[] encrypt_string = new byte[MD5_HASH_LENGTH];
		encrypt_string = md5.digest();
		return new String(encrypt_string);
	}

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class stops main with
     * an Error.
     */
    static Class lookupClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
		
	/**
	 * Every 100 ms it prints two backspaces and an asterisk to overwrite echoed input, until stop
	 * is set; stop is checked only after each sleep.
	 */
	private static class PasswordMaskThread extends Thread {
		public boolean stop = false;
		public void run() {
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				if (stop == true) break;
				// "\010" is the octal escape for the backspace character.
				System.out.print("\010");
				System.out.print("\010");		
				System.out.print("*");
				System.out.flush();
			}
		}
	}
}
