/*
 * Narrows IntegerConverter by rejecting parsed values below zero.
 */
package com.cyrolin.dorvevo.wizards2.input;

public class PositiveIntegerConverter extends IntegerConverter {
    @Override
    public Integer textToType(String text) throws TextFieldException {
        Integer number = super.textToType(text);
        // Parse errors from the parent propagate first; after that "-3" throws while "0" and "7"
        // are returned.
        if (number < 0) {
            throw new TextFieldException("Input must be greater than zero");
        }
        return number;
    }

    @Override
    public String textToTypeMessage() {
        return "Enter a positive number.";
    }
}
