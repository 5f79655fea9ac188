/*
 * Adds the resource type to requests that list related resources. setMessageProperties writes the
 * class name after the superclass properties, and getType loads that name back as a Resource
 * subclass.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ListRelationshipRequest;
import com.cyrolin.dorvevo.storage.remote.message.Message;

import org.json.simple.JSONObject;

public abstract class ListRelationshipRequestConverter<T extends ListRelationshipRequest> extends ResourceHandleRequestConverter<T>
{

	public static final String TYPE_PROPERTY = "type";

	protected ListRelationshipRequestConverter(JSONConverter<ResourceHandle> handleConverter) {
		super(handleConverter);
	}

	@Override
	public void setMessageProperties(JSONObject json, Message message) {
		super.setMessageProperties(json, message);
		// getName yields a name that Class.forName accepts, so getType can load the same class
		// again.
		json.put(TYPE_PROPERTY, ((ListRelationshipRequest) message).getType().getName());
	}
	
	protected Class <? extends Resource> getType(JSONObject json) {

		Class <? extends Resource> type = null;
		
		try {
			// Loading skips static initializers; an unknown class name or a non-Resource class
			// yields null, but a missing key makes forName throw NullPointerException.
			Class<?> loaded = Class.forName((String) json.get(TYPE_PROPERTY), false,
					ListRelationshipRequestConverter.class.getClassLoader());
			if(Resource.class.isAssignableFrom(loaded)) {
				type = loaded.asSubclass(Resource.class);
			}
		}
		catch(ClassNotFoundException classNotFound) {
			// type is null
		}

		return type;
	}
}
