/*
 * Carries the settings of one preview job (its UUID, job number, preview type, route, output color
 * format and data store handle) in final fields that the constructor sets once and plain getters
 * read back.
 */
package com.cyrolin.dorvevo.storage.remote;

import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;
import com.cyrolin.dorvevo.workflow.Route;

import java.util.UUID;

public class PreviewRequest 
{
	private final UUID id;
	private final int jobId;
	private final PreviewType type;
	private final DataStoreHandle handle;
	private final Route route;
	private final OutputColorFormat outputColorFormat;
	
	/**
	 * Takes the handle last even though its field is declared fourth, so callers must follow this
	 * parameter order; no argument is checked, so null values are stored and returned as given.
	 */
	public PreviewRequest( final UUID id,
						   final int jobId,
						   final PreviewType type,
						   final Route route,
						   final OutputColorFormat outputColorFormat,
						   final DataStoreHandle handle )
	{
		this.id = id;
		this.jobId = jobId;
		this.type = type;
		this.route = route;
		this.outputColorFormat = outputColorFormat;
		this.handle = handle;
	}

	public UUID getId() 
	{
		return id;
	}

	public int getJobId() 
	{
		return jobId;
	}

	public PreviewType getType() 
	{
		return type;
	}

	public Route getRoute() 
	{
		return route;
	}

	public OutputColorFormat getOutputColorFormat() 
	{
		return outputColorFormat;
	} 

	public DataStoreHandle getHandle() 
	{
		return handle;
	}

}
