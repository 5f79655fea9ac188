package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.export.ExportWarnings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Base class that provides common attributes for other classes
 */
public abstract class Box implements Copyable {

    /* Box dimension and angle constants */
    public static final int INVALID_Z_COORDINATE = -1;
    /**
     * Enforced by setWidth and setHeight, which accept values equal to the minimum.
     */
    public static final float MINIMUM_WIDTH = 1;
    public static final float MINIMUM_HEIGHT = 1;
    public static final int DEFAULT_ROTATION = 0;
    /**
     * Whole turns are excluded. setRotation rejects -360 and 360 but accepts any value in between.
     */
    public static final int MINIMUM_ROTATION = -359;
    public static final int MAXIMUM_ROTATION = 359;
    
    /* Shared instance variables */
    private UUID uuid;
    /**
     * The coordinates are not range-checked, so any float, including a negative one, is accepted.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private int rotation;
    /**
     * INVALID_Z_COORDINATE, which is -1, means the box belongs to no group.
     */
    private int z;
    private ResizeHint resizeHint;
    private MoveHint moveHint;
    private RotateHint rotateHint;
    private EditHint editHint;
    
    // Notifies property change listeners when a property of this box changes
    protected PropertyChangeSupport pcs;
    
    /**
     * Basic constructor.
     * @param uuid Name to identify the Box by
     * @param x X coordinate on the page
     * @param y Y coordinate on the page
     * @param width Width of the box
     * @param height Height of the box
     * @param rotation Number of degrees to rotate the content of the box
     * @param z Z order of the box in the group it belongs to, -1 for no group
     * @param resizeHint Hint of how this box should resize under normal conditions
     * @param moveHint Hint of how this box should be moved under normal conditions
     * @param rotateHint Hint of whether this box can be rotated under normal conditions
     * @param editHint Hint of whether this box can be edited under normal conditions
     */
    protected Box(UUID uuid, float x, float y, float width, float height, 
            int rotation, int z, ResizeHint resizeHint, MoveHint moveHint, RotateHint rotateHint, EditHint editHint) {
        
        // Every reference field is non-null from construction on, and the setters enforce the same
        // rule. As a result the getters never return null and sameBox can call uuid.equals safely.
        if (uuid == null)
            throw new NullPointerException("The uuid argument can not be null.");
        this.uuid = uuid;
        if (resizeHint == null)
            throw new NullPointerException("The resizeHint argument can not be null.");
        this.resizeHint = resizeHint;
        if (moveHint == null)
            throw new NullPointerException("The moveHint argument can not be null.");
        this.moveHint = moveHint;
        if (rotateHint == null)
            throw new NullPointerException("The rotateHint argument can not be null.");
        this.rotateHint = rotateHint;
        if (editHint == null)
            throw new NullPointerException("The editHint argument can not be null.");
        this.editHint = editHint;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.z = z;
        
        // Created last, with this box as the event source. No listener can exist yet, so the
        // assignments above fire no events.
        pcs = new PropertyChangeSupport(this);
    }
    
    /**
     * Copy constructor.
     * @param box Box to copy properties from
     */
    protected Box(Box box) {
        if (box == null)
            throw new NullPointerException("The box argument can not be null.");
        
        // The copy keeps the same UUID, so sameBox treats the copy and the original as the same
        // box. Call setUUID to give the copy its own identity.
        this.uuid = box.uuid;
        this.x = box.x;
        this.y = box.y;
        this.width = box.width;
        this.height = box.height;
        this.rotation = box.rotation;
        this.z = box.z;
        this.resizeHint = box.resizeHint;
        this.moveHint = box.moveHint;
        this.rotateHint = box.rotateHint;
        this.editHint = box.editHint;
        
        // A fresh support object means listeners of the source box are not carried over, and the
        // copy's events name the copy as their source.
        pcs = new PropertyChangeSupport(this);
    }
        
    /**
     * Gets this box's uuid.
     * @return This box's UUID
     */
    public final UUID getUUID() {
        return uuid;
    }
    
    /**
     * Sets this box's uuid.
     * @param uuid New UUID of this box
     */
    public final void setUUID(UUID uuid) {
        if (uuid == null)
            throw new NullPointerException("The uuid argument can not be null.");
        
        UUID oldUUID = this.uuid;
        this.uuid = uuid;
        // Listeners registered for a single property must use this exact string.
        // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.uuid_property", oldUUID, this.uuid);
    }

