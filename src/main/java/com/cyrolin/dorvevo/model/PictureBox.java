package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.BasicStroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * A shape box that shows a picture with its own position, size and rotation inside the box, plus
 * an optional drop shadow. The box listens to its shadow so that shadow changes reach this box's
 * own listeners.
 */
public class PictureBox extends ShapeBox implements PropertyChangeListener, Copyable {
    private Picture picture;
    private float pX;
    private float pY;
    private float pWidth;
    private float pHeight;
    private int pRotation;
    private Shadow shadow;

    /**
     * Constructs a PictureBox using given parameters.
     *
     * @param uuid The pictureBox's UUID value.
     * @param x The pictureBox's x-coordinate.
     * @param y The pictureBox's y-coordinate.
     * @param width The pictureBox's width.
     * @param height The pictureBox's height.
     * @param rotation The pictureBox's rotation.
     * @param z The pictureBox's z-order.
     * @param resizeHint The pictureBox's resize hint.
     * @param moveHint The pictureBox's move hint.
     * @param rotateHint The pictureBox's rotate hint.
     * @param editHint The pictureBox's edit hint.
     * @param shape The type of shape to use.
     * @param stroke The stroke used to draw the shape's border.
     * @param strokeColor The shape border's color.
     * @param fillColor The shape's fill color.
     * @param picture The picture to be displayed in the pictureBox. Can be null.
     * @param pX The x-coordinate of the picture.
     * @param pY The y-coordinate of the picture.
     * @param pWidth The width of the picture.
     * @param pHeight The height of the picture.
     * @param pRotation The rotation of the picture.
     * @param shadow The picture's drop-shadow. Can be null.
     */
    public PictureBox(UUID uuid, float x, float y, float width, float height, int rotation, int z, ResizeHint resizeHint, MoveHint moveHint, RotateHint rotateHint, EditHint editHint, ShapeType shape, BasicStroke stroke, PrintColor strokeColor, PrintColor fillColor, Picture picture, float pX, float pY, float pWidth, float pHeight, int pRotation, Shadow shadow) {
        super(uuid, x, y, width, height, rotation, z, resizeHint, moveHint, rotateHint, editHint, shape, stroke, strokeColor, fillColor);
        // Keeps its own Picture instance instead of the caller's object; null stays null.
        this.picture = picture != null ? new Picture(picture) : picture;
        this.pX = pX;
        this.pY = pY;
        this.pWidth = pWidth;
        this.pHeight = pHeight;
        this.pRotation = pRotation;
        this.shadow = shadow;
        if (this.shadow != null) {
            this.shadow.addPropertyChangeListener(this);
        }
    }

    /**
     * Constructs a PictureBox using given parameters.
     *
     * @param uuid The pictureBox's UUID value.
     * @param x The pictureBox's x-coordinate.
     * @param y The pictureBox's y-coordinate.
     * @param width The pictureBox's width.
     * @param height The pictureBox's height.
     * @param picture The picture to be displayed in the pictureBox.
     */
    public PictureBox(UUID uuid, float x, float y, float width, float height, Picture picture) {
        // The picture starts with exactly the box's bounds (pX = x, pY = y, pWidth = width,
        // pHeight = height), unrotated and without a shadow.
        this(uuid, x, y, width, height, 0, -1, ResizeHint.MAINTAIN_ASPECT_RATIO, MoveHint.DYNAMIC, RotateHint.DYNAMIC, EditHint.NORMAL, ShapeType.Rectangle, new BasicStroke(.25f), PrintColor.None, PrintColor.None, picture, x, y, width, height, 0, null);
    }

    /**
     * Copy constructor for PictureBox.
     *
     * @param pictureBox The PictureBox to be copied.
     */
    public PictureBox(PictureBox pictureBox) {
        super(pictureBox);
        // Picture and shadow get new instances through copy(), so editing the copy leaves this box
        // unchanged.
        this.picture = pictureBox.picture != null ? pictureBox.picture.copy() : null;
        this.pX = pictureBox.pX;
        this.pY = pictureBox.pY;
        this.pWidth = pictureBox.pWidth;
        this.pHeight = pictureBox.pHeight;
        this.pRotation = pictureBox.pRotation;
        this.shadow = pictureBox.shadow != null ? pictureBox.shadow.copy() : null;
        if (this.shadow != null) {
            this.shadow.addPropertyChangeListener(this);
        }
    }

    /**
     * Returns the picture displayed in the pictureBox.
     *
     * @return The picture. May be null.
     */
    public Picture getPicture() {
        return picture;
    }

    /**
     * Sets the picture displayed in the pictureBox.
     *
     * @param picture The picture. Can be null.
     */
    public void setPicture(Picture picture) {
        Picture old = this.picture;
        // Stores the reference as given, whereas the constructors take a new Picture instance.
        this.picture = picture;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.picture_property", old, this.picture);
    }

    /**
     * Returns the x-coordinate of the picture displayed within the pictureBox.
     *
     * @return The x-coordinate of the picture.
     */
    public float getPictureX() {
        return pX;
    }

    /**
     * Sets the x-coordinate of the picture displayed within the pictureBox.
     *
     * @param pX The x-coordinate of the picture.
     */
    public void setPictureX(float pX) {
        float oldPX = this.pX;
        this.pX = pX;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.image_offset_x_property", oldPX, this.pX);
    }

    /**
     * Returns the y-coordinate of the picture displayed within the pictureBox.
     *
     * @return The y-coordinate of the picture.
     */
    public float getPictureY() {
        return pY;
    }

