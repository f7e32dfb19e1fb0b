/*
 * Runs the content manager's publish, import and delete actions, the configuration generator and
 * reader, the change reporter and the classifier, all against H2 databases in one class-wide
 * temporary folder. master runs once and builds the shared state in the static fields. It makes a
 * master namespace through the client API, publishes v1 into the data folder and generates the
 * full configuration. It then adds Lung, stages a v2 version in a STAGE schema, generates the diff
 * configuration and publishes it too. Each import test makes its own target with newTarget, while
 * the master and the data files stay shared. A test that changes a data file therefore puts it
 * back, and done clears the system property that newTarget sets.
 */
package com.eltelor.dts.db.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.server.ServerTest;
import com.eltelor.common.sql.SQL;
import com.eltelor.common.util.GidGenerator;
import com.eltelor.dts.client.association.AssociationQuery;
import com.eltelor.dts.client.association.AssociationType;
import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.ItemsConnected;
import com.eltelor.dts.client.association.Purpose;
import com.eltelor.dts.client.classifier.ClassifyQuery;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptDatabase;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.concept.DTSConceptQuery;
import com.eltelor.dts.client.concept.OntylogClassQuery;
import com.eltelor.dts.client.concept.OntylogConcept;
import com.eltelor.dts.client.concept.OntylogConceptQuery;
import com.eltelor.dts.client.concept.ThesaurusConceptQuery;
import com.eltelor.dts.client.namespace.NamespaceType;
import com.eltelor.dts.client.term.Term;
import com.eltelor.dts.client.term.TermAttributeSetDescriptor;
import com.eltelor.dts.client.term.TermQuery;
import com.eltelor.dts.db.admin.data.ContentChangeReporter;
import com.eltelor.dts.db.admin.data.handler.TablePublisher;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of the content tools: a namespace made through the client API on a master database is
 * published to a data folder, its import configuration generated and read, imported into a
 * new target database (also after an import that stopped), deleted from it again, and the
 * change report of a version that retires a concept written; a loaded parent is classified as
 * stated. A concept added after that is published as the diff of version v2 (named in a staging
 * schema) and imported after it.
 */
public class DbContentMgrTest
{
	/**
	 * A class rule, so master and every test share one folder, which holds the master, the data
	 * files and all targets.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Server classes with their service ids, handed to ServerTest.jdbc to answer client queries on
	 * a database named by a connection file.
	 */
	private static final String[] SERVERS = {
		"com.eltelor.dts.server.NamespaceServer DTS:011",
		"com.eltelor.dts.server.TermServer DTS:012",
		"com.eltelor.dts.server.AssociationServer DTS:010",
		"com.eltelor.dts.server.DTSConceptServer DTS:014",
		"com.eltelor.dts.server.ThesaurusConceptServer DTS:009",
		"com.eltelor.dts.server.PropertyTypeServer DTS:013"};

	/**
	 * masterFile names the master's connection configuration. It and the fields below are set only
	 * in master and are read by the tests.
	 */
	private static String masterFile;
	/**
	 * The namespace name built from ns; the configurations, the reader checks and the error
	 * messages all use it.
	 */
	private static String namespace;
	private static int ns;
	/**
	 * Kept from the master so that ids and codes can be compared after an import.
	 */
	private static DTSConcept heart;
	private static Term cardiac;
	/**
	 * data is the folder every publish writes to and every import reads from. full and diff are
	 * the generated import configurations.
	 */
	private static File data;
	private static File full;
	private static File diff;

