/*
 * Converts requests to lock a single resource. Decoding reads the session id and the resource
 * through ResourceRequestConverter helpers, which are backed by the ResourceConverter passed to
 * the constructor. Encoding delegates to the inherited setMessageProperties.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.remote.message.LockResourceRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class LockResourceRequestConverter extends
		ResourceRequestConverter<LockResourceRequest>
{

	/**
	 * Being protected, the constructor can be called only from this package or from subclasses.
	 */
	protected LockResourceRequestConverter(ResourceConverter converter)
	{
		super(converter);
	}

	@Override
	public JSONObject buildJSONObject(LockResourceRequest object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, object);
		}
		return json;
	}

	@Override
	public LockResourceRequest buildObject(JSONObject json)
	{
		LockResourceRequest request = null;
		if (json != null)
		{
			String op = super.getOperation(json);
			// A null or different operation tag returns null before the session id or resource is
			// read.
			if (op != null && op.equals("lock_resource_request") != false)
			{
				UUID sessionId = super.getSessionId(json);
				Resource resource = super.getResource(json);
				request = new LockResourceRequest(sessionId, resource);
			}
		}
		return request;
	}
}
