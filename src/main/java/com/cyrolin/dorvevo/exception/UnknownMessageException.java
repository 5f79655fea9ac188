package com.cyrolin.dorvevo.exception;

/**
 * Indicates that a message of unknown type was received
 */
public class UnknownMessageException extends Exception
{
	/**
	 * Checked; the message is the only detail passed on about the unknown type.
	 */
	public UnknownMessageException(String msg)
	{
		super(msg);
	}
}
