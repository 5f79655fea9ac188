package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.resources.Typeface;

import java.awt.BasicStroke;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Represents a rectangular area of text.  Each text box is associated with an immutable universally unique
 * identifier.
 */
public class TextBox extends ShapeBox implements Cloneable
{
    /** The minimum size of a text box whose text is any color but white or black.  Its value is {@value}. */
    public static final float MINIMUM_COLORED_FONT_SIZE = 14f;

    /** The minimum size of a text box whose text is white.  Its value is {@value}. */
    public static final float MINIMUM_WHITE_FONT_SIZE = 8f;

    /** The text that is displayed in the text box.  Its value is specified by the {@code getText()} method. */
    private String text;

    /** The typeface to use when drawing text.  Its value is specified by the {@code getTypeface()} method. */
    private Typeface typeface;

    /** The size of the text.  Its value is specified by the {@code getTextSize()} method. */
    private float textSize;

    /** The color of the text that is drawn.  Its value is specified by the {@code getTextColor()} method. */
    private PrintColor textColor;

    /** The color of the outline drawn around text.  Its value is specified by the {@code getOutlineColor()} method. */
    private PrintColor outlineColor;

    /** The horizontal alignment to use when drawing text.  Its value is specified by the {@code getHorizontalAlignment()} method. */
    private HorizontalAlignment hAlign;

    /**
     * Creates a new text box.
     *
     * @param uuid            The identifier for this text box.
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
     * @param text            The text that is displayed in the text box.
     * @param typeface        The typeface to use when drawing text.
     * @param textSize        The size of the text.
     * @param textColor       The color of the text that is drawn.
     * @param outlineColor    The color of the outline drawn around text.
     * @param hAlign          The horizontal alignment.
     */
    public TextBox(UUID uuid, float x, float y, float width, float height, int rotation, int z,
                   ResizeHint resizeHint, MoveHint moveHint, RotateHint rotateHint, EditHint editHint,
                   ShapeType shape, BasicStroke stroke, PrintColor strokeColor, PrintColor fillColor,
                   String text, Typeface typeface, float textSize, PrintColor textColor,
                   PrintColor outlineColor, HorizontalAlignment hAlign)
    {
        // The superclass constructor rejects a null shape, stroke, stroke color or fill color
        // before any text field is set.
        super(uuid, x, y, width, height, rotation, z, resizeHint, moveHint, rotateHint, editHint,
              shape, stroke, strokeColor, fillColor);

        // Text is not checked, so a null text is stored as given.
        this.text = text;

        if (typeface == null)
        {
            throw new NullPointerException("The typeface argument can not be null.");
        }
        else
        {
            this.typeface = typeface;
        }

        if (textColor == null)
        {
            throw new NullPointerException("The textColor argument can not be null.");
        }
        else
        {
            this.textColor = textColor;
        }

        if (outlineColor == null)
        {
            throw new NullPointerException("The outlineColor argument can not be null.");
        }
        else
        {
            this.outlineColor = outlineColor;
        }

        if (hAlign == null)
        {
            throw new NullPointerException("The hAlign arugment can not be null.");
        }
        else
        {
            this.hAlign = hAlign;
        }

        // The size is stored without the minimums that setTextSize and setTextColor enforce. A box
        // built here with colored text below 14 is kept as given.
        this.textSize = textSize;
    }

    /**
     * Creates a new text box.
     *
     * @param uuid            The identifier for this text box.
     * @param x               The x-position.
     * @param y               The y-position.
     * @param width           The width.
     * @param height          The height.
     * @param text            The text that is displayed in the text box.
     * @param typeface        The typeface to use when drawing text.
     * @param textSize        The size of the text.
     */
    public TextBox(UUID uuid, float x, float y, float width, float height,
                   String text, Typeface typeface, float textSize)
    {
        // These are the defaults: a rectangle with a "None" stroke and fill, black text with a
        // "None" outline, left alignment, and the thinnest allowed stroke. Because the text is
        // black, no size minimum applies to it.
        this(uuid, x, y, width, height, 0, -1, ResizeHint.UNCONSTRAINED, MoveHint.DYNAMIC,
             RotateHint.DYNAMIC, EditHint.NORMAL, ShapeType.Rectangle,
             new BasicStroke(MIN_STROKE_SIZE), PrintColor.None, PrintColor.None,
             text, typeface, textSize, PrintColor.Black, PrintColor.None,
             HorizontalAlignment.Left);
    }

