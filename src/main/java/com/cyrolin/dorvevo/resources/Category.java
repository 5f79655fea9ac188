/*
 * A named resource for grouping projects into a collection. Equality and content comparison add
 * only a type check before deferring to NamedResource, and copy builds a new instance through the
 * copy constructor.
 */
package com.cyrolin.dorvevo.resources;

/**
 * A category to classify a project as belonging to a collection.
 */
@SuppressWarnings("unused")
public class Category extends NamedResource {

    private Category() {
    }

    public Category(ResourceHandle handle, String name) {
        super(handle, name);
    }

    public Category(Category category) {
        super(category);
    }

    @Override
    public boolean equals(Object other) {
        boolean equals = false;

        // Objects that are not a Category are unequal without consulting the superclass.
        if (other != null && other instanceof Category) {
            equals = super.equals(other);
        }

        return equals;
    }

    @Override
    public boolean contentEquals(Object other) {

        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!other.getClass().equals(this.getClass())) {
            return false;
        }

        return super.contentEquals(other);
    }

    public Category copy() {
        return new Category(this);
    }
}
