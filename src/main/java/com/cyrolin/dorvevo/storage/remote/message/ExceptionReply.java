/*
 * Reply wrapping an Exception, stored as given and possibly null.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public class ExceptionReply extends Reply {

    private final Exception exception;

    public ExceptionReply(Exception exception) {
        super("exception_reply");
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
