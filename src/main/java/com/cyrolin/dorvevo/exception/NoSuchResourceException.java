package com.cyrolin.dorvevo.exception;

/**
 * Indicates that the server did not have the requested resource prepared for the client.
 */
public class NoSuchResourceException extends Exception
{
  /**
   * Checked; callers must handle a resource the server has not prepared.
   */
  public NoSuchResourceException(String msg)
  {
    super(msg);
  }
}
