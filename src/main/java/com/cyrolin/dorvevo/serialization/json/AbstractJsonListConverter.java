package com.cyrolin.dorvevo.serialization.json;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Base class for converting lists of objects to and from json.
 * @param <T> A type deriving from object.
 */
public abstract class AbstractJsonListConverter<T> implements JSONListConverter<T>
{
    private final Logger logger = Logger.getLogger(AbstractJsonListConverter.class.getName());
    /**
     * The element converter used by subclasses. It is set once and is never null.
     */
    protected final JSONConverter<T> converter;

    /**
     * Hidden constructor. Extending classes should be able to use this.
     * @param converter An instance of the converter responsible for converting from object to string form and vice versa.
     */
    protected AbstractJsonListConverter(JSONConverter<T> converter)
    {
        // Fails at construction, so no later call can meet a null converter.
        this.converter = Preconditions.checkNotNull(converter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildString(List<T> object)
    {
        // A null array from buildJSONArray gives a null string.
        JSONArray json = buildJSONArray(object);
        return json != null ? json.toJSONString() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<T> buildObject(String string)
    {
        try
        {
            // A null string gives a null list. The top-level value must be a JSON array, or the
            // cast throws ClassCastException instead of IllegalArgumentException.
            return string != null ? buildObject((JSONArray) JSONValue.parseWithException(string)) : null;
        }
        catch (ParseException parse)
        {
            throw new IllegalArgumentException("Failed to parse \"" + string + "\"", parse);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean willBuildObject(String string)
    {
        boolean willBuildObject = true;
        try
        {
            // Any exception means false. A null string means true, because buildObject returns
            // null for it without throwing.
            buildObject(string);
        }
        catch (Exception generic)
        {
            logger.log(Level.FINE, "\"" + string + "\" cannot be converted.", generic);
            willBuildObject = false;
        }

        return willBuildObject;
    }
}
