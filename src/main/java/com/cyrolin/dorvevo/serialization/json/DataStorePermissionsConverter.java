/*
 * Converts DataStorePermissions to and from JSON objects by nesting the store handle and the user
 * through injected converters and storing the four permission flags as JSON booleans. Each
 * direction works field by field, and a null input gives a null result. No type tag is written or
 * checked here.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import org.json.simple.JSONObject;

public class DataStorePermissionsConverter
        extends AbstractJsonConverter<DataStorePermissions> {

    private static final String HANDLE = "handle";
    private static final String USER = "user";
    private static final String IS_ADVISER = "is_adviser";
    private static final String CAN_IMPORT_PICTURES = "can_import_pictures";
    private static final String CAN_CREATE_TAGS = "can_create_tags";
    private static final String CAN_CHECK_OUT = "can_check_out";

    /**
     * Both are checked for null at construction, so the nested entries can always be delegated.
     */
    private final JSONConverter<DataStoreHandle> handles;
    private final JSONConverter<User> users;

    public DataStorePermissionsConverter(JSONConverter<DataStoreHandle> handles,
                                         JSONConverter<User> users) {
        this.handles = Preconditions.checkNotNull(handles);
        this.users = Preconditions.checkNotNull(users);
    }

    @Override
    public JSONObject buildJSONObject(DataStorePermissions object) {
        JSONObject json = null;
        if (object != null)
        {
            json = new JSONObject();
            // The handle and user are embedded as JSON objects rather than strings, so buildObject
            // reads them back with a JSONObject cast.
            json.put(HANDLE, handles.buildJSONObject(object.getHandle()));
            json.put(USER, users.buildJSONObject(object.getUser()));
            json.put(IS_ADVISER, object.getIsAdviser());
            json.put(CAN_IMPORT_PICTURES, object.getCanImportPictures());
            json.put(CAN_CREATE_TAGS, object.getCanCreateTags());
            json.put(CAN_CHECK_OUT, object.getCanCheckOutDataStore());
        }
        return json;
    }

    @Override
    public DataStorePermissions buildObject(JSONObject json) {
        DataStorePermissions permissions = null;
        if (json != null)
        {
            DataStoreHandle handle =
                    handles.buildObject((JSONObject) json.get(HANDLE));
            User user = users.buildObject((JSONObject) json.get(USER));
            // Each flag must be present as a JSON boolean: a missing entry makes the unboxing
            // throw NullPointerException, and any other type throws ClassCastException.
            boolean isAdviser = (Boolean) json.get(IS_ADVISER);
            boolean canImportPictures =
                    (Boolean) json.get(CAN_IMPORT_PICTURES);
            boolean canCreateTags = (Boolean) json.get(CAN_CREATE_TAGS);
            boolean canCheckOut = (Boolean) json.get(CAN_CHECK_OUT);

            permissions = new DataStorePermissions(handle, user, isAdviser,
                    canImportPictures, canCreateTags, canCheckOut);
        }
        return permissions;
    }
}
