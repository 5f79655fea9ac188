/*
 * Gives the shared list conversion of its base class a ResourcePermissions element converter,
 * supplied through a protected constructor.
 */
package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.admin.ResourcePermissions;

public class ResourcePermissionsListConverter extends AbstractObjectListConverter<ResourcePermissions> {

    protected ResourcePermissionsListConverter(JSONConverter<ResourcePermissions> converter) {
        super(converter);
    }
}
