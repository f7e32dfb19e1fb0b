/*
 * Runs five tutorial programs from their main methods with scripted console input, against one
 * sample server that is started once for the whole class, and checks fragments of what each
 * prints. The tutorials share that server and its database, so content changed by one test is
 * still there for the next. Each run swaps System.in and System.out only for the call to main and
 * restores them afterwards.
 */
package com.eltelor.dts.samples.tutorial;

import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.client.concept.ConceptDatabase;
import com.eltelor.dts.client.concept.SampleHierarchy;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.db.TypedInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;

import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs: tutorials 2, 3, 6, 9 and 10 run from their main on typed input against the server program
 * (the query servers of server/dtsserver.properties) on SampleHierarchy's namespace "Sample" with
 * the silos of kb/sample-silo.sql.
 */
public class TutorialsJobTest {
	/**
	 * A class rule, so that one folder lasts as long as the single server that reads the content
	 * created in it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Server server;
	/**
	 * Kept as text because every test types it as the second input line, after the host.
	 */
	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = sampleServer(tmp.getRoot());
		// The int that start returns is the port the tutorials connect to.
		port = String.valueOf(server.start());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/**
	 * Creates the sample content and silos in dir.
	 * @return the server program with the sample configuration's query servers on a free port
	 */
	public static Server sampleServer(File dir) throws Exception {
		// Content is created first, and the silo script then runs on the database that DTSDbUtil
		// connects to.
		SampleHierarchy.create(dir);
		Connection conn = DTSDbUtil.createConnection();
		try {
			// The path is relative to the working directory of the test run.
			RunScript.execute(conn, new FileReader("kb/sample-silo.sql"));
		} finally {
			// Closed in finally so that a failing script does not leave the connection open.
			conn.close();
		}
		// The configuration file path is read from the connection.config.file system property.
		return ConceptDatabase.server(System.getProperty("connection.config.file"));
	}

	/** runs the tutorial's main with the lines typed one by one; returns what it printed */
	private static String run(Class tutorial, String[] lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Each tutorial read takes the next of the given lines.
		System.setIn(new TypedInput(lines, 0));
		// Autoflush is on, so everything main printed is in the buffer when it is read back.
		System.setOut(new PrintStream(printed, true));
		try {
			// The target is null because main is static; anything main throws arrives wrapped in
			// an InvocationTargetException.
			tutorial.getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {new String[0]});
		} finally {
			// Restored even when main throws, so later tests get the real console.
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void chapter2EchoesTheRootsOfTheChosenNamespace() throws Exception {
		String text = run(Chapter2.class, new String[] {"localhost", port, "1"});
		// The check is "> 0" rather than ">= 0", so the fragment must also come after some earlier
		// output.
		assertTrue(text, text.indexOf("[1] Sample (S30, 30)") > 0);
		assertTrue(text, text.indexOf("Name: SNOMED CT Concept\nCode: C1\nId: 1\n") > 0);
	}

	@Test
	public void chapter3FetchesRootsWithAllThenNoAttributes() throws Exception {
		String text = run(Chapter3.class, new String[] {"localhost", port, "1"});
		int all = text.indexOf("Root Concepts fetched with ALL attributes:");
		int none = text.indexOf("Root Concepts fetched with NO attributes:");
		assertTrue(text, all > 0 && none > all);
		// The search starts at the NO-attributes heading, so the name must be printed in that
		// second listing.
		assertTrue(text, text.indexOf("Name: SNOMED CT Concept", none) > 0);
	}

	@Test
	public void chapter6FindsConceptsInTheChosenSilo() throws Exception {
		// a wrong choice is asked again
		String text = run(Chapter6.class, new String[] {"localhost", port, "9", "1", "arth*"});
		// The choice 9 is out of range and the message offers 1 to 2; the following 1 is then
		// accepted.
		assertTrue(text, text.indexOf("Please enter a number between 1 and 2") > 0);
		assertTrue(text, text.indexOf("Name: Arthritis (disorder)") > 0);
	}

	@Test
	public void chapter9RenamesAConceptOfAWritableNamespace() throws Exception {
		String text = run(Chapter9.class, new String[] {"localhost", port, "1", "Skin biopsy*", "1",
			"Skin biopsy"});
		assertTrue(text, text.indexOf("[1] Skin biopsy (procedure)") > 0);
		assertTrue(text, text.indexOf("Updated concept:") > 0);
		assertTrue(text, text.indexOf("Name: Skin biopsy\nCode: C4") > 0);
	}

	@Test
	public void chapter10BuildsNavigatesExportsAndDeletesASubset() throws Exception {
		// Clinical finding and its descendants, except those of Concept Status "Current"
		String text = run(Chapter10.class, new String[] {"localhost", port, "1", "Clinical finding", "1",
			"Current", "Clinical finding", "Tutorial Export", "200", "TE"});
		assertTrue(text, text.indexOf("contains following [1] concepts: \n\n\tClinical finding (id=3, code=C3)") > 0);
		assertTrue(text, text.indexOf("Found [0] children for concept [Clinical finding].") > 0);
		assertTrue(text, text.indexOf("Total concepts in namespace [Tutorial Export] = 1") > 0);
		assertTrue(text, text.indexOf("Subset [Tutuorial Test Subset] successfully deleted!") > 0);
	}
}
