/*
 * Attachment whose content is an in-memory byte array, checked non-null at construction.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayMessageAttachment extends AbstractMessageAttachment {

    private final byte[] bytes;

    public ByteArrayMessageAttachment(String id, byte[] digest, String digestAlgorithm, byte[] bytes) {
        super(id, digest, digestAlgorithm);
        this.bytes = checkNotNull(bytes);
    }

    @Override
    public InputStream getInput() {
        // A fresh stream on each call, so the content can be read several times, each time from
        // the first byte.
        return new ByteArrayInputStream(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
