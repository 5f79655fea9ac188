/*
 * Converts Cover objects to and from json-simple JSON, writing the entries shared with other box
 * containers through the base class helpers and adding the interior page size and cover template
 * as enum constant names. Parsing from a string goes through the JSONObject overload.
 * willBuildObject simply tries a full build and reports whether it gave a non-null cover.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A JSONConverter for converting to and from JSONObjects and Cover objects
 */
public class CoverConverter extends BoxContainerConverterBase
            implements JSONConverter<Cover> {

    public static final String TYPE_VALUE = "Cover";
    public static final String INTERIOR_SIZE_KEY = "interior_size";
    public static final String COVER_TEMPLATE_KEY = "cover_template";

    /**
     * Each collaborator is passed straight to the base class constructor; this class keeps no
     * state of its own.
     */
    public CoverConverter(JSONConverter<ResourceHandle> handleConverter,
                          JSONListConverter<Box> boxListConverter,
                          JSONListConverter<RulerGuide> guideListConverter,
                          JSONConverter<Picture> pictureConverter) {
        super(handleConverter, boxListConverter,
                guideListConverter, pictureConverter);
    }

    @Override
    public String buildString(Cover object) {
        // Requires a non-null cover, because buildJSONObject returns null for null input and
        // toJSONString is then called on that result.
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(Cover object) {
        JSONObject json = null;

        if (object != null) {
            json = new JSONObject();
            setCommonEntries(json, object);
            json.put("ObjectType", TYPE_VALUE);
            // Enums are stored by name(), so renaming a PageSize or CoverTemplate constant stops
            // previously written JSON from being read, because buildObject resolves them with
            // valueOf.
            json.put(INTERIOR_SIZE_KEY, object.getInteriorSize().name());
            json.put(COVER_TEMPLATE_KEY, object.getTemplate().name());
        }

        return json;
    }

    @Override
    public Cover buildObject(String string) {

        try
        {
            // Text that parses to something other than an object, such as an array, fails the cast
            // with a ClassCastException, which is not caught here; the literal null parses to null
            // and yields a null cover.
            Cover cover = buildObject(
                    (JSONObject) JSONValue.parseWithException(string));
            return cover;
        }
        catch (ParseException parse)
        {
            // Only parse errors are translated here, and the ParseException is not attached as the
            // cause.
            throw new IllegalArgumentException(
                    String.format("\"%s\" is not a valid Cover.", string));
        }
    }

    @Override
    public Cover buildObject(JSONObject json) {
        Cover cover = null;

        if (json != null) {
            ResourceHandle handle = getResourceHandleEntry(json);
            List<Box> contents = getContentsEntry(json);
            List<RulerGuide> guides = getGuidesEntry(json);
            Picture background = getBackgroundEntry(json);
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // when the key is absent, so a JSON object lacking either enum entry cannot become a
            // Cover.
            PageSize interiorSize = PageSize.valueOf(
                    (String) json.get(INTERIOR_SIZE_KEY));
            CoverTemplate template = CoverTemplate.valueOf(
                    (String) json.get(COVER_TEMPLATE_KEY));

            cover = new Cover(handle, contents, guides,
                    background, interiorSize, template);
        }
        return cover;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        try
        {
            // Any exception from parsing, casting or enum lookup counts as false, as does input
            // that parses to JSON null.
            willBuildObject = buildObject(string) != null;
        }
        catch (Exception generic) {}

        return willBuildObject;
    }
}
