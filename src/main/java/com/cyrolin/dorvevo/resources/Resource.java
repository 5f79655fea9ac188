package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.model.Copyable;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**<p>
 * The generic resource holding the fields that each resource type
 * will have: the parts of the DataStoreHandle that points to the data
 * store this Resource is stored in, as well as the unique ID of
 * this Resource within the referenced data store.
 * </p><p>
 * Subclasses have a private no-args constructor that is used for
 * serialization/deserialization purposes only.
 * </p>
 */
public abstract class Resource implements Copyable {
    /**
     * The handle is stored as its parts, not as a ResourceHandle. getHandle rebuilds a new
     * ResourceHandle from them on each call.
     */
    private UUID dataStoreId;
    private String dataStoreName;
    private long dataStoreTimestamp;
    private UUID id;
    /**
     * Each instance, copies included, gets its own PropertyChangeSupport, so the copy constructor
     * never carries listeners over. The field is protected so subclasses can fire their own
     * events.
     */
    protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Do not instantiate a Resource using this method, it is only here for
     * serialization/deserialization purposes.
     */
    protected Resource() {
    }
    /**
     * Use this instead of the no-args protected constructor.
     * @param <tt>handle</tt> The ResourceHandle of the resource.
     */
    protected Resource(ResourceHandle handle) {
        // handle and its data store handle must both be non-null, otherwise this throws
        // NullPointerException.
        DataStoreHandle dsHandle = handle.getDSHandle();
        this.dataStoreId = dsHandle.getUUID();
        this.dataStoreTimestamp = dsHandle.getCreated();
        this.dataStoreName = dsHandle.getName();
        this.id = handle.getUUID();
    }
    /**
     * The Copy-Constructor
     * @param <tt>resource</tt> The resource to copy.
     */
    protected Resource(Resource resource) {
        // This goes through getHandle, which returns null when the id, data store id or data store
        // name is unset. Copying such a resource throws NullPointerException.
        this(resource.getHandle());
    }
    /**
     * Get the ResourceHandle that connects a DataStore to the
     * resource.
     * @return The ResourceHandle of this resource, or <tt>null</tt>
     * if the data store id, data store name or id is not set.
     */
    public final ResourceHandle getHandle() {
        ResourceHandle handle = null;
        // dataStoreTimestamp is a long and has no unset state, so it is not part of this check.
        if (this.dataStoreId != null && this.dataStoreName != null && this.id != null) {
            handle = new ResourceHandle(new DataStoreHandle(this.dataStoreId,this.dataStoreTimestamp,this.dataStoreName),this.id);
        }
        return handle;
    }
    /**
     * Change/set the resource handle referenced by this
     * resource.
     * @param <tt>handle</tt> The handle to set this resource as.
     */
    public final void setResourceHandle(ResourceHandle handle) {
        // Changing the handle changes hashCode and equals. A resource must not be given a new
        // handle while it is held in a hash-based set or used as a map key.
        DataStoreHandle dsHandle = handle.getDSHandle();
        this.dataStoreId = dsHandle.getUUID();
        this.dataStoreTimestamp = dsHandle.getCreated();
        this.dataStoreName = dsHandle.getName();
        this.id = handle.getUUID();
    }
    /**
     * Checks whether the resource is transient.
     * This is checked by looking at the ID of the
     * resource; if it is set then it is not transient.
     * @return <tt>true</tt> if it is transient,
     * <tt>false</tt> otherwise.
     */
    public boolean isTransient() {
        // Only id decides this; the data store fields are not consulted.
        return this.id == null ? true : false;
    }
    /**
     * Generate a hash code for this Resource object.
     * @return A hash of this object, if it is transient
     * this will be 0.
     */
    @Override
    public int hashCode() {
        // Every transient resource hashes to 0. Any other resource hashes by its rebuilt handle.
        return this.isTransient() ? 0 : this.getHandle().hashCode();
    }
    /**
     * Compare this Resource instance to another one
     * for equality.
     * @param <tt>other</tt> The other instance to compare to.
     * @return <tt>true</tt> if the instances are equal,
     * otherwise <tt>false</tt>.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // This is an exact class match, so resources of different types never compare equal, even
        // with the same handle.
        if (!other.getClass().equals(this.getClass())) {
            return false;
        } 
        
        Resource otherResource = (Resource)other;
        return new EqualsBuilder()
                .append(this.dataStoreId,otherResource.dataStoreId)
                .append(this.dataStoreTimestamp,otherResource.dataStoreTimestamp)
                .append(this.dataStoreName,otherResource.dataStoreName)
                .append(this.id,otherResource.id)
                .isEquals();
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this Resource subclass has
     * the same content as another object, <tt>false</tt>
     * otherwise.
     */
    public abstract boolean contentEquals(Object other);
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this Resource.
     */
    @Override
    public abstract Resource copy();
    /**
     * @see {@link PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)}
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(listener);
    }
    /**
     * @see {@link PropertyChangeSupport#addPropertyChangeListener(String,PropertyChangeListener)}
     */
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(propertyName,listener);
    }
    /**
     * @see {@link PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)}
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(listener);
    }
    /**
     * @see {@link PropertyChangeSupport#removePropertyChangeListener(String,PropertyChangeListener)}
     */
    public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(propertyName,listener);
    }
}
