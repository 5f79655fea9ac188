package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.comparison.PageNumberComparator;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.PageSize;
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
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitGroupServices;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to delete pages from a book.
 * 
 */
public class DeletePageAction extends AbstractAction implements PropertyChangeListener
{
	// final strings for the BREAK_SPREADS_TITLE dialog.
	public static final String	BREAK_SPREADS_BUTTON	= "Remove Spreads";
	public static final String	PRESERVE_SPREADS_BUTTON	= "Preserve Spreads";
	public static final String	CANCEL_BUTTON			= "Cancel";
	public static final String	BREAK_SPREADS_TITLE		= "Spreads May Be Removed";
	public static final String	BREAK_SPREADS_TEXT		= "<html>Deleting the selected pages will cause some of the spreads to be removed.<br>"
																+ "Press \"Remove Spreads\" to remove the affected spreads.<br>"
																+ "Press \"Preserve Spreads\" to insert blank pages before the affected spreads to preserve them.</html>";

	// REFERENCES
	private PageEditorModel			editorModel;
	private ApplicationModel		appModel;
	private PageDisplayController	pdController;
	private SelectedPages			selectedPages;
	private AsynchronousTaskServices	atServices;
	private DialogServices				dialogServices;
	private BoxContainerManager			bcm;
	private AttachmentManager			attManager;

	private Logger					logger	= Logger.getLogger(DeletePageAction.class.getName());

	/**
	 * Create the action
	 */
	public DeletePageAction(String text, ImageIcon icon, String description, PageEditorModel editorModel,
			ApplicationModel appModel, PageDisplayController pdController, SelectedPages selectedPages,
			AsynchronousTaskServices atServices, DialogServices dialogServices, BoxContainerManager bcm,
				AttachmentManager attManager)
	{
		super(text, icon);
		putValue(Action.SHORT_DESCRIPTION, description);
		this.setEnabled(false);
		
		this.editorModel = editorModel;
		this.appModel = appModel;
		this.pdController = pdController;
		this.selectedPages = selectedPages;
		this.atServices = atServices;
		this.dialogServices = dialogServices;
		this.bcm = bcm;
		this.attManager = attManager;
	}

	/**
	 * Execute the Action.
	 */
	public void actionPerformed(ActionEvent e)
	{
		executeAction();
	}

