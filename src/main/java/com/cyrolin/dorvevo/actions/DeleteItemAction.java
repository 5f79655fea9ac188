/*
 * Deletes each selected box from the container that the editor services report as holding it,
 * recording one undo state per box. In Pinned highlighter mode a plain PictureBox keeps its frame
 * and only loses its picture, whose placement is reset to the box bounds. A PortraitGroupBox is
 * destroyed through the portrait group services, its container is saved, and the portrait flows of
 * its group are updated. Any other box is simply removed. Pictures that leave the page get a
 * background usage update, and the enabled state follows the selection size as it moves between
 * zero and nonzero.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitGroupServices;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class DeleteItemAction extends AbstractAction implements PropertyChangeListener {

	/**
	 * Backspace on macOS and Delete elsewhere, used with no modifier key.
	 */
	private static final int PLATFORM_DELETE_KEY = (ApplicationModel.IS_OSX)? KeyEvent.VK_BACK_SPACE : KeyEvent.VK_DELETE;
	
	private ApplicationModel appModel;
	private PageEditorModel editorModel;
	private PageEditorServices editorServices;
	private PortraitGroupServices pgServices;
	private AsynchronousTaskServices atServices;
	private UndoModel undoModel;
	private final Logger logger = Logger.getLogger(DeleteItemAction.class.getName());
	
	private BoxContainerManager bcm;
	private AttachmentManager attManager;
	
	public DeleteItemAction(String text, ImageIcon icon,
								String description, ApplicationModel appModel, PageEditorModel editorModel,
								PageEditorServices editorServices, PortraitGroupServices pgServices, 
								AsynchronousTaskServices atServices, UndoModel undoModel,
								BoxContainerManager bcm, AttachmentManager attManager) {

		super(text, icon);
		super.putValue(Action.SHORT_DESCRIPTION, description);
		super.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(PLATFORM_DELETE_KEY, 0));
		
		this.editorModel = editorModel;
		this.editorServices = editorServices;
		this.appModel = appModel;
		this.pgServices = pgServices;
		this.atServices = atServices;
		this.undoModel = undoModel;
		this.bcm = bcm;
		this.attManager = attManager;
		
		this.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		List<Box> selectionList = editorModel.getSelectionList();
		BoxContainer container = null;
		
		for (Box selected : selectionList) {
				
			// The container is looked up for each box, so a selection spread over several
			// containers is handled box by box.
			container = editorServices.getContainerForBox(selected);
			
			// A box with no container is only logged and skipped.
			if(container != null) {
				
				// In pinned mode only the picture is removed from a picture box, not the box itself
				if(editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Pinned)
						&& PictureBox.class.equals(selected.getClass())) {
					
					// The box stays selected on this path because only its picture is removed.
					removePicture(container, (PictureBox)selected);
				}
				else
					removeBox(container, selected);
			}
			else 
				logger.warning("Found box with no home.");
		}
	}
	
	private void removePicture(BoxContainer container, PictureBox pBox) {
		
		// Built before the change and registered afterwards, so each box gets its own undo state.
		UndoOperation op = new PageChangeOperation(undoModel, editorModel, container);
		
		Picture p = pBox.getPicture();
		
		pBox.setPicture(null);
		// The picture placement is reset to the box's own position and size, dropping any earlier
		// picture offset or size.
		pBox.setPictureX(pBox.getX());
		pBox.setPictureY(pBox.getY());
		pBox.setPictureWidth(pBox.getWidth());
		pBox.setPictureHeight(pBox.getHeight());
		
		// Uses the picture captured above, because the box no longer holds it.
		updateUsageStatistics(container, p);
		
		undoModel.addUndoState(op);
	}
	
	/**
	 * Take care of actually removing a box from a container, and updating any
	 * pertinent resources concerning its removal.
	 */
	private void removeBox(BoxContainer container, Box box) {

		Class<? extends Box> boxClass = box.getClass();
		UndoOperation op = new PageChangeOperation(undoModel, editorModel, container);

		// Uses instanceof, unlike the exact class tests used for picture boxes.
		if(box instanceof PortraitGroupBox) { 
			
			// If destruction throws, the box stays in its container and no undo state is added,
			// but the save and flow update below still run.
			try{
				pgServices.destroyPortraitGroupBox(appModel.getCurrentDataStore(), (PortraitGroupBox)box);
				
				editorModel.removeFromSelection(box);
				container.removeBox(box);
				undoModel.addUndoState(op);
			}
			catch(Exception generic){
				Logger.getLogger(DeleteItemAction.class.getName()).log(Level.WARNING, "Unable to check out resource.", generic);
			}
			
			// Outside the try, so the container is saved whether or not destruction succeeded.
			bcm.saveContainer(appModel.getCurrentDataStore(), container, null);
			
			DataStore dataStore = appModel.getCurrentDataStore();
			DatabaseUpdateUtil dbUtil = new DatabaseUpdateUtil(dataStore);
			
			PortraitGroup group = ((PortraitGroupBox)box).getPortraitGroup();
			
			// All portrait-role pictures are listed and passed with the group so that group's
			// flows can be updated.
			List<Picture> pictures = attManager.listPictures(PictureRole.Portrait, null);
			dbUtil.updateFlowsForGroup(group, bcm, pictures, null);
		}
		else {
			
			// Exact class test, so PictureBox subclasses are removed without a usage update.
			if(PictureBox.class.equals(boxClass) )
				updateUsageStatistics(container, ((PictureBox)box).getPicture());

			editorModel.removeFromSelection(box);
			container.removeBox(box);
			undoModel.addUndoState(op);
		}
	}

	private void updateUsageStatistics(BoxContainer container, Picture picture) {
		
		// A box without a picture needs no usage update; the task is queued and not awaited.
		if (picture != null){
			DataStore current = appModel.getCurrentDataStore();
			UpdateResourceUsage update = new UpdateResourceUsage(current, picture.getHandle(), container.getHandle(), true);
			atServices.executeQuietly(update);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.selection_size_property")) { 
			
			// Only the zero-to-nonzero and nonzero-to-zero transitions change the state; for
			// example, going from 2 to 3 selected boxes leaves it as it was.
			if( ((Integer)event.getOldValue()) == 0 && ((Integer)event.getNewValue()) > 0) {
				
				//toggle button to "enabled" if page editor contains selected box
				this.setEnabled(true);
			}
			else if( ((Integer)event.getOldValue()) > 0 && ((Integer)event.getNewValue()) == 0) {
				
				//toggle button to "disabled" if page editor no longer contains a selected box
				this.setEnabled(false);
			}
		}
	}
}
