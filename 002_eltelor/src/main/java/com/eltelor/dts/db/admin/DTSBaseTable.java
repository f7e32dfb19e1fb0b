package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.dts.common.NspIIDGenerator;
import com.eltelor.dts.db.admin.table.TableDTS_CONCEPT_ASSN_ARCHIVE;
import com.eltelor.dts.db.admin.table.TableDTS_TERM_ARCHIVE;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of the DTS schema that the schema tool (DbAdmin) builds for one
 * namespace: it is dropped, created from its CREATE statement (with its
 * sequence where it has one) and filled by buildTable. A table with a class
 * Table[name] in the table package is built by that class, any other one by
 * this class, which only creates it. The run (connection, statements,
 * namespace and version) is shared by all tables.
 */
public class DTSBaseTable extends BaseTable {

	/** namespaces with an id from here on must have a published version */
	public static final int NAMESPACE_ID_MIN_THRESHOLD = 32768;
	public static final String CATEGORY_FULL = "full";
	public static final String CATEGORY_NEW = "new";
	public static final String CATEGORY_DEL = "del";
	/** package of the table classes */
	private static final String TABLE_CLASS_PACKAGE = "com.eltelor.dts.db.admin.table.";
	protected static final String ENDLINE = "\n";

	/** name of the namespace of the run */
	public static String namespace;
	public static int nameSpaceId;
	public static long versionGId;
	public static String version;
	protected static String namespaceType = "";
	protected static boolean localNamespaceFlag = false;
	protected static int authorityId;

	/** the run's connection and statements, also for the static steps of the tables */
	protected static Connection targetConn;
	protected static GeneralDAO dao;
	/** the archive rows are read on the same database */
	protected static Connection sourceConn;
	protected static GeneralDAO sourceDAO;
	private static DBSystemConfig systemConfig;
	private static Map runProperties = new HashMap();
	/** namespace entries of the configuration */
	protected static List namespacesList;
	private static NspIIDGenerator iidGenerator;

	/** source concept id -> target concept gid, kept between tables of a run */
	protected static Map conceptGIDMap = new HashMap();
	protected static Map kindGIDMap = new HashMap();
	protected static Map completeKindGIDMap = new HashMap();
	protected static Map roleGIDMap = new HashMap();
	protected static Map propertyGIDMap = new HashMap();
	protected static Map associationGIDMap = new HashMap();
	protected static Map conAssoIIDMap = new HashMap();
	protected static Map searchConPropIIDMap = new HashMap();
	/** source range gid -> value size of a local property type */
	protected static Map valueSizeMap = new HashMap();
	/** value size (I, S, B) -> concept property table */
	protected static final Map rangeMap = new HashMap();
	/** concept property table -> its archive table */
	protected static final Map propBaseArchMap = new HashMap();
	static {
		rangeMap.put("I", "DTS_INDEXABLE_CONCEPT_PROPERTY");
		rangeMap.put("S", "DTS_SEARCHABLE_CON_PROP");
		rangeMap.put("B", "DTS_BIG_CONCEPT_PROPERTY");
		propBaseArchMap.put("DTS_INDEXABLE_CONCEPT_PROPERTY", "DTS_INDEXABLE_CON_PROP_ARCHIVE");
		propBaseArchMap.put("DTS_SEARCHABLE_CON_PROP", "DTS_SEARCHABLE_CON_PROP_ARCH");
		propBaseArchMap.put("DTS_BIG_CONCEPT_PROPERTY", "DTS_BIG_CON_PROP_ARCH");
	}
	/** archive tables whose current table is not named by dropping the suffix */
	private static final Map baseTableNames = new HashMap();
	static {
		baseTableNames.put("DTS_CONCEPT_ASSN_ARCHIVE", "DTS_CONCEPT_ASSOCIATION");
		baseTableNames.put("DTS_TERM_ASSN_ARCHIVE", "DTS_TERM_ASSOCIATION");
		baseTableNames.put("DTS_QUALIFIED_CON_ASSN_ARCHIVE", "DTS_QUALIFIED_CON_ASSOCIATION");
		baseTableNames.put("DTS_INDEXABLE_CON_PROP_ARCHIVE", "DTS_INDEXABLE_CONCEPT_PROPERTY");
		baseTableNames.put("DTS_BIG_CON_PROP_ARCH", "DTS_BIG_CONCEPT_PROPERTY");
		baseTableNames.put("DTS_QUAL_SEARCH_CON_PROP_ARCH", "DTS_QUALIFIED_SEARCH_CON_PROP");
		baseTableNames.put("DTS_QUAL_INDEX_CON_PROP_ARCH", "DTS_QUALIFIED_INDEX_CON_PROP");
		baseTableNames.put("DTS_QUAL_TERM_PROP_ARCHIVE", "DTS_QUALIFIED_TERM_PROP");
	}
	/** rows inserted between two commits */
	protected static final int TRANSACTION_COMMIT_SIZE = 1000;

