package com.cyrolin.dorvevo.exception;

/**
 * Wraps an exception thrown from the server at a client
  */
public class WrappedServerException extends Exception
{
  /**
   * The message becomes cause.toString(), or null when the given cause is null.
   */
  public WrappedServerException(Throwable cause)
  {
    super(cause);
  }
  
  public WrappedServerException(String msg)
  {
    super(msg);
  }
}
