/*
 * Checked exception that takes only a message and never a cause.
 */
package com.cyrolin.dorvevo.exception;

public class InvalidPasswordException extends Exception
{
	public InvalidPasswordException(String msg)
	{
		super(msg);
	}
}
