/*
 * Shared helpers for converters of BoxContainer resources. setCommonEntries adds the parent's
 * resource entries plus the box list, the ruler guides and the background picture. The get...Entry
 * methods read those three back through the same injected converters. Writing and reading share
 * the key constants, so the two sides stay in step.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Template base for converting box containers.
 */
public class BoxContainerConverterBase extends ResourceConverterBase
{
    public static final String CONTENTS_KEY = "contents";
    public static final String GUIDES_KEY = "guides";
    public static final String BACKGROUND_KEY = "background";
    /**
     * Set only in the constructor and never checked for null; each must be non-null before any
     * method below runs.
     */
    private JSONListConverter<Box> boxListConverter;
    private JSONListConverter<RulerGuide> guideListConverter;
    private JSONConverter<Picture> pictureConverter;

    /**
     * Hidden constructor.
     * @param handleConverter For converting the resource handle member.
     * @param boxListConverter For converting the box list member.
     * @param guideListConverter For converting the ruler guide list member.
     * @param pictureConverter For converting the background member.
     */
    protected BoxContainerConverterBase(JSONConverter<ResourceHandle> handleConverter,
                                        JSONListConverter<Box> boxListConverter,
                                        JSONListConverter<RulerGuide> guideListConverter,
                                        JSONConverter<Picture> pictureConverter)
    {
        super(handleConverter);
        this.boxListConverter = boxListConverter;
        this.guideListConverter = guideListConverter;
        this.pictureConverter = pictureConverter;
    }

    /**
     * Sets the entries common to all box containers.
     */
    protected void setCommonEntries(JSONObject json, BoxContainer resource)
    {
        // The parent writes the resource-level entries, including those produced with the handle
        // converter, before the container's own members are added.
        super.setCommonEntries(json, resource);
        // Each member is nested as the array or object its converter returns, rather than as a
        // string.
        json.put(CONTENTS_KEY, boxListConverter.buildJSONArray(resource.getContents()));
        json.put(GUIDES_KEY, guideListConverter.buildJSONArray(resource.getGuides()));
        json.put(BACKGROUND_KEY, pictureConverter.buildJSONObject(resource.getBackground()));
    }

    protected List<Box> getContentsEntry(JSONObject json)
    {
        // An absent key hands null to the list converter, so the result for a missing entry
        // depends on that converter.
        return boxListConverter.buildObject((JSONArray)json.get(BoxContainerConverterBase.CONTENTS_KEY));
    }

    protected List<RulerGuide> getGuidesEntry(JSONObject json)
    {
        return guideListConverter.buildObject((JSONArray)json.get(BoxContainerConverterBase.GUIDES_KEY));
    }

    protected Picture getBackgroundEntry(JSONObject json)
    {
        Picture background = null;
        JSONObject bgObject = (JSONObject)json.get(BoxContainerConverterBase.BACKGROUND_KEY);
        // A missing or null background entry yields null without consulting pictureConverter.
        if (bgObject != null)
        {
            background = pictureConverter.buildObject((JSONObject)json.get(BoxContainerConverterBase.BACKGROUND_KEY));
        }
        return background;
    }
}
