/*
 * Converts ShapeBox objects to and from JSON. Encoding combines the general box entries and the
 * shape-specific entries from the inherited helpers, then tags the result with "ObjectType"
 * "ShapeBox". Decoding reads the same entries back only when that tag matches and otherwise
 * returns null. This is why willBuildObject can tell ShapeBox text apart from other converters'
 * JSON.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.ShapeBox;

import java.awt.BasicStroke;
import java.util.UUID;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class ShapeBoxConverter extends ShapeBoxConverterBase implements
        JSONConverter<ShapeBox> {

    public static final String TYPE_VALUE = "ShapeBox";
    
    public ShapeBoxConverter(JSONConverter<BasicStroke> strokeConverter) {
        super(strokeConverter);
    }

    @Override
    public String buildString(ShapeBox objectForm) {
        return buildJSONObject(objectForm).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(ShapeBox objectForm) {
        // The ShapeBox must be non-null: unlike buildObject, there is no null check here, and the
        // helpers dereference it.
        JSONObject json = new JSONObject();
        createBoxEntries(json, objectForm);
        createShapeBoxEntries(json, objectForm);
        // This tag is the only thing buildObject checks before reading the rest of the entries.
        json.put("ObjectType", TYPE_VALUE);
        return json;
    }

    @Override
    public ShapeBox buildObject(JSONObject jsonForm) {
        ShapeBox objectForm = null;
        if (jsonForm != null) {
            String type = (String) jsonForm.get("ObjectType");
            // JSON with a different or absent tag, such as the "Shadow" written by
            // ShadowConverter, yields null rather than an exception.
            if (type != null && type.equals(TYPE_VALUE)) {
                UUID uuid = getUUIDEntry(jsonForm);
                float x = getXEntry(jsonForm),
                      y = getY(jsonForm),
                      w = getWidth(jsonForm),
                      h = getHeight(jsonForm);
                int rotation = getRotation(jsonForm),
                    z        = getZ(jsonForm);
                ResizeHint resizeHint = getResizeHint(jsonForm);
                MoveHint moveHint = getMoveHint(jsonForm);
                RotateHint rotateHint = getRotationHint(jsonForm);
                EditHint editHint = getEditHintEntry(jsonForm);
                ShapeType shape = getShape(jsonForm);
                BasicStroke stroke = getStroke(jsonForm);
                PrintColor strokeColor = getStrokeColor(jsonForm),
                           fillColor = getFillColor(jsonForm);
                // The argument order must match the ShapeBox constructor, so adding a field means
                // changing the encoding helpers, this read and this call together.
                objectForm = new ShapeBox(uuid, x, y, w, h, rotation, z, 
                        resizeHint, moveHint, rotateHint, editHint, shape, 
                        stroke, strokeColor, fillColor);
            }
        }
        return objectForm;
    }

    @Override
    public ShapeBox buildObject(String stringForm) {
        ShapeBox objectForm = null;
        try {
            objectForm = buildObject((JSONObject) JSONValue.
                    parseWithException(stringForm));
        } catch (ParseException parse) {
            // Valid JSON that is not an object is not caught here and surfaces as
            // ClassCastException.
            throw new RuntimeException(String.format("\"%s\" is not a valid "
                    + "ShapeBox.", stringForm));
        }
        return objectForm;
    }
    
    @Override
    public boolean willBuildObject(String stringForm) {
        boolean willBuildObject = false;
        try {
            // Returns true only for an object tagged "ShapeBox" whose entries all decode; every
            // exception is swallowed and reported as false.
            willBuildObject = buildObject(stringForm) != null;
        } catch (Exception exception) {
        }
        return willBuildObject;
    }
}
