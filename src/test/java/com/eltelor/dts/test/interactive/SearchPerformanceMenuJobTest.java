package com.eltelor.dts.test.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.dts.client.concept.SampleHierarchy;
import com.eltelor.dts.test.interactive.config.DTSMenuInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the five searches of the search-performance menu run on namespace 30 of SampleHierarchy
 * and print, per search, the type, the count found, the limit, the pattern, the namespace and
 * the time.
 */
public class SearchPerformanceMenuJobTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fiveSearchesReportCountsAndTimes() throws Exception {
		// each search asks for the namespace once
		String report = run("30\n30\n30\n30\n30\n", null);
		Matcher m = Pattern.compile("time for (.*):(\\d+):(\\d+):(.*):30: \\d+ms").matcher(report);
		int lines = 0;
		while (m.find())
			lines++;
		// 2 x 3 property, 3 x 3 role, 3 x 3 x 2 roles, 2 x 3 association, 3 x 3 synonym searches
		assertEquals(48, lines);
		assertTrue(report, report.indexOf("time for Concept Status:2:10:Curr*:30: ") >= 0);
		assertTrue(report, report.indexOf("time for Finding site (attribute):1:50:skin structure (body structure):30: ") >= 0);
		assertTrue(report, report.indexOf("time for Specimen source topography (attribute):1:10:s*:30: ") >= 0);
		assertTrue(report, report.indexOf("time for Access (attribute):1:250:Sur*:30: ") >= 0);
		assertTrue(report, report.indexOf("time for Synonym:1:10:arth*:30: ") >= 0);
	}

	@Test
	public void nameSearchRunsWithTheLimitEntered() throws Exception {
		// name, namespace, limit
		String report = run("Skin*\n30\n10\n", new String[] {"findConceptsWithNameMatching"});
		assertTrue(report, report.indexOf("Skin rash (disorder)") >= 0);
		assertTrue(report, report.indexOf("time for search: ") >= 0);
	}

	/** Runs the menu's items (all of them where items is null) on the input given; returns what they print. */
	private static String run(String input, String[] items) throws Exception {
		SampleHierarchy.create(tmp.getRoot());
		ServerConnection sc = SampleHierarchy.jdbcConnection();
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			DTSMenuTest.di = new DTSMenuInput(sc);
			SearchPerformanceMenuTest menu = new SearchPerformanceMenuTest(sc);
			System.setOut(new PrintStream(printed, true));
			if (items == null)
				items = menu.getTestItems();
			for (int i = 0; i < items.length; i++)
				SearchPerformanceMenuTest.class.getMethod(items[i], new Class[0]).invoke(menu, new Object[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
			sc.close();
		}
		return printed.toString();
	}
}
