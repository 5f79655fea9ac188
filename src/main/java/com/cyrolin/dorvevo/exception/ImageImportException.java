/*
 * Checked exception built only from a message; no cause is attached.
 */
package com.cyrolin.dorvevo.exception;

public class ImageImportException extends Exception
{
	private static final long serialVersionUID = -2261536029689709785L;

	public ImageImportException(String msg)
	{
		super(msg);
	}
}