    /**
     * Sets the y-coordinate of the picture displayed within the pictureBox.
     *
     * @param pY The y-coordinate of the picture.
     */
    public void setPictureY(float pY) {
        float oldPY = this.pY;
        this.pY = pY;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.image_offset_y_property", oldPY, this.pY);
    }

    /**
     * Returns the width of the picture displayed within the pictureBox.
     *
     * @return The width of the picture.
     */
    public float getPictureWidth() {
        return pWidth;
    }

    /**
     * Sets the width of the picture displayed within the pictureBox.
     *
     * @param pWidth The width of the picture.
     */
    public void setPictureWidth(float pWidth) {
        float oldPWidth = this.pWidth;
        this.pWidth = pWidth;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.image_width_property", oldPWidth, this.pWidth);
    }

    /**
     * Returns the height of the picture displayed within the pictureBox.
     *
     * @return The height of the picture.
     */
    public float getPictureHeight() {
        return pHeight;
    }

    /**
     * Sets the height of the picture displayed within the pictureBox.
     *
     * @param pHeight The height of the picture.
     */
    public void setPictureHeight(float pHeight) {
        float oldPHeight = this.pHeight;
        this.pHeight = pHeight;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.image_height_property", oldPHeight, this.pHeight);
    }

    /**
     * Returns the rotation of the picture displayed within the pictureBox.
     *
     * @return The rotation of the picture.
     */
    public int getPictureRotation() {
        return pRotation;
    }

    /**
     * Sets the rotation of the picture displayed within the pictureBox.
     *
     * @param pRotation The rotation of the picture.
     */
    public void setPictureRotation(int pRotation) {
        // Valid range is -359 to 359 inclusive, so 360 and -360 are rejected and a full turn has
        // to be given as 0.
        if (pRotation < -359 || pRotation > 359) {
            throw new IllegalArgumentException(String.format("%d is outside the valid range of %d to %d.",
                                                             pRotation, -359, 359));
        }

        int oldPRotation = this.pRotation;
        this.pRotation = pRotation;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.image_rotation_property", oldPRotation, this.pRotation);
    }

    /**
     * Returns the drop-shadow of the picture displayed within the pictureBox.
     *
     * @return The drop-shadow of the picture. May be null.
     */
    public Shadow getShadow() {
        return shadow;
    }

    /**
     * Sets the drop-shadow of the picture displayed within the pictureBox.
     *
     * @param shadow The drop-shadow of the picture. Can be null.
     */
    public void setShadow(Shadow shadow) {
        Shadow oldShadow = this.shadow;

        // Detach from the outgoing shadow first, or its later changes would still be forwarded as
        // changes to this box.
        if (oldShadow != null) {
            oldShadow.removePropertyChangeListener(this);
        }

        this.shadow = shadow;

        // The new shadow is listened to, as are shadows assigned by the constructors.
        if (this.shadow != null) {
            this.shadow.addPropertyChangeListener(this);
        }

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shadow_property", oldShadow, this.shadow);
    }

    /**
     * Handles property changes for the PictureBox's shadow.
     *
     * @param event Change in shadow property.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Forwards only events whose source equals the current shadow (by equals, not identity),
        // keeping the shadow's own property name and values.
        if (event.getSource().equals(shadow)) {
             pcs.firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
        }
    }

    /**
     * Returns a deep copy of this PictureBox.
     *
     * @return A deep copy of this PictureBox.
     */
    @Override
    public PictureBox copy() {
        return new PictureBox(this);
    }

    /**
     * Returns true if the given object equals this PictureBox, false otherwise.
     *
     * @param other The object being compared.
     * @return True if the other object is equivalent to this PictureBox, false
     *      otherwise.
     */
    @Override
    public boolean attributesEqual(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals a PictureBox, and the
        // cast below cannot fail.
        if (!other.getClass().equals(getClass())) {
            return false;
        }

        PictureBox otherPb = (PictureBox) other;

        // EqualsBuilder compares floats by their bit patterns, so NaN matches NaN while 0.0 and
        // -0.0 differ.
        return new EqualsBuilder()
            .appendSuper(super.attributesEqual(other))
            .append(picture, otherPb.picture)
            .append(pX, otherPb.pX)
            .append(pY, otherPb.pY)
            .append(pWidth, otherPb.pWidth)
            .append(pHeight, otherPb.pHeight)
            .append(pRotation, otherPb.pRotation)
            .append(shadow, otherPb.shadow)
            .isEquals();
    }

    /**
     * Returns the effective DPI of the PictureBox's picture.
     *
     * @return The pictureBox's effective DPI rounded down, or 300 if there is
     *      no picture.
     */
    public int getDpi() {
        // 300 is returned when no picture is set, which keeps an empty box above the 200 warning
        // threshold.
        int dpi = ModelConstants.IMAGE_DPI;

        if (picture != null) {
            // Pixel width of the picture divided by its displayed width in inches, then floored.
            // For example, a 1,200-pixel-wide picture shown 4 inches wide gives 300, and shown 7
            // inches wide gives 171.
            dpi = (int) Math.floor(picture.getWidth() / PixelUtil.pointsToInches(getPictureWidth()));
        }

        return dpi;
    }

    /**
     * Returns a collection of any warnings associated with the PictureBox.
     *
     * @return Any warnings associated with the box.
     */
    @Override
    public ExportWarnings getExportWarnings() {
        ExportWarnings warnings = super.getExportWarnings();

        // With no picture, getDpi returns 300, so picture is always non-null when this branch
        // reads its name.
        if (getDpi() < ModelConstants.WARNING_DPI) {
            warnings.add(ExportStatus.WARNING, "The DPI of " + picture.getName() + " is less than " +
                         ModelConstants.WARNING_DPI);
        }

        return warnings;
    }
}
