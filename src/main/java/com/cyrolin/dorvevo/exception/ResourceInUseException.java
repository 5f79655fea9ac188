package com.cyrolin.dorvevo.exception;

/**
 * Indicates that communication with a resource failed because it was in use by another process.
  */
public class ResourceInUseException extends Exception
{
  private static final long serialVersionUID = -6470316898607904467L;
  
  /**
   * The no-argument form leaves message and cause null, so getMessage() returns null.
   */
  public ResourceInUseException()
  {
    
  }
  
  public ResourceInUseException(String msg)
  {
    super(msg);
  }
  
  public ResourceInUseException(Throwable cause)
  {
    super(cause);
  }
}
