/*
 * Message asking for the file produced by a data store export request, optionally narrowed by a
 * Guava Range of Long values. The export request must be non-null, while the range may be null.
 * What the range bounds is decided by whoever handles this message.
 */
package com.cyrolin.dorvevo.storage.remote.message;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Range;
import com.cyrolin.dorvevo.storage.remote.DataStoreExportRequest;

public class GetDataStoreExportFileRequest extends SimpleMessage {

    public static final String OPERATION = "get_data_store_export_file";
    
    private final DataStoreExportRequest request;
    private final Range<Long> range;
    
    public GetDataStoreExportFileRequest(DataStoreExportRequest request, Range<Long> range) {
        super(OPERATION);
        this.request = checkNotNull(request);
        this.range = range;
    }

    public DataStoreExportRequest getRequest() {
        return request;
    }

    public Range<Long> getRange() {
        return range;
    }
}
