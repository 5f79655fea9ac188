package com.cyrolin.dorvevo.storage;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Keeps the data stores available in the current session.
 */
public class DataStoreManager {

    /**
     * Guards dataStores, sources and documentVersion. It is reentrant because putDataStore and
     * removeDataStore call loadFromSources while already holding it.
     */
    private final ReentrantLock dataStoresLock = new ReentrantLock();

    private final Map<DataStoreHandle, DataStore> dataStores;

    private final List<DataStoreSource> sources;

    private final PropertyChangeSupport pcs;

    private final Logger logger;

    /**
     * Only stores from sources whose creator major version equals this value are listed.
     */
    private int documentVersion;

    /**
     * Creates a new instance.  The program is initialized with version 13 data stores in mind.
     * Putting a SQLite data store with yearbook properties switches the version to the one
     * that created it.
     */
    public DataStoreManager() {
        super();
        this.dataStores = new HashMap<>();
        this.sources = new LinkedList<>();
        this.pcs = new PropertyChangeSupport(this);
        this.logger = Logger.getLogger(DataStoreManager.class.getName());
        this.documentVersion = 13;
    }

    /**
     * Returns a list of all of the data stores that can be accessed in the current session.
     *
     * @return
     */
    public Collection<DataStore> listDataStores() {
        this.dataStoresLock.lock();
        try {
            // A copy is returned so that callers can iterate without holding the lock.
            return new LinkedList<>(this.dataStores.values());
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /**
     * Retrieves the data store associated with the supplied handle.
     *
     * @param handle
     * @return
     */
    public DataStore getDataStore(DataStoreHandle handle) {
        this.dataStoresLock.lock();
        try {
            return this.dataStores.get(handle);
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /**
     * Retrieves the data store that matches the supplied type and name.
     *
     * @param dataStoreType must not be null
     * @param dataStoreName must not be null
     */
    public DataStore getDataStore(Class<? extends DataStore> dataStoreType, String dataStoreName) {
        // Returns null when nothing matches. Guava throws IllegalArgumentException when more than
        // one store has the same type and name.
        this.dataStoresLock.lock();
        try {
            return Iterables.getOnlyElement(Iterables.filter(this.dataStores.values(),
                    new GetDataStorePredicate(dataStoreType, dataStoreName)), null);
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /**
     * Adds a single data store to the application.
     *
     * @param dataStore must not be null
     */
    public void putDataStore(DataStore dataStore) {
        Preconditions.checkNotNull(dataStore, "The dataStore argument can not be null.");
        this.dataStoresLock.lock();
        try {
            int oldSize = this.dataStores.size();
            // The class must match exactly, so subclasses of SQLiteDataStore never switch the
            // version. A store with no YearbookProperties leaves the version unchanged.
            if(SQLiteDataStore.class.equals(dataStore.getClass())
                    && dataStore.count(YearbookProperties.class) > 0) {
                this.documentVersion = dataStore.getCreatorMajorVersion();
                // The reload clears the map, so it must run before addStoreToMap. Reversing the
                // order would drop the store just added.
                this.loadFromSources();
            }
            this.addStoreToMap(dataStore);
            // PropertyChangeSupport fires nothing when old and new values are equal. Replacing one
            // store with another of the same count therefore sends no event.
            this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.available_data_stores", oldSize, this.dataStores.size());
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /**
     * dataStore must not be null, because getClass() is called on it.
     */
    public void removeDataStore(DataStore dataStore) {
        this.dataStoresLock.lock();
        try {
            int oldSize = this.dataStores.size();
            // Any SQLiteDataStore removal resets the version to 13, even one that never switched
            // it. The reload runs before the removal.
            if(SQLiteDataStore.class.equals(dataStore.getClass())) {
                this.documentVersion = 13;
                this.loadFromSources();
            }
            this.removeStoreFromMap(dataStore);
            this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.available_data_stores",
                    oldSize, this.dataStores.size());
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /**
     * Adds the data stores of the supplied source that match the current document version
     * to the list of available libraries.
     *
     * @param source must not be null
     */
    public void addSource(DataStoreSource source) {
        this.dataStoresLock.lock();
        try {
            // The source is kept so that later reloads pick up its stores again when
            // documentVersion changes.
            this.sources.add(source);
            int oldSize = this.dataStores.size();
            for(DataStore store : source.getDataStores()) {
                if(store.getCreatorMajorVersion() == this.documentVersion) {
                    // A store with an already present handle replaces the earlier entry. Unlike
                    // addStoreToMap, nothing is logged here.
                    this.dataStores.put(store.getHandle(), store);
                }
            }
            this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.available_data_stores", oldSize, this.dataStores.size());

        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /**
     * Remove all libraries provided by the supplied source.
     * 
     * @param source
     */
    public void removeSource(DataStoreSource source) {
        this.dataStoresLock.lock();
        try {
            this.sources.remove(source);
            int oldSize = this.dataStores.size();
            // Removal is by handle, so a store from elsewhere that has an equal handle is removed
            // too.
            for(DataStore store: source.getDataStores()) {
                this.removeStoreFromMap(store);
            }
            this.pcs.firePropertyChange("com.cyrolin.dorvevo.model.available_data_stores", oldSize, this.dataStores.size());
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.pcs.removePropertyChangeListener(listener);
    }

    /* Refresh the list of available libraries. */
    private void loadFromSources() {
        this.dataStoresLock.lock();
        try {
            // Clearing also drops stores added through putDataStore that no source provides.
            this.dataStores.clear();
            for(DataStoreSource source : this.sources) {
                for(DataStore store : source.getDataStores()) {
                    if(store.getCreatorMajorVersion() == this.documentVersion) {
                        this.addStoreToMap(store);
                    }
                }
            }
        }
        finally {
            this.dataStoresLock.unlock();
        }
    }

    /* Adds a data store to the map of available stores. */
    private void addStoreToMap(DataStore store) {
        this.dataStores.put(store.getHandle(), store);
        logger.info(String.format("Added %s to the list of available libraries",
                store.getHandle().getName()));
    }

    /* Removes a data store from the map of available stores. */
    private void removeStoreFromMap(DataStore removeMe) {
        // A null result means the handle was absent, and only real removals are logged.
        DataStore dataStore = this.dataStores.remove(removeMe.getHandle());
        if(dataStore != null) {
            logger.info(String.format("Removed %s from the list of available libraries",
                    removeMe.getHandle().getName()));
        }
    }

    /**
     * Matches data stores by type and name.
     */
    private final static class GetDataStorePredicate implements Predicate<DataStore> {

        private final Class<? extends DataStore> dataStoreType;
        private final String dataStoreName;

        /* Creates a new instance */
        public GetDataStorePredicate(Class<? extends DataStore> dataStoreType, String dataStoreName) {
            // A null type or name throws NullPointerException here, before any store is examined.
            this.dataStoreType = Preconditions.checkNotNull(dataStoreType);
            this.dataStoreName = Preconditions.checkNotNull(dataStoreName);
        }

        @Override
        public boolean apply(DataStore input) {
            // The class comparison is exact, so subclasses of dataStoreType do not match.
            return input != null && this.dataStoreType.equals(input.getClass()) &&
                    this.dataStoreName.equals(input.getHandle().getName());
        }
    }
}
