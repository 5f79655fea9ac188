/*
 * Implements the string-facing half of a JSON converter. buildString and buildObject(String) wrap
 * buildJSONObject and buildObject(JSONObject), which this class does not define, with
 * json-simple's serializer and parser. willBuildObject probes by attempting a full build.
 */
package com.cyrolin.dorvevo.serialization.json;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Partial implementation of a json converter.
 * @param <T>
 */
public abstract class AbstractJsonConverter<T> implements JSONConverter<T>
{
    private final Logger logger = Logger.getLogger(AbstractJsonConverter.class.getName());

    @Override
    public String buildString(T object)
    {
        JSONObject json = buildJSONObject(object);
        return json != null ? json.toJSONString() : null;
    }

    @Override
    public T buildObject(String string)
    {
        try
        {
            // A null string yields null without parsing. Text that parses to a JSON value other
            // than an object fails the cast.
            return string != null ? buildObject((JSONObject) JSONValue.parseWithException(string)) : null;
        }
        catch (ParseException parse)
        {
            throw new IllegalArgumentException("Failed to parse \"" + string + "\"", parse);
        }
    }

    @Override
    public boolean willBuildObject(String string)
    {
        // Starts true, so a null string, which builds to null without throwing, reports true.
        boolean willBuildObject = true;
        try
        {
            buildObject(string);
        }
        catch (Exception generic)
        {
            // Any exception counts as a refusal, including cast failures and errors from
            // buildObject(JSONObject).
            logger.log(Level.FINE, "\"" + string + "\" cannot be converted.", generic);
            willBuildObject = false;
        }

        return willBuildObject;
    }
}
