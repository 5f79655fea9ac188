package com.cyrolin.dorvevo.exception;

/**
 * Indicates that a data store is closed and no operations can be performed on it
  */
public class ClosedDataStoreException extends Exception
{
  private static final long serialVersionUID = 7627048387770905512L;

  
  /**
   * Checked exception, so every caller must handle or declare a closed store.
   */
  public ClosedDataStoreException(String msg)
  {
    super(msg);
  }
}
