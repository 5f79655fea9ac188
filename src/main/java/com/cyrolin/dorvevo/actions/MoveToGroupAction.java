/*
 * Swing menu action, labelled with the target tag's name, that moves a resource from one tag to
 * another. It adds the relation to the target tag and then removes the relation to the original
 * tag.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MoveToGroupAction extends AbstractAction {

    private final DataStore store;

    private final Tag from;

    private final Tag to;

    private final Resource resource;

    public MoveToGroupAction(final DataStore store, final Resource resource, final Tag from, final Tag to) {
        // The target tag must be non-null here, because its name becomes the menu label.
        super(to.getName());
        this.store = store;
        this.resource = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        store.putRelation(resource, to);
        store.removeRelation(resource, from);
    }

}
