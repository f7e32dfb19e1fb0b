package com.eltelor.dts.db.admin.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;
import com.eltelor.dts.db.admin.DTSBaseTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBContentMgrConfig implements DBSystemConfig {
	private static final String DTD = "dtsconfig.dtd";  //The DTD file representing the XML data
	private static final String KB_CONTENT_LOG_CONFIG = "kbcontentlog.xml";

	
	/**
	 * Performs no initialization.
	 * 
	 * @param sourceCon connection to the source database
	 * @param targetCon connection to the target database
	 */

	public void init(Connection sourceCon, Connection targetCon) {

	}

	/**
	 * Returns the DTD filename for this DAO.
	 * 
	 * @return Returns the DTD filename for this DAO.
	 */
	public String getDaoDTDFileName() {
		return DTD;
	}

	/**
	 * Returns where the DTD could be found on the web for this DAO
	 * 
	 * @return Returns where the DTD could be found on the web for this DAO
	 */
	public String getDaoDTDURL() {
		return "http://vendor.example/dtd/dts/dtsconfig.dtd"; //$NON-NLS-1$
	}

	/**
	 * Returns the class used to obtain access to the DTD file.
	 * 
	 * @return Returns the class used to obtain access to the DTD file.
	 */
	public Class getDaoDTDClass() {
		// Loads the class by name on first use and caches it in a static field that
		// logConfigLoader also fills.
		return dbContentMgrConfigClass == null 
		? (dbContentMgrConfigClass = classForName("com.eltelor.dts.db.admin.config.DBContentMgrConfig")) 
				: dbContentMgrConfigClass; //$NON-NLS-1$
	}

	/**  
	 * Return one of a possible list of XML configuration files based on simple logic.
	 *	 
	 * @throws IOException
	 * @return returns one of a possible list of XML configuration files based on simple logic.
	 */
	public InputStream getDaoConfig(String dbType) throws IOException {
		InputStream daoConfig = null;

		// dbType must not be null and is matched case-sensitively. Any other value returns null,
		// so callers must check for it.
		if (dbType.equals("oracle")) {
			// Shipped beside this class. The caller owns the returned stream and must close it.
			daoConfig = getClass().getResourceAsStream("kbcontent-ora.xml");
		} else if (dbType.equals("sql2k")) {
			daoConfig = new FileInputStream(new File(getKBDir() + "kbcontent-sql2k.xml"));
		} else if (dbType.equals("cache")) {
			daoConfig = new FileInputStream(new File(getKBDir() + "kbcontent-cache.xml"));
		}

		return daoConfig;
	}

	/**
	 * Return the XML list of tables.
	 * 
	 * @return XML list of tables
	 * @throws IOException
	 */
	public InputStream getTableLists() throws IOException {
		InputStream tableList = null;
		tableList = getClass().getResourceAsStream("kbcontent-tablelist.xml");
		return tableList;
	}
	
	/**
	 * Returns a log config loader for the content log configuration file
	 * in the kb directory.
	 * 
	 * @return the log config loader
	 */
	public LogConfigLoader logConfigLoader() {
		return new LogConfigLoader(getKBDir(), KB_CONTENT_LOG_CONFIG, 
			dbContentMgrConfigClass == null
			? (dbContentMgrConfigClass = 
			classForName("com.eltelor.dts.db.admin.config.DBContentMgrConfig")) : dbContentMgrConfigClass);
	}
		
	/**
	 * Validates the input received for importing and updating terminology
	 * server data.
	 *
	 * @param map  map of input properties and connections
	 * @exception Exception if an initialization or validation error occurs
	 */
	public void validateInput(Map map) throws Exception {
		String action = (String)map.get("ACTION");
		
		// Cleared first because the copy loop at the end only fills keys that are still unset.
		// Without this, values from an earlier call would win over this map.
		DTSBaseTable.clearProperties();

		String extractorFormatClass = (String)map.get("extractorFormatClass");
		if (extractorFormatClass != null) {
			DTSBaseTable.setExtractorFormatClass(extractorFormatClass);
		}
		
		String allowImportWithoutConChainGraph = (String)map.get("allowImportWithoutGraph");
		if (allowImportWithoutConChainGraph != null) {
			DTSBaseTable.setAllowImportWithoutGraph(allowImportWithoutConChainGraph);
		}
		
		String delimiter = (String)map.get("extractDelimiter");
		if (delimiter != null) {
			// The word TAB stands for a tab character. Any other value is used as given.
			if (delimiter.equals("TAB")) {
				DTSBaseTable.setExtractDelimiter("\t");
			} else {
				DTSBaseTable.setExtractDelimiter(delimiter);
			}
		}
		
		String extractDir = (String)map.get("extractDirectory");
		if (extractDir != null) {
			DTSBaseTable.setExtractDirectory(extractDir);
		}
		
		String importType = (String)map.get("importType");
		if (importType != null) {
			DTSBaseTable.setImportType(importType);
		}

		String extract_format_type = (String)map.get("fileExtension");
		if (extract_format_type != null) {
			DTSBaseTable.setFileExtension(extract_format_type);
		}
		
		String contentType = (String)map.get("contentType");
		if (contentType != null) {
			// Matched ignoring case but stored exactly as supplied.
			if (contentType.equalsIgnoreCase(DTSBaseTable.FULL_CONTENT) ||
					contentType.equalsIgnoreCase(DTSBaseTable.FULL_NOT_RETIRED_CONTENT) ||
					contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT) ||
					contentType.equalsIgnoreCase(DTSBaseTable.FULL_MAP_CONTENT) ||
					contentType.equalsIgnoreCase(DTSBaseTable.DIFF_MAP_CONTENT)) {
				DTSBaseTable.setProperty("contentType", contentType);
				System.out.println("Processing contentType -> " + contentType);
				
			} else {
				throw new IllegalArgumentException("Expecting '" +
						DTSBaseTable.FULL_CONTENT + "' or '" +
						DTSBaseTable.DIFF_CONTENT + "' or '" +
						DTSBaseTable.FULL_NOT_RETIRED_CONTENT + "' or '" +
						DTSBaseTable.FULL_MAP_CONTENT + "' or '" +
						DTSBaseTable.DIFF_MAP_CONTENT + "' or '" +
						"' for property 'contentType'");
			}
		}
		
		String newContent = (String)map.get("newContent");
		// ACTION must be present, or this throws a NullPointerException. Exporting diff content
		// requires newContent.
		if (action.equalsIgnoreCase("export") && (contentType != null && contentType.equalsIgnoreCase(DTSBaseTable.DIFF_CONTENT)) && newContent == null) {
			throw new IllegalArgumentException("Property 'contentType' with value of '" +
					DTSBaseTable.DIFF_CONTENT +
					"' requires the property " +
					"'newContent' to be specified.");
		}

		if (newContent != null) {
			DTSBaseTable.setProperty("newContent", newContent);
		}
		
		String versionIn = (String)map.get("versionIn");
		String versionOut = (String)map.get("versionOut");
		// versionOut is required for every action. versionIn may be null and is passed on as is.
		if (versionOut == null) {
			throw new IllegalArgumentException("version_out is not specified");
		}
		
		String newVersionIn = (String)map.get("newVersionIn");
		if (newVersionIn != null) {
			// Set here only for actions other than "import"; the comparison is case-sensitive.
			if (!action.equals("import")) {
				DTSBaseTable.setProperty("newVersionIn", newVersionIn);
			}
		}
		
		String versionNum = (String)map.get(DTSBaseTable.VERSION_NUM_STR);
		if (versionNum == null) {
			// A version number is mandatory only when publishing a namespace.
			if (action.equals("publish_namespace"))
				throw new IllegalArgumentException("'" + DTSBaseTable.VERSION_NUM_STR + "' is required. Please add one and retry.");
			
		} else {
			try {
				// Only checks that the value is an int. The original string is what gets stored.
				Integer.parseInt(versionNum);
				DTSBaseTable.setProperty(DTSBaseTable.VERSION_NUM_STR, versionNum);
			} catch (Exception e) {
				throw new IllegalArgumentException("Property '" + DTSBaseTable.VERSION_NUM_STR + "' expects a numeric value");
			}
		}
		
		DTSBaseTable.setVersionIn(versionIn);
		DTSBaseTable.setVersionOut(versionOut);
		
		// Each count that is supplied must parse as an int, otherwise validation fails with a
		// property-specific message.
		String numSourceRecords = (String)map.get("numSourceRecords");
		if (numSourceRecords != null) {
			try {
				DTSBaseTable.setNumSourceRecords(Integer.parseInt(numSourceRecords));
			} catch (Exception e) {
				throw new IllegalArgumentException("Property 'numSourceRecords' expects a numeric value");
			}
		}
		
		String numTargetRecords = (String)map.get("numTargetRecords");
		if (numTargetRecords != null) {
			try {
				DTSBaseTable.setNumTargetRecords(Integer.parseInt(numTargetRecords));
			} catch (Exception e) {
				throw new IllegalArgumentException("Property 'numTargetRecords' expects a numeric value");
			}
		}
		
		String dropIndexLim = (String) map.get("dropIndexLimit");
		if (dropIndexLim != null) {
			try {
				DTSBaseTable.setDropIndexLimit(Integer.parseInt(dropIndexLim));
			} catch (Exception e) {
				throw new IllegalArgumentException("Property 'dropIndexLimit' expects a numeric value");
			}
		}
		
		Connection sCon = (Connection)map.get(DTSBaseTable.getSourceConKey());
		Connection tCon = (Connection)map.get(DTSBaseTable.getTargetConKey());
		
		String key = null; String value = null;
		Set keySet = map.keySet();
		// Copies every remaining entry into the shared properties. Keys already set above keep
		// their validated values and are not overwritten.
		for (Iterator it = keySet.iterator(); it.hasNext(); ) {
			key = (String)it.next();
			if (map.get(key) instanceof Connection) {
				continue;
			}
			value = (String)map.get(key);
			if (DTSBaseTable.getProperty(key) == null) {
				DTSBaseTable.setProperty(key, value);
				System.out.println("Read config property [key=" + key + ", value=" + value + "]");	
			}				
		}
	}
	
	public String[] getConnectionProperties() {
		return new String[] {
				"newContent"
		};
	}
	
	private final static String getKBDir() {
		// Relative directory, resolved against the current working directory, with a trailing
		// separator so file names can be appended directly.
		return "kb" + File.separator;
	}

	static Class classForName(final String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// Rethrown as an error, with the original exception kept as its cause, so callers need
			// no checked-exception handling.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
		
	/**
	 * Cached reference to this class.
	 */
	static Class dbContentMgrConfigClass;
	 	
}
