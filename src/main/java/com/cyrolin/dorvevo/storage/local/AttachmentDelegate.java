/*
 * Declares per-handle attachment operations keyed by string: storing named byte arrays, checking
 * existence and checksum, fetching, listing, removing, and commit and rollback hooks; the class
 * holds no state, and each method returns false, null or an empty list, or does nothing.
 */
package com.cyrolin.dorvevo.storage.local;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttachmentDelegate {

    public void put(final ResourceHandle handle, final Map<String, byte[]> attachments) {

    }

    public boolean exists(final ResourceHandle handle, final String key) {
        return false;
    }

    public boolean hasCorrectChecksum(final ResourceHandle handle, final String key) {
        return false;
    }

    public byte[] get(final ResourceHandle handle, final String key) {
        return null;
    }

    /**
     * Each call builds a fresh empty list, so a caller that adds to it changes no other caller's
     * result.
     */
    public List<AttachmentKey> list(final ResourceHandle handle) {
        return new LinkedList<AttachmentKey>();
    }

    public void remove(final ResourceHandle handle, final String key) {

    }

    public void commit() {

    }

    public boolean wouldRollback() {
        return false;
    }

    public void rollback() {

    }
}
