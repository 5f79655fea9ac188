/*
 * Checked exception thrown by TextFieldConverter implementations; its constructors let converters
 * attach a message, a cause, both or neither.
 */
package com.cyrolin.dorvevo.wizards2.input;

public class TextFieldException extends Exception {
    public TextFieldException() {
        super();
    }

    public TextFieldException(String msg) {
        super(msg);
    }

    public TextFieldException(Throwable cause) {
        super(cause);
    }

    public TextFieldException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
