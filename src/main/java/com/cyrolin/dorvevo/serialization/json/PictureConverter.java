/*
 * Converts Picture resources to and from json-simple JSONObjects and strings. The handle and name
 * are read through inherited named-resource helpers. This class adds the ObjectType tag, the role,
 * an optional size hint, integer width and height, and the extension. Null passes straight
 * through: a null Picture gives a null object and string, and a null string or JSONObject reads
 * back as null.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.SizeHint;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PictureConverter extends NamedResourceConverterBase implements JSONConverter<Picture> {
    public static final String TYPE_VALUE = "Picture";

    public static final String RESOURCE_HANDLE_KEY = "resource_handle";
    public static final String ROLE_KEY = "role";
    public static final String HINT_KEY = "hint";
    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";
    public static final String EXTENSION_KEY = "extension";
    public static final String LOCATIONS_KEY = "locations";

    /**
     * This creates a PictureConverter with the specified resourceHandleConverter.
     * @param resourceHandleConverter A JSONConverter used to build and parse ResourceHandle objects in a JSON file.
     */
    @Deprecated
    public PictureConverter(JSONConverter<ResourceHandle> resourceHandleConverter, JSONListConverter<ResourceHandle> handleListConverter) {
        super(resourceHandleConverter);
    }

    /**
     * This creates a PictureConverter with the specified resourceHandleConverter.
     * @param resourceHandleConverter A JSONConverter used to build and parse ResourceHandle objects in a JSON file.
     */
    public PictureConverter(JSONConverter<ResourceHandle> resourceHandleConverter){
        super(resourceHandleConverter);
    }

    @Override
    public String buildString(Picture object) {
        JSONObject jsonObject = buildJSONObject(object);
        // A null Picture becomes a null string rather than the text null.
        return jsonObject != null ? jsonObject.toJSONString() : null;
    }

    @Override
    public JSONObject buildJSONObject(Picture object) {
        JSONObject jsonObject = null;

        if (object != null) {
            jsonObject = new JSONObject();

            // Named resource entries.
            setCommonEntries(jsonObject,object);

            // Picture entries.
            jsonObject.put("ObjectType", TYPE_VALUE);
            // The role is required and a null one throws NullPointerException here, while a null
            // hint is written as a JSON null and read back as null.
            jsonObject.put(ROLE_KEY, object.getRole().name());
            jsonObject.put(HINT_KEY, object.getHint() != null ? object.getHint().name() : null);
            jsonObject.put(WIDTH_KEY, object.getWidth());
            jsonObject.put(HEIGHT_KEY, object.getHeight());
            jsonObject.put(EXTENSION_KEY, object.getExtension());
        }

        return jsonObject;
    }

    @Override
    public Picture buildObject(String string) {
        try {
            Picture picture = null;

            if (string != null) {
                // A non-object top-level value throws ClassCastException here instead of the
                // IllegalArgumentException below.
                picture = buildObject((JSONObject) JSONValue.parseWithException(string));
            }
            return picture;
        } catch (ParseException parse) {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid Picture.",string));
        }
    }

    @Override
    public Picture buildObject(JSONObject jsonObject) {
        Picture picture = null;

        if (jsonObject != null) {
            String type = (String) jsonObject.get("ObjectType");
            if (type != null && type.equals(TYPE_VALUE)) {
                ResourceHandle resourceHandle = getResourceHandleEntry(jsonObject);
                String name = getNameEntry(jsonObject);

                // valueOf needs the exact constant name, so a missing role throws
                // NullPointerException and an unknown one throws IllegalArgumentException, failing
                // the whole read.
                PictureRole role = PictureRole.valueOf((String) jsonObject.get(ROLE_KEY));

                String hintName = (String) jsonObject.get(HINT_KEY);
                SizeHint hint = hintName != null ? SizeHint.valueOf(hintName) : null;

                // Read through Number because json-simple returns Long for integers; a stored 12.7
                // would be truncated to 12.
                int width = ((Number) jsonObject.get(WIDTH_KEY)).intValue();
                int height = ((Number) jsonObject.get(HEIGHT_KEY)).intValue();
                String extension = (String) jsonObject.get(EXTENSION_KEY);

                picture = new Picture(resourceHandle, name, role, hint, width, height, extension);
            }
        }
        return picture;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willBuildObject = false;
        // Every exception is caught without logging, so false is the only sign of bad input.
        try {
            willBuildObject = buildObject(string) != null;
        } catch (Exception generic) {

        }
        return willBuildObject;
    }
}
