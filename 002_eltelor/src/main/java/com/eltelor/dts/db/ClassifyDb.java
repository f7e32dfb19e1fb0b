package com.eltelor.dts.db;

import com.eltelor.common.log4j.Categories;
import com.eltelor.dts.server.DTSPermission;
import com.eltelor.dts.server.PermissionException;
import com.eltelor.rtc.Classifier;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Classifies a namespace: reads its concepts and their stated definitions (primitive flag, defining
 * concepts of DTS_DEFINING_CONCEPT, defining roles), has the classification engine that the rtc
 * connection properties name classify them, and writes the result, leaving the stated definitions
 * as they are: the inferred hierarchy (DTS_DIRECT_SUPS) and complete
 * roles (DTS_COMPLETE_ROLE_CON) if there was no cycle, the cycle and equivalence errors, and the
 * namespace's row of the classify monitor (STARTED, then SUCCESS or ERRORS; CHANGED when
 * OntylogExtConceptDb changes a definition) that ClassifyDetailsDb reads.
 */
public class ClassifyDb extends BasicDb {
	private static final String TABLE_KEY = "CLASSIFY_DB";
	private static final String IID_SEQUENCE = "GLOBAL_INSTANCE_IDENTIFIER_SEQ";

	private Properties rtcProperties = new Properties();

	/**
	 * @param conn the database connection
	 * @param rtcPropertiesPath file of the rtc connection properties
	 * @throws IOException if the file cannot be read
	 */
	public ClassifyDb(Connection conn, String rtcPropertiesPath) throws IOException {
		super(conn);
		InputStream in = new FileInputStream(rtcPropertiesPath);
		try {
			rtcProperties.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @return true if the namespace classified without cycle or equivalence errors
	 * @throws SQLException if the namespace does not exist, may not be written, or the
	 *         database fails
	 */
	public boolean classifyByNamespaceId(int namespaceId, DTSPermission permit) throws SQLException {
		if (list("GET_NAMESPACE", namespaceId, 1).isEmpty())
			throw new SQLException("Namespace with id " + namespaceId + " not found.");
		try {
			checkPermission(permit, String.valueOf(namespaceId));
		} catch (PermissionException e) {
			throw new SQLException(e.getMessage());
		}
		Integer ns = new Integer(namespaceId);
		update("DELETE_MONITOR", new Object[] {ns});
		update("INSERT_MONITOR", new Object[] {ns, "STARTED", new Timestamp(System.currentTimeMillis())});

		Classifier classifier = new Classifier(rtcProperties);
		List concepts = list("GET_CONCEPTS", namespaceId, 2);
		for (int i = 0; i < concepts.size(); i++) {
			Object[] row = (Object[]) concepts.get(i);
			classifier.addConcept(gid(row[0]), !"F".equals(row[1]));
		}
		List parents = list("GET_DEFINING_CONCEPTS", namespaceId, 2);
		for (int i = 0; i < parents.size(); i++) {
			Object[] row = (Object[]) parents.get(i);
			classifier.addParent(gid(row[0]), gid(row[1]));
		}
		List roles = list("GET_DEFINING_ROLES", namespaceId, 5);
		for (int i = 0; i < roles.size(); i++) {
			Object[] row = (Object[]) roles.get(i);
			classifier.addRole(gid(row[0]), gid(row[1]), gid(row[2]), gid(row[3]), gid(row[4]));
		}
		boolean status = classifier.classify();
		Categories.dataDb().info("classified namespace " + namespaceId + ": " + classifier.getCycles().size()
			+ " cycles, " + classifier.getEquivalents().size() + " equivalences");

		boolean autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		try {
			update("DELETE_CYCLE_ERRORS", new Object[] {ns});
			List cycles = classifier.getCycles();
			for (int c = 0; c < cycles.size(); c++) {
				long[][] steps = (long[][]) cycles.get(c);
				for (int i = 0; i < steps.length; i++)
					update("INSERT_CYCLE_ERROR", new Object[] {ns, new Long(steps[i][0]), new Long(steps[i][1]),
						new Integer(c + 1), steps[i][2] == 0 ? null : new Long(steps[i][2])});
			}
			update("DELETE_EQ_ERRORS", new Object[] {ns});
			List equivalents = classifier.getEquivalents();
			for (int i = 0; i < equivalents.size(); i++) {
				long[] pair = (long[]) equivalents.get(i);
				update("INSERT_EQ_ERROR", new Object[] {ns, new Long(pair[0]), new Long(pair[1])});
			}
			if (cycles.isEmpty()) {
				update("DELETE_DIRECT_SUPS", new Object[] {ns});
				update("DELETE_COMPLETE_ROLES", new Object[] {ns});
				for (int i = 0; i < concepts.size(); i++) {
					Long gid = new Long(gid(((Object[]) concepts.get(i))[0]));
					long[] sups = classifier.getParents(gid.longValue());
					for (int j = 0; j < sups.length; j++)
						update("INSERT_DIRECT_SUP", new Object[] {gid, new Long(sups[j]), ns});
					long[][] complete = classifier.getRoles(gid.longValue());
					for (int j = 0; j < complete.length; j++)
						update("INSERT_COMPLETE_ROLE", new Object[] {new Long(getInstanceId(IID_SEQUENCE, namespaceId)),
							gid, new Long(complete[j][0]), new Long(complete[j][1]), new Long(complete[j][2]),
							new Long(complete[j][3])});
				}
			}
			update("END_MONITOR", new Object[] {status ? "SUCCESS" : "ERRORS",
				new Timestamp(System.currentTimeMillis()), ns});
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(autoCommit);
		}
		return status;
	}

	private static long gid(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	/**
	 * @return the rows (Object[] of the first columns) of a statement that takes the namespace id
	 */
	private List list(String statement, int namespaceId, int columns) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, statement));
		try {
			ps.setInt(1, namespaceId);
			ResultSet rs = ps.executeQuery();
			List rows = new ArrayList();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++)
					row[i] = rs.getObject(i + 1);
				rows.add(row);
			}
			rs.close();
			return rows;
		} finally {
			closeStatement(ps);
		}
	}

	private void update(String statement, Object[] values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(getDAO().getStatement(TABLE_KEY, statement));
		try {
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					ps.setNull(i + 1, Types.NUMERIC);
				else
					ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		} finally {
			closeStatement(ps);
		}
	}
}