	/**
	 * A table of the run that DbAdmin has started.
	 */
	public DTSBaseTable() throws SQLException {
	}

	/**
	 * Starts a run on the connection: the statements of the configuration for the
	 * connection's type, the properties of the tool configuration.
	 */
	public DTSBaseTable(Connection conn, String type, DBSystemConfig config, Map props) throws SQLException {
		runProperties = props;
		useConnection(conn, type, config);
	}

	/**
	 * Builds one table of the run.
	 * @param tableName the table
	 * @param prefix the table list's prefix of table names
	 */
	public static void build(String tableName, String prefix) throws SQLException {
		String name = (prefix == null ? "" : prefix) + tableName;
		DTSBaseTable table = newTable(tableName, name);
		if (!table.isOKToBuild(name)) {
			Categories.dataDb().info("Table " + name + " is not built for namespace " + namespace);
			return;
		}
		Categories.dataDb().info("Building table " + name);
		table.createTable(name);
		table.buildTable(name);
		targetConn.commit();
	}

	/**
	 * @return the table class of the table (a DTSBaseTable if it has none) with the run
	 */
	private static DTSBaseTable newTable(String tableName, String name) throws SQLException {
		String className = TABLE_CLASS_PACKAGE + "Table" + tableName;
		DTSBaseTable table;
		try {
			table = (DTSBaseTable) Class.forName(className).newInstance();
		} catch (ClassNotFoundException e) {
			table = new DTSBaseTable();
		} catch (Exception e) {
			throw new SQLException("cannot make table class " + className + ": " + e.getMessage());
		}
		table.attach(name);
		return table;
	}

	/**
	 * Registers the table class of a table before a load, so that createIndexes drops
	 * its indexes (once) and creates them again after the load.
	 * @return false for a table without a class of its own
	 */
	public boolean dropIndexConstraints(String tableName, String category) throws SQLException {
		return newTable(tableName, tableName).getClass() != DTSBaseTable.class;
	}

	/**
	 * @return the current table of an archive table (DTS_CONCEPT_ARCHIVE -> DTS_CONCEPT);
	 *         other names are returned as they are
	 */
	public String getBaseTableName(String tableName) {
		String name = tableName.toUpperCase();
		if (baseTableNames.containsKey(name)) {
			return (String) baseTableNames.get(name);
		}
		if (name.endsWith("_ARCHIVE")) {
			return name.substring(0, name.length() - "_ARCHIVE".length());
		}
		if (name.endsWith("_ARCH")) {
			return name.substring(0, name.length() - "_ARCH".length());
		}
		return name;
	}

	/**
	 * Gives the table the run's connection, statements and properties.
	 */
	private void attach(String name) {
		super.targetConn = targetConn;
		super.dao = dao;
		super.config = systemConfig;
		super.properties = runProperties;
		tableName = name;
		register(this);
	}

	/**
	 * Clears what the tables of a namespace keep for the next tables.
	 */
	public static void reset() {
		conceptGIDMap.clear();
		kindGIDMap.clear();
		completeKindGIDMap.clear();
		roleGIDMap.clear();
		propertyGIDMap.clear();
		associationGIDMap.clear();
		conAssoIIDMap.clear();
		searchConPropIIDMap.clear();
	}

	/**
	 * Reads id, type, authority and locality of the run's namespace.
	 * @throws IllegalArgumentException if no namespace has that name
	 */
	public void checkIfNamepsaceExists() throws SQLException {
		getNamespaceParams(namespace);
	}

