package com.eltelor.dts.client;

import com.eltelor.common.NestingException;

/**
 * Thrown for generic DTS errors. 
 * <p>
 * It may wrap another exception that caused it.
 * </p>
 */
public final class DTSException extends NestingException 
{
  /**
   * Returns the exception that caused this exception.
   */
  public Exception getNestedException ()
  {
    return fCause;
  }

	/**
	 * Constructs a new exception with the specified detail message.
	 * @param s the detail message
	 */
  public DTSException(String s)
  {
    super(s);
  }

  /**
   * Constructs a new exception wrapping the given exception.
   *
   * @param  e the exception that caused this exception
   */
  public DTSException(Exception e)
  {
    super("Nested Exception",e);
  }

  /**
   * Constructs a new exception with the specified parameters.
   *
   * @param  s a human-readable message that indicates the type of exception
   * @param  e the exception that caused this exception
   */
  public DTSException(String s, Exception e)
  {
    super(s, e);
  }
}
