package com.eltelor.apelonserver.client;

/**
 * Raised when the server answers a request with an error, or cannot be reached.
 */
public class EltelorException extends Exception
{
	/** the error document of the server, or null */
	private String document;

	private boolean serverAvailable = true;

	public EltelorException(String message)
	{
		super(message);
	}

	/**
	 * @param message the message of the server's error
	 * @param document the server's error document
	 */
	public EltelorException(String message, String document)
	{
		super(message);
		this.document = document;
	}

	/**
	 * An exception of a server that cannot be reached (isServerAvailable() is false).
	 */
	public EltelorException(String message, Throwable cause)
	{
		super(message, cause);
		serverAvailable = false;
	}

	/**
	 * @return the error document of the server, or null
	 */
	public String getDocument()
	{
		return document;
	}

	/**
	 * @return false if the server could not be reached; the client should connect again
	 */
	public boolean isServerAvailable()
	{
		return serverAvailable;
	}
}
