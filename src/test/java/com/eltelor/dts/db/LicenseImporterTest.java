package com.eltelor.dts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: LicenseImporter, answered as typed: connect, create the licence table, add a licence
 * file for a namespace; a second create says the table exists.
 */
public class LicenseImporterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createsTableAndAddsLicence() throws Exception
	{
		CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		File license = new File(tmp.getRoot(), "license.txt");
		FileWriter w = new FileWriter(license);
		w.write("Sample content: licensed for internal use.");
		w.close();

		String printed = TypedInput.run(TypedInput.connection(new File(tmp.getRoot(), "dts").getPath(),
			new String[] { "2", "1", license.getPath(), "32769", "2" }), 300, new Runnable() {
				public void run()
				{
					new LicenseImporter();
				}
			});
		assertTrue(printed, printed.indexOf("SUCCESS: TABLE 'CONTENT_LICENSE (NAMESPACE_ID,LICENSE_TEXT LONG RAW)' created") > 0);
		assertTrue(printed, printed.indexOf("ERROR: Table 'CONTENT_LICENSE' exists!.") > 0);

		// the file is read and stored by a thread of its own, while the menu goes on: the pause
		// of typing keeps the next round from closing that thread's statement
		Connection c = DTSDbUtil.createConnection();
		try {
			ResultSet rs = null;
			for (int i = 0; i < 100; i++) {
				rs = c.createStatement().executeQuery("SELECT NAMESPACE_ID, LICENSE_TEXT FROM CONTENT_LICENSE");
				if (rs.next())
					break;
				rs = null;
				Thread.sleep(100);
			}
			assertEquals(32769, rs.getInt(1));
			assertEquals("Sample content: licensed for internal use.", new String(rs.getBytes(2)));
		}
		finally {
			c.close();
		}
	}
}
