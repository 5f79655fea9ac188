/*
 * Converts a list of categories to and from a JSON array by handing each element to one injected
 * Category converter. The array methods pass a null list or array through as null, and the string
 * methods serialize or parse around them. willBuildObject treats both an exception and a null
 * result as false.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Category;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converts a list of categories to and from JSONArrays.
 */
public class CategoryListConverter implements JSONListConverter<Category>
{
    /**
     * Required: the constructor rejects null, so every method uses it without checking.
     */
    private final JSONConverter<Category> categoryConverter;

    /**
     * Constructs a CategoryListConverter.
     *
     * @param categoryConverter A converter for the Category class.
     */
    public CategoryListConverter(JSONConverter<Category> categoryConverter)
    {
        if (categoryConverter == null)
        {
            throw new NullPointerException("The categoryConverter argument can not be null.");
        }
        this.categoryConverter = categoryConverter;
    }

    @Override
    public JSONArray buildJSONArray(List<Category> object)
    {
        // A null list gives null, and an empty list gives an empty array.
        JSONArray array = null;
        if (object != null)
        {
            array = new JSONArray();
            for (Category category : object)
            {
                // Elements are written in list order. A null element becomes whatever the category
                // converter returns for null.
                array.add(categoryConverter.buildJSONObject(category));
            }
        }
        return array;
    }

    public List<Category> buildObject(JSONArray json)
    {
        List<Category> categoryList = null;
        if (json != null)
        {
            // A LinkedList preserves the array order.
            categoryList = new LinkedList<Category>();
            for (Object object : json)
            {
                // Every element must be a JSON object; any other value fails the cast and aborts
                // the whole list.
                categoryList.add(categoryConverter.buildObject((JSONObject)object));
            }
        }
        return categoryList;
    }

    @Override
    public String buildString(List<Category> object)
    {
        // buildJSONArray returns null for a null list, so this method needs a non-null list.
        return buildJSONArray(object).toJSONString();
    }

    @Override
    public List<Category> buildObject(String string)
    {
        List<Category> categoryList = null;
        try
        {
            categoryList = buildObject((JSONArray)JSONValue.parseWithException(string));
        }
        catch (ParseException parse)
        {
            // The ParseException is kept as the cause.
            throw new IllegalArgumentException("The string argument does not contain a valid category list.", parse);
        }

        return categoryList;
    }

    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = false;

        try
        {
            // The JSON text null parses to null, which builds to a null list and so reports false.
            willBuildObject =  buildObject(string) != null;
        }
        catch (Exception generic)
        {
            Logger.getLogger(CategoryListConverter.class.getName()).log(Level.WARNING, "The string argument does not contain a valid category list.", generic);
        }

        return willBuildObject;
    }
}
