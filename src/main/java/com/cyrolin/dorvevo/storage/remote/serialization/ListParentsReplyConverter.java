/*
 * Converts list-parents reply messages to and from JSON; the type and the resource list are
 * decoded by inherited ResourceListReplyConverter helpers.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.message.ListParentsReply;

import java.util.List;

import org.json.simple.JSONObject;

public class ListParentsReplyConverter extends ResourceListReplyConverter<ListParentsReply> {

	public ListParentsReplyConverter(JSONConverterService converter) {
		super(converter);
	}

	/**
	 * Only setMessageProperties writes fields here; null input yields null.
	 */
	public JSONObject buildJSONObject(ListParentsReply object) {

		JSONObject json = null;
		
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		
		return json;
	}

	public ListParentsReply buildObject(JSONObject json) {

		ListParentsReply reply = null;
		
		if(json != null) {
			String operation = getOperation(json);
			// The operation must be exactly "list_parents_reply"; otherwise, including when the
			// key is absent, the method returns null without reading the type or the resources.
			if(operation != null && operation.equals("list_parents_reply")) {
				Class<? extends Resource> type = getType(json);
				List<? extends Resource> resources = getResourceList(type, json);
				reply = new ListParentsReply(type, resources);
			}
		}
		
		return reply;
	}

}
