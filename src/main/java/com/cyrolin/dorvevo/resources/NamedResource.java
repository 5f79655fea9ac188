/*
 * Abstract base for resources that are identified by a handle and also carry a user-visible name.
 * It adds the name to the Resource state, copies it in the copy constructor and compares only the
 * name in contentEquals, so two resources with different handles but the same name are
 * content-equal.
 */
package com.cyrolin.dorvevo.resources;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * A resource that carries a name beside its handle.
 * </p>
 */
public abstract class NamedResource extends Resource {
    /**
     * Left null by the no-argument constructor.
     */
    private String name;
    /**
     * Do not instantiate a NamedResource using this method, it is only here for
     * serialization/deserialization purposes.
     */
    protected NamedResource() {
    }
    /**
     * Use this instead of the no-args protected constructor.
     * @param <tt>handle</tt> The ResourceHandle of the resource.
     * @param <tt>name</tt> The name of the resource.
     */
    protected NamedResource(ResourceHandle handle, String name) {
        super(handle);
        this.name = name;
    }
    /**
     * The Copy-Constructor
     * @param <tt>other</tt> The resource to copy.
     */
    protected NamedResource(NamedResource other) {
        super(other);
        this.name = other.name;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if the other object is a NamedResource
     * with the same name, <tt>false</tt> otherwise.
     */
    @Override
    public boolean contentEquals(Object other) {
        if (!(other instanceof NamedResource)) {
            return false;
        }
        // EqualsBuilder treats two null names as equal, and every NamedResource subclass passes
        // the instanceof test, so a subclass that must not match other kinds has to check the
        // class first.
        return new EqualsBuilder().append(this.name, ((NamedResource)other).name).isEquals();
    }
}
