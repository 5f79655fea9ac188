package com.cyrolin.dorvevo.storage;

import java.util.List;

/**
 * An interface for retrieving lists of available data stores.
 */
public interface DataStoreSource {

    /**
     * DataStoreManager calls this on add, on remove and on every reload, so it may be called many
     * times.
     */
    List<DataStore> getDataStores();
}
