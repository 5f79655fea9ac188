package com.cyrolin.dorvevo.resources;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.SizeHint;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * A resource that describes a picture: its role, an optional size hint,
 * its dimensions in pixels and its format/extension. The picture content
 * itself is not stored here.
 * </p>
 */
public class Picture extends NamedResource {
    /**
     * Both minimums are 1, so a picture built through the public constructor or changed through
     * the setters always has at least one pixel in each direction.
     */
    public static final int MINIMUM_WIDTH = 1, MINIMUM_HEIGHT = 1;
    private PictureRole role;
    private SizeHint hint;
    private int width, height;
    /**
     * format is final and has no setter, so it is fixed at construction. It is read back through
     * getExtension.
     */
    private final String format;
    /**
     * Do not instantiate a Picture using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private Picture() {
        // A final field must be assigned in every constructor, so the serialization constructor
        // sets it to null.
        this.format = null;
    }
    /**
     * Use this instead of the no-args private constructor.
     * @param <tt>handle</tt> The ResourceHandle to the resource.
     * @param <tt>name</tt> The name of the resource.
     * @param <tt>role</tt> A PictureRole value, must not be <tt>null</tt>.
     * @param <tt>hint</tt> The size hint of this picture, or <tt>null</tt>
     * if none is used.
     * @param <tt>width</tt> The width of the Picture in pixels.
     * @param <tt>height</tt> The height of the Picture in pixels.
     * @param <tt>format</tt> The format/extension of the picture, must not be <tt>null</tt>.
     */
    public Picture(ResourceHandle handle, String name, PictureRole role, SizeHint hint, int width, int height, String format) {
        super(handle, name);
        // Checks run in this order. With both a null role and a zero width, the caller sees the
        // NullPointerException for the role. checkNotNull throws NullPointerException and
        // checkArgument throws IllegalArgumentException.
        this.role = Preconditions.checkNotNull(role);
        Preconditions.checkArgument(width >= Picture.MINIMUM_WIDTH);
        this.width = width;
        Preconditions.checkArgument(height >= Picture.MINIMUM_HEIGHT);
        this.height = height;
        this.format = Preconditions.checkNotNull(format);
        // hint is the only constructor argument here that is allowed to be null.
        this.hint = hint;
    }
    /**
     * Use this to copy a Picture.
     * @param <tt>picture</tt> The instance of this class to copy.
     */
    public Picture(Picture picture) {
        super(picture);
        this.role = picture.role;
        this.hint = picture.hint;
        this.width = picture.width;
        this.height = picture.height;
        this.format = picture.format;
    }
    /**
     * Set the role of the picture.
     * @param <tt>role</tt> The role of the picture.
     */
    public void setRole(final PictureRole role) {
        if (role == null) {
            throw new NullPointerException("The role argument can not be null.");
        }
        this.role = role;
    }
    /**
     * Get the role of the picture.
     * @return The role of the picture.
     */
    public PictureRole getRole() {
        return this.role;
    }
    /**
     * Set the size hint of the picture.
     * @param <tt>hint</tt> The hint for the picture if any exists otherwise null.
     */
    public void setHint(SizeHint hint) {
        this.hint = hint;
    }
    /**
     * Get the size hint of the picture.
     * @return The picture's hint if one exists otherwise null.
     */
    public SizeHint getHint() {
        return this.hint;
    }
    /**
     * Set the width of the Picture of the resource in pixels.
     * @param <tt>width</tt> The width of the picture.
     */
    public void setWidth(int width) {
        // This is the same lower bound the constructor enforces. Setting 0 throws and leaves the
        // old width in place.
        if (width < Picture.MINIMUM_WIDTH) {
            throw new IllegalArgumentException(String.format("%d is less than the minimum width.", width));
        }
        this.width = width;
    }
    /**
     * Get the width of the Picture of the resource in pixels.
     * @return The width of the picture.
     */
    public int getWidth() {
        return this.width;
    }
    /**
     * Set the height of the Picture of the resource in pixels.
     * @param <tt>height</tt> The height of the picture.
     */
    public void setHeight(int height) {
        if (height < Picture.MINIMUM_HEIGHT) {
            throw new IllegalArgumentException(String.format("%d is less than the minimum height.", height));
        }
        this.height = height;
    }
    /**
     * Get the height of the Picture of the resource in pixels.
     * @return The height of the picture.
     */
    public int getHeight() {
        return this.height;
    }
    /**
     * Gets the picture's format/extension.
     * @return The extension string.
     */
    public String getExtension() {
        return this.format;
    }
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this Picture instance.
     */
    @Override
    public Picture copy() {
        return new Picture(this);
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this Picture has the same content
     * as another object, <tt>false</tt> otherwise.
     */
    @Override
    public boolean contentEquals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!other.getClass().equals(this.getClass())) {
            return false;
        } 
        
        Picture otherP = (Picture)other;
        // The parent's content check is appended first, then the picture's own fields; width and
        // height compare as ints.
        return new EqualsBuilder()
                .appendSuper(super.contentEquals(other))
                .append(this.role,otherP.role)
                .append(this.hint,otherP.hint)
                .append(this.width,otherP.width)
                .append(this.height,otherP.height)
                .append(this.format,otherP.format)
                .isEquals();
    }
}
