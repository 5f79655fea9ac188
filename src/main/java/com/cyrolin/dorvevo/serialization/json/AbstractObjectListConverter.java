package com.cyrolin.dorvevo.serialization.json;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Converts a list of objects to and from their strict JSON form.
 * @param <T> A type deriving from object.
 */
public class AbstractObjectListConverter<T> extends AbstractJsonListConverter<T>
{
    /**
     * Hidden constructor. Extending classes should be able to use this.
     * @param converter An instance of the converter responsible for converting from object to string form and vice versa.
     */
    protected AbstractObjectListConverter(JSONConverter<T> converter)
    {
        super(converter);
    }

    /**
     * A null list gives a null array. Elements are written in list order, and null elements are
     * handed to the element converter as they are.
     */
    @Override
    public JSONArray buildJSONArray(List<T> objects)
    {
        JSONArray array = null;
        if (objects != null)
        {
            array = new JSONArray();
            for (T object : objects)
            {
                array.add(converter.buildJSONObject(object));
            }
        }
        return array;
    }

    @Override
    public List<T> buildObject(JSONArray array)
    {
        List<T> list = null;
        if (array != null)
        {
            list = Lists.newArrayList();
            T t;
            for (Object el : array)
            {
                // Every element must be a JSON object, or the cast throws ClassCastException.
                // Result order matches array order.
                t = converter.buildObject((JSONObject) el);
                list.add(t);
            }
        }
        return list;
    }
}
