package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.PrintColor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A shadow. Each shadow consists of some <b><code>int</code></b> amount of fuzziness, some
 * <b><code>double</code></b> amount of opacity, a <b><code>PrintColor</code></b> color (other than "None"), and an x- and y-offset,
 * both of which are measured in points.
 */
public class Shadow implements Copyable
{
    /** The maximum amount of fuzziness.  Its value is {@value}. */
    public static final int MAX_SIZE = 20;

    /** The minimum allowed amount of fuzziness.  Its value is {@value}. */
    public static final int MINIMUM_FUZZINESS = 0;

    /** The minimum allowed opacity.  Its value is {@value}. */
    public static final double MINIMUM_OPACITY = 0.0D;

    /** The maximum allowed opacity.  Its value is {@value}. */
    public static final double MAXIMUM_OPACITY = 1.0D;

    /** The default amount of fuzziness.  Its value is {@value}. */
    public static final int DEFAULT_FUZZINESS = 10;

    /** The default opacity.  Its value is {@value}. */
    public static final double DEFAULT_OPACITY = 0.5D;

    /** The default color.  Its value is {@code PrintColor.Black}. */
    public static final PrintColor DEFAULT_COLOR = PrintColor.Black;

    /** The default x-offset.  Its value is {@value}. */
    public static final float DEFAULT_X_OFFSET = 9f;

    /** The default y-offset.  Its value is {@value}. */
    public static final float DEFAULT_Y_OFFSET = 9f;

    /** The shadow's fuzziness.  Its value is specified by the {@code getFuzziness()} method. */
    private int fuzziness = DEFAULT_FUZZINESS;

    /** The shadow's opacity.  Its value is specified by the {@code getOpacity()} method. */
    private double opacity = DEFAULT_OPACITY;

    /** The shadow's color.  Its value is specified by the {@code getColor()} method. */
    private PrintColor color = DEFAULT_COLOR;

    /** The shadow's x-offset.  Its value is specified by the {@code getXOffset()} method. */
    private float xOffset;

    /** The shadow's y-offset.  Its value is specified by the {@code getYOffset()} method. */
    private float yOffset;

    /** Event firing mechanism for "property change" events. */
    private PropertyChangeSupport pcs = new PropertyChangeSupport (this);

    /**
     * Prevents parameterless instantiation.
     */
    private Shadow()
    {
        // Do nothing.
    }

