package com.cyrolin.dorvevo.wizards2.input;

import com.google.common.base.Preconditions;

import javax.swing.ButtonGroup;

/**
 * A ButtonGroup with a required, non-null name, which is used as the key when the group's
 * selection is read back.
 */
public class NamedButtonGroup extends ButtonGroup {
    private final String name;

    public NamedButtonGroup(String name) {
        super();
        this.name = Preconditions.checkNotNull(name);
    }

    /**
     * Get the name of this {@link ButtonGroup}.
     *
     * @return The name of this {@link ButtonGroup}.
     */
    public String getName() {
        return name;
    }
}
