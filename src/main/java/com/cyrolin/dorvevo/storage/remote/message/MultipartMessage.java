/*
 * Base for messages that carry attachments alongside their operation string. The public
 * constructor requires at least one attachment and keeps the Iterable as given. The protected
 * constructor leaves attachments null until setAttachments copies them into a new list.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

public abstract class MultipartMessage implements Message {

    private final String operation;
    private Iterable<MessageAttachment> attachments;
    
    public MultipartMessage(String operation, Iterable<MessageAttachment> attachments) {
        this.operation = checkNotNull(operation);
        checkNotNull(attachments);
        // Iterables.size walks the whole Iterable once here, and an empty one raises
        // IllegalStateException.
        checkState(Iterables.size(attachments) > 0);
        this.attachments = attachments;
    }
    
    protected MultipartMessage(String operation) {
        this.operation = checkNotNull(operation);
    }

    @Override
    public String getOperation() {
        return operation;
    }

    public Iterable<MessageAttachment> getAttachments() {
        return attachments;
    }
    
    protected void setAttachments(Iterable<MessageAttachment> attachments) {
        this.attachments = Lists.newArrayList(attachments);
    }
}
