/*
 * Checks three parts of SQL: its driver table, its console prompt and its contains-search normal
 * form. The driver table is replaced by a file named in the system property SQL.DRIVERS_PROPERTY.
 */
package com.eltelor.common.sql;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SQLTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearOverride()
	{
		// System properties are shared by the whole JVM, so the override is cleared even when a
		// test fails partway through.
		System.clearProperty(SQL.DRIVERS_PROPERTY);
	}

	@Test
	public void fileNamedByPropertyReplacesDriverTable() throws Exception
	{
		File f = tmp.newFile("drivers.txt");
		FileWriter w = new FileWriter(f);
		// One '#' line and one driver line of name, driver class and URL template; the count of 1
		// shows that the comment line is skipped.
		w.write("# test table\nsql2k org.h2.Driver jdbc:h2:mem:[DATABASE]\n");
		w.close();
		System.setProperty(SQL.DRIVERS_PROPERTY, f.getPath());
		assertEquals(1, SQL.getSupportedDrivers().length);
		assertEquals("jdbc:h2:mem:[DATABASE]", SQL.getSupportedDriver("sql2k").getURLTemplate());

		// Without the property the built-in table answers again, and there this type maps to the
		// H2 driver.
		System.clearProperty(SQL.DRIVERS_PROPERTY);
		assertEquals("org.h2.Driver", SQL.getSupportedDriver("oracle").getJDBCDriver());
	}

	@Test
	public void promptKeepsNonAsciiAnswers() throws Exception
	{
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream("J\u00fcrgen\np\u00e4ss\nlocalhost:0:db\n".getBytes()));
			String[] args = SQL.promptConnectionArgs();
			assertEquals("J\u00fcrgen", args[0]);
			assertEquals("p\u00e4ss", args[1]);
		}
		finally {
			System.setIn(in);
		}
	}

	@Test
	public void containsNormalForm()
	{
		assertEquals("HEART ATTACK ACUTE", SQL.toContainsNormalForm("heart-attack, (acute)", false));
		assertEquals("%HEART%ATT%%", SQL.toContainsNormalForm("Heart att*", true));
	}
}
