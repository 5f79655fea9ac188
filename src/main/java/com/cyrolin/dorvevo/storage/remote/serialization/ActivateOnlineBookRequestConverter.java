/*
 * Converts an activate-online-book request, a production id plus an optional activation code, to
 * and from JSON; the code travels as UUID text.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ActivateOnlineBookRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ActivateOnlineBookRequestConverter extends MessageConverter<ActivateOnlineBookRequest> {

    private static final String PRODUCTION_ID = "production_id";
    private static final String ACTIVATION_CODE = "activation_code";

    @Override
    public JSONObject buildJSONObject(ActivateOnlineBookRequest object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(PRODUCTION_ID, object.getProductionId());
            final UUID code = object.getActivationCode();
            // Writing null instead of calling toString lets a request without a code round-trip to
            // a null code.
            json.put(ACTIVATION_CODE, code != null ? code.toString() : null);
        }
        return json;
    }

    @Override
    public ActivateOnlineBookRequest buildObject(JSONObject json) {
        ActivateOnlineBookRequest request = null;
        if ( json != null ) {
            String operation = getOperation(json);
            // Only the exact operation name yields a request; anything else, including a missing
            // operation, returns null.
            if ( "activate_online_book_request".equals(operation) ) {
                // A missing production id throws NullPointerException; a Long such as 4294967297
                // is cut to 1 by intValue.
                final int productionId = ((Number) json.get(PRODUCTION_ID)).intValue();
                final String codeProperty = (String) json.get(ACTIVATION_CODE);
                UUID code = null;
                if ( codeProperty != null ) {
                    // Malformed UUID text throws IllegalArgumentException instead of yielding
                    // null.
                    code = UUID.fromString(codeProperty);
                }
                request = new ActivateOnlineBookRequest(productionId, code);
            }
        }
        return request;
    }
}
