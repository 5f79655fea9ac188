package com.cyrolin.dorvevo.exception;

/**
 * Wraps an exception that occurs while communicating with a data store
  */
public class DataStoreCommunicationException extends RuntimeException
{
  private static final long serialVersionUID = 6746429797811818384L;
  
  /**
   * Unchecked, so communication failures propagate without throws clauses; the cause-taking forms
   * keep the original stack trace.
   */
  public DataStoreCommunicationException(String msg)
  {
    super(msg);
  }
  
  public DataStoreCommunicationException(Throwable cause)
  {
    super(cause);
  }
  
  public DataStoreCommunicationException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
