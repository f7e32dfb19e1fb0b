package com.eltelor.dts.db;

import com.eltelor.common.xml.XML;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Base of the concept database classes that build their SQL from table and column names
 * (ConceptDb): a statement to run it on, the names, and the elements of concepts written
 * in the older result form.
 */
public class SimpleConceptDb extends DTSConceptDb {

	/** statement for the SQL built from the names */
	protected Statement stmt;

	public SimpleConceptDb(Connection conn) throws SQLException {
		super(conn);
		if (conn != null)
			stmt = conn.createStatement();
	}

	public void close() throws SQLException {
		super.close();
		if (stmt != null)
			stmt.close();
		stmt = null;
	}

	/**
	 * @return the items separated by commas
	 */
	protected String sqlList(String[] items) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(items[i]);
		}
		return sb.toString();
	}

	protected String sqlList(Vector items) {
		return sqlList((String[]) items.toArray(new String[0]));
	}

	protected String fullColumnName(String table, String column) {
		return table + "." + column;
	}

	protected String conceptTblName() {
		return "dl_concept";
	}

	protected String gidColumnName() {
		return "gid";
	}

	protected String idColumnName() {
		return "id";
	}

	protected String nameColumnName() {
		return "name";
	}

	protected String codeColumnName() {
		return "code";
	}

	/** the column of role and property rows that holds the concept's gid */
	protected String conGidColName() {
		return "con_gid";
	}

	protected String conIdFullCol() {
		return fullColumnName(conceptTblName(), idColumnName());
	}

	protected String conNameFullCol() {
		return fullColumnName(conceptTblName(), nameColumnName());
	}

	protected String conceptElement() {
		return "concept";
	}

	protected String conceptsElement() {
		return "concepts";
	}

	protected void appendNameElem(StringBuffer buf, String name) {
		XML.asTagValue(buf, nameColumnName(), name);
	}

	protected void appendIdElem(StringBuffer buf, int id) {
		XML.asTagValue(buf, idColumnName(), String.valueOf(id));
	}

	protected void appendCodeElem(StringBuffer buf, String code) {
		XML.asTagValue(buf, codeColumnName(), code);
	}

	protected String conCodeFullCol() {
		return fullColumnName(conceptTblName(), codeColumnName());
	}

	/** the columns of a concept row: name, id, code */
	protected String conceptSelData() {
		return sqlList(new String[] { conNameFullCol(), conIdFullCol(), conCodeFullCol() });
	}

	/** the search string table: upper-cased names and property values of the concepts */
	protected String ss1TableName() {
		return "ss1";
	}

	/**
	 * Escapes the characters of <code>escapee</code> in a string for a LIKE ... ESCAPE '\'
	 * pattern: a quote is doubled, the others get a backslash.
	 */
	protected static String escapes(String str, String escapee) {
		StringBuffer buffer = new StringBuffer();
		String[] strarr = split(str, escapee);
		for (int i = 0; i < strarr.length; i++) {
			String chr = strarr[i];
			if (chr.equals("'"))
				buffer.append("''");
			else if (escapee.indexOf(chr) >= 0)
				buffer.append("\\" + chr);
			else
				buffer.append(chr);
		}
		return buffer.toString();
	}
}
