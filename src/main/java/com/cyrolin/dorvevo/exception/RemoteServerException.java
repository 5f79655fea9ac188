package com.cyrolin.dorvevo.exception;

/**
 * Indicates that the remote host returned an error and this exception wraps it.
 */
public class RemoteServerException extends RuntimeException
{
  /**
   * Unchecked, so remote errors propagate without throws clauses; the cause forms keep the
   * server's error attached.
   */
  public RemoteServerException(String msg)
  {
    super(msg);
  }
  
  public RemoteServerException(Throwable cause)
  {
    super(cause);
  }
  
  public RemoteServerException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
