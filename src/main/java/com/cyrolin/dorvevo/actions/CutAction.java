/*
 * Swing action that exports the editor's selection to the system clipboard through the source
 * component's TransferHandler, then removes the selected boxes from the focused page. The undo
 * operation is created before the removals and registered after them, so the whole cut becomes one
 * undo state. For each removed box whose class is exactly PictureBox, a background task updates
 * its picture's usage against the focused page. The action starts disabled and propertyChange
 * enables it only while something is selected and no portrait group box is part of the selection.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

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

public class CutAction extends AbstractAction implements PropertyChangeListener {

	private static final long serialVersionUID = 2046087282618319008L;

	private PageEditorModel editorModel;
	private UndoModel undoModel;
	private ApplicationModel appModel;
	private AsynchronousTaskServices atServices;
	
	public CutAction(String text, ImageIcon icon, String description,
						PageEditorModel editorModel, UndoModel undoModel, 
						ApplicationModel appModel, AsynchronousTaskServices atServices) {
		
		super(text, icon);
		this.editorModel = editorModel;
		this.undoModel = undoModel;
		this.appModel = appModel;
		this.atServices = atServices;
		
		super.putValue(Action.SHORT_DESCRIPTION, description);
		super.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionConstants.DefaultShortcutKeyMask));
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The clipboard export is requested as COPY; the boxes are removed by the loop below, not
		// by the handler.
		JComponent c = (JComponent)e.getSource();
		TransferHandler handler = c.getTransferHandler();
        handler.exportToClipboard(c, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);

		UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
		
		
		// Every box comes off the focused page, even when it is not a picture box.
		for (Box box : editorModel.getSelectionList())
		{
			editorModel.getFocusedPage().removeBox(box);
			
			// Exact class comparison, so subclasses of PictureBox get no usage update.
			if(PictureBox.class.equals(box.getClass()))
				updateUsageStatistics(editorModel.getFocusedPage(), ((PictureBox)box).getPicture());
		}
		undoModel.addUndoState(op);
		// Cleared after the loop so the selection no longer lists boxes that were taken off the
		// page.
		editorModel.clearSelection();
	}
	
	private void updateUsageStatistics(BoxContainer container, Picture picture) {
		
		// A picture box with no picture has nothing to update; the update is queued through
		// executeQuietly and not awaited.
		if (picture != null){
			DataStore current = appModel.getCurrentDataStore();
			UpdateResourceUsage update = new UpdateResourceUsage(current, picture.getHandle(), container.getHandle(), true);
			atServices.executeQuietly(update);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// A selection change re-checks the selection; a document change also requires the new
		// document to be non-null.
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property"))
			this.setEnabled(editorModel.getSelectionList().size() > 0 && !portraitGroupSelected());
		
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
			this.setEnabled( event.getNewValue() != null && editorModel.getSelectionList().size() > 0 && !portraitGroupSelected());
	}

	/**
	 * Returns true at the first PortraitGroupBox found; instanceof means subclasses also count,
	 * and an empty selection gives false.
	 */
	private boolean portraitGroupSelected() {

		for (Box box : editorModel.getSelectionList())
			if (box instanceof PortraitGroupBox)
				return true;
		return false;
	}
}
