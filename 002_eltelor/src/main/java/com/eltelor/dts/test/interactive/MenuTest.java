package com.eltelor.dts.test.interactive;

import com.eltelor.common.log4j.LogConfigLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

/**
 * Base of the typed-command menus. A menu lists its display items numbered from 1; the number
 * typed calls the public no-argument method named at the same position in its test items.
 * 0 (or the end of input) leaves the menu. All menus read the console through one reader.
 */
public abstract class MenuTest {

    private static BufferedReader in;

    private static InputStream inSource;

    /**
     * @return the labels shown, one per entry
     */
    public abstract String[] getDisplayItems();

    /**
     * @return the method names called, in the order of getDisplayItems
     */
    public abstract String[] getTestItems();

    protected abstract void init();

    /**
     * Loads the log configuration MenuTestLog.xml (working directory first, else the one that
     * ships beside this class).
     */
    protected void parseConfig() {
        new LogConfigLoader("MenuTestLog.xml", MenuTest.class).loadDefault();
    }

    /**
     * Prints msg and reads one line.
     *
     * @return the line, or null for an empty line or the end of input
     */
    protected String getInput(String msg) throws IOException {
        System.out.println(msg);
        String input = getReader().readLine();
        if (input == null || input.length() == 0) {
            return null;
        }
        return input;
    }

    /**
     * Shows the menu and runs the chosen entries until 0 or the end of input. An exception of
     * an entry is printed with its cause, and the menu is shown again.
     */
    public void askChoice() {
        String[] items = getDisplayItems();
        String[] tests = getTestItems();
        while (true) {
            System.out.println();
            for (int i = 0; i < items.length; i++) {
                System.out.println((i + 1) + " " + items[i]);
            }
            System.out.println("0 back");
            String input;
            try {
                System.out.println("enter choice");
                input = getReader().readLine();
            } catch (IOException e) {
                return;
            }
            if (input == null || input.trim().equals("0")) {
                return;
            }
            int choice;
            try {
                choice = Integer.parseInt(input.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (choice < 1 || choice > tests.length) {
                continue;
            }
            try {
                getClass().getMethod(tests[choice - 1], new Class[0]).invoke(this, new Object[0]);
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                System.out.println("failed: " + t);
                if (t.getCause() != null) {
                    System.out.println("  cause: " + t.getCause().getMessage());
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }

    /**
     * Starts the menu of the class named by the first argument (default DTSMenuTest), which
     * asks for the server's host and port.
     */
    public static void main(String[] args) throws Exception {
        String name = (args.length > 0) ? args[0] : "com.eltelor.dts.test.interactive.DTSMenuTest";
        MenuTest menu = (MenuTest) Class.forName(name).newInstance();
        menu.askChoice();
    }

    /**
     * @return the reader of standard input that the menus and DTSMenuInput share (made anew when
     *         System.in has been replaced)
     */
    public static BufferedReader getReader() {
        if (in == null || inSource != System.in) {
            inSource = System.in;
            in = new BufferedReader(new InputStreamReader(inSource));
        }
        return in;
    }
}
