/*
 * Checked exception built only from a message, with no cause attached.
 */
package com.cyrolin.dorvevo.exception;

public class InvalidProductionIdException extends Exception
{
  public InvalidProductionIdException(String msg)
  {
      super(msg);
  }
}
