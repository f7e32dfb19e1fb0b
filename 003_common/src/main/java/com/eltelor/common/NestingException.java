package com.eltelor.common;

/**
 * An exception that carries the exception that caused it.
 */
public class NestingException extends Exception
{
	/** the nested exception, or null */
	protected Exception fCause;

	public NestingException(String message)
	{
		super(message);
	}

	public NestingException(String message, Exception cause)
	{
		super(message);
		setCause(cause);
	}

	/**
	 * Records the nested exception; subclasses may record it elsewhere too.
	 */
	protected void setCause(Exception fCause)
	{
		this.fCause = fCause;
	}

	/**
	 * Returns the nested exception, or null.
	 */
	public Throwable getCause()
	{
		return fCause;
	}
}