	/**
	 * Delete the selected pages.
	 * 
	 * If there are affected spreads they are removed before the pages are deleted.
	 * 
	 * If an exception occurs a message is put to the user and output is logged.
	 * 
	 */
	public void executeAction()
	{
		// The store is fetched before the try so that the catch blocks and the finally block can
		// use it.
		DataStore ds = appModel.getCurrentDataStore();
		
		// This is the page reloaded at the end when neither visible container is a Page.
		int displayedPageNumber = 1;
		
		// Every exception in this block, including those thrown by checkOut, is shown to the user.
		// The finally block checks the store in even when checkOut itself failed.
		try
		{
			// SAVE THE VISIBLE PAGES:
			
			ds.checkOut();

			// grab the current pages:
			BoxContainer leftPage = editorModel.getLeftPage();
			BoxContainer rightPage = editorModel.getRightPage();

			// save the changes from each page to the data store:
			if (leftPage != null)
			{
				// The visible pages are written back before any page numbers are read or pages
				// removed, so edits made in the editor are kept. Each save passes the opposite
				// page as its second argument.
				bcm.saveContainer(ds, leftPage, rightPage);
			}

			if (rightPage != null)
			{
				bcm.saveContainer(ds, rightPage, leftPage);
			}

			// find the currently display page number:
			if (leftPage != null && leftPage instanceof Page)
			{
				// When both visible containers are pages, the left page's number is the one kept.
				displayedPageNumber = ((Page) leftPage).getNumber();
			}
			else if (rightPage != null && rightPage instanceof Page)
			{
				displayedPageNumber = ((Page) rightPage).getNumber();
			}		
		
			// CHECK TO SEE WHICH PAGES TO DELETE & IF SPREADS STILL WORK:

			List<Page> pagesToDelete = selectedPages.getSelectedPages();

			// If no pages are selected, add the top most visible page:
			if (pagesToDelete.size() == 0)
			{
				// With an empty selection, the focused page is tried first, then the left page,
				// then the right. If none of them is a Page, the list stays empty.
				if (editorModel.getFocusedPage() != null && editorModel.getFocusedPage() instanceof Page)
				{
					pagesToDelete.add((Page) editorModel.getFocusedPage());
				}
				else if (leftPage != null && leftPage instanceof Page)
				{
					pagesToDelete.add((Page) leftPage);
				}
				else if (rightPage != null && rightPage instanceof Page)
				{
					pagesToDelete.add((Page) rightPage);
				}
			}

			// sort the pages to delete:
			Collections.sort(pagesToDelete, new PageNumberComparator());

			// find the page numbers for each page to delete:
			List<Integer> pageNumbersToDelete = new LinkedList<Integer>();
			for (Page page : pagesToDelete)
			{
				pageNumbersToDelete.add(page.getNumber());
			}

			// check whether spreads are affected:
			List<Page> spreads = new LinkedList<Page>();
			// This fills spreads with the surviving even-numbered left pages whose number would
			// become odd.
			if (spreadsMayBreak(pageNumbersToDelete, spreads))
			{
				int choice = 0;

				// REMOVE SPREADS FROM DATASTORE:
				if (choice == 0) // attempt to break spreads
				{
					if (confirmDelete(pagesToDelete))
					{
						// Spreads are cleared in the store only after the user confirms, and
						// before the task renumbers the pages.
						removeSpreads(ds, spreads);
						atServices.executeAndBlockUserInput(new DeletePagesTask(ds, bcm, pagesToDelete, true, spreads));
					}
				}
				else if (choice == 1) // attempt to preserve spreads
				{
					if (confirmDelete(pagesToDelete))
					{
						atServices.executeAndBlockUserInput(new DeletePagesTask(ds, bcm, pagesToDelete, false, spreads));
					}
				}
			}
			else
			{
				if (confirmDelete(pagesToDelete))
				{
					// simply delete pages that will not cause spreads to break.
					atServices.executeAndBlockUserInput(new DeletePagesTask(ds, bcm, pagesToDelete, false, null));
				}
			}

		}
		catch (DataStorePermissionException dataStorePermission)
		{
			logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
			dialogServices.displayDataStoreExceptionMessage("Unable To Delete Page", ds, dataStorePermission);
		}
		catch (DataStoreInUseException dataStoreInUse)
		{
			logger.log(Level.INFO, "Could not check out data store.", dataStoreInUse);
			dialogServices.displayDataStoreExceptionMessage("Unable To Delete Page", ds, dataStoreInUse);
		}
		catch (DataStoreIsLockedException dataStoreIsLocked)
		{
			logger.log(Level.INFO, "Could not check out data store.", dataStoreIsLocked);
			dialogServices.displayDataStoreExceptionMessage("Unable To Delete Page", ds, dataStoreIsLocked);
		}
		catch (Exception generic)
		{
			logger.log(Level.WARNING, "Could not check out data store.", generic);
			dialogServices.displayErrorMessage("There was an unexpected error while accessing your book.",
					"Unable To Delete Page");
		}
		finally
		{
			ds.checkIn();
		}
		
		// This runs even when the delete was declined or failed. The page reloaded is found by
		// number, so after renumbering it may be a different page.
		editorModel.setLeftPage(null);
		editorModel.setRightPage(null);
		pdController.loadPage(displayedPageNumber);
	}

	/**
	 * Remove spreads from the data store by clearing the partner and background of each spread page
	 * and of its partner page, then saving both.
	 */
	public void removeSpreads(DataStore ds, List<Page> spreads)
	{
		// Each page in spreads must have a partner page. Both pages are unlinked and lose their
		// background, then both are saved, each with the other as its second argument.
		Page partner;
		for (Page spread : spreads)
		{
			// remove partnership for both pages:
			partner = pdController.getPartnerPage(spread);
			spread.setPartner(null);
			spread.setBackground(null);
			partner.setPartner(null);
			partner.setBackground(null);

			bcm.saveContainer(ds, spread, partner);
			bcm.saveContainer(ds, partner, spread);
		}
	}

