package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.NamedResource;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import org.json.simple.JSONObject;

/**
 * A base class for NamedResource Converters.  All NamedResource instances are
 * required to provide common functionality, so a base class helps to
 * consolidate that functionality and to save writing.
 * 
 */
public class NamedResourceConverterBase extends ResourceConverterBase {

    public static final String NAME_KEY = "name";

    /**
     * The constructor
     * 
     * @param handleConverter   The ResourceHandle converter to use
     */
    protected NamedResourceConverterBase(JSONConverter<ResourceHandle> handleConverter) {
        super(handleConverter);
    }

    /**
     * A method to add common entries to the JSONObject representing this
     * resource.
     *
     * @param json      The (new, empty) JSONObject representing this resource
     * @param resource  The NamedResource to convert
     */
    protected void setCommonEntries(JSONObject json, NamedResource resource) {
        // The base entries go in first and the name is added after them. A subclass overriding
        // this must call super to keep both.
        super.setCommonEntries(json, resource);
        json.put(NAME_KEY, resource.getName());
    }

    /**
     * A method to extract the name from the JSONObject
     *
     * @param json  The JSONObject that represent the NamedResource
     * @return      The name entry
     */
    protected String getNameEntry(JSONObject json) {
        // Returns null when the key is absent. A value that is not a string throws
        // ClassCastException.
        return (String)json.get(NAME_KEY);
    }

}
