package com.cyrolin.dorvevo.exception;

/**
 * Indicates that communication with a resource failed because permission to access it was denied
  */
public class ResourcePermissionException extends Exception
{
  private static final long serialVersionUID = -759376586771621238L;

  /**
   * Without arguments, message and cause both stay null.
   */
  public ResourcePermissionException()
  {
    
  }
  
  public ResourcePermissionException(String msg)
  {
      super(msg);
  }

  public ResourcePermissionException(Throwable cause)
  {
      super(cause);
  }

  /**
   * Keeps the message and chains the underlying denial as the cause, preserving its stack trace.
   */
  public ResourcePermissionException(String msg, Throwable cause)
  {
		super(msg, cause);
	}
}
