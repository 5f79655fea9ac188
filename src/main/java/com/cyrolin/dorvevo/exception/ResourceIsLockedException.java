package com.cyrolin.dorvevo.exception;

/**
 * Indicates that communication with a resource failed because it was locked to prevent changes during the creation of an export
 *
 */
public class ResourceIsLockedException extends Exception
{
  private static final long serialVersionUID = 157928934279841904L;

  /**
   * The no-argument form leaves message and cause null; another constructor is needed to carry the
   * lock's detail.
   */
  public ResourceIsLockedException()
  {
    
  }
  
  public ResourceIsLockedException(String msg)
  {
      super(msg);
  }

  public ResourceIsLockedException(Throwable cause)
  {
      super(cause);
  }
}
