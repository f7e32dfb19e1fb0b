/*
 * Finds the associations of a local namespace whose from or to concept was retired in a chosen
 * version of an updated namespace, and writes them to a timestamped HTML file. Inputs come either
 * from the five-argument constructor or from console prompts in the no-argument constructor, which
 * also opens the connection and, in its finally block, closes it. run turns the namespace and
 * version names into IDs and loads the matching association rows. It then collects their distinct
 * concept GIDs and looks each one up in the concept archive. Retired concepts are written first,
 * then the associations that touch them, so the three helper calls at the end of run must keep
 * their order.
 */
package com.eltelor.dts.db.admin.data;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 Reports the associations of a local namespace that are affected by concepts retired
 in a given version of an updated namespace, written as an HTML file.
 */
public class ContentChangeReporter {

	/**
	 * cleanup closes whatever is held here, but only the no-argument constructor calls cleanup;
	 * callers of the other constructor keep their connection open.
	 */
	private Connection conn = null;
	private String namespace = "";
	/**
	 * A value of -1 means the name matched no DTS_NAMESPACE row; run carries on and queries with
	 * -1, which finds nothing.
	 */
	private int namespace_id = -1;
	private String localNamespace = "";
	private int local_namespace_id = -1;
	private String version = "NOT FOUND";
	/**
	 * Stays -1 when the version name is not found, and every later query is then bound with -1.
	 */
	private long version_id = -1;
	/**
	 * Picks the three-column or the SELECT * association query, and decides whether the
	 * association definition table is written.
	 */
	private boolean associationDetails = false;

	private String LS = System.getProperty("line.separator");
	/**
	 * The pattern includes milliseconds, so the stamp added to the file name differs between runs.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	/**
	 * Maps a retired concept GID, boxed as Long, to its name; getRetiredConcepts fills it and
	 * getRetiredAssociations checks only its keys.
	 */
	private Hashtable retiredConcepts= new Hashtable();
	private HTMLWriter writer = null;

	/**
	 * Association objects in result-set order, duplicates included.
	 */
	private ArrayList associations = new ArrayList();
	/**
	 * Distinct concept GIDs as Long, in first-seen order, taken from both ends of each
	 * association.
	 */
	private ArrayList conceptGids = new ArrayList();

	/**
	 * Keyed by the association GID as a String and holding the first Association seen for it, so
	 * each definition is printed once.
	 */
	private Hashtable retiredAssociations = new Hashtable();

	private String GET_NAMESPACE =				"SELECT ID FROM DTS_NAMESPACE WHERE NAME = ?";
	private String GET_VERSION =				"SELECT GID FROM DTS_VERSION WHERE NAME = ?";
	/**
	 * Placeholders in order: the local namespace ID for the association type, then the version ID
	 * for the from end and for the to end. An association whose two ends were both retired joins
	 * two archive rows, so it is returned twice.
	 */
	private String GET_ASSOCIATIONS =
		"SELECT FROM_CONCEPT_GID, ASSOCIATION_GID, TO_CONCEPT_GID FROM DTS_CONCEPT_ASSOCIATION a, DTS_ASSOCIATION_TYPE d, DTS_CONCEPT_ARCHIVE c " +
		"WHERE (a.ASSOCIATION_GID = d.TYPE_GID AND d.NAMESPACE_ID = ?) AND (" +
		"(a.FROM_CONCEPT_GID = c.CONCEPT_GID AND c.VERSION_OUT = ?)" +
		" OR (a.TO_CONCEPT_GID = c.CONCEPT_GID and c.VERSION_OUT = ?) " +
		")";

	/**
	 * Uses the same filter as GET_ASSOCIATIONS but returns every column of the three joined
	 * tables, so the positions run reads depend on the tables' column order.
	 */
	private String GET_ASSOCIATIONS_DETAIL =
		"SELECT * FROM DTS_CONCEPT_ASSOCIATION a, DTS_ASSOCIATION_TYPE d, DTS_CONCEPT_ARCHIVE c " +
		"WHERE (a.ASSOCIATION_GID = d.TYPE_GID AND d.NAMESPACE_ID = ?) AND (" +
		"(a.FROM_CONCEPT_GID = c.CONCEPT_GID AND c.VERSION_OUT = ?)" +
		" OR (a.TO_CONCEPT_GID = c.CONCEPT_GID and c.VERSION_OUT = ?)" +
		")";

