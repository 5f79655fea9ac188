/*
 * Writes a reply's resource together with its class name. On reading, it loads that class by name
 * and hands the nested object to the ResourceConverter to rebuild the resource. The "type" key is
 * what lets one base class serve every resource class.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.ResourceReply;

import org.json.simple.JSONObject;

/**
 * Base class for marshalling/unmarshalling resource replies.
 *
 * @param <T> the type of reply being converted.
 */
public abstract class ResourceReplyConverter <T extends ResourceReply> 
		extends MessageConverter<T> {
	private final ResourceConverter converter;

	protected ResourceReplyConverter(ResourceConverter converter) {
		this.converter = converter;
	}

	@Override
	public void setMessageProperties(JSONObject json, Message message) {
		super.setMessageProperties(json, message);
		ResourceReply request = (ResourceReply) message;
		// The reply must carry a type, because getName() is called on it directly.
		json.put("type", request.getType().getName());
		// A null resource is stored as a null "resource" value, since
		// ResourceConverter.getJSONObject returns null for it.
		json.put("resource", converter.getJSONObject(request.getResource()));
	}
	
	protected Resource getResource(JSONObject json) {
		try {
			// An unknown class name ends up as the IllegalArgumentException thrown below.
			Class<?> type = Class.forName((String) json.get("type"));
			// The cast is not checked at runtime, and the class goes straight to
			// ResourceConverter.getResource.
			return converter.getResource((Class<? extends Resource>) type, 
					(JSONObject) json.get("resource"));
		} catch (ClassNotFoundException classNotFound) {
			throw new IllegalArgumentException(classNotFound);
		}
	}
}
