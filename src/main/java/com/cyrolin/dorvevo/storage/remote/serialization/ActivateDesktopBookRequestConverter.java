/*
 * Converts an activate-desktop-book request, holding a production id and an optional activation
 * code, to and from JSON. The code is written in its UUID text form and parsed back with
 * UUID.fromString.
 */
package com.cyrolin.dorvevo.storage.remote.serialization;

import com.cyrolin.dorvevo.storage.remote.message.ActivateDesktopBookRequest;

import java.util.UUID;

import org.json.simple.JSONObject;

public class ActivateDesktopBookRequestConverter extends MessageConverter<ActivateDesktopBookRequest> {

    private static final String PRODUCTION_ID = "production_id";
    private static final String ACTIVATION_CODE = "activation_code";

    @Override
    public JSONObject buildJSONObject(ActivateDesktopBookRequest object) {
        JSONObject json = null;
        if ( object != null ) {
            json = new JSONObject();
            setMessageProperties(json, object);
            json.put(PRODUCTION_ID, object.getProductionId());
            final UUID code = object.getActivationCode();
            // A null code is kept as JSON null, and buildObject maps that back to a null UUID.
            json.put(ACTIVATION_CODE, code != null ? code.toString() : null);
        }
        return json;
    }

    @Override
    public ActivateDesktopBookRequest buildObject(JSONObject json) {
        ActivateDesktopBookRequest request = null;
        if ( json != null ) {
            String operation = getOperation(json);
            if ( "activate_desktop_book_request".equals(operation) ) {
                // The production id is required: a missing value throws NullPointerException on
                // unboxing, and values beyond int range keep only their low 32 bits.
                final int productionId = ((Number) json.get(PRODUCTION_ID)).intValue();
                final String codeProperty = (String) json.get(ACTIVATION_CODE);
                UUID code = null;
                if ( codeProperty != null ) {
                    // A string that is not a valid UUID makes fromString throw
                    // IllegalArgumentException.
                    code = UUID.fromString(codeProperty);
                }
                request = new ActivateDesktopBookRequest(productionId, code);
            }
        }
        return request;
    }
}
