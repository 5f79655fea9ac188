package com.cyrolin.dorvevo.exception;

/**
 * Indicates a problem communicating with the media, e.g., an optical
 * disc
 */
public class DataStoreMediaException extends RuntimeException
{
  private static final long serialVersionUID = -7040299998697408167L;

  /**
   * Unchecked, so media failures propagate through methods that declare no throws clause at all.
   */
  public DataStoreMediaException(String msg)
  {
    super(msg);
  }

  public DataStoreMediaException(Throwable cause)
  {
    super(cause);
  }

  public DataStoreMediaException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
