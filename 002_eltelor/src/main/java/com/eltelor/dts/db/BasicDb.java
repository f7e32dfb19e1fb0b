/*
 * Wraps one JDBC connection and gives subclasses shared helpers: SQL text looked up by table key
 * and statement name through a DAO chosen by the connection type, single-value queries, ids drawn
 * from database sequences, small XML result documents built as strings, and write-permission
 * checks through NameSpaceDb. The constructor must detect the connection type before fetching the
 * DAO, because the DAO lookup is keyed on it. The DAO configuration is static and shared by all
 * instances, so setDbConfig affects every later lookup. One statement used for form ids is cached
 * per instance and released by close().
 */
package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.DbConnExceptionVerifier;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.xml.XML;
import com.eltelor.dts.common.IIDGenerator;
import com.eltelor.dts.db.config.DTSDBConfig;
import com.eltelor.dts.db.dao.DTSDAOFactory;
import com.eltelor.dts.db.dao.DTSGeneralDAO;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.DTSUsers;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.dts.util.DTSUtil;
import com.eltelor.dts.util.DTSXMLFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contains common data and methods for all server utilities dealing with the
 * relational db, and the Objects retrieved from relations.
 */
public class BasicDb {
	private final static String TABLE_KEY = "BASIC_DB";
	/**
	 * Shared by every instance and by loadDAO, getDTSDAO and the constructor; setDbConfig replaces
	 * it for all later DAO lookups.
	 */
	private static DTSDBConfig dbConfig = new DTSDBConfig();
	protected static final int NO_RESULT = -1;
	protected static final String NO_RESULT_STRING = null;
	
	protected static final long LOCAL_INSTANCE_ID_SEED = 10000000000L;
	protected static final String SQL_LITERAL_ESCAPE = "'";



	/**
	 * Connection type, used when building sql statements
	 */
	protected String fSqlTarget;
	
	private  GeneralDAO dao;
	private  String trueResult;
	private  String falseResult;

	protected Connection conn;
	
	/**
	 * Created on the first getNextFormId call and reused by later calls; close() closes it along
	 * with the connection.
	 */
	private Statement nextFormIdSt = null;

	
	static {
		// Reads a whitespace-separated list of error codes from the server configuration, once per
		// class load, and registers each with the connection verifier; an empty or missing
		// property registers none.
		String errorCodes = DTSUtil.getDtsServerConfig().getProperty("invalid.connection.errorcodes", "");
		StringTokenizer tokenizer = new StringTokenizer(errorCodes);
		while(tokenizer.hasMoreTokens()) {
			DbConnExceptionVerifier.getInstance().addBadConnnectionErrorCode(tokenizer.nextToken());
		}
	}

