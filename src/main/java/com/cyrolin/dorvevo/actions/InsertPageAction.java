package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

// Inserts a new blank page into the book
public class InsertPageAction extends AbstractAction implements PropertyChangeListener
{
	// Main objects
	private PageEditorModel editorModel;
	private ApplicationModel appModel;
	private PageDisplayController pdController;
	private DialogServices dServices;
	
	private BoxContainerManager bcm;
	
	// Logger
	private Logger logger = Logger.getLogger(InsertPageAction.class.getName());
	
	// Constructor
	public InsertPageAction(String text, ImageIcon icon, String description, PageEditorModel editorModel, ApplicationModel appModel, 
			PageDisplayController pdController, DialogServices dServices, BoxContainerManager bcm)
	{
		super(text, icon);
		
		// Set tooltip message
		this.putValue(SHORT_DESCRIPTION, description);
		
		// Initially, this action should be disabled
		this.setEnabled(false);
		
		// Save references to main objects
		this.editorModel = editorModel;
		this.appModel = appModel;
		this.pdController = pdController;
		this.dServices = dServices;
		this.bcm = bcm;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		executeAction();
	}
	
	// Executes the action logic
	public void executeAction()
	{
		BoxContainer container = editorModel.getFocusedPage();
		executeAction(container);
	}
	
	// Executes the action logic w/ supplied container object
	public void executeAction(BoxContainer container)
	{		
		// A Cover inserts at position 1 because its number counts as 0, and a Page inserts right
		// after itself. Any other container type fails on the cast before the data store is
		// checked out.
		int pageNum;
		PageSize pageSize;
		if(container instanceof Cover)
		{
			pageNum = 0;
			pageSize = ((Cover)container).getInteriorSize();
		}
		else
		{
			pageNum = ((Page)container).getNumber();
			pageSize = ((Page)container).getSize();
		}
		DataStore dataStore = appModel.getCurrentDataStore();
		try
		{
			// Checkout data store
			dataStore.checkOut();
			
			// Count the book's existing pages
			int totalPages = dataStore.count(Page.class);
			
			// Make sure final position of new page is in the appropriate range
			int finalPosition = Math.max(1, Math.min(pageNum + 1, totalPages + 1));
			
			// Create new page
			Page newPage = new Page(new ResourceHandle(dataStore.getHandle(), UUID.randomUUID()), finalPosition, pageSize);
			
			// Renumber existing pages that follow new page
			// Also updates pages that format partners for left / right side of spread, depending on where the page was inserted
			List<Page> pages = dataStore.list(Page.class);
			for(Page page : pages)
			{
				int currPageNum = page.getNumber();
				
				// Every page at or after the insert point moves up by one. Its left/right parity
				// changes, so any partner link is cleared before saving.
				if(currPageNum >= finalPosition)
				{
					// Page is after new page, so break any formatting partner link and save
					if(page.getPartner() != null)
					{
						page.setPartner(null);
					}
					page.setNumber(currPageNum + 1);
					bcm.saveContainer(dataStore, page, null);
				}
				else if(currPageNum == (finalPosition - 1))
				{
					// Page is just before the new page
					// Remove formatting partner link, if it exists, if the new page is inserted on the left side of spread and save
					if(currPageNum % 2 == 0)
					{
						if(page.getPartner() != null)
						{
							page.setPartner(null);
							bcm.saveContainer(dataStore, page, null);
						}
					}
				}
			}
			
			// Also consider the case where one of the pages that isn't saved to the data store is being edited, perhaps with a formatting partner
			if(editorModel.getLeftPage() != null && editorModel.getLeftPage() instanceof Page)
			{
				Page page = (Page)editorModel.getLeftPage();
				modifyEditorModelPage(page, finalPosition);
			}
			if(editorModel.getRightPage() != null && editorModel.getRightPage() instanceof Page)
			{
				Page page = (Page)editorModel.getRightPage();
				modifyEditorModelPage(page, finalPosition);
			}
			
			// Save new page
			newPage = dataStore.put(newPage);
		}
		catch(DataStoreInUseException dataStorePermission)
		{
			logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
			dServices.displayDataStoreExceptionMessage("Unable To Insert Page", dataStore, dataStorePermission);
			return;
		}
		catch(DataStoreIsLockedException dataStoreIsLocked)
		{
			logger.log(Level.INFO, "Could not check out data store.", dataStoreIsLocked);
			dServices.displayDataStoreExceptionMessage("Unable To Insert Page", dataStore, dataStoreIsLocked);
			return;
		}
		catch(DataStorePermissionException dataStorePermission)
		{
			logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
			dServices.displayDataStoreExceptionMessage("Unable To Insert Page", dataStore, dataStorePermission);
			return;
		}
		catch(Exception generic)
		{
			logger.log(Level.WARNING, "Could not check out data store.", generic);
			dServices.displayErrorMessage("There was an unexpected error while accessing your book.", "Unable To Insert Page");
			return;
		}
		finally
		{
			dataStore.checkIn();
		}
	}
	
	// Modifies editor model pages if they need to be renumbered for insertion of new page
	public void modifyEditorModelPage(Page page, int finalPosition)
	{
		int pageNum = page.getNumber();
		if(pageNum >= finalPosition)
		{
			// Page is after new page, break any formatting partner link
			if(page.getPartner() != null)
			{
				Page partnerPage;
				if(pageNum % 2 == 0)
				{
					partnerPage = (Page)editorModel.getRightPage();
				}
				else
				{
					partnerPage = (Page)editorModel.getLeftPage();
				}
				
				page.setPartner(null);
				partnerPage.setPartner(null);
			}
			page.setNumber(pageNum + 1);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only the null-to-document and document-to-null transitions change the enabled state.
		// Switching between two open documents leaves it as it is.
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property"))
		{
			if(event.getOldValue() == null && event.getNewValue() != null)
			{
				setEnabled(true);
			}
			else if(event.getOldValue() != null && event.getNewValue() == null)
			{
				setEnabled(false);
			}
		}
	}
}
