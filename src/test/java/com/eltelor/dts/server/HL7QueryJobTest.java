package com.eltelor.dts.server;

import static org.junit.Assert.assertEquals;

import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.importer.Dts21Database;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import samples.performance.IEClientTest;

/**
 * Job: HL7QueryServer and HL7QueryServerRegress, hosted by the server program on the older
 * version's sample database, translate a source code into a concept code and back; an unknown
 * code comes back as the code's own error. The client is IEClientTest's.
 */
public class HL7QueryJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static Server server, regress;
	static int port, regressPort;

	static final String HEAD = "\u000BHL7:001Q01|^~\\&|0000001234567890^appsrv.example^client.example|20000615120000|";

	static Server start(String queryServer, String config) throws Exception {
		return new Server(ServerTest.config(config, new String[] {queryServer + " HL7:001"}));
	}

	@BeforeClass
	public static void startServers() throws Exception {
		String config = Dts21Database.create(tmp.getRoot());
		Connection c = DTSDbUtil.createConnection();
		c.createStatement().execute("RUNSCRIPT FROM 'kb/dts21-001-sample.sql'");
		c.close();
		server = start("com.eltelor.dts.server.HL7QueryServer", config);
		port = server.start();
		regress = start("com.eltelor.dts.server.HL7QueryServerRegress", config);
		regressPort = regress.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		server.stop();
		regress.stop();
	}

	static String answer(IEClientTest client, String query) throws Exception {
		String a = client.executeQuery(HEAD + query + "||\u001c");
		return a.substring(a.indexOf(query) + query.length());
	}

	@Test
	public void translateAndBack() throws Exception {
		IEClientTest client = new IEClientTest("127.0.0.1", port);
		IEClientTest rclient = new IEClientTest("127.0.0.1", regressPort);
		String[] q = {"ORD_TR1^^^Pneumonia^UMLS_CODE^", "ORD_TR2^SNOMED_CODE^^C-52000^^"};
		String[] expected = {"|C0032285|\r", "|Pneumonia|\r"};
		for (int i = 0; i < q.length; i++) {
			assertEquals(expected[i], answer(client, q[i]));
			assertEquals(expected[i], answer(rclient, q[i]));
		}
		// an unknown code, then a known one again on the same connection
		assertEquals("||\rERR|00002^00003|No Concept found for Source Code passed in query||\r",
			answer(client, "ORD_TR1^^^No Such^UMLS_CODE^"));
		assertEquals("||\rERR|00002^00011|No Concept found for Source System and Source Code passed in query||\r",
			answer(rclient, "ORD_TR2^SNOMED_CODE^^X-1^^"));
		assertEquals(expected[0], answer(client, q[0]));
		client.close();
		rclient.close();
	}

	/** A query that declares another field separator is parsed with it, by both servers. */
	@Test
	public void declaredFieldSeparator() throws Exception {
		String q = "ORD_TR1^^^Pneumonia^UMLS_CODE^";
		int[] ports = {port, regressPort};
		for (int i = 0; i < ports.length; i++) {
			IEClientTest client = new IEClientTest("127.0.0.1", ports[i]);
			String a = client.executeQuery(HEAD.replace('|', '!') + q + "!!\u001c");
			assertEquals("!C0032285!\r", a.substring(a.indexOf(q) + q.length()));
			client.close();
		}
	}

	/** Job: IEClientTest runs a file of queries against both servers and reports no difference. */
	@Test
	public void ieClientRunsQueryFile() throws Exception {
		IEClientTest client = new IEClientTest("127.0.0.1", port);
		IEClientTest rclient = new IEClientTest("127.0.0.1", regressPort);
		Vector queries = IEClientTest.readLines("kb/hl7/t2a.txt");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		int before = IEClientTest.getIteration();
		try {
			client.executeQueries(queries, rclient);
		} finally {
			System.setOut(stdout);
		}
		assertEquals(before + queries.size(), IEClientTest.getIteration());
		assertEquals("", printed.toString());
		client.close();
		rclient.close();
	}
}
