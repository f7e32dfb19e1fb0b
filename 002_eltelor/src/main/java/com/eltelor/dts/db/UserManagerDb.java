package com.eltelor.dts.db;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.DTSDataLimits;
import com.eltelor.dts.db.config.UserManagerConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/** Database functionality associated with the user manager.
 */
public class UserManagerDb {
	
	private static final String TABLE_KEY = "USERMANAGER_DB";

	private static UserManagerConfig dbConfig = new UserManagerConfig();
	
	public static void setDbConfig(UserManagerConfig dbConfig) {
		UserManagerDb.dbConfig = dbConfig;
	}

	protected Connection conn;
	protected String fSqlTarget;

	protected Statement keepAliveStmt = null;
	
	private PreparedStatement insertStmt = null;
	private PreparedStatement updateStmt = null;


	private GeneralDAO dao;

	/** Constructor.  The <code>Connection</code> object is passed as a parameter.
	 *
	 *  @param conn <code>Connection</code> to the database
	 */
	public UserManagerDb(Connection conn) {
		this.conn = conn;
		
		try {
			initSqlTarget();
			keepAliveStmt = conn.createStatement();
		}  catch (SQLException e) {
			throw new RuntimeException("unable to get connection type");
		}		
		getDAO(fSqlTarget);
	}

	/** Closes the user manager and therefore the corresponding JDBC connection.
	 */
	public void close() throws SQLException {
		conn.close();
	}
	
	/** Determines the SQL target type of the JDBC connection.
	 */
	protected void initSqlTarget() throws SQLException {
		fSqlTarget = SQL.getConnType(conn);
	}

	

	private void getDAO(String fSqlTarget) {
		dao = DTSDAOFactory.getDAOFactory(fSqlTarget, dbConfig);
	}
	
	/** Pass the GeneralDAO to other objects.  DAO is used for abstracting out database
	 * 	specific handling of JDBC code.
	 * 
	 * @return a reference to the user manager's GeneralDAO
	 */
	public GeneralDAO getDAO() {
		return dao;
	}

	// quotes a value as an SQL string literal, escaping embedded quotes
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	

	/** Get a list of Users.
	 *
	 *  @return a <code>Vector</code> containing user names (<code>String</code>s)
	 */
	public Vector getUsers() throws SQLException {
		Vector v = new Vector();
		String sql = getDAO().getStatement(TABLE_KEY,"GET_USERS");
		ResultSet rs = keepAliveStmt.executeQuery(sql);
		while (rs.next()) {
			v.add(rs.getString(1));
		}
		return v;
	}

	public Hashtable getWriteableNamespaces() throws SQLException {
		Hashtable h = new Hashtable();
		String sql = getDAO().getStatement(TABLE_KEY,"GET_WRITEABLE_NAMESPACES");
		ResultSet rs = keepAliveStmt.executeQuery(sql);
		while (rs.next()) {
			h.put(Integer.toString(rs.getInt(2)),rs.getString(1));
		}
		return h;
	}
	
	/** Get a list of the namespaces.
	 *
	 *  @param userName String representing the user you are searching on.
	 *  @return a <code>Hashtable</code> containing all the namespaces.  The key is the namespaceId 
	 *  	and the value is the namespace name.  For example, if a user had two 
	 *  	namespaces ('SNOMED' and 'ICD9') then the hashtable would contain:<br>
	 *  	key='2', value='SNOMED'<br> 
	 *  	key='4', value='ICD9'
	 */
	public Hashtable getNamespacesByUser(String userName) throws SQLException {
		Hashtable h = new Hashtable();
		String sql = getDAO().getStatement(TABLE_KEY,"GET_USER_NAMESPACES");
		sql = getDAO().getStatement(sql,1,sqlLiteral(userName));
		ResultSet rs = keepAliveStmt.executeQuery(sql);
		while (rs.next()) {
			h.put(Integer.toString(rs.getInt(2)),rs.getString(1));
		}
		return h;
	}

	/** Inserts a user into the database.  It is assumed that this call is being 
	 *  made by an administration user.
	 *
	 *  @param userName name of the user in the database as a <code>String</code>.
	 *  @param password password of the user as a <code>String</code>.
	 *  @return true if the operation was successful, false otherwise
	 */
	public boolean addUser(String userName, String password) throws SQLException, Exception {
		boolean success = false;
		
		userName = com.eltelor.dts.util.DTSUtil.checkValue("User name",userName,DTSDataLimits.LEN_CODE);
		password = ApelEncrypt.encode(com.eltelor.dts.util.DTSUtil.checkValue("Password",password,DTSDataLimits.LEN_CODE));
		String sql = getDAO().getStatement(TABLE_KEY,"INSERT_USER");
		if (insertStmt != null) insertStmt.close();
		insertStmt = conn.prepareStatement(sql);
		insertStmt.setString(1,userName);
		insertStmt.setBytes(2,password.getBytes());
		if (insertStmt.executeUpdate() == 1) success = true;
		return success;
	}
	
