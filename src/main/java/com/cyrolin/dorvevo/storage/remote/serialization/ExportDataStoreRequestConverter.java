/*
 * Converts an export request to and from JSON: the inherited request properties plus the export
 * settings. The ExportProperties converter passed to the constructor encodes those settings as a
 * nested object under "properties". Decoding happens only for the operation
 * "export_data_store_request"; otherwise null is returned.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.ExportDataStoreRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ExportDataStoreRequestConverter extends RequestConverter<ExportDataStoreRequest> {

	private static final String PROPERTIES = "properties";
	
	private final JSONConverter<ExportProperties> properties;
	
	public ExportDataStoreRequestConverter(
			final JSONConverter<ExportProperties> properties) {
		
		super();
		
		// Throws NullPointerException at construction when no properties converter is given,
		// instead of failing on first use.
		this.properties = Preconditions.checkNotNull(properties);
	}
	
	@SuppressWarnings("unchecked")
	@Override
    public JSONObject buildJSONObject(final ExportDataStoreRequest object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            json.put(PROPERTIES, properties.buildJSONObject(
            		object.getProperties()));
        }

        return (json);
    }

    @Override
    public ExportDataStoreRequest buildObject(final JSONObject json) {

    	ExportDataStoreRequest request = null;

        // With the literal first, the comparison is false rather than throwing when getOperation
        // returns null.
        if (json != null && "export_data_store_request".equals(getOperation(json))) {

            final UUID sessionId = getSessionId(json);
            
            final ExportProperties export = properties.buildObject(
            		(JSONObject) json.get(PROPERTIES));
            
            request = new ExportDataStoreRequest(
            		sessionId, 
            		export);
        }

        return (request);
    }
}
