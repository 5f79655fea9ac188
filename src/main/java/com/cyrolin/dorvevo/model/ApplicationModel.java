/*
 * Keeps the one data store the editor is working on and notifies registered
 * PropertyChangeListeners each time it is replaced. Listeners can subscribe to every property or
 * only to the current-document property name.
 */
package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.storage.DataStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the book (data store) the editor works on and tells listeners when it changes.
 */
public class ApplicationModel {
    /**
     * Evaluated once when the class loads. An absent os.name property becomes the empty string,
     * and both flags are then false.
     */
    public static final boolean IS_OSX = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    public static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * Volatile, so a thread that reads the store sees the latest one set, even when another thread
     * set it.
     */
    private volatile DataStore currentDataStore;

    public DataStore getCurrentDataStore() {
        return currentDataStore;
    }

    /**
     * Fires CURRENT_DOCUMENT_PROPERTY with the old and new store, on the calling thread.
     */
    public void setCurrentDataStore(DataStore dataStore) {
        DataStore old = this.currentDataStore;
        this.currentDataStore = dataStore;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same store again notifies no one.
        pcs.firePropertyChange(ModelConstants.CURRENT_DOCUMENT_PROPERTY, old, dataStore);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }
}
