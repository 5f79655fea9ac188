/*
 * Toggles a two-page spread for the focused page: it creates one when the page has no partner and
 * removes it otherwise. propertyChange watches the focused page, enables the action only for
 * eligible page numbers, and relabels it "Create Spread" or "Remove Spread". createSpread depends
 * on the view mode. In SINGLE_PAGE it gets the partner from the display controller, checks it out,
 * links and saves both pages, checks the partner back in and switches to TWO_PAGE_SPREAD. In
 * TWO_PAGE it takes the partner from the editor's left or right page and links the two without
 * checkout or save. removeSpread unlinks both pages, drops a shared two-page background and saves
 * both pages.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public class CreateSpreadAction extends AbstractAction implements PropertyChangeListener
{
	private final PageEditorModel editorModel;
	private final ApplicationModel appModel;
	private final PageDisplayController pdController;
	private final SelectedPages pageSelection;
	private final PageEditorServices editorServices;
	private final AsynchronousTaskServices atServices;
	private final DialogServices dServices;
	private final Logger logger = Logger.getLogger(CreateSpreadAction.class.getName());
	private final BoxContainerManager boxContainerManager;

	public CreateSpreadAction(
		final String text,
		final ImageIcon icon,
		final String description,
		final PageEditorModel editorModel,
		final ApplicationModel appModel,
		final PageDisplayController pdController,
		final SelectedPages pageSelection,
		final AsynchronousTaskServices atServices,
		final DialogServices dServices,
		final BoxContainerManager boxContainerManager)
	{
		super(text, icon);
		this.putValue(Action.SHORT_DESCRIPTION, description);
		this.setEnabled(false);
		this.editorModel = editorModel;
		this.appModel = appModel;
		this.pdController = pdController;
		this.pageSelection = pageSelection;
		// Built here from the editor model rather than passed in; it is used only for z-order
		// recalculation.
		this.editorServices = new PageEditorServices(editorModel);
		this.atServices = atServices;
		this.dServices = dServices;
		this.boxContainerManager = boxContainerManager;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		executeAction();
	}

	public void executeAction()
	{
		BoxContainer container = editorModel.getFocusedPage();
		// Must have a focused page to perform this action
		if(container instanceof Page)
		{
			Page page = (Page) container;
			if(page.getPartner() == null)
			{
				createSpread(page);
			}
			else
			{
				removeSpread(page);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Enable or disable spread button when the focused page changes
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.focused_page_property"))
		{
			Object newValue = event.getNewValue();
			// Compares the exact class, so a subclass of Page disables the action just as a null
			// page does.
			if(newValue != null && Page.class.equals(newValue.getClass()))
			{
				Page focusedPage = (Page) event.getNewValue();
				int pageNum = focusedPage.getNumber();
				// Assumes a data store is current whenever a Page gains focus.
				int totalPages = appModel.getCurrentDataStore().count(Page.class);
				// Max left spread is the next to last page for even numbered
				// book. Max left spread is the last page for odd numbered books
				boolean evenPages = totalPages % 2 == 0;
				if((evenPages && pageNum > 1 && pageNum < totalPages)
					|| (!evenPages && pageNum > 1))
				{
					if(!this.isEnabled())
					{
						this.setEnabled(true);
					}
					if(focusedPage.getPartner() == null)
					{
						this.putValue(Action.NAME, "Create Spread");
					}
					else
					{
						this.putValue(Action.NAME, "Remove Spread");
					}
				}
				else if(this.isEnabled())
				{
					this.setEnabled(false);
				}
			}
			else
			{
				this.setEnabled(false);
			}
		}
	}

	private void createSpread(Page page)
	{
		EditorViewMode mode = editorModel.getViewMode();
		Page partner = null;
		// Built from the current label, giving for example "Unable To Create Spread".
		String errorTitle = String.format("Unable To %s", (String) this.getValue(Action.NAME));
		if(mode.equals(EditorViewMode.SINGLE_PAGE))
		{
			partner = pdController.getPartnerPage(page);
			DataStore current = appModel.getCurrentDataStore();
			if(partner != null)
			{
				try
				{
					// The partner is checked out before it changes and checked in only after both
					// pages are saved. Each page is saved with the other page as its second
					// argument.
					current.checkOut(partner);
					setPagesToPartners(page, partner);
					boxContainerManager.saveContainer(current, page, partner);
					boxContainerManager.saveContainer(current, partner, page);
					current.checkIn(partner);
					editorModel.setViewMode(EditorViewMode.TWO_PAGE_SPREAD);
					pdController.refresh();
					pageSelection.addPage(partner);
					this.putValue(Action.NAME, "Remove Spread");
				}
				catch(DataStoreInUseException dataStoreInUse)
				{
					logger.log(Level.INFO, "Unable to check out resource.", dataStoreInUse);
					dServices.displayDataStoreExceptionMessage(errorTitle, current, dataStoreInUse);
				}
				catch(DataStoreIsLockedException dataStoreIsLocked)
				{
					logger.log(Level.INFO, "Unable to check out resource.", dataStoreIsLocked);
					dServices.displayDataStoreExceptionMessage(errorTitle, current, dataStoreIsLocked);
				}
				catch(ResourceInUseException resourceInUse)
				{
					logger.log(Level.INFO, "Unable to check out resource.", resourceInUse);
					dServices.displayDataStoreExceptionMessage(errorTitle, current, resourceInUse);
				}
				catch(ResourceIsLockedException resourceIsLocked)
				{
					logger.log(Level.INFO, "Unable to check out resource.", resourceIsLocked);
					dServices.displayDataStoreExceptionMessage(errorTitle, current, resourceIsLocked);
				}
				catch(ResourcePermissionException resourcePermission)
				{
					logger.log(Level.INFO, "Unable to check out resource.", resourcePermission);
					dServices.displayDataStoreExceptionMessage(errorTitle, current, resourcePermission);
				}
				catch(Exception generic)
				{
					logger.log(Level.WARNING, "Unable to check out resource.", generic);
					dServices.displayDataStoreExceptionMessage(errorTitle, current, generic);
				}
			}
		}
		else if(mode.equals(EditorViewMode.TWO_PAGE))
		{
			// The partner is chosen by parity: an even page pairs with the editor's right page and
			// an odd page with its left page.
			partner = page.getNumber() % 2 == 0 ? (Page) editorModel.getRightPage()
				: (Page) editorModel.getLeftPage();
			if(partner != null)
			{
				setPagesToPartners(page, partner);
				editorModel.setViewMode(EditorViewMode.TWO_PAGE_SPREAD);
				pdController.refresh();
				putValue(Action.NAME, "Remove Spread");
				pageSelection.addPage(partner);
			}
		}
	}

	private void removeSpread(Page page)
	{
		DataStore current = appModel.getCurrentDataStore();
		// Uses the same parity rule as TWO_PAGE mode to find the partner.
		Page partnerPage = page.getNumber() % 2 == 0 ? (Page) editorModel.getRightPage()
			: (Page) editorModel.getLeftPage();
		// Remove partners and update Z order
		page.setPartner(null);
		partnerPage.setPartner(null);
		editorServices.recalculateZOrder(page);
		editorServices.recalculateZOrder(partnerPage);
		// Remove two page background
		Picture background = page.getBackground();
		// The background is removed only when the focused page's background has the
		// TwoPageBackground role. Both pages lose it, and a usage update is queued for the focused
		// page.
		if(background != null && background.getRole().equals(PictureRole.TwoPageBackground))
		{
			page.setBackground(null);
			partnerPage.setBackground(null);
			updatePictureUsage(page, background);
		}
		// A null second argument saves each page without a partner.
		boxContainerManager.saveContainer(current, page, null);
		boxContainerManager.saveContainer(current, partnerPage, null);
		pdController.refresh();
		putValue(Action.NAME, "Create Spread");
	}

	private void setPagesToPartners(Page page1, Page page2)
	{
		// The link is set in both directions before the z order is recalculated across the pair.
		page1.setPartner(page2.getHandle());
		page2.setPartner(page1.getHandle());
		editorServices.recalculateZOrder(page1, page2);
	}

	private void updatePictureUsage(final BoxContainer container, final Picture picture)
	{
		DataStore current = appModel.getCurrentDataStore();
		// The update runs quietly through the asynchronous task services with the picture and
		// container handles.
		UpdateResourceUsage update = new UpdateResourceUsage(current, picture.getHandle(), container.getHandle(), true);
		atServices.executeQuietly(update);
	}
}
