/*
 * Checked exception built only from a message, with no cause attached.
 */
package com.cyrolin.dorvevo.exception;

public class InvalidActivationCodeException extends Exception
{
  public InvalidActivationCodeException(String msg)
  {
      super(msg);
  }
}