    /**
     * Creates a new text box as a copy of an existing text box.  Technically, this is <i>not</i>
     * a deep copy because all of the attributes of this <b><code>TextBox</code></b> are of
     * immutable types!
     *
     * @param textBox         The existing text box to be copied from.
     */
    public TextBox(TextBox textBox)
    {
        // The superclass copies the box fields and rebuilds the stroke. The text fields below are
        // copied as references.
        super(textBox);

        this.text = textBox.text;
        this.typeface = textBox.typeface;
        this.textSize = textBox.textSize;
        this.textColor = textBox.textColor;
        this.outlineColor = textBox.outlineColor;
        this.hAlign = textBox.hAlign;
    }

    /**
     * Returns the text that is displayed in the text box.
     *
     * @return The text.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Sets the text that is displayed in the text box.  Null is a valid string.
     *
     * @param text            The text.
     */
    public void setText(String text)
    {
        String old = this.text;
        this.text = text;

        // PropertyChangeSupport skips the event only when old and new are non-null and equal.
        // Setting null over a null text still notifies, while setting an equal string does not.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.text_property", old, this.text);
    }

    /**
     * Returns the typeface to use when drawing text.
     *
     * @return The typeface.
     */
    public Typeface getTypeface()
    {
        return typeface;
    }

    /**
     * Sets the typeface to use when drawing text.
     *
     * @param typeface        The typeface.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the typeface.
     */
    public void setTypeface(Typeface typeface)
    {
        // The message below says "font", matching the property name under which this change is
        // announced.
        if (typeface == null)
        {
            throw new NullPointerException("The font argument can not be null.");
        }

        Typeface old = this.typeface;
        this.typeface = typeface;

        // Listeners for a typeface change must subscribe under the font_property name.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.font_property", old, this.typeface);
    }

    /**
     * Returns the size of the text.
     *
     * @return The size.
     */
    public float getTextSize()
    {
        return textSize;
    }

    /**
     * Sets the size of the text.  If the text color is white, then this value must be at least
     * {@value #MINIMUM_WHITE_FONT_SIZE}.  If the text color is not white or black, this value must be
     * at least {@value #MINIMUM_COLORED_FONT_SIZE}.
     *
     * @param textSize        The size.
     *
     * <p>Throws <b><code>IllegalArgumentException</code></b> - if the size is out of bounds.
     */
    public void setTextSize(float textSize)
    {
        // The size is checked against the current text color. White needs at least 8 and any other
        // color except black needs at least 14, while black has no minimum. For example, red text
        // at 10 is rejected, white text at 10 is accepted and black text at 2 is accepted.
        if ((textColor.equals(PrintColor.White)) && (textSize < MINIMUM_WHITE_FONT_SIZE))
            throw new IllegalArgumentException(String.format("The size of the white text text can not be less than %s.", MINIMUM_WHITE_FONT_SIZE));
        else if ((! textColor.equals(PrintColor.White)) && (! textColor.equals(PrintColor.Black)) && (textSize < MINIMUM_COLORED_FONT_SIZE))
            throw new IllegalArgumentException(String.format("The size of the colored text text can not be less than %s.", MINIMUM_COLORED_FONT_SIZE));

        // This line is reached only when the check passes, so a rejected size leaves the old value
        // and fires no event.
        float oldTextSize = this.textSize;
        this.textSize = textSize;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.text_size_property", oldTextSize, this.textSize);
    }

    /**
     * Returns the color of the text that is drawn.
     *
     * @return The text color.
     */
    public PrintColor getTextColor()
    {
        return textColor;
    }

