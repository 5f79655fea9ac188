/*
 * Minimal contract for all messages: each one exposes the operation string that receivers use to
 * tell messages apart.
 */
package com.cyrolin.dorvevo.storage.remote.message;

public interface Message {

    String getOperation();
}
