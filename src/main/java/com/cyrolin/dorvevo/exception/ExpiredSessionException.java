package com.cyrolin.dorvevo.exception;

/**
 * Indicates that a JobServer session object is no longer valid. 
 */
public class ExpiredSessionException extends RuntimeException
{
  private static final long serialVersionUID = -3527967188574621320L;

  /**
   * Unchecked, so an invalid session can surface from any call without declared throws.
   */
  public ExpiredSessionException(String msg)
  {
    super(msg);
  }
  
  public ExpiredSessionException(Throwable cause)
  {
    super(cause);
  }
}
