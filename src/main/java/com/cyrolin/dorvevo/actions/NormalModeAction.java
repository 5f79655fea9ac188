/*
 * Returns the page editor to normal highlighter mode, bound to Escape. Its enabled state follows
 * selection-size and selection-mode events: it is on only while the editor is in a non-normal mode
 * with a non-empty selection. The constructor does not subscribe it to the model, so its state
 * changes only when propertyChange is invoked.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class NormalModeAction extends AbstractAction implements PropertyChangeListener {
    private PageEditorModel model = null;

    public NormalModeAction(String text, ImageIcon icon, String description, PageEditorModel editorModel) {
        super(text, icon);
        putValue(AbstractAction.SHORT_DESCRIPTION, description);
		// Escape with no modifier keys triggers the action.
		super.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0));
        model = editorModel;
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
    	// Skips setting the mode when it is already Normal, so no redundant mode change is made.
    	if (!model.getHighlighterMode().equals(SelectionHighlighterMode.Normal)) {
    		model.setHighlighterMode(SelectionHighlighterMode.Normal);
    	}
    }

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property") ||
				event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_mode_property")) {
			// Enables only when all three hold: mode is not Normal, the selection list exists, and
			// it has at least one entry; for example, a selection of two items in a non-normal
			// mode enables it, while an empty list does not.
			if (!model.getHighlighterMode().equals(SelectionHighlighterMode.Normal)
					&& model.getSelectionList() != null 
					&& model.getSelectionList().size() > 0) {	
				setEnabled(true);
			} else {
				// Disables only if currently enabled, avoiding a redundant enabled-state update.
				if (isEnabled()) {
					setEnabled(false);
				}
			}
		}
	}	
	
}
