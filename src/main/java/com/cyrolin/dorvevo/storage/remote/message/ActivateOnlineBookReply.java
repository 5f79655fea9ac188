/*
 * Reply returning the DataStoreHandle produced by activating an online book.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.cyrolin.dorvevo.storage.DataStoreHandle;

public class ActivateOnlineBookReply extends Reply {

    public static final String OPERATION = "activate_online_book_reply";

    private final DataStoreHandle handle;

    public ActivateOnlineBookReply(DataStoreHandle handle) {
        super(OPERATION);
        // checkNotNull throws here on a null handle, so getHandle never returns null.
        this.handle = checkNotNull(handle);
    }

    public DataStoreHandle getHandle() {
        return handle;
    }
}
