package com.eltelor.dts.db.admin;

import com.eltelor.common.util.db.dao.GeneralDAO;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a content administration step works on: its connection, its statements
 * and named properties (such as "namespaces", "tableNames" and "contentType").
 */
public class DBContext {
	private Connection conn;
	private GeneralDAO dao;
	private Map properties = new HashMap();

	public DBContext(Connection conn) {
		this.conn = conn;
	}

	public Connection getConn() {
		return conn;
	}

	public GeneralDAO getDao() {
		return dao;
	}

	public void setDao(GeneralDAO dao) {
		this.dao = dao;
	}

	public void addProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public List getNamespaces() {
		return (List) getProperty("namespaces");
	}

	public List getTableNames() {
		return (List) getProperty("tableNames");
	}

	public String getContentType() {
		return (String) getProperty("contentType");
	}
}