    /**
     * Creates a new shadow.
     *
     * @param fuzziness       The amount of fuzziness.
     * @param opacity         The amount of opacity.
     * @param color           The color.
     * @param xOffset         The x-offset.
     * @param yOffset         The y-offset.
     */
    public Shadow(int fuzziness, double opacity, PrintColor color, float xOffset, float yOffset)
    {
        // The values are stored as given. The opacity range and the rule against a "None" color
        // are applied only by the setters, not by this constructor.
        this.fuzziness = fuzziness;
        this.opacity = opacity;
        this.color = color;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    /**
     * Creates a new shadow as a copy of an existing shadow.  Technically, this is <i>not</i> a deep copy
     * because all of the attributes of this <b><code>Shadow</code></b> are of immutable types!
     *
     * @param shadow          The existing shadow to be copied from.
     */
    public Shadow(Shadow shadow)
    {
        // Only the five value fields are copied. The new shadow gets its own change support from
        // the field initializer, so listeners on the source are not carried over to the copy.
        this.fuzziness = shadow.fuzziness;
        this.opacity = shadow.opacity;
        this.color = shadow.color;
        this.xOffset = shadow.xOffset;
        this.yOffset = shadow.yOffset;
    }

    /**
     * Returns the shadow's fuzziness.
     *
     * @return The fuzziness.
     */
    public int getFuzziness()
    {
        return fuzziness;
    }

    /**
     * Sets the shadow's fuzziness.
     *
     * @param fuzziness       The fuzziness to assign to the shadow.
     */
    public void setFuzziness(int fuzziness)
    {
        // Any int is stored here; MINIMUM_FUZZINESS and MAX_SIZE are not consulted.
        int oldFuzziness = this.fuzziness;
        this.fuzziness = fuzziness;

        // The old and new values are boxed to Integer. PropertyChangeSupport sends no event when
        // they are equal, so setting the current value again notifies nobody.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shadow_fuzziness_property", oldFuzziness, this.fuzziness);
    }

    /**
     * Returns the shadow's opacity.
     *
     * @return The opacity.
     */
    public double getOpacity()
    {
        return opacity;
    }

    /**
     * Sets the shadow's opacity.
     *
     * <p>Throws <b><code>IllegalArgumentException</code></b> - if the opacity is out of range
     * ({@value #MINIMUM_OPACITY} - {@value #MAXIMUM_OPACITY}).
     *
     * @param opacity         The opacity to assign to the shadow.
     */
    public void setOpacity(double opacity)
    {
        // Both bounds are inclusive, so 0.0 and 1.0 are accepted and 1.01 is rejected.
        if ((opacity < MINIMUM_OPACITY) || (opacity > MAXIMUM_OPACITY))
        {
            // The check runs before the assignment, so a rejected value leaves the old opacity in
            // place and fires no event.
            throw new IllegalArgumentException(String.format("%s is not in the allowed range of opacity values.", opacity));
        }

        double oldOpacity = this.opacity;
        this.opacity = opacity;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shadow_opacity_property", oldOpacity, this.opacity);
    }

    /**
     * Returns the shadow's color.
     *
     * @return The color.
     */
    public PrintColor getColor()
    {
        return color;
    }

    /**
     * Sets the shadow's color.  Null is <i>not</i> a valid color.
     *
     * <p>Throws <b><code>IllegalArgumentException</code></b> - if the specified color is "None".
     *
     * @param color           The color to assign to the shadow.
     */
    public void setColor(PrintColor color)
    {
        // A null argument throws NullPointerException from this equals call, before any change is
        // made.
        if (color.equals(PrintColor.None))
        {
            throw new IllegalArgumentException("The shadow color must be a visible color.");
        }

        // The field is replaced only after the "None" check passes, so the shadow's color can
        // never become "None" through this setter.
        PrintColor oldColor = this.color;
        this.color = color;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shadow_color_property", oldColor, this.color);
    }

    /**
     * Returns the shadow's x-offset.
     *
     * @return The x-offset.
     */
    public float getXOffset()
    {
        return xOffset;
    }

    /**
     * Sets the shadow's x-offset.
     *
     * @param xOffset         The x-offset to assign to the shadow.
     */
    public void setXOffset(float xOffset)
    {
        float oldXOffset = this.xOffset;
        this.xOffset = xOffset;

        // The floats are boxed for the event. An unchanged offset, such as 9f replaced by 9f,
        // fires nothing.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shadow_x_offset_property", oldXOffset, this.xOffset);
    }

    /**
     * Returns the shadow's y-offset.
     *
     * @return The y-offset.
     */
    public float getYOffset()
    {
        return yOffset;
    }

    /**
     * Sets the shadow's y-offset.
     *
     * @param yOffset         The y-offset to assign to the shadow.
     */
    public void setYOffset(float yOffset)
    {
        float oldYOffset = this.yOffset;
        this.yOffset = yOffset;

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shadow_y_offset_property", oldYOffset, this.yOffset);
    }

    /**
     * Adds a property change listener to this shadow.
     *
     * @param listener The listener.
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Listeners added here belong to this instance only. copy() and the copy constructor start
        // with none.
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Adds a property change listener to this shadow, to listen for changes to a specific property.
     *
     * @param propertyName    The name of the property to listen for.
     * @param listener        The listener.
     */
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a property change listener from this shadow.
     *
     * @param listener The listener.
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener listening for a specific property from this shadow.
     *
     * @param propertyName    The name of the property to listen for.
     * @param listener        The listener.
     */
    public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Creates a copy of this <b><code>Shadow</code></b>.
     *
     * @return A copy of this <b><code>Shadow</code></b>.
     */
    public Shadow copy()
    {
        // The returned shadow has equal values but no listeners, because its change support is a
        // new instance.
        return new Shadow(this);
    }

    /**
     * Returns whether or not two shadows are equal.
     *
     * @param  object         The other object to be compared to for equality.
     * @return --             A value of {@code true} if the objects are equal, {@code false} otherwise.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean equals = false;

        // Subclass instances pass the instanceof test, so they are compared on these five fields
        // too.
        if ((object != null) && (object instanceof Shadow))
        {
            Shadow that = (Shadow) object;

            // Opacity and the offsets are compared with ==, so this is an exact match and
            // tolerates no rounding difference.
            equals = (this.fuzziness == that.fuzziness) &&
                     (this.opacity == that.opacity) &&
                     (this.color.equals(that.color)) &&
                     (this.xOffset == that.xOffset) &&
                     (this.yOffset == that.yOffset);
        }

        return equals;
    }

    /**
     * Returns a hash code for this shadow that is consistent with <b><code>equals()</code></b>.
     *
     * @return A hash code for this object.
     */
    @Override
    public int hashCode()
    {
        // Each field is folded in with the multiplier 89, in this order. Reordering the lines
        // changes every hash value produced.
        int hash = 7;
        hash = 89 * hash + this.fuzziness;
        // The opacity is narrowed to float before its bits are taken. Opacities that differ only
        // beyond float precision therefore share this term.
        hash = 89 * hash + Float.floatToIntBits((float) this.opacity);
        hash = 89 * hash + ((this.color != null) ? this.color.hashCode() : 0);
        // The float offset is widened to double, and then its high and low 32 bits are XORed, the
        // same way Double.hashCode folds a double.
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.xOffset) ^ (Double.doubleToLongBits(this.xOffset) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.yOffset) ^ (Double.doubleToLongBits(this.yOffset) >>> 32));

        return hash;
    }
}
