/*
 * Base for message attachments that holds an id, a digest and the name of the digest's algorithm,
 * all required. Subclasses add the content through getInput.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class AbstractMessageAttachment implements MessageAttachment {

    private final String id;
    private final byte[] digest;
    private final String digestAlgorithm;

    public AbstractMessageAttachment(String id, byte[] digest, String digestAlgorithm) {
        // Each checkNotNull throws NullPointerException at construction, so all three getters
        // always return non-null values.
        this.id = checkNotNull(id);
        this.digest = checkNotNull(digest);
        this.digestAlgorithm = checkNotNull(digestAlgorithm);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public byte[] getDigest() {
        // Returns the stored array itself, so a caller's writes to it change this attachment.
        return digest;
    }

    @Override
    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }
}
