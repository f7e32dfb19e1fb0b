package com.eltelor.dts.db.admin;

import com.eltelor.common.log4j.Categories;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.IO;
import com.eltelor.common.util.db.BaseTable;
import com.eltelor.common.util.db.ParseConfig;
import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.common.util.db.dao.GeneralDAO;
import com.eltelor.common.util.db.dtd.DTD;
import com.eltelor.dts.db.DTSCommonDb;
import com.eltelor.dts.db.admin.config.DBContentMgrConfig;
import com.eltelor.dts.db.admin.data.DataConversion;
import com.eltelor.dts.db.admin.data.handler.TableDeleter;
import com.eltelor.dts.db.admin.data.handler.TableImporter;
import com.eltelor.dts.db.admin.data.handler.TablePublisher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Command-line tool that moves the content of one namespace between databases:
 * publish_namespace writes it from a master database to data files (one per table
 * of the table list, TABLE.category) and gives it a version; import loads the files
 * into a target database, resuming an import that stopped; delete takes the content
 * out of the target again (archive rows retired, current rows deleted). The
 * configuration file (DBConfig, as ConfigFileGenerator writes it) names the namespace
 * and the version properties.
 */
public class DbContentMgr {

	/** schema version of the database worked on, read when the tool starts */
	public static String SCHEMA_VERSION = "";
	public static final String PUBLISH = "publish_namespace";
	public static final String IMPORT = "import";
	public static final String DELETE = "delete";
	private static final String CONFIG_DTD_URL = "http://eltelor.com/dtd/util/db/dbconfig.dtd";
	private static final String SYSTEM_CLASS = "com.eltelor.dts.db.admin.config.DBContentMgrConfig";
	/** version id of the NOT_RETIRED version of a namespace */
	private static final int NOT_RETIRED_ID = Integer.MAX_VALUE;

	private DbContentMgrOptions options;
	private Connection conn;
	private DBContentMgrConfig systemConfig;
	private GeneralDAO dao;
	private List tableList;
	private String namespace;
	/** namespace entries of the configuration */
	private List namespaces;
	private String category;
	private DTSBaseTable baseTable;
	/** properties of the configuration file */
	private Properties configProperties = new Properties();

	/**
	 * Reads the configuration and the table list and checks the properties.
	 * @throws IllegalArgumentException for a configuration without a namespace or
	 *         with a property the content tool does not accept
	 */
	public DbContentMgr(DbContentMgrOptions options) throws Exception {
		this.options = options;
		conn = options.getConn();
		conn.setAutoCommit(false);
		String type = SQL.getConnType(conn);
		systemConfig = (DBContentMgrConfig) Class.forName(
			options.getSysConfigClass() == null ? SYSTEM_CLASS : options.getSysConfigClass()).newInstance();
		systemConfig.logConfigLoader().loadDefault();

		ParseConfig config = new ParseConfig(CONFIG_DTD_URL, ParseConfig.class, ParseConfig.DTD_NAME);
		config.parseForConnection(options.getConfigFileName(), new HashMap());
		if (config.getNamespaces().isEmpty()) {
			throw new IllegalArgumentException("No namespace in " + options.getConfigFileName());
		}
		namespaces = config.getNamespaces();
		namespace = (String) ((List) namespaces.get(0)).get(ParseConfig.NAMESPACE_NAME_INDEX);
		configProperties.putAll(config.getProperties());
		configProperties.put(ConfigConstants.CURRENT_NAMESPACE_NAME, namespace);
		Map input = new HashMap(config.getProperties());
		input.put("ACTION", options.getActionType());
		systemConfig.validateInput(input);

		ParseConfig tables = new ParseConfig(systemConfig.getDaoDTDURL(), systemConfig.getDaoDTDClass(),
			systemConfig.getDaoDTDFileName());
		tableList = tables.parseForTable(systemConfig.getTableLists());
		DTSBaseTable.useConnection(conn, type, systemConfig);
		baseTable = new DTSBaseTable();
		dao = DAOFactory.getDAOFactory(type, systemConfig);
		SCHEMA_VERSION = String.valueOf(new DTSCommonDb(conn).getSchemaVersion("dts"));
		category = DTSBaseTable.DIFF_CONTENT.equalsIgnoreCase(DTSBaseTable.getProperty("contentType"))
			? (DELETE.equals(options.getActionType()) ? DTSBaseTable.CATEGORY_DEL : DTSBaseTable.CATEGORY_NEW)
			: DTSBaseTable.CATEGORY_FULL;
	}

