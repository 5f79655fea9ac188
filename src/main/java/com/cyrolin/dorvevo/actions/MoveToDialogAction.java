/*
 * Swing menu action that moves a resource from one tag to another picked from a list in a modal
 * input dialog. It turns the candidate tags into their names and shows them in a JOptionPane. It
 * then maps the chosen name back to a Tag and, in the store, adds the new relation before removing
 * the one to the original tag. Cancelling the dialog leaves the store untouched.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class MoveToDialogAction extends AbstractAction {

    private static final String DIALOG_TITLE = "More Group Options";

    private static final String DIALOG_MESSAGE = "Select a new group from the list below.";

    private final DataStore store;

    private final Resource resource;

    private final Tag from;

    /**
     * Candidate target tags; the dialog needs at least one, because its first name is the
     * preselected value.
     */
    private final List<Tag> toOptions;

    public MoveToDialogAction(final DataStore store, final Resource resource, final Tag from, final List<Tag> toOptions) {
        super("More Options...");
        this.store = store;
        this.resource = resource;
        this.from = from;
        this.toOptions = toOptions;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Get the options
        final String[] optionStrings = getOptionStrings(toOptions);
        // Display the dialog
        final String selected = (String)JOptionPane.showInputDialog(null,
                DIALOG_MESSAGE, DIALOG_TITLE,
                JOptionPane.QUESTION_MESSAGE, null,
                optionStrings, optionStrings[0]);

        // If the selection was made, remove the current relation and replace it with the new one.
        if (selected != null) {
            // The selection always comes from toOptions, so the lookup finds a tag; with duplicate
            // names the first one wins.
            store.putRelation(resource, getTagWithName(toOptions, selected));
            store.removeRelation(resource, from);
        }
    }

    /**
     * Keeps list order, so the dialog shows the names in the same order as toOptions.
     */
    private String[] getOptionStrings(final List<Tag> toOptions) {
        // Get the size and allocate space for the object string array
        final int toOptionsSize = toOptions.size();
        final String[] optionStrings = new String[toOptionsSize];

        // Load the data
        for (int i = 0; i < toOptionsSize; i++) {
            optionStrings[i] = toOptions.get(i).getName();
        }

        return optionStrings;
    }

    /**
     * Returns the first tag whose name equals name, or null when none matches; name must be
     * non-null.
     */
    private Tag getTagWithName(final List<Tag> toOptions, final String name) {
        Tag tagWithName = null;
        for (final Tag toOption : toOptions) {
            if (name.equals(toOption.getName())) {
                tagWithName = toOption;
                break;
            }
        }
        return tagWithName;
    }

}
