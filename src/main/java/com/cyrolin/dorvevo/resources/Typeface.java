/*
 * A named font resource that can be copied and compared by content. Its contentEquals narrows the
 * base check to objects of exactly this class before comparing names, and copy returns a fresh
 * Typeface built by the copy constructor.
 */
package com.cyrolin.dorvevo.resources;

/**<p>
 * A named typeface; the font file itself is its DATA attachment.
 * </p>
 */
public class Typeface extends NamedResource {
    /**
     * Do not instantiate a Typeface using this method, it is only here for
     * serialization/deserialization purposes.
     */
    @SuppressWarnings("unused")
    private Typeface() {
    }
    public Typeface(ResourceHandle handle, String name) {
        super(handle, name);
    }
    /**
     * The Copy-Constructor
     * @param <tt>typeface</tt> The Typeface to copy.
     */
    public Typeface(Typeface typeface) {
        super(typeface);
    }
    @Override
    public boolean contentEquals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Requires an exact class match, so a subclass of Typeface, or another NamedResource with
        // the same name, is never content-equal.
        if (!other.getClass().equals(this.getClass())) {
            return false;
        }
        return super.contentEquals(other);
    }
    @Override
    public Typeface copy() {
        return new Typeface(this);
    }
}
