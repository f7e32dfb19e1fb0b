/*
 * Starts the server program over a fresh H2 database from Dts21Database, adds the second sample
 * script and each test's own statements, and runs RemoteKB queries against it over the loopback
 * address. The server field is shared between start and the @After method, which stops it.
 */
package com.eltelor.dts.remkrep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.importer.Dts21Database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import samples.adapters.KrepCmtTest2;
import samples.adapters.KrepCmtTest3;

/**
 * Job: RemoteKB's queries, as KrepCmtTest runs them, against the server program hosting the
 * older query server on the sample content with kb/dts21-001-sample.sql.
 */
public class RemoteKBJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Yields the concept name, three facet strings, a flag from IsDirectSuperConceptOfBottom and
	 * then the synonyms as one set, which is the order the first test reads.
	 */
	static final String QUERY1 = "{$input . name(); $input . FindFacetString(Display_Name); $input . FindFacetString(Orderable); $input . FindFacetString(Displayable); $input . IsDirectSuperConceptOfBottom(); ForEach CONCEPT $c $input . FindFacetValues(Synonym) { $c . AsString(); } }";

	/**
	 * Stays null until start reaches new Server, so stop skips a server that never started.
	 */
	private Server server;

	/** @return the port of the server program, started on the sample content with these statements run */
	private int start(String[] statements) throws Exception {
		Properties p = ServerTest.config(Dts21Database.create(tmp.getRoot()), new String[] {
			"com.eltelor.dts.server.QueryServer DTS:001 100"});
		// The database was prepared by create just before, so this connection reaches it.
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().execute("RUNSCRIPT FROM 'kb/dts21-001-sample.sql'");
		// The statements run after the sample script, so they can refer to its rows, and before
		// the server starts, so it sees them.
		for (int i = 0; i < statements.length; i++)
			c.createStatement().execute(statements[i]);
		c.close();
		server = new Server(p);
		return server.start();
	}

	@After
	public void stop() throws Exception {
		if (server != null)
			server.stop();
	}

	@Test
	public void query1OnAConceptAndOnAnUnknownOne() throws Exception {
		int port = start(new String[0]);
		RemoteKB kb = new RemoteKB("cmt", new KBProfile("127.0.0.1", port));
		Vector r = kb.findConceptQuery(QUERY1, "2.1.75417").queryResults();
		// name, Display_Name, Orderable, Displayable, leaf flag, then the synonyms
		String[] row = {"2.1.75417", "Influenza", "T", "T", "y"};
		for (int i = 0; i < row.length; i++)
			assertEquals(row[i], ((KResult) r.elementAt(i)).AsStr());
		assertEquals(2, ((KResult) r.elementAt(5)).AsSet().size());
		// With an unknown concept, the call gives null instead of a result.
		assertNull(kb.findConceptQuery(1, "No Such Concept"));
	}

	@Test
	public void query7ShowsSpecialInstructionTextAndInSystem() throws Exception {
		// Adds property 210 for concept 9 and a 207 string for concept 6, then a role 102 from 9
		// to 6 in both role tables.
		int port = start(new String[] {
			"INSERT INTO dl_property_def VALUES (210, 210, 'Special_Instruction_Text', 'P10', 0, 'F')",
			"INSERT INTO dl_property_str VALUES (9, 210, 'Fasting')",
			"INSERT INTO dl_property_str VALUES (6, 207, 'Lung system')",
			"INSERT INTO dl_role_def VALUES (102, 102, 'in_System', 'R2')",
			"INSERT INTO dl_defining_role VALUES (9, 102, 6)",
			"INSERT INTO complete_role_con VALUES (9, 102, 6)"});
		RemoteKB kb = new RemoteKB("cmt", new KBProfile("127.0.0.1", port));
		// Counting from the comment below: columns 0 to 4, SNOMED_Code 5, Order_Form 6,
		// administers 7, its targets 8 to 12, in_System 13, then 14 and 15, and
		// Special_Instruction_Text 16.
		Vector r = kb.findConceptQuery(7, "2.1.75417").queryResults();
		// 5 common columns, SNOMED_Code, Order_Form, administers and its five target columns,
		// then in_System name, Security, Referral_Department, Special_Instruction_Text
		assertEquals("Lung system", ((KResult) r.elementAt(13)).AsStr());
		assertEquals("Fasting", ((KResult) r.elementAt(16)).AsStr());
	}

	@Test
	public void queryLoopsReadTheConceptNamesFromTheirDatabase() throws Exception {
		// The loop programs read the names they query from this table.
		int port = start(new String[] {"CREATE TABLE concept_name (name VARCHAR2(255))",
			"INSERT INTO concept_name VALUES ('2.1.75417')"});
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String db = new File(tmp.getRoot(), "dts").getAbsolutePath();
		String dir = tmp.getRoot().getPath() + "/";
		try {
			System.setOut(new PrintStream(printed, true));
			// The two programs take the same arguments in a different order: KrepCmtTest3 gets the
			// database path after user and password.
			new KrepCmtTest2("127.0.0.1", port, dir, false, db, "sa", "").findConceptQueryLoop(1, 1);
			new KrepCmtTest3("127.0.0.1", port, dir, false, "sa", "", db).findConceptQueryLoop(1, 1);
		} finally {
			System.setOut(stdout);
		}
		// With a limit of -1, split keeps trailing empty pieces, so two printed "Influenza" give 3
		// pieces, one per loop.
		String[] runs = printed.toString().split("Influenza", -1);
		assertEquals(3, runs.length);
		// The text after each occurrence must show that loop finishing its one query.
		assertTrue(runs[1].contains("Done 1") && runs[2].contains("Done 1"));
	}
}
