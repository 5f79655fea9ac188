/*
 * Holds one immutable property key and the value it must match, to be read back through the two
 * getters.
 */
package com.cyrolin.dorvevo.storage;

/**
 * A search term for {@link DataStore#list(Class, SearchPair)} and count: a property key (one of the
 * DataStoreConstants *_PROPERTY names) and the value it must have.
 */
public class SearchPair {
    private final String key;
    private final Object value;

    public SearchPair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
