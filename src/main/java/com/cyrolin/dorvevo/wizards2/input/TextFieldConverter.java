package com.cyrolin.dorvevo.wizards2.input;

/**
 * Convert {@link String} text to another type.  The converter is also able to
 * convert the other type back into {@link String} text.  The converter is also
 * able to provide a message about what text to type is appropriate.
 *
 * @param <T> The other type.
 */
public interface TextFieldConverter<T> {

    /**
     * Convert the {@link String} text to {@code T}.
     *
     * @param text The {@link String} text.
     * @return {@code T}.
     * @throws TextFieldException
     */
    public T textToType(String text) throws TextFieldException;

    /**
     * Convert {@code T} to a {@link String}.
     *
     * @param type {@code T}
     * @return The {@link String}.
     * @throws TextFieldException
     */
    public String typeToText(T type) throws TextFieldException;

    /**
     * Gets a message about what text to type is appropriate.
     *
     * @return A message about what text to type is appropriate.
     */
    public String textToTypeMessage();
}
