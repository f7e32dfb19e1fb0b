/*
 * Writes connection configuration files into a temporary folder and reads them with
 * ParseConfig.parseForConnection. A valid file yields ConnectionParams under the target index,
 * with the encrypted password decrypted, and these open a working database connection. An
 * attribute that the DTD does not declare makes parsing fail with a SAXException.
 */
package com.eltelor.common.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.db.dtd.DTD;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * Job: a connection configuration file is read into ConnectionParams (with an
 * encrypted password), and the parameters open the database; a bad file gives its error.
 */
public class ParseConfigConnectionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String connection) throws Exception
	{
		File f = tmp.newFile("connection.xml");
		FileWriter w = new FileWriter(f);
		// The DOCTYPE names DTD.CONNECTION_URL, the same address handed to ParseConfig, so the
		// file is validated against that DTD.
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE DBConfig SYSTEM \"" + DTD.CONNECTION_URL + "\">\n"
			+ "<DBConfig>\n<connection>\n" + connection + "</connection>\n</DBConfig>\n");
		w.close();
		return f.getPath();
	}

	private static String prop(String name, String value)
	{
		// The value is inserted without escaping, so it must not hold a double quote, '<' or '&'.
		return "<property name=\"" + name + "\" value=\"" + value + "\"/>\n";
	}

	@Test
	public void readsConnectionWithEncryptedPassword() throws Exception
	{
		String db = new File(tmp.getRoot(), "dts").getPath();
		String file = write(prop("direction", "target") + prop("type", "oracle") + prop("user", "dts")
			+ prop("pass", ApelEncrypt.encrypt("s3cret")) + prop("host", "localhost")
			+ prop("databasePort", "0") + prop("databaseName", db));

		Map m = new ParseConfig(DTD.CONNECTION_URL, DTD.class, DTD.CONNECTION_FILE).parseForConnection(file);
		// The map is keyed by Integer index; the direction property "target" set above is why
		// these parameters are read at TARGET_INDEX.
		ConnectionParams p = (ConnectionParams) m.get(new Integer(ParseConfig.TARGET_INDEX));
		assertEquals("dts", p.getUserName());
		assertEquals("s3cret", p.getPassword());
		assertEquals(db, p.getInstance());
		assertEquals("org.h2.Driver", p.getJDBCDriver());
		// Only the prefix is checked, because the URL is the database path followed by a mode
		// option and further settings.
		assertTrue(p.getURL(), p.getURL().startsWith("jdbc:h2:" + db + ";MODE=Oracle;"));

		Connection con = SQL.getConnection(p);
		try
		{
			assertEquals("oracle", SQL.getConnType(con));
		}
		finally
		{
			con.close();
		}
	}

	@Test
	public void badFileGivesItsError() throws Exception
	{
		// the DTD declares no attribute "port"
		String file = write(prop("type", "oracle") + "<property name=\"user\" value=\"dts\" port=\"1\"/>\n");
		try
		{
			new ParseConfig(DTD.CONNECTION_URL, DTD.class, DTD.CONNECTION_FILE).parseForConnection(file);
			fail("an undeclared attribute was accepted");
		}
		catch (SAXException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("\"port\""));
		}
	}
}
