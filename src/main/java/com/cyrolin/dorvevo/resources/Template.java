package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * A class representing a Template: a page size, a list of regions
 * and a handle to a background picture.
 * </p>
 */
public final class Template extends NamedResource {
    /**
     * All three fields are final. pageSize and background are never checked and may be null.
     */
    private final PageSize pageSize;
    private final List<Box> regions;
    private final ResourceHandle background;
    /**
     * Do not instantiate a Template using this method, it is only here for 
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private Template() {
        this.pageSize = null;
        // The list must exist even for a deserialized Template, because getRegions iterates over
        // it.
        this.regions = new LinkedList<Box>();
        this.background = null;
    }
    /**
     * Use this instead of the no-args private constructor.
     * @param <tt>handle</tt> The ResourceHandle to the resource.
     * @param <tt>name</tt> The name of the resource.
     * @param <tt>pageSize</tt> The size of the pages this template can be used on.
     * @param <tt>regions</tt> A list of boxes that define the regions of the template.
     * @param <tt>background</tt> The background picture of this template.
     */
    public Template(ResourceHandle handle, String name, PageSize pageSize, List<Box> regions, ResourceHandle background) {
        super(handle, name);
        this.pageSize = pageSize;
        // The list is created before setRegions runs. setRegions clears and fills this list rather
        // than assigning a new one, and regions, being final, can only be assigned in a
        // constructor.
        this.regions = new LinkedList<Box>();
        this.background = background;
        // A null regions list throws NullPointerException in the loop.
        this.setRegions(regions);
    }
    /**
     * The Copy-Constructor.
     * @param <tt>template</tt> The Template to copy.
     */
    public Template(Template template) {
        super(template);
        this.pageSize = template.pageSize;
        this.background = template.background;
        this.regions = new LinkedList<Box>();
        this.setRegions(template.regions);
    }
    /**
     * Get the page size that this template is used on.
     * @return The size of the pages this template can be used on.
     */
    public PageSize getPageSize() {
        return this.pageSize;
    }
    /**
     * Get the copy of the List regions of the Template.
     * @return A copy of the regions to get a list of
     * the regions from.
     */
    public List<Box> getRegions() {
        List<Box> regionsCopy = new LinkedList<Box>();
        for (Box region : this.regions) {
            // Each region is copied, so callers can change the returned boxes without touching the
            // template.
            regionsCopy.add((Box) region.copy());
        }
        return regionsCopy;
    }
    /**
     * Set the list of regions that this Template
     * will use.
     * @param <tt>regions</tt> The regions to set.
     */
    private void setRegions(List<Box> regions) {
        // Clearing first makes this call replace the regions rather than append to them.
        this.regions.clear();
        for (Box region : regions) {
            // The template stores copies, so the caller's boxes stay independent of it.
            this.regions.add((Box) region.copy());
        }
    }
    /**
     * Get a handle to the background picture of the Template.
     * @return The ResourceHandle pointing to the background picture.
     */
    public ResourceHandle getBackground() {
        return this.background;
    }
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this Template instance.
     */
    @Override
    public Template copy() {
        return new Template(this);
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this Template has the same content
     * as another Template, <tt>false</tt> otherwise.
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
        
        Template otherT = (Template)other;
        return new EqualsBuilder()
                .appendSuper(super.contentEquals(other))
                .append(this.background,otherT.background)
                .append(this.pageSize,otherT.pageSize)
                .append(this.regions.containsAll(otherT.regions) && otherT.regions.containsAll(this.regions), true)
                .isEquals();
    }
}
