/*
 * Parses field text into an InternetAddress and renders one back in Unicode form, reporting
 * rejections as TextFieldException.
 */
package com.cyrolin.dorvevo.wizards2.input;

import com.google.common.base.Strings;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailConverter implements TextFieldConverter<InternetAddress> {
    public InternetAddress textToType(String text) throws TextFieldException {
        // Null or empty text is rejected before parsing, with an exception carrying no message or
        // cause.
        if (!Strings.isNullOrEmpty(text)) {
            try {
                return new InternetAddress(text);
            } catch (AddressException exc) {
                throw new TextFieldException(exc);
            }
        } else {
            throw new TextFieldException();
        }
    }

    public String typeToText(InternetAddress email)
            throws TextFieldException {
        return email.toUnicodeString();
    }

    public String textToTypeMessage() {
        return "You must enter a valid email address.";
    }
}
