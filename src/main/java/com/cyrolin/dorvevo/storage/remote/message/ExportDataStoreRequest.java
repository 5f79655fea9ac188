/*
 * Asks, within a session, for a data store export described by an ExportProperties value.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.resources.ExportProperties;

import java.util.UUID;

public class ExportDataStoreRequest extends SimpleRequest {

    public static final String OPERATION = "export_data_store_request";

    private final ExportProperties properties;

    public ExportDataStoreRequest(UUID sessionId, ExportProperties properties) {
        super(OPERATION, sessionId, null);

        // checkNotNull throws on null properties, so getProperties never returns null.
        this.properties = checkNotNull(properties);
    }

    public ExportProperties getProperties() {
        return properties;
    }
}
