package com.eltelor.dts.db;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Standard input as a user types it: each read returns at most one line, after a pause, so the
 * programs' fresh readers per prompt each get their own line. After the last line a read throws End,
 * which leaves the programs' menu loops (they end only through System.exit otherwise).
 */
public class TypedInput extends InputStream
{
	/** thrown when the typed lines are used up */
	public static class End extends Error
	{
	}

	private final byte[][] lines;
	private int line;
	private int pos;
	private long pause;

	public TypedInput(String[] lines, long pause)
	{
		this.pause = pause;
		this.lines = new byte[lines.length][];
		for (int i = 0; i < lines.length; i++)
			this.lines[i] = (lines[i] + "\n").getBytes();
	}

	public int read()
	{
		byte[] b = new byte[1];
		read(b, 0, 1);
		return b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len)
	{
		if (len == 0)
			return 0;
		if (line >= lines.length)
			throw new End();
		if (pos == 0 && pause > 0) {
			try {
				Thread.sleep(pause);
			}
			catch (InterruptedException e) {
			}
		}
		int n = Math.min(len, lines[line].length - pos);
		System.arraycopy(lines[line], pos, b, off, n);
		pos += n;
		if (pos == lines[line].length) {
			line++;
			pos = 0;
		}
		return n;
	}

	public int available()
	{
		return 0;
	}

	/**
	 * @param database path of the H2 database
	 * @return the answers to SQL.promptFullConnectionArgsMultiPlatform: user sa, no password,
	 *         host localhost, no port, the database, and the defaults of type oracle
	 */
	public static String[] connection(String database, String[] then)
	{
		String[] first = { "sa", "", "localhost", "", database, "", "", "" };
		String[] all = new String[first.length + then.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(then, 0, all, first.length, then.length);
		return all;
	}

	/**
	 * Runs the program with the typed lines as standard input until they are used up.
	 * @param pause milliseconds before each line
	 * @return what it printed
	 */
	public static String run(String[] typed, long pause, Runnable program)
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new TypedInput(typed, pause));
		System.setOut(new PrintStream(printed, true));
		try {
			program.run();
			throw new AssertionError("the program ended before reading all input");
		}
		catch (End e) {
			return printed.toString();
		}
		finally {
			System.setIn(in);
			System.setOut(out);
		}
	}
}
