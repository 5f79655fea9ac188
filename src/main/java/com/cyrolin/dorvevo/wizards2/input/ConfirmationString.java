/*
 * Checks that text typed into one field matches the current text of a second, referenced field, as
 * when a password is entered twice; matching text passes through unchanged.
 */
package com.cyrolin.dorvevo.wizards2.input;

import com.google.common.base.Preconditions;

import javax.swing.JTextField;

public class ConfirmationString implements TextFieldConverter<String> {
    private final JTextField confirmed;

    public ConfirmationString(JTextField confirmed) {
        this.confirmed = Preconditions.checkNotNull(confirmed);
    }

    public String textToType(String text) throws TextFieldException {
        String toConfirm = this.confirmed.getText();
        // A null text in the referenced field skips the check; otherwise any difference, including
        // letter case, fails.
        if ((toConfirm != null) && (!toConfirm.equals(text))) {
            throw new TextFieldException(toConfirm + " != " + text);
        }
        return text;
    }

    public String typeToText(String type) throws TextFieldException {
        return type;
    }

    public String textToTypeMessage() {
        return "The entered password does not match.";
    }
}
