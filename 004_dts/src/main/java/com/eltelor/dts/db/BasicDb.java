/*
 * Keeps a JDBC connection for subclasses and provides helpers that start an XML result with a
 * prolog naming result.dtd, plus element names for string lists.
 */
package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;

import java.sql.Connection;

public class BasicDb {

	protected Connection conn; 

	public BasicDb(Connection conn) {
		this.conn = conn;
	}

	protected void appendDtd(StringBuffer buffer, String dtdName) {
		String prolog = XML.createProlog(dtdName, "result.dtd", false);
		buffer.append(prolog);
	}

	protected String stringsElement() {
		return "strings";
	}

	protected String stringElement() {
		return "string";
	}

}
