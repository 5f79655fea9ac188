package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * A concrete class to convert a Page resource to and from JSON and Java
 * serialization patterns.
 */
public class PageConverter extends BoxContainerConverterBase
        implements JSONConverter<Page> {

    public static final String TYPE_VALUE = "Page";

    public static final String PAGE_SIZE_KEY = "page_size";
    public static final String PAGE_NUMBER_KEY = "number";
    public static final String PARTNER_KEY = "partner";

    /**
     * The constructor
     *
     * @param handleConverter   The ResourceHandle converter to use
     */
    public PageConverter(JSONConverter<ResourceHandle> handleConverter,
            JSONListConverter<Box> boxListConverter,
            JSONListConverter<RulerGuide> guideListConverter,
            JSONConverter<Picture> pictureConverter) {

        super(handleConverter, boxListConverter, guideListConverter, pictureConverter);
    }

    /**
     * A method to build a String-based version of the Page.
     *
     * @param page   The Page to convert
     * @return      The String-based version
     */
    @Override
    public String buildString(Page page) {
        return this.buildJSONObject(page).toJSONString();
    }

    /**
     * A method to build a JSONObject for the page.
     * 
     * @param page   The Page to convert
     * @return      The resulting JSONObject
     */
    @Override
    public JSONObject buildJSONObject(Page page) {
        JSONObject json = new JSONObject();

        setCommonEntries(json, page);

        json.put("ObjectType", TYPE_VALUE);
        // Stored as the enum constant name so that PageSize.valueOf in buildObject can read it
        // back. Renaming a constant makes pages saved under the old name unreadable.
        json.put(PAGE_SIZE_KEY, page.getSize().name());
        json.put(PAGE_NUMBER_KEY, page.getNumber());
        // The partner handle is nested as its own JSON object and is read back through the same
        // handle converter.
        json.put(PARTNER_KEY, handleConverter.buildJSONObject(page.getPartner()));

        return json;
    }

    /**
     * A method to parse a String form of the Page.
     *
     * @param string   The serialized form of the resource
     * @return      The resource that the string defines
     * @throws IllegalArgumentException if the string passed does not contain
     *              enough information to properly interpret the resource
     */
    @Override
    public Page buildObject(String string) {
        JSONObject json = null;
        try {
            // Text that is valid JSON but not an object, such as an array, fails this cast with
            // ClassCastException rather than IllegalArgumentException.
            json = (JSONObject)JSONValue.parseWithException(string);
        }
        catch (ParseException pe) {
            throw new IllegalArgumentException(String.format(
                    "\"%s\" is not a valid Page.", string));
        }
        return buildObject(json);
    }

    /**
     * A method to parse a JSONObject version of the Page.
     *
     * @param json   The JSON-based version of the resource
     * @return      The resource that the JSONObject defines
     * @throws IllegalArgumentException if the JSONObject passed does not
     *          contain enough information to properly interpret the resource
     */
    @Override
    public Page buildObject(JSONObject json) {
        ResourceHandle handle = getResourceHandleEntry(json);
        List<Box> contents = getContentsEntry(json);
        List<RulerGuide> guides = getGuidesEntry(json);
        Picture background = getBackgroundEntry(json);
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
        // when the key is missing.
        PageSize size = PageSize.valueOf((String)json.get(PAGE_SIZE_KEY));
        // json-simple parses whole numbers as Long, hence the cast through Number. A value outside
        // the int range is truncated by intValue, and a missing key throws NullPointerException.
        int number = ((Number)json.get(PAGE_NUMBER_KEY)).intValue();
        ResourceHandle partner = handleConverter.buildObject(
                (JSONObject)json.get(PARTNER_KEY));

        return new Page(handle, contents, guides, background, size, number, partner);
    }

    /**
     * A convenience method that will return true if the string passed can be
     * parsed into a page, given this converter.
     *
     * @param string        The string to evaluate
     * @return              true if it can be build; false otherwise
     */
    @Override
    public boolean willBuildObject(String string) {
        // Any exception from the full parse counts as false, including failed casts and missing
        // keys. The whole page with its contents is built just to test the string.
        boolean willBuildObject = false;
        try {
            willBuildObject = buildObject(string) != null;
        }
        catch (Exception e) {
            // do nothing
        }
        return willBuildObject;
    }
}
