package com.eltelor.apelonserver.server;

/**
 * A server that hosts query servers.
 */
public interface RemoteServer
{
	/**
	 * Registers the query server that answers requests of any version.
	 * @exception ClassNotFoundException if the class is not a QueryServer
	 */
	public void setQueryServer(Class queryServerClass) throws ClassNotFoundException;
}
