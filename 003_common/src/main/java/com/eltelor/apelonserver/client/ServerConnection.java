package com.eltelor.apelonserver.client;

/**
 * A connection to the query servers, over which BasicQuery sends its requests.
 */
public abstract class ServerConnection
{
	/**
	 * Sends a request to the query server of a version and returns its answer, which may be an
	 * error document.
	 * @param version protocol version of the query server, for example "DTS:019"
	 * @param request the request document
	 * @exception EltelorException if the server cannot be reached
	 */
	public abstract String executeQuery(String version, String request) throws EltelorException;

	/**
	 * Checks that the server answers.
	 * @return a line from the server
	 * @exception EltelorException if it does not
	 */
	public abstract String ping() throws EltelorException;

	/**
	 * Makes a query server answer the requests of a version. Only a connection in the same JVM
	 * (ServerConnectionJDBC) registers it; for a server program its configuration decides, so
	 * this does nothing.
	 * @exception ClassNotFoundException if the class is not a query server
	 */
	public void setQueryServer(Class queryServerClass, String version) throws ClassNotFoundException
	{
	}

	public abstract void close() throws Exception;
}
