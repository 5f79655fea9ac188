/*
 * Checked exception that takes only a message and never a cause.
 */
package com.cyrolin.dorvevo.exception;

public class InvalidUsernameException extends Exception
{
  public InvalidUsernameException(String msg)
  {
    super(msg);
  }
}
