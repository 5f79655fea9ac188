/*
 * Converts a request for one attachment of a resource to and from JSON. It writes the properties
 * from the inherited setMessageProperties plus the attachment identifier as a string. Decoding
 * happens only for "get_attachment_request"; a null input or another operation yields null.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.serialization.json.JSONConverter;
import com.cyrolin.dorvevo.storage.remote.message.GetAttachmentRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class GetAttachmentRequestConverter extends ResourceHandleRequestConverter<GetAttachmentRequest> {

    private  final static String IDENTIFIER_PROPERTY = "identifier";

    /**
     * Protected, so only this package or subclasses can create instances.
     */
    protected GetAttachmentRequestConverter(final JSONConverter<ResourceHandle> handleConverter) {

        super(handleConverter);
    }

    @Override
    public JSONObject buildJSONObject(final GetAttachmentRequest object) {

        JSONObject json = null;

        if (object != null) {

            json = new JSONObject();
            setMessageProperties(json, object);

            json.put(IDENTIFIER_PROPERTY, object.getIdentifier());
        }

        return (json);
    }

    @Override
    public GetAttachmentRequest buildObject(final JSONObject json) {

        GetAttachmentRequest request = null;

        if (json != null) {

            final String operation = getOperation(json);

            if ((operation != null) && (operation.equals("get_attachment_request"))) {

                // The session id and resource handle come from inherited readers. The identifier
                // is the raw string written by buildJSONObject and is null when absent.
                final UUID sessionId = getSessionId(json);
                final ResourceHandle handle = getResourceHandle(json);
                final String identifier = (String) json.get(IDENTIFIER_PROPERTY);

                request = new GetAttachmentRequest(sessionId, handle, identifier);
            }
        }


        return (request);
    }
}
