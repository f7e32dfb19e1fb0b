package com.eltelor.dts.remkrep;

/**
 * Thrown by the queries of RemoteKB when the server cannot answer a query (the message names
 * the query and the server's reason).
 */
public class RKrepExc extends Exception {

	public RKrepExc(String message) {
		super(message);
	}
}
