package com.eltelor.dts.server;

import com.eltelor.common.NestingException;

/**
 * An exception thrown when there is a problem with permissions.
 */
public final class PermissionException extends NestingException
{
	public PermissionException(String message)
		{ super(message); }
	/**
	 * Keeps ne as the nested cause.
	 */
	public PermissionException(String message, Exception ne)
		{ super(message, ne); }
}
