package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;

import org.json.simple.JSONObject;

/**
 * Marshall resources to and from a JSON representation.
 * Supports cases when resource type cannot be determined
 * at compile time.
 * 
 */
public class ResourceConverter {
	private final JSONConverterService converterService;

	public ResourceConverter(JSONConverterService converterService) {
		this.converterService = converterService;
	}
	
	/**
	 * Build a JSON representation of a resource.
	 * @param resource the resource to serialize.
	 * @return the JSON representation, or null if resource==null.
	 */
	public <T extends Resource>JSONObject getJSONObject(T resource) {
		JSONObject json = null;
		if (resource != null) {
			// The converter is chosen from the resource instance itself, which is what lets
			// callers pass a resource whose concrete type is unknown at compile time.
			JSONConverter<T> converter = converterService.getConverter(resource);
			json = converter.buildJSONObject(resource);
		}
		return json;
	}
	
	/**
	 * Create a resource of the given type.
	 * @param type the type of resource to be created.
	 * @param resourceObject the JSON representation of the resource
	 * to be created.
	 * @return a newly created resource based on the input.
	 */
	public Resource getResource(Class<? extends Resource> type, 
			JSONObject resourceObject) {
		// Unlike getJSONObject there is no null check, so a null resourceObject goes straight to
		// the converter.
		return converterService.getConverter(type).buildObject(resourceObject);
	}
}
