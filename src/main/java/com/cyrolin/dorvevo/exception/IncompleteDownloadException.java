package com.cyrolin.dorvevo.exception;

/**
 * Indicates that not all of a download was available at the time the download client decided to release its hold.
 */
public class IncompleteDownloadException extends Exception
{
  /**
   * Checked and message-only; no cause can be chained through this type.
   */
  public IncompleteDownloadException(String msg)
  {
    super(msg);
  }
}
