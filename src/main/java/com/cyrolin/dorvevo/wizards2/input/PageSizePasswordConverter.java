/*
 * Gates a text field so it accepts only input exactly equal to PAGE_SIZE_PASSWORD, failing
 * otherwise with "Incorrect password".
 */
package com.cyrolin.dorvevo.wizards2.input;

public class PageSizePasswordConverter implements TextFieldConverter<String> {
    public static final String PAGE_SIZE_PASSWORD = "dorvevo9x12";

    public String textToType(String text) throws TextFieldException {
        if (!PAGE_SIZE_PASSWORD.equals(text)) {
            throw new TextFieldException("Incorrect password");
        }
        return text;
    }

    public String typeToText(String type) throws TextFieldException {
        // Returns the value unchanged, so the text reads back exactly as typed.
        return type;
    }

    public String textToTypeMessage() {
        return "Creation of a 9x12 book requires a password.";
    }
}
