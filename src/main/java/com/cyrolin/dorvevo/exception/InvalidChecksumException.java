package com.cyrolin.dorvevo.exception;

/**
 * Indicates that the remote server returned a response that was intercepted and is faulty
  */
public class InvalidChecksumException extends Exception
{
  public InvalidChecksumException(String msg)
  {
    super(msg);
  }

  /**
   * Checked; this form keeps the original failure as the chained cause.
   */
  public InvalidChecksumException(Throwable cause)
  {
    super(cause);
  }
}
