package com.eltelor.matchpack.test;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Stand-in for the typed-command menu base of the term matching engine's test tools (another
 * product that no registry serves): askChoice lists the display items, reads a number from
 * standard input and calls the public method of the same position in getTestItems, until 0 or
 * the end of input. Input is read a byte at a time, so no input meant for other readers of
 * System.in is taken in advance.
 */
public abstract class MenuTest {

	public abstract String[] getDisplayItems();

	public abstract String[] getTestItems();

	public void askChoice() {
		String[] items = getDisplayItems();
		while (true) {
			System.out.println();
			for (int i = 0; i < items.length; i++) System.out.println((i + 1) + ". " + items[i]);
			System.out.println("0. back");
			String line = getInput("choice");
			if (line == null || line.trim().equals("0") || line.trim().length() == 0) return;
			try {
				int n = Integer.parseInt(line.trim());
				Method m = getClass().getMethod(getTestItems()[n - 1], new Class[0]);
				m.invoke(this, new Object[0]);
			} catch (Exception e) {
				System.out.println("not done: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
	}

	/** @return the next line of standard input, or null at its end */
	public String getInput(String prompt) {
		System.out.print(prompt + ": ");
		StringBuffer sb = new StringBuffer();
		InputStream in = System.in;
		try {
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r') sb.append((char) c);
			}
			if (c == -1 && sb.length() == 0) return null;
		} catch (IOException e) {
			return null;
		}
		return sb.toString();
	}
}
