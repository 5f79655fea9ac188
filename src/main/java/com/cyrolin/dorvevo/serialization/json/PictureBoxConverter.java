/*
 * Converts PictureBox models to and from json-simple JSONObjects and strings. Writing adds entries
 * in layers: the inherited box helpers, then the shape-box helpers, then the ObjectType tag, the
 * nested picture, the picture's offset, size and rotation inside the box, and the nested shadow.
 * Reading checks the tag, gathers the same groups in the same order and passes every value to the
 * PictureBox constructor. The injected converters handle the nested picture and shadow, so those
 * sub-objects take whatever JSON form those converters produce. String input is parsed and then
 * read by the JSONObject overload, and willBuildObject turns any failure of that path into a
 * logged false.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.Shadow;
import com.cyrolin.dorvevo.resources.Picture;

import java.awt.BasicStroke;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PictureBoxConverter extends ShapeBoxConverterBase implements JSONConverter<PictureBox> {
    public static final String TYPE_VALUE = "PictureBox";

    public static final String PICTURE_KEY = "picture";
    public static final String P_HEIGHT_KEY = "picture_height";
    public static final String P_WIDTH_KEY = "picture_width";
    public static final String P_X_KEY = "picture_x";
    public static final String P_Y_KEY = "picture_y";
    public static final String P_ROTATION_KEY = "picture_rotation";
    public static final String SHADOW_KEY = "drop_shadow";

    private final JSONConverter<Picture> pictureConverter;
    private final JSONConverter<Shadow> shadowConverter;
    private final Logger logger;

    /**
     * This constructs a PictureBoxConverter with the specified strokeConverter, pictureConverter and shadowConverter.
     * @param strokeConverter the JSONConverter used to build/parse BasicStroke objects in the JSON files.
     * @param pictureConverter The JSONConverter used to build/parse Picture objects in the JSON files.
     * @param shadowConverter the JSONConverter used to build/parse Shadow objects in the JSON files.
     */
    public PictureBoxConverter(JSONConverter<BasicStroke> strokeConverter, JSONConverter<Picture> pictureConverter, JSONConverter<Shadow> shadowConverter) {
        super(strokeConverter);

        logger = Logger.getLogger(PictureBoxConverter.class.getName());

        this.pictureConverter = pictureConverter;
        this.shadowConverter = shadowConverter;
    }

    @Override
    public String buildString(PictureBox objectForm) {
        return buildJSONObject(objectForm).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(PictureBox objectForm) {
        JSONObject jsonObject = new JSONObject();

        createBoxEntries(jsonObject,objectForm);
        createShapeBoxEntries(jsonObject,objectForm);

        // buildObject checks this tag before reading anything else, so JSON without it reads back
        // as null.
        jsonObject.put("ObjectType", TYPE_VALUE);
        // With PictureConverter as the picture converter, a null picture is written as a JSON null
        // and read back as a null Picture.
        jsonObject.put(PICTURE_KEY, pictureConverter.buildJSONObject(objectForm.getPicture()));

        // These are the picture's own placement values, separate from the box geometry written
        // above; buildObject reads rotation back with intValue, so a stored 12.5 comes back as 12.
        jsonObject.put(P_X_KEY,objectForm.getPictureX());
        jsonObject.put(P_Y_KEY, objectForm.getPictureY());

        jsonObject.put(P_WIDTH_KEY, objectForm.getPictureWidth());
        jsonObject.put(P_HEIGHT_KEY, objectForm.getPictureHeight());

        jsonObject.put(P_ROTATION_KEY, objectForm.getPictureRotation());

        jsonObject.put(SHADOW_KEY, shadowConverter.buildJSONObject(objectForm.getShadow()));

        return jsonObject;
    }

    @Override
    public PictureBox buildObject(String stringForm) {
        try {
            // A top-level JSON array or other non-object value fails this cast with
            // ClassCastException rather than the RuntimeException below.
            return buildObject((JSONObject) JSONValue.parseWithException(stringForm));
        } catch (ParseException parse) {
            // The ParseException is not attached as the cause, so only the offending string
            // appears in the message.
            throw new RuntimeException(String.format("\"%s\" is not a valid PictureBox.",stringForm));
        }
    }

    @Override
    public PictureBox buildObject(JSONObject jsonForm) {
        // Null is returned for a null input and for an object whose ObjectType is missing or
        // different, so the result alone does not tell these cases apart.
        PictureBox objectForm = null;

        if (jsonForm != null) {

            String type = (String) jsonForm.get("ObjectType");
            if (type != null && type.equals(TYPE_VALUE)) {
                // BoxBase
                UUID uuid = getUUIDEntry(jsonForm);
                float x = getXEntry(jsonForm);
                float y = getY(jsonForm);
                float w = getWidth(jsonForm);
                float h = getHeight(jsonForm);
                int rotation = getRotation(jsonForm);
                int z = getZ(jsonForm);
                ResizeHint resizeHint = getResizeHint(jsonForm);
                MoveHint moveHint = getMoveHint(jsonForm);
                RotateHint rotateHint = getRotationHint(jsonForm);
                EditHint editHint = getEditHintEntry(jsonForm);

                // ShapeBox
                ShapeType shape = getShape(jsonForm);
                BasicStroke stroke = getStroke(jsonForm);
                PrintColor strokeColor = getStrokeColor(jsonForm);
                PrintColor fillColor = getFillColor(jsonForm);

                // PictureBox
                Picture picture = pictureConverter.buildObject((JSONObject) jsonForm.get(PICTURE_KEY));
                // json-simple parses whole numbers as Long and decimals as Double, so reading
                // through Number accepts either; a missing key throws NullPointerException here.
                float pX = ((Number) jsonForm.get(P_X_KEY)).floatValue();
                float pY = ((Number) jsonForm.get(P_Y_KEY)).floatValue();
                float pWidth = ((Number) jsonForm.get(P_WIDTH_KEY)).floatValue();
                float pHeight = ((Number) jsonForm.get(P_HEIGHT_KEY)).floatValue();
                int pRotation = ((Number) jsonForm.get(P_ROTATION_KEY)).intValue();

                Shadow shadow = shadowConverter.buildObject((JSONObject) jsonForm.get(SHADOW_KEY));

                objectForm = new PictureBox(uuid, x, y, w, h, rotation, z, resizeHint, moveHint, rotateHint, editHint,
                        shape, stroke, strokeColor, fillColor,
                        picture, pX, pY, pWidth, pHeight, pRotation, shadow);
            }
        }

        return objectForm;
    }

    @Override
    public boolean willBuildObject(String stringForm) {
        boolean willGetObjectForm = false;
        try {
            // The whole object is built just to test it, so this costs a full parse; a parse
            // error, a failed cast and a wrong ObjectType (a null result) all give false.
            willGetObjectForm = buildObject(stringForm) != null;
        } catch (Exception exception) {
            logger.log(Level.WARNING,"Found invalid data for picture box.", exception);
        }
        return willGetObjectForm;
    }
}
