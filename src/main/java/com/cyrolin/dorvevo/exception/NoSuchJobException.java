package com.cyrolin.dorvevo.exception;

/**
 * Indicates that the server did not have the requested job prepared for the client.
 */
public class NoSuchJobException extends Exception
{
  /**
   * Checked; callers must handle a job the server has not prepared.
   */
  public NoSuchJobException(String msg)
  {
    super(msg);
  }
}
