/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.cyrolin.dorvevo.exception;

public class ConfigurationException extends Exception
{
  private static final long serialVersionUID = -3535722753756687459L;

  public ConfigurationException(String message)
  {
    super(message);
  }
}
