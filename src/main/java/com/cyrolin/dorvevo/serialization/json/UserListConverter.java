package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.admin.User;

/**
 * Converts lists of {@link User} objects to and from JSON.
 */
public class UserListConverter extends AbstractObjectListConverter<User>
{
    /**
     * Protected, so only subclasses or classes in this package can create one.
     */
    protected UserListConverter(JSONConverter<User> converter)
    {
        super(converter);
    }
}
