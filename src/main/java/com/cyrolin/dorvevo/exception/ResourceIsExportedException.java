package com.cyrolin.dorvevo.exception;

	/**
	 * Indicates that an operation failed because the resource is currently
	 * being used in an export process.
	 *
	 */
	public class ResourceIsExportedException extends Exception
	{
	    /**
	     * Checked; callers must handle or declare the export-in-progress case for a resource.
	     */
	    public ResourceIsExportedException (String msg)
	    {
	        super(msg);
	    }
	
	    public ResourceIsExportedException (Throwable cause)
	    {
	        super(cause);
	    }
	}
