/*
 * Prints the book's cover as its own print job. It follows the same flow as whole-book printing,
 * with a dialog followed by a background task. The job is named after the book handle with a
 * _Cover suffix, the dialog is given a count of one, and PrintUtil receives the cover shown on the
 * editor's left page, or null when the left page is not a cover. Enablement tracks covers: on each
 * document change the data store listener moves from the old store to the new one and the cover
 * list is checked, and afterwards cover add and remove events switch the action on and off.
 */
package com.cyrolin.dorvevo.actions;

import com.cyrolin.dorvevo.constants.ActionConstants;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.printing.BookAttribute;
import com.cyrolin.dorvevo.printing.PrintDialog;
import com.cyrolin.dorvevo.printing.PrintUtil;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class PrintCoverAction extends AbstractAction implements PropertyChangeListener, DataStoreListener
{
	private static final long serialVersionUID = -9033972759303662305L;
	
	private DialogServices services;
	private ApplicationModel appModel;
	private PageEditorModel editorModel;
	private AttachmentManager attManager;
	private AsynchronousTaskServices atServices;
	private final ApplicationSettings appSettings;
	
	public PrintCoverAction(String text, ImageIcon icon, String description, 
			DialogServices services, 
			ApplicationModel appModel, PageEditorModel editorModel,
			AttachmentManager attManager, AsynchronousTaskServices atServices,
			ApplicationSettings appSettings)
	{
		super(text, icon);
		
		if (services == null || appModel == null || editorModel == null ||
				attManager == null)
		{
			throw new NullPointerException();
		}
		else
		{
			this.services = services;
			this.appModel = appModel;
			this.editorModel = editorModel;
			this.attManager = attManager;
			this.atServices = atServices;
			this.appSettings = appSettings;
			
			super.putValue(SHORT_DESCRIPTION, description);
			// The P key with Shift plus the default shortcut modifier, which keeps it apart from
			// whole-book printing on the same letter.
			super.putValue(ACCELERATOR_KEY, KeyStroke.
					getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK | ActionConstants.DefaultShortcutKeyMask));
			
			setEnabled(false); // This will be done in the property change method
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		printCover(appModel.getCurrentDataStore());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property") )
		{
			// Detaching from the old store stops its cover events from toggling this action once
			// another document replaces it.
			if (event.getOldValue() != null)
			{
				((DataStore) event.getOldValue()).removeDataStoreListener(this);
			}
			
			if (event.getNewValue() != null)
			{
				((DataStore) event.getNewValue()).addDataStoreListener(this);
				// Reads the store through appModel rather than from the event, so this relies on
				// the model already returning the new store when the event fires. An empty cover
				// list leaves the action disabled.
				setEnabled( !appModel.getCurrentDataStore().list(Cover.class).isEmpty() );
			}
			else
			{
				setEnabled(false);
			}
		}
	}
	
	private void printCover(DataStore currentBook)
	{
		PrintUtil util = new PrintUtil(attManager, appSettings);
		PrintRequestAttributeSet printRequestAttributes = new HashPrintRequestAttributeSet();
		// When the editor shows a regular page instead of a cover, null is passed on.
		Cover displayedCover = (editorModel.getLeftPage() instanceof Cover)
				? (Cover) editorModel.getLeftPage() : null;
		PrintService printService;
		boolean printBackground;
		MonitoredCallable<Boolean> callable;
		
		printRequestAttributes.add(new JobName(currentBook.getHandle().getName() + 
				"_Cover", null));
		printRequestAttributes.add(new BookAttribute(currentBook));
		// A count of one, because only the cover is printed.
		PrintDialog printDialog = new PrintDialog(null, printRequestAttributes, 1, appSettings);
		printDialog.setVisible(true);
		
		if (!printDialog.isPrintingCanceled())
		{
			printService = printDialog.getPrintService();
			printBackground = printDialog.printBackground();
			callable = util.printCover(currentBook, displayedCover, printService,
					printRequestAttributes, printBackground, null);
			
			try
			{
				atServices.executeAndBlockUserInput(callable);
			}
			catch (ExecutionException execution)
			{
				execution.printStackTrace();
			}
		}
	}

	/**
	 * Relation, update and attachment events do not change whether a cover exists, so they are
	 * ignored.
	 */
	@Override
	public void relationAdded(Resource primary, Resource secondary)
	{
		// We don't need this
	}

	@Override
	public void relationRemoved(Resource primary, Resource secondary)
	{
		// We don't need this
	}

	@Override
	public void resourceAdded(Resource resource)
	{
		// Any cover added to the listened store enables the action.
		if(resource instanceof Cover)
		{
			setEnabled(true);
		}
	}

	@Override
	public void resourceRemoved(Resource resource)
	{
		// Removing a cover disables the action without recounting the store's remaining covers.
		if(resource instanceof Cover)
		{
			setEnabled(false);
		}
	}

	@Override
	public void resourceUpdated(Resource resource)
	{
		// We don't need this
	}

	@Override
	public void attachmentAdded(Resource resource, String identifier)
	{
		// We don't need this	
	}

	@Override
	public void attachmentRemoved(Resource resource, String identifier)
	{
		// We don't need this	
	}
	
}
