/*
 * Converts a mixed list of boxes to and from a JSON array by dispatching each element to one of
 * four type-specific converters. Writing chooses the converter by the element's runtime class.
 * Reading has no class to go on, so each JSON object is offered to the converters in a fixed
 * order, and the first whose willBuildObject accepts it builds the box. Any element that no
 * converter handles ends the whole conversion with an IllegalArgumentException.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;

import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;

/**
 * Converter for lists of boxes.
 */
public class BoxListConverter implements JSONListConverter<Box>
{
    /**
     * Set only in the constructor and not checked for null. Each converter is used both for
     * writing and for reading.
     */
    private JSONConverter<ShapeBox> shapeBoxConverter;
    private JSONConverter<PictureBox> pictureBoxConverter;
    private JSONConverter<TextBox> textBoxConverter;
    private JSONConverter<PortraitGroupBox> portraitGroupBoxConverter;

    /**
     * Constructor.
     * @param shapeBoxConverter Given class knows how to convert shape boxes to and from JSON.
     * @param pictureBoxConverter Given class knows how to convert picture boxes to and from JSON.
     * @param textBoxConverter Given class knows how to convert text boxes to and from JSON.
     * @param portraitGroupBoxConverter Given class knows how to convert portrait group boxes to and from JSON.
     */
    public BoxListConverter(JSONConverter<ShapeBox> shapeBoxConverter,
                            JSONConverter<PictureBox> pictureBoxConverter,
                            JSONConverter<TextBox> textBoxConverter,
                            JSONConverter<PortraitGroupBox> portraitGroupBoxConverter)
    {
        this.shapeBoxConverter = shapeBoxConverter;
        this.pictureBoxConverter = pictureBoxConverter;
        this.textBoxConverter = textBoxConverter;
        this.portraitGroupBoxConverter = portraitGroupBoxConverter;
    }

    public String buildString(List<Box> object)
    {
        // The list must be non-null, since buildJSONArray iterates it directly.
        return buildJSONArray(object).toJSONString();
    }

    @Override
    public JSONArray buildJSONArray(List<Box> object)
    {
        JSONArray array = new JSONArray();

        // Elements are written in list order, so each box keeps its position in the array.
        for (Box b : object)
        {
            // The first matching instanceof test wins. If one of these box types extends another,
            // moving a branch changes which converter writes it.
            if (b instanceof TextBox)
            {
                array.add(textBoxConverter.buildJSONObject((TextBox)b));
            }
            else if (b instanceof PictureBox)
            {
                array.add(pictureBoxConverter.buildJSONObject((PictureBox)b));
            }
            else if (b instanceof ShapeBox)
            {
                array.add(shapeBoxConverter.buildJSONObject((ShapeBox)b));
            }
            else if (b instanceof PortraitGroupBox)
            {
                array.add(portraitGroupBoxConverter.buildJSONObject((PortraitGroupBox)b));
            }
            else
            {
                // An unsupported element aborts the whole array, and nothing partial is returned.
                throw new IllegalArgumentException(String.format("\"%s\" is not a supported box instance.", b.getClass().getName()));
            }
        }

        return array;
    }

    public List<Box> buildObject(String stringForm)
    {
        List<Box> boxes = null;
        try
        {
            // Text that parses to a JSON value other than an array fails the cast with a
            // ClassCastException, not the IllegalArgumentException below.
            boxes = buildObject((JSONArray)JSONValue.parseWithException(stringForm));
        }
        catch (ParseException parse)
        {
            throw new IllegalArgumentException(String.format("\"%s\" is not a valid List<Box>.", stringForm));
        }
        return boxes;
    }

    @Override
    public List<Box> buildObject(JSONArray json)
    {
        // A LinkedList keeps the array order, and a non-null array always gives a non-null list.
        List<Box> boxes = new LinkedList<Box>();

        for (Object obj : json)
        {
            JSONObject jsonObj = (JSONObject)obj;

            // Each probe re-serializes the element and hands the text to the converter, which
            // parses it again. One element may therefore be serialized and parsed up to four times
            // before it is built. The order text, picture, shape, portrait group decides which
            // converter wins when more than one would accept the same JSON.
            if (textBoxConverter.willBuildObject(jsonObj.toJSONString()))
            {
                boxes.add(textBoxConverter.buildObject(jsonObj));
            }
            else if (pictureBoxConverter.willBuildObject(jsonObj.toJSONString()))
            {
                boxes.add(pictureBoxConverter.buildObject(jsonObj));
            }
            else if (shapeBoxConverter.willBuildObject(jsonObj.toJSONString()))
            {
                boxes.add(shapeBoxConverter.buildObject(jsonObj));
            }
            else if (portraitGroupBoxConverter.willBuildObject(jsonObj.toJSONString()))
            {
                boxes.add(portraitGroupBoxConverter.buildObject(jsonObj));
            }
            else
            {
                // The whole list fails, not just this entry.
                throw new IllegalArgumentException(String.format("\"%s\" has no deserializer.", jsonObj.toJSONString()));
            }
        }

        return boxes;
    }

    public boolean willBuildObject(String serialized)
    {
        boolean willBuildObject = false;
        try
        {
            // Any exception, including those thrown for unrecognized elements, counts as false.
            // Success needs some converter to accept every element.
            willBuildObject = buildObject(serialized) != null;
        }
        catch (Exception ignore)
        {

        }
        return willBuildObject;
    }
}
