/*
 * Request naming a production by int id together with a UUID activation code; it carries no
 * credentials or session id.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.util.UUID;

public class ActivateDesktopBookRequest extends SimpleMessage {

    public static final String OPERATION = "activate_desktop_book_request";

    private final int productionId;
    private final UUID activationCode;

    public ActivateDesktopBookRequest(int productionId,
                                            UUID activationCode) {
        super(OPERATION);

        this.productionId = productionId;
        // The activation code is not null-checked, so getActivationCode may return null.
        this.activationCode = activationCode;
    }

    public int getProductionId() {
        return productionId;
    }

    public UUID getActivationCode() {
        return activationCode;
    }
}
