/*
 * Runs GidGenerator.main with standard input and output swapped for buffers, then looks for
 * expected lines in the printed text, including the usage text when an argument is missing.
 */
package com.eltelor.common.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job: GidGenerator run from the command line prints the GID of a namespace and object id.
 */
public class GidGeneratorMainTest
{
	private String run(String[] args)
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			// A single newline lets any read of standard input return at once instead of waiting
			// on the console.
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			System.setOut(new PrintStream(buf, true));
			GidGenerator.main(args);
		}
		finally
		{
			// These are restored in finally because System.in and System.out are shared by every
			// test in the JVM.
			System.setIn(in);
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void printsGidOfNamespaceAndObject()
	{
		String out = run(new String[] { "-gid", "15", "2345", "false" });
		assertTrue(out, out.contains("GID = 32212257065"));
	}

	@Test
	public void printsLimitsOfNamespace()
	{
		String out = run(new String[] { "-limits", "15", "false" });
		assertTrue(out, out.contains("Minimum GID value = 32212254720"));
		assertTrue(out, out.contains("Maximum GID value = 34359738367"));
	}

	@Test
	public void wrongArgumentsPrintUsage()
	{
		String out = run(new String[] { "-gid", "15" });
		assertTrue(out, out.contains("GidGenerator usage"));
	}
}
