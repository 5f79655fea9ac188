/*
 * Pastes the system clipboard into the focused page through the invoking component's transfer
 * handler and records the page change as one undo step. After the import, each selected picture
 * box that holds a picture queues a background task relating that picture to the page in the
 * current data store. Enablement combines two inputs: document property events set the
 * openDocument flag, and clipboard flavor changes re-check the clipboard. Both require an open
 * document and readable clipboard contents, and clipboard access failures are logged and treated
 * as an empty clipboard.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class PasteAction extends AbstractAction implements PropertyChangeListener, FlavorListener
{
	private static final long serialVersionUID = 6686173566840769419L;
	
	private PageEditorModel editorModel;
	private UndoModel undoModel;
	private ApplicationModel appModel;
	private AsynchronousTaskServices atServices;
	
	public PasteAction(String text, ImageIcon icon, String description, 
			PageEditorModel editorModel, UndoModel undoModel, 
			ApplicationModel appModel, AsynchronousTaskServices atServices)
	{
		super(text, icon);
		
		this.editorModel = editorModel;	
		this.undoModel = undoModel;
		this.appModel = appModel;
		this.atServices = atServices;
		
		super.putValue(SHORT_DESCRIPTION, description);		
		super.putValue(ACCELERATOR_KEY, KeyStroke.
				getKeyStroke(KeyEvent.VK_V, ActionConstants.DefaultShortcutKeyMask));

		setEnabled(false); // This will be done in the property change method
		
		// Listen to clipboard changes
		
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Registered at construction, so flavor changes can arrive before any document event;
		// openDocument is still false then, which keeps the action disabled.
		clipboard.addFlavorListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The event source must be a JComponent with a transfer handler, because both the cast and
		// the import depend on it.
		JComponent c = (JComponent)e.getSource();
		TransferHandler handler = c.getTransferHandler();
		Transferable t = getClipboardContents();
		
		if (t != null)
		{
			// Built before importData runs, ahead of any change the paste makes to the page, and
			// added to the undo model only after the picture relations are queued.
			UndoOperation op = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());
			handler.importData(c, t);
			BoxContainer container = editorModel.getFocusedPage();
			
			/*
			 *	Add relations between pictures and the page where the 
			 *	pasted picture boxes reside.
			 */
			
			for (Box box : editorModel.getSelectionList())
			{
				// Walks the selection as it stands after the import. Boxes that are not pictures,
				// and picture boxes with no picture, add no relation.
				if (box instanceof PictureBox)
				{
					if (((PictureBox)box).getPicture() != null)
					{
						updatePictureUsage(container, ((PictureBox)box).getPicture());
					}
				}
			}
					
			undoModel.addUndoState(op);
		}
	}
	
	/**
	 * Queues one UpdateResourceUsage per call with the picture's handle and the page's handle, so
	 * two pasted boxes showing the same picture queue two tasks.
	 */
	private void updatePictureUsage(BoxContainer container, Picture picture)
	{
		DataStore current = appModel.getCurrentDataStore();
		
		UpdateResourceUsage update = new UpdateResourceUsage(current, 
				picture.getHandle(), container.getHandle(), false);		
		atServices.executeQuietly(update);
	}
	
	/**
	 * Written only by document property events and read on every clipboard change, so the action
	 * needs an open document as well as clipboard contents.
	 */
	private boolean openDocument = false;
	private final Logger logger = Logger.getLogger(PasteAction.class.getName());

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property") )
		{
			openDocument = (event.getNewValue() != null);
			// Example: when a book opens while the clipboard is empty, the action stays disabled
			// until a flavor change reports contents.
			setEnabled(openDocument && getClipboardContents() != null);
		}
	}

	@Override
	public void flavorsChanged(FlavorEvent event)
	{
		setEnabled(openDocument && getClipboardContents() != null);
	}
	
	/**
	 * Returns null when there is no clipboard, when access is denied, or when the clipboard is
	 * busy; callers read null as nothing to paste.
	 */
	private Transferable getClipboardContents()
	{
		Transferable transferable = null;
		
		try 
		{
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			transferable = ((clipboard != null)? clipboard.getContents(null): null);
		}
		catch (SecurityException e)
		{
			logger.warning("Access to the system clipboard is not allowed");
		}
		catch (IllegalStateException e)
		{
			logger.warning("Unable to access the system clipboard. " +
					"The clipboard may be in use by another application.");
		}
		
		return transferable;
	}

}
