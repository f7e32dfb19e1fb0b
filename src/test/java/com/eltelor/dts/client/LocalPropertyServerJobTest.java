/*
 * Starts the server program on a sample database with QueryServer and LocalPropertyServer, then
 * takes one local property type through its whole life over a socket. The type is created and
 * renamed, values are attached to concepts by id and by code, then searched, updated and deleted.
 * Finally the type itself is deleted, and the type count must return to its starting value.
 */
package com.eltelor.dts.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.apelonserver.server.Server;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.importer.Dts21Database;

import java.sql.Connection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the client LocalPropertyServer adds, updates, deletes and finds local property types and
 * values by id and code through the server program (the older query servers, as
 * server/dts21server.properties registers them).
 */
public class LocalPropertyServerJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typesAndValuesByIdAndCode() throws Exception {
		Server server = new Server(ServerTest.config(Dts21Database.create(tmp.getRoot()), new String[] {
			"com.eltelor.dts.server.QueryServer DTS:001 100",
			"com.eltelor.dts.server.LocalPropertyServer DTS:003 100"}));
		ServerConnection conn = new ServerConnectionSocket("127.0.0.1", server.start());
		try {
			LocalPropertyServer local = LocalPropertyServer.createInstance(conn);
			// The sample database may already hold types, so later counts are compared with this
			// starting value.
			int before = local.getAllLocalPropertyTypes().length;
			assertTrue(local.addLocalPropertyDef("Ward"));
			assertTrue(local.updateLocalPropertyDef("Ward", "Unit"));
			LocalPropertyType unit = local.getLocalPropertyTypeByName("Unit");
			assertEquals(before + 1, local.getAllLocalPropertyTypes().length);
			assertEquals("Unit", local.getLocalPropertyTypeById(unit.getId()).getName());

			assertTrue(local.addLocalPropertyConceptById(unit.getId(), "3B", 7));
			assertTrue(local.addLocalPropertyConceptByCode(unit.getCode(), "3C", "C3"));
			// The pattern "3*" matches both values, 3B and 3C.
			Concept[] found = local.findConceptsWithLocalPropertyMatching(unit, "3*");
			assertEquals(2, found.length);
			// The type id and concept 7 stay the same on both sides; only the value moves from 3B
			// to 4A, which the next search finds on Pneumonia.
			assertTrue(local.updateLocalPropertyConceptById(unit.getId(), unit.getId(), "3B", "4A", 7, 7));
			assertEquals("Pneumonia", local.findConceptsWithLocalPropertyMatching(unit, "4*")[0].getName());
			assertTrue(local.deleteLocalPropertyConceptByCode(unit.getCode(), "3C", "C3"));
			// Once the value on concept C3 is removed, a single concept is left holding local
			// properties.
			assertEquals(1, local.getConceptsContainingLocalProperties().length);
			// a concept whose gid is not its id: its values are found by its id
			Connection c = DTSDbUtil.createConnection();
			c.createStatement().execute("INSERT INTO dl_concept VALUES (100, 9, 'Cough', 'C9', 1, 1)");
			c.close();
			assertTrue(local.addLocalPropertyConceptById(unit.getId(), "5A", 9));
			assertEquals("5A", local.getLocalProperties(SearchServer.createInstance(conn).findConceptById(9))[0].getValue());

			assertTrue(local.deleteLocalPropertyDefById(unit.getId()));
			assertEquals(before, local.getAllLocalPropertyTypes().length);
		} finally {
			// Both are released in finally so that a failed assertion does not leave the server
			// running.
			conn.close();
			server.stop();
		}
	}
}
