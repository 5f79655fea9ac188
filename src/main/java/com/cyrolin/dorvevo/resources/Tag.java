package com.cyrolin.dorvevo.resources;

/**<p>
 * A class representing a custom, named tag.
 * </p>
 */
public class Tag extends NamedResource {
    /**
     * Do not instantiate a Tag using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private Tag() {
    }
    /**
     * Use this instead of the no-args private constructor.
     * @param <tt>handle</tt> The ResourceHandle to the resource.
     * @param <tt>name</tt> The name of the resource.
     */
    public Tag(ResourceHandle handle, String name) {
        super(handle, name);
    }
    /**
     * The Copy-Constructor
     * @param <tt>tag</tt> The Tag to copy.
     */
    public Tag(Tag tag) {
        super(tag);
    }
    /**
     * Compare this Tag instance to another one
     * for equality.
     * @param <tt>other</tt> The other instance to compare to.
     * @return <tt>true</tt> if the other object is a Tag equal
     * to this one, <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(Object other) {
        boolean equals = false;
        // Only Tag instances reach the parent equals, which makes the final decision.
        if (other != null && other instanceof Tag) {
            equals = super.equals(other);
        }
        return equals;
    }
    /**
     * @see {@link Copyable#contentEquals(Object)}.
     * @param <tt>other</tt> {@inheritDoc}
     * @return <tt>true</tt> if this Tag has the same content
     * as another Tag, <tt>false</tt> otherwise.
     */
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

        // Tag has no fields of its own. Once the exact class matches, content equality is whatever
        // the parent reports.
        return super.contentEquals(other);
    }
    /**
     * @see {@link Copyable#copy()}.
     * @return A copy of this Tag instance.
     */
    @Override
    public Tag copy() {
        return new Tag(this);
    }
}
