/*
 * Maps a put-preview request to a JSON object and back. Writing adds the shared message
 * properties, then the credentials, the name list, the id, the production id, the data store
 * handle and the preview type. Reading first checks the operation name, then rebuilds each field
 * from the same keys. The list and the handle are converted by the two injected converters, so the
 * writing side and the reading side need matching converters for these nested values to
 * round-trip.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.serialization.json.JSONListConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.PreviewType;
import com.cyrolin.dorvevo.storage.remote.message.PutPreviewRequest;

import java.util.List;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PutPreviewRequestConverter extends MessageConverter<PutPreviewRequest>
{
	private static final String NAMES = "names";
	private static final String ID = "id";
	private static final String PRODUCTION_ID = "production_id";
	private static final String HANDLE = "handle";
	private static final String TYPE = "type";

	/**
	 * Turns the list of names into a JSON array and back.
	 */
	private final JSONListConverter<String> strings;
	private final JSONConverter<DataStoreHandle> dataStoreHandles;

	public PutPreviewRequestConverter(JSONListConverter<String> strings, JSONConverter<DataStoreHandle> dataStoreHandles)
	{
		this.strings = strings;
		this.dataStoreHandles = dataStoreHandles;
	}

	@Override
	public JSONObject buildJSONObject(PutPreviewRequest object)
	{
		JSONObject jsonObject = null;
		if (object != null)
		{
			jsonObject = new JSONObject();

			setMessageProperties(jsonObject, object);

			jsonObject.put("user", object.getUsername());
			jsonObject.put("password", object.getPassword());
			jsonObject.put(NAMES, strings.buildJSONArray(object.getNames()));
			// The UUID is stored in its string form, which UUID.fromString parses back when
			// reading; a null id makes toString throw NullPointerException.
			jsonObject.put(ID, object.getId().toString());
			jsonObject.put(PRODUCTION_ID, object.getProductionId());
			jsonObject.put(HANDLE, dataStoreHandles.buildJSONObject(object.getHandle()));
			// Only the enum constant's name is written, and PreviewType.valueOf reverses it on
			// read.
			jsonObject.put(TYPE, object.getType().name());
		}

		return jsonObject;
	}

	@Override
	public PutPreviewRequest buildObject(JSONObject jsonObject)
	{
		PutPreviewRequest object = null;
		if (jsonObject != null)
		{
			String operation = getOperation(jsonObject);
			if (operation != null && operation.equals("put_preview_request"))
			{
				String username = (String) jsonObject.get("user");
				String password = (String) jsonObject.get("password");
				List<String> names = strings.buildObject((JSONArray) jsonObject.get(NAMES));
				UUID id = UUID.fromString((String) jsonObject.get(ID));
				// Parsed JSON numbers need not be Integer, so the value is read through Number and
				// narrowed with intValue; a missing key throws NullPointerException.
				int productionId = ((Number)jsonObject.get(PRODUCTION_ID)).intValue();
				DataStoreHandle handle = dataStoreHandles.buildObject((JSONObject) jsonObject.get(HANDLE));
				// valueOf throws IllegalArgumentException for a name that is not a PreviewType
				// constant, so the type must be written with name() and not toString().
				PreviewType type = PreviewType.valueOf((String) jsonObject.get(TYPE));

				object = new PutPreviewRequest(username, password, id, productionId, handle, type, names);
			}
		}

		return object;
	}
}