	/**
	 * Common constructor
	 */
	public BasicDb(Connection dbConn) {
		conn = dbConn;
		try {
			// Must run before getDAO, which uses fSqlTarget; a failure here is rethrown unchecked,
			// so a BasicDb never exists without a connection type.
			initSqlTarget();
		} catch (SQLException ex) {
			throw new RuntimeException("unable to get connection type");
		}
		getDAO(fSqlTarget);
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	public void close() throws SQLException {
		// Closes the cached form-id statement first, since it belongs to the connection closed
		// next.
		closeStatement(nextFormIdSt);
		conn.close();
	}
	
	/**
	 * More efficiently closes multiple statements.
	 * 
	 * @param statements
	 *            statements to close
	 */
	protected void closeStatements(Statement[] statements)
			throws SQLException {
		// A null array, or null entries in it, are skipped rather than failing.
		if (statements == null)
			return;

		for (int i = 0; i < statements.length; i++) {
			Statement statement = statements[i];
			if (statement == null)
				continue;

			statement.close();
		}
	}

	protected void closeStatement(Statement st) throws SQLException {
		if (st != null) {
			st.close();
		}
	}

	protected void closeResultSet(ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
	}

	
	
	
	public String executePing(Element request) throws SQLException {
		// The request's first child text picks the mode: Boolean.valueOf gives true only for
		// "true" in any case, which runs the PING statement; anything else just returns the
		// current time.
		String pingQueryString = request.getFirstChild().getNodeValue();
		StringBuffer result = new StringBuffer(500);
		appendDtd(result, "http://vendor.example/dtd/server/admin/result.dtd", stringElement());
		XML.asStartTag(result, stringElement());

		if (Boolean.valueOf(pingQueryString).booleanValue()) {
			String out = "";
			Statement st = conn.createStatement();
			try {
				ResultSet rs = st.executeQuery(getDAO().getStatement(TABLE_KEY, "PING"));

				// Every row's first column is appended, so a PING query returning several rows
				// yields their values run together inside one string element.
				while(rs.next()) {
					result.append(rs.getString(1));
				}

				rs.close();
			} finally {
				st.close();
			}


		} else {
			result.append(new Date().toString());
		}
		XML.asEndTag(result, stringElement());
		return result.toString();
	}


	public static void loadDAO(String sqlTarget){
		DTSDAOFactory.getDAOFactory(sqlTarget, dbConfig);
	}
	
	private void getDAO(String sqlTarget){
		dao = DTSDAOFactory.getDAOFactory(sqlTarget, dbConfig);
	}
	
	public GeneralDAO getDAO(){
		return dao;
	}
	
	public DTSGeneralDAO getDTSDAO(){
		// Looks the factory up again on each call instead of using the cached field, and casts it;
		// this works only if the factory for the current target is a DTSGeneralDAO.
		return (DTSGeneralDAO)DTSDAOFactory.getDAOFactory(fSqlTarget, dbConfig);
	}
	
	/**
	 * Connection type if needed
	 */
	protected void initSqlTarget() throws SQLException {
		fSqlTarget = SQL.getConnType(conn);
	}

	public String sqlTarget(){
		return fSqlTarget;
	}
	
	protected void appendDtd(StringBuffer buffer, String dtd) {
		buffer.append(XML.createProlog(dtd, "http://vendor.example/dtd/dts/result.dtd", false));
	}


	protected void appendDtd(StringBuffer buffer, String commonalias, String dtd) {
		buffer.append(XML.createProlog(dtd, commonalias, false));
	}
	protected String stringsElement() {
		return "strings";
	}

	protected String stringElement() {
		return "string";
	}

	/**
	 * @return An XML doc with a null element, used as return value when requested
	 *         resources are looked up but not found.
	 */
	protected String nullDocument() {
		StringBuffer buffer = new StringBuffer();
		String document = "null";
		appendDtd(buffer, document);
		buffer.append(XML.asEmptyTag(document));
		return buffer.toString();
	}

	protected String nullDocument(String commonAlias) {
		StringBuffer buffer = new StringBuffer();
		String document = "null";
		appendDtd(buffer, commonAlias, document);
		buffer.append(XML.asEmptyTag(document));
		return buffer.toString();
	}


	protected String getTrueResult() {
		// Built lazily on first use and then cached on this instance, so each later call returns
		// the same string.
		if (trueResult == null) {
			trueResult = buildBoolResult("true");
		}
		return trueResult;
	}

	protected String getFalseResult() {
		if (falseResult == null) {
			falseResult = buildBoolResult("false");
		}
		return falseResult;
	}

	protected String buildBoolResult(String tag) {
		StringBuffer result = new StringBuffer();
		// Produces a boolean element wrapping one empty tag named after the argument, e.g. "true"
		// gives a boolean element holding an empty true element.
		appendDtd(result, "http://vendor.example/dtd/dts/result/commonresult.dtd", "boolean");

		result.append(XML.asStartTag("boolean"));
		result.append(XML.asEmptyTag(tag));
		result.append(XML.asEndTag("boolean"));
		return result.toString();
	}

	/**
	 * @param valueSql
	 *            SQL Statement which will return one and only one int
	 *            value as a result.
	 * @return The int
	 * @throws SQLException
	 */
	protected int getSingleInt(String valueSql) throws SQLException {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(valueSql);
			rs.next();
			int value = rs.getInt(1);
			rs.close();
			return value;
		} finally {
			st.close();
		}
	}

