package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.util.UUID;

/**<p>
 * Resource handles in the form of a composite key of
 * the DataStoreHandle and the UUID of the resource.
 * </p><p>
 * Note that these do not store any information about the
 * subclass of the resource.
 * </p>
 */
public class ResourceHandle {
    /**
     * Both fields are final and there are no setters, so a handle does not change after
     * construction.
     */
    private final DataStoreHandle dsHandle;
    private final UUID uuid;
    /**
     * Do not instantiate a ResourceHandle using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private ResourceHandle() {
        this.dsHandle = null;
        this.uuid = null;
    }
    /**
     * Use this instead of the private no-args constructor.
     * @param <tt>handle</tt> The data store handle to set.
     * @param <tt>uuid</tt> The unique ID of the resource within the data store.
     */
    public ResourceHandle(DataStoreHandle handle, UUID uuid) {
        // Neither argument is checked. hashCode and equals dereference both, so they throw
        // NullPointerException if either is null.
        this.dsHandle = handle;
        this.uuid = uuid;
    }
    /**
     * Get the data store handle of this resource handle.
     * @return The data store handle of the resource.
     */
    public DataStoreHandle getDSHandle() {
        return this.dsHandle;
    }
    /**
     * Get the UUID of this resource handle.
     * @return The UUID of the resource.
     */
    public UUID getUUID() {
        return this.uuid;
    }
    /**
     * Generate a hash code for this ResourceHandle object.
     * @return A hash of this object.
     */
    @Override
    public int hashCode() {
        // With seed 23 and multiplier 31, the result is 22103 + 31 * dsHandle.hashCode() +
        // uuid.hashCode(). Int overflow wraps silently.
        int hashCode = 23;
        hashCode = 31 * hashCode + this.dsHandle.hashCode();
        hashCode = 31 * hashCode + this.uuid.hashCode();
        return hashCode;
    }
    /**
     * Compare this ResourceHandle instance to another one
     * for equality.
     * @param <tt>other</tt> The other instance to compare to.
     * @return <tt>true</tt> if the instances are equal,
     * otherwise <tt>false</tt>.
     */
    @Override
    public boolean equals(Object other) {
        boolean equals = false;
        // This uses instanceof rather than an exact class check, so an instance of a subclass can
        // equal a plain handle.
        if (other != null && other instanceof ResourceHandle) {
            ResourceHandle otherHandle = (ResourceHandle)other;
            equals = this.dsHandle.equals(otherHandle.dsHandle) && this.uuid.equals(otherHandle.uuid);
        }
        return equals;
    }
    /**
     * @see {@link Object#toString()}.
     * @return This resource handle represented as a string.
     */
    @Override
    public String toString() {
        return String.format("ResourceHandle[%s/%s]", this.dsHandle, this.uuid);
    }
}
