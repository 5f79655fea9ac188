/*
 * Converts field text to an Integer and back, and serves as the base for PositiveIntegerConverter.
 */
package com.cyrolin.dorvevo.wizards2.input;

public class IntegerConverter implements TextFieldConverter<Integer> {

    public Integer textToType(String text) throws TextFieldException {
        Integer integer;
        try {
            // parseInt fails on null, empty, non-digit or out-of-range text such as "2147483648",
            // and each failure surfaces as TextFieldException.
            integer = Integer.parseInt(text);
        } catch (NumberFormatException exc) {
            throw new TextFieldException(exc);
        }
        return integer;
    }

    public String typeToText(Integer type) throws TextFieldException {
        return String.valueOf(type);
    }

    @Override
    public String textToTypeMessage() {
        return "Enter a number.";
    }
}
