/*
 * Identifies a data store by value: equals and hashCode both combine the UUID, creation timestamp
 * and name, so handles built from the same three values act as the same key, for example in the
 * handle-keyed map of DataStoreManager.
 */
package com.cyrolin.dorvevo.storage;

import java.util.UUID;

/**
 * Identifies a data store by its UUID, creation time and name.
 */
public class DataStoreHandle {

    private final UUID uuid;

    private final long timestamp;

    private final String name;

    private DataStoreHandle() {
        this.uuid = null;
        this.timestamp = -1L;
        this.name = null;
    }

    /**
     * Creates a new instance.
     *
     * @param uuid must not be null.
     * @param created
     */
    public DataStoreHandle(UUID uuid, long created, String name) {
        super();
        this.uuid = uuid;
        this.timestamp = created;
        this.name = name;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public long getCreated() {
        return this.timestamp;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        int hashCode = 23;
        hashCode = (31 * hashCode) + this.uuid.hashCode();
        // Folds the 64-bit timestamp into an int by XORing its high half into its low half; for
        // 0x100000002 this gives 0x100000002 ^ 0x1 = 0x100000003, which the cast cuts down to 3.
        hashCode = (31 * hashCode) + (int)(this.timestamp ^ (this.timestamp >>> 32));
        hashCode = (31 * hashCode) + this.name.hashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if(object != null && object instanceof DataStoreHandle) {
            DataStoreHandle other = (DataStoreHandle)object;
            // Equality needs all three fields to match, the same fields hashCode combines, so
            // equal handles always get equal hash codes.
            equals = this.uuid.equals(other.uuid) && this.timestamp == other.timestamp && this.name.equals(other.name);
        }
        return equals;
    }

    @Override
    public String toString() {
        return String.format("DataStoreHandle[%s/%s/%s]", this.uuid, this.timestamp, this.name);
    }
}
