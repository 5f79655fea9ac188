/*
 * Converts wizard text fields to and from UUID activation codes, wrapping parse failures as
 * TextFieldException so callers handle a single checked exception.
 */
package com.cyrolin.dorvevo.wizards2.input;

import java.util.UUID;

public class ActivationCodeConverter implements TextFieldConverter<UUID> {
    public UUID textToType(String text) throws TextFieldException {
        UUID activationCode = null;
        try {
            // Accepts the hyphenated five-group hex form, such as
            // 123e4567-e89b-12d3-a456-426614174000.
            activationCode = UUID.fromString(text);
        } catch (IllegalArgumentException exc) {
            throw new TextFieldException(exc);
        }
        return activationCode;
    }

    public String typeToText(UUID activationCode) throws TextFieldException {
        String text;
        // A null code maps to null text rather than throwing.
        if (activationCode != null) {
            text = activationCode.toString();
        } else {
            text = null;
        }
        return text;
    }

    public String textToTypeMessage() {
        return "Enter an activation code";
    }
}
