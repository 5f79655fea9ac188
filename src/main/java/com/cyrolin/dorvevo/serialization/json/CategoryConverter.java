/*
 * Converts a Category, a named resource, to a JSON object and back. buildJSONObject writes the
 * shared named-resource entries through the base class and then an ObjectType tag.
 * buildObject(JSONObject) reads the handle and name back through the base-class getters and does
 * not look at the tag.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converts instances of the Category class to and from JSON.
 */
public class CategoryConverter extends NamedResourceConverterBase implements JSONConverter<Category>

{
    public static final String TYPE_VALUE = "Category";

    /**
     * Hidden constructor.
     * @param handleConverter The resource handle converter.
     */
    protected CategoryConverter(JSONConverter<ResourceHandle> handleConverter)
    {
        super(handleConverter);
    }

    @Override
    public JSONObject buildJSONObject(Category object)
    {
        JSONObject json = null;
        if (object != null)
        {
            json = new JSONObject();
            setCommonEntries(json, object);
            // Put after setCommonEntries, so it replaces any ObjectType value the base class might
            // have written.
            json.put("ObjectType", TYPE_VALUE);
        }
        return json;
    }

    @Override
    public Category buildObject(JSONObject json)
    {
        Category category = null;
        if (json != null)
        {
            ResourceHandle handle = getResourceHandleEntry(json);
            String name = getNameEntry(json);
            category = new Category(handle, name);
        }
        return category;
    }

    @Override
    public String buildString(Category object)
    {
        // buildJSONObject returns null for a null category, so this method needs a non-null
        // argument.
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public Category buildObject(String string)
    {
        try
        {
            // Parse failures become an IllegalArgumentException whose message carries only the
            // input text.
            return buildObject((JSONObject)JSONValue.parseWithException(string));
        }
        catch (ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid Category.", string));
        }
    }

    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            // A null result, for example from the JSON text null, also counts as false. Every
            // exception is logged at WARNING.
            willBuildObject = buildObject(string) != null;
        }
        catch (Exception generic)
        {
            Logger.getLogger(CategoryConverter.class.getName()).log(Level.WARNING, "The string argument does not contain a valid category.", generic);
        }
        return willBuildObject;
    }
}
