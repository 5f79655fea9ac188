/*
 * Wraps a failure that stopped printing in a PrinterException, so it can pass through code that
 * declares only that type while the original error is kept.
 */
package com.cyrolin.dorvevo.exception;

import java.awt.print.PrinterException;

/**
 * A PrinterException that carries the error that aborted printing as its cause.
 */
public class CausedPrinterException extends PrinterException
{
	private static final long serialVersionUID = 1L;

	public CausedPrinterException(String msg, Throwable cause)
	{
		super(msg);
		// PrinterException offers no constructor that takes a cause, so the cause is attached with
		// initCause right after super; initCause may be called only once per instance.
		initCause(cause);
	}
}
