/*
 * Writes HTML fragments to one file: callers combine the header, table and row methods, and each
 * call appends its text as given, with no escaping. The file is created only on the first write,
 * replacing any file of that name, and close flushes and closes it.
 */
package com.eltelor.dts.db.admin.data;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

/**
 This class provides a means of writing simple HTML reports from Java.
 */
public class HTMLWriter {

	/**
	 * Stays null until the first write, so a writer that is never written to creates no file.
	 */
	private FileOutputStream out = null;
	private String filename = "";

	public HTMLWriter(final String filename) {
		this.filename = filename;
	}

	public void writeHTMLHeader(String title) throws Exception {
		write("<html><body><h2>" + title + "</h2>");				
	}

	public void writeHTMLFooter() throws Exception {
		write("</body></html>");
	}

	/**
	 * Header cells are written without a surrounding <tr>.
	 */
	public void writeHTMLTableHeader(String[] headers) throws Exception {
		write("<table border=1>");	
		for (int i = 0; i < headers.length; i++)
			write("<th>" + headers[i] + "</th>");		
	}
	public void writeHTMLTableRow(String[] row) throws Exception {
		write("<tr>");
		// A null cell is written as the text "null".
		for (int i = 0; i < row.length; i++)
			write("<td>" + row[i] + "</td>");
		write("</tr>");
	}
	public void writeHTMLTableFooter() throws Exception {
		write("</table>");
	}

	public void write(String string) throws IOException, ParseException {
		if (out == null)
			out = new FileOutputStream(filename);
		// getBytes uses the platform default charset.
		out.write(string.getBytes());
	}

	public void close() throws IOException {
		if (out != null) {
			out.flush();
			out.close();
		}
	}
	public String toString() {
		return "HTMLWriter: output file [" +  filename + "]";
	}
}
