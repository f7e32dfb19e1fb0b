package com.eltelor.dts.server;

/**
 * Access types that a DTSPermission carries for a user.
 */
public class DTSUsers {
    public static final String READ_ACCESS_TYPE = "read";
    public static final String WRITE_ACCESS_TYPE = "write";
    public static final String INVALID_ACCESS_TYPE = "invalid";
}