	/**
	 * Checks one GID per execution, limited to the updated namespace and the chosen version.
	 */
	private String GET_RETIRED_CONCEPT =
			"SELECT CONCEPT_GID, ID, CODE, NAME, NAMESPACE_ID, VERSION_IN, VERSION_OUT FROM DTS_CONCEPT_ARCHIVE a WHERE " +
			"a.CONCEPT_GID = ? AND VERSION_OUT = ? AND NAMESPACE_ID = ?";

	/**
	 * This is the interactive path: it prompts for connection details, then for the report inputs.
	 * Any exception is printed, not rethrown, and cleanup runs either way.
	 */
	public ContentChangeReporter() {
		try {
			getConnection();
			generateReport();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cleanup();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Only stores the inputs; nothing is queried or written until run is called.
	 */
	public ContentChangeReporter(Connection conn, String namespace, String version, String localNamespace,boolean associationDetails) {
		this.conn = conn;
		this.namespace = namespace;
		this.version = version;
		this.localNamespace = localNamespace;
		this.associationDetails = associationDetails;
	}

	/**
	 * The prompt helper's array is read in a fixed order: user, password, host, port, instance,
	 * type, driver, URL template.
	 */
	private void getConnection() throws IOException, SQLException {
		String[] args = SQL.promptFullConnectionArgsMultiPlatform();
		ConnectionParams params = new ConnectionParams();
		params.setUserName(args[0]);
		params.setPassword(args[1]);
		params.setHostName(args[2]);
		params.setPort(args[3]);
		params.setInstance(args[4]);
		params.setType(args[5]);
		params.setJDBCDriver(args[6]);
		params.setUrlTemplate(args[7]);
		conn = SQL.getConnection(params);
		if (conn != null)
			System.out.println("You are connected to " + args[2] + ":" + args[3] + ":" + args[4]);
	}

	/** generate HTML report by prompting for needed info. */
	private void generateReport() throws Exception {
		System.out.println("");
		System.out.println("Enter name of updated namespace :");
		System.out.print(">>");
		// One reader over System.in serves all four answers.
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		this.namespace = br.readLine();

		System.out.println("Enter version number for '" + this.namespace + "' (ex. 2.0.0.0) :");
		System.out.print(">>");
		this.version = br.readLine();

		System.out.println("Enter name of local namespace to review :");
		System.out.print(">>");
		this.localNamespace = br.readLine();

		System.out.println("Do you want detail information on Associations? [yes/no, default=no] :");
		System.out.print(">>");
		// Only the exact answers "y" or "yes" turn details on; "Yes" or an empty line keep the
		// default false. At end of input readLine gives null, the call below throws, and the
		// constructor prints the exception.
		String results = br.readLine();
		if (results.equals("y") || results.equals("yes"))
			associationDetails = true;

		// Closing the reader also closes System.in, so no later console read can succeed in this
		// process.
		br.close();
		this.run();
	}

	public void run() throws Exception {

		String sFileTimestamp = sdf.format(new java.util.Date());
		// Example: with namespace ICD2001, version 2.0 and local namespace test, the name is
		// ICD2001-v2.0-test-<timestamp>.html in the working directory. The file is created only on
		// the first write.
		writer = new HTMLWriter(namespace + "-v" + version + "-" + localNamespace + "-" + sFileTimestamp + ".html");

		PreparedStatement stmt = null;
		try {
			ResultSet rs = null;

			// 1. get namespace_id
			stmt = conn.prepareStatement(GET_NAMESPACE);
			stmt.setString(1, namespace);
			rs = stmt.executeQuery();
			if (rs != null) {
				// If several rows share the name, the last row's ID wins.
				while (rs.next())
					namespace_id = rs.getInt(1);
				rs.close();
			}
			stmt.close();
			System.out.println("Namespace Id for [" + namespace + "] = " + namespace_id);

			// 2. get version_id
			stmt = conn.prepareStatement(GET_VERSION);
			stmt.setString(1, version);
			rs = stmt.executeQuery();
			if (rs != null) {
				while (rs.next())
					version_id = rs.getLong(1);
				rs.close();
			}
			stmt.close();
			System.out.println("Version Id for [" + version + "] = " + version_id);

			// The same lookup runs for the local namespace, whose ID filters association types in
			// step 3.
			stmt = conn.prepareStatement(GET_NAMESPACE);
			stmt.setString(1, localNamespace);
			rs = stmt.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					local_namespace_id = rs.getInt(1);
				}
				rs.close();
			}
			stmt.close();
			System.out.println("Local Namespace Id for [" + localNamespace + "] = " + local_namespace_id);

			// 3. for all association[*] where type.namespace_id = put.namespace_id & concept.version_id= put.version_id

			if (associationDetails == false)
				stmt = conn.prepareStatement(GET_ASSOCIATIONS);
			else
				stmt = conn.prepareStatement(GET_ASSOCIATIONS_DETAIL);

			// The binding order follows the placeholder order of both association queries.
			stmt.setInt(1, local_namespace_id);
			stmt.setLong(2, version_id);
			stmt.setLong(3, version_id);
			System.out.println("Executing " + GET_ASSOCIATIONS);
			rs = stmt.executeQuery();
			if (rs != null ) {
				int cnt = 0;
				while (rs.next()) {
					// Both query variants start with the from GID, association GID and to GID, so
					// positions 1 to 3 work for either.
					long from_concept_gid = rs.getLong(1);
					long assoc_gid = rs.getLong(2);
					long to_concept_gid = rs.getLong(3);

					Association assoc = null;
					if (associationDetails == false)
							assoc = new Association(from_concept_gid, assoc_gid, to_concept_gid);

					else {
						// GET DETAILS ON ASSOCIATION

						int id = rs.getInt(5);
						String code = rs.getString(6);
						String name = rs.getString(7);
						int namespace_id = rs.getInt(8);
						String connects = rs.getString(9);
						String purpose = rs.getString(10);
						String inverse_name = rs.getString(11);
						int cur_archive_entry_id = rs.getInt(12);
						assoc = new Association(from_concept_gid, assoc_gid, to_concept_gid,
												id, code, name, namespace_id, connects, purpose, inverse_name, cur_archive_entry_id);
					}

					// cnt only drives a progress line every 1000 rows; associations.size() gives
					// the running total.
					cnt++;
					associations.add(assoc);
					if (cnt == 1000)  {
						System.out.println("Reviewing association # " + associations.size());
						cnt = 0;
					}
				}
				rs.close();
			}
			stmt.close();

		} finally {
			// Statements already closed in the try are closed again here, which has no effect for
			// a JDBC statement that is already closed.
			if (stmt != null)
				stmt.close();
		}

		// GIDs must be collected before the archive lookup, and retiredConcepts must be filled
		// before associations are matched against it.
		getConceptGidsFromAssociations();
		getRetiredConcepts();
		getRetiredAssociations();

		printConceptGids();
		return;
	}

