/*
 * Runs AddLocalNspInfo's main with the config.file system property pointing at a properties file,
 * and checks what it prints. One test writes a file that names the sample namespace, three subset
 * concepts (one of which does not exist) and a new local namespace. The other test points at a
 * file that does not exist.
 */
package com.eltelor.dts.test.subs;

import static org.junit.Assert.assertTrue;

import com.eltelor.dts.client.concept.SampleHierarchy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: AddLocalNspInfo, from its main with the properties file that config.file names, builds a
 * subset of SampleHierarchy's namespace, exports it to a new local namespace and adds local
 * properties and synonyms there; without the file it stops with the file's message.
 */
public class AddLocalNspInfoJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets the property and redirects output only for this call; both are undone even when main
	 * throws.
	 */
	private static String run(String configFile) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setProperty("config.file", configFile);
		System.setOut(new PrintStream(printed, true));
		try {
			AddLocalNspInfo.main(new String[0]);
		} finally {
			System.setOut(out);
			// Cleared so that later tests do not pick up this file.
			System.clearProperty("config.file");
		}
		return printed.toString();
	}

	@Test
	public void exportsSubsetToLocalNamespaceWithPropertiesAndSynonyms() throws Exception {
		SampleHierarchy.create(tmp.getRoot());
		File props = new File(tmp.getRoot(), "local.properties");
		FileWriter w = new FileWriter(props);
		// The third subset concept is absent on purpose; the first check below expects it to be
		// reported as not found.
		w.write("type=oracle\nuser=sa\npass=\ndatabaseName=" + new File(tmp.getRoot(), "dts").getPath()
			+ "\nsubsNspName=Sample\nsubsConName1=Clinical finding\nsubsConName2=Body structure\n"
			+ "subsConName3=No such concept\nlocalNspName=Local\nlocalNspId=40000\nlocalNspCode=L1\n"
			+ "localAuthId=40\nlocalAuthDesc=Local authority\n");
		w.close();
		String text = run(props.getPath());
		assertTrue(text, text.indexOf("!!!! Concept No such concept not found in namespace [Sample].") > 0);
		assertTrue(text, text.indexOf("Subset [Tutuorial Test Subset] contains following [6] concepts:") > 0);
		assertTrue(text, text.indexOf("Namespace 'Local' added successfully.") > 0);
		// The local namespace holds as many concepts as the subset, six.
		assertTrue(text, text.indexOf("Total concepts in namespace [Local] = 6") > 0);
		assertTrue(text, text.indexOf("Adding local property to concept [Body structure]...... added successfully.") > 0);
		assertTrue(text, text.indexOf("Synonymous term [My local term on Clinical finding] successfully added to [Clinical finding].") > 0);
	}

	@Test
	public void missingPropertiesFileStopsWithItsMessage() throws Exception {
		String missing = new File(tmp.getRoot(), "missing.properties").getPath();
		String text = run(missing);
		// endsWith means the failure message must be the last thing printed, so main prints
		// nothing after it.
		assertTrue(text, text.endsWith("Problem building local content! " + missing
			+ " (No such file or directory)\n"));
	}
}
