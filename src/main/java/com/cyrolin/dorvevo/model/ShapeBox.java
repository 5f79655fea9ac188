package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;

import java.awt.BasicStroke;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Represents a geometric shape that has been drawn with a stroke and has stroke and fill colors.
 * Each shape box is associated with an immutable universally unique identifier.
 */
public class ShapeBox extends Box implements Cloneable
{
    /** The minimum thickness allowed for the stroke.  Its value is {@value}. */
    public static final float MIN_STROKE_SIZE = 0.25f;

    /** The type of shape this shape box represents.  Its value is specified by the {@code getShape()} method. */
    private ShapeType shape;

    /** The stroke to use when drawing the shape.  Its value is specified by the {@code getStroke()} method. */
    private BasicStroke stroke;

    /** The color of the stroke to use when drawing the shape.  Its value is specified by the {@code getStrokeColor()} method. */
    private PrintColor strokeColor;

    /** The color of the fill to use when drawing the shape.  Its value is specified by the {@code getFillColor()} method. */
    private PrintColor fillColor;

    /**
     * Creates a new shape box.
     *
     * @param uuid            The identifier for this shape box.
     * @param x               The x-position.
     * @param y               The y-position.
     * @param width           The width.
     * @param height          The height.
     * @param rotation        The rotation.
     * @param z               The z-order.
     * @param resizeHint      The resize hint.
     * @param moveHint        The move hint.
     * @param rotateHint      The rotate hint.
     * @param editHint        The edit hint.
     * @param shape           The shape that is represented by this shape box.
     * @param stroke          The stroke.
     * @param strokeColor     The stroke color.
     * @param fillColor       The fill color.
     */
    public ShapeBox(UUID uuid, float x, float y, float width, float height, int rotation, int z,
                    ResizeHint resizeHint, MoveHint moveHint, RotateHint rotateHint, EditHint editHint,
                    ShapeType shape, BasicStroke stroke, PrintColor strokeColor, PrintColor fillColor)
    {
        // Box's part is built first because super must come first. Each of the four checks below
        // then rejects a null with NullPointerException.
        super(uuid, x, y, width, height, rotation, z, resizeHint, moveHint, rotateHint, editHint);

        if (shape == null)
        {
            throw new NullPointerException("The shape argument can not be null.");
        }
        else
        {
            this.shape = shape;
        }

        if (stroke == null)
        {
            throw new NullPointerException("The stroke argument can not be null.");
        }
        else
        {
            this.stroke = stroke;
        }

        if (strokeColor == null)
        {
            throw new NullPointerException("The strokeColor argument can not be null.");
        }
        else
        {
            this.strokeColor = strokeColor;
        }

        if (fillColor == null)
        {
            throw new NullPointerException("The fillColor argument can not be null.");
        }
        else
        {
            this.fillColor = fillColor;
        }
    }

    /**
     * Creates a new shape box.
     *
     * @param uuid            The identifier for this shape box.
     * @param x               The x-position.
     * @param y               The y-position.
     * @param width           The width.
     * @param height          The height.
     * @param resizeHint      The resize hint.
     * @param shape           The shape that is represented by this shape box.
     */
    public ShapeBox(UUID uuid, float x, float y, float width, float height, ResizeHint resizeHint, ShapeType shape)
    {
        // These are the defaults: no rotation, z-order -1, the thinnest allowed stroke, a black
        // stroke and a "None" fill.
        this(uuid, x, y, width, height, 0, -1, resizeHint, MoveHint.DYNAMIC, RotateHint.DYNAMIC, EditHint.NORMAL,
             shape, new BasicStroke(MIN_STROKE_SIZE), PrintColor.Black, PrintColor.None);
    }

    /**
     * Creates a new shape box as a deep copy of an existing shape box.
     *
     * @param shapeBox        The existing shape box to be copied from.
     */
    public ShapeBox(ShapeBox shapeBox)
    {
        // The shape type and both colors are copied as references. The stroke is rebuilt below
        // rather than shared.
        super(shapeBox);

        this.shape = shapeBox.shape;
        this.strokeColor = shapeBox.strokeColor;
        this.fillColor = shapeBox.fillColor;

        float[] dashArray = shapeBox.stroke.getDashArray();

        if (dashArray != null)
        {
            float[] tmpDashArray = new float[dashArray.length];
            System.arraycopy(dashArray, 0, tmpDashArray, 0, dashArray.length);
        }

        // A new BasicStroke is built with the source's width, end cap, join, miter limit, dash
        // array and dash phase. BasicStroke equality compares exactly these settings, so the copy
        // still passes attributesEqual against its source.
        this.stroke = new BasicStroke(shapeBox.stroke.getLineWidth(), shapeBox.stroke.getEndCap(),
                                      shapeBox.stroke.getLineJoin(), shapeBox.stroke.getMiterLimit(),
                                      dashArray, shapeBox.stroke.getDashPhase());
    }

