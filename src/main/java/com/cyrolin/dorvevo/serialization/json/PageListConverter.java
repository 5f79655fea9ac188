package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.Page;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A class to convert a list of Pages objects to and from JSON and Java 
 * serialization patterns.
 */
public class PageListConverter implements JSONListConverter<Page> {

    /**
     * Never null: the constructor rejects null, so the loops below do not check it.
     */
    private final JSONConverter<Page> pageConverter;

    /**
     * The constructor
     *
     * @param pageConverter  The PageConverter to use
     */
    public PageListConverter(JSONConverter<Page> pageConverter) {
        if(pageConverter == null) {
            throw new NullPointerException("The pageConverter argument can not be null.");
        }
        this.pageConverter = pageConverter;
    }

    /**
     * A method to build a JSONArray for the list of pages.
     *
     * @param objects   The list of Pages to convert, or null
     * @return          The resulting JSONArray, or null
     */
    @Override
    public JSONArray buildJSONArray(List<Page> objects) {
        JSONArray array = null;
        // A null list maps to a null array rather than an empty one. An empty list gives an empty
        // array, written as [].
        if (objects != null ) {
            array = new JSONArray();
            for (Page o : objects) {
                array.add(pageConverter.buildJSONObject(o));
            }
        }
        return array;
    }

    /**
     * A method to build a String-based version of the list of pages.
     *
     * @param objects   The list of Pages to convert, or null
     * @return          The String-based version, or null
     */
    @Override
    public String buildString(List<Page> objects) {
        JSONArray array = buildJSONArray(objects);
        // Passes null through, so a null list comes out as null rather than the text "null".
        return (array != null)?(array.toJSONString()):(null);
    }

    /**
     * A method to parse a JSONArray form of the list of pages.  Performs
     * only a structural (not semantic) evaluation.
     *
     * @param array The JSON-based version of the list of pages, or null
     * @return      The list of pages that the JSONArray defines, or null
     * @throws IllegalArgumentException if the JSONArray passed does not
     *              contain enough information to properly interpret the list
     */
    @Override
    public List<Page> buildObject(JSONArray array) {
        List<Page> pageList = null;
        if (array != null) {
            // The array order is kept. Each element must be a JSONObject; any other element type
            // throws ClassCastException instead of IllegalArgumentException.
            pageList = new LinkedList<Page>();
            for (Object o : array) {
                pageList.add(pageConverter.buildObject((JSONObject)o));
            }
        }
        return pageList;
    }

    /**
     * A method to parse a String-based version of the list of pages.  Performs
     * only a structural (not semantic) evaluation.
     *
     * @param string The String-based version of the resource
     * @return      The resource that the string defines
     * @throws IllegalArgumentException if the string passed does not contain
     *              enough information to properly interpret the resource
     */
    @Override
    public List<Page> buildObject(String string) {
        JSONArray array = null;
        try {
            array = (JSONArray)JSONValue.parseWithException(string);
        }
        catch (ParseException pe) {
            // The ParseException is kept as the cause.
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid list.", string), pe);
        }
        return buildObject(array);
    }

    /**
     * A convenience method that will return true if the string passed can be
     * parsed into a list of pages, given this converter.
     *
     * @param string The string to evaluate
     * @return  true if it can be built; false otherwise
     */
    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        }
        catch (Exception e) {
            Logger log = Logger.getLogger(PageListConverter.class.getName());
            // A failed check is logged at WARNING with its stack trace, so probing many strings
            // with this method fills the log.
            log.log(Level.WARNING, "The string argument is not a valid Page list object", e);
        }
        return willBuildObject;
    }
}