	protected long getSingleLong(String valueSql) throws SQLException {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(valueSql);
			// Stays -1 when the query returns no rows; with several rows, the last row's value
			// wins.
			long value = -1;
			while (rs.next()) {
				value = rs.getLong(1);

			}
			rs.close();
			return value;
		} finally {
			st.close();
		}
	}

	/**
	 * @return the named statement of the table key, prepared with the values as its parameters
	 */
	protected PreparedStatement prepare(String table, String statement, Object[] values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(table, statement));
		// JDBC parameters are 1-based, so values[0] binds to parameter 1; values must hold exactly
		// as many entries as the statement has placeholders.
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	/**
	 * @return the row count of the named update statement run with the values
	 */
	protected int update(String table, String statement, Object[] values) throws SQLException {
		PreparedStatement ps = prepare(table, statement, values);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Runs the update statements PREFIX1, PREFIX2, ... (up to the first that the configuration
	 * does not hold), each parameter the value.
	 */
	protected void updateEach(String table, String prefix, Object value) throws SQLException {
		// Tries PREFIX1, PREFIX2, and so on; e.g. with DEL1 and DEL2 configured, both run and the
		// lookup of DEL3 ends the loop.
		for (int i = 1; ; i++) {
			PreparedStatement ps;
			try {
				ps = conn.prepareStatement(getDAO().getStatement(table, prefix + i));
			} catch (IllegalArgumentException noMore) {
				return;
			}
			try {
				// The same value is bound to every placeholder, whatever their count.
				for (int p = 1; p <= ps.getParameterMetaData().getParameterCount(); p++)
					ps.setObject(p, value);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	/**
	 * @return the int of the one row of the named statement (a count or maximum) run with the values
	 */
	protected int getSingleInt(String table, String statement, Object[] values) throws SQLException {
		PreparedStatement ps = prepare(table, statement, values);
		try {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		} finally {
			ps.close();
		}
	}

	protected String getSingleString(String sql) throws SQLException {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			// Stays null when there are no rows; otherwise the last row's first column is
			// returned.
			String value = NO_RESULT_STRING;
			while (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			st.close();
		}
	}

	
	public static String getAttribute(Node node, String attName) {
		return DTSXMLFactory.getAttribute(node, attName);
	}

	
	protected long getGID(int namespaceId, int localId) {
		// Whether the namespace is local is looked up through NameSpaceDb on this connection and
		// passed to the generator together with both ids.
		return GidGenerator.getGID(namespaceId, localId, NameSpaceDb.isLocal(
				namespaceId, this));
	}

	/**
	 * @return the gid of the item that the element names by its namespaceId and id attributes
	 */
	protected long getGID(Element item) {
		// Both attributes must hold integers; a missing or non-numeric attribute makes
		// Integer.parseInt throw NumberFormatException.
		return getGID(Integer.parseInt(item.getAttribute("namespaceId")), Integer.parseInt(item.getAttribute("id")));
	}

	protected int getNextFormId(String tableKey, String sequenceName)
			throws SQLException {
		// The SQL is the DAO's GET_NEXTVAL text, then the sequence name, then GET_NEXTVAL2, so the
		// sequence name is spliced in directly rather than bound as a parameter.
		String formIdSql = getDAO().getStatement(tableKey, "GET_NEXTVAL") + sequenceName + getDAO().getStatement(tableKey, "GET_NEXTVAL2");
		if (nextFormIdSt == null) {
			nextFormIdSt = conn.createStatement();
		}
		Categories.dataDb().debug("Asking for next form id");
		ResultSet rs = nextFormIdSt.executeQuery(formIdSql);
		// Falls back to 1 when the query yields no row or a value of zero or less.
		int nextId = 1;
		if (rs.next()) {
			int theObtainedNextId = rs.getInt(1);
			if (theObtainedNextId > 0) {
				nextId = theObtainedNextId;
			}
		}
		rs.close();
		return nextId;
	}

	protected void assertWrite(int namespaceId) throws PermissionException {
		if (!NameSpaceDb.isWritable(namespaceId, this)) {
			throw new PermissionException("namespace: ID " + namespaceId
					+ " is not permissible to write");
		}
	}

	
	protected void checkPermission(DTSPermission permissions, String namespaceName)
			throws PermissionException {
		// With permissions supplied, read-only and invalid access types are refused first, and
		// otherwise the namespace name must be among the user's listed namespaces.
		if (permissions != null) {
			String byUserPermisions = permissions.getAccessType();
			if (byUserPermisions.equals(DTSUsers.READ_ACCESS_TYPE)) {
				throw new PermissionException(
						"Sorry, you have read only permission!");
			} else if (byUserPermisions.equals(DTSUsers.INVALID_ACCESS_TYPE)) {
				throw new PermissionException("WARNING: Invalid user!");
			} else {
				if (!permissions.getNamespaceIds().contains(namespaceName)) {
					throw new PermissionException(
							"Sorry, you don't have permission to update data in the namespace '"
									+ namespaceName + "' ");
				}
			}
		} else {
			// no security data supplied: fall back to the namespace write check
			assertWrite(Integer.parseInt(namespaceName));
		}

	}

	protected long getInstanceId(String seqString, int namespaceId)
			throws SQLException {
		// An empty sequence name returns 0 without touching the database or IIDGenerator.
		if (seqString.length() == 0)
			return 0;

		long instanceId = 0;
		CallableStatement pstmt = null;
		Statement st = null;
		try {
			// SQL Server and Cache targets call the dts_nextval procedure with an out parameter;
			// Oracle selects nextval from dual; for any other target the raw value stays 0 before
			// IIDGenerator combines it with the namespace.
			if (fSqlTarget.equalsIgnoreCase("sql2k") || fSqlTarget.equalsIgnoreCase("cache")) {


				pstmt = conn.prepareCall("{call dts_nextval(?,?)}");

				pstmt.setString(1, seqString);
				pstmt.registerOutParameter(2, java.sql.Types.NUMERIC);

				pstmt.executeUpdate();
				instanceId = pstmt.getLong(2);

			} else if (fSqlTarget.equalsIgnoreCase("oracle")) {
				String sqlString;

				st = conn.createStatement();

				sqlString = " select " + seqString + ".nextval from dual ";

				ResultSet rs = st.executeQuery(sqlString);

				while (rs.next()) {
					instanceId = rs.getLong(1);
				}
				rs.close();

			}
			instanceId = IIDGenerator.getIID(namespaceId, instanceId);
			return instanceId;
		} catch (Exception ex) {
			throw new SQLException("Problem generating IID from sequence["
					+ seqString + "] and namespaceId[" + namespaceId + "]: "
					+ ex.getMessage());
		} finally {
			if (pstmt != null)
				pstmt.close();

			if (st != null)
				st.close();
		}
	}

	protected static String[] split(String toSplit, String delim) {
		// Delimiters are returned as their own tokens, e.g. "a'b" with delimiter "'" splits into
		// "a", "'", "b".
		StringTokenizer tokenizer = new StringTokenizer(toSplit, delim, true);
		String[] splits = new String[tokenizer.countTokens()];
		int splitsIndex = 0;
		while (tokenizer.hasMoreTokens()) {
			splits[splitsIndex++] = tokenizer.nextToken();
		}
		return splits;
	}

	protected static String sqlEscape(String in, String delim) {
		StringBuffer buf = new StringBuffer();
		String[] parsed = split(in, delim);
		for (int i = 0; i < parsed.length; i++) {
			String str = parsed[i];
			// Only delimiter tokens get a backslash prefix, so "a'b" with delimiter "'" becomes
			// a\'b.
			if (delim.indexOf(str) >= 0)
				buf.append("\\" + str);
			else
				buf.append(str);
		}
		return buf.toString();
	}

	protected static String sqlLeftBracketEscape(String in) {
		StringBuffer buf = new StringBuffer();
		String[] parsed = split(in, "[");
		for (int i = 0; i < parsed.length; i++) {
			String str = parsed[i];
			// Each "[" token is wrapped in brackets, e.g. "a[b" becomes "a[[]b", while other
			// tokens pass through unchanged.
			if (str.indexOf("[") >= 0)
				buf.append("[" + str + "]");
			else
				buf.append(str);
		}
		return buf.toString();
	}

	protected static void assertUpdate(boolean isTrue, String errorMsg) {
		if (!isTrue)
			throw new IllegalArgumentException(errorMsg);
	}

	protected boolean isLocalAddition(int namespaceIdFrom, int namespaceIdTo) {
		// adding from a non-local namespace into a local one is a local addition
		return !NameSpaceDb.isLocal(namespaceIdFrom, this)
				&& NameSpaceDb.isLocal(namespaceIdTo, this);
	}
	
	public static void setDbConfig(DTSDBConfig config){
		dbConfig = config;
	}

}
