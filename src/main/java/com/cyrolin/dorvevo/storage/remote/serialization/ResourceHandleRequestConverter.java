/*
 * Adds a resource handle to the request fields, as a nested object under "resource_handle", using
 * the handle converter passed in at construction. Subclasses call getResourceHandle when they
 * rebuild their request.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.ResourceHandleRequest;

import org.json.simple.JSONObject;

/**
 * Base class for converting requests that carry a resource handle.
 */
public abstract class ResourceHandleRequestConverter<T extends ResourceHandleRequest> 
extends RequestConverter <T>{
	/**
	 * Used for both writing and reading, so both sides share one handle format.
	 */
	private final JSONConverter <ResourceHandle> handleConverter;

	protected ResourceHandleRequestConverter(JSONConverter <ResourceHandle> handleConverter) {
		this.handleConverter = handleConverter;
	}
	
	@Override
	public void setMessageProperties(JSONObject json, Message message) {
		super.setMessageProperties(json, message);
		ResourceHandleRequest request = (ResourceHandleRequest) message;
		// Runs after the request fields, so the handle sits beside the session and batch IDs.
		json.put("resource_handle", handleConverter.buildJSONObject(request.getHandle()));
	}
	
	protected ResourceHandle getResourceHandle(JSONObject json) {
		// A missing key passes null to the handle converter, and a value that is not an object
		// makes the cast throw ClassCastException.
		return handleConverter.buildObject((JSONObject) json.get("resource_handle"));
	}

}
