/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.cyrolin.dorvevo.exception;

public class UnhandledMessageException extends Exception
{
	private static final long serialVersionUID = -4471157198638681877L;

	public UnhandledMessageException(String msg)
	{
		super(msg);
	}
}
