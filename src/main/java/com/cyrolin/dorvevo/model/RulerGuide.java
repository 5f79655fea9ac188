/*
 * Holds one guide's orientation, fixed at construction, and its location, which can change; each
 * change is reported to registered listeners through a PropertyChangeSupport bound to the guide.
 * copy builds a new guide through the constructor, so it has the same values but its own empty
 * listener list. equals and hashCode both use the orientation and location, so guides that are
 * equal by value hash alike.
 */
package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.RulerGuideOrientation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A guide is used to align objects on the canvas.
 *
 */
public class RulerGuide implements Copyable {
    private final RulerGuideOrientation orientation;
    private float location;

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private RulerGuide() {
        this.orientation = null;
        this.location = -1;
    }

    public RulerGuide(RulerGuideOrientation orientation, float location) {
        this.orientation = orientation;
        this.location = location;
    }

    public RulerGuideOrientation getOrientation() {
        return orientation;
    }

    public float getLocation() {
        return location;
    }
    /**
     * PropertyChangeSupport fires only when the old and new values differ, so setting the same
     * location notifies nobody.
     */
    public void setLocation(float location) {
        float oldLocation = this.location;
        this.location = location;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.location_property",
                Float.valueOf(oldLocation), Float.valueOf(this.location));
    }

    /**
     * Add a PropertyChangeListener for all properties.
     * @param listener          The listener
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener for all properties.
     * @param listener          The listener
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public RulerGuide copy() {
        return new RulerGuide(this.orientation, this.location);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        // Requires an exact class match, so a subclass instance never equals a RulerGuide.
        if (!other.getClass().equals(getClass()))
            return false;

        RulerGuide otherGuide = (RulerGuide) other;

        // Locations are compared with exact float equality and no tolerance.
        return (orientation.equals(otherGuide.orientation))
            && (location == otherGuide.location);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(187, 781)
            .append(orientation)
            .append(location)
            .toHashCode();
    }

}
