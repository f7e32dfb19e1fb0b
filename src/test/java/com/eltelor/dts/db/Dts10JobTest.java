/*
 * Builds a new 1.0 database per test in the temporary folder and checks it two ways. create loads
 * the schema and the sample script, then runs DbAdmin1_0 on it. Each test then reads the derived
 * tables with count, or sends XML requests made by xml to DtsDb1_0. The replies come back as
 * strings and are checked by substring, or by how they end.
 */
package com.eltelor.dts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.common.sql.SQL;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Job: DbAdmin1_0 builds its tables on a 1.0 database (dts10-schema.sql with the sample
 * kb/dts10-sample.sql), and DtsDb1_0 answers its queries there.
 */
public class Dts10JobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** @return the connect string ("host:port:instance") of a new 1.0 database */
	String create() throws Exception {
		// The port field between the two colons is left empty, and the instance is a path inside
		// the temporary folder, so each test opens a database of its own.
		String connect = "localhost::" + tmp.getRoot().getAbsolutePath() + "/dts10";
		Connection c = SQL.getConnection("sa", "", connect);
		c.createStatement().execute("RUNSCRIPT FROM 'classpath:/com/eltelor/dts/db/dts10-schema.sql'");
		// Unlike the schema, which comes from the classpath, the sample script is named by a
		// relative path, so it is looked up from the working directory the tests run in.
		c.createStatement().execute("RUNSCRIPT FROM 'kb/dts10-sample.sql'");
		c.close();
		// The loading connection is closed first; DbAdmin1_0 is given the same user, empty
		// password and connect string instead.
		new DbAdmin1_0(new String[] {"sa", "", connect}).run();
		return connect;
	}

	static Element xml(String s) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(s))).getDocumentElement();
	}

	/**
	 * Moves to the first row and returns its first column as an int, so it only fits single-value
	 * queries such as count(*).
	 */
	static int count(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void dbAdminBuildsAndDtsDbAnswers() throws Exception {
		Connection c = SQL.getConnection("sa", "", create());
		// the index of Infection's descendants' synonyms, and Category inherited from Disease
		assertEquals(2, count(c, "SELECT count(*) FROM search_index"));
		assertEquals(5, count(c, "SELECT count(*) FROM defining_property_str WHERE property = 203"));
		assertEquals(1, count(c, "SELECT count(*) FROM direct_sups_plus WHERE con = 7 AND sup = 1"));

		DtsDb1_0 db = new DtsDb1_0(c);
		String asd = "<attributeSetDescriptor><roleTypes all=\"true\"/><propertyTypes all=\"true\"/><hasSubs/></attributeSetDescriptor>";
		String pneumonia = db.executeFetch(xml("<fetch><concept value=\"name\">Pneumonia</concept>" + asd + "</fetch>"));
		// The reply is passed as the assertion message, so a failed substring check prints the
		// whole reply.
		assertTrue(pneumonia, pneumonia.indexOf("<role><name>has_site</name><conceptRef>Lung</conceptRef></role>") > 0);
		assertTrue(pneumonia, pneumonia.indexOf("<property><name>Category</name><string>Clinical</string></property>") > 0);
		assertTrue(pneumonia, pneumonia.indexOf("<hasSubs><FALSE/></hasSubs>") > 0);

		// lung* must find Pneumonia through the Infection Synonyms index, and the reply must not
		// hold the text Viral anywhere.
		String found = db.executeSearch(xml("<search><index>Infection Synonyms</index><text>lung*</text>" + asd + "</search>"));
		assertTrue(found, found.indexOf("<name>Pneumonia</name>") > 0 && found.indexOf("Viral") < 0);
		String subs = db.executeGetSubConcepts(xml("<getSubConcepts><concept value=\"name\">Disease</concept>"
			+ "<attributeSetDescriptor><roleTypes/><propertyTypes/></attributeSetDescriptor></getSubConcepts>"));
		// split gives one piece more than there are <concept> tags, so subtracting one counts the
		// concepts returned: five pieces mean four subconcepts of Disease.
		assertEquals(4, subs.split("<concept>").length - 1);
		assertTrue(db.executeIsSubConcept(xml("<isSubConcept><concept value=\"name\">Pneumonia</concept>"
			+ "<concept value=\"name\">Disease</concept></isSubConcept>")).endsWith("<boolean><true/></boolean>"));
		assertTrue(db.executeTranslateCode(xml("<translateCode><from>SNOMED_CODE</from><codeValue>C-52000</codeValue>"
			+ "<to>UMLS_CODE</to></translateCode>")).endsWith("<strings><string>C0032285</string></strings>"));
		// an unknown concept is the null result
		assertTrue(db.executeFetch(xml("<fetch><concept value=\"name\">No Such</concept>" + asd + "</fetch>")).endsWith("<null/>"));
		db.close();
	}

	@Test
	public void unknownNameInConceptsFetchIsANullElement() throws Exception {
		DtsDb1_0 db = new DtsDb1_0(SQL.getConnection("sa", "", create()));
		// The concepts are named as plain text here, without the value attribute used in the
		// single-concept fetches.
		String found = db.executeFetch(xml("<fetch><concepts><concept>Pneumonia</concept><concept>No Such</concept></concepts>"
			+ "<attributeSetDescriptor><roleTypes/><propertyTypes/></attributeSetDescriptor></fetch>"));
		// one prolog, at the start of the reply
		assertEquals(found, 0, found.lastIndexOf("<?xml"));
		// The unknown name keeps its place in the list: Pneumonia's concept element first, then
		// <null/>, then the closing tag.
		assertTrue(found, found.indexOf("<name>Pneumonia</name>") > 0 && found.endsWith("</concept><null/></concepts>"));
		db.close();
	}
}
