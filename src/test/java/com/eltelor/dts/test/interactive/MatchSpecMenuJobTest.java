package com.eltelor.dts.test.interactive;

import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.dts.client.match.MatchQueryTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: set and get the match spec through the match menu (its options menu), over a socket
 * connection and in the same JVM, on the sample silos of MatchQueryTest.
 */
public class MatchSpecMenuJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void setAndGetMatchSpec() throws Exception {
		String file = MatchQueryTest.createSampleDatabase(tmp.getRoot());
		Server server = new Server(MatchQueryTest.serverConfig(file));
		int port = server.start();
		InputStream in = System.in;
		PrintStream out = System.out;
		try {
			ServerConnection[] sc = MatchQueryTest.connections(file, port);
			for (int i = 0; i < sc.length; i++) {
				MatchMenuTest menu = new MatchMenuTest(sc[i]);
				// silo by id 2, complete match, limit 5, spelling correction on, then back
				System.setIn(new ByteArrayInputStream("1\n2\n2\ncomplete\n3\n5\n6\ntrue\n0\n".getBytes()));
				ByteArrayOutputStream printed = new ByteArrayOutputStream();
				System.setOut(new PrintStream(printed, true));
				menu.getMatchOptions();
				menu.setMatchOptions();
				menu.getMatchOptions();
				System.setOut(out);
				String text = printed.toString();
				// the first silo is the default; the options set replace it
				assertTrue(text, text.startsWith("silo: Concept Names"));
				String after = text.substring(text.lastIndexOf("silo: "));
				assertTrue(after, after.startsWith("silo: Definitions"));
				assertTrue(after, after.indexOf("match type: complete") > 0);
				assertTrue(after, after.indexOf("limit: 5") > 0);
				assertTrue(after, after.indexOf("spell correction: true") > 0);
				sc[i].close();
			}
		} finally {
			System.setIn(in);
			System.setOut(out);
			server.stop();
		}
	}
}
