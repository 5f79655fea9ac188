/*
 * Converts a BasicStroke to a JSON object that carries an ObjectType tag and only the line width,
 * and back. Because of the tag, buildObject(JSONObject) returns null for objects of another type.
 * willBuildObject treats that null as a refusal, so callers can probe several converters in turn.
 */
package com.cyrolin.dorvevo.serialization.json;

import java.awt.BasicStroke;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converts BasicStroke instances to and from JSON.
 */
public class BasicStrokeConverter implements JSONConverter<BasicStroke>
{
    public static final String TYPE_VALUE = "BasicStroke";
    /**
     * The stored key string, as it stands, must match existing data; renaming only the constant is
     * harmless.
     */
    public static final String STROKE_WIDTH_KEY = "StokeWidth";

    @Override
    public String buildString(BasicStroke objectForm)
    {
        return buildJSONObject(objectForm).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(BasicStroke object)
    {
        JSONObject json = null;

        if (object != null)
        {
            json = new JSONObject();
            json.put("ObjectType", TYPE_VALUE);
            // getLineWidth returns a float, which json-simple writes through toString. A width of
            // 2 is written as 2.0 and parses back as a Double.
            json.put(STROKE_WIDTH_KEY, object.getLineWidth());
        }

        return json;
    }

    @Override
    public BasicStroke buildObject(String stringForm)
    {
        BasicStroke objectForm = null;
        try
        {
            objectForm = stringForm != null ? buildObject((JSONObject)JSONValue.parseWithException(stringForm)) : null;
        }
        catch (ParseException parse)
        {
            // The ParseException is attached as the cause.
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid BasicStroke.", stringForm), parse);
        }
        return objectForm;
    }

    @Override
    public BasicStroke buildObject(JSONObject jsonForm)
    {
        BasicStroke objectForm = null;
        if (jsonForm != null)
        {
            String type = (String)jsonForm.get("ObjectType");
            // A missing or different tag yields null rather than an exception.
            if (type != null && type.equals(TYPE_VALUE))
            {
                // Only the width survives the round trip; every other stroke setting comes back as
                // the single-argument BasicStroke default.
                float strokeWidth = ((Double)jsonForm.get(STROKE_WIDTH_KEY)).floatValue();
                objectForm = new BasicStroke(strokeWidth);
            }
        }
        return objectForm;
    }

    @Override
    public boolean willBuildObject(String stringForm)
    {
        boolean willGetObjectForm = false;
        try
        {
            // A null result, from a null string or a wrong tag, counts as false, and any exception
            // is swallowed.
            willGetObjectForm = buildObject(stringForm) != null;
        }
        catch (Exception ignore)
        {

        }
        return willGetObjectForm;
    }
}
