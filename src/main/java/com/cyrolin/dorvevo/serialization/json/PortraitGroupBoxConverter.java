/*
 * Converts PortraitGroupBox models to and from json-simple JSONObjects and strings. Writing puts
 * the inherited box entries first, then the ObjectType tag, then the group-specific values. Five
 * injected converters handle the nested portrait group, the person and picture lists, the typeface
 * and the border stroke, and the boolean cell grid is encoded here as an array of arrays. Reading
 * checks the tag, takes every entry back in the same groups and passes them to the
 * PortraitGroupBox constructor in its parameter order. willBuildObject turns any failure of the
 * string path into a logged false.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.Typeface;

import java.awt.BasicStroke;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

public class PortraitGroupBoxConverter extends BoxConverterBase implements JSONConverter<PortraitGroupBox> {
    public static final String TYPE_VALUE = "PortraitGroupBox";

    public static final String PORTRAIT_GROUP_KEY = "portrait_group";
    public static final String SEQUENCE_KEY = "sequence";
    public static final String PEOPLE_KEY = "people";
    public static final String PICTURES_KEY = "pictures";
    public static final String CELLS_KEY = "cells";
    public static final String COL_SPACING_KEY = "col_spacing";
    public static final String ROW_SPACING_KEY = "row_spacing";
    public static final String PADDING_KEY = "padding";
    public static final String LABEL_STYLE_KEY = "lable_style";
    public static final String USE_TITLES_KEY = "use_titles";
    public static final String USE_TWO_LINES_KEY = "use_two_lines";
    public static final String TYPEFACE_KEY = "typeface";
    public static final String TEXT_SIZE_KEY = "text_size";
    public static final String TEXT_COLOR_KEY = "text_color";
    public static final String PORTRAIT_SHAPE_KEY = "portrait_shape";
    public static final String BORDER_STROKE_KEY = "border_stroke";
    public static final String BORDER_COLOR_KEY = "border_color";

    private final JSONConverter<PortraitGroup> portraitGroupConverter;
    private final JSONListConverter<Person> personListConverter;
    private final JSONListConverter<Picture> pictureListConverter;
    private final JSONConverter<Typeface> typefaceConverter;
    private final JSONConverter<BasicStroke> strokeConverter;
    private final Logger logger;

    /**
     * This constructs a PortraitGroupBoxConverter
     * @param portraitGroupConverter the JSONConverter for PortraitGroup objects
     * @param personListConverter the JSONListConverter for lists of Person objects
     * @param pictureListConverter the JSONListConverter for lists of Picture objects.
     * @param typefaceConverter the JSONConverter for Typeface objects
     * @param strokeConverter the JSONConverter for BasicStroke objects
     */
    public PortraitGroupBoxConverter(JSONConverter<PortraitGroup> portraitGroupConverter,
                                     JSONListConverter<Person> personListConverter,
                                     JSONListConverter<Picture> pictureListConverter,
                                     JSONConverter<Typeface> typefaceConverter,
                                     JSONConverter<BasicStroke> strokeConverter) {
        // No super call is written, so BoxConverterBase is built with its no-argument constructor;
        // none of the arguments is checked, so a null one fails only when first used.
        logger = Logger.getLogger(PortraitGroupBoxConverter.class.getName());

        this.portraitGroupConverter = portraitGroupConverter;
        this.personListConverter = personListConverter;
        this.pictureListConverter = pictureListConverter;
        this.typefaceConverter = typefaceConverter;
        this.strokeConverter = strokeConverter;
    }

    @Override
    public String buildString(PortraitGroupBox object) {
        return buildJSONObject(object).toJSONString();
    }

    @Override
    public JSONObject buildJSONObject(PortraitGroupBox object) {
        JSONObject jsonObject = new JSONObject();

        createBoxEntries(jsonObject, object);

        jsonObject.put("ObjectType",TYPE_VALUE);
        jsonObject.put(PORTRAIT_GROUP_KEY, portraitGroupConverter.buildJSONObject(object.getPortraitGroup()));
        jsonObject.put(SEQUENCE_KEY, object.getSequenceNumber());
        jsonObject.put(PEOPLE_KEY, personListConverter.buildJSONArray(object.getPeople()));
        jsonObject.put(PICTURES_KEY, pictureListConverter.buildJSONArray(object.getPictures()));
        // The cell grid has no converter of its own and is encoded by buildCellsArray below.
        jsonObject.put(CELLS_KEY, buildCellsArray(object.getCells()));
        jsonObject.put(COL_SPACING_KEY, object.getColSpacing());
        jsonObject.put(ROW_SPACING_KEY, object.getRowSpacing());

        jsonObject.put(PADDING_KEY, object.getPadding());
        // Enums are written by name() and read back with valueOf, so renaming a LabelStyle,
        // PrintColor or ShapeType constant breaks older files. A null label style, text color
        // or border color throws here.
        jsonObject.put(LABEL_STYLE_KEY, object.getLabelStyle().name());
        jsonObject.put(USE_TITLES_KEY, object.getUseTitles());
        jsonObject.put(USE_TWO_LINES_KEY, object.getUseTwoLines());
        jsonObject.put(TYPEFACE_KEY, typefaceConverter.buildJSONObject(object.getTypeface()));
        jsonObject.put(TEXT_SIZE_KEY, object.getTextSize());
        jsonObject.put(TEXT_COLOR_KEY, object.getTextColor().name());
        // Portrait shape is the one optional enum here: null is written as a JSON null and read
        // back as null.
        jsonObject.put(PORTRAIT_SHAPE_KEY, object.getPortraitShape() != null ? object.getPortraitShape().name() : null);

        jsonObject.put(BORDER_STROKE_KEY, strokeConverter.buildJSONObject(object.getBorderStroke()));
        jsonObject.put(BORDER_COLOR_KEY, object.getBorderColor().name());

        return jsonObject;
    }

    @Override
    public PortraitGroupBox buildObject(String string) {
        try {
            return buildObject((JSONObject) JSONValue.parseWithException(string));
        } catch (ParseException parse) {
            throw new RuntimeException(String.format("\"%s\" is not a valid PortraitGroupBox.",string));
        }
    }

    @Override
    public PortraitGroupBox buildObject(JSONObject jsonObject) {
        PortraitGroupBox object = null;

        // Calling equals on TYPE_VALUE needs no cast, and a missing or non-string tag just yields
        // null.
        if (jsonObject != null && TYPE_VALUE.equals(jsonObject.get("ObjectType"))) {
            UUID uuid = getUUIDEntry(jsonObject);
            float x = getXEntry(jsonObject);
            float y = getY(jsonObject);
            float w = getWidth(jsonObject);
            float h = getHeight(jsonObject);
            int rotation = getRotation(jsonObject);
            int z = getZ(jsonObject);
            ResizeHint resizeHint = getResizeHint(jsonObject);
            MoveHint moveHint = getMoveHint(jsonObject);
            RotateHint rotateHint = getRotationHint(jsonObject);
            EditHint editHint = getEditHintEntry(jsonObject);

            PortraitGroup portraitGroup = portraitGroupConverter.buildObject((JSONObject) jsonObject.get(PORTRAIT_GROUP_KEY));
            // Numeric entries are read through Number because json-simple returns Long or Double;
            // a missing key throws NullPointerException rather than taking a default.
            int sequence = ((Number) jsonObject.get(SEQUENCE_KEY)).intValue();
            List<Person> people = personListConverter.buildObject((JSONArray) jsonObject.get(PEOPLE_KEY));
            List<Picture> pictures = pictureListConverter.buildObject((JSONArray) jsonObject.get(PICTURES_KEY));
            // parseCellsArray returns null for a missing grid and for one with no cells.
            boolean[][] cells = parseCellsArray((JSONArray) jsonObject.get(CELLS_KEY));
            float colSpacing = ((Number) jsonObject.get(COL_SPACING_KEY)).floatValue();
            float rowSpacing = ((Number) jsonObject.get(ROW_SPACING_KEY)).floatValue();
            float padding = ((Number) jsonObject.get(PADDING_KEY)).floatValue();
            LabelStyle labelStyle = LabelStyle.valueOf((String) jsonObject.get(LABEL_STYLE_KEY));
            // Unboxing a missing flag throws NullPointerException, so both flags must be present.
            boolean useTitle = (Boolean) jsonObject.get(USE_TITLES_KEY);
            boolean useTwoLines = (Boolean) jsonObject.get(USE_TWO_LINES_KEY);
            Typeface typeface = typefaceConverter.buildObject((JSONObject) jsonObject.get(TYPEFACE_KEY));
            float textSize = ((Number) jsonObject.get(TEXT_SIZE_KEY)).floatValue();
            PrintColor textColor = PrintColor.valueOf((String) jsonObject.get(TEXT_COLOR_KEY));
            String shapeValue = (String) jsonObject.get(PORTRAIT_SHAPE_KEY);
            ShapeType portraitShape = shapeValue != null ? ShapeType.valueOf(shapeValue) : null;
            BasicStroke borderStroke = strokeConverter.buildObject((JSONObject) jsonObject.get(BORDER_STROKE_KEY));
            PrintColor borderColor = PrintColor.valueOf((String) jsonObject.get(BORDER_COLOR_KEY));

            object = new PortraitGroupBox(uuid, x, y, w, h, rotation, z, resizeHint, moveHint, rotateHint, editHint,
                    portraitGroup,
                    sequence, people, pictures, cells, colSpacing, rowSpacing, padding,
                    labelStyle, useTitle, useTwoLines, typeface, textSize, textColor,
                    portraitShape, borderStroke, borderColor);
        }

        return object;
    }

    @Override
    public boolean willBuildObject(String string) {
        boolean willGetObjectForm = false;

        try {
            willGetObjectForm = buildObject(string) != null;
        } catch (Exception exception) {
            logger.log(Level.WARNING,"String argument is invalid.", exception);
        }

        return willGetObjectForm;
    }

    /**
     * Writes the grid row by row as nested boolean arrays, so {{true,false},{false,true}} becomes
     * [[true,false],[false,true]]. Each row is written with the first row's length, so every row
     * must be at least that long or ArrayIndexOutOfBoundsException is thrown. An empty outer array
     * writes [] without reading any row.
     */
    private JSONArray buildCellsArray(boolean[][] object) {
        JSONArray array = null;

        if (object != null) {
            array = new JSONArray();

            for (int i = 0; i < object.length; i++) {
                JSONArray subArray = new JSONArray();
                for (int j = 0; j < object[0].length; j++) {
                    subArray.add(object[i][j]);
                }
                array.add(subArray);
            }
        }

        return array;
    }

    /**
     * Rebuilds a grid sized by the outer array and the first non-empty row met. For
     * [[true,false],[false,true]], the first cell read allocates a 2 by 2 array. If row 0 is empty
     * and row 1 has 3 cells, allocation happens at row 1 and row 0 stays all false. An outer array
     * that is empty or holds only empty rows yields null, not an empty grid.
     */
    private boolean[][] parseCellsArray(JSONArray jsonObject) {
        boolean[][] object = null;

        if (jsonObject != null) {
            for (int i = 0; i < jsonObject.size(); i++) {
                JSONArray subArray = (JSONArray) jsonObject.get(i);
                // A row longer than the one that fixed the width throws
                // ArrayIndexOutOfBoundsException, and a shorter row leaves its trailing cells
                // false.
                for (int j = 0; j < subArray.size(); j++) {
                    if (object == null) {
                        object = new boolean[jsonObject.size()][subArray.size()];
                    }
                    // Each cell must be a JSON boolean; a number fails the cast and a null fails
                    // the unboxing.
                    object[i][j] =  (Boolean) subArray.get(j);
                }
            }
        }

        return object;
    }
}
