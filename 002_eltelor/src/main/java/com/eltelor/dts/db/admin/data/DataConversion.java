/*
 * Maps JDBC type codes to short type names and turns line breaks and tabs into printable markers
 * and back. escape and unescape walk static maps built on first use and call replace once for each
 * key. The maps are shared by every caller for the life of the class.
 */
package com.eltelor.dts.db.admin.data;

import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains utility constants for data transformation.
 */
public class DataConversion {

	/**
	 * The pattern matches the one ContentChangeReporter uses; S is milliseconds.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";

	public static final String NUMBER = "number";

	public static final String DOUBLE = "double";

	public static final String STRING = "string";

	public static final String LONGVARCHAR = "longvarchar";

	public static final String NULL = "null";

	public static final String CLOB = "clob";

	public static final String BLOB = "blob";

	public static final String FILE = "file";

	public static final String DATE = "date";

	public static final String ARRAY = "array";

	public static final String BINARY = "binary";

	public static final String TIMESTAMP = "timestamp";

	public static final String OTHER = "other";

	/**
	 * escape puts these markers in place of the line separator, tab, CR and LF, and unescape turns
	 * them back.
	 */
	public static final String NULL_STR = "<<[NULL]>>";

	public static final String RETURN_STR = "<<[RETURN]>>";

	public static final String LF_STR = "<<[LF]>>";

	public static final String TAB_STR = "<<[TAB]>>";

	public static final String CARRIAGE_STR = "<<[CR]>>";

	/**
	 * This is "\n" on Unix-like systems and "\r\n" on Windows; on the former it is the same key as
	 * LINEFEED in both maps.
	 */
	public static String LINE_SEPERATOR = System
			.getProperty("line.separator");

	public static String CARRIAGE = "\r";

	public static String LINEFEED = "\n";

	public static String TAB = "\t";

	/**
	 * Null until escapeMap() or unescapeMap() first runs, so read them through those methods.
	 */
	protected static Hashtable escapeMap;

	protected static Hashtable unescapeMap;

	/**
	 * Tests run top to bottom and the first match wins. CHAR, VARCHAR and LONGVARCHAR give STRING,
	 * DECIMAL, FLOAT and DOUBLE give DOUBLE, and NUMERIC and INTEGER give NUMBER. Codes not
	 * listed, such as BIGINT, give OTHER.
	 */
	public static String getDBType(int type) {
		if (type == Types.DECIMAL || type == Types.FLOAT
				|| type == Types.DOUBLE)
			return DataConversion.DOUBLE;
		else if (type == Types.NUMERIC || type == Types.INTEGER)
			return DataConversion.NUMBER;
		else if (type == Types.CHAR || type == Types.VARCHAR
				|| type == Types.LONGVARCHAR)
			return DataConversion.STRING;
		else if (type == Types.LONGVARCHAR)
			return DataConversion.LONGVARCHAR;
		else if (type == Types.CLOB)
			return DataConversion.CLOB;
		else if (type == Types.BLOB)
			return DataConversion.BLOB;
		else if (type == Types.DATE)
			return DataConversion.DATE;
		else if (type == Types.TIMESTAMP)
			return DataConversion.TIMESTAMP;
		else if (type == Types.NULL)
			return DataConversion.NULL;
		else if (type == Types.ARRAY)
			return DataConversion.ARRAY;
		else if (type == Types.BINARY)
			return DataConversion.BINARY;
		else
			return DataConversion.OTHER;
	}

	/**
	 * Replaces every occurrence, and each pass searches on from the end of the text just inserted.
	 * Example: "a\tb\tc" with "\t" replaced by "<<[TAB]>>" gives "a<<[TAB]>>b<<[TAB]>>c".
	 */
	public static String replace(String str, String pattern,
			String replace) {
		int s = 0;
		int e = 0;

		// A null str or pattern makes indexOf throw NullPointerException.
		while ((e = str.indexOf(pattern, s)) >= 0) {
			str = str.substring(0, e) + replace
					+ str.substring(e + pattern.length(), str.length());
			s = e + replace.length();
		}
		return str;
	}

	/**
	 * Keys come in Hashtable enumeration order. Where the line separator is "\r\n", replacing "\r"
	 * or "\n" first breaks up the pair, so it can come out as <<[CR]>><<[LF]>> instead of
	 * <<[RETURN]>>.
	 */
	public static String escape(String value) {
		Enumeration it = escapeMap().keys();
		while (it.hasMoreElements()) {
			String key = (String) it.nextElement();
			value = replace(value, key, (String) escapeMap().get(key));
		}

		return value;
	}

	/**
	 * Where the line separator is "\n", both <<[RETURN]>> and <<[LF]>> come back as "\n", so an
	 * escape followed by unescape returns the original text on that platform.
	 */
	public static String unescape(String value) {
		Enumeration it = unescapeMap().keys();
		while (it.hasMoreElements()) {
			String key = (String) it.nextElement();
			value = replace(value, key, (String) unescapeMap().get(key));
		}
		return value;
	}

	public static final Hashtable escapeMap() {
		if (escapeMap == null) {
			escapeMap = new Hashtable();
			// Where LINE_SEPERATOR equals LINEFEED, the later put replaces this entry, so "\n"
			// escapes to <<[LF]>>.
			escapeMap.put(LINE_SEPERATOR, RETURN_STR);
			escapeMap.put(TAB, TAB_STR);
			escapeMap.put(CARRIAGE, CARRIAGE_STR);
			escapeMap.put(LINEFEED, LF_STR);
		}
		return escapeMap;
	}

	public static final Hashtable unescapeMap() {
		if (unescapeMap == null) {
			unescapeMap = new Hashtable();
			unescapeMap.put(RETURN_STR, LINE_SEPERATOR);
			unescapeMap.put(TAB_STR, TAB);
			unescapeMap.put(CARRIAGE_STR, CARRIAGE);
			unescapeMap.put(LF_STR, LINEFEED);
		}
		return unescapeMap;
	}
}
