package com.eltelor.dts.test.batch;

import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.common.security.ApelEncrypt;
import com.eltelor.dts.client.classifier.ClassifyDatabase;
import com.eltelor.dts.db.admin.DTSDbUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the batch classifier run in each of its modes, on the sample namespace: socket, secure
 * socket with a user that may write the namespace, and JDBC with -r and the connection typed at
 * its prompts.
 */
public class ClassifierBatchJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void classifyInEachMode() throws Exception {
		ClassifyDatabase db = new ClassifyDatabase(tmp.getRoot());
		int port = db.start(false);
		int securePort = db.start(true);
		try {
			ServerConnection sc = db.jdbc();
			int ns = db.sampleNamespace(sc);
			sc.close();
			Connection c = DTSDbUtil.createConnection();
			c.createStatement().executeUpdate("CREATE TABLE USER_INFO (USER_NAME VARCHAR2(32) NOT NULL PRIMARY KEY, PASSWORD RAW(64) NOT NULL)");
			c.createStatement().executeUpdate("CREATE TABLE PERMISSION (USER_NAME VARCHAR2(32) NOT NULL, NAMESPACE_ID NUMBER(10) NOT NULL)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO USER_INFO VALUES (?, ?)");
			ps.setString(1, "tester");
			ps.setBytes(2, ApelEncrypt.encode("secret").getBytes());
			ps.executeUpdate();
			c.createStatement().executeUpdate("INSERT INTO PERMISSION VALUES ('tester', " + ns + ")");
			c.close();

			String done = "classification of namespace: " + ns + " is successful";
			String out = run(new String[] {"-h", "127.0.0.1", "-p", "" + port, "-n", "" + ns}, "");
			assertTrue(out, out.indexOf(done) >= 0);
			out = run(new String[] {"-h", "127.0.0.1", "-p", "" + securePort, "-n", "" + ns, "-u", "tester", "-w", "secret"}, "");
			assertTrue(out, out.indexOf(done) >= 0);
			// user, password, host, port, database, then the defaults of type, driver and URL template
			out = run(new String[] {"-n", "" + ns, "-r", db.rtcFile}, "sa\n\n\n\n" + db.databasePath + "\noracle\n\n\n");
			assertTrue(out, out.indexOf(done) >= 0);
		} finally {
			db.stop();
		}
	}

	/** @return what the run printed */
	private static String run(String[] args, String input) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(printed, true));
			ClassifierBatchTest.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}
}
