/*
 * Console helpers that print a throwable's message to standard output and its stack trace to
 * standard error, plus a pause that blocks until one byte of input arrives.
 */
package com.eltelor.common.util;

public class IO {

    static public void printException(Exception ex) {
        System.out.println(ex.getMessage());
        ex.printStackTrace();
    }
    /**
     * An Error argument resolves to this overload, not the Throwable one.
     */
    static public void printError(Error err) {
        System.out.println("Severe error encountered");
        System.out.println(err.getMessage());
        err.printStackTrace();
    }
    static public void printError(Throwable t) {
        System.out.println("Severe error (throwable) encountered");
        System.out.println(t.getMessage());
        t.printStackTrace();
    }
    static public void promptForTerminate() {
        try {
            System.out.println("-----");
            System.out.println("Hit enter to terminate.");
            System.in.read();
        }
        catch(Exception ex) {
            IO.printException(ex);
        }
    }


}
