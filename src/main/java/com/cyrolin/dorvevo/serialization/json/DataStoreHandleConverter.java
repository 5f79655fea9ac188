/*
 * Converts DataStoreHandle objects to and from JSON objects carrying a type tag, the UUID as text,
 * the creation timestamp and the name. Reading is gated on the type tag, so an object tagged with
 * any other type yields null rather than an exception. willBuildObject turns that null, or any
 * runtime failure, into false.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A JSONConverter for converting to and from JSONObject and DataStoreHandle
 * objects
 */
public class DataStoreHandleConverter
        implements JSONConverter<DataStoreHandle> {

    public static final String TYPE_NAME = "DataStoreHandle";
    public static final String UUID_KEY = "uuid";
    public static final String CREATED_KEY = "created";
    public static final String NAME_KEY = "name";

    public String buildString(DataStoreHandle object) {
        return buildJSONObject(object).toJSONString();
    }

    public JSONObject buildJSONObject(DataStoreHandle object) {
        JSONObject json = null;

        if (object != null)
        {
            json = new JSONObject();
            json.put("ObjectType", TYPE_NAME);
            json.put(UUID_KEY, object.getUUID().toString());
            // The timestamp is stored as a JSON number; json-simple reads integral numbers back as
            // Long, which is why buildObject casts to Long.
            json.put(CREATED_KEY, object.getCreated());
            json.put(NAME_KEY, object.getName());
        }

        return json;
    }

    public DataStoreHandle buildObject(String stringForm) {

        DataStoreHandle handle = null;

        try
        {
            handle = buildObject(
                    (JSONObject) JSONValue.parseWithException(stringForm));
        }
        catch (ParseException parse)
        {
            // Wrapping the ParseException as a RuntimeException lets willBuildObject catch it
            // together with cast and lookup failures.
            throw new RuntimeException(String.format(
                    "\"%s\" is not valid DataStoreHandle.", stringForm));
        }

        return handle;
    }

    public DataStoreHandle buildObject(JSONObject jsonForm) {
        DataStoreHandle handle = null;
        if (jsonForm != null)
        {
            String type = (String) jsonForm.get("ObjectType");
            // A missing tag or a different one, such as "Cover", leaves the handle null.
            if (type != null && type.equals(TYPE_NAME))
            {
                // UUID.fromString throws IllegalArgumentException for malformed text, and a
                // missing created entry makes the Long unboxing throw NullPointerException.
                UUID uuid = UUID.fromString((String) jsonForm.get(UUID_KEY));
                long timestamp = (Long) jsonForm.get(CREATED_KEY);
                String name = (String) jsonForm.get(NAME_KEY);
                handle = new DataStoreHandle(uuid, timestamp, name);
            }
        }
        return handle;
    }

    public boolean willBuildObject(String stringForm) {
        boolean willGetObjectForm = false;
        try
        {
            willGetObjectForm = buildObject(stringForm) != null;
        }
        catch (RuntimeException runtime) {}

        return willGetObjectForm;
    }
}
