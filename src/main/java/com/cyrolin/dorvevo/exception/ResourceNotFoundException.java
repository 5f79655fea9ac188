package com.cyrolin.dorvevo.exception;

/**
 * Indicates that a resource is missing from the file system
  */
public class ResourceNotFoundException extends Exception
{
  /**
   * Checked; only a message is carried, so no cause can be attached.
   */
  public ResourceNotFoundException (String msg)
  {
      super(msg);
  }
}
