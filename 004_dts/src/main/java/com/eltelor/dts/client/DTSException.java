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
  private java.lang.Exception nested_exception;

  /**
   *  Sets the exception that caused this exception and records it as the nested exception.
   *
   *  @param  fCause  exception that caused this exception
   */
  protected void setCause(Exception fCause)
	{  
		super.fCause = fCause;
		// This records the cause both in the inherited field and in this exception's own field.
		nested_exception = super.fCause;
	}
		
  /**
   * Returns the cause that setCause recorded for this exception.
   */
  public Exception getNestedException ()
  {
    return nested_exception;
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
