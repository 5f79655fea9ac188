/*
 * Prints the whole current book. On trigger it builds a print request named after the book's
 * handle and tagged with a BookAttribute, and shows a PrintDialog told the book's page count.
 * Unless the dialog is cancelled, it asks PrintUtil for a monitored print task covering the book
 * and the two pages shown in the editor, then runs that task while user input is blocked. The
 * action is enabled only while a document is open, as reported by current-document property
 * events.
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
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.ActionEvent;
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

public class PrintAction extends AbstractAction implements PropertyChangeListener
{
	private static final long serialVersionUID = 8891217520832934499L;
	
	private DialogServices services;
	private ApplicationModel appModel;
	private PageEditorModel editorModel;
	private AttachmentManager attManager;
	private AsynchronousTaskServices atServices;
	private ApplicationSettings appSettings;
	
	public PrintAction(String text, ImageIcon icon, String description, 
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
			
			putValue(SHORT_DESCRIPTION, description);
			// The P key with the default shortcut modifier; cover printing uses the same letter
			// with Shift added.
			putValue(ACCELERATOR_KEY, KeyStroke.
					getKeyStroke(KeyEvent.VK_P, ActionConstants.DefaultShortcutKeyMask));
			
			setEnabled(false); // This will be done in the property change method
		}		
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The action is enabled only while a document is open, so a current store is expected
		// here.
		printBook(appModel.getCurrentDataStore());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property") )
		{
			setEnabled(event.getNewValue() != null);
		}
	}
	
	private void printBook(DataStore currentBook)
	{
		PrintUtil util = new PrintUtil(attManager, appSettings);
		PrintRequestAttributeSet printRequestAttributes = new HashPrintRequestAttributeSet();
		// The spread currently shown in the editor, passed to PrintUtil along with the whole book.
		BoxContainer[] displayedPages = {editorModel.getLeftPage(), editorModel.getRightPage()};
		PrintService printService;
		boolean printBackground;
		MonitoredCallable<Boolean> callable;
		
		printRequestAttributes.add(new JobName(currentBook.getHandle().getName(), null));
		printRequestAttributes.add(new BookAttribute(currentBook));
		// The page count comes from count(Page.class), and the null parent leaves the dialog
		// without an owner window.
		PrintDialog printDialog = new PrintDialog(null, printRequestAttributes,
				currentBook.count(Page.class), appSettings);
		printDialog.setVisible(true);
		
		if (!printDialog.isPrintingCanceled())
		{
			printService = printDialog.getPrintService();
			printBackground = printDialog.printBackground();
			callable = util.printBook(currentBook, displayedPages, printService,
					printRequestAttributes, printBackground, null);
			
			try
			{
				// Blocks user input until the task ends. A failed print shows up only as a stack
				// trace on standard error.
				atServices.executeAndBlockUserInput(callable);
			}
			catch (ExecutionException execution)
			{
				execution.printStackTrace();
			}
		}
	}
	
}