	/**
	 * Any answer other than "n" (ignoring case) uses fixed local Oracle settings and fixed report
	 * inputs; "n" switches to the fully interactive constructor.
	 */
	public static void main(String[] args) {
		try {
			// check if user wants to do his/her own connection string
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			System.out.println("Use default connection?");
			System.out.print(">>");
			String choice = br.readLine();

			if (choice.equalsIgnoreCase("n")) {
				// generate report (on local namespace + related associations + non-local namespace concepts
				new ContentChangeReporter();

			} else {

		// by default, hardcode connection parameters
		ConnectionParams params = new ConnectionParams();

		params.setUserName("dts30");
		params.setPassword("<db-password>");
		params.setHostName("localhost");
		params.setPort("1521");
		params.setInstance("ORCL");
		params.setType("oracle");
		params.setJDBCDriver("oracle.jdbc.driver.OracleDriver");
		params.setUrlTemplate("jdbc:oracle:thin:@[HOST]:[PORT]:[DATABASE]");
		Connection conn = SQL.getConnection(params);

		if ( conn != null)
			System.out.println("You are connected to " + conn);

		// generate report (on local namespace + related associations + non-local namespace concepts

				ContentChangeReporter ccr =
					new ContentChangeReporter(conn, "ICD2001","2.0", "test", false);
				// cleanup is not called on this path, so the connection and the report file stay
				// open when run returns.
				ccr.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each field is set to null after closing, so a second call does nothing.
	 */
	private void cleanup() throws SQLException, IOException {
		if (conn != null) {
			conn.close();
			conn = null;
			System.out.println("Disconnected");
		}
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}

	/**
	 * Holds one association row. The three GIDs are always set, and the definition fields keep
	 * their -1 or empty defaults unless the detailed constructor was used.
	 */
	private class Association {
		private long from_concept_gid = -1;
		private long assoc_gid = -1;
		private long to_concept_gid = -1;

		private int id = -1;
		private String code = "";
		private String name = "";
		private int namespace_id = -1;
		private String connects = "";
		private String purpose = "";
		private String inverse_name = "";
		private int cur_archive_entry_id = -1;

		Association(long from_concept_gid, long assoc_gid, long to_concept_gid) {
			this.from_concept_gid = from_concept_gid;
			this.assoc_gid = assoc_gid;
			this.to_concept_gid = to_concept_gid;
		}

		Association(long from_concept_gid, long assoc_gid, long to_concept_gid,
					int id, String code, String name, int namespace_id,
					String connects, String purpose, String inverse_name, int cur_archive_entry_id) {
			this.from_concept_gid = from_concept_gid;
			this.assoc_gid = assoc_gid;
			this.to_concept_gid = to_concept_gid;

			this.id = id;
			this.code = code;
			this.name = name;
			this.namespace_id = namespace_id;
			this.connects = connects;
			this.purpose = purpose;
			this.inverse_name = inverse_name;
			this.cur_archive_entry_id = cur_archive_entry_id;
		}

		public long getFromConceptGid() {
			return from_concept_gid;
		}

		public long getToConceptGid() {
			return to_concept_gid;
		}

		public long getAssociationGid() {
			return assoc_gid;
		}

		public int getId() {
			return id;
		}
		public String getCode() {
			return code;
		}
		public String getName() {
			return name;
		}
		public int getNamespaceId() {
			return namespace_id;
		}
		public String getConnects() {
			return connects;
		}
		public String getPurpose() {
			return purpose;
		}
		public String getInverseName() {
			return inverse_name;
		}
		public int getCurArchiveEntryId() {
			return cur_archive_entry_id;
		}

		/**
		 * Shows only the three GIDs, even when details were loaded.
		 */
		public String toString() {
			return this.from_concept_gid + ", " + this.assoc_gid + ", " + this.to_concept_gid;
		}

	}

	/**
	 * Keeps an association when either end GID is a key of retiredConcepts. Every match is written
	 * as a row, duplicates included, while retiredAssociations keeps one entry per association
	 * GID.
	 */
	private void getRetiredAssociations() throws Exception {
		writer.write("<p>List of associations affected by above retired concepts in local namespace <b>" + localNamespace + "</b>:");
		String[] headers = {"From Concept GID", "Association GID", "To Concept GID"};
		writer.writeHTMLTableHeader(headers);
		for (int i  =0; i < associations.size(); i++) {
			Association assoc = (Association)associations.get(i);
			long from_concept_gid = assoc.getFromConceptGid();
			long to_concept_gid = assoc.getToConceptGid();
			if (retiredConcepts.containsKey(new Long(from_concept_gid)) || retiredConcepts.containsKey(new Long(to_concept_gid))) {

				String assoc_gid = String.valueOf(assoc.getAssociationGid());

				String[] row = {String.valueOf(from_concept_gid), assoc_gid, String.valueOf(to_concept_gid)};
				writer.writeHTMLTableRow(row);
				if (retiredAssociations.containsKey(assoc_gid) == false)
					retiredAssociations.put(assoc_gid, assoc);
			}
		}
		writer.writeHTMLTableFooter();
		// The definition table appears only when details were requested, because only then are the
		// definition fields filled.
		if (associationDetails)
			printRetiredAssociations();
	}
	/**
	 * Rows come out in Hashtable enumeration order, not in the order they were found.
	 */
	private void printRetiredAssociations() throws Exception {
		writer.write("<p>Association Definitions :");
		String[] headers = {"GID", "ID", "Code", "Name", "Namespace ID", "Connects", "Purpose", "Inverse Name", "Current Archive Entry Id"};
		writer.writeHTMLTableHeader(headers);
		Enumeration en = retiredAssociations.elements();
		while (en.hasMoreElements()) {
			Association assoc = (Association)en.nextElement();
			long assoc_gid = assoc.getAssociationGid();
			int id = assoc.getId();
			String code = assoc.getCode();
			String name = assoc.getName();
			int namespace_id = assoc.getNamespaceId();
			String connects = assoc.getConnects();
			String purpose = assoc.getPurpose();
			String inverse_name = assoc.getInverseName();
			int cur_archive_entry_id = assoc.getCurArchiveEntryId();

			String[] row = {String.valueOf(assoc_gid), String.valueOf(id), code, name, String.valueOf(namespace_id), connects,
									purpose, inverse_name, String.valueOf(cur_archive_entry_id)};
			writer.writeHTMLTableRow(row);
		}
		writer.writeHTMLTableFooter();
	}

	/**
	 * Prints to the console only; nothing here goes into the HTML file.
	 */
	private void printConceptGids() {
		System.out.println(LS + "Concept GIDS:");
		for (int i = 0; i < conceptGids.size(); i++)
			System.out.println((Long)conceptGids.get(i));
	}

	/**
	 * Long.equals compares values, so two boxes of the same GID count once. ArrayList.contains
	 * scans the whole list, so the cost grows with the square of the number of distinct GIDs.
	 */
	private void getConceptGidsFromAssociations() {
		for (int i = 0; i < associations.size(); i++) {
			Long concept_gid = new Long(((Association)associations.get(i)).getFromConceptGid());
			if (conceptGids.contains(concept_gid) == false)
				conceptGids.add(concept_gid);
			Long to_concept_gid = new Long(((Association)associations.get(i)).getToConceptGid());
			if (conceptGids.contains(to_concept_gid) == false)
				conceptGids.add(to_concept_gid);
		}
	}

	/**
	 * Writes the HTML page header, so it must come before any other write to the report. It then
	 * queries the archive once per collected GID and records each match in retiredConcepts.
	 */
	private void getRetiredConcepts() throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Clearing the map means a second run on the same object starts from no retired concepts.
		retiredConcepts.clear();
		String[] headers = {"GID", "ID", "CODE", "Name", "Namespace ID", "Version In", "Version Out" };

		writer.writeHTMLHeader("Content Change Management Report");

		writer.write("<p>Following concepts were retired in version <b>" + version + "</b> in namespace <b>" + namespace + "</b>:");
		writer.writeHTMLTableHeader(headers);

		//4. for all concept[**] where =con.gid=**.gid & con.namespace_id = put.namespace_id & concept.version_out = put.version_id

		System.out.println("Executing " + GET_RETIRED_CONCEPT);

		try {
			for (int ii = 0; ii < conceptGids.size(); ii++) {
				// A fresh statement is prepared for each GID and closed at the end of its pass;
				// the finally block closes the last one again if a query throws partway through.
				stmt = conn.prepareStatement(GET_RETIRED_CONCEPT);
				stmt.setLong(1, ((Long)conceptGids.get(ii)).longValue());
				stmt.setLong(2, version_id);
				stmt.setInt(3, namespace_id);
				rs = stmt.executeQuery();
				if (rs != null) {
					int cnt = 0;
					while (rs.next()) {
						long gid = rs.getLong(1);
						int id = rs.getInt(2);
						String code = rs.getString(3);
						String name = rs.getString(4);
						int name_space_id = rs.getInt(5);
						String version_in = rs.getString(6);
						String version_out = rs.getString(7);
						// Other string cells are passed through unchanged, and HTMLWriter writes a
						// null one as the text "null".
						if (version_out == null)
							version_out = "";

						retiredConcepts.put(new Long(gid), name);

						String[] row = {String.valueOf(gid), String.valueOf(id), code, name, String.valueOf(name_space_id), version_in, version_out};
						writer.writeHTMLTableRow(row);

						cnt++;
						// Progress is printed every 1000 rows of a single GID's result, and the
						// total shown is the map size.
						if (cnt == 1000) {
							System.out.println("Reviewing concept # " + retiredConcepts.size());
							cnt = 0;
						}
					}
					rs.close();
				}
				stmt.close();
			}

		} finally {
			if (stmt != null)
				stmt.close();
		}

		// Close HTML Table
		writer.writeHTMLTableFooter();
		writer.writeHTMLFooter();
	}
}
