/*
 * Converts list requests to and from JSON. Encoding stores the inherited message properties, the
 * resource class name under "type" and the search pair built by the injected SearchPair converter.
 * Decoding checks the "list_message" tag, then rebuilds the session id, class and search pair into
 * a ListRequest. Class lookup failures are rethrown as IllegalArgumentException, so bad input
 * fails with an exception instead of returning null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.storage.remote.message.ListRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ListRequestConverter extends RequestConverter<ListRequest>
{
	private final JSONConverter<SearchPair> searchPairConverter;

	public ListRequestConverter(JSONConverter<SearchPair> searchPairConverter)
	{
		this.searchPairConverter = searchPairConverter;
	}

	@Override
	public JSONObject buildJSONObject(ListRequest object)
	{
		JSONObject json = null;
		if (object != null)
		{
			json = new JSONObject();
			super.setMessageProperties(json, object);
			// buildObject resolves this fully qualified class name with Class.forName, so the
			// receiving side must be able to load the class through this converter's class loader.
			json.put("type", object.getType().getName());
			json.put("search_pair",
					searchPairConverter.buildJSONObject(object.getSearchPair()));
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ListRequest buildObject(JSONObject json)
	{
		ListRequest object = null;
		if (json != null)
		{
			String operation = super.getOperation(json);
			if (operation != null && operation.equals("list_message") != false)
			{
				UUID sessionId = super.getSessionId(json);
				try
				{
					// Passing false loads the class without running its static initializers.
					// asSubclass throws ClassCastException for any class outside the Resource
					// hierarchy, and the catch below handles that.
					Class<? extends Resource> type = Class.forName(
							(String) json.get("type"), false,
							ListRequestConverter.class.getClassLoader())
							.asSubclass(Resource.class);
					SearchPair pair = searchPairConverter
							.buildObject((JSONObject) json.get("search_pair"));
					object = new ListRequest(sessionId, type, pair);
				}
				catch (ClassNotFoundException classNotFound)
				{
					throw new IllegalArgumentException(classNotFound);
				}
				catch (ClassCastException classCast)
				{
					throw new IllegalArgumentException(
							"The type does not extend Resource.", classCast);
				}
			}
		}
		return object;
	}
}
