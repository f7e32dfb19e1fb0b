/*
 * Runs UserManagerDb on a database from UserManagerTest.createDatabase, after UserManager has made
 * the user and permission tables on the same connection. One user, carol, is added, updated, given
 * a permission that is moved and deleted, and finally removed. Each call's boolean result is
 * checked, along with the maps and lists it reads back.
 */
package com.eltelor.dts.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.dts.db.admin.DTSDbUtil;

import java.sql.Connection;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UserManagerDb on the tables of UserManager: users, their passwords and namespaces by the
 * named statements; a user name longer than the data limit is refused.
 */
public class UserManagerDbTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsUsersAndPermissions() throws Exception
	{
		UserManagerTest.createDatabase(tmp.getRoot());
		Connection c = DTSDbUtil.createConnection();
		// UserManager is used here only to create the two tables on c; every later call goes
		// through UserManagerDb on that same connection.
		UserManager manager = new UserManager(false);
		manager.setConnection(c);
		manager.createUserTable();
		manager.createPermissionTable();
		UserManagerDb db = new UserManagerDb(c);
		try {
			assertTrue(db.addUser("carol", "pw1"));
			assertTrue(db.updateUser("carol", "pw2"));
			assertTrue(db.addPermission("carol", "32769"));
			assertEquals("{32769=Sample}", db.getNamespacesByUser("carol").toString());
			// the permission moves from namespace 32769 to 32770
			assertTrue(db.updatePermission("carol", "32770", "32769"));
			assertEquals("{32770=Other}", db.getNamespacesByUser("carol").toString());
			Hashtable writeable = db.getWriteableNamespaces();
			// Two entries, because the fixture marks 32769 and 32770 writeable and 32771 not.
			assertEquals(2, writeable.size());
			assertEquals("[carol]", db.getUsers().toString());
			try {
				// The name has 26 letters and 7 digits, 33 characters in all, one past the limit
				// the message states.
				db.addUser("abcdefghijklmnopqrstuvwxyz0123456", "pw");
				fail();
			}
			catch (IllegalArgumentException e) {
				assertEquals("User name length should not exceed 32 characters.", e.getMessage());
			}
			assertTrue(db.deletePermission("carol", "32770"));
			assertTrue(db.deleteUser("carol"));
			assertEquals(0, db.getUsers().size());
		}
		finally {
			db.close();
		}
	}
}
