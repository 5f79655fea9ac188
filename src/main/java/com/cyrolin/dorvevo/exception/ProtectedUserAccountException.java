/*
 * Checked exception that takes only a message and never a cause.
 */
package com.cyrolin.dorvevo.exception;

public class ProtectedUserAccountException extends Exception
{
	public ProtectedUserAccountException(String msg)
	{
		super(msg);
	}
}
