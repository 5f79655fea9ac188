package com.cyrolin.dorvevo.exception;

/**
 * Indicates that communication with a data store failed because it was in use by another process.
  */
public class DataStoreInUseException extends Exception
{
  private static final long serialVersionUID = -8522383919894812911L;
  
  /**
   * The no-argument form leaves message and cause null, so getMessage() returns null.
   */
  public DataStoreInUseException()
  {
    
  }
  
  public DataStoreInUseException(String msg)
  {
    super(msg);
  }
  
  public DataStoreInUseException(Throwable cause)
  {
    super(cause);
  }
}
