package com.cyrolin.dorvevo.storage;

import com.cyrolin.dorvevo.resources.Resource;

/**
 * An interface for receiving notices about changes to a data store.
 */
public interface DataStoreListener {

    /**
     * DataStoreListenerSupport calls each of these on every registered listener, in the order the
     * listeners were added.
     */
    void resourceAdded(Resource resource);

    void resourceUpdated(Resource resource);

    void resourceRemoved(Resource resource);

    void relationAdded(Resource owner, Resource reference);

    void relationRemoved(Resource owner, Resource reference);

    void attachmentAdded(Resource resource, String identifier);

    void attachmentRemoved(Resource resource, String identifier);
}
