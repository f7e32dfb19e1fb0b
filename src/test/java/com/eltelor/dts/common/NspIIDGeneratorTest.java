package com.eltelor.dts.common;

import static org.junit.Assert.assertEquals;

import com.eltelor.common.util.db.dao.DAOFactory;
import com.eltelor.dts.db.admin.CreateDatabaseTest;
import com.eltelor.dts.db.admin.DTSDbCreate;
import com.eltelor.dts.db.admin.DTSDbUtil;
import com.eltelor.dts.db.admin.config.DBAdminConfig;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: instance ids of NspIIDGenerator rise per namespace from the table's
 * sequence (or the global one), and the sequences are written back.
 */
public class NspIIDGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void idsRiseFromTheSequenceAndAreWrittenBack() throws Exception {
		CreateDatabaseTest.useDatabase(tmp.getRoot());
		DTSDbCreate.main(new String[0]);
		Connection conn = DTSDbUtil.createConnection();
		try {
			NspIIDGenerator gen = new NspIIDGenerator(conn, DAOFactory.getDAOFactory("oracle", new DBAdminConfig()));
			// DTS_CONCEPT_ARCHIVE has no sequence of its own: the global one counts for all namespaces
			assertEquals(IIDGenerator.getIID(5, 1), gen.getIID(5, "DTS_CONCEPT_ARCHIVE"));
			assertEquals(IIDGenerator.getIID(5, 2), gen.getIID(5, "DTS_CONCEPT_ARCHIVE"));
			assertEquals(IIDGenerator.getIID(7, 3), gen.getIID(7, "DTS_TERM_ARCHIVE"));
			// DTS_SUBSET names its own sequence
			assertEquals(IIDGenerator.getIID(7, 1), gen.getIID(7, "DTS_SUBSET"));
			assertEquals(5, IIDGenerator.getNamespaceIdFromGid(IIDGenerator.getIID(5, 2)));

			gen.synchronizeAllSequences();
			ResultSet rs = conn.createStatement().executeQuery("SELECT GLOBAL_INSTANCE_IDENTIFIER_SEQ.nextval FROM dual");
			rs.next();
			assertEquals(4, rs.getLong(1));
		} finally {
			conn.close();
		}
	}
}
