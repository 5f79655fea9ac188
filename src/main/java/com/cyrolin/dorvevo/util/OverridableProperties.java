/*
 * Reads configuration values from two Properties sets, where a key present in the runtime set
 * overrides the packaged set. Typed getters convert the winning string to Integer, Boolean, URL or
 * File, and return null when neither set has the key.
 */
package com.cyrolin.dorvevo.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class OverridableProperties {

    private final Properties runtime;

    private final Properties packaged;

    public OverridableProperties(Properties runtime, Properties packaged) {
        super();
        this.runtime = runtime;
        this.packaged = packaged;
    }

    public Integer getIntegerProperty(String key) {
        Integer property = null;
        String stringProperty = getStringProperty(key);

        if (stringProperty != null) {
            // A non-numeric value throws NumberFormatException; the packaged value is not tried as
            // a fallback.
            property = Integer.parseInt(stringProperty);
        }

        return property;
    }

    public Boolean getBooleanProperty(String key) {
        Boolean property = null;
        String stringProperty = getStringProperty(key);

        if (stringProperty != null) {
            // Any value other than "true", ignoring case, yields false rather than null.
            property = Boolean.parseBoolean(stringProperty);
        }

        return property;
    }

    public URL getURLProperty(String key) throws MalformedURLException {
        URL property = null;
        String stringProperty = getStringProperty(key);

        if (stringProperty != null) {
            property = new URL(stringProperty);
        }

        return property;
    }

    public File getFileProperty(String key) {
        File property = null;
        String stringProperty = getStringProperty(key);

        if (stringProperty != null) {
            property = new File(stringProperty);
        }

        return property;
    }

    /**
     * Either set may be null. The check is containsKey, so a runtime key wins whenever it is
     * present, and the packaged set is consulted only when runtime lacks the key.
     */
    public String getStringProperty(String key) {
        String property = null;

        if (runtime != null && runtime.containsKey(key)) {
            property = runtime.getProperty(key);
        } else if (packaged != null && packaged.containsKey(key)) {
            property = packaged.getProperty(key);
        }

        return property;
    }

}
