/*
 * Copies the current selection to the system clipboard through the source component's
 * TransferHandler. The action is re-evaluated on selection-size and current-document changes. It
 * is enabled only when at least one box is selected and none of them is a PortraitGroupBox.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class CopyAction extends AbstractAction implements PropertyChangeListener
{
	private static final long serialVersionUID = 223708743519032820L;
	private PageEditorModel editorModel;

	public CopyAction(String text, ImageIcon icon, String description,
		PageEditorModel editorModel)
	{
		super(text, icon);
		this.editorModel = editorModel;
		super.putValue(Action.SHORT_DESCRIPTION, description);
		super.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionConstants.DefaultShortcutKeyMask));
		this.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Expects the event source to be a JComponent. The copy is delegated entirely to that
		// component's TransferHandler, so a different source type fails the cast.
		JComponent c = (JComponent) e.getSource();
		TransferHandler handler = c.getTransferHandler();
		handler.exportToClipboard(c, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		// Enable or disable Copy button if selection list changes
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property"))
		{
			this.setEnabled(editorModel.getSelectionList().size() > 0 && !portraitGroupSelected());
		}
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			// A closed document (new value null) disables the action whatever the selection is.
			this.setEnabled((event.getNewValue() != null) && editorModel.getSelectionList().size() > 0 && !portraitGroupSelected());
		}
	}

	/**
	 * Returns true at the first PortraitGroupBox found. An empty selection yields false.
	 */
	private boolean portraitGroupSelected()
	{
		for(Box box : editorModel.getSelectionList())
		{
			if(box instanceof PortraitGroupBox)
			{
				return true;
			}
		}
		return false;
	}
}
