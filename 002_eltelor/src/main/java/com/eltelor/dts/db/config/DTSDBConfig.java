package com.eltelor.dts.db.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Configuration of the DTS query servers' data access: the named statements
 * of each database type ship as dts-[type].xml beside this class.
 */
public class DTSDBConfig implements DBSystemConfig {
	private static final String DTD = "dtsconfig.dtd";
	private static final String DTD_URL = "http://eltelor.com/dtd/dts/dtsconfig.dtd";
	private static final String LOG_CONFIG = "dtslog.xml";

	public String getDaoDTDFileName() {
		return DTD;
	}

	public String getDaoDTDURL() {
		return DTD_URL;
	}

	public Class getDaoDTDClass() {
		return DTSDBConfig.class;
	}

	/**
	 * @return the statements for the database type, or null if none ship for it
	 */
	public InputStream getDaoConfig(String dbType) throws IOException {
		return getClass().getResourceAsStream("dts-" + dbType + ".xml");
	}

	/**
	 * @return the list of the DTS tables
	 */
	public InputStream getTableLists() throws IOException {
		return getClass().getResourceAsStream("dts-tablelist.xml");
	}

	public LogConfigLoader logConfigLoader() {
		return new LogConfigLoader(LOG_CONFIG, getClass());
	}
}
