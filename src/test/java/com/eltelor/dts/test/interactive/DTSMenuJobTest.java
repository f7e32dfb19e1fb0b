package com.eltelor.dts.test.interactive;

import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.samples.tutorial.TutorialsJobTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the top menu, started from its main with all input piped in at once, connects to the server
 * program, opens the namespace and concept menus and runs their entries; the item without a
 * handler, a wrong choice and a non-numeric id are reported and the menus go on.
 */
public class DTSMenuJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsEntriesOfSeveralMenus() throws Exception {
		Server server = TutorialsJobTest.sampleServer(tmp.getRoot());
		int port = server.start();
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		String typed = "localhost\n" + port + "\n"
			+ "1\n12\n0\n"                                // Namespace: get namespace
			+ "7\n1\nArthritis (disorder)\n30\n2\nabc\n0\n" // DTSConcept: by name, by id "abc"
			+ "9\n99\nx\n0\n";                            // Concept, a wrong and a non-numeric choice
		System.setIn(new ByteArrayInputStream(typed.getBytes()));
		System.setOut(new PrintStream(printed, true));
		try {
			DTSMenuTest.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
			server.stop();
		}
		String text = printed.toString();
		assertTrue(text, text.indexOf("Socket Server Connection is created.") > 0);
		assertTrue(text, text.indexOf("\nSample (S30, 30)\n") > 0);
		assertTrue(text, text.indexOf("Preferred Term: \nArthritis (disorder)") > 0);
		assertTrue(text, text.indexOf("failed: java.lang.NumberFormatException: For input string: \"abc\"") > 0);
		assertTrue(text, text.indexOf("failed: java.lang.NoSuchMethodException: "
			+ DTSMenuTest.class.getName() + ".conceptTest()") > 0);
		// the top menu is shown again after the wrong and the non-numeric choice, then left
		assertTrue(text, text.endsWith("enter choice\n"));
	}
}
