/*
 * Converts between lists of templates and JSON arrays by handing each element to the
 * single-template converter given at construction, so an element's JSON form is whatever that
 * converter produces. Null maps to null in both directions, not to an empty array or list. Element
 * order is kept because both loops walk the source in order into a LinkedList or JSONArray. The
 * string methods parse or serialize the whole array and then reuse the array methods, and
 * willBuildObject runs a full parse and reports the outcome as a boolean.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Template;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converts lists of {@link com.cyrolin.dorvevo.resources.Template} instances to and from JSON.
 */
public class TemplateListConverter implements JSONListConverter<Template>
{
    /**
     * Used by every conversion; the constructor rejects null, so later calls need no null test.
     */
    private final JSONConverter<Template> templateConverter;

    /**
     * Construct using the given {@link JSONConverter} for individual {@link Template} instances.
     * @param templateConverter  The converter used convert individual {@link Template} objects to
     * and from JSON.
     * @throws NullPointerException If the templateConverter argument is null.
     */
    public TemplateListConverter(JSONConverter<Template> templateConverter)
    {
        if(templateConverter == null)
        {
            throw new NullPointerException("The templateConverter argument can not be null.");
        }

        this.templateConverter = templateConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<Template> objects)
    {
        JSONArray array = null;
        // A null list yields a null array, so buildString then returns null rather than "[]"; an
        // empty list yields an empty array.
        if(objects != null)
        {
            array = new JSONArray();
            for(Template object : objects)
            {
                array.add(templateConverter.buildJSONObject(object));
            }
        }

        return array;
    }

    @Override
    public List<Template> buildObject(JSONArray array)
    {
        List<Template> templateList =  null;
        if(array != null)
        {
            templateList = new LinkedList<>();
            for(Object object : array)
            {
                // Each element must be a JSON object; a string or number element fails the cast
                // with ClassCastException instead of being skipped.
                templateList.add(templateConverter.buildObject((JSONObject)object));
            }
        }

        return templateList;
    }

    @Override
    public List<Template> buildObject(String string)
    {
        try
        {
            // The text "null" parses to a null value, which passes the cast and gives a null list;
            // text whose top level is an object or a number fails the cast with
            // ClassCastException, which is not turned into the IllegalArgumentException below.
            return this.buildObject((JSONArray)JSONValue.parseWithException(string));
        }
        catch(ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<Template> objects)
    {
        JSONArray array = buildJSONArray(objects);
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;
        try
        {
            // Syntax errors, bad elements and element-converter failures are all caught and logged
            // at WARNING; a null result, as for the text "null", also gives false.
            willBuildObject = buildObject(string) != null;
        }
        catch(Exception generic)
        {
            Logger.getLogger(TemplateListConverter.class.getName()).
                log(Level.WARNING, "The string argument is not a valid Template list object", generic);
        }
        return willBuildObject;
    }
}