	/**
	 * Makes the named namespace the namespace of the run.
	 * @throws IllegalArgumentException if no namespace has that name
	 */
	public static void getNamespaceParams(String name) throws SQLException {
		PreparedStatement ps = targetConn.prepareStatement(
			"SELECT id, namespace_type, authority_id, is_local FROM DTS_NAMESPACE WHERE name = ?");
		try {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new IllegalArgumentException("Namespace [" + name + "] does not exist");
			}
			namespace = name;
			nameSpaceId = rs.getInt(1);
			namespaceType = rs.getString(2);
			authorityId = rs.getInt(3);
			localNamespaceFlag = "T".equals(rs.getString(4));
			rs.close();
		} finally {
			ps.close();
		}
	}

	protected void getNamespaceParams() throws SQLException {
		getNamespaceParams(namespace);
	}

	/**
	 * Checks the synonym entries of the configuration and keeps them for the term tables.
	 */
	public void validateSynoymProperties(List synonyms) throws SQLException {
		new TableDTS_TERM_ARCHIVE().validateSynonym(synonyms);
	}

	/**
	 * Checks the mapping entries of the configuration and keeps them for the association tables.
	 */
	public void validateMapProperties(List mappings) throws SQLException {
		new TableDTS_CONCEPT_ASSN_ARCHIVE().validateMapping(mappings);
	}

	public void setNamespacesList(List namespaces) {
		namespacesList = namespaces;
	}

	/**
	 * @return false if the table is not built for the run's namespace
	 */
	protected boolean isOKToBuild(String tableName) throws SQLException {
		return true;
	}

	/**
	 * Drops and creates the table, then drops and creates its sequence.
	 */
	protected void createTableWithSequence(String tableName) throws SQLException {
		super.createTable(tableName);
		dao.dropSequence(targetConn, dao.getStatement(tableName, "DROP_SEQUENCE"));
		dao.executeUpdate(targetConn, dao.getStatement(tableName, "CREATE_SEQUENCE"));
	}

	/**
	 * Fills the table; a table without a class of its own stays empty.
	 */
	protected void buildTable(String tableName) throws SQLException {
	}

	protected void dropIndex(String tableName) throws SQLException {
	}

	/**
	 * Tells whether the indexes and constraints of the target table are dropped
	 * while the rows of the source table are copied: always, they are created again
	 * after the copy.
	 */
	protected boolean getDropConstraintsIndexes(String sourceTable, String targetTable,
			Connection source, Connection target) throws SQLException {
		return true;
	}

	/**
	 * Runs the source query and hands each row with the prepared target statement
	 * to processResult.
	 */
	protected void copyTable(String tableName, Connection source, String sourceQuery,
			Connection target, String targetStatement) throws SQLException {
		Statement st = source.createStatement();
		PreparedStatement ps = target.prepareStatement(targetStatement);
		try {
			ResultSet rs = st.executeQuery(sourceQuery);
			while (rs.next()) {
				processResult(rs, ps);
			}
			rs.close();
			target.commit();
		} finally {
			ps.close();
			st.close();
		}
	}

	/**
	 * Copies the source columns of the source table into the target columns of the
	 * target table, handing each row to processResult with the column names.
	 */
	protected void copyTable(String sourceTable, String targetTable, String[] sourceColumns,
			String[] targetColumns, String[] sourceTypes, String[] targetTypes, Map filter) throws SQLException {
		StringBuffer select = new StringBuffer("SELECT ");
		StringBuffer insert = new StringBuffer("INSERT INTO " + targetTable + " (");
		StringBuffer values = new StringBuffer();
		for (int i = 0; i < sourceColumns.length; i++) {
			select.append(i > 0 ? ", " : "").append(sourceColumns[i]);
		}
		for (int i = 0; i < targetColumns.length; i++) {
			insert.append(i > 0 ? ", " : "").append(targetColumns[i]);
			values.append(i > 0 ? ", ?" : "?");
		}
		Statement st = sourceConn.createStatement();
		PreparedStatement ps = targetConn.prepareStatement(insert + ") VALUES (" + values + ")");
		try {
			ResultSet rs = st.executeQuery(select + " FROM " + sourceTable);
			while (rs.next()) {
				processResult(sourceColumns, targetColumns, rs, ps, targetTable);
			}
			rs.close();
			targetConn.commit();
		} finally {
			ps.close();
			st.close();
		}
	}

	protected void processResult(String[] sourceColumns, String[] targetColumns, ResultSet rs,
			PreparedStatement ps, String tableName) throws SQLException {
		processResult(rs, ps);
	}

	/**
	 * Copies the row's columns in order into the target statement.
	 */
	protected void processResult(ResultSet rs, PreparedStatement ps) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			ps.setObject(i, rs.getObject(i));
		}
		ps.executeUpdate();
	}

	/**
	 * @return a new instance id of the table in the namespace
	 */
	public long getGlobalUniqueInstanceIdentifier(int namespaceId, String tableName) throws SQLException {
		return iidGenerator.getIID(namespaceId, tableName);
	}

	/**
	 * Writes the instance ids handed out back to their sequences.
	 */
	protected void synchAllSequences() throws SQLException {
		iidGenerator.synchronizeAllSequences();
	}

	protected long getNotRetiredVersionGID() throws SQLException {
		return getNotRetiredVersionGID(nameSpaceId);
	}

	/**
	 * @return the gid of the NOT_RETIRED version of the namespace, or -1
	 */
	protected long getNotRetiredVersionGID(int namespaceId) throws SQLException {
		return getVersionGid(NOT_RETIRED_STR, namespaceId);
	}

	protected void logDuplicateInfo(String message) {
		Categories.dataDb().info(message);
	}

	protected void logDuplicateDebug(String message) {
		Categories.dataDb().debug(message);
	}
	public static String getProperty(String name) {
		return (String) runProperties.get(name);
	}

	public static void setProperty(String name, String value) {
		runProperties.put(name, value);
	}

	protected PreparedStatement getInsertStatement(Connection conn, String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	/**
	 * @return the column of the last row of the table where whereColumn = whereValue
	 *         (the value is SQL text, such as a literal), or null
	 */
	protected static String getSingleString(Connection conn, String table, String column,
			String whereColumn, String whereValue) throws SQLException {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT " + column + " FROM " + table + " WHERE " + whereColumn + " = " + whereValue);
			String value = null;
			while (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			st.close();
		}
	}

	/**
	 * @return as getSingleString, as a number; -1 if there is no row
	 */
	protected static long getSingleLong(Connection conn, String table, String column,
			String whereColumn, String whereValue) throws SQLException {
		String value = getSingleString(conn, table, column, whereColumn, whereValue);
		return value == null ? -1 : Long.parseLong(value);
	}

	protected static int getSingleInt(Connection conn, String table, String column,
			String whereColumn, String whereValue) throws SQLException {
		return (int) getSingleLong(conn, table, column, whereColumn, whereValue);
	}

	/**
	 * @return the highest value of the column in the table, 0 for an empty table
	 */
	protected long getMaxColValue(String table, String column) throws SQLException {
		Statement st = targetConn.createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT max(" + column + ") FROM " + table);
			long max = rs.next() ? rs.getLong(1) : 0;
			rs.close();
			return max;
		} finally {
			st.close();
		}
	}

	protected boolean checkColumnExists(Connection conn, String table, String column) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		ResultSet rs = md.getColumns(null, null, table.toUpperCase(), column.toUpperCase());
		boolean exists = rs.next();
		rs.close();
		return exists;
	}

	/**
	 * @return the gid of the named version of the namespace, or -1
	 */
	protected static long getVersionGid(String versionName, int namespaceId) throws SQLException {
		PreparedStatement ps = targetConn.prepareStatement(
			"SELECT gid FROM DTS_VERSION WHERE name = ? AND namespace_id = ?");
		try {
			ps.setString(1, versionName);
			ps.setInt(2, namespaceId);
			ResultSet rs = ps.executeQuery();
			long gid = rs.next() ? rs.getLong(1) : -1;
			rs.close();
			return gid;
		} finally {
			ps.close();
		}
	}

	/**
	 * @return the gid of the version with the newest release date of the namespace,
	 *         NOT_RETIRED left out, or -1
	 */
	protected long getLastestVersion(Connection conn, int namespaceId) throws SQLException {
		return getSingleLong(conn, "DTS_VERSION", "gid", "namespace_id", namespaceId
			+ " AND name <> 'NOT_RETIRED' ORDER BY release_date");
	}

	/**
	 * @return the highest version gid of the namespace, NOT_RETIRED left out, or -1
	 */
	protected long getLastestVersionIn(Connection conn, int namespaceId) throws SQLException {
		return getSingleLong(conn, "DTS_VERSION", "gid", "namespace_id", namespaceId
			+ " AND name <> 'NOT_RETIRED' ORDER BY gid");
	}

	/** content types of a content run (property contentType) */
	public static final String FULL_CONTENT = "full";
	public static final String FULL_NOT_RETIRED_CONTENT = "fullNotRetired";
	public static final String DIFF_CONTENT = "diff";
	public static final String FULL_MAP_CONTENT = "fullMap";
	public static final String DIFF_MAP_CONTENT = "diffMap";
	/** category (data file extension) of a full mapping import */
	public static final String CATEGORY_MAP_FULL = "mapfull";
	public static final String VERSION_NUM_STR = "versionNumber";
	public static final String NOT_RETIRED_STR = "NOT_RETIRED";
	/** keys of the filter of the checks before an import */
	public static final String NAMESPACE_ID_HOLDER = "namespaceName";
	public static final String VERSION_IN_STR_HOLDER = "versionInName";
	public static final String VERSION_IN_HOLDER = "versionInGid";
	/** subscription namespace id and version that the imported namespace links to */
	public static String SUBS_NAMESPACE_ID_STR = "";
	public static String SUBS_VERSION_STR = "";
	private static final String SOURCE_CON_KEY = "sourceConnection";
	private static final String TARGET_CON_KEY = "targetConnection";
	/** settings of a content run */
	private static String versionIn;
	private static String versionOut;
	private static String extractDelimiter = "\t";
	private static String extractDirectory = ".";
	private static String extractorFormatClass;
	private static String fileExtension = "txt";
	private static String importType;
	private static String allowImportWithoutGraph;
	private static int numSourceRecords = -1;
	private static int numTargetRecords = -1;
	private static int dropIndexLimit = -1;

	/**
	 * Starts a content run on the target connection (the statements of the content tool).
	 */
	public static void useConnection(Connection conn, String type, DBSystemConfig config) throws SQLException {
		targetConn = conn;
		sourceConn = conn;
		systemConfig = config;
		dao = DAOFactory.getDAOFactory(type, config);
		sourceDAO = dao;
		iidGenerator = new NspIIDGenerator(conn, dao);
	}

	/**
	 * Forgets the properties and settings of an earlier run.
	 */
	public static void clearProperties() {
		runProperties = new HashMap();
		versionIn = null;
		versionOut = null;
		extractDelimiter = "\t";
		extractDirectory = ".";
		extractorFormatClass = null;
		fileExtension = "txt";
		importType = null;
		allowImportWithoutGraph = null;
		numSourceRecords = -1;
		numTargetRecords = -1;
		dropIndexLimit = -1;
	}

	/**
	 * @return the value as it goes into a data file; the tables have no variables to replace
	 */
	public String replaceVarPostQuery(String value, String tableName) {
		return value;
	}

	/**
	 * @return the gid of the named version of the run's namespace on the target, or -1
	 */
	public static long getVersionInGid(String versionName) throws SQLException {
		return getVersionGid(versionName, nameSpaceId);
	}

	/**
	 * @return the gid of the run's versionOut version
	 */
	public static long getVersionOutGid() throws SQLException {
		return getVersionInGid(versionOut);
	}

	public static String getSourceConKey() {
		return SOURCE_CON_KEY;
	}

	public static String getTargetConKey() {
		return TARGET_CON_KEY;
	}

	public static void setVersionIn(String name) {
		versionIn = name;
	}

	public static void setVersionOut(String name) {
		versionOut = name;
	}

	public static String getVersionOut() {
		return versionOut;
	}

	public static void setExtractDelimiter(String delimiter) {
		extractDelimiter = delimiter;
	}

	public static String getExtractDelimiter() {
		return extractDelimiter;
	}

	public static void setExtractDirectory(String dir) {
		extractDirectory = dir;
	}

	public static void setExtractorFormatClass(String className) {
		extractorFormatClass = className;
	}

	public static String getExtractorFormatClass() {
		return extractorFormatClass;
	}

	public static void setFileExtension(String extension) {
		fileExtension = extension;
	}

	public static void setImportType(String type) {
		importType = type;
	}

	public static void setAllowImportWithoutGraph(String allow) {
		allowImportWithoutGraph = allow;
	}

	public static void setNumSourceRecords(int n) {
		numSourceRecords = n;
	}

	public static void setNumTargetRecords(int n) {
		numTargetRecords = n;
	}

	public static void setDropIndexLimit(int n) {
		dropIndexLimit = n;
	}

	/**
	 * Starts a transaction on the connection.
	 * @return 1 if the connection was in auto-commit mode, else 0
	 */
	protected int beginTransaction(Connection conn) throws SQLException {
		int autoCommit = conn.getAutoCommit() ? 1 : 0;
		conn.setAutoCommit(false);
		return autoCommit;
	}

	/**
	 * Commits and gives the connection back the mode beginTransaction found.
	 */
	protected void endTransaction(Connection conn, int trx) throws SQLException {
		conn.commit();
		conn.setAutoCommit(trx == 1);
	}
}
