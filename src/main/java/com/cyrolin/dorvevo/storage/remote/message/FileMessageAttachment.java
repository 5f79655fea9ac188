/*
 * Supplies an attachment's content from a file on disk, while the superclass keeps the id and
 * digest details. Each getInput call opens a fresh stream that the caller must close.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileMessageAttachment extends AbstractMessageAttachment {
    private final File file;
    
    public FileMessageAttachment(String id, byte[] digest, String digestAlgorithm, File file) {
        super(id, digest, digestAlgorithm);
        Preconditions.checkNotNull(file);
        // checkState throws IllegalStateException if the file is absent when the attachment is
        // built.
        Preconditions.checkState(file.exists());
        this.file = file;
    }
    
    @Override
    public InputStream getInput() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException fileNotFound) {
            // The file can still disappear after construction; the FileNotFoundException is kept
            // as the cause.
            throw new IllegalStateException("File was deleted", fileNotFound);
        }
    }

    public File getFile() {
        return file;
    }

}
