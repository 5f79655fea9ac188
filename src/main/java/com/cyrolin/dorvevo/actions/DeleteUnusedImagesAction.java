/*
 * Lets the user pick a picture role and tag in a dialog, then runs a background task that removes
 * the matching pictures that no page or cover references from the current data store.
 * executeAction builds the role-to-tags map the dialog offers, shows the dialog, and hands a
 * DeleteUnusedImagesTask to the task services unless the dialog was cancelled. The task collects
 * the stored pages and covers and swaps in those open in the editor so unsaved edits count. It
 * then subtracts every picture they reference from the candidate list and removes the rest while
 * the data store is checked out. The action starts disabled and follows document open and close
 * events through propertyChange.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.dialog.DeleteUnusedImagesDialog;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class DeleteUnusedImagesAction extends AbstractAction implements PropertyChangeListener
{
	private ApplicationModel appModel;
	private PageEditorModel edModel;
	
	private AsynchronousTaskServices taskServices;
	/**
	 * Supplies the tag listings for the dialog and the role- and tag-filtered picture listings for
	 * the task.
	 */
	private AttachmentManager dsServices;
	private DialogServices dialogServices;
	
	private Logger logger = Logger.getLogger(DeleteUnusedImagesAction.class.getName());
	
	public DeleteUnusedImagesAction(String text, ImageIcon icon, String description, ApplicationModel appModel, PageEditorModel edModel,
			AsynchronousTaskServices taskServices, AttachmentManager dsServices, DialogServices dialogServices)
	{
		super(text, icon);
		
		// Only the application model, editor model and attachment manager are checked for null;
		// the task services and dialog services are stored as given.
		if(appModel == null)
		{
			throw new NullPointerException("The ApplicationModel argument cannot be null.");
		}
		this.appModel = appModel;
		
		if(edModel == null)
		{
			throw new NullPointerException("The PageEditorModel argument cannot be null.");
		}
		this.edModel = edModel;
		
		if(dsServices == null)
		{
			throw new NullPointerException("The AttachmentManager argument cannot be null.");
		}
		this.dsServices = dsServices;
		this.dialogServices = dialogServices;
		this.taskServices = taskServices;
		
		putValue(Action.SHORT_DESCRIPTION, description);
		// Stays disabled until propertyChange reports that a document was opened.
		setEnabled(false);			
	}
	
	public void actionPerformed(ActionEvent e)
	{
		executeAction();
	}
	
	public void executeAction()
	{
		// Create the info the delete function will need:		
		Map<PictureRole, List<Tag>> groups = getGroups();
		
		// Display the dialog:
		DeleteUnusedImagesDialog dialog = dialogServices.getDeleteUnusedImagesDialog(groups);
		dialog.setVisible(true);

		// Execute Function in background:
		if (dialog.getWasCancelled() == false)
		{
			// Role and tag are read from the dialog once setVisible returns; a null role makes the
			// task consider every picture except portraits, whatever tag was chosen.
			PictureRole role = dialog.getRole();			
			Tag tag = dialog.getTag();
			
			MonitoredCallable<Boolean> callable = new DeleteUnusedImagesTask(role, tag);
						
			try
			{
				// Failures inside the task's own check-out and removal are handled in
				// deletePictures, so only an ExecutionException from the task services reaches the
				// catch below.
				taskServices.executeAndBlockUserInput(callable);
			}
			catch(ExecutionException execution)
			{
				dialogServices.displayErrorMessage("There was an unexpected error while trying to process your request.",
						"Unexpected Error");
				logger.log(Level.WARNING, "An Error occurred while attempting to delete unused images.",
						execution.getMessage());					
			}
		}		
	}
	
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only a change between no document and a document toggles the state; switching from one
		// open document to another leaves it unchanged.
		if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			// if no data store was open, but now there is one.
			if ((event.getOldValue() == null) && (event.getNewValue() != null))
			{
				setEnabled(true);
			}

			// if a data store was open, but now there isn't one.
			else if ((event.getOldValue() != null) && (event.getNewValue() == null))
			{
				setEnabled(false);
			}
		}
	}	
	
	private Map<PictureRole, List<Tag>> getGroups()
	{
		Map<PictureRole, List<Tag>> groups = new HashMap<PictureRole, List<Tag>>();
		DataStore ds = appModel.getCurrentDataStore();
		
		List<PictureRole> roles = new LinkedList<PictureRole>();
		// Portrait is absent from this list, so the dialog offers no portrait tags, and the
		// null-role path in getPictures drops portraits as well.
		roles.add(PictureRole.Candid);
		roles.add(PictureRole.Clipart);
		roles.add(PictureRole.CoverBackground);
		roles.add(PictureRole.PageBackground);
		roles.add(PictureRole.TwoPageBackground);

		for (PictureRole role : roles)
		{
			// Tags are looked up by the enum constant's name, for example "Clipart", under the
			// current store's handle.
			List<Tag> tags = dsServices.listTags(ds.getHandle(), role.name());
			groups.put(role, tags);
		}
		
		return groups;
	}
	
	/**
	 * A background task that deletes the pictures of the chosen role and tag that no page or cover uses.
	 */
	private class DeleteUnusedImagesTask extends MonitoredCallable<Boolean>
	{
		private PictureRole role;
		private Tag tag;
		
		private DeleteUnusedImagesTask(PictureRole role, Tag tag)
		{
			super("Deleting Unused Images");
			this.role = role;
			this.tag = tag;
		}

		/**
		 * The containers must be gathered before the unused pictures are computed, and deletion
		 * runs last on whatever remains in the candidate list.
		 */
		@Override
		public Boolean call() throws Exception
		{
			// get the containers to check:
			List<BoxContainer> containers = getContainers();
			
			// get the pictures that are unused:
			List<Picture> unused = getUnusedImages(containers);
			
			// delete the (unused) pictures from the database:
			deletePictures(unused);				

			return true;
		}
		
		/**
		 * Get all the Book Pages and Covers from the DataStore in a single List
		 */
		private List<BoxContainer> getContainers()
		{
			DataStore ds = appModel.getCurrentDataStore();
			List<BoxContainer> containers = new LinkedList<BoxContainer>();
			
			// 1. Get All of the pages and covers from the datastore:
			// - note that the boxes and background pictures are NOT filled for these.
			List<Page> pages = ds.list(Page.class);
			// As the note above says, these listings may lack boxes and backgrounds, so pictures
			// referenced only on them are not subtracted and can end up deleted.
			List<Cover> covers = ds.list(Cover.class);
			
			containers.addAll(pages);
			containers.addAll(covers);
			
			// 2. Replace the pages & covers if they are being edited.
			// - this replacement is necessary so that unsaved recent changes to the page are included!
			if(edModel.getLeftPage() != null)
			{
				// if the left page IS A COVER:
				if(edModel.getLeftPage() instanceof Cover)
				{					
					// Only the stored cover being edited is replaced; other covers stay.
					for(BoxContainer container: containers)
					{
						// The loop breaks right after changing the list; continuing the for-each
						// over a modified LinkedList would throw ConcurrentModificationException.
						if(container.equals(edModel.getLeftPage()))
						{
							containers.remove(container);
							containers.add(edModel.getLeftPage());
							break;
						}
					}
				}
				// if the left page is a REGULAR PAGE:
				else if(edModel.getLeftPage() instanceof Page)
				{
					Page page = (Page) edModel.getLeftPage();
					int num = page.getNumber();
								
					for(BoxContainer container: containers)
					{
						if(container instanceof Page)
						{
							// Pages are matched by number, not equals, so with page 6 open the
							// stored page 6 is dropped and the editor's page 6, with its unsaved
							// boxes, is appended.
							if(((Page) container).getNumber() == num)
							{
								containers.remove(container);
								containers.add(page);
								break;
							}
						}
					}			
				}	
			}
			
			// Only a Page on the right side is swapped in; a right-side cover keeps its stored
			// version.
			if(edModel.getRightPage() != null && edModel.getRightPage() instanceof Page)
			{
				Page page = (Page) edModel.getRightPage();
				int num = page.getNumber();				
				for(BoxContainer container: containers)
				{
					if(container instanceof Page)
					{
						if(((Page) container).getNumber() == num)
						{
							containers.remove(container);
							containers.add(page);
							break;
						}
					}	
				}
			}				
			
			return containers;
		}		
		
		/**
		 * Get a filtered list of Pictures
		 */
		private List<Picture> getPictures()
		{
			DataStore ds = appModel.getCurrentDataStore();
			
			List<Picture> pictures;
			
			if(role == null)
			{
				// With no role chosen, every stored picture is a candidate except those whose role
				// is Portrait.
				pictures = ds.list(Picture.class);
				Iterator<Picture> iterator = pictures.iterator();
				
				while(iterator.hasNext())
				{
					Picture picture = iterator.next();
					if(picture.getRole().equals(PictureRole.Portrait))
					{
						iterator.remove();
					}
				}
			}
			else
			{
				// A null tag passes a null tag name to the listing call.
				pictures = dsServices.listPictures(ds.getHandle(), role, (tag != null ? tag.getName(): null));
			}
			
			return pictures;		
		}
		
		/**
		 * Get a List containing the Pictures that are specified AND not being used on the Book Pages;
		 */
		private List<Picture> getUnusedImages(List<BoxContainer> containers)
		{
			List<Picture> pictures = getPictures();
						
			for(BoxContainer container: containers)
			{
				// check each box:
				for(Box box: container.getContents())
				{
					if(box instanceof PictureBox)
					{
						Picture pic = ((PictureBox) box).getPicture();	
						
						// Removing an already-removed picture, for example one placed on two
						// pages, simply leaves the list unchanged.
						pictures.remove(pic);
					}
				}
				
				// check the background:
				Picture bg = container.getBackground();
				
				// Backgrounds are subtracted too, so a picture used only as a page or cover
				// background is kept.
				pictures.remove(bg);
			}				
			
			return pictures;
		}		
		
		private void deletePictures(List<Picture> pictures)
		{
			DataStore ds = appModel.getCurrentDataStore();
			
			try	
			{				
				ds.checkOut();
				
				// Progress counts removed pictures: with 3 candidates the task reports 0 of 3
				// first, then 1, 2 and 3 of 3.
				int total = pictures.size();
				int current = 0;
				
				fireTaskUpdated("Deleting Unused Images...", null, 0, current, total);
				
				for(Picture picture: pictures)
				{
					ds.remove(picture);
					logger.info("Removed the picture " + picture.getName() + "." + picture.getExtension() + " from the datastore.");
					
					current++;
					fireTaskUpdated("Deleting Unused Images...", null, 0, current, total);
				}	
			}
			catch (DataStorePermissionException dataStorePermission)
			{
				logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
				// These dialogs are raised from within the background task rather than from
				// executeAction.
				dialogServices.displayDataStoreExceptionMessage(
						"Unable To Delete Images", ds, dataStorePermission);
			}
			catch (DataStoreInUseException dataStoreInUse)
			{
				logger.log(Level.INFO, "Could not check out data store.", dataStoreInUse);
				dialogServices.displayDataStoreExceptionMessage("Unable To Delete Images", ds, dataStoreInUse);
			}
			catch (DataStoreIsLockedException dataStoreIsLocked)
			{
				logger.log(Level.INFO, "Could not check out data store.", dataStoreIsLocked);
				dialogServices.displayDataStoreExceptionMessage("Unable To Delete Images", ds, dataStoreIsLocked);
			}
			catch (Exception generic)
			{
				logger.log(Level.WARNING, "Could not check out data store.", generic);
				dialogServices.displayErrorMessage("There was an unexpected error while accessing your book.",
						"Unable To Delete Images");
			}		
			finally
			{
				// checkIn runs on every path, including when checkOut itself threw.
				ds.checkIn();
			}			
		}
	}
}
