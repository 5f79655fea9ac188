/*
 * Keeps a registration-ordered list of DataStoreListener objects and relays each change event to
 * every one of them, so a data store can call a fire method after a change instead of tracking
 * listeners itself. Listeners run synchronously on the caller's thread, in the order they were
 * added.
 */
package com.cyrolin.dorvevo.storage;

import com.cyrolin.dorvevo.resources.Resource;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the listeners of a data store and notifies them of changes.
 */
public class DataStoreListenerSupport {

    private final DataStore source;

    private final List<DataStoreListener> listeners;

    /**
     * Sole constructor
     * 
     * @param source
     */
    public DataStoreListenerSupport(DataStore source) {
        super();
        this.listeners = new LinkedList<>();
        this.source = source;
    }

    public void addDataStoreListener(DataStoreListener dsl) {
        // A listener that is already present (by equals) is not added again, so each registered
        // listener gets each event once.
        if(this.listeners.contains(dsl) == false) {
            this.listeners.add(dsl);
        }
    }

    public void removeDataStoreListener(DataStoreListener dsl) {
        this.listeners.remove(dsl);
    }

    public void fireResourceAdded(Resource resource) {
        // A listener that throws stops delivery to the listeners after it, and adding or removing
        // a listener from inside a callback makes this iterator throw
        // ConcurrentModificationException; the other fire methods share both rules.
        for(DataStoreListener l : this.listeners) {
            l.resourceAdded(resource);
        }
    }

    public void fireResourceUpdated(Resource resource) {
        for(DataStoreListener l : this.listeners) {
            l.resourceUpdated(resource);
        }
    }

    public void fireResourceRemoved(Resource resource) {
        for(DataStoreListener l : this.listeners) {
            l.resourceRemoved(resource);
        }
    }

    public void fireRelationAdded(Resource owner, Resource reference) {
        for(DataStoreListener l : this.listeners) {
            l.relationAdded(owner, reference);
        }
    }

    public void fireRelationRemoved(Resource owner, Resource reference) {
        for(DataStoreListener l : this.listeners) {
            l.relationRemoved(owner, reference);
        }
    }

    public void fireAttachmentAdded(Resource resource, String identifier) {
        for(DataStoreListener l : this.listeners) {
            l.attachmentAdded(resource, identifier);
        }
    }

    public void fireAttachmentRemoved(Resource resource, String identifier) {
        for(DataStoreListener l : this.listeners) {
            l.attachmentRemoved(resource, identifier);
        }
    }
}
