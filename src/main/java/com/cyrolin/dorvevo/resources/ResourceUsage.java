package com.cyrolin.dorvevo.resources;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * The ResourceUsage Resource, which keeps track of a single
 * resource by storing its handle, together with the handles
 * of the locations that use the tracked resource.
 * </p>
 */
public class ResourceUsage extends Resource {
    /**
     * Both fields are final. The tracked handle never changes, and the list only changes through
     * the add, remove and clear methods below.
     */
    private final ResourceHandle tracked;
    private final List<ResourceHandle> locations;
    /**
     * Do not instantiate a ResourceUsage using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private ResourceUsage() {
        this.tracked = null;
        this.locations = null;
    }
    /**
     * Use this instead of the private no-args constructor.
     * @param <tt>handle</tt> The ResourceHandle instance pointing to a resource.
     * @param <tt>tracked</tt> The ResourceHandle instance representing the resource this object tracks.
     * @param <tt>locations</tt> The locations of a resource.
     */
    public ResourceUsage(ResourceHandle handle, ResourceHandle tracked, List<ResourceHandle> locations) {
        super(handle);
        // super(handle) runs first, so a null handle throws before tracked is checked.
        if (tracked == null) {
            throw new NullPointerException("The tracked argument can not be null.");
        }
        this.tracked = tracked;
        if (locations == null) {
            throw new NullPointerException("The locations argument can not be null.");
        }
        // The list is copied, so later changes to the caller's list do not reach this object. Null
        // entries and duplicates are kept as given.
        this.locations = new LinkedList<ResourceHandle>(locations);
    }
    /**
     * A convenience constructor to generate a ResourceUsage instance with an empty list for
     * the locations.
     * @param <tt>handle</tt> The ResourceHandle instance pointing to a resource.
     * @param <tt>tracked</tt> The ResourceHandle instance representing the resource this object tracks.
     */
    public ResourceUsage(ResourceHandle handle, ResourceHandle tracked) {
        super(handle);
        if (tracked == null) {
            throw new NullPointerException("The tracked argument can not be null.");
        }
        this.tracked = tracked;
        this.locations = new LinkedList<ResourceHandle>();
    }
    /**
     * The Copy-Constructor
     * @param <tt>usage</tt> The ResourceUsage to copy.
     */
    public ResourceUsage(ResourceUsage usage) {
        super(usage);
        this.tracked = usage.tracked;
        // The copy gets its own list but shares the handles inside it.
        this.locations = new LinkedList<ResourceHandle>(usage.locations);
    }
    /**
     * Get the ResourceHandle of the tracked resource.
     * @return The ResourceHandle of the tracked resource.
     */
    public ResourceHandle getTracked() {
        return this.tracked;
    }
    /**
     * Used to get the locations where the resource is
     * used.
     * @return A copy of the current resource's locations.
     */
    public List<ResourceHandle> getLocations() {
        return new LinkedList<ResourceHandle>(this.locations);
    }
    /**
     * Add a new location handle to the locations list
     * @param <tt>location</tt> The location ResourceHandle to add.
     */
    public void addLocation(ResourceHandle location) {
        this.locations.add(location);
        // add always succeeds on a LinkedList, so the old size is size-1. With 2 locations before
        // the call, listeners get 2 to 3. Listeners must register under this exact property name.
        this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.locations_size_stores",this.locations.size()-1,this.locations.size());
    }
    /**
     * Remove a location handle from the locations list
     * @param <tt>location</tt> The location ResourceHandle to remove.
     */
    public void removeLocation(ResourceHandle location) {
        this.locations.remove(location);
        this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.locations_size_stores",this.locations.size()+1,this.locations.size());
    }
    /**
     * Clear the list of locations.
     */
    public void clearLocations() {
        // The size is read before clearing. If the list was already empty, old and new are both 0,
        // and PropertyChangeSupport sends no event.
        int oldSize = this.locations.size();
        this.locations.clear();
        this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.locations_size_stores",oldSize,0);
    }
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this ResourceUsage instance.
     */
    @Override
    public ResourceUsage copy() {
        return new ResourceUsage(this);
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this ResourceUsage has the same content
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
        
        ResourceUsage otherRu = (ResourceUsage)other;
        // Only the tracked handle and the locations are compared. This resource's own handle is
        // not part of content equality.
        return new EqualsBuilder()
                .append(this.tracked,otherRu.tracked)
                .append(this.locations.containsAll(otherRu.locations) && otherRu.locations.containsAll(this.locations),true)
                .isEquals();
    }
}
