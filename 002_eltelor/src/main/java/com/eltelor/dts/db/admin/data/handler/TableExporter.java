package com.eltelor.dts.db.admin.data.handler;

import com.eltelor.dts.db.admin.DTSBaseTable;
import com.eltelor.dts.db.admin.data.DataConversion;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;

/**
 * Writes the rows of a table to a data file: a header line of COLUMN[type] fields
 * and one line of fields per row, all separated by the run's extract delimiter.
 * TableImporter and TableDeleter read the files back.
 */
public class TableExporter {

	/** where the data file is written */
	protected Writer writer;
	/** how a row is written */
	protected ExtractFormat ef;
	/** dates are written as TableImporter reads them */
	protected SimpleDateFormat sdf = new SimpleDateFormat(DataConversion.DATE_FORMAT);

	/**
	 * An exporter in the format class of the run (property extractorFormatClass),
	 * else in the delimited format.
	 */
	public TableExporter() {
		String formatClass = DTSBaseTable.getExtractorFormatClass();
		if (formatClass == null) {
			ef = new ExtractFormat();
		} else {
			try {
				ef = (ExtractFormat) Class.forName(formatClass).newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot use extractor format class " + formatClass + ": " + e);
			}
		}
	}

	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * Writes the header fields COLUMN[type] (no line end).
	 */
	protected void printHeader(String[] columns, int[] sqlTypes) throws IOException {
		String[] fields = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			fields[i] = columns[i] + "[" + DataConversion.getDBType(sqlTypes[i]) + "]";
		}
		writer.write(ef.getFormattedOutput(fields, null));
	}

	/**
	 * The delimited format: the fields of a row joined by the run's extract delimiter.
	 */
	public static class ExtractFormat {
		public String getDelimiter() {
			return DTSBaseTable.getExtractDelimiter();
		}

		/**
		 * @param row the fields of the row
		 * @param types not used by the delimited format
		 * @return the fields joined by the delimiter
		 */
		public String getFormattedOutput(String[] row, int[] types) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < row.length; i++) {
				sb.append(i > 0 ? getDelimiter() : "").append(row[i]);
			}
			return sb.toString();
		}
	}
}
