/*
 * Handles the book-quantity step between the school step and the proof step, with Back, Cancel and
 * Next all enabled. setupPanel copies the number of books from the shared ExportProperties held in
 * the EXPORT_PROPERTIES wizard property into the panel. commitPanel reads the panel value back
 * into that same object, then updates and commits the data store.
 * CollectExportInformationPanelDescriptor.taskFinished must already have set EXPORT_PROPERTIES, or
 * the cast target is missing.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class BookQuantityPanelDescriptor extends AbstractFormPanelDescriptor {

	/** {@link WizardPanelDescriptor} identifier. */
	public static final String IDENTIFIER = BookQuantityPanelDescriptor.class.getName();
	
	/*
	 * Data fields
	 */
	private final DataStore store;
	
	public BookQuantityPanelDescriptor(
			BookQuantityPanel bookQuantityPanel,
			DataStore store) {
		super(IDENTIFIER, bookQuantityPanel);
		
		// Check parameters
		this.store = Preconditions.checkNotNull(store);
	}

	/*
	 * WizardPanelDescriptor interface methods
	 */
	@Override
	public Object getBackPanelDescriptor() {
		return SchoolPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return ProofPanelDescriptor.IDENTIFIER;
	}

	/*
	 * AbstractFormPanelDescriptor enabled button methods
	 */
	@Override
	protected boolean	enableBackButtonWhenShown() {
		return true;
	}
	
	@Override
	protected boolean	enableCancelButtonWhenShown() {
		return true;
	}
	
	@Override
	protected boolean	enableNextButtonWhenShown() {
		return true;
	}
	
	/*
	 * AbstractFormPanelDescriptor interface methods
	 */
	@Override
	protected void setupPanel(Wizard wizard) {
		if (wizard != null) {
			// Get current values
			ExportProperties properties = (ExportProperties)wizard.getWizardProperty(
					SubmissionConstants.EXPORT_PROPERTIES);
			// A null count reaches setBookQuantity and leaves the field blank.
			Integer bookQuantity = properties.getNumberOfBooks();
			
			// Display current values
			BookQuantityPanel bookQuantityPanel = (BookQuantityPanel)getPanelComponent();
			bookQuantityPanel.setBookQuantity(bookQuantity);
		}
	}
	
	@Override
	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			// Get values entered
			BookQuantityPanel bookQuantityPanel = (BookQuantityPanel)getPanelComponent();
			Integer bookQuantity = bookQuantityPanel.getBookQuantity();
			
			// Update data
			ExportProperties properties = (ExportProperties)wizard.getWizardProperty(
					SubmissionConstants.EXPORT_PROPERTIES);
			// The value is written into the shared properties object first, so the store.update
			// call that follows carries the new count; commit then makes the change persistent.
			properties.setNumberOfBooks(bookQuantity);
			store.update(properties);
			store.commit();
		}
	}
	
}
