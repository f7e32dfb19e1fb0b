/*
 * Checked exception that carries only a message; callers must declare or catch it.
 */
package com.eltelor.dts.db;

public class DataStoreStateException extends Exception {
    public DataStoreStateException(String msg) {super(msg);}

}