    /**
     * Sets the color of the text that is drawn.  Null is <i>not</i> a valid color.  If the text color is
     * white, then the text size must be at least {@value #MINIMUM_WHITE_FONT_SIZE}.  If the text color
     * is not white or black, this value must be at least {@value #MINIMUM_COLORED_FONT_SIZE}.
     *
     * @param textColor       The text color.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the text color.
     * Throws <b><code>IllegalArgumentException</code></b> - if the size is out of bounds.
     */
    public void setTextColor(PrintColor textColor)
    {
        // This check and the size check below share the same rules from the other side. To turn
        // black text of size 10 red, raise the size to 14 first and then set the color. To shrink
        // red text below 14, change the color first.
        if (textColor == null)
        {
            throw new NullPointerException("The textColor argument can not be null.");
        }

        // The new color is checked against the current size, so the order in which the caller
        // makes the two changes matters.
        if ((textColor.equals(PrintColor.White)) && (textSize < MINIMUM_WHITE_FONT_SIZE))
            throw new IllegalArgumentException("The text size is too small to be white.");
        else if ((! textColor.equals(PrintColor.White)) && (! textColor.equals(PrintColor.Black)) && (textSize < MINIMUM_COLORED_FONT_SIZE))
            throw new IllegalArgumentException("The text size is too small to be colored.");

        // The color is replaced only after both checks pass. A failed call leaves the old color in
        // place and fires no event.
        PrintColor oldTextColor = this.textColor;
        this.textColor = textColor;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.text_color_property", oldTextColor, this.textColor);
    }

    /**
     * Returns the color of the outline drawn around text.
     *
     * @return The outline color.
     */
    public PrintColor getOutlineColor()
    {
        return outlineColor;
    }

    /**
     * Sets the color of the outline drawn around text.  Null is <i>not</i> a valid color.
     *
     * @param outlineColor    The outline color.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the outline color.
     */
    public void setOutlineColor(PrintColor outlineColor)
    {
        if (outlineColor == null)
        {
            throw new NullPointerException("The outlineColor argument can not be null.");
        }

        PrintColor oldOutlineColor = this.outlineColor;
        this.outlineColor = outlineColor;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.outline_color_property", oldOutlineColor, this.outlineColor);
    }

    /**
     * Returns the horizontal alignment to use when drawing text.
     *
     * @return The horizontal alignment.
     */
    public HorizontalAlignment getHorizontalAlignment()
    {
        return hAlign;
    }

    /**
     * Sets the horizontal alignment to use when drawing text.  Null is <i>not</i> a valid alignment.
     *
     * @param hAlign          The horizontal alignment.
     *
     * <p>Throws <b><code>NullPointerException</code></b> - if a null value is specified for the horizontal alignment.
     */
    public void setHorizontalAlignment(HorizontalAlignment hAlign)
    {
        if (hAlign == null)
        {
            throw new NullPointerException("The hAlign argument can not be null.");
        }

        HorizontalAlignment oldHAlign = this.hAlign;
        this.hAlign = hAlign;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.h_align_property", oldHAlign, this.hAlign);
    }

    /**
     * Creates a copy of this text box.
     *
     * @return A copy of this text box.
     */
    @Override
    public TextBox copy()
    {
        return new TextBox(this);
    }

    /**
     * Returns whether or not the attributes of this text box and a specified object are equal.
     * To be equal, the object must be a text box that has an equivalent position, width, height,
     * rotation, z-order, resize hint, text, font, text size, text color, outline color, and
     * horizontal alignment.  Two text boxes can <i>not</i> be equal unless they are of <i>exactly</i>
     * the same type -- in other words, a text box can <i>not</i> be equal to a shape box.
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

        // Runtime classes must match exactly, so only two TextBox instances of the same class can
        // reach the field comparison below.
        if (! other.getClass().equals(getClass()))
        {
            return false;
        }

        TextBox otherTb = (TextBox) other;

        // super.attributesEqual repeats the exact-class test and compares the shape, stroke and
        // colors. EqualsBuilder compares the float sizes by their bit patterns, so 0.0 and -0.0
        // differ.
        return new EqualsBuilder()
                .appendSuper(super.attributesEqual(other))
                .append(this.text, otherTb.text)
                .append(this.typeface, otherTb.typeface)
                .append(this.textSize, otherTb.textSize)
                .append(this.textColor, otherTb.textColor)
                .append(this.outlineColor, otherTb.outlineColor)
                .append(this.hAlign, otherTb.hAlign)
                .isEquals();
    }
}