	/**
	 * Runs the action of the options; closes the connection after it if the options say so.
	 */
	public void run() throws Exception {
		String action = options.getActionType();
		try {
			if (PUBLISH.equals(action)) {
				publish();
			} else if (IMPORT.equals(action)) {
				importContent();
			} else if (DELETE.equals(action)) {
				deleteContent();
			} else {
				throw new IllegalArgumentException("Unknown action [" + action + "]");
			}
		} finally {
			if (options.isCloseConnAfter()) {
				conn.close();
			}
		}
	}

	/**
	 * Writes the rows of the namespace not yet published to the data folder, as
	 * version newVersionIn (made if the namespace does not have it).
	 * @throws IllegalArgumentException if the namespace does not exist
	 */
	public void publish() throws Exception {
		DTSBaseTable.getNamespaceParams(namespace);
		int nsId = DTSBaseTable.nameSpaceId;
		long versionOut = getVersion(DTSBaseTable.getVersionOut(), NOT_RETIRED_ID);
		long versionIn = getVersion(DTSBaseTable.getProperty("newVersionIn"),
			Integer.parseInt(DTSBaseTable.getProperty(DTSBaseTable.VERSION_NUM_STR)));
		for (int i = 0; i < tableList.size(); i++) {
			String table = (String) tableList.get(i);
			String query = DataConversion.replace(dao.getStatement(table, "PUBLISH"), "[[NAMESPACE_ID]]",
				String.valueOf(nsId));
			query = DataConversion.replace(DataConversion.replace(query, "[[CATEGORY]]", category),
				"[[VERSION_IN]]", String.valueOf(versionIn));
			BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile(table)));
			TablePublisher publisher = new TablePublisher();
			publisher.setWriter(writer);
			try {
				long rows = publisher.publishTable(conn, table, baseTable.getBaseTableName(table), query,
					versionIn, versionOut, TablePublisher.FULL_CONTENT, baseTable, nsId);
				Categories.dataDb().info("Published " + rows + " rows of " + table);
			} finally {
				publisher.cleanup();
				writer.close();
			}
		}
		baseTable.synchAllSequences();
		conn.commit();
	}

	/**
	 * @return the gid of the named version of the run's namespace; a version that
	 *         is not there yet is made with the id and a new gid (gids imported from
	 *         another database are skipped)
	 */
	private long getVersion(String name, int id) throws SQLException {
		long gid = DTSBaseTable.getVersionInGid(name);
		if (gid != -1) {
			return gid;
		}
		PreparedStatement ps = conn.prepareStatement("SELECT count(*) FROM DTS_VERSION WHERE gid = ?");
		try {
			ResultSet rs;
			do {
				gid = baseTable.getGlobalUniqueInstanceIdentifier(DTSBaseTable.nameSpaceId, "DTS_VERSION");
				ps.setLong(1, gid);
				rs = ps.executeQuery();
				rs.next();
			} while (rs.getInt(1) > 0);
		} finally {
			ps.close();
		}
		ps = conn.prepareStatement(
			"INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (?, ?, ?, ?, ?)");
		try {
			ps.setLong(1, gid);
			ps.setInt(2, id);
			ps.setString(3, name);
			ps.setInt(4, DTSBaseTable.nameSpaceId);
			ps.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return gid;
	}

	/**
	 * Loads the data files into the target. A run that finds the status of an earlier
	 * run of this version goes on where that one stopped; else the content is checked
	 * against the target first (a full namespace must be new to it, a diff goes into the
	 * namespace of the target, its version after the target's current one). The pre-processes
	 * run first; with constraints "yes" the indexes of the tables are dropped before
	 * the load and made again after it; then the post load analysis (if "yes") and the
	 * post-processes run.
	 */
	public void importContent() throws Exception {
		runProcesses(options.getPreProcessFileName());
		String[] verInfo = getVersionInfo();
		Properties filter = new Properties();
		filter.put(DTSBaseTable.NAMESPACE_ID_HOLDER, namespace);
		int nsId;
		if (DTSBaseTable.CATEGORY_FULL.equals(category)) {
			nsId = Integer.parseInt(getFromDataFile("DTS_NAMESPACE", namespace, "ID[number]"));
		} else {
			DTSBaseTable.getNamespaceParams(namespace);
			nsId = DTSBaseTable.nameSpaceId;
			filter.put(DTSBaseTable.VERSION_IN_STR_HOLDER, verInfo[0]);
			filter.put(DTSBaseTable.VERSION_IN_HOLDER,
				Long.valueOf(getFromDataFile("DTS_VERSION", verInfo[0], "GID[number]")));
			filter.put("currentVersionName", configProperties.getProperty("currentVersionName", ""));
		}
		boolean resume = ContentCheck.resumeNamespace(conn, nsId, Integer.parseInt(verInfo[1]));
		if (!resume) {
			new ImportIntegrityVerifier(conn, DTSBaseTable.getProperty("contentType"), false, configProperties).verify();
		}
		DBContext context = new DBContext(conn);
		context.setDao(dao);
		context.addProperty("namespaces", namespaces);
		context.addProperty("tableNames", tableList);
		context.addProperty("contentType", DTSBaseTable.getProperty("contentType"));
		IndexConstraintHandler handler = new IndexConstraintHandler(context, baseTable);
		boolean constraints = "yes".equalsIgnoreCase(options.getConstraints());
		if (constraints) {
			DTSBaseTable.setProperty(BaseTable.CONSTRAINTS_TAG, options.getConstraints());
			handler.dropIndexDisableConstr();
		}
		for (int i = 0; i < tableList.size(); i++) {
			String table = (String) tableList.get(i);
			String base = baseTable.getBaseTableName(table);
			boolean archived = !base.equalsIgnoreCase(table);
			if (!resume) {
				ContentCheck.checkBeforeImport(conn, table, category, filter);
			}
			if (archived && DTSBaseTable.nameSpaceId != nsId) {
				DTSBaseTable.getNamespaceParams(namespace);
			}
			File file = dataFile(table);
			ResumeController controller = new ResumeController(conn, dao, table, "new", file.getPath(), nsId, verInfo);
			if (!startTable(controller)) {
				continue;
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			TableImporter importer = new TableImporter(reader);
			importer.setDelimiter(DTSBaseTable.getExtractDelimiter());
			importer.setDao(dao);
			try {
				long rows = importer.importTable(conn, table, dao.getStatement(table, "INSERT"),
					archived ? base : "", archived ? dao.getStatement(table, "BASE_INSERT") : "", archived,
					baseTable, category, file.getPath(), 0, controller);
				Categories.dataDb().info("Imported " + rows + " rows of " + table);
			} finally {
				importer.cleanup();
				reader.close();
			}
			endTable(controller);
		}
		// the loaded hierarchy is the stated definition (DTS_DEFINING_CONCEPT) that classification starts from
		dao.executeUpdate(conn, dao.getStatement("DTS_DIRECT_SUPS_ARCHIVE", "INSERT_DEFINING_CONCEPTS"));
		conn.commit();
		if (constraints) {
			handler.addIndexEnableConstr();
		}
		if ("yes".equalsIgnoreCase(options.getPostAnalyzeProcess())) {
			handler.postDataAnalyzing(new Vector(tableList));
		}
		runProcesses(options.getPostProcessFileName());
	}

	/**
	 * Runs the processes of the file (name=...;cmd=... lines) one after the other in
	 * the data folder; no file, no processes.
	 * @throws IllegalStateException if a process ends with a code other than 0
	 */
	private void runProcesses(String fileName) throws Exception {
		List processes = fileName == null ? new Vector() : ProcessManager.getProcesses(fileName);
		for (int i = 0; i < processes.size(); i++) {
			String[] process = (String[]) processes.get(i);
			Categories.dataDb().info("Running process " + process[0] + " [" + process[1] + "]");
			int code = ProcessManager.invoke(process[1], null, options.getDataFolder());
			if (code != 0) {
				throw new IllegalStateException("Process " + process[0] + " ended with code " + code);
			}
		}
	}

	/**
	 * Retires the archive rows of the data files (in the version newVersionIn) and
	 * deletes their current rows, last table first; the retired hierarchy pairs leave
	 * the stated definition.
	 * @throws IllegalArgumentException if the namespace does not exist
	 */
	public void deleteContent() throws Exception {
		DTSBaseTable.getNamespaceParams(namespace);
		String[] verInfo = getVersionInfo();
		long newVersionIn = getVersion(verInfo[0], Integer.parseInt(verInfo[1]));
		long versionOut = DTSBaseTable.getVersionOutGid();
		for (int i = tableList.size() - 1; i >= 0; i--) {
			String table = (String) tableList.get(i);
			String base = baseTable.getBaseTableName(table);
			if (base.equalsIgnoreCase(table)) {
				continue;
			}
			File file = dataFile(table);
			ResumeController controller = new ResumeController(conn, dao, table, "del", file.getPath(),
				DTSBaseTable.nameSpaceId, verInfo);
			if (!startTable(controller)) {
				continue;
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			TableDeleter deleter = new TableDeleter(reader);
			deleter.setDelimiter(DTSBaseTable.getExtractDelimiter());
			try {
				long rows = deleter.deleteTable(conn, table, dao.getStatement(table, "RETIRE"), base,
					dao.getStatement(table, "DELETE"), newVersionIn, versionOut, controller);
				Categories.dataDb().info("Deleted " + rows + " rows of " + table);
			} finally {
				deleter.cleanup();
				reader.close();
			}
			endTable(controller);
		}
		// the retired loaded pairs leave the stated definition (DTS_DEFINING_CONCEPT) again
		PreparedStatement ps = conn.prepareStatement(dao.getStatement("DTS_DIRECT_SUPS_ARCHIVE", "DELETE_DEFINING_CONCEPTS"));
		try {
			ps.setLong(1, newVersionIn);
			ps.setLong(2, versionOut);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		conn.commit();
	}

	/**
	 * Records that the table is being loaded, so that a run stopped in it resumes there.
	 * @return false if an earlier run loaded the table already
	 */
	private boolean startTable(ResumeController controller) throws SQLException {
		if (!controller.resumeTable()) {
			controller.cleanup();
			return false;
		}
		controller.updateStatus(controller.getLastImportLineNumber());
		conn.commit();
		return true;
	}

	private void endTable(ResumeController controller) throws SQLException {
		controller.deleteStatus();
		conn.commit();
	}

	/**
	 * @return version name (newVersionIn) and id (versionNumber) of the run
	 */
	private String[] getVersionInfo() {
		return new String[] {DTSBaseTable.getProperty("newVersionIn"),
			DTSBaseTable.getProperty(DTSBaseTable.VERSION_NUM_STR)};
	}

	private File dataFile(String table) {
		return new File(options.getDataFolder(), table + "." + category);
	}

	/**
	 * @return the column of the row named name in the table's data file
	 * @throws IllegalArgumentException if the file does not hold the row
	 */
	private String getFromDataFile(String table, String name, String column) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(dataFile(table)));
		try {
			String delimiter = DTSBaseTable.getExtractDelimiter();
			List header = java.util.Collections.list(new StringTokenizer(reader.readLine(), delimiter));
			String line;
			while ((line = reader.readLine()) != null) {
				List row = java.util.Collections.list(new StringTokenizer(line, delimiter));
				if (row.size() == header.size() && name.equals(row.get(header.indexOf("NAME[string]")))) {
					return (String) row.get(header.indexOf(column));
				}
			}
		} finally {
			reader.close();
		}
		throw new IllegalArgumentException("[" + name + "] is not in " + dataFile(table).getName()
			+ " of the data folder " + options.getDataFolder());
	}

	/**
	 * Usage: DbContentMgr -a publish_namespace|import|delete -p config-file
	 * -t connection-config-file -d data-folder [-c system-config-class] [-constraints yes|no]
	 * [-postLoadProcesses yes|no] [-preProcesses process-file] [-postProcesses process-file]
	 */
	public static void main(String[] args) {
		DbContentMgrOptions options = new DbContentMgrOptions(null);
		String connectionFile = null;
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("-a")) {
				options.setActionType(args[++i]);
			} else if (args[i].equals("-p")) {
				options.setConfigFileName(args[++i]);
			} else if (args[i].equals("-t")) {
				connectionFile = args[++i];
			} else if (args[i].equals("-d")) {
				options.setDataFolder(args[++i]);
			} else if (args[i].equals("-c")) {
				options.setSysConfigClass(args[++i]);
			} else if (args[i].equals(BaseTable.CONSTRAINTS_TAG)) {
				options.setConstraints(args[++i]);
			} else if (args[i].equals(BaseTable.POST_LOAD_PROCESSES_TAG)) {
				options.setPostAnalyzeProcess(args[++i]);
			} else if (args[i].equals("-preProcesses")) {
				options.setPreProcessFileName(args[++i]);
			} else if (args[i].equals("-postProcesses")) {
				options.setPostProcessFileName(args[++i]);
			}
		}
		if (options.getActionType() == null || options.getConfigFileName() == null || connectionFile == null
				|| options.getDataFolder() == null) {
			System.out.println("Options: -a <" + PUBLISH + "|" + IMPORT + "|" + DELETE + "> -p <configuration file>"
				+ " -t <connection config file> -d <data folder> [-c <system configuration class>]"
				+ " [" + BaseTable.CONSTRAINTS_TAG + " <drop and re-add indexes (yes/no)>]"
				+ " [" + BaseTable.POST_LOAD_PROCESSES_TAG + " <post load analysis (yes/no)>]"
				+ " [-preProcesses <process file>] [-postProcesses <process file>]");
			return;
		}
		try {
			ConnectionParams params = (ConnectionParams) new ParseConfig(DTD.CONNECTION_URL, DTD.class,
				DTD.CONNECTION_FILE).parseForConnection(connectionFile).get(new Integer(ParseConfig.TARGET_INDEX));
			options.setConn(SQL.getConnection(params));
			try {
				new DbContentMgr(options).run();
				System.out.println("Finished " + options.getActionType() + ".");
			} finally {
				options.getConn().close();
			}
		} catch (Exception e) {
			IO.printException(e);
		}
	}
}
