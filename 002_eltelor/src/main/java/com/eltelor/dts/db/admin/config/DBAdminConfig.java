package com.eltelor.dts.db.admin.config;

import com.eltelor.common.log4j.LogConfigLoader;
import com.eltelor.common.util.db.DBSystemConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Configuration of the schema tool DbAdmin and of database creation: the
 * table statements of each database type ship as kbadmin-[type].xml beside
 * this class, with the default table list and the DTD of the configuration files.
 */
public class DBAdminConfig implements DBSystemConfig {
	private static final String DTD = "dtsconfig.dtd";
	private static final String DTD_URL = "http://eltelor.com/dtd/dts/dtsconfig.dtd";
	private static final String LOG_CONFIG = "kbadminlog.xml";

	public String getDaoDTDFileName() {
		return DTD;
	}

	public String getDaoDTDURL() {
		return DTD_URL;
	}

	public Class getDaoDTDClass() {
		return DBAdminConfig.class;
	}

	/**
	 * @return the table statements for the database type, or null if none ship for it
	 */
	public InputStream getDaoConfig(String dbType) throws IOException {
		return getClass().getResourceAsStream("kbadmin-" + dbType + ".xml");
	}

	public InputStream getTableLists() throws IOException {
		return getClass().getResourceAsStream("kbadmin-tablelist.xml");
	}

	public LogConfigLoader logConfigLoader() {
		return new LogConfigLoader(LOG_CONFIG, getClass());
	}
}
