package com.cyrolin.dorvevo.exception;

/**
 * Indicates that communication with a data store failed because it was locked to prevent changes during the creation of an export
 *
 */
public class DataStoreIsLockedException extends Exception
{
  private static final long serialVersionUID = 719730321671869241L;

  /**
   * The no-argument form leaves message and cause null, so callers cannot rely on getMessage().
   */
  public DataStoreIsLockedException()
  {
    
  }
  
  public DataStoreIsLockedException(String msg)
  {
      super(msg);
  }

  public DataStoreIsLockedException(Throwable cause)
  {
      super(cause);
  }
}