    /**
     * Returns the shape that is represented by this shape box.
     *
     * @return The shape.
     */
    public ShapeType getShape()
    {
        return shape;
    }

    /**
     * Sets the shape that is represented by this shape box.  Null is <i>not</i> a valid shape.
     *
     * @param shape           The shape.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the shape.
     */
    public void setShape(ShapeType shape)
    {
        if (shape == null)
        {
            throw new NullPointerException("The shape argument can not be null.");
        }

        ShapeType oldShape = this.shape;
        this.shape = shape;

        // pcs is the change support inherited from Box. The event is fired after the assignment,
        // so listeners that read the box see the new shape.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shape_property", oldShape, shape);
    }

    /**
     * Returns the stroke to use when drawing the shape.
     *
     * @return The stroke.
     */
    public BasicStroke getStroke()
    {
        return stroke;
    }

    /**
     * Sets the stroke to use when drawing the shape.  Null is <i>not</i> a valid stroke.
     *
     * @param stroke          The stroke.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the stroke.
     */
    public void setStroke(BasicStroke stroke)
    {
        if (stroke == null)
        {
            throw new NullPointerException("The stroke argument can not be null.");
        }

        BasicStroke oldStroke = this.stroke;
        this.stroke = stroke;

        // BasicStroke compares by its settings. Replacing the stroke with a different but equal
        // instance therefore fires no event.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.stroke_property", oldStroke, stroke);
    }

    /**
     * Returns the color of the stroke to use when drawing the shape.
     *
     * @return The stroke color.
     */
    public PrintColor getStrokeColor()
    {
        return strokeColor;
    }

    /**
     * Sets the color of the stroke to use when drawing the shape.  Null is <i>not</i> a valid color.
     *
     * @param strokeColor     The stroke color.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the stroke color.
     */
    public void setStrokeColor(PrintColor strokeColor)
    {
        if (strokeColor == null)
        {
            throw new NullPointerException("The strokeColor argument can not be null.");
        }

        PrintColor oldStrokeColor = this.strokeColor;
        this.strokeColor = strokeColor;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.stroke_color_property", oldStrokeColor, strokeColor);
    }

    /**
     * Returns the color of the fill to use when drawing the shape.
     *
     * @return The fill color.
     */
    public PrintColor getFillColor()
    {
        return fillColor;
    }

    /**
     * Sets the color of the fill to use when drawing the shape.  Null is <i>not</i> a valid color.
     *
     * @param fillColor       The fill color.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the fill color.
     */
    public void setFillColor(PrintColor fillColor)
    {
        if (fillColor == null)
        {
            throw new NullPointerException("The fillColor argument can not be null.");
        }

        PrintColor oldFillColor = this.fillColor;
        this.fillColor = fillColor;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.fill_color_property", oldFillColor, fillColor);
    }

    /**
     * Creates a copy of this shape box.
     *
     * @return A copy of this shape box.
     */
    public ShapeBox copy()
    {
        // TextBox overrides this method, so a text box copies as a TextBox and not as a plain
        // ShapeBox.
        return new ShapeBox(this);
    }

    /**
     * Returns whether or not the attributes of this shape box and a specified object are equal.
     * To be equal, the object must be a shape box that has an equivalent position, width, height,
     * rotation, z-order, resize hint, shape, stroke, stroke color, and fill color.  Two shape boxes can
     * <i>not</i> be equal unless they are of <i>exactly</i> the same type -- in other words, a text
     * box can <i>not</i> be equal to a shape box.
     *
     * @param  other          The other object to be compared to for equality.
     * @return --             A value of {@code true} if the objects are equal, {@code false} otherwise.
     */
    @Override
    public boolean attributesEqual(Object other)
    {
        if (other == null)
            return false;

        if (other == this)
            return true;

        // Runtime classes must match exactly. A TextBox compared with a ShapeBox is unequal even
        // when every shared attribute matches.
        if (! other.getClass().equals(getClass()))
        {
            return false;
        }

        ShapeBox otherSb = (ShapeBox) other;

        // appendSuper folds in Box's own attribute comparison. EqualsBuilder compares objects with
        // equals and treats two nulls as equal.
        return new EqualsBuilder()
                .appendSuper(super.attributesEqual(other))
                .append(this.shape, otherSb.shape)
                .append(this.stroke, otherSb.stroke)
                .append(this.strokeColor, otherSb.strokeColor)
                .append(this.fillColor, otherSb.fillColor)
                .isEquals();
    }
}
