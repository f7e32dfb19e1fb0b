package com.eltelor.dts.client;

import com.eltelor.apelonserver.client.EltelorException;
import com.eltelor.common.NestingException;

/**
 * A checked exception that wraps any exceptions encountered while
 * using a DTS client. For most client applications, a DTSException
 * should be handled as a fatal condition, although it is possible for
 * some cases to retry the operation that caused the DTSException.
 * <p>
 * To ensure that only DTS client API objects handle Eltelor runtime exceptions, the
 * Eltelor runtime exceptions that can be generated while using a DTS client (such
 * as IOExceptions and SQLExceptions), are always wrapped by a checked DTSException.
 * When this occurs, check to see if DTSException is "masking" the true exception
 * thrown.
 */

public final class DTSException extends NestingException
{
	/**
	 * Retrieve the nested Eltelor runtime exceptions that caused this exception to be thrown.
	 * @return The nested Eltelor runtime exception that caused this DTSException to be thrown.
	 */
	public Exception getNestedException()
	{
		return fCause;
	}

	/**
	 * Starts true and only init() can clear it, so a message-only DTSException always reports the
	 * server as available.
	 */
	private boolean isServerAvailable = true;

	/**
	 * Create an instance of DTSException based on the supplied String.
	 */
	public DTSException(String message)
	{
		super(message);
	}

	/**
	 * Create an instance of DTSException based on the supplied nested Exception.
	 * @param nestedException Nested Exception.
	 */
	public DTSException(final Exception nestedException)
	{
		super("Nested Exception", nestedException);
		// Runs after the superclass constructor so the flag reflects the cause handed in here.
		init(nestedException);
	}

	/**
	 * Create an instance of DTSException based on the supplied message and nested Exception.
	 * @param message
	 * @param nestedException Nested Exception.
	 */
	public DTSException(final String message, final Exception nestedException)
	{
		super(message, nestedException);
		init(nestedException);
	}

	private void init(final Exception nestedException)
	{
		// instanceof is false for null and for non-Eltelor causes, so those leave the flag true;
		// only an EltelorException cause carries its own availability into this exception.
		if (nestedException instanceof EltelorException)
		{
			isServerAvailable = ((EltelorException) nestedException).isServerAvailable();
		}
	}

	/**
	 * Indicates if the underlying Eltelor Server is available or not. If it is
	 * not then client should attempt to reconnect.
	 * 
	 * @return true if the Server is available, false otherwise.
	 */
	public boolean isServerAvailable()
	{
		return isServerAvailable;
	}
}
