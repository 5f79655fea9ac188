package com.cyrolin.dorvevo.exception;

	/**
	 * Indicates that an operation failed because the Data Store is currently
	 * being used in an export process.
	 *
	 */
	public class DataStoreIsExportedException extends Exception
	{
	    /**
	     * Checked; callers must handle or declare the export-in-progress case.
	     */
	    public DataStoreIsExportedException (String msg)
	    {
	        super(msg);
	    }
	
	    public DataStoreIsExportedException (Throwable cause)
	    {
	        super(cause);
	    }
	}
