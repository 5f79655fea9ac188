package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Builds {@link JSONObject} form, string form and Typeface instances from one another.
 */
public class TypefaceConverter extends NamedResourceConverterBase implements JSONConverter<Typeface>
{
    /**
     * Written as ObjectType, but buildObject(JSONObject) never checks it.
     */
    private static String TYPE_VALUE = "Typeface";

    public TypefaceConverter(JSONConverter<ResourceHandle> handleConverter)
    {
        super(handleConverter);
    }

    @Override
    public String buildString(Typeface object)
    {
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(Typeface object)
    {
        JSONObject json = new JSONObject();
        // Only the handle and name entries are read back by buildObject.
        setCommonEntries(json, object);
        json.put("ObjectType", TYPE_VALUE);

        return json;
    }

    /**
     * Construct a Typeface instance from the given String form.
     * @param stringForm The serialized string form of a Typeface.
     * @return A newly-created Typeface instance matching the content of the stringForm argument.
     * @throws IllegalArgumentException If the stringForm argument's value does not represent a
     * {@link Typeface} object.
     */
    @Override
    public Typeface buildObject(String stringForm)
    {
        Typeface typeface = null;
        try
        {
            // A top-level value that is not an object throws ClassCastException, not
            // IllegalArgumentException.
            typeface = buildObject((JSONObject)JSONValue.parseWithException(stringForm));
        }
        catch(ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid Typeface.", stringForm));
        }

        return typeface;
    }

    @Override
    public Typeface buildObject(JSONObject json)
    {
        // ObjectType is ignored, so any object carrying a handle and a name entry becomes a
        // Typeface.
        ResourceHandle handle = getResourceHandleEntry(json);
        String name = getNameEntry(json);

        return new Typeface(handle, name);
    }

    @Override
    public boolean willBuildObject(String serialized)
    {
        boolean willBuildObject = false;
        try
        {
            // buildObject(JSONObject) either returns a new instance or throws. The result is
            // therefore true exactly when nothing is thrown, and failures are not logged.
            willBuildObject = buildObject(serialized) != null;
        }
        catch(Exception generic)
        {
            // Do nothing.
        }

        return willBuildObject;
    }
}
