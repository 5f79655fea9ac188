/*
 * Converts a list entry, made of a data store handle, a job id and a job label, to and from JSON
 * objects and strings. Each object is tagged with an ObjectType marker, and reading accepts only a
 * matching marker, returning null otherwise. The string methods wrap the object methods.
 * buildString serializes the built object, the string reader parses the text first, and
 * willBuildObject attempts a full parse to decide whether a string is an entry.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class RemoteDataStoreListEntryConverter implements JSONConverter<RemoteDataStoreListEntry>
{
	/**
	 * Written under ObjectType and compared on read, so entries written with a different value are
	 * not recognized by buildObject.
	 */
	public static final String TYPE_VALUE = "RemoteDataStoreListEntry";

	public static final String DATA_STORE_HANDLE_PROPERTY = "data_store_handle";
	public static final String JOB_ID_PROPERTY = "job_id";
	public static final String JOB_LABEL_PROPERTY = "job_label";

	private final JSONConverter<DataStoreHandle> dataStoreHandles;

	public RemoteDataStoreListEntryConverter(JSONConverter<DataStoreHandle> dataStoreHandles)
	{
		this.dataStoreHandles = dataStoreHandles;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject buildJSONObject(RemoteDataStoreListEntry remoteDataStoreListEntry)
	{
		JSONObject jsonObject = null;
		if (remoteDataStoreListEntry != null)
		{
			jsonObject = new JSONObject();

			jsonObject.put("ObjectType", TYPE_VALUE);
			jsonObject.put(DATA_STORE_HANDLE_PROPERTY, dataStoreHandles.buildJSONObject(remoteDataStoreListEntry.getDataStoreHandle()));
			jsonObject.put(JOB_ID_PROPERTY, remoteDataStoreListEntry.getJobId());
			jsonObject.put(JOB_LABEL_PROPERTY, remoteDataStoreListEntry.getJobLabel());
		}

		return jsonObject;
	}

	@Override
	public RemoteDataStoreListEntry buildObject(JSONObject jsonObject)
	{
		RemoteDataStoreListEntry remoteDataStoreListEntry = null;
		if (jsonObject != null)
		{
			String objectType = (String) jsonObject.get("ObjectType");
			if (objectType != null && objectType.equals(TYPE_VALUE))
			{
				DataStoreHandle dataStoreHandle = dataStoreHandles.buildObject((JSONObject)jsonObject.get(DATA_STORE_HANDLE_PROPERTY));
				// Parsed JSON numbers need not be Integer, so the id is read through Number;
				// intValue narrows it and drops the high bits of any value past int range.
				int jobId = ((Number) jsonObject.get(JOB_ID_PROPERTY)).intValue();
				String jobLabel = (String) jsonObject.get(JOB_LABEL_PROPERTY);

				remoteDataStoreListEntry = new RemoteDataStoreListEntry(dataStoreHandle, jobId, jobLabel);
			}
		}

		return remoteDataStoreListEntry;
	}

	@Override
	public String buildString(RemoteDataStoreListEntry remoteDataStoreListEntry)
	{
		String jsonString = null;
		JSONObject jsonObject = buildJSONObject(remoteDataStoreListEntry);
		// A null entry yields a null JSON object and therefore a null string, not the text null.
		if (jsonObject != null)
		{
			jsonString = jsonObject.toJSONString();
		}

		return jsonString;
	}

	@Override
	public RemoteDataStoreListEntry buildObject(String remoteDataStoreListEntry)
	{
		RemoteDataStoreListEntry object = null;
		try
		{
			// Text whose top value is not a JSON object makes the cast throw ClassCastException,
			// which passes through unwrapped; only ParseException is turned into
			// IllegalArgumentException.
			object = buildObject((JSONObject) JSONValue.parseWithException(remoteDataStoreListEntry));
		}
		catch (ParseException parse)
		{
			throw new IllegalArgumentException(parse);
		}

		return object;
	}

	@Override
	public boolean willBuildObject(String possibleObject)
	{
		boolean willBuildObject = false;
		try
		{
			// Any exception from parsing or from field conversion counts as false, and its cause
			// is logged only at FINEST level.
			willBuildObject = buildObject(possibleObject) != null;
		}
		catch (Exception generic)
		{
			Logger.getLogger(RemoteDataStoreListEntryConverter.class.getName()).log(Level.FINEST, String.format("\"%s\" is not a valid RemoteDataStoreListEntry.", possibleObject), generic);
		}

		return willBuildObject;
	}

}
