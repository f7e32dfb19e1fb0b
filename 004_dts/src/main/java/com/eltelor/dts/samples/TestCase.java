package com.eltelor.dts.samples;

import com.eltelor.apelonserver.client.ServerConnection;

/**
 * A test receives its connection through setConnection, and this must happen before run() is
 * called.
 */
public interface TestCase extends Runnable {
	/** 
	 *  Initialize the connection, all the servers must be created with this connection
	 */
	public void setConnection(ServerConnection conn);
	
	/**
	 *  Initialize the count that this test will run 
	 */
	public void setIterationCount(int count);
}
