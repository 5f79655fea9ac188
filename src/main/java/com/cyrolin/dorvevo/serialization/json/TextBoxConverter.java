/*
 * Maps a text box to a flat JSON object and back, tagging it with an ObjectType of "TextBox" so
 * readers can tell it apart from other kinds. Box and shape-box fields are written and read
 * through helpers of the base class, which also receives the stroke converter. The typeface is
 * nested as an object through the typeface converter. The keys written here as literals have the
 * same values as the public key constants. Reading returns null for null input or a different
 * ObjectType, and willBuildObject turns every failure into false.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Typeface;

import java.awt.BasicStroke;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class TextBoxConverter extends ShapeBoxConverterBase implements JSONConverter<TextBox>
{
    public static final String TYPE_VALUE = "TextBox";

    public static final String TEXT_KEY = "text";
    public static final String TYPEFACE_KEY = "typeface";
    public static final String TEXT_COLOR_KEY = "text_color";
    public static final String TEXT_SIZE_KEY = "text_size";
    public static final String HORIZONTAL_ALIGNMENT_KEY = "horizontal_alignment";
    public static final String TEXT_OUTLINE_COLOR_KEY = "text_outline_color";

    /**
     * Handles the nested "typeface" object in both directions; it is not checked for null here, so
     * a null converter shows up only when a text box is converted.
     */
    private final JSONConverter<Typeface> typefaceConverter;

    public TextBoxConverter(
            JSONConverter<BasicStroke> strokeConverter,
            JSONConverter<Typeface> typefaceConverter)
    {
        super(strokeConverter);
        this.typefaceConverter = typefaceConverter;
    }

    @Override
    public String buildString(TextBox objectForm)
    {
        return buildJSONObject(objectForm).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(TextBox objectForm)
    {
        JSONObject json = new JSONObject();

        // Base-class entries are put first, so a text-box entry put afterwards under the same key
        // would replace one of them.
        createBoxEntries(json, objectForm);
        createShapeBoxEntries(json, objectForm);
        json.put("ObjectType", TYPE_VALUE);
        json.put("text", objectForm.getText());
        json.put("typeface", typefaceConverter.buildJSONObject(objectForm.getTypeface()));
        json.put("text_size", objectForm.getTextSize());
        // Enum values are stored by name(), and reading uses valueOf with that exact name, so
        // renaming a PrintColor or HorizontalAlignment constant makes stored data unreadable.
        json.put("text_color", objectForm.getTextColor().name());
        json.put("text_outline_color", objectForm.getOutlineColor().name());
        json.put("horizontal_alignment", objectForm.getHorizontalAlignment().name());

        return json;
    }

    @Override
    public TextBox buildObject(String stringForm)
    {
        try
        {
            // Only syntax errors become the RuntimeException below; text whose top level is not an
            // object fails the cast with ClassCastException.
            return buildObject((JSONObject)JSONValue.parseWithException(stringForm));
        }
        catch(ParseException parse)
        {
            throw new RuntimeException(String.format("\"%s\" is not a valid TextBox.", stringForm));
        }
    }

    @Override
    public TextBox buildObject(JSONObject jsonForm)
    {
        TextBox objectForm = null;
        if(jsonForm != null)
        {
            String type = (String)jsonForm.get("ObjectType");
            // A missing or different ObjectType is not an error: the method returns null, which
            // willBuildObject reports as false without logging anything.
            if((type != null) && type.equals(TYPE_VALUE))
            {
                UUID uuid = getUUIDEntry(jsonForm) ;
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
                ShapeType shape = getShape(jsonForm);
                BasicStroke stroke = getStroke(jsonForm);
                PrintColor strokeColor = getStrokeColor(jsonForm);
                PrintColor fillColor = getFillColor(jsonForm);
                String text = (String)jsonForm.get("text");
                Typeface typeface = typefaceConverter.buildObject((JSONObject)jsonForm.get("typeface"));
                // json-simple parses whole numbers as Long and decimals as Double, so the size is
                // read as a Number; a missing key throws NullPointerException here.
                float textSize = ((Number)jsonForm.get("text_size")).floatValue();
                // valueOf throws NullPointerException for a missing name and
                // IllegalArgumentException for an unknown one, so all three enum keys are
                // required.
                PrintColor textColor = PrintColor.valueOf((String)jsonForm.get("text_color"));
                PrintColor textOutlineColor = PrintColor.valueOf((String)jsonForm.get("text_outline_color"));
                HorizontalAlignment hAlignment = HorizontalAlignment.valueOf((String)jsonForm.get("horizontal_alignment"));

                objectForm = new TextBox(uuid, x, y, w, h, rotation, z, resizeHint, moveHint,
                rotateHint, editHint, shape, stroke, strokeColor, fillColor, text, typeface, textSize,
                textColor, textOutlineColor, hAlignment);
            }
        }

        return objectForm;
    }

    @Override
    public boolean willBuildObject(String stringForm)
    {
        boolean willGetObjectForm = false;
        try
        {
            // Syntax errors and missing or malformed fields alike are caught and logged at SEVERE;
            // only a fully built text box gives true.
            willGetObjectForm = buildObject(stringForm) != null;
        }
        catch(Exception exception)
        {
            Logger.getLogger(TextBoxConverter.class.getName()).log(Level.SEVERE,
                "Found invalid JSON data.", exception);
        }

        return willGetObjectForm;
    }
}
