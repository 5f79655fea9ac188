/*
 * Converts lists of ExportProperties to and from JSON arrays and text by applying the injected
 * single-object converter to each element in order. A null list or array maps to null. The string
 * methods add parsing, serialization and a validity check that does not throw.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ExportProperties;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * The JSONListConverter implementation for the ExportProperties class.
 */
public class ExportPropertiesListConverter implements JSONListConverter<ExportProperties> {

    public ExportPropertiesListConverter(JSONConverter<ExportProperties> exportPropertiesConverter) {
        // The check here means the element loops below never run with a null converter.
        if (exportPropertiesConverter == null) {
            throw new NullPointerException("The exportPropertiesConverter argument can not be null.");
        }
        this.exportPropertiesConverter = exportPropertiesConverter;
    }

    private final JSONConverter<ExportProperties> exportPropertiesConverter;

    @Override
    public JSONArray buildJSONArray(List<ExportProperties> objects) {
        JSONArray array = null;

        if (objects != null) {
            array = new JSONArray();
            for (ExportProperties object : objects) {
                // A null list element is passed to the element converter as it is. With
                // ExportPropertiesConverter, it becomes a JSON null in the array.
                array.add(exportPropertiesConverter.buildJSONObject(object));
            }
        }
        return array;
    }

    @Override
    public List<ExportProperties> buildObject(JSONArray array) {
        List<ExportProperties> propList = null;

        if (array != null) {
            // A LinkedList keeps the elements in the same order as the array.
            propList = new LinkedList<>();
            for (Object object : array) {
                // Each element must be a JSON object or null. Any other element, such as a number,
                // fails the cast with a ClassCastException.
                propList.add(exportPropertiesConverter.buildObject((JSONObject) object));
            }
        }
        return propList;
    }

    @Override
    public List<ExportProperties> buildObject(String string) {
        try {
            // A parse error becomes an IllegalArgumentException, with the ParseException kept as
            // its cause. Valid JSON that is not an array fails the cast with a ClassCastException
            // instead.
            return this.buildObject((JSONArray)JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), parse);
        }
    }

    @Override
    public String buildString(List<ExportProperties> objects) {
        JSONArray array = buildJSONArray(objects);
        // Unlike a direct toJSONString call, a null list gives null here rather than an exception.
        return array != null ? array.toJSONString() : null;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            // The text "[]" gives an empty list, which is not null, so it counts as valid.
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {
            Logger.getLogger(ExportPropertiesListConverter.class.getName())
                    .log(Level.WARNING, "The string argument is not a valid ExportProperties object", generic);
        }
        return willBuildObject;
    }
}
