/*
 * Checked exception built with or without a message; no constructor accepts a cause.
 */
package com.cyrolin.dorvevo.exception;

public class UnsupportedImageException extends Exception
{
	private static final long serialVersionUID = 3625229269560369042L;
	
	public UnsupportedImageException()
	{
	}

	public UnsupportedImageException(String msg)
	{
		super(msg);
	}
}
