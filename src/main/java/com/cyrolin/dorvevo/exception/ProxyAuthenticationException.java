/*
 * Checked exception built from a message, a cause, or both, letting a lower-level failure travel
 * inside it.
 */
package com.cyrolin.dorvevo.exception;

/**
 * Indicates a problem authenticating a proxy request
 *
 */
public class ProxyAuthenticationException extends Exception 
{
	public ProxyAuthenticationException(String msg)
	{
		super(msg);
	}
	public ProxyAuthenticationException(Throwable cause)
	{
		super(cause);
	}
	public ProxyAuthenticationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