    /**
     * Gets the x coordinate of this box.
     * @return X coordinate of this box
     */
    public final float getX() {
        return x;
    }

    /**
     * Sets the x coordinate of this box.
     * @param x Set the x coordinate of this box 
     */
    public final void setX(float x) {
        float oldX = this.x;
        this.x = x;
        // The floats are boxed, and Float.equals compares bit patterns. Setting the current value
        // again fires nothing, but 0.0 replaced by -0.0 does fire an event.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.x_property", oldX, this.x);
    }

    /**
     * Gets the y coordinate of this box.
     * @return Y coordinate of this box
     */
    public final float getY() {
        return y;
    }

    /**
     * Sets the y coordinate of this box.
     * @param y Set the y coordinate of this box 
     */
    public final void setY(float y) {
        float oldY = this.y;
        this.y = y;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.y_property", oldY, this.y);
    }
    
    /**
     * Gets the Z order for this box in a group.
     * @return This box's Z order in a group
     */
    public final int getZ() {
        return z;
    }
    
    /**
     * Set this box's z order for group placement.
     * @param z Set this box's z order for group placement
     */
    public final void setZ(int z) {
        int oldZ = this.z;
        this.z = z;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.z_property", oldZ, this.z);
    }

    /**
     * Gets the number of degrees this box will be rotated during rendering.
     * @return The number of degrees that this box will be rotated
     */
    public final int getRotation() {
        return rotation;
    }

    /**
     * Sets the number of degrees this box will be rotated during rendering
     * @param rotation The number of degrees that this box will be rotated
     */
    public final void setRotation(int rotation) {
        // Both bounds are inclusive, so -359 and 359 are accepted and 360 or -360 throw. The check
        // runs before the field changes, so a rejected value leaves the box and its listeners
        // untouched.
        if (rotation < MINIMUM_ROTATION || rotation > MAXIMUM_ROTATION)
            throw new IllegalArgumentException(String.format("%d is not within the allowed range of %d to %d.",
                                                rotation, MINIMUM_ROTATION, MAXIMUM_ROTATION));
        
        int oldRotation = this.rotation;
        this.rotation = rotation;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.rotation_property", oldRotation, this.rotation);
    }

    /**
     * Gets the width of this box.
     * @return Width of this box
     */
    public final float getWidth() {
        return width;
    }

    /**
     * Sets the width of this box.
     * @param width Set the width of this box to the given value
     */
    public final void setWidth(float width) {
        // Exactly 1 is accepted and 0.5 throws. A rejected width leaves the field unchanged and
        // fires no event.
        if (width < MINIMUM_WIDTH)
            throw new IllegalArgumentException(String.format("%f is less than the allowed minimum width of %f.",
                                                width, MINIMUM_WIDTH));
        
        float oldWidth = this.width;
        this.width = width;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.width_property", oldWidth, this.width);
    }

    /**
     * Gets the height of this box.
     * @return Height of this box
     */
    public final float getHeight() {
        return height;
    }

    /**
     * Sets the height of this box.
     * @param height Set the height of this box to the given value
     */
    public final void setHeight(float height) {
        // Same rule as setWidth: 1 is the smallest accepted height.
        if (height < MINIMUM_HEIGHT)
            throw new IllegalArgumentException(String.format("%f is less than the allowed minimum width of %f.",
                                                height, MINIMUM_HEIGHT));
        
        float oldHeight = this.height;
        this.height = height;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.height_property", oldHeight, this.height);
    }

    /**
     * Gets the hint for resizing this box.
     * @return The resize hint for this box
     */
    public ResizeHint getResizeHint() {
        return resizeHint;
    }

    /**
     * Sets whether this box can be re-sized under normal conditions with the default resize operators.
     * @param resizeHint The hint you wish to set for resizing
     */
    public void setResizeHint(ResizeHint resizeHint) {
        if (resizeHint == null)
            throw new NullPointerException("The resizeHint argument can not be null.");

        ResizeHint oldResizeHint = this.resizeHint;
        this.resizeHint = resizeHint;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.resize_hint_property", oldResizeHint, this.resizeHint);
    }
    
