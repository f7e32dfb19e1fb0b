package com.eltelor.dts.db.admin.data.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.common.sql.SQL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the mains of TableImporter and TableDeleter connect as their fixed user to the database of
 * the driver table (here an H2 database in a temporary folder), open the data file of their table
 * in the working folder and finish.
 */
public class TableHandlerMainsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainsConnectReadTheirFileAndFinish() throws Exception
	{
		String url = "jdbc:h2:" + new File(tmp.getRoot(), "dts").getAbsolutePath() + ";MODE=Oracle";
		Connection sa = DriverManager.getConnection(url, "sa", "");
		sa.createStatement().execute("CREATE USER dts30 PASSWORD '<password>' ADMIN");
		File drivers = tmp.newFile("drivers.txt");
		FileWriter w = new FileWriter(drivers);
		w.write("oracle\torg.h2.Driver\t" + url + "\n");
		w.close();
		File data = new File("DTS_INDEXABLE_CON_PROP_ARCHIVE.txt");
		w = new FileWriter(data);
		w.write("ARCHIVE_IID[number]\tVERSION_IN[number]\n");
		w.close();
		System.setProperty(SQL.DRIVERS_PROPERTY, drivers.getPath());
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			System.setErr(new PrintStream(errors, true));
			TableImporter.main(new String[0]);
			TableDeleter.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.clearProperty(SQL.DRIVERS_PROPERTY);
			assertTrue(data.delete());
			sa.close();
		}
		assertEquals("", errors.toString());
		assertEquals("Finished importing table." + System.lineSeparator() + "Finished importing table."
			+ System.lineSeparator(), printed.toString());
	}
}
