/*
 * Checked exception built from a message, a cause, or both, so a caught failure can be rethrown
 * with added context.
 */
package com.cyrolin.dorvevo.exception;

/**
 * Indicates a detectable problem with message traffic
 */
public class MessagingProtocolException extends Exception
{
	public MessagingProtocolException(String msg)
	{
		super(msg);
	}
	public MessagingProtocolException(Throwable cause)
	{
		super(cause);
	}
	public MessagingProtocolException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