    /**
     * Gets the hint for moving this box.
     * @return The move hint for this box
     */
    public MoveHint getMoveHint() {
        return moveHint;
    }
    

    /**
     * Sets whether this box can be moved by the user normally
     * @param moveHint The hint you wish to set for moving
     */
    public void setMoveHint(MoveHint moveHint) {
        if (moveHint == null)
            throw new NullPointerException("The moveHint argument can not be null.");

        MoveHint oldMoveHint = this.moveHint;
        this.moveHint = moveHint;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.move_hint_property", oldMoveHint, this.moveHint);
    }

    /**
     * Gets the hint for rotating this box.
     * @return The rotate hint for this box
     */
    public RotateHint getRotateHint() {
        return rotateHint;
    }
    
    /**
     * Sets the hint for rotating this box.
     * @param rotateHint The hint for how the box should be rotated
     */
    public void setRotateHint(RotateHint rotateHint) {
        if (rotateHint == null)
            throw new NullPointerException("The rotateHint can not be null.");
    
        RotateHint oldRotateHint = this.rotateHint;
        this.rotateHint = rotateHint;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.rotate_hint_property", oldRotateHint, this.rotateHint);
    }

    /**
     * Gets the hint for editing this box.
     * @return The edit hint for this box
     */
    public EditHint getEditHint() {
        return editHint;
    }

    /**
     * Set's what type of editor components can be used with this box.
     * @param editHint The hint you wish to set for this box
     */
    public void setEditHint(EditHint editHint) {
        if (editHint == null)
            throw new NullPointerException("The editHint argument can not be null.");
        
        EditHint oldHint = this.editHint;
        this.editHint = editHint;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.edit_hint_property", oldHint, this.editHint);
    }
    
    /**
     * Add's a listener that will be notified when any property changes.
     * @param listener Listener to notify
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    
    /**
     * Add's a listener that will be notified when a specific property changes.
     * @param propertyName Property to listen for
     * @param listener Listener to notify
     */
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }
    
    /**
     * Removes the given listener from any property change list.
     * @param listener Listener to remote
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }
    
    /**
     * Removes the given listener from the given property change list.
     * @param propertyName Property listened for
     * @param listener Listener to remove
     */
    public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }
   
    /**
     * Compare's attributes of two boxes, including the uuid, and reports whether they are equal.
     * @param obj Box to compare to this one
     * @return True if this box's attributes equal the other box's or false otherwise
     */
    public boolean attributesEqual(Object obj) {
        if(obj == null) {
            return false;
        }
        // Do pointers reference the same object in memory
        if(obj == this) {
            return true;
        }
        // Ensure we can't check against classes of different types
        if(!obj.getClass().equals(this.getClass())) {
            return false;
        }
        
        // It's a complex object so compare its fields using EqualsBuilder
        Box otherBox = (Box) obj;
        // Only fields declared in Box are compared, floats by their bit pattern. Subclass state is
        // ignored unless a subclass includes it.
        return new EqualsBuilder().
            append(uuid, otherBox.uuid).
            append(x, otherBox.x).
            append(y, otherBox.y).
            append(width, otherBox.width).
            append(height, otherBox.height).
            append(rotation, otherBox.rotation).
            append(z, otherBox.z).
            append(resizeHint, otherBox.resizeHint).
            append(moveHint, otherBox.moveHint).
            append(rotateHint, otherBox.rotateHint).
            append(editHint, otherBox.editHint).isEquals();
    }
    
    /**
     * Determine if two boxes are the same.
     * Note: these two boxes must have the same uuid otherwise false will be given.
     * @param box Box to compare to this one
     * @return True if the given box is the same box as this box or false otherwise
     */
    public boolean sameBox(Box box) {
        // Identity rests on the uuid alone, so two boxes with the same uuid match even if their
        // position or size differ.
        if(box == null) {
            return false;
        }
        // Do pointers reference the same object in memory
        if(box == this) {
            return true;
        }
        
        // only uuid's match on the same box
        return this.uuid.equals(box.uuid);
    }
    
    /**
     * Gets any warnings that will occur when this entity is exported.
     * To be implemented in extending classes.
     * @return Warnings that will print with this entity in an export to a defined quality setting.
     */
    public ExportWarnings getExportWarnings() {
        // A new instance is returned on every call, so nothing is shared between calls.
        return new ExportWarnings();
    }
}
