package com.eltelor.dts.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.importer.Dts21Database;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: SNDLoad times a connection and a root concept fetch against the server program hosting
 * the older query server, and prints its counts; without a server the load is -1.
 */
public class SNDLoadJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadAgainstServerAndWithoutOne() throws Exception {
		Server server = new Server(ServerTest.config(Dts21Database.create(tmp.getRoot()), new String[] {
			"com.eltelor.dts.server.QueryServer DTS:001 100"}));
		int port = server.start();
		StringWriter printed = new StringWriter();
		int load = new SNDLoad().getLoad("127.0.0.1", port, new PrintWriter(printed));
		server.stop();
		assertTrue(load >= 0);
		assertEquals("Load " + load + " (2 roots)", printed.toString().trim());

		ServerSocket free = new ServerSocket(0);
		int closed = free.getLocalPort();
		free.close();
		assertEquals(-1, new SNDLoad().getLoad("127.0.0.1", closed, null));
	}
}