	@BeforeClass
	public static void master() throws Exception
	{
		File dir = tmp.newFolder("master");
		// start serves the master from this folder until stop. Its target-connection.xml is then
		// used for direct JDBC and for the content tools.
		ConceptDatabase.start(dir);
		masterFile = new File(dir, "target-connection.xml").getPath();
		ServerConnection sc = ConceptDatabase.jdbc();
		ns = ConceptDatabase.newNamespace(sc, NamespaceType.THESAURUS);
		namespace = "Concepts " + ns;
		ThesaurusConceptQuery concepts = ThesaurusConceptQuery.createInstance(sc);
		heart = concepts.addConcept(new DTSConcept("Heart", ns));
		DTSConcept organ = concepts.addConcept(new DTSConcept("Organ", ns));
		AssociationQuery associations = AssociationQuery.createInstance(sc);
		AssociationType partOf = associations.addAssociationType(
			new AssociationType("part of", ns, ItemsConnected.CONCEPTS, Purpose.ARBITRARY, "has part"));
		associations.addConceptAssociation(new ConceptAssociation(heart, partOf, organ));
		// the master's hierarchy: Heart under Organ
		Connection c = connect(masterFile);
		// Both concept ids are turned into gids of namespace ns with GidGenerator before they are
		// inserted.
		c.createStatement().execute("INSERT INTO DTS_DIRECT_SUPS (concept_gid, superconcept_gid, namespace_id) VALUES ("
			+ GidGenerator.getGID(ns, heart.getId()) + ", " + GidGenerator.getGID(ns, organ.getId()) + ", " + ns + ")");
		c.close();
		cardiac = TermQuery.createInstance(sc).addTerm(new Term("cardiac", ns));
		// The client-side servers are stopped before DbContentMgr opens the master through the
		// connection file.
		ConceptDatabase.stop();

		data = tmp.newFolder("data");
		// The publish configuration names version v1, number 1;
		// publishWritesTheNamespaceAndItsVersion finds that version on the master.
		File publish = config("publish.xml", "v1", "1");
		run(masterFile, DbContentMgr.PUBLISH, publish.getPath());
		// Generated after the publish and with an empty staging schema;
		// generatedConfigurationsAreRead expects it to name v1.
		full = generate("full", "");

		// Lung is added only after the full publish and the full configuration, so only the diff
		// carries it.
		ThesaurusConceptQuery.createInstance(ServerTest.jdbc(masterFile, SERVERS))
			.addConcept(new DTSConcept("Lung", ns));
		Connection conn = connect(masterFile);
		try {
			conn.createStatement().execute("CREATE SCHEMA STAGE");
			// STAGE holds a copy of DTS_VERSION plus a v2 row with id 2. Only STAGE gets that row,
			// so the master's own versions stay as they were.
			conn.createStatement().execute("CREATE TABLE STAGE.DTS_VERSION AS SELECT * FROM DTS_VERSION");
			conn.createStatement().execute("INSERT INTO STAGE.DTS_VERSION (gid, id, name, namespace_id)"
				+ " VALUES (7, 2, 'v2', " + ns + ")");
		} finally {
			conn.close();
		}
		// Generated against STAGE, so it names v2 as new and v1 as current; it is then published
		// into the same data folder.
		diff = generate("diff", "STAGE");
		run(masterFile, DbContentMgr.PUBLISH, diff.getPath());
	}

	@AfterClass
	public static void done() throws Exception
	{
		// useDatabase sets connection.config.file for each target, so clearing it keeps the last
		// target from reaching later test classes.
		System.clearProperty("connection.config.file");
	}

	/** job: publish writes a data file for each table, the version made on the master */
	@Test
	public void publishWritesTheNamespaceAndItsVersion() throws Exception
	{
		assertTrue(new File(data, "DTS_CONCEPT_ARCHIVE.full").isFile());
		// Three lines: a header line, as the hand-made file in stoppedImportResumes shows, plus
		// Heart and Organ. Lung came after the full publish.
		assertEquals(3, lines(new File(data, "DTS_CONCEPT_ARCHIVE.full")));
		Connection conn = connect(masterFile);
		try {
			// No concept of the namespace still has a null cur_archive_iid, so publish archived
			// every row it wrote.
			ResultSet rs = conn.createStatement().executeQuery(
				"SELECT count(*) FROM DTS_CONCEPT WHERE cur_archive_iid IS NULL AND namespace_id = " + ns);
			rs.next();
			assertEquals(0, rs.getInt(1));
			rs = conn.createStatement().executeQuery("SELECT id FROM DTS_VERSION WHERE name = 'v1'");
			rs.next();
			assertEquals(1, rs.getInt(1));
		} finally {
			conn.close();
		}
	}

