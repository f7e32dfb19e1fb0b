package com.eltelor.dts.test.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltelor.apelonserver.client.ServerConnection;
import com.eltelor.apelonserver.client.ServerConnectionSocket;
import com.eltelor.dts.client.classifier.ClassifyDatabase;
import com.eltelor.dts.client.classifier.ClassifyDetailsQuery;
import com.eltelor.dts.client.concept.ConceptAttributeSetDescriptor;
import com.eltelor.dts.client.concept.ConceptChild;
import com.eltelor.dts.client.concept.ConceptParent;
import com.eltelor.dts.client.concept.NavQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job: the front menu, started as its own program, connects to the server by host and port and
 * classifies the sample namespace ("Classify", then "classify by namespace" and its id); the
 * inferred hierarchy is then seen through navigation, and the classify details say it is done.
 */
public class FrontMenuClassifyJobTest {
	private static final ConceptAttributeSetDescriptor NONE = ConceptAttributeSetDescriptor.NO_ATTRIBUTES;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void classifyThroughTheFrontMenu() throws Exception {
		ClassifyDatabase db = new ClassifyDatabase(tmp.getRoot());
		int port = db.start(false);
		try {
			ServerConnection sc = db.jdbc();
			int ns = db.sampleNamespace(sc);
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			Process p = new ProcessBuilder(new String[] {java, "-cp", System.getProperty("java.class.path"),
				FrontMenuTest.class.getName()}).redirectErrorStream(true).start();
			OutputStream typed = p.getOutputStream();
			typed.write(("127.0.0.1\n" + port + "\n1\n1\n" + ns + "\n0\n0\n").getBytes());
			typed.close();
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				printed.write(b, 0, n);
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			String text = printed.toString();
			assertTrue(text, text.indexOf("1 Classify") > 0 && text.indexOf("1 classify by namespace") > 0);
			assertTrue(text, text.indexOf("failed") < 0);

			// navigation: Heart part now lies under Organ part, and Heart wall under Heart part
			NavQuery nav = NavQuery.createInstance(new ServerConnectionSocket("127.0.0.1", port));
			ConceptChild[] children = nav.getNavChildContext(db.find(sc, "Heart part", ns), NONE).getChildren();
			assertEquals(1, children.length);
			assertEquals("Heart wall", children[0].getName());
			ConceptParent[] parents = nav.getNavParentContext(db.find(sc, "Heart part", ns), NONE).getParents();
			assertEquals(1, parents.length);
			assertEquals("Organ part", parents[0].getName());
			assertFalse(ClassifyDetailsQuery.createInstance(sc).getClassifyDetail(ns).isClassifyRequired());
			sc.close();
		} finally {
			db.stop();
		}
	}
}
