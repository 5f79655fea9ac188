/*
 * Converts Shadow objects to and from JSON: fuzziness, opacity, print colour name and the two
 * offsets, plus an "ObjectType" marker that decoding never reads. Decoding depends on
 * json-simple's number types: whole numbers parse as Long and decimals as Double. The casts in
 * buildObject assume exactly those types.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.Shadow;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class ShadowConverter implements JSONConverter<Shadow> {

    public static final String   TYPE_VALUE = "Shadow";
    public static final String COLOR_KEY    = "Color",
                               FUZZINESS_KEY = "Fuzziness",
                               OPACITY_KEY   = "Opacity",
                               X_OFFSET_KEY  = "XOffset",
                               Y_OFFSET_KEY  = "YOffset";
    
    @Override 
    public String buildString(Shadow objectForm) {
        // A null Shadow makes buildJSONObject return null, so this call then throws
        // NullPointerException.
        return buildJSONObject(objectForm).toJSONString();
    }

    @Override 
    public JSONObject buildJSONObject(Shadow objectForm) {
        JSONObject jsonForm = null;
        if (objectForm != null) {
            jsonForm = new JSONObject();
            jsonForm.put("ObjectType", TYPE_VALUE);
            jsonForm.put(FUZZINESS_KEY, objectForm.getFuzziness());
            jsonForm.put(OPACITY_KEY, objectForm.getOpacity());
            // The colour is stored by enum name and read back with valueOf; a null colour fails
            // here.
            jsonForm.put(COLOR_KEY, objectForm.getColor().name());
            jsonForm.put(X_OFFSET_KEY, objectForm.getXOffset());
            jsonForm.put(Y_OFFSET_KEY, objectForm.getYOffset());
        }
        return jsonForm;
    }
    
    @Override 
    public Shadow buildObject(String stringForm) {
        Shadow objectForm = null;
        try {
            objectForm = buildObject((JSONObject) JSONValue.
                    parseWithException(stringForm));
        } catch (ParseException parse) {
            // Only syntax errors are caught, and the original ParseException is not attached to
            // the RuntimeException.
            throw new RuntimeException(String.format("\"%s\" is not a valid "
                    + "Shadow.", stringForm));
        }
        return objectForm;
    }
    
    @Override
    public Shadow buildObject(JSONObject jsonForm) {
        Shadow objectForm = null;
        if (jsonForm != null) {
            int fuzziness = ((Long) jsonForm.get(FUZZINESS_KEY)).intValue();
            // Opacity and the offsets must be written with a decimal point. Values produced by
            // buildJSONObject, such as 1.0, parse as Double. Hand-written JSON with "Opacity": 1
            // parses as Long, and the cast throws ClassCastException.
            double opacity = (Double) jsonForm.get(OPACITY_KEY);
            PrintColor color = PrintColor.valueOf((String) jsonForm.
                    get(COLOR_KEY));
            float xOffset = ((Double) jsonForm.get(X_OFFSET_KEY)).
                    floatValue(),
                  yOffset = ((Double) jsonForm.get(Y_OFFSET_KEY)).
                    floatValue();
            objectForm = new Shadow(fuzziness, opacity, color, xOffset, yOffset);
        }
        return objectForm;
    }

    @Override
    public boolean willBuildObject(String stringForm) {
        boolean willGetObjectForm = false;
        try {
            // Any failure, including bad casts or unknown colour names, is swallowed silently and
            // reported as false.
            willGetObjectForm = buildObject(stringForm) != null;
        } catch (Exception exception) {
        }
        return willGetObjectForm;
    }
}
