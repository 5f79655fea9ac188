/*
 * Converts a count request, which names a Resource subclass and a search pair, to JSON and back.
 * The type goes out as its class name and the search pair through the injected converter.
 * buildObject resolves the name back to a class and rebuilds the pair, but only for the
 * "count_request" operation; anything else returns null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.storage.remote.message.CountRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

/**
 * Converts {@link CountRequest} to and from JSON.
 */
public class CountRequestConverter extends RequestConverter<CountRequest> {
	/**
	 * The same instance writes the search pair in buildJSONObject and reads it in buildObject.
	 */
	private final JSONConverter<SearchPair> searchPairConverter;
	
	/**
	 * Creates a <tt>CountRequestConverter</tt>.
	 * 
	 * @param searchPairConverter converts {@link SearchPair}s to and from JSON.
	 */
	public CountRequestConverter(
			JSONConverter<SearchPair> searchPairConverter) {
		this.searchPairConverter = searchPairConverter;
	}
	
	@Override
	public JSONObject buildJSONObject(CountRequest object) {
		JSONObject json = null;
		if (object != null) {
			json = new JSONObject();
			setMessageProperties(json, object);
			// getName gives the binary class name that Class.forName in buildObject expects; a
			// nested class, for example, appears with a "$" separator.
			json.put("type", object.getType().getName());
			json.put("search_pair", searchPairConverter.buildJSONObject(object.getSearchPair()));
		}
		return json;
	}
	
	@Override
	public CountRequest buildObject(JSONObject json) {
		CountRequest object = null;
		if (json != null) {
			String operation = getOperation(json);
			if (operation != null && operation.equals("count_request")) {
				UUID sessionId = getSessionId(json);
				try {
					// Class.forName loads the named class without initializing it, and asSubclass
					// rejects any class that does not extend Resource.
					Class<? extends Resource> type = Class.forName((String)json.get("type"), false,
							CountRequestConverter.class.getClassLoader()).asSubclass(Resource.class);
					SearchPair pair = searchPairConverter.buildObject((JSONObject)json.get("search_pair"));
					object = new CountRequest(sessionId, type, pair);
				} catch (ClassNotFoundException classNotFound) {
					// Both failures are rethrown as IllegalArgumentException, so callers see one
					// exception type for a bad type name.
					throw new IllegalArgumentException(classNotFound);
				} catch (ClassCastException classCast) {
					throw new IllegalArgumentException("The type does not extend Resource.", classCast);
				}
			}
		}
		return object;
	}
}
