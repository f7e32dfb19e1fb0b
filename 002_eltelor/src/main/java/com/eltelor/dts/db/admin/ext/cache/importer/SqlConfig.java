/*
 * Loads named SQL strings from the sql-map.xml resource beside this class, using XStream to turn
 * the XML into a HashMap, and hands them out by key; each new instance reads the file again.
 */
package com.eltelor.dts.db.admin.ext.cache.importer;

import com.eltelor.common.log4j.Categories;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XppDriver;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Provides a mechanism for getting sql fragments from sql-map.xml
 *
 */
public class SqlConfig {

	private HashMap sqlMap;

	public SqlConfig() {
		sqlMap = new HashMap();
		try {
			// If reading fails, the error is only logged and the empty map stays, so getSql then
			// returns null for every key.
			init();
		} catch (IOException e) {
			Categories.dataDb().error("Error initializing SqlConfig.", e);
		}
	}
	private void init() throws IOException {
		XStream xstream = new XStream(
				new XppDriver());
		InputStream fin = SqlConfig.class.getResource("sql-map.xml").openStream();
		sqlMap = (HashMap) xstream.fromXML(new InputStreamReader(fin));
		fin.close();
	}

	public String getSql(String key) {
		return (String) sqlMap.get(key);
	}
}
