/*
 * Checked exception built only from a message, with no cause attached.
 */
package com.cyrolin.dorvevo.exception;

public class NoSuchUserException extends Exception
{
  public NoSuchUserException(String msg)
  {
      super(msg);
  }
}