	/***
	 * Determines which pages, if any, will have their "spread pairing" broken if the selected pageNumbers are
	 * deleted. The spread PAGES that would be affected are added to the affectedSpreads list.
	 * 
	 * The strategy is:
	 * 1. Find out what pageNumbers are set up as spreads
	 * 2. Find out which of those pageNumbers we are deleting
	 * 3. Count how many un-spreaded pageNumbers are between the spreads. If this number is ever an odd number we will
	 * break a spread!
	 * 
	 * @param pagesToDelete
	 *            The page NUMBERS of the selected pageNumbers.
	 * @return true if any spread may break.
	 * @throws NullPointerException
	 *             if the spreads argument is null.
	 */
	private boolean spreadsMayBreak(List<Integer> pagesToDelete, List<Page> affectedSpreads)
	{
		// affectedSpreads must be non-null. It receives the left spread pages that would move to
		// an odd number.
		if (affectedSpreads == null)
		{
			throw new NullPointerException("The spreads argument cannot be null.");
		}

		boolean mayBreak = false;

		// find the page NUMBERS that act as left spreads:
		List<Page> allSpreads = new LinkedList<Page>();
		List<Integer> checkSpreads = new LinkedList<Integer>();

		List<Page> allPages = appModel.getCurrentDataStore().list(Page.class);
		Collections.sort(allPages, new PageNumberComparator());

		for (Page page : allPages)
		{
			if (page.getPartner() != null)
			{
				allSpreads.add(page);

				// If a page IS a left spread AND it is NOT being deleted, we will check it
				if (page.getNumber() % 2 == 0 && !pagesToDelete.contains(page.getNumber()))
				{
					// An even-numbered page with a partner is the left half of a spread. Only
					// spreads that survive the deletion are checked. They come in ascending order
					// because allPages is sorted.
					checkSpreads.add(page.getNumber());
				}
			}
		}

		// look at each check spreads
		int lastSpread = 0;
		int currentSpread;
		// the count of pageNumbers to delete before the current spread
		int count = 0;
		// Example: deleting page 3 moves a left spread at 6 to 5, which is odd, so it is reported.
		// Deleting pages 3 and 4 moves it to 4, which keeps it even.
		for (int i = 0; i < checkSpreads.size(); i++)
		{
			currentSpread = checkSpreads.get(i);

			// search through the pages to delete
			for (int num : pagesToDelete)
			{
				// Both bounds are exclusive. With spreads at 4 and 8, the window for 8 holds
				// pages 5, 6 and 7.
				if (num > lastSpread && num < currentSpread)
					count++;
			}

			// if there are pageNumbers to delete, and that number is odd, we "may break spreads"
			if (count > 0 && count % 2 == 1)
			{
				mayBreak = true;

				for (Page page : allPages)
				{
					if (page.getNumber() == currentSpread)
					{
						affectedSpreads.add(page);
						break;
					}
				}
			}

			// The next window starts right after this spread's left page, so a deleted right-hand
			// page is counted toward the next spread.
			lastSpread = currentSpread;
		}

		return mayBreak;
	}

	/**
	 * Display a message asking the user if she is sure that she wants to delete the selected pages.
	 * @return true if the user confirms.
	 */
	private boolean confirmDelete(List<Page> pages)
	{
		String deletingPages;
		// At least one page is needed: get(0) throws on an empty list, and executeAction reports
		// that through its generic catch. Pages 2, 5 and 9 read "2, 5, and 9", and a single page
		// reads "4".
		deletingPages = "" + pages.get(0).getNumber();
		for (int i = 1; i < pages.size() - 1; i++)
		{
			deletingPages += ", " + pages.get(i).getNumber();
		}

		if (pages.size() > 1)
		{
			deletingPages += ", and " + pages.get(pages.size() - 1).getNumber();
		}

		// The delete is confirmed only when the dialog returns 0.
		return 0 == dialogServices.displayOkayCancelDialog("You are about to delete page(s) "
				+ deletingPages + ". " + "This can not be undone.\n\n" + "Do you wish to continue?", "Confirm Page Delete");
	}

	/**
	 * Enable or disable the action when a document is opened or closed.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only open and close transitions change the state. Switching from one open document to
		// another leaves it as it is.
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

	/**
	 * A background task that deletes pages from the book and renumbers the remaining pages.
	 */
	private class DeletePagesTask extends MonitoredCallable<Boolean>
	{
		private DataStore				ds;
		private List<Page>				pages;
		private List<Page>				spreads;
		private boolean					breakSpreads;
		private BoxContainerManager		bcm;	

		protected DeletePagesTask(DataStore ds, BoxContainerManager bcm, List<Page> pages, boolean breakSpreads,
				List<Page> spreads)
		{
			super("Deleting Pages");
			
			this.ds = ds;
			this.bcm = bcm;
			this.pages = pages;
			this.spreads = spreads;
			this.breakSpreads = breakSpreads;
		}

		/**
		 * Permanently removes the selected pages and renumbers the rest.
		 */
		@Override
		public Boolean call()
		{
			// Deletion comes before renumbering so that the remaining pages, plus any blank page
			// added to an empty book, are numbered from 1 without gaps.
			fireTaskUpdated("Deleting Pages...", null, 0, 0, 0);
			deletePages();
			
			fireTaskUpdated("Renumbering Pages...", null, 0, 0, 0);
			reorderPages();
			
			return true;
		}