	/** Updates a user with a new password.  It is assumed that this is being done by the
	 *  appropriate administrative user.
	 *
	 *  @param userName name of the user in the database as a <code>String</code>.
	 *  @param password password of the user as a <code>String</code>.
	 *  @return true if the operation was successful, false otherwise
	 */
	public boolean updateUser(String userName, String password) throws SQLException, Exception {
		boolean success = false;
		password = ApelEncrypt.encode(com.eltelor.dts.util.DTSUtil.checkValue("Password",password,DTSDataLimits.LEN_CODE));
		String sql = getDAO().getStatement(TABLE_KEY,"UPDATE_USER");
		if (updateStmt != null) updateStmt.close();
		updateStmt = conn.prepareStatement(sql);
		updateStmt.setBytes(1,password.getBytes());
		
		updateStmt.setString(2,userName);
		if (updateStmt.executeUpdate() == 1) success = true;
		return success;
	}
	
	/** Deletes a user from the namespace_permission table first and then deletes the user from the
	 *  user table.
	 *
	 *  @param userName name of the user in the database as a <code>String</code>.
	 *  @return true if the operation was successful, false otherwise
	 */
	public boolean deleteUser(String userName) throws SQLException {
		boolean success = false;
		deletePermissionByUser(userName);
		String sql = getDAO().getStatement(TABLE_KEY,"DELETE_USER");
		sql = getDAO().getStatement(sql,1,sqlLiteral(userName));
		if (keepAliveStmt.executeUpdate(sql) == 1) success = true;
		return success;
	}
	
	private void deletePermissionByUser(String userId) throws SQLException {
		String sql = getDAO().getStatement(TABLE_KEY,"DELETE_PERMISSION_BY_USER");
		sql = getDAO().getStatement(sql,1,sqlLiteral(userId));
		keepAliveStmt.executeUpdate(sql);
	}

	/** Inserts a permission record for a user.  
	 *
	 *  @param userName name of the user in the database as a <code>String</code>.
	 *  @param namespaceId id of the namespace as a <code>String</code>.
	 *  @return true if the operation was successful, false otherwise
	 */
	public boolean addPermission(String userName, String namespaceId) throws SQLException, Exception {
		boolean success = false;
		String sql = getDAO().getStatement(TABLE_KEY,"INSERT_PERMISSION");
		if (insertStmt != null) insertStmt.close();
		insertStmt = conn.prepareStatement(sql);
		insertStmt.setString(1,userName);
		insertStmt.setInt(2,Integer.parseInt(namespaceId));
		if (insertStmt.executeUpdate() == 1) success = true;
		return success;
	}
	
	/** Updates the permission status of a user.  This allows the permission of a user to
	 *  be set to read, write or no permission.
	 *
	 *  @param userName name of the user in the database as a <code>String</code>.
	 *  @param namespaceId id of the namespace as a <code>String</code>.
	 *  @param permission the new permission value
	 *  @return true if the operation was successful, false otherwise
	 */	
	public boolean updatePermission(String userName, String namespaceId, String permission) throws SQLException, Exception {
		boolean success = false;
		String sql = getDAO().getStatement(TABLE_KEY,"UPDATE_PERMISSION");
		sql = getDAO().getStatement(sql,1,Integer.toString(Integer.parseInt(namespaceId)));
		sql = getDAO().getStatement(sql,2,sqlLiteral(userName));
		sql = getDAO().getStatement(sql,3,sqlLiteral(permission));
		if (keepAliveStmt.executeUpdate(sql) == 1) success = true;
		return success;
	}
	
	/** Deletes a permission record for a user.  
	 *
	 *  @param userName name of the user in the database as a <code>String</code>.
	 *  @param namespaceId id of the namespace as a <code>String</code>.
	 *  @return true if the operation was successful, false otherwise
	 */
	public boolean deletePermission(String userName, String namespaceId) throws SQLException {
		boolean success = false;
		String sql = getDAO().getStatement(TABLE_KEY,"DELETE_PERMISSION");
		sql = getDAO().getStatement(sql,1,sqlLiteral(userName));
		sql = getDAO().getStatement(sql,2,Integer.toString(Integer.parseInt(namespaceId)));
		if (keepAliveStmt.executeUpdate(sql) == 1) success = true;
		return success;
	}

}
