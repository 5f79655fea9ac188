package com.cyrolin.dorvevo.exception;

/**
 * Indicates that communication with a data store failed because permission to access it was denied
  */
public class DataStorePermissionException extends Exception
{
  private static final long serialVersionUID = 7138039438412820477L;

  /**
   * With no arguments both message and cause stay null; the other constructors carry detail.
   */
  public DataStorePermissionException()
  {
    
  }
  
  public DataStorePermissionException(String msg)
  {
      super(msg);
  }

  public DataStorePermissionException(Throwable cause)
  {
      super(cause);
  }
}