		/** Remove the pageNumbers from the book. */
		private void deletePages()
		{
			// IMPORTANT: all the pages in the list should be the same size!
			PageSize pageSize = pages.get(0).getSize();
			
			// IMPORTANT: keep track of all groups that were altered so that
			// the Portrait Flow can be updated later:
			List<PortraitGroup> alteredGroups = new LinkedList<PortraitGroup>();

			// The size of the first listed page is used for the blank page added if the book ends
			// up empty.
			for (Page tempPage : pages)
			{
				// IMPORTANT: get the page with all it's contents (checked out):
				Page page = ds.get(Page.class, tempPage.getHandle());
				
				// IMPORTANT: If this page belongs to a Portrait group you must update the
				// group so that it does not try to display an image that is missing!
				List<Box> pageContents = page.getContents();
				// Groups are collected before the page is removed, because their flows are only
				// updated after every page is gone.
				for (Box tempBox : pageContents)
				{
					if (tempBox instanceof PortraitGroupBox)
					{
						alteredGroups.add(((PortraitGroupBox) tempBox).getPortraitGroup());
					}
				}
				
				ds.remove(page);
				// Usage is updated from the copy fetched above, after the page has already left
				// the store.
				updateTimesUsed(page);
			}

			// data stores should never have 0 pageNumbers
			if (ds.count(Page.class) == 0)
			{
				// insert a new, blank page at position 1
				insertNewPage(1, pageSize);
			}
			
			// Update the Portrait Groups On Which This Page Appeared:
			DataStore dataStore = appModel.getCurrentDataStore();
			// Flows are updated once per entry, using one portrait picture list for all of them. A
			// group found on several deleted pages appears more than once.
			DatabaseUpdateUtil dbUtil = new DatabaseUpdateUtil(dataStore);
			List<Picture> pictures = attManager.listPictures(PictureRole.Portrait, null);
			for(PortraitGroup group: alteredGroups)
			{
				dbUtil.updateFlowsForGroup(group, bcm, pictures, null);
			}			
		}
		
		/**
		 * Inserts a new blank page that is compatable with the DataStore's book.
		 */
		private void insertNewPage(int num, PageSize pageSize)
		{
			// Each blank page gets a new random UUID under this store's handle.
			ResourceHandle handle = new ResourceHandle(ds.getHandle(), UUID.randomUUID());
			Page newPage = new Page(handle, num, pageSize);
			ds.put(newPage);
		}

		/**
		 * (Re)assign the number to each page in a book starting at 1.
		 */
		private void reorderPages()
		{
			List<Page> pages = ds.list(Page.class);
			Collections.sort(pages, new PageNumberComparator());

			int i = 1;

			for (Page page : pages)
			{
				// When spreads are preserved, a blank page is inserted ahead of each affected
				// spread so it keeps an even number. Example: after page 3 is deleted, the blank
				// takes 5 and the spread stays at 6.
				if (!breakSpreads && spreads != null && spreads.contains(page))
				{
					insertNewPage(i, page.getSize());
					i++;
				}

				// Only pages whose number actually changes are saved.
				if (page.getNumber() != i)
				{
					page.setNumber(i);
					bcm.saveContainer(ds, page, null);
				}

				i++;
			}
		}

		/**
		 * Update times used for all the pictures associated with a given BoxContainer (checked out!).
		 */
		private void updateTimesUsed(BoxContainer container)
		{
			// the background may be null.
			if (container.getBackground() != null)
			{
				updatePictureUsage(container, container.getBackground());
			}

			// the contents (PictureBox) may be null.
			for (Box box : container.getContents())
			{
				if (box instanceof PictureBox)
				{
					Picture picture = ((PictureBox) box).getPicture();

					if (picture != null)
					{
						updatePictureUsage(container, picture);
					}					
				}
				else if(box instanceof PortraitGroupBox)
				{
					// A portrait group box that cannot be destroyed is logged and skipped, so the
					// remaining boxes are still processed.
					try
					{							
						PortraitGroupServices pgServices = new PortraitGroupServices();
						PortraitGroupBox pgBox = (PortraitGroupBox) box;
						pgServices.destroyPortraitGroupBox(appModel.getCurrentDataStore(), pgBox);
					}
					catch(Exception e)
					{
						logger.log(Level.WARNING, "", e);
					}
				}
			}
		}

		/**
		 * Update times used for a picture in a background task.
		 */
		private void updatePictureUsage(BoxContainer container, Picture picture)
		{
			DataStore current = appModel.getCurrentDataStore();
			
			if (container != null && picture != null)
			{
				UpdateResourceUsage update = new UpdateResourceUsage(current, picture.getHandle(),
						container.getHandle(), true);
				// The usage update is handed off to run quietly and is not waited for.
				atServices.executeQuietly(update);
			}
		}
	}
}
