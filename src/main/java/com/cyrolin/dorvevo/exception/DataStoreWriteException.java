/*
 * Checked exception built from a message, a cause, or both, so a lower-level failure can be
 * wrapped and rethrown.
 */
package com.cyrolin.dorvevo.exception;

public class DataStoreWriteException extends Exception
{
    public DataStoreWriteException (String msg, Throwable cause)
    {
        super(msg, cause);
    }
    
    public DataStoreWriteException (Throwable cause)
    {
        super(cause);
    }
    
    public DataStoreWriteException(String msg)
    {
    	super(msg);
    }
}
