/*
 * Converts Template resources to and from JSON. The common handle and name entries come from
 * NamedResourceConverterBase, and the template adds a background resource handle, the page size
 * name and a regions array built by the injected Box list converter. The inherited handleConverter
 * encodes the background as well as the template's own handle. willBuildObject returns false for
 * every input without parsing it.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Template;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class TemplateConverter extends NamedResourceConverterBase implements
        JSONConverter<Template> {
    
    public static final String BACKGROUND_KEY = "background",
                               PAGE_SIZE_KEY  = "page_size",
                               REGIONS_KEY    = "regions";
    
    private JSONListConverter<Box> boxListConverter;
    
    protected TemplateConverter(JSONConverter<ResourceHandle> handleConverter, 
            JSONListConverter<Box> boxListConverter) {
        super(handleConverter);
        // Rejecting a null box list converter here lets both directions call it unchecked.
        if (boxListConverter == null) {
            throw new NullPointerException("The boxListConverter argument can "
                    + "not be null.");
        }
        this.boxListConverter = boxListConverter;
    }

    @Override
    public String buildString(Template object) {
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(Template object) {
        JSONObject json = new JSONObject();
        setCommonEntries(json, object);
        // When decoding, a missing or null "background" entry becomes a null background.
        json.put(BACKGROUND_KEY, handleConverter.buildJSONObject(object.getBackground()));
        // The page size is stored by enum name and restored with valueOf, which throws for unknown
        // or absent names.
        json.put(PAGE_SIZE_KEY, object.getPageSize().name());
        json.put(REGIONS_KEY, boxListConverter.buildJSONArray(object.getRegions()));
        return json;
    }

    @Override
    public Template buildObject(String stringForm) {
        try {
            Template template = null;
            template = buildObject((JSONObject) JSONValue.
                    parseWithException(stringForm));
            return template;
        } catch (ParseException ex) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a "
                    + "valid template.", stringForm));
        }
    }

    @Override
    public Template buildObject(JSONObject json) {
        ResourceHandle handle = getResourceHandleEntry(json);
        String name = getNameEntry(json);
        PageSize pageSize = PageSize.valueOf((String) json.get(PAGE_SIZE_KEY));
        // The regions array is handed to boxListConverter as it stands, including null when the
        // key is missing.
        List<Box> regions = boxListConverter.buildObject((JSONArray) json.
                get(REGIONS_KEY));
        JSONObject bgObj = (JSONObject) json.get(BACKGROUND_KEY);
        // The explicit null check keeps handleConverter from being called for templates that have
        // no background.
        ResourceHandle background = bgObj ==null ? null : handleConverter.
                buildObject(bgObj);
        return new Template(handle, name, pageSize, regions, background);
    }

    @Override
    public boolean willBuildObject(String serialized) {
        // Returns false regardless of input.
        return false;
    }
}
