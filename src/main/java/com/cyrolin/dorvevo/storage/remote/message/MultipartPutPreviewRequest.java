/*
 * Multipart message that uploads preview attachments for a data store, carrying credentials, an
 * id, a production number and a PreviewType. The superclass constructor runs first, so a null or
 * empty attachment set fails before any other field is checked. Each object field after that must
 * be non-null, and checkNotNull throws NullPointerException in field order, starting with
 * username.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.remote.PreviewType;

import java.util.UUID;

public class MultipartPutPreviewRequest extends MultipartMessage {

    public static final String OPERATION = "multipart_put_preview";
    
    private final String username;
    private final String password;
    private final UUID id;
    private final int productionId;
    private final DataStoreHandle handle;
    private final PreviewType type;

    public MultipartPutPreviewRequest(String username, String password, UUID id, int productionId, DataStoreHandle handle, PreviewType type, Iterable<MessageAttachment> attachments) {
        super(OPERATION, attachments);
        this.username = checkNotNull(username);
        this.password = checkNotNull(password);
        this.id = checkNotNull(id);
        this.productionId = checkNotNull(productionId);
        this.handle = checkNotNull(handle);
        this.type = checkNotNull(type);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public UUID getId() {
        return id;
    }

    public int getProductionId() {
        return productionId;
    }

    public DataStoreHandle getHandle() {
        return handle;
    }

    public PreviewType getType() {
        return type;
    }

}
