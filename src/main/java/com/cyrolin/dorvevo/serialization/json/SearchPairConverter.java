/*
 * Converts SearchPair objects to and from JSON objects and JSON text. Each pair is stored as its
 * key, the Java class name of its value under "type", and the value itself. buildJSONObject hands
 * the value to setValueObject, and buildObject loads the stored class name with Class.forName
 * before getValueObject decodes the value. Both helpers must accept the same four value kinds
 * (String, Integer, ResourceHandle, PictureRole). ResourceHandle values are nested through the
 * converter that the JSONConverterService passed to the constructor supplies.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.storage.remote.serialization.MessageConverter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class SearchPairConverter implements JSONConverter<SearchPair> {

    public static final String TYPE_VALUE = "SearchPair";
    public static final String KEY_KEY = "key", TYPE_KEY = "type",
            VALUE_KEY = "value";

    private final JSONConverterService services;

    public SearchPairConverter(JSONConverterService services) {
        this.services = services;
    }

    @Override
    public JSONObject buildJSONObject(SearchPair object) {
        JSONObject json = null;
        if (object != null) {
            json = new JSONObject();
            // TYPE_KEY is also "type", so setValueObject overwrites this marker with the value's
            // class name. The stored "type" therefore ends up as, for example, "java.lang.String",
            // and that is what buildObject passes to Class.forName.
            json.put("type", TYPE_VALUE);
            json.put(KEY_KEY, object.getKey());
            setValueObject(json, object.getValue());
        }
        return json;
    }

    @Override
    public SearchPair buildObject(JSONObject json) {
        SearchPair pair = null;
        if (json != null) {
            try {
                String key = (String) json.get(KEY_KEY);
                // A name that cannot be loaded becomes an IllegalArgumentException wrapping
                // ClassNotFoundException. A loadable class outside the four supported kinds passes
                // here and is rejected in getValueObject instead.
                Class<?> type = Class.forName((String) json.get(TYPE_KEY));
                Object value = getValueObject(type, json);
                pair = new SearchPair(key, value);
            } catch (ClassNotFoundException classNotFound) {
                throw new IllegalArgumentException(classNotFound);
            }
        }
        return pair;
    }

    @Override
    public String buildString(SearchPair object) {
        JSONObject json = buildJSONObject(object);
        return json != null ? json.toJSONString() : null;
    }

    @Override
    public SearchPair buildObject(String string) {
        try {
            // Only syntax errors become IllegalArgumentException. Valid JSON that is not an
            // object, such as an array, fails the cast with ClassCastException.
            return buildObject((JSONObject) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException("String argument is not valid "
                    + "JSON.", parse);
        }
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            // Any exception during parsing or decoding is logged at WARNING under the
            // MessageConverter logger name and reported as false.
            willBuildObject = buildObject(string) != null;
        } catch (Exception exception) {
            Logger.getLogger(MessageConverter.class.getName()).log(Level.WARNING,
                    "String argument is not a valid message.", exception);
        }
        return willBuildObject;
    }

    private void setValueObject(JSONObject json, Object object) {
        // The exact-class checks reject subclasses, and a null value fails with
        // NullPointerException at getClass. PictureRole uses instanceof because enum constants
        // with bodies are subclasses. Its TYPE_KEY is written as PictureRole's own name so that
        // decoding matches.
        if (String.class.equals(object.getClass())) {
            json.put(TYPE_KEY, object.getClass().getName());
            json.put(VALUE_KEY, object);
        } else if (Integer.class.equals(object.getClass())) {
            json.put(TYPE_KEY, object.getClass().getName());
            json.put(VALUE_KEY, object);
        } else if (ResourceHandle.class.equals(object.getClass())) {
            json.put(TYPE_KEY, object.getClass().getName());
            json.put(VALUE_KEY, services.getConverter(ResourceHandle.class).
                    buildJSONObject((ResourceHandle) object));
        } else if (object instanceof PictureRole) {
            json.put(TYPE_KEY, PictureRole.class.getName());
            json.put(VALUE_KEY, ((PictureRole) object).name());
        } else {
            throw new IllegalArgumentException(object.getClass().getName()
                    + " is not a supported value.");
        }
    }

    private Object getValueObject(Class<?> type, JSONObject json) {
        Object object = null;
        if (String.class.equals(type)) {
            object = (String) json.get(VALUE_KEY);
        } else if (Integer.class.equals(type)) {
            // json-simple parses integers as Long, so the value is read as a Number and narrowed.
            // For example, 42 is written, read back as Long 42 and returned as Integer 42.
            object = ((Number) json.get(VALUE_KEY)).intValue();
        } else if (ResourceHandle.class.equals(type)) {
            object = services.getConverter(ResourceHandle.class).
                    buildObject((JSONObject) json.get(VALUE_KEY));
        } else if (PictureRole.class.equals(type)) {
            // An unknown constant name throws IllegalArgumentException from valueOf.
            object = PictureRole.valueOf((String) json.get(VALUE_KEY));
        } else {
            throw new IllegalArgumentException(type.getName()
                    + " is not a supported value.");
        }
        return object;
    }
}
