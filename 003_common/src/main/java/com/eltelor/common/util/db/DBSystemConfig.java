package com.eltelor.common.util.db;

import com.eltelor.common.log4j.LogConfigLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Configuration of a database tool or layer: where its statement files
 * (read by GeneralDAO), their DTD, its table list and its log configuration are.
 */
public interface DBSystemConfig
{
	/**
	 * @return the DTD file name of the statement files
	 */
	public String getDaoDTDFileName();

	/**
	 * @return the URL by which the statement files name their DTD
	 */
	public String getDaoDTDURL();

	/**
	 * @return the class beside which the DTD ships
	 */
	public Class getDaoDTDClass();

	/**
	 * @param dbType the database type: "oracle", "sql2k" or "cache"
	 * @return the statement file of that type, or null
	 */
	public InputStream getDaoConfig(String dbType) throws IOException;

	/**
	 * @return the XML list of tables
	 */
	public InputStream getTableLists() throws IOException;

	/**
	 * @return the loader of the log configuration
	 */
	public LogConfigLoader logConfigLoader();
}
