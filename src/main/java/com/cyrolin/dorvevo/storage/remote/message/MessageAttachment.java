/*
 * Attachment contract made of an id, a digest with its algorithm name, and a supplier of the
 * content stream.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.io.InputSupplier;

import java.io.InputStream;

public interface MessageAttachment extends InputSupplier<InputStream> {

    String getId();
    
    byte[] getDigest();
    
    String getDigestAlgorithm();
    
    InputStream getInput();
}
