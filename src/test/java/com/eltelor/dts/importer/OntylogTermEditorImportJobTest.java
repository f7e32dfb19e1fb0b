package com.eltelor.dts.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;

/**
 * Job: import an Ontylog term editor file of links and local properties into the older tables,
 * build the derived tables with DbAdmin2_1, and export the content again by name.
 */
public class OntylogTermEditorImportJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void importBuildAndExport() throws Exception {
		Dts21Database.create(tmp.getRoot());
		Connection c = DTSDbUtil.createConnection();
		ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM dl_link_concept");
		rs.next();
		assertEquals(1, rs.getInt(1));
		// DbAdmin2_1: all superconcepts of Pneumonia, its inherited Category, the search strings
		rs = c.createStatement().executeQuery("SELECT sup FROM direct_sups_plus WHERE con = 7 ORDER BY sup");
		rs.next(); assertEquals(0, rs.getInt(1));
		rs.next(); assertEquals(1, rs.getInt(1));
		rs.next(); assertEquals(2, rs.getInt(1));
		rs = c.createStatement().executeQuery("SELECT value FROM dl_property_str WHERE con_gid = 7 AND prop_gid = 203");
		rs.next(); assertEquals("Clinical", rs.getString(1));
		rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ss1 WHERE value_u = 'LUNG INFECTION'");
		rs.next(); assertEquals(1, rs.getInt(1));

		File out = new File(tmp.getRoot(), "name.xml");
		new OntylogTermEditorExporter(c, out.getPath(), OntylogTermEditorExporter.REF_BY_NAME,
			OntylogTermEditorExporter.IF_EXISTS_REPLACE).performExport();
		String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(xml, xml.indexOf("<sourceconcept>Pneumonia</sourceconcept>") > 0);
		assertTrue(xml, xml.indexOf("<value>seen often in winter</value>") > 0);
		c.close();
	}

	/** Job: a file that ends partway (after its definitions) stops the import before the build. */
	@Test
	public void cutOffFileStopsTheImport() throws Exception {
		Dts21Database.create(tmp.newFolder());
		String xml = new String(Files.readAllBytes(new File("kb/dts21-termeditor.xml").toPath()), "UTF-8");
		File cut = new File(tmp.getRoot(), "cut.xml");
		Files.write(cut.toPath(), xml.substring(0, xml.indexOf("<linkConcept>")).getBytes("UTF-8"));
		Connection c = DTSDbUtil.createConnection();
		try {
			new OntylogTermEditorImporter(c, cut.getPath(), Dts21Database.QUIET, true).performImport();
			fail();
		} catch (SAXParseException e) {
		} finally {
			c.close();
		}
	}
}
