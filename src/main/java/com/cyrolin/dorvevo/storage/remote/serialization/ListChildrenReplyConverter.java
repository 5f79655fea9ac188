/*
 * Converts list-children reply messages to and from JSON, relying on inherited
 * ResourceListReplyConverter helpers for message properties, the resource type lookup and the
 * resource list.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.remote.message.ListChildrenReply;

import java.util.List;

import org.json.simple.JSONObject;

public class ListChildrenReplyConverter extends ResourceListReplyConverter<ListChildrenReply> {

	public ListChildrenReplyConverter(JSONConverterService service) {
		super(service);
	}

	/**
	 * Writes nothing beyond what setMessageProperties adds; a null message gives null rather than
	 * an empty object.
	 */
	public JSONObject buildJSONObject(ListChildrenReply object) {
		
		JSONObject json = null;
		
		if(object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
		}
		
		return json;
	}

	public ListChildrenReply buildObject(JSONObject json) {

		ListChildrenReply reply = null;
		
		if(json != null) {
			String operation = getOperation(json);
			// Any other or missing operation leaves the result null, so a mismatched message is
			// never decoded as this reply.
			if(operation != null && operation.equals("list_children_reply")) {
				Class<? extends Resource> type = getType(json);
				List<? extends Resource> resources = getResourceList(type, json);
				reply = new ListChildrenReply(type, resources);
			}
		}
		
		return reply;
	}

}
