package com.cyrolin.dorvevo.exception;

/**
 * Indicates a problem with the proxy host
 *
 */
public class ProxyHostException extends Exception 
{
	public ProxyHostException(String msg)
	{
		super(msg);
	}
	public ProxyHostException(Throwable cause)
	{
		super(cause);
	}
	/**
	 * Keeps both the given message and the underlying cause for the stack trace.
	 */
	public ProxyHostException(String msg,Throwable cause)
	{
		super(msg, cause);
	}
}
