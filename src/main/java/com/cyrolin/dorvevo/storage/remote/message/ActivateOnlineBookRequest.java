/*
 * Request with the same fields as ActivateDesktopBookRequest; only OPERATION tells the two apart.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public class ActivateOnlineBookRequest extends SimpleMessage {

    public static final String OPERATION = "activate_online_book_request";

    private final int productionId;
    private final UUID activationCode;

    public ActivateOnlineBookRequest(int productionId, 
                                            UUID activationCode) {
        super(OPERATION);
        
        this.productionId = productionId;
        // No null check is made, so getActivationCode may return null.
        this.activationCode = activationCode;
    }

    public int getProductionId() {
        return productionId;
    }

    public UUID getActivationCode() {
        return activationCode;
    }
}
