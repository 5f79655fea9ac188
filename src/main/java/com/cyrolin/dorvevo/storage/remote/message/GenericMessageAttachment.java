/*
 * Attachment whose content comes from either an in-memory byte array or a file, whichever setter
 * last received a non-null value. getInput reads the bytes first, then the file, and returns null
 * when neither is set.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GenericMessageAttachment extends AbstractMessageAttachment {

    private File file;
    private byte[] bytes;

    public GenericMessageAttachment(String id, byte[] digest, String digestAlgorithm) {
        super(id, digest, digestAlgorithm);
    }
    
    @Override
    public InputStream getInput() {
        InputStream input = null;
        
        // Bytes take priority here, though the setters keep at most one of the two non-null.
        if(bytes != null)
            input = new ByteArrayInputStream(bytes);
        else if(file != null) {
            try {
                input = new FileInputStream(file);
            } catch (FileNotFoundException fileNotFound) {
                throw new IllegalStateException(file + " does not exist");
            }
        }
        
        return input;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        // Non-null bytes clear the file, while passing null only clears bytes and leaves any file
        // in place.
        if(bytes != null)
            file = null;
        
        this.bytes = bytes;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        if(file != null)
            bytes = null;
        
        this.file = file;
    }
}
