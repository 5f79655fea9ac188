/*
 * Supplies the shape-specific JSON entries for ShapeBox conversion: fill colour, stroke colour and
 * shape type as enum names, and the stroke as a nested object built by the injected BasicStroke
 * converter. Subclasses call createShapeBoxEntries when encoding and the get methods when
 * decoding. Both sides use the same four keys, so a key change must be made in both.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.ShapeBox;

import java.awt.BasicStroke;

import org.json.simple.JSONObject;

public class ShapeBoxConverterBase extends BoxConverterBase {
    
    public static final String FILL_COLOR_KEY   = "fill_color",
                               SHAPE_KEY        = "shape_type",
                               STROKE_KEY       = "stroke",
                               STROKE_COLOR_KEY = "stroke_color";
    
    private JSONConverter<BasicStroke> strokeConverter;
    
    public ShapeBoxConverterBase(JSONConverter<BasicStroke> strokeConverter) {
        this.strokeConverter = strokeConverter;
    }
    
    protected void createShapeBoxEntries(JSONObject json, ShapeBox shapeBox) {
        // These checks run only when assertions are enabled; otherwise a null ShapeBox fails with
        // NullPointerException on the first getter.
        assert json     != null;
        assert shapeBox != null;
        json.put(FILL_COLOR_KEY, shapeBox.getFillColor().name());
        json.put(SHAPE_KEY, shapeBox.getShape().name());
        json.put(STROKE_KEY, strokeConverter.buildJSONObject(shapeBox.
                getStroke()));
        json.put(STROKE_COLOR_KEY, shapeBox.getStrokeColor().name());
    }
    
    protected PrintColor getFillColor(JSONObject jsonForm) {
        // Enum.valueOf throws NullPointerException when the key is absent and
        // IllegalArgumentException for an unknown name. The same holds for the shape type and
        // stroke colour readers.
        return PrintColor.valueOf((String) jsonForm.get(FILL_COLOR_KEY));
    }
    
    protected ShapeType getShape(JSONObject jsonForm) {
        return ShapeType.valueOf((String) jsonForm.get(SHAPE_KEY));
    }
    
    protected BasicStroke getStroke(JSONObject jsonForm) {
        // The nested stroke object is passed to the stroke converter as it stands, including null
        // when the key is missing.
        return strokeConverter.buildObject((JSONObject)jsonForm.get(STROKE_KEY));
    }
    
    protected PrintColor getStrokeColor(JSONObject jsonForm) {
        return PrintColor.valueOf((String) jsonForm.get(STROKE_COLOR_KEY));
    }
}
