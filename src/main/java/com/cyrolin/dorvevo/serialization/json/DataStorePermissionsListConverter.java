/*
 * Maps lists of DataStorePermissions to and from JSON by supplying the element converter to the
 * shared list converter base.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.admin.DataStorePermissions;

public class DataStorePermissionsListConverter
        extends AbstractObjectListConverter<DataStorePermissions> {

    protected DataStorePermissionsListConverter(JSONConverter<DataStorePermissions> converter) {
        super(converter);
    }
}