	/**
	 * job: the configuration generator writes a full and a diff import configuration (the
	 * diff one against the versions of a staging schema) that the reader reports
	 */
	@Test
	public void generatedConfigurationsAreRead() throws Exception
	{
		ConfigFileReader reader = new ConfigFileReader(full.getPath());
		assertEquals("full", reader.getContentType());
		assertEquals("v1", reader.getNewVersion());
		// The version number comes back as the string "1", not as a number.
		assertEquals("1", reader.getVersionNumber());
		assertEquals(namespace, reader.getNamespaceName());

		reader = new ConfigFileReader(diff.getPath());
		assertEquals("diff", reader.getContentType());
		assertEquals("v2", reader.getNewVersion());
		assertEquals("2", reader.getVersionNumber());
		assertEquals("v1", reader.getCurrentVersion());
		assertEquals(namespace, reader.getNamespaceName());
	}

	/** job: import into a new target, which then answers the concept and term queries as the master */
	@Test
	public void importAnswersAsMaster() throws Exception
	{
		// A target in its own subfolder, so imports here cannot affect other tests.
		String target = newTarget("target");
		run(target, DbContentMgr.IMPORT, full.getPath());

		// Heart's id and code and cardiac's id must match what the master gave them.
		ServerConnection sc = ServerTest.jdbc(target, SERVERS);
		DTSConcept found = DTSConceptQuery.createInstance(sc).findConceptByName("Heart", ns,
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		assertEquals(heart.getId(), found.getId());
		assertEquals(heart.getCode(), found.getCode());
		assertEquals(cardiac.getId(), TermQuery.createInstance(sc).findTermsByName("cardiac", ns,
			TermAttributeSetDescriptor.NO_ATTRIBUTES)[0].getId());

		// the namespace is in the target now: a second full import of it is refused
		try {
			run(target, DbContentMgr.IMPORT, full.getPath());
			fail("the namespace is there");
		} catch (IllegalArgumentException e) {
			assertEquals("[" + namespace + "] already exists in target database.", e.getMessage());
		}
	}

	/**
	 * job: an import with its pre- and post-processes (each writes a marker file), indexes
	 * dropped and made again and the post load analysis answers as the master
	 */
	@Test
	public void importWithProcessesAndConstraintsAnswersAsMaster() throws Exception
	{
		String target = newTarget("processes");
		File pre = new File(tmp.getRoot(), "pre.txt");
		File post = new File(tmp.getRoot(), "post.txt");
		FileWriter w = new FileWriter(pre);
		w.write("# before the load\nname=Pre;cmd=touch pre.marker\n");
		w.close();
		w = new FileWriter(post);
		w.write("name=Post;cmd=touch post.marker\n");
		w.close();
		// Options are set by hand here to turn on constraints, post analysis and the two process
		// files, which run leaves unset.
		DbContentMgrOptions options = new DbContentMgrOptions(connect(target));
		options.setActionType(DbContentMgr.IMPORT);
		options.setConfigFileName(full.getPath());
		options.setDataFolder(data.getPath());
		options.setConstraints("yes");
		options.setPostAnalyzeProcess("yes");
		options.setPreProcessFileName(pre.getPath());
		options.setPostProcessFileName(post.getPath());
		// With this set, the manager closes the connection itself, as isClosed shows below; run
		// instead closes it in finally.
		options.setCloseConnAfter(true);
		new DbContentMgr(options).run();
		assertTrue(options.getConn().isClosed());
		// The marker files appear in the data folder, so both commands ran with the data folder as
		// their working directory.
		assertTrue(new File(data, "pre.marker").isFile());
		assertTrue(new File(data, "post.marker").isFile());
		// the indexes dropped for the load are there again
		assertEquals(1, count(target, "SELECT count(*) FROM information_schema.indexes WHERE index_name = 'DTS_CON_ARCH_ID_IDX'"));
		assertEquals(heart.getId(), DTSConceptQuery.createInstance(ServerTest.jdbc(target, SERVERS))
			.findConceptByName("Heart", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES).getId());
	}

	/** job: a process that writes much to its standard output ends */
	@Test(timeout = 20000)
	public void processWithMuchOutputEnds() throws Exception
	{
		// head writes a million bytes to standard output. The call must return exit status 0
		// within the 20-second timeout, which can only happen if that output is read while the
		// process runs.
		assertEquals(0, ProcessManager.invoke("head -c 1000000 /dev/zero", null, data.getPath()));
	}

	/**
	 * job: publish of an archived table whose row holds a date and a name with an apostrophe
	 * archives the row and writes the values as they are
	 */
	@Test
	public void publishKeepsDatesAndApostrophes() throws Exception
	{
		Connection conn = connect(masterFile);
		try {
			// Tables made for this test alone: the archive has the base columns plus ARCHIVE_IID,
			// VERSION_IN and VERSION_OUT.
			conn.createStatement().execute("CREATE TABLE PUB_BASE (ID NUMBER(10), NAME VARCHAR2(50), MADE DATE, CUR_ARCHIVE_IID NUMBER(19))");
			conn.createStatement().execute("CREATE TABLE PUB_ARCHIVE (ID NUMBER(10), NAME VARCHAR2(50), MADE DATE,"
				+ " ARCHIVE_IID NUMBER(19), VERSION_IN NUMBER(19), VERSION_OUT NUMBER(19))");
			// The doubled quote is SQL escaping, so the stored name is Crohn's. The null
			// cur_archive_iid lets the row pass the publish query's filter.
			conn.createStatement().execute("INSERT INTO PUB_BASE VALUES (1, 'Crohn''s', TIMESTAMP '2024-01-02 10:11:12', NULL)");
			StringWriter out = new StringWriter();
			TablePublisher publisher = new TablePublisher();
			publisher.setWriter(out);
			// 5 and 6 become VERSION_IN and VERSION_OUT of the written line. The archive id 7
			// comes from the overridden identifier method.
			publisher.publishTable(conn, "PUB_ARCHIVE", "PUB_BASE", "SELECT ID, NAME, MADE FROM PUB_BASE WHERE cur_archive_iid IS NULL",
				5, 6, TablePublisher.FULL_CONTENT, new DTSBaseTable() {
					public long getGlobalUniqueInstanceIdentifier(int namespaceId, String tableName) {
						return 7;
					}
				}, ns);
			// Tab-separated: archive id 7, versions 5 and 6, then ID, NAME and MADE as read. The
			// apostrophe is written unescaped, and the timestamp keeps its .0 fraction.
			assertTrue(out.toString(), out.toString().contains("7\t5\t6\t1\tCrohn's\t2024-01-02 10:11:12.0"));
			// count reads through a separate connection that the base row now carries archive id
			// 7.
			assertEquals(1, count(masterFile, "SELECT count(*) FROM PUB_BASE WHERE cur_archive_iid = 7"));
		} finally {
			conn.close();
		}
	}

	/**
	 * job: a loaded concept's parent is its stated defining concept, and it stays under that
	 * parent when its namespace is classified
	 */
	@Test
	public void loadedParentIsStatedAndKeptByClassification() throws Exception
	{
		String target = newTarget("classify");
		run(target, DbContentMgr.IMPORT, full.getPath());
		// ontylog adds the Ontylog, subconcept and classify servers; ClassifyServer also gets a
		// new temporary file as an argument.
		ServerConnection sc = ontylog(target);
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		OntylogConcept found = (OntylogConcept) query.findConceptByName("Heart", ns, ConceptAttributeSetDescriptor.ALL_ATTRIBUTES);
		// Right after import, Heart's stated defining concept is Organ, the parent inserted into
		// DTS_DIRECT_SUPS in master.
		assertEquals("Organ", found.getFetchedDefiningConcepts()[0].getName());
		assertTrue(ClassifyQuery.createInstance(sc).classify(ns));
		OntylogConcept organ = (OntylogConcept) query.findConceptByName("Organ", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		// After classification, Heart is still the first subconcept of Organ.
		assertEquals("Heart", OntylogClassQuery.createInstance(sc).getSubConcepts(organ,
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES)[0].getName());
	}

	/**
	 * rule: a delete run that retires a loaded hierarchy row takes its pair out of the stated
	 * definition, so classification does not bring it back; a pair that no load brought stays
	 */
	@Test
	public void deleteTakesRetiredLoadedParentOutOfTheDefinition() throws Exception
	{
		String target = newTarget("retire");
		run(target, DbContentMgr.IMPORT, full.getPath());
		long heartGid = GidGenerator.getGID(ns, heart.getId());
		Connection conn = connect(target);
		// Adds the reversed pair, Organ with Heart as superconcept, straight into
		// DTS_DEFINING_CONCEPT. No load brought it, so the delete must leave it.
		conn.createStatement().execute("INSERT INTO DTS_DEFINING_CONCEPT (concept_gid, superconcept_gid, namespace_id)"
			+ " SELECT superconcept_gid, concept_gid, namespace_id FROM DTS_DIRECT_SUPS WHERE concept_gid = " + heartGid);
		conn.close();
		// a delete data set that holds only Heart's hierarchy row
		File retire = tmp.newFolder("retire-data");
		File[] files = data.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Only .full files are copied. DTS_DIRECT_SUPS_ARCHIVE is kept whole, and every other
			// file keeps just its first line.
			if (files[i].getName().endsWith(".full")) {
				java.util.List lines = java.nio.file.Files.readAllLines(files[i].toPath());
				java.nio.file.Files.write(new File(retire, files[i].getName()).toPath(),
					files[i].getName().startsWith("DTS_DIRECT_SUPS_ARCHIVE.") ? lines : lines.subList(0, 1));
			}
		}
		// The four-argument run points the delete at retire-data instead of the shared data
		// folder; retire.xml names v2, number 2.
		run(target, DbContentMgr.DELETE, config("retire.xml", "v2", "2").getPath(), retire);

		ServerConnection sc = ontylog(target);
		OntylogConceptQuery query = OntylogConceptQuery.createInstance(sc);
		assertEquals(0, ((OntylogConcept) query.findConceptByName("Heart", ns,
			ConceptAttributeSetDescriptor.ALL_ATTRIBUTES)).getFetchedDefiningConcepts().length);
		// The hand-added pair with Heart as superconcept is still there.
		assertEquals(1, count(target, "SELECT count(*) FROM DTS_DEFINING_CONCEPT WHERE superconcept_gid = " + heartGid));
		assertTrue(ClassifyQuery.createInstance(sc).classify(ns));
		OntylogConcept organ = (OntylogConcept) query.findConceptByName("Organ", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES);
		// Organ has no subconcept after classifying, so the retired Heart-Organ pair was not
		// brought back.
		assertEquals(0, OntylogClassQuery.createInstance(sc).getSubConcepts(organ,
			ConceptAttributeSetDescriptor.NO_ATTRIBUTES).length);
	}

	/** job: delete takes the imported content out of the target again (retired in version v2) */
	@Test
	public void deleteRetiresTheContent() throws Exception
	{
		String target = newTarget("delete");
		run(target, DbContentMgr.IMPORT, full.getPath());
		// delete.xml is written by config with version v2, number 2, the version the content is
		// retired into.
		run(target, DbContentMgr.DELETE, config("delete.xml", "v2", "2").getPath());
		assertNull(DTSConceptQuery.createInstance(ServerTest.jdbc(target, SERVERS))
			.findConceptByName("Heart", ns, ConceptAttributeSetDescriptor.NO_ATTRIBUTES));
		// Two archive rows end with version_out v2, one each for Heart and Organ.
		assertEquals(2, count(target, "SELECT count(*) FROM DTS_CONCEPT_ARCHIVE a, DTS_VERSION v"
			+ " WHERE a.version_out = v.gid AND v.name = 'v2'"));
	}

	/** job: the change report of a version v2 that retires Heart names Heart */
	@Test
	public void changeReportNamesTheRetiredConcept() throws Exception
	{
		String target = newTarget("report");
		run(target, DbContentMgr.IMPORT, full.getPath());
		// Shifts ns 31 bits up and ORs in 1000 as the low part; ns 1, for example, gives
		// 2147484648.
		long v2 = ((long) ns << 31) | 1000;
		Connection conn = connect(target);
		try {
			PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO DTS_VERSION (gid, id, name, namespace_id) VALUES (?, 2, 'v2', ?)");
			ps.setLong(1, v2);
			ps.setInt(2, ns);
			ps.executeUpdate();
			ps = conn.prepareStatement("UPDATE DTS_CONCEPT_ARCHIVE SET version_out = ? WHERE name = 'Heart'");
			ps.setLong(1, v2);
			// Retiring Heart's archive row in v2 by hand gives the reporter exactly one change;
			// one row must be updated.
			assertEquals(1, ps.executeUpdate());
			new ContentChangeReporter(conn, namespace, "v2", namespace, false).run();
		} finally {
			conn.close();
		}
		// new File(".").getAbsoluteFile() ends in ".", so its parent is the working directory
		// itself. The report is found there by name, read as UTF-8 and deleted.
		File[] files = new File(".").getAbsoluteFile().getParentFile().listFiles();
		String report = null;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().startsWith(namespace + "-vv2-" + namespace) && files[i].getName().endsWith(".html")) {
				report = new String(java.nio.file.Files.readAllBytes(files[i].toPath()), "UTF-8");
				assertTrue(files[i].delete());
			}
		}
		assertTrue(report, report.indexOf("retired in version <b>v2</b> in namespace <b>" + namespace + "</b>") > 0);
		assertTrue(report, report.indexOf("Heart") > 0);
	}

	/** job: an import that stopped in a table goes on from there when run again */
	@Test
	public void stoppedImportResumes() throws Exception
	{
		String target = newTarget("resume");
		File terms = new File(data, "DTS_TERM_ARCHIVE.full");
		File saved = new File(data, "terms.saved");
		// The real terms file is moved aside while the broken one stands in. finally puts it back
		// even if the import does not stop, because the other tests read the same data folder.
		assertTrue(terms.renameTo(saved));
		FileWriter broken = new FileWriter(terms);
		// A header of COLUMN[type] fields separated by tabs, then one row whose ARCHIVE_IID cannot
		// be read as a number.
		broken.write("ARCHIVE_IID[number]\tVERSION_IN[number]\n");
		broken.write("not-a-number\t1\n");
		broken.close();
		try {
			run(target, DbContentMgr.IMPORT, full.getPath());
			fail("a broken data file stops the import");
		} catch (NumberFormatException e) {
			// stopped in DTS_TERM_ARCHIVE, the tables before it are loaded
		} finally {
			assertTrue(terms.delete());
			assertTrue(saved.renameTo(terms));
		}
		// The stop leaves one DTS_IMPORT_STATUS row for DTS_TERM_ARCHIVE.
		assertEquals(1, count(target, "SELECT count(*) FROM DTS_IMPORT_STATUS WHERE table_name = 'DTS_TERM_ARCHIVE'"));
		run(target, DbContentMgr.IMPORT, full.getPath());
		// The second run clears the status table and loads both concepts and the one term,
		// cardiac.
		assertEquals(0, count(target, "SELECT count(*) FROM DTS_IMPORT_STATUS"));
		assertEquals(2, count(target, "SELECT count(*) FROM DTS_CONCEPT"));
		assertEquals(1, count(target, "SELECT count(*) FROM DTS_TERM"));
	}

	/** job: the diff of v2 imported after v1 adds the new concept (once) and version v2 */
	@Test
	public void diffImportAddsTheNewRows() throws Exception
	{
		String target = newTarget("diff");
		run(target, DbContentMgr.IMPORT, full.getPath());
		run(target, DbContentMgr.IMPORT, diff.getPath());
		// Three concepts: Heart and Organ from the full import and Lung from the diff.
		assertEquals(3, count(target, "SELECT count(*) FROM DTS_CONCEPT"));
		// Lung's archive row entered in v2, and only once.
		assertEquals(1, count(target, "SELECT count(*) FROM DTS_CONCEPT_ARCHIVE a, DTS_VERSION v"
			+ " WHERE a.version_in = v.gid AND v.name = 'v2' AND a.name = 'Lung'"));
		assertEquals(3, count(target, "SELECT count(*) FROM DTS_VERSION WHERE namespace_id = " + ns));
	}

	/** error: a configuration naming a namespace that is not there */
	@Test
	public void unknownNamespaceFails() throws Exception
	{
		File bad = new File(tmp.getRoot(), "unknown.xml");
		// Uses write directly, so the configuration names Nowhere instead of the master's
		// namespace.
		write(bad, "Nowhere", "v1", "1");
		try {
			run(masterFile, DbContentMgr.PUBLISH, bad.getPath());
			fail("no such namespace");
		} catch (IllegalArgumentException e) {
			assertEquals("Namespace [Nowhere] does not exist", e.getMessage());
		}
	}

	/**
	 * Writes an import configuration for ns from the master into a new temporary file. type is
	 * full or diff, and stagingUser is the schema whose versions it reads (empty for full).
	 * dispose runs after writing, and the connection is closed in finally.
	 */
	private static File generate(String type, String stagingUser) throws Exception
	{
		Connection conn = connect(masterFile);
		try {
			ConfigFileGenerator generator = new ConfigFileGenerator(conn, ns, type, stagingUser, namespace, new String[0]);
			File f = tmp.newFile();
			FileWriter w = new FileWriter(f);
			generator.writeContentConfigFile(w, null);
			w.close();
			generator.dispose();
			return f;
		} finally {
			conn.close();
		}
	}

	private static void run(String connectionFile, String action, String config) throws Exception
	{
		run(connectionFile, action, config, data);
	}

	/**
	 * Runs one action on a fresh connection from the connection file, then closes that connection
	 * even when the action throws, as a failed import does.
	 */
	private static void run(String connectionFile, String action, String config, File dataFolder) throws Exception
	{
		DbContentMgrOptions options = new DbContentMgrOptions(connect(connectionFile));
		options.setActionType(action);
		options.setConfigFileName(config);
		options.setDataFolder(dataFolder.getPath());
		try {
			new DbContentMgr(options).run();
		} finally {
			options.getConn().close();
		}
	}

	private static File config(String name, String version, String number) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		write(f, namespace, version, number);
		return f;
	}

	/**
	 * Always writes contentType full and versionOut NOT_RETIRED, with the given namespace marked
	 * add. Publish, delete and the unknown-namespace case all use it.
	 */
	private static void write(File f, String nsName, String version, String number) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\"?>\n<!DOCTYPE DBConfig SYSTEM \"http://eltelor.com/dtd/util/db/dbconfig.dtd\">\n"
			+ "<DBConfig><property name=\"contentType\" value=\"full\"/>"
			+ "<property name=\"newVersionIn\" value=\"" + version + "\"/>"
			+ "<property name=\"versionNumber\" value=\"" + number + "\"/>"
			+ "<property name=\"versionOut\" value=\"NOT_RETIRED\"/>"
			+ "<namespace name=\"" + nsName + "\"><property name=\"add\" value=\"true\"/></namespace></DBConfig>\n");
		w.close();
	}

	private static ServerConnection ontylog(String target) throws Exception
	{
		return ServerTest.jdbc(target, new String[] {
			"com.eltelor.dts.server.OntylogConceptServer DTS:015", "com.eltelor.dts.server.SubConceptServer DTS:005",
			"com.eltelor.dts.server.ClassifyServer DTS:016 " + tmp.newFile().getPath()});
	}

	/**
	 * Makes a new subfolder and points connection.config.file at its database through useDatabase.
	 * It creates the schema there and returns the connection file path.
	 */
	private static String newTarget(String name) throws Exception
	{
		File dir = tmp.newFolder(name);
		String file = CreateDatabaseTest.useDatabase(dir);
		DTSDbCreate.main(new String[0]);
		return file;
	}

	/**
	 * Opens a connection from the target entry of the connection configuration file.
	 */
	private static Connection connect(String connectionFile) throws Exception
	{
		return SQL.getConnection(CreateDatabaseTest.params(connectionFile));
	}

	/**
	 * Opens and closes its own connection for each query, and reads the first column of the first
	 * row as an int.
	 */
	private static int count(String connectionFile, String sql) throws Exception
	{
		Connection conn = connect(connectionFile);
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	/**
	 * Counts lines with readLine, so a last line with no newline still counts.
	 */
	private static int lines(File f) throws Exception
	{
		java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader(f));
		int n = 0;
		while (r.readLine() != null)
			n++;
		r.close();
		return n;
	}
}
