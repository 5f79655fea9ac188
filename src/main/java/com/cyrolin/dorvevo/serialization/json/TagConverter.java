/*
 * Converts Tag resources to and from JSON using only the handle and name entries shared through
 * NamedResourceConverterBase, so a Tag's JSON carries nothing beyond those. The constructor is
 * protected, so instances are created from this package or from subclasses.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class TagConverter extends NamedResourceConverterBase implements 
        JSONConverter<Tag> {

    protected TagConverter(JSONConverter<ResourceHandle> handleConverter) {
        super(handleConverter);
    }

    @Override
    public String buildString(Tag object) {
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(Tag object) {
        // The Tag is passed straight to setCommonEntries with no null check.
        JSONObject json = new JSONObject();
        setCommonEntries(json, object);
        return json;
    }

    @Override
    public Tag buildObject(String stringForm) {
        Tag tag = null;
        try {
            tag = buildObject((JSONObject) JSONValue.
                    parseWithException(stringForm));
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a "
                    + "valid Tag.", stringForm));
        }
        return tag;
    }

    @Override
    public Tag buildObject(JSONObject json) {
        // There is no null check on json, and a Tag is always constructed. Success therefore
        // depends only on the inherited entry readers.
        ResourceHandle handle = getResourceHandleEntry(json);
        String name = getNameEntry(json);
        return new Tag(handle, name);
    }

    @Override
    public boolean willBuildObject(String serialized) {
        boolean willBuildObject = false;
        try {
            // Any exception is swallowed without logging and reported as false.
            willBuildObject = buildObject(serialized) != null;
        } catch (Exception generic) {}
        return willBuildObject;
    }
}
