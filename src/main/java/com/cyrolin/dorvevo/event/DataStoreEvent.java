/*
 * Carries a DataStore notification: the store is the event source, and one or two Resource values
 * travel with it, the second being optional.
 */
package com.cyrolin.dorvevo.event;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.DataStore;

import java.util.EventObject;

/**
 * An event for DataStore classes.
 */
public class DataStoreEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Resource primary, secondary;

    public DataStoreEvent(DataStore source, Resource primary, Resource secondary) {
        super(source);
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The two-argument form leaves the secondary resource null, so callers of getSecondary must
     * handle null.
     */
    public DataStoreEvent(DataStore store, Resource primary) {
        this(store, primary, null);
    }

    public Resource getPrimary() {
        return primary;
    }

    public Resource getSecondary() {
        return secondary;
    }
}
